/*
 * Drives the Board Manager window on the event thread against a fresh copy of the test board
 * folder: scanning, filtering, preview, info edits, logging, opening, PDF, printing and cutting
 * files. setUp gets the window from the shared editor, resets the filter, the subfolder flag and
 * the checkbox, and waits for any reload to end; most tests then call chooseBoardFolder to load
 * the copied folder. Row helpers read file names through the TableSorter, so view order and model
 * order may differ. rightClick and clickMenu reach the context menu as a user does, and modal
 * dialogs are answered either by clickLater plus dialogWith or by DialogAnswer answers queued
 * beforehand.
 */
package hui.surf.dm;

import static hui.surf.dm.GuiSupport.*;
import static org.junit.Assert.*;

import hui.surf.board.BoardIO;
import hui.surf.board.BoardShape;
import hui.surf.books.core.CutRecord;
import hui.surf.books.core.LogManager;
import hui.surf.books.core.RecordList;
import hui.surf.core.Aku;
import hui.surf.dm.core.DesignManager;
import hui.surf.dm.ui.DesignManagerFrame;
import hui.surf.dm.ui.FilePreviewPanel;
import hui.surf.dm.ui.ManagedBoardTable;
import hui.surf.dm.ui.ManagedBoardTableModel;
import hui.surf.dm.ui.TableSorter;
import hui.surf.editor.ShaperFrame2;
import hui.surf.io.readers.BoardReader;
import hui.surf.io.writers.BRXBoardWriter;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;

import test.DialogAnswer;

/**
 * The Board Manager (File > Board Manager, licence feature 5): the tests build the window as the
 * gated menu item would and work it through its own buttons, menus and dialogs.
 */
