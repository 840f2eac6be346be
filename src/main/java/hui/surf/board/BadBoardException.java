/*
 * Checked exception for a board file or board data that cannot be read or is not valid (for example "Invalid board", "Bad checksum").
 */
package hui.surf.board;

public class BadBoardException extends Exception {

	private static final long serialVersionUID = 1L;

	public BadBoardException(String msg) {
		super(msg);
	}

}
