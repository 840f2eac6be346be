/*
 * Drives one ShaperFrame2 through its own buttons, menu items and dispatched mouse and key events
 * on the event thread, using onEDT. Before each test it reopens a temporary copy of a test board,
 * switches to cm and selects the Outline tab. editPoint holds the shared select, nudge, drag and
 * collapse sequence used by the slice and profile tests. The tool tests compare board values
 * before and after a click. Board Info is checked by saving and reopening, and each Show/Hide item
 * is toggled twice against the frame's query and the stored preferences.
 */
package hui.surf.editor;

import static hui.surf.editor.ShaperFrame2Test.button;
import static hui.surf.editor.ShaperFrame2Test.item;
import static hui.surf.editor.ShaperFrame2Test.onEDT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import hui.surf.board.BoardShape;
import hui.surf.board.geom.TailNoseCurve;
import hui.surf.core.Aku;
import hui.surf.core.AkuPrefs;
import hui.surf.geom.CurvePoint;
import hui.surf.swing.ui.FormField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import test.DialogAnswer;

/**
 * The editing jobs of the running main window under Xvfb: points of the slices and profiles moved
 * by mouse, keys and point panel, the tool bar tools, tab switching, Board Info and the Show/Hide
 * items.
 */
public class EditingJobsTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static ShaperFrame2 frame;
	private static File plain;

	@BeforeClass
	public static void start() throws Exception {
		// The board is copied, so Save As and edits never touch the resource file.
		plain = tmp.newFile("plain.brd");
		Files.write(plain.toPath(),
				Files.readAllBytes(new File(EditingJobsTest.class.getResource("/io/board.brd").toURI()).toPath()));
		SwingUtilities.invokeAndWait(() -> frame = new ShaperFrame2());
	}

	@Before
	public void openBoard() throws Exception {
		onEDT(() -> {
			// The modified flag is cleared before reopening, so each test starts unmodified and
			// isModified checks see only its own edits.
			frame.setModified(false);
			frame.open(plain);
			frame.setUnitType(EditorConstants.UnitType.CM);
			frame.getShaper().setSelectedIndex(Shaper.OUTLINE_PANEL_TAB_INDEX);
		});
	}

	private static DrawPanel showTab(int index) throws Exception {
		// The panel is fetched after the switch and painted right away, so the scale and screen
		// positions read next match the view on show.
		onEDT(() -> frame.getShaper().setSelectedIndex(index));
		DrawPanel panel = frame.getShaper().getCurrentPanel();
		onEDT(() -> panel.paintImmediately(panel.getBounds()));
		return panel;
	}

	private static void mouse(Component c, int id, Point2D p) {
		// Button 1 is held on press and drag and released on release, as a real click or drag
		// reports it.
		int mods = id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, (int) Math.round(p.getX()),
				(int) Math.round(p.getY()), 1, false, MouseEvent.BUTTON1));
	}

	private static void key(Component c, int code, int mods) {
		// Pressed and released only, with CHAR_UNDEFINED and no typed event, as arrow keys and
		// shortcuts send them.
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), mods, code,
				KeyEvent.CHAR_UNDEFINED));
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), mods, code,
				KeyEvent.CHAR_UNDEFINED));
	}

	private static AbstractButton tip(Container c, String toolTip) {
		// Depth-first search by tool tip text; on a hit in a child container the search is
		// repeated to return the button.
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && toolTip.equals(((AbstractButton) child).getToolTipText()))
				return (AbstractButton) child;
			if (child instanceof Container && tip((Container) child, toolTip) != null)
				return tip((Container) child, toolTip);
		}
		return null;
	}

	/**
	 * Selects the point on the screen and moves it 1 mm with the up arrow key, drags it, then
	 * collapses its control 2 onto it with the point panel. Heights are taken from the curve's
	 * first point, since the profiles move as a whole to keep the bottom at 0.
	 */
	private static void editPoint(DrawPanel panel, CurvePoint cp, CurvePoint first) throws Exception {
		Point2D screen = cp.getTransformedMain();
		// Heights are measured from the first point, so with board units in cm a 1 mm nudge shows
		// as a change of 0.1.
		double y = cp.getMain().y - first.getMain().y;
		onEDT(() -> {
			mouse(panel, MouseEvent.MOUSE_PRESSED, screen);
			mouse(panel, MouseEvent.MOUSE_RELEASED, screen);
			button(frame.getContentPane(), "1 mm").doClick();
			key(panel, KeyEvent.VK_UP, 0);
			panel.paintImmediately(panel.getBounds()); // the view still paints after the nudge
		});
		// With the "1 mm" step, one up arrow raises the point by 0.1 cm.
		assertEquals("1 mm per arrow key", 0.1, cp.getMain().y - first.getMain().y - y, 1e-6);

		double x = cp.getMain().x;
		y = cp.getMain().y - first.getMain().y;
		onEDT(() -> {
			mouse(panel, MouseEvent.MOUSE_PRESSED, screen);
			// A drag of 20 pixels up must raise the point by more than 0.5 board units and move x
			// by at most 0.5.
			mouse(panel, MouseEvent.MOUSE_DRAGGED, new Point2D.Double(screen.getX(), screen.getY() - 20));
			mouse(panel, MouseEvent.MOUSE_RELEASED, new Point2D.Double(screen.getX(), screen.getY() - 20));
		});
		assertTrue("dragged up", cp.getMain().y - first.getMain().y - y > 0.5);
		assertEquals(x, cp.getMain().x, 0.5);

		// An enabled horizMain field shows that a point is selected; control 2 must differ from
		// the point before the collapse and equal it afterwards.
		assertTrue(frame.getPointPanel().horizMain.isEnabled());
		assertNotEquals(cp.getMain(), cp.getControl2());
		onEDT(() -> tip(frame.getPointPanel(), "Collapse the red point to the blue").doClick());
		assertEquals(cp.getMain(), cp.getControl2());
	}

	@Test(timeout = 60000)
	public void sliceEditedByMouseKeysAndPointPanel() throws Exception {
		SlicePanel panel = (SlicePanel) showTab(Shaper.SLICE_PANEL_TAB_INDEX);
		// Slice point 1 is edited and measured against point 0.
		CurvePoint cp = panel.getSlice().getPoints().get(1);
		editPoint(panel, cp, panel.getSlice().getPoints().get(0));
		assertTrue(frame.isModified());
	}

	@Test(timeout = 60000)
	public void topAndBottomProfilesEditedByMouseKeysAndPointPanel() throws Exception {
		for (int tab : new int[] { Shaper.TOP_PANEL_TAB_INDEX, Shaper.BOTTOM_PANEL_TAB_INDEX }) {
			ProfilePanel panel = (ProfilePanel) showTab(tab);
			TailNoseCurve curve = (TailNoseCurve) panel.getCurve();
			// a middle point: the profiles' end points stay where they are
			onEDT(() -> curve.addPointAtX(90.0));
			// The added point is expected at index 1, and painting again gives it a screen
			// position before editPoint reads it.
			onEDT(() -> panel.paintImmediately(panel.getBounds()));
			CurvePoint cp = curve.getPoints().get(1);
			editPoint(panel, cp, curve.getPoints().get(0));
		}
	}

	@Test(timeout = 60000)
	public void zoomUnzoomAndOneToOne() throws Exception {
		DrawPanel panel = showTab(Shaper.OUTLINE_PANEL_TAB_INDEX);
		// The zoom box runs from (100,100) to (300,250), 200 by 150 pixels; the scale must more
		// than double, and the tool must fall back to NORMAL after one drag.
		double scale = panel.getCurrentView().getScale();
		onEDT(() -> {
			button(frame.getContentPane(), "Zoom").doClick();
			mouse(panel, MouseEvent.MOUSE_PRESSED, new Point2D.Double(100, 100));
			mouse(panel, MouseEvent.MOUSE_DRAGGED, new Point2D.Double(300, 250));
			mouse(panel, MouseEvent.MOUSE_RELEASED, new Point2D.Double(300, 250));
			panel.paintImmediately(panel.getBounds());
		});
		assertTrue("zoomed in", panel.getCurrentView().getScale() > 2 * scale);
		assertEquals(EditorConstants.ToolState.NORMAL, frame.getToolState());

		onEDT(() -> {
			button(frame.getContentPane(), "Unzoom").doClick();
			panel.paintImmediately(panel.getBounds());
		});
		// Unzoom must restore exactly the scale saved before zooming.
		assertEquals(scale, panel.getCurrentView().getScale(), 1e-9);

		// 1:1 shows a fixed 330 cm span whatever the board's length
		onEDT(() -> button(frame.getContentPane(), "1:1").doClick());
		// getRange gives the shown span as [start, end]; a second click on 1:1 turns it off.
		double[] range = panel.getCurrentView().getRange();
		assertTrue(frame.isOneOne());
		assertEquals(330.0, range[1] - range[0], 1e-9);
		onEDT(() -> button(frame.getContentPane(), "1:1").doClick());
		assertFalse(frame.isOneOne());
	}

	@Test(timeout = 60000)
	public void addPointAndAddGuidePointTools() throws Exception {
		DrawPanel panel = showTab(Shaper.OUTLINE_PANEL_TAB_INDEX);
		BoardShape board = frame.getBoard();
		int points = board.getOutline().getPoints().size();
		// The outline's own value at x 45 is mapped to the screen, so the press lands on the
		// curve; the new point becomes index 1, near x 45.
		Point2D onCurve = panel.getCurrentView().getBoardToScreen()
				.transform(new Point2D.Double(45.0, board.getOutline().value(45.0)), null);
		onEDT(() -> {
			button(frame.getContentPane(), "Add Point").doClick();
			mouse(panel, MouseEvent.MOUSE_PRESSED, onCurve);
			mouse(panel, MouseEvent.MOUSE_RELEASED, onCurve);
		});
		assertEquals(points + 1, board.getOutline().getPoints().size());
		assertEquals(45.0, board.getOutline().getPoints().get(1).getMain().x, 0.5);

		int guides = board.getOutline().getGuidePointSet().getPoints().size();
		// A guide point is placed at board (120, 10). The tool is reset after the click, and the
		// new guide is expected at the end of the list, index guides.
		Point2D at = panel.getCurrentView().getBoardToScreen().transform(new Point2D.Double(120.0, 10.0), null);
		onEDT(() -> {
			button(frame.getContentPane(), "Add Guide Point").doClick();
			mouse(panel, MouseEvent.MOUSE_PRESSED, at);
			mouse(panel, MouseEvent.MOUSE_RELEASED, at);
			frame.resetToolState();
		});
		assertEquals(guides + 1, board.getOutline().getGuidePointSet().getPoints().size());
		Point2D guide = board.getOutline().getGuidePointSet().getPoints().get(guides).getPoint();
		assertEquals(120.0, guide.getX(), 0.5);
		assertEquals(10.0, guide.getY(), 0.5);
	}

	@Test(timeout = 60000)
	public void noseAndTailRockerTools() throws Exception {
		DrawPanel panel = showTab(Shaper.TOP_PANEL_TAB_INDEX);
		BoardShape board = frame.getBoard();
		onEDT(() -> frame.setUnitType(EditorConstants.UnitType.FT_IN_DEC)); // shows hundredths of an inch
		double nose = board.getNoseRocker(), tail = board.getTailRocker();
		String shown = rockerLabel("Nose rocker:").getText();
		onEDT(() -> {
			button(frame.getContentPane(), "Nose Rocker").doClick();
			key(panel, KeyEvent.VK_UP, 0);
		});
		// One up arrow with the Nose Rocker tool scales the nose rocker by 1.01, for example 12.0
		// to 12.12, and leaves the tail rocker alone; down with Tail Rocker scales the tail by
		// 0.99.
		assertEquals(nose * 1.01, board.getNoseRocker(), 1e-6);
		assertEquals(tail, board.getTailRocker(), 1e-9);
		assertNotEquals(shown, rockerLabel("Nose rocker:").getText());

		shown = rockerLabel("Tail rocker:").getText();
		onEDT(() -> {
			button(frame.getContentPane(), "Tail Rocker").doClick();
			key(panel, KeyEvent.VK_DOWN, 0);
		});
		assertEquals(tail * 0.99, board.getTailRocker(), 1e-6);
		assertNotEquals(shown, rockerLabel("Tail rocker:").getText());
		onEDT(() -> {
			// The tool is reset so that later key presses do not keep changing a rocker.
			frame.resetToolState();
			frame.setUnitType(EditorConstants.UnitType.CM);
		});
	}

	/** the value label the dimensions panel shows after the named one */
	private static JLabel rockerLabel(String name) {
		// Component 0 of the dimensions panel holds name and value labels in turn, with each value
		// straight after its name; null when the name is absent.
		Container values = (Container) frame.getDimensionsPanel().getComponent(0);
		for (int i = 0; i < values.getComponentCount(); i++)
			if (name.equals(((JLabel) values.getComponent(i)).getText()))
				return (JLabel) values.getComponent(i + 1);
		return null;
	}

	@Test(timeout = 60000)
	public void tabsSwitchByClickAndByShortcut() throws Exception {
		Shaper shaper = frame.getShaper();
		// A press at the centre of the Board Info tab selects it, and the point panel then names X
		// as its horizontal axis.
		Rectangle tab = shaper.getBoundsAt(Shaper.BOARD_INFO_PANEL_TAB_INDEX);
		onEDT(() -> mouse(shaper, MouseEvent.MOUSE_PRESSED, new Point2D.Double(tab.getCenterX(), tab.getCenterY())));
		assertEquals(Shaper.BOARD_INFO_PANEL_TAB_INDEX, shaper.getSelectedIndex());
		assertEquals("X", axisLabel());

		// Shortcut (Ctrl here) +Shift+Alt+2 is the Slices tab, wherever the focus is in the window
		JComponent target = shaper.getCurrentPanel();
		// The keys go to the drawing panel, not to the tabbed pane, to show the shortcut works
		// away from the tabs.
		onEDT(() -> key(target, KeyEvent.VK_2, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK
				| InputEvent.ALT_DOWN_MASK));
		assertEquals(Shaper.SLICE_PANEL_TAB_INDEX, shaper.getSelectedIndex());
		assertEquals("the point panel follows the tab", "Y", axisLabel());
		assertTrue(item(frame, "Slices").isEnabled());
	}

	/** the point panel's first label names the horizontal axis of the tab */
	private static String axisLabel() {
		for (Component c : frame.getPointPanel().getComponents())
			if (c instanceof JLabel)
				return ((JLabel) c).getText();
		return null;
	}

	@Test(timeout = 60000)
	public void boardInfoAndFinsReachTheBoardAndReadBackAfterSave() throws Exception {
		showTab(Shaper.BOARD_INFO_PANEL_TAB_INDEX);
		// Fields are grouped by label in layout order; "X-Pos of Front" has two fields, the centre
		// fin value first and the side fin value second.
		Map<String, List<FormField>> fields = new LinkedHashMap<String, List<FormField>>();
		collectFields(frame.getShaper().getBoardInfoPanel(), fields);
		onEDT(() -> {
			fields.get("Designer").get(0).setText("Kai");
			fields.get("Model Name").get(0).setText("Twin Pin");
			fields.get("Fin Type").get(0).setText("twin");
			fields.get("X-Pos of Front").get(0).setText("20");
			fields.get("X-Pos of Front").get(1).setText("30");
			fields.get("Y-Pos of Front").get(0).setText("9");
			fields.get("Splay Angle").get(0).setText("4.5");
		});
		assertTrue(frame.isModified());

		// Save As straight from the Board Info tab
		File saved = new File(tmp.getRoot(), "info.brd");
		// The file answer is queued before Save As, whose chooser is modal.
		DialogAnswer.chooseFile(saved);
		onEDT(() -> item(frame, "Save As").doClick());
		assertEquals("Kai", frame.getBoard().getAuthor());

		// Opening the plain board in between brings back its author "tester", so the values read
		// next come from the saved file.
		onEDT(() -> frame.open(plain));
		assertEquals("tester", frame.getBoard().getAuthor());
		onEDT(() -> frame.open(saved));
		BoardShape b = frame.getBoard();
		assertEquals("Kai", b.getAuthor());
		assertEquals("Twin Pin", b.getModelName());
		assertEquals("twin", b.getFinType());
		assertEquals(20.0, b.getFins().getCenterFinFront(), 1e-9);
		assertEquals(30.0, b.getFins().getSideFinFront().getX(), 1e-9);
		assertEquals(9.0, b.getFins().getSideFinFront().getY(), 1e-9);
		assertEquals(4.5, b.getFins().getSplayAngle(), 1e-9);
		// A fin value not typed keeps its 12.0.
		assertEquals("the other fin values stay", 12.0, b.getFins().getSideFinBack().getX(), 1e-9);
		// Trailing ".0" style zeros are stripped, so a field showing "20.0" still matches "20".
		assertEquals("20", fields.get("X-Pos of Front").get(0).getText().replaceAll("\\.0+$", ""));
	}

	private static void collectFields(Container c, Map<String, List<FormField>> fields) {
		for (Component child : c.getComponents()) {
			if (child instanceof FormField) {
				// A FormField's label is its first child.
				String label = ((JLabel) ((FormField) child).getComponent(0)).getText();
				fields.computeIfAbsent(label, k -> new ArrayList<FormField>()).add((FormField) child);
			} else if (child instanceof Container)
				collectFields((Container) child, fields);
		}
	}

	@Test(timeout = 60000)
	public void remainingShowHideItemsChangeTheFramesQueries() throws Exception {
		Map<String, BooleanSupplier> items = new LinkedHashMap<String, BooleanSupplier>();
		items.put("Show Guide Points", frame::showGuidePoints);
		items.put("Show Original Board", frame::showOriginalBoard);
		items.put("Show Ghost Board", frame::showGhostBoard);
		items.put("Show Fins", frame::showFins);
		items.put("Show Horizontal Line", frame::showHorizontalLine);
		items.put("Show Center of Mass", frame::showCenterOfMass);
		items.put("Show Sliding Info", frame::showSlidingInfo);
		items.put("Show Image Board", frame::showImageBoard);
		items.put("Show Slice Lines (Outline)", frame::showSliceLinesInOutline);
		items.put("Show Center Line (Outline)", frame::showCenterLineInOutline);
		items.put("Show Background Pattern", frame::showBackgroundPattern);
		items.put("Show Board Filled", frame::showBoardFill);
		items.put("Show Rail Profile", frame::showRailProfile);
		for (Map.Entry<String, BooleanSupplier> e : items.entrySet()) {
			// Show Rail Profile is enabled only on the profile tabs, so the Top tab is selected
			// before it is clicked.
			if (e.getKey().equals("Show Rail Profile")) // enabled on the profile tabs only
				showTab(Shaper.TOP_PANEL_TAB_INDEX);
			// Each item is clicked twice: the query must flip and then return, which leaves every
			// setting as it was found.
			boolean before = e.getValue().getAsBoolean();
			onEDT(() -> item(frame, e.getKey()).doClick());
			assertEquals(e.getKey(), !before, e.getValue().getAsBoolean());
			onEDT(() -> item(frame, e.getKey()).doClick());
			assertEquals(e.getKey(), before, e.getValue().getAsBoolean());
		}
		// From the state the loop left, one click must store false in the preferences and the next
		// true.
		onEDT(() -> item(frame, "Show Original Board").doClick());
		assertFalse(Aku.prefs.getBoolean(AkuPrefs.SHOW_ORIGINAL_BOARD, true));
		onEDT(() -> item(frame, "Show Original Board").doClick());
		assertTrue(Aku.prefs.getBoolean(AkuPrefs.SHOW_ORIGINAL_BOARD, false));

		// rendering: off turns antialiasing, board fill and background pattern off, and is kept
		onEDT(() -> item(frame, "High Quality Rendering").doClick());
		Graphics2D g = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB).createGraphics();
		frame.setRenderingHints(g);
		assertEquals(RenderingHints.VALUE_ANTIALIAS_OFF, g.getRenderingHint(RenderingHints.KEY_ANTIALIASING));
		assertFalse(frame.showBoardFill() || frame.showBackgroundPattern());
		assertFalse(Aku.prefs.getBoolean("HighQualityRendering", true));
		onEDT(() -> item(frame, "High Quality Rendering").doClick());
		frame.setRenderingHints(g);
		assertEquals(RenderingHints.VALUE_ANTIALIAS_ON, g.getRenderingHint(RenderingHints.KEY_ANTIALIASING));
		assertTrue(frame.showBoardFill() && Aku.prefs.getBoolean("HighQualityRendering", false));

		// colours: the chooser's colour goes to the panels and the preferences
		onEDT(() -> frame.setBackgroundColor(Color.GRAY));
		DialogAnswer.click("OK");
		onEDT(() -> item(frame, "Background Color").doClick());
		assertEquals(Color.WHITE, frame.getShaper().getOutlinePanel().getBackground());
		assertEquals(Color.WHITE, AkuPrefs.getColor(AkuPrefs.BACKGROUND_COLOR));
		DialogAnswer.click("OK");
		onEDT(() -> item(frame, "Background Color of Bay").doClick());
		assertEquals(Color.WHITE, AkuPrefs.getColor(AkuPrefs.BAY_BACKGROUND_COLOR));
		// The stored colours are removed, so they do not carry over to later runs.
		Aku.prefs.remove(AkuPrefs.BACKGROUND_COLOR);
		Aku.prefs.remove(AkuPrefs.BAY_BACKGROUND_COLOR);
	}
}
