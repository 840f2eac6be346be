/*
 * Checked exception for a Shape3D (.s3d / .s3dx) file that cannot be parsed into a board.
 */
package hui.surf.board;

public class BadS3dFileException extends Exception {

	private static final long serialVersionUID = 1L;

	public BadS3dFileException(String msg) {
		super(msg);
	}

}
