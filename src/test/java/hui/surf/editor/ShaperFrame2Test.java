/*
 * Checks the main window as it starts, and its file, undo, unit and Show/Hide jobs run through
 * menus and tool bar buttons, on a single ShaperFrame2 built on the event thread and a plain copy
 * of io/board.brd. It also holds package helpers used by other test classes: onEDT, item to find a
 * menu item by exact text anywhere in the menu bar, and button to find a button by text.
 * saveWithFilter answers a save dialog from a background thread by picking a filter and a file.
 * Tests share one frame; those that edit the board open the plain copy first, and the modified
 * flag is cleared before a test ends.
 */
package hui.surf.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import hui.surf.board.BoardShape;
import hui.surf.geom.CurvePoint;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import test.DialogAnswer;

/**
 * The main window as it starts under Xvfb, with its board file, editing, unit and Show/Hide jobs
 * run through its menus and tool bar.
 */
public class ShaperFrame2Test {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static ShaperFrame2 frame;
	private static File plain;

	@BeforeClass
	public static void start() throws Exception {
		plain = tmp.newFile("plain.brd");
		Files.copy(new File(ShaperFrame2Test.class.getResource("/io/board.brd").toURI()).toPath(), plain.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// The frame starts with no file opened; the file test opens one through the menu.
		SwingUtilities.invokeAndWait(() -> frame = new ShaperFrame2());
	}

	static void onEDT(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** the menu item with this text, anywhere in the menu bar */
	static JMenuItem item(ShaperFrame2 frame, String text) {
		// Every match is collected; found.get(0) throws IndexOutOfBoundsException when no item has
		// the text.
		List<JMenuItem> found = new ArrayList<JMenuItem>();
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
			if (frame.getJMenuBar().getMenu(i) != null)
				collect(frame.getJMenuBar().getMenu(i), text, found);
		return found.get(0);
	}

	private static void collect(JMenuItem item, String text, List<JMenuItem> found) {
		// Exact text only; a menu whose text matches is added before any of its items.
		if (text.equals(item.getText()))
			found.add(item);
		if (item instanceof JMenu)
			for (Component c : ((JMenu) item).getMenuComponents())
				if (c instanceof JMenuItem)
					collect((JMenuItem) c, text, found);
	}

	static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			// Depth first, first match wins; a hit inside a child is searched for a second time to
			// return it.
			if (child instanceof Container && button((Container) child, text) != null)
				return button((Container) child, text);
		}
		return null;
	}

