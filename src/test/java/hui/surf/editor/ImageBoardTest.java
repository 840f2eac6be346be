package hui.surf.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hui.surf.board.BoardIO;
import hui.surf.board.BoardShape;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.Test;

public class ImageBoardTest {

	@Test
	public void noseAndTailOfThePictureFallOnTheBoardsNoseAndTail() throws Exception {
		BoardShape board = BoardIO.readBoardFile(new File(getClass().getResource("/editor/image-board.brd").toURI()));
		ImageBoard image = new ImageBoard(new BufferedImage(400, 100, BufferedImage.TYPE_INT_ARGB));
		// a profile picture with the nose on the left, as the N and T clicks place it
		Point2D nose = new Point2D.Double(20, 80);
		Point2D tail = new Point2D.Double(380, 30);
		image.setNosePosition(nose);
		image.setTailPosition(tail);

		AffineTransform profile = image.getTransform(board, 1);
		// the ends of the bottom profile, as the board holds it after reading
		assertPoint(200.0, board.getNoseRocker(), profile.transform(nose, null));
		assertPoint(0.0, board.getTailRocker(), profile.transform(tail, null));
		// the picture's top stays up on screen: board +y in the profile panels, -y in the outline
		assertTrue(profile.deltaTransform(new Point2D.Double(0, -1), null).getY() > 0);

		AffineTransform outline = image.getTransform(board, 0);
		assertPoint(200.0, 0.0, outline.transform(nose, null));
		assertPoint(0.0, 0.0, outline.transform(tail, null));
		assertTrue(outline.deltaTransform(new Point2D.Double(0, -1), null).getY() < 0);
	}

	private static void assertPoint(double x, double y, Point2D p) {
		assertEquals(x, p.getX(), 1e-6);
		assertEquals(y, p.getY(), 1e-6);
	}
}
