package hui.surf.books;

import static hui.surf.dm.GuiSupport.*;
import static org.junit.Assert.*;

import hui.surf.books.core.LogManager;
import hui.surf.books.ui.LogPanel;
import hui.surf.books.ui.ProductionFrame;
import hui.surf.dm.TestEditors;
import hui.surf.editor.ShaperFrame2;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The production window (File > Production Window, licence feature 14): the tests build the window as
 * the gated menu item would and work it through its buttons.
 */
public class ProductionFrameTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File boards;
	private File csv;
	private ProductionFrame frame;
	private JTable table;

	@Before
	public void setUp() throws Exception {
		boards = copyBoards(tmp.newFolder("boards"));
		File logDir = tmp.newFolder("logs");
		LogManager.setLogDir(logDir.getAbsolutePath());
		csv = new File(logDir, new SimpleDateFormat("yyMMdd").format(new Date()) + "_cuts.csv");
		ShaperFrame2 editor = TestEditors.editor();
		// what File > Production Window does
		frame = onEdt(() -> editor.getProductionFrame());
		table = find(find(frame.getContentPane(), LogPanel.class, p -> true), JTable.class, t -> true);
		onEdt(() -> {
			frame.pack();
			frame.setVisible(true);
			return null;
		});
	}

	@After
	public void tearDown() throws Exception {
		onEdt(() -> {
			frame.setVisible(false);
			return null;
		});
	}

	private int rowsOf(String board) throws Exception {
		return onEdt(() -> {
			int n = 0;
			for (int r = 0; r < table.getRowCount(); r++) {
				n += board.equals(table.getValueAt(r, 2)) ? 1 : 0;
			}
			return n;
		});
	}

	/** Browse for boards: every .brd of the chosen folder (not of its subfolders) goes into the cut log. */
	private void addBoardFolder() throws Exception {
		int fish = rowsOf("fish.brd");
		int rows = onEdt(table::getRowCount);
		clickLater(button(frame.getContentPane(), "Browse for boards"));
		chooseDirectory(boards);
		waitFor("two new rows", () -> table.getRowCount() == rows + 2);
		assertEquals(fish + 1, rowsOf("fish.brd"));
	}

	@Test
	public void addBoardsToCutLog() throws Exception {
		addBoardFolder();
		String s = new String(Files.readAllBytes(csv.toPath()));
		assertTrue(s, s.startsWith("Num,ID,Board,") && s.contains(",fish.brd,") && s.contains(",gun.brd,"));
		assertFalse(s.contains("log.brd"));
	}

	@Test
	public void deleteRows() throws Exception {
		addBoardFolder();
		onEdt(() -> {
			table.clearSelection();
			for (int r = 0; r < table.getRowCount(); r++) {
				if ("fish.brd".equals(table.getValueAt(r, 2))) {
					table.addRowSelectionInterval(r, r);
				}
			}
			button(frame.getContentPane(), "Delete selected").doClick();
			return null;
		});
		assertEquals(0, rowsOf("fish.brd"));
		String s = new String(Files.readAllBytes(csv.toPath()));
		assertFalse(s, s.contains("fish.brd"));
		assertTrue(s, s.contains(",gun.brd,"));
	}
}