public class BoardManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A new copy is made for each test, so files rewritten by one test do not reach the next.
	 */
	private File boards;
	private DesignManagerFrame frame;
	private ManagedBoardTable table;

	@Before
	public void setUp() throws Exception {
		boards = copyBoards(tmp.newFolder("boards"));
		ShaperFrame2 editor = TestEditors.editor();
		// what File > Board Manager does
		frame = onEdt(() -> editor.getDesignManagerFrame());
		table = find(frame.getContentPane(), ManagedBoardTable.class, t -> true);
		// Puts back what earlier tests or stored settings may have changed: an empty filter, no
		// subfolders, and the subfolder checkbox unticked to match.
		onEdt(() -> {
			frame.setFilter("");
			frame.getDesignManager().setIncludeSubfolders(false);
			find(frame.getContentPane(), JCheckBox.class, c -> true).setSelected(false);
			frame.setVisible(true);
			return null;
		});
		// a reload still running from an earlier test would swallow the next one
		waitFor("no reload running", () -> frame.getCursor().getType() == Cursor.DEFAULT_CURSOR);
		// A short extra pause after the cursor returns to default, before the test starts
		// clicking.
		Thread.sleep(200);
	}

	@After
	public void tearDown() throws Exception {
		onEdt(() -> {
			frame.setVisible(false);
			return null;
		});
	}

	/** The file names of the rows, or null while the table shows boards of another folder. */
	private List<String> rows() throws Exception {
		return onEdt(() -> {
			List<String> names = new ArrayList<String>();
			// Before any folder is loaded the model is not a TableSorter, and the empty list
			// returned then matches only a wait for no rows.
			if (!(table.getModel() instanceof TableSorter)) {
				return names;
			}
			TableSorter sorter = (TableSorter) table.getModel();
			// Each view row r is mapped to its model row through sorter.modelIndex(r), because
			// sorting can reorder rows. A board from outside the copied folder means the table
			// still shows an earlier folder, and null keeps waitForRows waiting.
			for (int r = 0; r < table.getRowCount(); r++) {
				File f = ((ManagedBoardTableModel) sorter.getTableModel()).getBoardAt(sorter.modelIndex(r)).getFile();
				if (!f.getAbsolutePath().startsWith(boards.getAbsolutePath())) {
					return null;
				}
				names.add(f.getName());
			}
			return names;
		});
	}

	private void waitForRows(String... names) throws Exception {
		// Order is ignored: the sizes must match and every name must be present, so the rows fish,
		// log, gun match a wait for fish, gun, log. An exception from rows() counts as not yet.
		List<String> expected = java.util.Arrays.asList(names);
		waitFor("rows " + expected, () -> {
			try {
				List<String> r = rows();
				return r != null && r.size() == expected.size() && r.containsAll(expected);
			} catch (Exception e) {
				return false;
			}
		});
	}

	/** Browse to the board folder and wait for its two boards. */
	private void chooseBoardFolder() throws Exception {
		// Browse opens a modal chooser, so it is clicked later and the chooser is answered by
		// chooseDirectory. Only two boards show because subfolders are off after setUp; log.brd
		// appears only once subfolders are included.
		clickLater(button(frame.getContentPane(), "Browse"));
		chooseDirectory(boards);
		waitForRows("fish.brd", "gun.brd");
	}

	private int rowOf(String name) throws Exception {
		// Index in view order, or -1 when the name is not shown.
		return rows().indexOf(name);
	}

	/** Selects the rows and opens the context menu with a right click on the first. */
	private JPopupMenu rightClick(String... names) throws Exception {
		return onEdt(() -> {
			// The rows are selected first so the menu acts on all the names. The press at x 5, two
			// pixels below the top of the first row, is flagged as a popup trigger, and the opened
			// popup is the first element of the menu selection path.
			table.clearSelection();
			for (String n : names) {
				int r = rowOf(n);
				table.addRowSelectionInterval(r, r);
			}
			int y = table.getCellRect(rowOf(names[0]), 0, true).y + 2;
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, y,
					1, true, MouseEvent.BUTTON3));
			MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
			return (JPopupMenu) path[0];
		});
	}

	private void clickMenu(JPopupMenu menu, String text) throws Exception {
		// The item is looked up and the popup hidden before the item is clicked later, because its
		// action may open a modal dialog that would block onEdt. A missing item fails with an
		// AssertionError.
		JMenuItem item = onEdt(() -> {
			for (MenuElement e : menu.getSubElements()) {
				if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText())) {
					return (JMenuItem) e;
				}
			}
			throw new AssertionError("no menu item " + text);
		});
		onEdt(() -> {
			menu.setVisible(false);
			return null;
		});
		clickLater(item);
	}

	/** A key stroke as the keyboard sends it: pressed, typed, released. */
	private static void type(JTextField field, int keyCode, char c) throws Exception {
		// The three events share one time stamp. The typed event carries VK_UNDEFINED, as typed
		// events require, and it is the typed event that edits the text, so '\b' deletes a
		// character.
		onEdt(() -> {
			long t = System.currentTimeMillis();
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, t, 0, keyCode, c));
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, t, 0, KeyEvent.VK_UNDEFINED, c));
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, t, 0, keyCode, c));
			return null;
		});
	}

	@Test
	public void chooseScanAndFilterFolderWithSubfolders() throws Exception {
		chooseBoardFolder();

		// Ticking the checkbox includes subfolders, which brings in log.brd.
		clickLater(find(frame.getContentPane(), JCheckBox.class, c -> true));
		waitForRows("fish.brd", "gun.brd", "log.brd");

		// The filter field is told apart from the other text fields by its 20 columns.
		JTextField filter = find(frame.getContentPane(), JTextField.class, f -> f.getColumns() == 20);
		// Typing "kapp" hides gun.brd; four backspaces empty the field and bring back all three
		// rows; typing again checks that the filter still works after being cleared.
		for (char c : "kapp".toCharArray()) {
			type(filter, KeyEvent.getExtendedKeyCodeForChar(c), c);
		}
		waitForRows("fish.brd", "log.brd");
		for (int i = 0; i < 4; i++) {
			type(filter, KeyEvent.VK_BACK_SPACE, '\b');
		}
		waitForRows("fish.brd", "gun.brd", "log.brd");
		for (char c : "kapp".toCharArray()) {
			type(filter, KeyEvent.getExtendedKeyCodeForChar(c), c);
		}
		waitForRows("fish.brd", "log.brd");

		// folder, subfolders and filter are kept for the next start
		DesignManager next = new DesignManager(null, null, Aku.log);
		assertEquals(boards.getAbsolutePath(), next.getManagedDir());
		assertTrue(next.includeSubfolders());
		assertEquals("kapp", next.getFilter());
	}

	/** File > Board Manager again: changed boards are read again, deleted ones leave the list. */
	@Test
	public void reopenShowsChangedBoards() throws Exception {
		chooseBoardFolder();
		File gun = new File(boards, "gun.brd");
		BoardShape b = BoardIO.readBoardFile(gun);
		b.setAuthor("Eli Park");
		BoardIO.writeBoardFile(b, gun);
		// The time is moved 5 s on, so the rewritten file has a later time than the one seen at
		// the first scan even where file times are coarse.
		gun.setLastModified(gun.lastModified() + 5000);
		assertTrue(new File(boards, "fish.brd").delete());

		// Hiding the window and calling reloadAndShow repeats File > Board Manager on a window
		// that is already built; column 0 then shows the new shaper of the one remaining board.
		onEdt(() -> {
			frame.setVisible(false);
			frame.reloadAndShow();
			return null;
		});
		waitForRows("gun.brd");
		assertEquals("Eli Park", onEdt(() -> table.getValueAt(0, 0)));
	}

	@Test
	public void previewBoard() throws Exception {
		chooseBoardFolder();
		onEdt(() -> {
			int r = rowOf("gun.brd");
			table.setRowSelectionInterval(r, r);
			return null;
		});
		// Selecting the row fills the preview, whose path field shows the board's absolute path.
		FilePreviewPanel preview = find(frame.getContentPane(), FilePreviewPanel.class, p -> true);
		JTextField path = find(preview, JTextField.class, f -> true);
		assertEquals(new File(boards, "gun.brd").getAbsolutePath(), onEdt(path::getText));

		// the preview draws the board's curves
		int dark = onEdt(() -> {
			JPanel p = find(preview, JPanel.class, c -> c.getClass().getSimpleName().equals("BoardPreviewPanel"));
			p.setSize(400, 300);
			BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
			p.paint(img.getGraphics());
			int n = 0;
			for (int x = 0; x < 400; x++) {
				for (int y = 0; y < 300; y++) {
					n += ((img.getRGB(x, y) & 0xff) < 80) ? 1 : 0;
				}
			}
			return n;
		});
		assertTrue("dark pixels: " + dark, dark > 300);
	}

	@Test
	public void editBoardInfo() throws Exception {
		chooseBoardFolder();
		clickMenu(rightClick("fish.brd"), "Edit board info");
		// The edit dialog is found by its autocomplete field. Text fields 0, 1 and 2 take shaper,
		// rider and model name, as the checks on the saved file confirm.
		JDialog d = dialogWith(ext.autocomplete.ui.AutoCompleteTextField.class);
		onEdt(() -> {
			List<JTextField> fields = findAll(d, JTextField.class);
			assertEquals("Ann Kapp", fields.get(0).getText());
			fields.get(0).setText("Cy Rae");
			fields.get(1).setText("Lu Pei");
			fields.get(2).setText("Quad Fish");
			return null;
		});
		clickLater(button(d.getContentPane(), "Edit board info"));
		// The condition finds the row by the name in column 3 before reading the shaper in column
		// 0 of that row.
		waitFor("the new shaper in the table", () -> table.getRowCount() == 2
				&& "Cy Rae".equals(table.getValueAt(rowOfUnchecked("fish.brd"), 0)));

		BoardShape b = BoardIO.readBoardFile(new File(boards, "fish.brd"));
		assertEquals("Cy Rae", b.getAuthor());
		assertEquals("Lu Pei", b.getRider());
		assertEquals("Quad Fish", b.getModelName());
	}

	/**
	 * A plain loop without checked exceptions, so it can run inside the BooleanSupplier of
	 * waitFor, which rowOf could not; it falls back to row 0 when the name is not found.
	 */
	private int rowOfUnchecked(String name) {
		for (int r = 0; r < table.getRowCount(); r++) {
			if (name.equals(table.getValueAt(r, 3))) {
				return r;
			}
		}
		return 0;
	}

	@Test
	public void setShaperForSeveralBoards() throws Exception {
		chooseBoardFolder();
		clickMenu(rightClick("fish.brd", "gun.brd"), "Set shaper");
		// Set shaper asks through a JOptionPane with a text field, and OK applies the name to
		// every selected board.
		JDialog d = dialogWith(JOptionPane.class);
		onEdt(() -> {
			find(d, JTextField.class, f -> true).setText("Dee Fox");
			button(d.getContentPane(), "OK").doClick();
			return null;
		});
		// The files are polled until both carry the new shaper; the checks that follow show that
		// rider and model name were kept.
		waitFor("both files rewritten", () -> "Dee Fox".equals(BoardIO.safeReadBoardFile(new File(boards, "fish.brd")).getAuthor())
				&& "Dee Fox".equals(BoardIO.safeReadBoardFile(new File(boards, "gun.brd")).getAuthor()));
		// only the shaper changed
		assertEquals("Mia Cruz", BoardIO.readBoardFile(new File(boards, "gun.brd")).getRider());
		assertEquals("Twin Fish", BoardIO.readBoardFile(new File(boards, "fish.brd")).getModelName());
	}

	@Test
	public void addBoardsToProductionLog() throws Exception {
		File logDir = tmp.newFolder("logs");
		// The log directory is pointed at a temporary folder, so records and the CSV file are
		// written there.
		LogManager.setLogDir(logDir.getAbsolutePath());
		chooseBoardFolder();
		clickMenu(rightClick("fish.brd", "gun.brd"), "Add to log");

		List<String> logged = new ArrayList<String>();
		// The list is rebuilt on each poll until gun.brd's record is present; fish.brd is then
		// checked once.
		waitFor("two records", () -> {
			logged.clear();
			RecordList log = LogManager.getLog();
			for (int i = 0; i < log.getRecordCount(); i++) {
				logged.add(((CutRecord) log.getRecord(i)).boardPath);
			}
			return logged.contains(new File(boards, "gun.brd").getAbsolutePath());
		});
		assertTrue(logged.contains(new File(boards, "fish.brd").getAbsolutePath()));
		// The CSV file is named by the current date in yyMMdd form followed by _cuts.csv; it must
		// start with its header and name both boards.
		File csv = new File(logDir, new SimpleDateFormat("yyMMdd").format(new Date()) + "_cuts.csv");
		String s = new String(Files.readAllBytes(csv.toPath()));
		assertTrue(s, s.startsWith("Num,ID,Board,") && s.contains(",fish.brd,") && s.contains(",gun.brd,"));
	}

	@Test(timeout = 60000)
	public void openBoardInEditor() throws Exception {
		chooseBoardFolder();
		clickMenu(rightClick("gun.brd"), "Open");
		// TestEditors returns the one editor built in setUp, so this is the window that opened the
		// board; the Board Manager is hidden afterwards.
		ShaperFrame2 editor = TestEditors.editor();
		waitFor("the board in the editor", () -> new File(boards, "gun.brd").equals(editor.getCurrentFile()));
		assertEquals("Mia Cruz", editor.getBoard().getRider());
		assertFalse(onEdt(frame::isVisible));
	}

	@Test(timeout = 60000)
	public void createPdfForBoard() throws Exception {
		chooseBoardFolder();
		clickMenu(rightClick("fish.brd"), "Create PDF file");
		// The PDF is written beside the board under the same base name.
		File pdf = new File(boards, "fish.pdf");
		waitFor("the PDF beside the board", pdf::exists);
		// the page's form holds the info page of this board
		PdfReader reader = new PdfReader(pdf.getPath());
		PdfDictionary resources = (PdfDictionary) PdfReader.getPdfObject(reader.getPageN(1).get(PdfName.RESOURCES));
		PdfDictionary forms = (PdfDictionary) PdfReader.getPdfObject(resources.get(PdfName.XOBJECT));
		Object form = PdfReader.getPdfObject(forms.get((PdfName) forms.getKeys().iterator().next()));
		String drawing = new String(PdfReader.getStreamBytes((PRStream) form), "ISO-8859-1");
		reader.close();
		assertTrue(drawing.contains("(Designed by: Ann Kapp)Tj"));
	}

	/** Print boards: one info page for each selected board goes to the printer. */
	@Test(timeout = 60000)
	public void printBoardInfoPages() throws Exception {
		chooseBoardFolder();
		JPopupMenu menu = rightClick("fish.brd", "gun.brd");
		// "Print" answers the print dialog, and the recording printer receives the Pageable. Two
		// pages, one per selected board, are each rendered into a 600 by 800 image, and the images
		// must differ.
		Pageable pages = print(() -> {
			clickMenu(menu, "Print boards");
			return null;
		}, "Print");
		assertEquals(2, pages.getNumberOfPages());
		BufferedImage[] images = new BufferedImage[2];
		for (int i = 0; i < 2; i++) {
			images[i] = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
			assertEquals(Printable.PAGE_EXISTS, pages.getPrintable(i).print(images[i].createGraphics(), pages.getPageFormat(i), i));
		}
		assertFalse(Arrays.equals(images[0].getRGB(0, 0, 600, 800, null, 0, 600), images[1].getRGB(0, 0, 600, 800, null, 0, 600)));
	}

	/**
	 * Make cutting files, as the item (shown only with a machine licence) calls it: without a licence
	 * the panel refuses the Board Manager's .brd boards and cuts only a .brx board.
	 */
	@Test(timeout = 60000)
	public void makeCuttingFilesForSeveralBoards() throws Exception {
		// A p43 line naming the out folder is put first in each board, so any cutting files are
		// written to out and can be listed there.
		File out = tmp.newFolder("cuts");
		File fish = new File(boards, "fish.brd");
		List<String> lines = new ArrayList<String>(Files.readAllLines(fish.toPath()));
		lines.add(0, "p43 : " + out.getAbsolutePath());
		Files.write(fish.toPath(), lines);
		// a .brx of the machine tests' board, which fits the machine
		File machBoard = new File(getClass().getResource("/mach/board.brd").toURI());
		File plain = tmp.newFile("designer.brd");
		lines = new ArrayList<String>(Files.readAllLines(machBoard.toPath()));
		lines.add(0, "p43 : " + out.getAbsolutePath());
		Files.write(plain.toPath(), lines);
		// The text "key" is queued for a dialog shown while the .brx board is written from the
		// plain copy.
		File brx = tmp.newFile("designer.brx");
		try (FileOutputStream os = new FileOutputStream(brx)) {
			DialogAnswer.type("key");
			new BRXBoardWriter().write(BoardReader.read(plain), os);
		}
		chooseBoardFolder();

		// the panel takes its machine settings from the board open in the editor
		ShaperFrame2 editor = TestEditors.editor();
		onEdt(() -> editor.open(machBoard));
		// Opening the machine board may first show the file-made popup; when it does, an OK is
		// queued after the key text.
		if (editor.showFileMadePopup()) {
			DialogAnswer.type("key", "OK");
		} else {
			DialogAnswer.type("key");
		}
		// Three boards are passed, and only designer's top and bottom .dnc files are expected, so
		// neither .brd board may produce a file.
		onEdt(() -> {
			frame.getDesignManager().getBoardEditor().getShaper().getMachineParametersPanel()
					.makeMultipleCuttingFiles(Arrays.asList(fish, new File(boards, "gun.brd"), brx));
			return null;
		});
		String[] made = out.list();
		Arrays.sort(made);
		assertEquals("[designer_bot.dnc, designer_top.dnc]", Arrays.toString(made));
	}
}
