/*
 * Tests the cutting files written for a board: each test reads board.brd from the /mach resources,
 * points the board's output folder at a fresh temporary folder, sets a controller and has a
 * MachineWriter write the top and bottom files. The files are read back as trimmed, non-blank
 * lines and checked with whole-line regular expressions. The checks cover G-code .dnc output, .plt
 * output when gCode is false, how the controller changes comments and move counts, and the
 * alignment notch cuts MachineWriter10 adds when the board has a blank file.
 */
package hui.surf.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hui.surf.io.readers.BoardReader;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Make cutting files as MachineParametersPanel.makeCuttingFiles does after its licence checks:
 * read the board, MachineWriterFactory, setThreeDData(false), writeMachFile(true) and (false).
 */
public class CuttingFilesTest {

	/**
	 * A new empty folder for each test, so the listing in write shows only files that test's
	 * writes produced.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Goes through the resource URI because new File(URI) accepts only file: URIs, so the
	 * resources must sit on the file system, not inside a jar.
	 */
	static File resource(String name) throws Exception {
		return new File(CuttingFilesTest.class.getResource("/mach/" + name).toURI());
	}

	private BoardShape board(String controller) throws Exception {
		// The output folder is set to the temporary root, so the writer's files land where write
		// and the tests look for them.
		BoardShape board = BoardReader.read(resource("board.brd"));
		board.setMachOutputFolder(tmp.getRoot().getPath());
		board.setController(controller);
		return board;
	}

	private List<String> write(BoardShape board, boolean gCode) throws Exception {
		// The base is "<tmp>/board"; the file names asserted below show that the writer adds
		// "_top" or "_bot" and the extension.
		String base = new File(board.getMachOutputFolder(), "board").getPath();
		// gCode picks .dnc G-code (true) or .plt output (false), as gCodeFilesForTopAndBottom and
		// pltCode check.
		MachineWriter writer = MachineWriterFactory.getMachineWriter(base, board, gCode, true, true, true);
		writer.setThreeDData(false);
		// Both calls are needed: the tests expect the _top and the _bot file to exist after the
		// pair.
		writer.writeMachFile(true);
		writer.writeMachFile(false);
		List<String> names = new ArrayList<String>();
		// File.list gives the names in no fixed order, so callers only use contains on the result.
		for (String n : tmp.getRoot().list())
			names.add(n);
		return names;
	}

	/**
	 * Trimming and dropping blank lines lets the tests compare whole lines exactly, whatever
	 * indentation or spacing the writer uses.
	 */
	private static List<String> lines(File f) throws Exception {
		List<String> result = new ArrayList<String>();
		for (String l : Files.readAllLines(f.toPath()))
			if (!l.trim().isEmpty())
				result.add(l.trim());
		return result;
	}

	/**
	 * String.matches must match the whole line, so MOVE does not count lines such as "G1 X..."
	 * that only contain a move.
	 */
	private static int count(List<String> lines, String regex) {
		int n = 0;
		for (String l : lines)
			if (l.matches(regex))
				n++;
		return n;
	}

	/**
	 * Each axis needs digits on both sides of the decimal point: "X0.0 Y0.0 Z0.0" matches, but the
	 * start-up "G0 X0. Y0. Z0." does not and is accepted by the G[01].* branch instead.
	 */
	static final String MOVE = "X-?\\d+\\.\\d+ Y-?\\d+\\.\\d+ Z-?\\d+\\.\\d+";

