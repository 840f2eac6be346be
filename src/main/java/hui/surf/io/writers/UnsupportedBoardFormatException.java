/*
 * Checked exception for a board format that has no writer or cannot be written, with an optional
 * message.
 */
package hui.surf.io.writers;

public class UnsupportedBoardFormatException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public UnsupportedBoardFormatException() {
		super();
	}
	
	public UnsupportedBoardFormatException(String msg) {
		super(msg);
	}

}
