/*
 * Unchecked IllegalArgumentException raised when board coordinates cannot be computed.
 */
package hui.surf.board.geom;

/** exception thrown when we can't do Board Coordinates
 */
public class BoardCoordException extends IllegalArgumentException {
	public BoardCoordException(String msg) {
		super(msg);
	}
}
