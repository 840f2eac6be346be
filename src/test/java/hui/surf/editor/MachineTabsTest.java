/*
 * Checks the Machine Parameters and Machine tabs of one ShaperFrame2, which openBoard builds,
 * opens on the board.brd resource and points at a temporary output folder. Tests change fields and
 * press buttons inside onEDT, then read the board, the preferences or the files in that folder
 * from the test thread. DialogAnswer queues each answer before the action that opens a dialog.
 * Because the frame and its board are shared, each test sees what earlier tests left behind, such
 * as changed top cuts or speeds. field and buttons find controls by their visible text, so
 * renaming a label or a button breaks the lookups.
 */
package hui.surf.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hui.surf.board.BoardShape;
import hui.surf.board.MachineWriter;
import hui.surf.board.MachineWriterFactory;
import hui.surf.core.Aku;
import hui.surf.editor.mach.MSSPanel;
import hui.surf.io.readers.BoardReader;
import hui.surf.io.writers.BRXBoardWriter;
import hui.surf.machine.CutFile;
import hui.surf.settings.MSS;
import hui.surf.util.Side;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import test.DialogAnswer;

/**
 * The Machine Parameters and Machine tabs of the running main window, under Xvfb. No machine
 * licence exists here, so what the Make File button would do after its checks is called directly.
 */
public class MachineTabsTest {

	/**
	 * A class rule, because the output folder must outlast every test that shares the frame.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static ShaperFrame2 frame;
	private static MachineParametersPanel mpp;
	private static File out;

	/**
	 * Looks up test files under the /mach resource folder.
	 */
	static File resource(String name) throws Exception {
		return new File(MachineTabsTest.class.getResource("/mach/" + name).toURI());
	}

	@BeforeClass
	public static void openBoard() throws Exception {
		File board = resource("board.brd");
		SwingUtilities.invokeAndWait(() -> {
			frame = new ShaperFrame2();
			frame.open(board);
			// The panel is fetched in the same event-thread call, after the board is open.
			mpp = frame.getShaper().getMachineParametersPanel();
		});
		// Choose Output Folder for Machine File
		out = tmp.newFolder("out");
		// Queued before the click, so the file chooser opened by the second Select button returns
		// this folder; index 0 is the blank's Select button.
		DialogAnswer.chooseFile(out);
		onEDT(() -> buttons(mpp, "Select").get(1).doClick());
	}