	@Test
	public void gCodeFilesForTopAndBottom() throws Exception {
		BoardShape board = board(AkuControllers.AKU_C2.toString());
		List<String> names = write(board, true);
		assertTrue(names.toString(), names.contains("board_top.dnc") && names.contains("board_bot.dnc"));

		for (String side : new String[] { "top", "bot" }) {
			List<String> g = lines(new File(tmp.getRoot(), "board_" + side + ".dnc"));
			assertTrue(g.contains("; Description : Cut " + (side.equals("top") ? "Top" : "Bottom") + " of board"));
			assertTrue(g.contains("; G-Code created by: MachineWriter9"));
			// start: home, speed in mm/min, spindle on, mm and line interpolation
			int home = g.indexOf("G0 Z0.");
			// The home move and the feed and spindle lines must come directly after the first "G0
			// Z0." line.
			assertEquals("G0 X0. Y0. Z0.", g.get(home + 1));
			// The board speed is multiplied by 60 for the per-minute feed; a regular speed of 25
			// gives the line "F1500".
			assertEquals("F" + board.getRegularSpeed() * 60, g.get(home + 2));
			assertEquals("M3", g.get(home + 3));
			assertTrue(g.contains("G1 G21"));
			assertTrue(g.contains("F" + board.getRegularSpeed() * 60));
			// More than 500 moves shows the cutting path was written, not just the header and the
			// start and end codes.
			assertTrue(count(g, MOVE) > 500);
			// nothing but comments, moves, speeds and M/G codes
			assertEquals(g.size(), count(g, "; .*|" + MOVE + "|F\\d+|M\\d+( " + MOVE + ")?|G[01].*"));
			// end: spindle off, back home, program end
			assertEquals(g.subList(g.size() - 3, g.size()).toString(), "[M5, X0.0 Y0.0 Z0.0, M2]");
		}
		// The stringer speed, scaled the same way, is expected only in the top file.
		assertTrue(lines(new File(tmp.getRoot(), "board_top.dnc")).contains(
				"F" + board.getStringerSpeed() * 60));
	}

	@Test
	public void pltCode() throws Exception {
		// With gCode false the writer produces .plt files and no .dnc file.
		List<String> names = write(board(AkuControllers.AKU_C2.toString()), false);
		assertTrue(names.toString(), names.contains("board_top.plt") && names.contains("board_bot.plt"));
		assertFalse(names.contains("board_top.dnc"));
		List<String> p = lines(new File(tmp.getRoot(), "board_top.plt"));
		assertTrue(p.contains("PU0,0;"));
		// Plot moves take three whole numbers, for example "ZM120,-35,8;".
		assertTrue(count(p, "ZM-?\\d+,-?\\d+,-?\\d+;") > 500);
		assertTrue(count(p, "VS\\d+;") > 0);
		// No G-code or feed line may appear in plot output.
		assertEquals(0, count(p, "G.*|F\\d+"));
	}

	@Test
	public void controllerSetsCommentsAndStep() throws Exception {
		// The C2 move count from the top file is the baseline for the C1 comparison.
		write(board(AkuControllers.AKU_C2.toString()), true);
		int c2Moves = count(lines(new File(tmp.getRoot(), "board_top.dnc")), MOVE);

		write(board(AkuControllers.AKU_C1.toString()), true);
		List<String> c1 = lines(new File(tmp.getRoot(), "board_top.dnc"));
		// The C1 check uses integer arithmetic: with 600 C2 moves, C1 needs more than 900.
		assertTrue(c1.contains("; G-Code created by: MachineWriter9"));
		// the old controller takes finer x steps
		assertTrue(c1 + "", count(c1, MOVE) > c2Moves * 3 / 2);

		// APS3000 output has no ';' comment line on either side but still carries the full set of
		// moves.
		write(board(AkuControllers.APS3000.toString()), true);
		for (String side : new String[] { "top", "bot" }) {
			List<String> aps = lines(new File(tmp.getRoot(), "board_" + side + ".dnc"));
			assertEquals(0, count(aps, ";.*"));
			assertTrue(count(aps, MOVE) > 500);
		}
	}

	/** The writer the factory picks with feature 48 (alignment cuts), which no licence here turns on. */
	@Test
	public void alignmentCutsAtTheStruts() throws Exception {
		BoardShape board = board(AkuControllers.AKU_C2.toString());
		board.setBlankFile(resource("blank.brd").getPath(), true);
		// Built directly, bypassing the factory, and without setThreeDData(false), unlike write.
		MachineWriter writer = new MachineWriter10(new File(tmp.getRoot(), "board").getPath(), board, true, true,
				true, true);
		writer.writeMachFile(true);
		writer.writeMachFile(false);
		List<String> top = lines(new File(tmp.getRoot(), "board_top.dnc"));
		// Exactly three notch comments at X 60.0 or 160.0; the pattern matches the text exactly as
		// spelled, "Aligment".
		assertEquals(3, count(top, "; Aligment Notch Cut . X = (60|160)\\.0 .*"));
		assertEquals(top.subList(top.size() - 3, top.size()).toString(), "[M5, X0.0 Y0.0 Z0.0, M2]");
		// The notch cuts are expected only in the top file.
		assertEquals(0, count(lines(new File(tmp.getRoot(), "board_bot.dnc")), "; Aligment.*"));
	}
}
