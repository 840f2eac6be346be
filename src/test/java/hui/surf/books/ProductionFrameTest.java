/*
 * Tests the production window through its Swing components: setUp copies the test boards to a
 * temporary folder, points LogManager at a temporary log folder, gets the window from a test
 * editor on the event thread and shows it. The tests click its buttons and menus, then check the
 * log table, the day's CSV file, and what a fresh load of the books classes reads from disk. Every
 * read or change of the tables goes through onEdt, and waits go through waitFor. afterRestart
 * stands in for a new program start: a class loader that defines its own copy of each
 * hui.surf.books class, so the managers' static state begins empty.
 */
package hui.surf.books;

import static hui.surf.dm.GuiSupport.*;
import static org.junit.Assert.*;

import hui.surf.books.core.LogManager;
import hui.surf.books.core.QueueManager;
import hui.surf.books.core.QueueRecord;
import hui.surf.books.ui.CutRecordRowModel;
import hui.surf.books.ui.LogPanel;
import hui.surf.books.ui.ProductionFrame;
import hui.surf.books.ui.QueuePanel;
import hui.surf.dm.TestEditors;
import hui.surf.editor.Shaper;
import hui.surf.editor.ShaperFrame2;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.MenuSelectionManager;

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

	/**
	 * boards holds the copied .brd files; csv is the day's cut log that the window writes.
	 */
	private File boards;
	private File csv;
	private ProductionFrame frame;
	private JTable table;

	@Before
	public void setUp() throws Exception {
		boards = copyBoards(tmp.newFolder("boards"));
		File logDir = tmp.newFolder("logs");
		// Set before getProductionFrame is called, so the window's log is kept in the temporary
		// folder.
		LogManager.setLogDir(logDir.getAbsolutePath());
		// The file name is today's date as six digits, year, month and day, followed by
		// "_cuts.csv".
		csv = new File(logDir, new SimpleDateFormat("yyMMdd").format(new Date()) + "_cuts.csv");
		ShaperFrame2 editor = TestEditors.editor();
		// what File > Production Window does
		frame = onEdt(() -> editor.getProductionFrame());
		// The first LogPanel in the window, and the first JTable inside it, is the cut log table.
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

	/**
	 * Column 2 holds the board's file name; the count is taken on the event thread.
	 */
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
		// Counts are taken before browsing: the folder adds two rows, fish.brd and gun.brd, and
		// exactly one of them is fish.brd.
		int fish = rowsOf("fish.brd");
		int rows = onEdt(table::getRowCount);
		// The click is queued rather than run here, so this thread stays free to answer the folder
		// chooser.
		clickLater(button(frame.getContentPane(), "Browse for boards"));
		chooseDirectory(boards);
		waitFor("two new rows", () -> table.getRowCount() == rows + 2);
		assertEquals(fish + 1, rowsOf("fish.brd"));
	}

	@Test
	public void addBoardsToCutLog() throws Exception {
		addBoardFolder();
		// split drops the trailing empty string, so the line count minus the header row is the
		// number of records: a header and two rows give 3 - 1 = 2.
		String s = new String(Files.readAllBytes(csv.toPath()));
		assertTrue(s, s.startsWith("Num,ID,Board,") && s.contains(",fish.brd,") && s.contains(",gun.brd,"));
		assertFalse(s.contains("log.brd"));
		// the next start of the program reads the day's rows back
		assertEquals(s.split("\n").length - 1, recordsAfterRestart());
	}

	/** Notes typed into the log keep their commas when the next start reads them back. */
	@Test
	public void notesWithACommaReadBack() throws Exception {
		addBoardFolder();
		onEdt(() -> {
			// Edits go through the table, so the model writes the notes to the log.
			table.setValueAt("glassed, sanded", 0, CutRecordRowModel.Columns.NOTES.ordinal());
			return null;
		});
		// The result comes from another class loader, so it cannot be cast to this test's types
		// and is read by reflection.
		Object log = logAfterRestart();
		Object record = log.getClass().getMethod("getRecord", int.class).invoke(log, 0);
		assertEquals("glassed, sanded", record.getClass().getField("notes").get(record));
	}

	/** The cut queue has its own tab; a board path with a comma in it is read back whole. */
	@Test
	public void queueTabShowsTheQueue() throws Exception {
		// The queue tab's table is the first JTable inside the QueuePanel.
		JTable queue = find(find(frame.getContentPane(), QueuePanel.class, p -> true), JTable.class, t -> true);
		int rows = onEdt(queue::getRowCount);
		String path = new File(boards, "fish, twin.brd").getAbsolutePath();
		onEdt(() -> {
			// The row count is checked right after this returns, so the table must update during
			// addRecord itself.
			QueueManager.getQueue().addRecord(new QueueRecord(path));
			return null;
		});
		assertEquals(rows + 1, (int) onEdt(queue::getRowCount));
		// The new record is expected at index rows, right after the records that were already
		// there.
		Object read = afterRestart(QueueManager.class, "getQueue");
		Object record = read.getClass().getMethod("getRecord", int.class).invoke(read, rows);
		assertEquals(path, record.getClass().getField("board").get(record));
	}

	private static int recordsAfterRestart() throws Exception {
		Object log = logAfterRestart();
		// The count comes back boxed through reflection, hence the cast to Integer.
		return (Integer) log.getClass().getMethod("getRecordCount").invoke(log);
	}

	private static Object logAfterRestart() throws Exception {
		return afterRestart(LogManager.class, "getLog");
	}

	/** The records as a new start of the program finds them: the books classes are loaded afresh. */
	private static Object afterRestart(Class<?> manager, String getter) throws Exception {
		// Class bytes come from the test's own class path, but books classes are not loaded
		// through it.
		ClassLoader parent = LogManager.class.getClassLoader();
		ClassLoader fresh = new ClassLoader(parent) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// Everything outside hui.surf.books is delegated, so the JDK, the board classes
				// and the rest of the program stay shared with the test.
				if (!name.startsWith("hui.surf.books.")) {
					return super.loadClass(name, resolve);
				}
				// Defining the same name twice in one loader throws LinkageError; the lock and the
				// findLoadedClass check make each books class defined once per fresh loader.
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					if (c == null) {
						// Reading the bytes and calling defineClass skips parent delegation, so
						// the copy has its own static fields.
						try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
							byte[] b = in.readAllBytes();
							c = defineClass(name, b, 0, b.length);
						} catch (IOException e) {
							throw new ClassNotFoundException(name, e);
						}
					}
					return c;
				}
			}
		};
		// Each call makes a new loader, so every read starts from what is on disk; the getter is
		// static, hence the null receiver.
		return fresh.loadClass(manager.getName()).getMethod(getter).invoke(null);
	}

	@Test
	public void deleteRows() throws Exception {
		addBoardFolder();
		onEdt(() -> {
			// addRowSelectionInterval adds to the selection, so clearing first leaves only the
			// fish.brd rows selected.
			table.clearSelection();
			for (int r = 0; r < table.getRowCount(); r++) {
				if ("fish.brd".equals(table.getValueAt(r, 2))) {
					table.addRowSelectionInterval(r, r);
				}
			}
			// doClick runs the delete on the event thread before onEdt returns, so the row count
			// and the CSV are checked afterwards.
			button(frame.getContentPane(), "Delete selected").doClick();
			return null;
		});
		assertEquals(0, rowsOf("fish.brd"));
		String s = new String(Files.readAllBytes(csv.toPath()));
		assertFalse(s, s.contains("fish.brd"));
		assertTrue(s, s.contains(",gun.brd,"));
	}

	/** Right click on the newest row of gun.brd (newest rows come first), "Open for cutting". */
	@Test(timeout = 60000)
	public void openLoggedBoardForCutting() throws Exception {
		addBoardFolder();
		JPopupMenu menu = onEdt(() -> {
			int row = 0;
			// Newest rows come first, so the first gun.brd row found from the top is the newest.
			while (!"gun.brd".equals(table.getValueAt(row, 2))) {
				row++;
			}
			Rectangle cell = table.getCellRect(row, 0, true);
			// A right-button press marked as popup trigger, inside the row's first cell, opens the
			// row's context menu.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
					cell.x + 5, cell.y + 2, 1, true, MouseEvent.BUTTON3));
			// The open popup is taken as the first element of the menu selection path.
			return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		});
		ShaperFrame2 editor = TestEditors.editor();
		onEdt(() -> {
			JMenuItem open = (JMenuItem) menu.getComponent(0);
			assertEquals("Open for cutting", open.getText());
			// The menu is hidden before the click, as choosing the item would.
			menu.setVisible(false);
			open.doClick();
			return null;
		});
		assertEquals(new File(boards, "gun.brd"), editor.getCurrentFile());
		// Opening for cutting must both load gun.brd from the boards folder and switch the Shaper
		// to the machine parameters tab.
		assertEquals(Shaper.MACHINE_PARAMETERS_PANEL_TAB_INDEX, (int) onEdt(editor.getShaper()::getSelectedIndex));
	}

	/** Print: the log table on landscape pages, after the page setup and print dialogs. */
	@Test(timeout = 60000)
	public void printLog() throws Exception {
		addBoardFolder();
		// print answers the page setup dialog with "OK" and the print dialog with "Print", and
		// returns what was sent to print.
		Pageable pages = print(() -> {
			clickLater(button(frame.getContentPane(), "Print"));
			return null;
		}, "OK", "Print");
		assertEquals(PageFormat.LANDSCAPE, pages.getPageFormat(0).getOrientation());
		// Page 0 is drawn into an 800 by 600 image; PAGE_EXISTS shows the log has at least one
		// page to print.
		BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		assertEquals(Printable.PAGE_EXISTS, pages.getPrintable(0).print(image.createGraphics(), pages.getPageFormat(0), 0));
	}
}
