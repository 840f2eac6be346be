/*
 * Reads and writes boards through BoardFile and checks which format class BoardFile picks for each
 * file. Boards read from the io test resources are written to a temporary folder in BRD, XML and
 * BRX and read back, then compared point by point by assertSameGeometry. Shape3D, Shape3DX and SRF
 * files are only read, and checked against known lengths, names and slice positions. The BRX test
 * depends on DialogAnswer typing the password into the dialogs, once for writing and once for
 * reading.
 */
package hui.surf.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hui.surf.board.BoardIO;
import hui.surf.board.BoardShape;
import hui.surf.board.geom.Slice;
import hui.surf.geom.CurvePoint;
import hui.surf.io.format.BRDBoardFormat;
import hui.surf.io.format.BRXBoardFormat;
import hui.surf.io.format.DSDBoardFormat;
import hui.surf.io.format.Shape3DBoardFormat;
import hui.surf.io.format.Shape3DXBoardFormat;
import hui.surf.io.format.XMLBoardFormat;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import test.DialogAnswer;

/**
 * Board files read and written through BoardFile and the format each file is identified as, on the
 * hand-written boards under src/test/resources/io.
 */
public class BoardFormatsTest {

	/**
	 * One folder for the whole class, so each test uses its own file name.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	public static File resource(String name) throws Exception {
		// The resource is taken from the classpath and turned into a File through its URI, which
		// needs the resources to sit on disk as a directory.
		return new File(BoardFormatsTest.class.getResource("/io/" + name).toURI());
	}

	/** Sizes, the three curves and the slices of two boards are the same. */
	public static void assertSameGeometry(BoardShape expected, BoardShape actual) {
		assertEquals(expected.getLength(), actual.getLength(), 1e-6);
		assertEquals(expected.getWidth(), actual.getWidth(), 1e-6);
		assertEquals(expected.getThickness(), actual.getThickness(), 1e-6);
		assertSamePoints(expected.getOutline().getPoints(), actual.getOutline().getPoints());
		assertSamePoints(expected.getBottomProfile().getPoints(), actual.getBottomProfile().getPoints());
		assertSamePoints(expected.getTopProfile().getPoints(), actual.getTopProfile().getPoints());
		List<Slice> es = expected.getSlices();
		List<Slice> as = actual.getSlices();
		// Slice counts are compared first so the index loop never runs past the shorter list.
		assertEquals(es.size(), as.size());
		for (int i = 0; i < es.size(); i++) {
			assertEquals(es.get(i).getX(), as.get(i).getX(), 1e-6);
			assertSamePoints(es.get(i).getPoints(), as.get(i).getPoints());
		}
	}

	private static void assertSamePoints(List<CurvePoint> expected, List<CurvePoint> actual) {
		assertEquals(expected.size(), actual.size());
		for (int i = 0; i < expected.size(); i++) {
			CurvePoint e = expected.get(i);
			CurvePoint a = actual.get(i);
			// Points are matched by the distance between main points and between each pair of
			// control points, each within 1e-6.
			assertEquals(0, e.getMain().distance(a.getMain()), 1e-6);
			assertEquals(0, e.getControl1().distance(a.getControl1()), 1e-6);
			assertEquals(0, e.getControl2().distance(a.getControl2()), 1e-6);
		}
	}

	private static BoardShape plainBoard() throws Exception {
		BoardFile in = new BoardFile(resource("board.brd"));
		// The format is chosen by BoardFile itself; here the plain board must be identified as
		// BRD.
		assertTrue(in.getFormat() instanceof BRDBoardFormat);
		return in.read();
	}

