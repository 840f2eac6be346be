/*
 * Checked exception signalling that an attempt to rebuild a contour failed.
 */
package hui.surf.board.geom;

/** Used to indicate that an attempt to rebuild a contour did not work.
 *
 */
public class BadContourException extends Exception {
	
	public BadContourException() {
		super();
	}
	
	public BadContourException(String msg) {
		super(msg);
	}

}