	static void onEDT(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** the text field next to the label with this text */
	static JTextField field(Container c, String label) {
		// Depth first; on finding the label, it returns the first JTextField among that label's
		// siblings, so the label and its field must share one container and no other text field
		// may come before it there.
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel && label.equals(((JLabel) child).getText()))
				for (Component sibling : c.getComponents())
					if (sibling instanceof JTextField)
						return (JTextField) sibling;
			if (child instanceof Container) {
				JTextField f = field((Container) child, label);
				if (f != null)
					return f;
			}
		}
		// Returns null when no label matches, and callers then fail with a NullPointerException.
		return null;
	}

	static List<AbstractButton> buttons(Container c, String text) {
		List<AbstractButton> result = new ArrayList<AbstractButton>();
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				result.add((AbstractButton) child);
			if (child instanceof Container)
				result.addAll(buttons((Container) child, text));
		}
		return result;
	}

	static List<String> lines(File f) throws Exception {
		List<String> result = new ArrayList<String>();
		// Lines are trimmed and blank lines dropped, so contains checks compare trimmed text.
		for (String l : Files.readAllLines(f.toPath()))
			if (!l.trim().isEmpty())
				result.add(l.trim());
		return result;
	}

	@Test(timeout = 60000)
	public void applyChangesAndOutputFolderReachTheCutFiles() throws Exception {
		BoardShape board = frame.getBoard();
		assertEquals(out.getAbsolutePath(), board.getMachOutputFolder());

		onEDT(() -> {
			// Label texts must match exactly, including the shortened General Board Sp.
			field(mpp, "Top Cuts").setText("20");
			field(mpp, "General Board Sp").setText("250");
			buttons(mpp, "Apply Changes").get(0).doClick();
		});
		// The board holds half the Top Cuts field: 20 entered gives 10 here, and in
		// mssSaveUseDelete 24 gives 12.
		assertEquals(10, board.getTopCuts());
		assertEquals(250, board.getRegularSpeed());

		// what makeCuttingFiles does behind the machine-licence checks
		String base = new File(board.getMachOutputFolder(), "board").getPath();
		// With the base path out/board, the writer produces board_top.dnc and board_bot.dnc, as
		// the listing check expects.
		MachineWriter writer = MachineWriterFactory.getMachineWriter(base, board, true, true, true, true);
		writer.setThreeDData(false);
		// One call with true and one with false write the two sides; afterwards only these two
		// files may be in out.
		writer.writeMachFile(true);
		writer.writeMachFile(false);
		assertEquals("[board_bot.dnc, board_top.dnc]", sorted(out.list()));
		// Speed 250 must appear as the feed word F15000, that is 250 × 60.
		assertTrue(lines(new File(out, "board_top.dnc")).contains("F" + 250 * 60));
	}

	/** Storing the machine fields in the board, as saving settings does, keeps its rail start angle. */
	@Test(timeout = 60000)
	public void storingTheFieldsKeepsTheRailStartAngle() throws Exception {
		// setRailStartAngle returns true when it accepts the angle.
		assertTrue(frame.getBoard().setRailStartAngle(20));
		onEDT(() -> {
			// The fields are filled from the board first, so storing them back must leave the
			// angle at 20.
			mpp.setTextFieldsFromCurrentBoard();
			mpp.storeUIParametersToBoard();
		});
		assertEquals(20, frame.getBoard().getRailStartAngle(), 0);
	}

	static String sorted(String[] names) {
		// Sorts in place, so the comparison does not depend on the order the directory lists its
		// files.
		Arrays.sort(names);
		return Arrays.toString(names);
	}

	@Test(timeout = 60000)
	public void blankAndBoardPositionOnTheMachineTab() throws Exception {
		BoardShape board = frame.getBoard();
		File blank = resource("blank.brd");
		DialogAnswer.chooseFile(blank);
		// The chooser answer is queued just before the click on the first Select button.
		onEDT(() -> buttons(mpp, "Select").get(0).doClick());
		assertEquals(blank.getPath(), board.getBlankFileName());
		// The blank resource is 200 long.
		assertEquals(200.0, board.getBlank().getLength(), 1e-6);

		MachinePanel machine = frame.getShaper().getMachinePanel();
		// The start position and pivot are captured first, so the assertions check the direction
		// of each move, not its size.
		double x = board.getBoardStartPos()[0];
		double pivot = board.getBoardPivot();
		onEDT(() -> {
			// The events go straight to each key listener, so focus is not needed: Right must move
			// the start forward and Shift+Up must lower the pivot.
			for (KeyListener l : machine.getKeyListeners()) {
				l.keyPressed(new KeyEvent(machine, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
				l.keyPressed(new KeyEvent(machine, KeyEvent.KEY_PRESSED, 0, KeyEvent.SHIFT_MASK, KeyEvent.VK_UP,
						KeyEvent.CHAR_UNDEFINED));
			}
		});
		assertTrue(board.getBoardStartPos()[0] > x);
		assertTrue(board.getBoardPivot() < pivot);
	}

	@Test(timeout = 60000)
	public void toolpathPreviewAndTemporaryCutFile() throws Exception {
		for (Side side : Side.values()) {
			// Each side's preview must hold only plain number lines; none may begin with a G-code
			// letter or a semicolon.
			CutFile cut = Aku.machine.createToolpathPreview(frame.getBoard(), side);
			List<String> path = lines(cut.getFile());
			int points = 0;
			for (String l : path) {
				assertFalse(l, l.matches("[;GFXYZ].*"));
				// Five comma-separated numbers, for example 1.5,-2,0,3,4, count as one point, and
				// each side needs more than 500.
				if (l.matches("-?\\d+(\\.\\d+)?(,-?\\d+(\\.\\d+)?){4}"))
					points++;
			}
			assertTrue(points > 500);
			// The preview files are temporary and are deleted after each side.
			cut.getFile().delete();
		}
		// the G-code cut file made in a temporary file for the 3D tab
		CutFile dnc = Aku.machine.createTemporaryCutFile(frame.getBoard(), Side.BOTTOM);
		List<String> g = lines(dnc.getFile());
		assertTrue(g.contains("; Description : Cut Bottom of board"));
		// The last non-blank line must be M2.
		assertEquals("M2", g.get(g.size() - 1));
		dnc.getFile().delete();
	}

	@Test(timeout = 60000)
	public void mssSaveUseDelete() throws Exception {
		// the default (root) machine settings are this board's
		MSS.remove("machtabs");
		MSS.activateDefaultNamespace();
		// Stores the board's current values under the root namespace before the panel is built.
		MSS.store(frame.getBoard());
		MSSPanel panel = new MSSPanel(mpp);
		@SuppressWarnings("unchecked")
		JComboBox<String> combo = (JComboBox<String>) findCombo(panel);
		// Set before the save, so 24 is the value that gets stored.
		onEDT(() -> field(mpp, "Top Cuts").setText("24"));

		// a new name in the combo: asked to save the current values under it
		DialogAnswer.click("Save");
		onEDT(() -> combo.setSelectedItem("machtabs"));
		assertTrue(MSS.getChoices().contains("machtabs"));
		assertEquals("machtabs", MSS.getCurrentNamespace());
		// The saved top cuts are read back from preferences under machtabs/topCuts.
		assertEquals(24, Aku.prefs.getInt("machtabs/topCuts", 0));

		// Use MSS puts its values back into the fields and the board
		onEDT(() -> {
			field(mpp, "Top Cuts").setText("30");
			// Use MSS replaces the 30 just typed with the saved 24 and stores 12 in the board.
			buttons(panel, MSSPanel.USE_MSS_BUTTON_NAME).get(0).doClick();
		});
		assertEquals("24", field(mpp, "Top Cuts").getText());
		assertEquals(12, frame.getBoard().getTopCuts());

		// Delete MSS, as its button (feature 27) calls it
		DialogAnswer.click("Delete");
		AbstractButton delete = buttons(panel, MSSPanel.DELETE_MSS_BUTTON_NAME).get(0);
		// The Delete answer is already queued, and the action is sent to the panel with the Delete
		// button as its source.
		onEDT(() -> panel.actionPerformed(new ActionEvent(delete, ActionEvent.ACTION_PERFORMED, "")));
		assertFalse(MSS.getChoices().contains("machtabs"));
		// Deleting the current set falls back to the root namespace.
		assertEquals(MSS.getRootNamespace(), MSS.getCurrentNamespace());
	}

	static Component findCombo(Container c) {
		// Only direct children are searched, so the combo must sit at the panel's top level;
		// otherwise null is returned.
		for (Component child : c.getComponents())
			if (child instanceof JComboBox)
				return child;
		return null;
	}

	/**
	 * Without a machine licence the panel cuts only .brx boards: the plain board is refused, the
	 * .brx board gets its files.
	 */
	@Test(timeout = 60000)
	public void batchCuttingFiles() throws Exception {
		File out = tmp.newFolder("batch");
		File plain = new File(tmp.getRoot(), "plain.brd");
		List<String> brd = new ArrayList<String>(Files.readAllLines(resource("board.brd").toPath()));
		// Prepends a p43 line with out's path to a copy of the board, and the .brx board is then
		// written from that copy.
		brd.add(0, "p43 : " + out.getAbsolutePath());
		Files.write(plain.toPath(), brd);
		File brx = new File(tmp.getRoot(), "designer.brx");
		try (FileOutputStream os = new FileOutputStream(brx)) {
			// DialogAnswer.type queues the key text for the prompt that the .brx writer opens.
			DialogAnswer.type("key");
			new BRXBoardWriter().write(BoardReader.read(plain), os);
		}

		// When the frame shows a file-made popup, its OK must be queued after the key, or the
		// batch run would wait on that popup.
		if (frame.showFileMadePopup())
			DialogAnswer.type("key", "OK");
		else
			DialogAnswer.type("key");
		onEDT(() -> mpp.makeMultipleCuttingFiles(Arrays.asList(plain, brx)));
		// Names carry _bf when the bottom is cut first; only designer files may appear, because
		// the plain .brd board is refused.
		String suffix = frame.isCutTopFirst() ? "" : "_bf";
		assertEquals("[designer" + suffix + "_bot.dnc, designer" + suffix + "_top.dnc]", sorted(out.list()));
	}
}