	@Test
	public void plainBrdWrittenEncryptedReadsBack() throws Exception {
		BoardShape board = plainBoard();
		assertEquals("Test Fish", board.getName());
		assertEquals(183.0, board.getLength(), 0);

		File encrypted = tmp.newFile("encrypted.brd");
		BoardIO.writeBoardFile(board, encrypted);
		// ISO-8859-1 maps every byte to one character, so the written bytes can be searched as
		// text whatever they hold.
		String content = new String(Files.readAllBytes(encrypted.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(content.startsWith("%BRD-1."));
		assertFalse(content.contains("Test Fish"));

		BoardShape back = new BoardFile(encrypted).read();
		assertEquals("Test Fish", back.getName());
		assertSameGeometry(board, back);
	}

	@Test
	public void xmlWrittenAndRead() throws Exception {
		BoardShape board = plainBoard();
		File xml = tmp.newFile("board-xml.brd");
		// The format is given explicitly, overriding the .brd extension; the read below must then
		// detect XML from the file itself.
		new BoardFile(xml, new XMLBoardFormat()).write(board);
		assertTrue(new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8).startsWith("<?xml"));

		BoardFile in = new BoardFile(xml);
		assertTrue(in.getFormat() instanceof XMLBoardFormat);
		assertSameGeometry(board, in.read());
	}

	/** A comma locale writes the XML numbers with points; a board without comments gets none back. */
	@Test
	public void xmlWrittenInACommaLocaleReadsBack() throws Exception {
		BoardShape board = plainBoard();
		File xml = tmp.newFile("board-de.brd");
		Locale locale = Locale.getDefault();
		// The default locale is swapped to German, where a decimal comma is the convention, and
		// restored in finally even if an assertion fails.
		Locale.setDefault(Locale.GERMANY);
		try {
			new BoardFile(xml, new XMLBoardFormat()).write(board);
			BoardShape back = new BoardFile(xml).read();
			assertSameGeometry(board, back);
			// The board has no comments, so the read must give an empty string rather than null.
			assertEquals("", back.getComments());
		}
		finally {
			Locale.setDefault(locale);
		}
	}

	/** The BRX writer and reader take the password only from their dialogs; the test answers them. */
	@Test(timeout = 60000)
	public void brxWrittenAndReadWithPassword() throws Exception {
		BoardShape board = plainBoard();
		// Not created with newFile, so the writer creates it; the .brx extension is what selects
		// the BRX format.
		File brx = new File(tmp.getRoot(), "secure.brx");
		BoardFile out = new BoardFile(brx);
		assertTrue(out.getFormat() instanceof BRXBoardFormat);
		DialogAnswer.type("Reef");
		out.write(board);

		// the password rule: trimmed and lower-cased
		DialogAnswer.type(" reef ");
		BoardShape back = new BoardFile(brx).read();
		// The reader stores security level 4 and the password form shown here on the board it
		// returns.
		assertEquals(4, back.getSecurityLevel());
		assertEquals("reefukadrib", back.getPassword());
		assertSameGeometry(board, back);
	}

	@Test
	public void shape3dFilesAreRead() throws Exception {
		BoardFile s3d = new BoardFile(resource("board.s3d"));
		assertTrue(s3d.getFormat() instanceof Shape3DBoardFormat);
		BoardShape a = s3d.read();
		// a bare '&' in the name is passed to the XML parser as "&amp;"
		assertEquals("Fish & Chips & co", a.getModelName());
		assertEquals(183.0, a.getLength(), 1e-9);
		assertEquals(5, a.getSlices().size());
		assertEquals(90.0, a.getSlices().get(2).getX(), 1e-9);

		BoardFile s3dx = new BoardFile(resource("board.s3dx"));
		assertTrue(s3dx.getFormat() instanceof Shape3DXBoardFormat);
		BoardShape b = s3dx.read();
		assertEquals("Fish & Chips & co", b.getModelName());
		assertSamePoints(a.getOutline().getPoints(), b.getOutline().getPoints());
		assertEquals(a.getSlices().size(), b.getSlices().size());

		// a Shape3D board of four slices
		File four = tmp.newFile("four.s3d");
		String text = new String(Files.readAllBytes(resource("board.s3d").toPath()), StandardCharsets.ISO_8859_1);
		// Only the slice count tag is changed from 5 to 4, and the reader must then return four
		// slices.
		Files.write(four.toPath(), text.replace("<Number_of_slices>5<", "<Number_of_slices>4<").getBytes(StandardCharsets.ISO_8859_1));
		assertEquals(4, new BoardFile(four).read().getSlices().size());
	}

	@Test
	public void srfFileIsRead() throws Exception {
		BoardFile srf = new BoardFile(resource("board.srf"));
		assertTrue(srf.getFormat() instanceof DSDBoardFormat);
		BoardShape board = srf.read();
		assertEquals("Fish", board.getModelName());
		assertEquals("srf test board", board.getComments());
		assertEquals(183.0, board.getLength(), 1e-3);
		// the outline's widest point, 25 cm from the stringer at 90 cm from the tail
		assertEquals(25.0, board.getOutline().getPoints().get(2).getMain().getY(), 1e-3);
		assertEquals(90.0, board.getOutline().getPoints().get(2).getMain().getX(), 1e-3);
		// one slice in the middle between the two end slices
		assertEquals(3, board.getSlices().size());
		assertEquals(91.5, board.getSlices().get(1).getX(), 1e-3);
	}
}