	/** the next save dialog gets this file and the filter whose description starts with the text */
	static void saveWithFilter(final File file, final String filter) {
		// Polls 400 times at 50 ms, about 20 seconds, for a showing dialog that holds a
		// JFileChooser.
		new Thread(() -> {
			for (int i = 0; i < 400; i++) {
				for (java.awt.Window w : java.awt.Window.getWindows()) {
					JFileChooser fc = w.isShowing() && w instanceof javax.swing.JDialog
							? chooser(((javax.swing.JDialog) w).getContentPane()) : null;
					if (fc != null) {
						SwingUtilities.invokeLater(() -> {
							// The last filter whose description starts with the text is chosen,
							// then the file is set and the selection approved as if Save were
							// pressed.
							for (FileFilter f : fc.getChoosableFileFilters())
								if (f.getDescription().startsWith(filter))
									fc.setFileFilter(f);
							fc.setSelectedFile(file);
							fc.approveSelection();
						});
						return;
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		}).start();
	}

	private static JFileChooser chooser(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JFileChooser)
				return (JFileChooser) child;
			if (child instanceof Container && chooser((Container) child) != null)
				return chooser((Container) child);
		}
		return null;
	}

	static String head(File f) throws Exception {
		// Reads the whole file and returns its first five chars; a file shorter than five bytes
		// throws.
		return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1").substring(0, 5);
	}

	@Test(timeout = 60000)
	public void startsWithTabsMenusToolBarsAndDimensionsPanel() throws Exception {
		assertTrue(frame.isShowing() && frame.isInitialized());
		List<String> tabs = new ArrayList<String>();
		for (int i = 0; i < frame.getShaper().getTabCount(); i++)
			tabs.add(frame.getShaper().getTitleAt(i));
		assertEquals("[Outline, Slices, Top, Bottom, The Bay, Machine, Machine Parameters, Board Info]", tabs.toString());
		List<String> menus = new ArrayList<String>();
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
			if (frame.getJMenuBar().getMenu(i) != null)
				menus.add(frame.getJMenuBar().getMenu(i).getText());
		assertEquals("[XFile, Dimensions, GuidePoints, Show/Hide, Slices, Licensing, Help]", menus.toString());
		for (String b : new String[] { "Zoom", "Unzoom", "Add Point", "Undo", "Redo", "Add Guide Point",
				"Nose Rocker", "Tail Rocker", "1:1", "ft in", "cm", "mm" })
			assertTrue(b, button(frame.getContentPane(), b).isShowing());
		assertTrue(button(frame.getContentPane(), "Spot Check").isShowing());
		assertTrue(frame.getDimensionsPanel().isShowing());
		// The Slices menu is enabled only on the Slices tab; the outline tab is selected again at
		// the end.
		assertFalse("the Slices menu is for the Slices tab", item(frame, "Slices").isEnabled());
		onEDT(() -> frame.getShaper().setSelectedIndex(Shaper.SLICE_PANEL_TAB_INDEX));
		assertTrue(item(frame, "Slices").isEnabled());
		onEDT(() -> frame.getShaper().setSelectedIndex(Shaper.OUTLINE_PANEL_TAB_INDEX));
	}

	@Test(timeout = 120000)
	public void newOpenSaveSaveAsReloadRecentAndExit() throws Exception {
		onEDT(() -> frame.setModified(false));
		int[] newBoards = { 0 };
		// Seven loads follow: New, Open, three reopens, reopening the XML and Save and Reload,
		// hence at least 7 events.
		frame.getChangeSupport().addPropertyChangeListener("newBoardSet", e -> newBoards[0]++);

		onEDT(() -> item(frame, "New").doClick());
		assertTrue(frame.getBoard() != null && frame.getCurrentFile() == null);

		DialogAnswer.chooseFile(plain);
		onEDT(() -> item(frame, "Open").doClick());
		BoardShape opened = frame.getBoard();
		assertEquals(183.0, opened.getLength(), 1e-9);
		assertEquals(plain, frame.getCurrentFile());

		// Save As BRD (encrypted), XML (chosen by its filter) and BRX (with a password)
		File brd = new File(tmp.getRoot(), "enc.brd");
		DialogAnswer.chooseFile(brd);
		onEDT(() -> item(frame, "Save As").doClick());
		// "%BRD-" starts the encrypted BRD form and "<?xml" starts the XML form.
		assertEquals("%BRD-", head(brd));
		// The XML form is picked by its filter; the file is named without an extension and is read
		// back as board-xml.brd, so Save As adds ".brd".
		saveWithFilter(new File(tmp.getRoot(), "board-xml"), "Aku Shaper XML");
		onEDT(() -> item(frame, "Save As").doClick());
		File xml = new File(tmp.getRoot(), "board-xml.brd");
		assertEquals("<?xml", head(xml));
		File brx = new File(tmp.getRoot(), "secret.brx");
		DialogAnswer.chooseFile(brx);
		DialogAnswer.type("Key");
		onEDT(() -> item(frame, "Save As").doClick());
		assertTrue(brx.length() > 0);

		// each opens again with the same geometry
		for (File f : new File[] { brd, xml, brx }) {
			// The brx file asks for its password again on open.
			if (f == brx)
				DialogAnswer.type("Key");
			onEDT(() -> assertTrue(f.getName(), frame.open(f)));
			assertEquals(f.getName(), 183.0, frame.getBoard().getLength(), 1e-6);
			assertEquals(f.getName(), 25.0, frame.getBoard().getOutline().getPoints().get(1).getMain().y, 1e-6);
		}
		// The brx was opened last, which leaves security level 4.
		assertEquals(4, frame.getSecurityLevel());

		// Save writes the current file; Save and Reload reads it back
		onEDT(() -> frame.open(xml));
		onEDT(() -> {
			// Length becomes 190 and is saved; Save and Reload must give a new BoardShape still
			// 190 long.
			frame.getBoard().setLength(190.0, false);
			frame.setModified(true);
			item(frame, "Save").doClick();
		});
		assertFalse(frame.isModified());
		BoardShape saved = frame.getBoard();
		onEDT(() -> item(frame, "Save and Reload").doClick());
		assertNotSame(saved, frame.getBoard());
		assertEquals(190.0, frame.getBoard().getLength(), 1e-6);
		assertTrue(newBoards[0] >= 7);

		// Recent Files: the newest first; choosing one opens it
		JMenu recent = (JMenu) item(frame, "Recent Files");
		// The XML file was opened and saved last, so it is first in Recent Files.
		assertEquals(xml.getAbsolutePath(), recent.getItem(0).getText());
		onEDT(() -> {
			for (int i = 0; i < recent.getItemCount(); i++)
				if (recent.getItem(i).getText().equals(brd.getAbsolutePath()))
					recent.getItem(i).doClick();
		});
		assertEquals(brd, frame.getCurrentFile());

		// Exit asks about the unsaved change; Cancel keeps the window
		onEDT(() -> frame.setModified(true));
		// Cancel is prepared before quit asks, so quit returns false and the window stays
		// displayable.
		DialogAnswer.click("Cancel");
		onEDT(() -> assertFalse(frame.quit()));
		assertTrue(frame.isDisplayable());
		onEDT(() -> frame.setModified(false));
	}

	@Test(timeout = 60000)
	public void outlinePointDragThenUndoAndRedo() throws Exception {
		onEDT(() -> {
			frame.open(plain);
			frame.getShaper().setSelectedIndex(Shaper.OUTLINE_PANEL_TAB_INDEX);
		});
		OutlinePanel panel = frame.getShaper().getOutlinePanel();
		onEDT(() -> panel.paintImmediately(panel.getBounds()));
		CurvePoint cp = frame.getBoard().getOutline().getPoints().get(1);
		Point2D.Double before = (Point2D.Double) cp.getMain().clone();
		// The board point is mapped to screen pixels with the panel's current transform and
		// rounded; the drag moves it 30 pixels up.
		Point2D p = panel.getCurrentView().getBoardToScreen(panel.getWidth(), panel.getHeight()).transform(before, null);
		int x = (int) Math.round(p.getX()), y = (int) Math.round(p.getY());
		onEDT(() -> {
			mouse(panel, MouseEvent.MOUSE_PRESSED, x, y);
			mouse(panel, MouseEvent.MOUSE_DRAGGED, x, y - 30);
			mouse(panel, MouseEvent.MOUSE_RELEASED, x, y - 30);
		});
		Point2D.Double moved = (Point2D.Double) cp.getMain().clone();
		// The point must have moved more than one board unit.
		assertTrue("the point moved", Math.abs(moved.y - before.y) > 1.0);
		assertTrue(frame.getUndoMoveButton().isEnabled());

		onEDT(() -> frame.getUndoMoveButton().doClick());
		// The point is fetched again from the outline rather than read through cp.
		CurvePoint now = frame.getBoard().getOutline().getPoints().get(1);
		assertEquals(before.y, now.getMain().y, 1e-9);
		assertTrue(frame.getRedoMoveButton().isEnabled());
		onEDT(() -> frame.getRedoMoveButton().doClick());
		assertEquals(moved.y, frame.getBoard().getOutline().getPoints().get(1).getMain().y, 1e-9);
	}

	private static void mouse(Component c, int id, int x, int y) {
		// Button 1 is held for press and drag and released with no modifiers.
		int mods = id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, 1, false, MouseEvent.BUTTON1));
	}

	@Test(timeout = 60000)
	public void unitFromToolBarAndDimensionsMenu() throws Exception {
		// The tool bar cm button sets the unit on the frame and the dimensions panel and selects
		// the matching menu item.
		onEDT(() -> button(frame.getContentPane(), "cm").doClick());
		assertEquals(EditorConstants.UnitType.CM, frame.getUnitType());
		assertEquals(EditorConstants.UnitType.CM, frame.getDimensionsPanel().getUnitType());
		assertTrue(item(frame, "Centimeters").isSelected());

		onEDT(() -> item(frame, "Millimeters").doClick());
		assertEquals(EditorConstants.UnitType.MM, frame.getUnitType());
		assertTrue(button(frame.getContentPane(), "mm").isSelected());

		onEDT(() -> item(frame, "Feet and Inches").doClick());
		assertEquals(EditorConstants.UnitType.FT_IN, frame.getDimensionsPanel().getUnitType());
	}

	@Test(timeout = 60000)
	public void showHideItemsChangeWhatIsShown() throws Exception {
		// Each Show Points click flips showPoints, so two clicks restore it.
		assertTrue(frame.showPoints());
		onEDT(() -> item(frame, "Show Points").doClick());
		assertFalse(frame.showPoints());
		onEDT(() -> item(frame, "Show Points").doClick());
		assertTrue(frame.showPoints());

		onEDT(() -> item(frame, "Show Dimensions Panel").doClick());
		assertFalse(frame.getDimensionsPanel().isVisible());
		onEDT(() -> item(frame, "Show Pan ToolBar").doClick());
		// Hiding the pan tool bar hides its Spot Check button.
		assertFalse(button(frame.getContentPane(), "Spot Check").isShowing());
		// Both items are clicked again in one event thread task to bring the panel and the tool
		// bar back.
		onEDT(() -> {
			item(frame, "Show Dimensions Panel").doClick();
			item(frame, "Show Pan ToolBar").doClick();
		});
		assertTrue(frame.getDimensionsPanel().isVisible());
	}
}
