/*
 * Runs the file export and import, ghost and image board, brx, Slices and GuidePoints jobs of a
 * single ShaperFrame2 opened on a temporary copy of io/board.brd and set to centimeters. Menu
 * items are found with ShaperFrame2Test.item and clicked on the event thread with invokeAndWait.
 * Dialog answers are prepared before the action: through DialogAnswer, or through typeAndClick,
 * whose background thread waits for a dialog showing the named button, fills its visible text
 * fields and clicks that button. Tests that edit the board reopen the board file first and clear
 * the modified flag at the end.
 */
package hui.surf.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import hui.surf.board.BoardShape;
import hui.surf.dm.GuiSupport;
import hui.surf.geom.GuidePoint;
import hui.surf.geom.CurveTypeEnum;
import hui.surf.swing.ui.JStatusBar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import test.DialogAnswer;

/**
 * The File, Slices and GuidePoints jobs of the running main window, under Xvfb. Export and Make
 * brx file are refused to the licence-less plan by their menus, so those are called directly.
 */
public class ShaperFrame2MenuJobsTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static ShaperFrame2 frame;
	private static File boardFile;

	@BeforeClass
	public static void openBoard() throws Exception {
		boardFile = tmp.newFile("board.brd");
		// The resource's bytes are written into the temporary file, so every test edits and saves
		// only the copy.
		Files.write(boardFile.toPath(), Files.readAllBytes(
				new File(ShaperFrame2MenuJobsTest.class.getResource("/io/board.brd").toURI()).toPath()));
		SwingUtilities.invokeAndWait(() -> {
			frame = new ShaperFrame2();
			frame.open(boardFile);
			// Centimeters is the unit in which the typed slice positions, 60, 70 and 120, are
			// later checked.
			frame.setUnitType(EditorConstants.UnitType.CM);
		});
	}

	static void onEDT(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static String status() {
		// The first JStatusBar in the content pane; the predicate accepts any.
		return GuiSupport.find(frame.getContentPane(), JStatusBar.class, b -> true).getStatus();
	}

	static void click(String menuItem) throws Exception {
		onEDT(() -> ShaperFrame2Test.item(frame, menuItem).doClick());
	}

	/** the next dialog showing a button with this text gets the text typed in its field and the button clicked */
	static void typeAndClick(final String text, final String button) {
		// A separate thread is needed because the dialog opens inside a click that waits on the
		// event thread; it polls 400 times at 50 ms, about 20 seconds.
		new Thread(() -> {
			for (int i = 0; i < 400; i++) {
				for (Window w : Window.getWindows()) {
					AbstractButton b = w instanceof JDialog && w.isShowing()
							? ShaperFrame2Test.button(((JDialog) w).getContentPane(), button) : null;
					if (b != null) {
						// The fields are filled and the button clicked in one event thread task,
						// so the text is in place before the click.
						SwingUtilities.invokeLater(() -> {
							for (JTextField f : fields(((JDialog) w).getContentPane()))
								if (f.isShowing())
									f.setText(text);
							b.doClick();
						});
						// Returns after the first matching dialog, so each call answers one dialog
						// only; an interrupt ends the thread without answering.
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

	static List<JTextField> fields(Container c) {
		List<JTextField> result = new ArrayList<JTextField>();
		for (Component child : c.getComponents()) {
			// A matching field's own children are not searched; only other containers are searched
			// deeper.
			if (child instanceof JTextField)
				result.add((JTextField) child);
			else if (child instanceof Container)
				result.addAll(fields((Container) child));
		}
		return result;
	}

	@Test(timeout = 60000)
	public void curvesExportedAndImportedAgainAreTheSame() throws Exception {
		// Point lists are stored as strings, so the later comparisons check every point's printed
		// value at once.
		String outline = frame.getBoard().getOutline().getPoints().toString();
		String top = frame.getBoard().getTopProfile().getPoints().toString();
		File otl = new File(tmp.getRoot(), "outline.otl");
		File pro = new File(tmp.getRoot(), "profile.pro");
		File slc = new File(tmp.getRoot(), "slice.slc");
		DialogAnswer.chooseFile(otl);
		onEDT(() -> assertExports(CurveTypeEnum.OUTLINE));
		DialogAnswer.chooseFile(pro);
		onEDT(() -> assertExports(CurveTypeEnum.PROFILE));
		// Slice 2 is selected first, so the slice export writes that slice.
		onEDT(() -> frame.getShaper().getSlicePanel().setSliceIndex(2));
		DialogAnswer.chooseFile(slc);
		onEDT(() -> assertExports(CurveTypeEnum.SLICE));
		assertTrue(otl.length() > 0 && pro.length() > 0 && slc.length() > 0);

		onEDT(() -> {
			// Both curves are changed, so a match afterwards shows that the import replaced them.
			frame.getBoard().getOutline().getPoints().get(1).translateTo(new Point2D.Double(90, 20));
			frame.getBoard().getTopProfile().getPoints().get(0).translateTo(new Point2D.Double(0, 3));
		});
		assertNotEquals(outline, frame.getBoard().getOutline().getPoints().toString());
		DialogAnswer.chooseFile(otl);
		// importPart kinds 0, 1 and 2 read the outline, profile and slice files in turn.
		onEDT(() -> importPart(0));
		DialogAnswer.chooseFile(pro);
		onEDT(() -> importPart(1));
		assertEquals(outline, frame.getBoard().getOutline().getPoints().toString());
		assertEquals(top, frame.getBoard().getTopProfile().getPoints().toString());

		// a slice comes in at the X typed in the Add Slice dialog
		int slices = frame.getBoard().getSlices().size();
		DialogAnswer.chooseFile(slc);
		// The answering thread starts before the import, ready for the Add Slice dialog it shows;
		// the slice must land at X 120.
		typeAndClick("120", "Ok");
		onEDT(() -> importPart(2));
		assertEquals(slices + 1, frame.getBoard().getSlices().size());
		assertEquals(120.0, frame.getShaper().getSlicePanel().getSlice().getX(), 1e-9);
		// Clears the flag so later tests and closing do not meet an unsaved-change prompt.
		onEDT(() -> frame.setModified(false));
	}

	/**
	 * A Runnable cannot throw checked exceptions, so failures are rethrown as AssertionError.
	 */
	private static void assertExports(CurveTypeEnum type) {
		try {
			frame.export(type);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static void importPart(int kind) {
		try {
			frame.importPart(kind);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test(timeout = 60000)
	public void ghostBoardAndImageBoardWithNosePlacedByKey() throws Exception {
		onEDT(() -> frame.open(boardFile));
		// One-slot counters that the lambdas can change; slot 0 counts ghost board events, slot 1
		// counts image board events.
		int[] events = { 0, 0 };
		frame.getChangeSupport().addPropertyChangeListener("ghostBoardChanged", e -> events[0]++);
		frame.getChangeSupport().addPropertyChangeListener("imageBoardChanged", e -> events[1]++);
		DialogAnswer.chooseFile(boardFile);
		click("Ghost Board");
		assertNotNull(frame.getBoard().getSecondBoard());
		assertEquals(1, events[0]);

		File png = tmp.newFile("board.png");
		// A 200 by 50 all-black image; its width of 200 is checked after the import.
		ImageIO.write(new BufferedImage(200, 50, BufferedImage.TYPE_INT_RGB), "png", png);
		DialogAnswer.chooseFile(png);
		onEDT(() -> {
			try {
				frame.importImage(0);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertEquals(1, events[1]);
		ImageBoard image = frame.getOutlineImage();
		assertEquals(200, image.getImage().getWidth(null));

		// hold N and click: the image's nose goes where the click is
		OutlinePanel panel = frame.getShaper().getOutlinePanel();
		onEDT(() -> {
			frame.getShaper().setSelectedIndex(Shaper.OUTLINE_PANEL_TAB_INDEX);
			panel.paintImmediately(panel.getBounds());
		});
		// (200, 25) is the middle of the image's right edge, mapped through the image's transform
		// into board space.
		Point2D noseBefore = image.getTransform(frame.getBoard(), 0).transform(new Point2D.Double(200, 25), null);
		onEDT(() -> {
			// N is pressed, the mouse released at (300, 200) and N released in one event thread
			// task, so the release sees N held.
			panel.dispatchEvent(new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_N, 'n'));
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, 300, 200, 1, false,
					MouseEvent.BUTTON1));
			panel.dispatchEvent(new KeyEvent(panel, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_N, 'n'));
		});
		Point2D noseAfter = image.getTransform(frame.getBoard(), 0).transform(new Point2D.Double(200, 25), null);
		assertNotEquals(noseBefore, noseAfter);
	}

	@Test(timeout = 60000)
	public void makeBrxFileWritesAPasswordCopy() throws Exception {
		onEDT(() -> frame.open(boardFile));
		// "pw" answers the password prompt of makeBrxFile; the copy is written beside the board as
		// board.brx.
		DialogAnswer.type("pw");
		onEDT(() -> frame.makeBrxFile());
		File brx = new File(tmp.getRoot(), "board.brx");
		assertTrue(brx.length() > 0);
		assertEquals("the open board stays editable", 0, frame.getSecurityLevel());
		BoardShape open = frame.getBoard();
		DialogAnswer.type("wrong");
		// A wrong password makes open return false, keeps the same board object and leaves a
		// status message.
		onEDT(() -> assertFalse(frame.open(brx)));
		assertSame(open, frame.getBoard());
		assertEquals("<html>Password incorrect</html>", status());
		DialogAnswer.type("pw");
		onEDT(() -> assertTrue(frame.open(brx)));
		// Opening the brx with the right password gives security level 4, where the plain board
		// gives 0.
		assertEquals(4, frame.getSecurityLevel());
		// Reopens the plain board so later tests start editable.
		onEDT(() -> frame.open(boardFile));
	}

	@Test(timeout = 60000)
	public void slicesMenuAddsMovesAndDeletesASlice() throws Exception {
		onEDT(() -> {
			frame.open(boardFile);
			frame.getShaper().setSelectedIndex(Shaper.SLICE_PANEL_TAB_INDEX);
		});
		int slices = frame.getBoard().getSlices().size();
		// The answer is prepared before the click, as the Add dialog opens while click still
		// waits.
		typeAndClick("60", "Ok");
		click("Add a New Slice");
		assertEquals(slices + 1, frame.getBoard().getSlices().size());
		assertEquals(60.0, frame.getShaper().getSlicePanel().getSlice().getX(), 1e-9);

		DialogAnswer.type("70");
		click("Move Current Slice");
		assertEquals(70.0, frame.getShaper().getSlicePanel().getSlice().getX(), 1e-9);

		click("Delete Current Slice");
		assertEquals(slices, frame.getBoard().getSlices().size());

		// down to four slices, then the fourth may go and the third may not
		while (frame.getBoard().getSlices().size() > 4)
			onEDT(() -> frame.getShaper().getSlicePanel().removeSlice());
		click("Delete Current Slice");
		assertEquals(3, frame.getBoard().getSlices().size());
		assertEquals("Slice Deleted.", status());
		click("Delete Current Slice");
		assertEquals(3, frame.getBoard().getSlices().size());
		assertEquals("<html>You cannot remove the last slice.</html>", status());
		onEDT(() -> frame.setModified(false));
	}

	@Test(timeout = 60000)
	public void guidePointsDialogOpensAndCloses() throws Exception {
		onEDT(() -> frame.getShaper().setSelectedIndex(Shaper.OUTLINE_PANEL_TAB_INDEX));
		click("Edit Guide Points");
		// Opening the dialog leaves no guide point selected.
		assertEquals(0, frame.getSelectedGuidePoints().length);
		assertTrue(dialogShowing("Guide Points"));
		onEDT(() -> frame.closeGuidePointsDialog());
		assertFalse(dialogShowing("Guide Points"));
	}

	/** A point typed into the entry row of the guide points table, in ft mm (shown at ten times) and in ft in. */
	@Test(timeout = 60000)
	public void guidePointEnteredInTheTable() throws Exception {
		onEDT(() -> frame.getShaper().setSelectedIndex(Shaper.OUTLINE_PANEL_TAB_INDEX));
		// The live point list; new points appear at index before and before + 1.
		List<GuidePoint> points = frame.getShaper().getDisplayedCurve().getGuidePointSet().getPoints();
		int before = points.size();
		try {
			// FT_MM: 150 in column 0 and 20 in column 1 are stored as 15.0 and 2.0, a tenth of
			// what was typed.
			assertEquals(1, enterGuidePoint(EditorConstants.UnitType.FT_MM, 150.0, 0, 20.0, 1));
			assertEquals(15.0, points.get(before).getPoint().getX(), 1e-9);
			assertEquals(2.0, points.get(before).getPoint().getY(), 1e-9);
			// FT_IN: 1 foot in column 0 gives 30.48 and "2" inches in column 3 gives 2 × 2.54 =
			// 5.08.
			assertEquals(1, enterGuidePoint(EditorConstants.UnitType.FT_IN, 1, 0, "2", 3));
			assertEquals(30.48, points.get(before + 1).getPoint().getX(), 1e-9);
			assertEquals(5.08, points.get(before + 1).getPoint().getY(), 1e-9);
		} finally {
			// Always closes the dialog, restores centimeters and removes the added points, even
			// when an assertion fails.
			onEDT(() -> {
				frame.closeGuidePointsDialog();
				frame.setUnitType(EditorConstants.UnitType.CM);
				points.subList(before, points.size()).clear();
			});
		}
	}

	/** Types both axes of a new point into the entry row; gives the number of rows the table was told of. */
	private static int enterGuidePoint(EditorConstants.UnitType unit, Object h, int hCol, Object v, int vCol)
			throws Exception {
		final List<TableModelEvent> inserts = new ArrayList<TableModelEvent>();
		onEDT(() -> frame.setUnitType(unit));
		click("Edit Guide Points");
		JTable table = GuiSupport.find(GuiSupport.dialogWith(JTable.class), JTable.class, t -> true);
		onEDT(() -> {
			table.getModel().addTableModelListener(e -> {
				if (e.getType() == TableModelEvent.INSERT)
					inserts.add(e);
			});
			// The last row is the entry row where the new point is typed.
			int row = table.getRowCount() - 1;
			table.setValueAt(h, row, hCol);
			table.setValueAt(v, row, vCol);
		});
		// Read after invokeAndWait returns, so insert events fired during setValueAt are already
		// counted.
		return inserts.size();
	}

	private static boolean dialogShowing(String title) {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
				return true;
		return false;
	}
}
