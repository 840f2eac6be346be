/*
 * Checks that fin settings survive a .brd round trip: the fins read from board.brd are cloned and
 * edited, set on the board, then written to memory, read back and compared by equals and hashCode.
 */
package hui.surf.board;

import static hui.surf.io.BoardFormatsTest.resource;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class FinsTest {

	/** Fins read from a .brd line, changed, and written and read again through .brd. */
	@Test
	public void finsRoundTripThroughBrd() throws Exception {
		BoardShape board = BoardIO.readBoardFile(resource("board.brd"));
		Fins fins = board.getFins();
		assertEquals(22.0, fins.getSideFinFront().getX(), 0);
		assertEquals(10.5, fins.getSideFinBack().getY(), 0);
		assertEquals(6.0, fins.getSplayAngle(), 0);

		// The side fin points of the clone are separate objects, so edits to the copy leave the
		// board's fins unchanged until setFins.
		Fins edited = (Fins) fins.clone();
		assertNotSame(fins.getSideFinFront(), edited.getSideFinFront());
		edited.setCenterFinFront(16.5);
		edited.setCenterFinBack(4.0);
		edited.setCenterFinDepth(12.25);
		board.setFins(edited);

		// The round trip runs through byte arrays, so no file is written.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BoardIO.writeBoardFile(board, out);
		BoardShape back = BoardIO.readBoardFile(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(edited, back.getFins());
		assertEquals(edited.hashCode(), back.getFins().hashCode());
		assertEquals(12.25, back.getFins().getCenterFinDepth(), 0);
	}
}
