/*
 * Checked exception for a MaxSurf file that cannot be parsed into a board.
 */
package hui.surf.board;

public class BadMaxSurfFileException extends Exception {

	private static final long serialVersionUID = 1L;

	public BadMaxSurfFileException(String msg) {
		super(msg);
	}

}
