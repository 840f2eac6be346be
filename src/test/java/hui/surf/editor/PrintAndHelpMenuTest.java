/*
 * Drives the main window's print, PDF, help and bad points menu items end to end and checks what
 * each produces. One ShaperFrame2 is built on the event thread with getPrinterJob overridden to
 * return the shared RecordingPrinterJob, so print items leave their Printable there; the tests
 * then render its pages into PageFormat-sized images and count the pixels that are not white.
 * Items that show a blocking dialog are clicked with invokeLater, and the test thread polls the
 * open windows every 50 ms until the dialog appears. All tests share the frame and the board
 * copied into a temporary folder, and those that edit the board reopen it first.
 */
package hui.surf.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import hui.surf.core.Aku;
import hui.surf.geom.CurvePoint;
import hui.surf.logging.LogViewer;
import hui.surf.util.ui.PrintUtilities;
import hui.surf.views.dialogs.AboutDialog;
import hui.surf.views.dialogs.UpdateDialog;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;

import test.DialogAnswer;
import test.RecordingPrinterJob;

/**
 * File > Print, Help and Slices > Bad Points Check from the running main window, under Xvfb, on
 * io/board.brd (183 cm long, 50 cm wide, 3 slices). No printer is here: the frame's printer job
 * records the Printable it is handed and the pages are rendered into images. Foot marks (feature 3)
 * and the slice area profile (feature 6) stay gated, so their painting is called directly.
 */
public class PrintAndHelpMenuTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shared with the frame through getPrinterJob; its printed flag stays true after a print, so
	 * it is reset by hand before a second print is checked.
	 */
	static final RecordingPrinterJob job = new RecordingPrinterJob();
	static ShaperFrame2 frame;
	static File boardFile;

	@BeforeClass
	public static void openBoard() throws Exception {
		// The resource board is copied into the temporary folder, so opening, editing or saving it
		// in a test never touches the resource itself.
		boardFile = tmp.newFile("board.brd");
		Files.copy(new File(PrintAndHelpMenuTest.class.getResource("/io/board.brd").toURI()).toPath(),
				boardFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// invokeAndWait makes the frame exist and hold the board before any test starts.
		SwingUtilities.invokeAndWait(() -> {
			frame = new ShaperFrame2() {
				// This override has no access modifier, so ShaperFrame2's method is
				// package-private and can be overridden here only because the test sits in the
				// same package.
				PrinterJob getPrinterJob() {
					return job;
				}
			};
			frame.open(boardFile);
		});
	}

	@AfterClass
	public static void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Clears the modified flag that editing tests leave behind, then disposes every dialog
			// still open.
			frame.setModified(false);
			for (Window w : Window.getWindows())
				if (w instanceof Dialog)
					w.dispose();
		});
	}

	@Test(timeout = 60000)
	public void infoPageAndFullSizedSlicesGoToThePrinterJob() throws Exception {
		// click waits on the event thread, so the item has already handed its Printable to the job
		// when the next line runs.
		click("Print Board Info Page");
		assertTrue(job.printed);
		assertTrue(job.printable instanceof PrintUtilities);
		// Page 0 is drawn onto white; more than 2000 non-white pixels means the info page drew
		// real content and not a blank page.
		assertTrue(ink(render(job.printable, 0)) > 2000);
		// Index 1 must report NO_SUCH_PAGE, which shows the info page is exactly one page long.
		assertEquals(Printable.NO_SUCH_PAGE, job.printable.print(page().createGraphics(), new PageFormat(), 1));

		// one page for each of the 3 slices between the two end slices, with the slice drawn on it
		job.printed = false;
		click("Print full sized slices, one per page");
		assertTrue(job.printed);
		// Each pass prints a page twice, once in the loop test and once in render; the first
		// NO_SUCH_PAGE ends the loop, so indexes 0, 1 and 2 existing leaves pages at 3.
		int pages = 0;
		while (job.printable.print(page().createGraphics(), new PageFormat(), pages) == Printable.PAGE_EXISTS)
			assertTrue(ink(render(job.printable, pages++)) > 500);
		assertEquals(3, pages);
	}

	@Test(timeout = 60000)
	public void fullSizedOutlineAndProfileAskBeforePrinting() throws Exception {
		// PrintBrd tells the size and page count of the open board, here cancelled
		assertTrue(printBrdPrompt("Print outline full sized").contains("The outline will be printed full size (185 x 52 cm"));
		// Only the first size, 185, is matched for the profile; the outline prompt is matched up
		// to its second size, 52 cm.
		assertTrue(printBrdPrompt("Print profile full sized").contains("The profile will be printed full size (185 x"));
	}

	@Test(timeout = 60000)
	public void pdfToSendHasTheInfoPage() throws Exception {
		// The file is given to DialogAnswer before the click, because the item's save dialog is
		// answered while click still waits on the event thread.
		File pdf = new File(tmp.getRoot(), "board.pdf");
		DialogAnswer.chooseFile(pdf);
		click("Make a PDF file to send to friends/customers");
		PdfReader reader = new PdfReader(pdf.getPath());
		assertEquals(1, reader.getNumberOfPages());
		// the page shows one form, which holds the info page's drawing and text
		PdfDictionary resources = (PdfDictionary) PdfReader.getPdfObject(reader.getPageN(1).get(PdfName.RESOURCES));
		PdfDictionary forms = (PdfDictionary) PdfReader.getPdfObject(resources.get(PdfName.XOBJECT));
		// Only the first XObject key is read; the test relies on the page holding a single form.
		PdfName form = (PdfName) forms.getKeys().iterator().next();
		// The stream's content is turned into a string as ISO-8859-1, which maps each byte to one
		// char, so text operators such as "(...)Tj" can be matched as plain text.
		String drawing = new String(PdfReader.getStreamBytes((PRStream) PdfReader.getPdfObject(forms.get(form))),
				"ISO-8859-1");
		reader.close();
		// The Tj operator after the string shows the text was written as PDF text, not drawn as
		// shapes.
		assertTrue(drawing.contains("(Designed by: tester)Tj"));
		assertTrue(drawing.contains("(Volume: "));
	}

	@Test(timeout = 60000)
	public void helpItemsOpenTheirDialogs() throws Exception {
		HelpDialog help = (HelpDialog) opened("Report a Problem", HelpDialog.class);
		// The dialog's boardFile field is read by reflection to check that the report was given
		// the board now open.
		Field boardOfReport = HelpDialog.class.getDeclaredField("boardFile");
		boardOfReport.setAccessible(true);
		assertEquals(boardFile, boardOfReport.get(help));

		// The marker is logged before the viewer opens, so the viewer's first text area must
		// already show it.
		Aku.log.info("PrintAndHelpMenuTest marker");
		LogViewer log = (LogViewer) opened("View Log", LogViewer.class);
		assertTrue(find(log, JTextArea.class).get(0).getText().contains("PrintAndHelpMenuTest marker"));

		opened("Check for Updates", UpdateDialog.class);
		// The trailing space makes item match by prefix, so any item whose text starts with "About
		// " is found.
		opened("About ", AboutDialog.class);
	}

	@Test(timeout = 60000)
	public void badPointsCheckListsTheSliceWithADeadPoint() throws Exception {
		// the middle slice's rail point gets a dead arm; the single point end slices have no arms
		SwingUtilities.invokeAndWait(() -> {
			frame.open(boardFile);
			frame.getShaper().setSelectedIndex(Shaper.SLICE_PANEL_TAB_INDEX);
			// Moving control point 1 onto the main point gives that arm zero length; the message
			// must then name slice index 2.
			CurvePoint rail = frame.getBoard().getSlices().get(2).getPoints().get(1);
			rail.getControl1().setLocation(rail.getMain());
		});
		// invokeLater and not invokeAndWait, since the check shows a dialog that this thread reads
		// and closes while the click is still running.
		SwingUtilities.invokeLater(() -> item("Bad Points Check").doClick());
		JOptionPane pane = null;
		while (pane == null) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof Dialog && "Bad Points Check".equals(((Dialog) w).getTitle()))
					pane = find((Container) w, JOptionPane.class).get(0);
		}
		// The message is read before the dialog is disposed on the event thread.
		String message = String.valueOf(pane.getMessage());
		Window dialog = SwingUtilities.getWindowAncestor(pane);
		SwingUtilities.invokeAndWait(dialog::dispose);
		assertTrue(message, message.contains("dead points: [2]"));
	}

	@Test(timeout = 60000)
	public void footMarksAndSliceAreaProfileArePainted() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Reopening drops changes from earlier tests, such as the moved control point.
			frame.open(boardFile);
			frame.getShaper().setSelectedIndex(Shaper.OUTLINE_PANEL_TAB_INDEX);
			OutlinePanel outline = frame.getShaper().getOutlinePanel();
			// FootMarks states 0, 1 and 2: state 0 must leave the image all white, state 1 must
			// draw over 200 pixels.
			BufferedImage off = paintFootMarks(outline, 0);
			BufferedImage straight = paintFootMarks(outline, 1);
			BufferedImage overCurve = paintFootMarks(outline, 2);
			assertEquals(0, ink(off));
			assertTrue(ink(straight) > 200);
			// over the curve, the marks sit at other x than in a straight line
			assertTrue(differ(straight, overCurve));

			// The area profile is painted onto a fresh white image, and only clearly blue pixels
			// are counted, as the blue edge is what the profile draws.
			BufferedImage area = panelImage(outline);
			Graphics2D g = area.createGraphics();
			outline.paintAreaProfile(g, DrawPanel.OUTLINE);
			g.dispose();
			assertTrue(bluish(area) > 100);
		});
	}

	private static BufferedImage paintFootMarks(DrawPanel panel, int state) {
		// Sets the preference, paints the marks with the panel's current board-to-screen
		// transform, then sets it back to 1 whatever it held before.
		Aku.prefs.putInt("FootMarks", state);
		BufferedImage image = panelImage(panel);
		Graphics2D g = image.createGraphics();
		panel.paintFootMarkInfo(g, panel.getCurrentView().getBoardToScreen(panel.getWidth(), panel.getHeight()),
				DrawPanel.OUTLINE);
		g.dispose();
		Aku.prefs.putInt("FootMarks", 1);
		return image;
	}

	private static BufferedImage panelImage(DrawPanel panel) {
		// TYPE_INT_RGB has no alpha and is filled white, so an image with nothing painted counts
		// zero ink.
		BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.dispose();
		return image;
	}

	/** Clicks the item, waits for the PrintBrd message box, returns its text and cancels it. */
	private static String printBrdPrompt(String itemText) throws Exception {
		// invokeLater, because the PrintBrd box blocks until it is cancelled from this thread.
		SwingUtilities.invokeLater(() -> item(itemText).doClick());
		// The loop leaves only by return; the test's 60 s timeout stops it if no prompt ever
		// shows.
		while (true) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				List<Component> label = find((Container) w, Component.class);
				// Components are kept only when their class is named ext.print.MultiLineLabel, so
				// the first showing window holding one is taken as the prompt.
				label.removeIf(c -> !c.getClass().getName().equals("ext.print.MultiLineLabel"));
				if (w.isShowing() && !label.isEmpty()) {
					for (Button b : find((Container) w, Button.class))
						if ("Cancel".equals(b.getLabel()))
							SwingUtilities.invokeLater(() -> b.dispatchEvent(
									new java.awt.event.ActionEvent(b, java.awt.event.ActionEvent.ACTION_PERFORMED, "Cancel")));
					// Waits until the window closes before its label is read.
					while (w.isShowing())
						Thread.sleep(50);
					// The text comes from the label's field named "label", read by reflection.
					Field text = label.get(0).getClass().getDeclaredField("label");
					text.setAccessible(true);
					return (String) text.get(label.get(0));
				}
			}
		}
	}

	/** Clicks the menu item and returns the showing window of the given type, then closes it. */
	private static Window opened(String itemText, Class<? extends Window> type) throws Exception {
		click(itemText);
		// Polls up to 100 times at 50 ms, about 5 seconds, then fails naming the item and the
		// expected type.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing()) {
					// The window is disposed before it is returned; callers still read its fields
					// and components afterwards.
					SwingUtilities.invokeAndWait(w::dispose);
					return w;
				}
			Thread.sleep(50);
		}
		throw new AssertionError(itemText + " opened no " + type.getSimpleName());
	}

	private static void click(String itemText) throws Exception {
		SwingUtilities.invokeAndWait(() -> item(itemText).doClick());
	}

	private static JMenuItem item(String text) {
		// Menus are searched left to right and the first match is returned; a text found nowhere
		// fails the test.
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
			JMenuItem found = item(frame.getJMenuBar().getMenu(i), text);
			if (found != null)
				return found;
		}
		throw new AssertionError("no menu item " + text);
	}

	/** The item with this text; a text ending in a space is the start of the item's text. */
	private static JMenuItem item(JMenuItem item, String text) {
		// A menu whose own text matches is returned before its children are searched; a match
		// found deep inside is searched for a second time to return it.
		if (item == null || text.equals(item.getText()) || text.endsWith(" ") && item.getText().startsWith(text))
			return item;
		if (item instanceof JMenu)
			for (Component c : ((JMenu) item).getMenuComponents())
				if (c instanceof JMenuItem && item((JMenuItem) c, text) != null)
					return item((JMenuItem) c, text);
		return null;
	}

	/**
	 * Depth first, with a parent before its children; a match that is itself a Container is
	 * searched as well, so nested matches are all listed.
	 */
	static <T> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(find((Container) child, type));
		}
		return found;
	}

	private static BufferedImage page() {
		PageFormat pf = new PageFormat();
		// One pixel per point of the default PageFormat, with the sizes cut to whole numbers.
		return new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
	}

	private static BufferedImage render(Printable printable, int index) throws Exception {
		BufferedImage image = page();
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		// Black is set first, so a Printable that never sets a colour draws black and not white on
		// white.
		g.setColor(Color.BLACK);
		// A missing page fails the test here instead of giving an empty image.
		assertEquals(Printable.PAGE_EXISTS, printable.print(g, new PageFormat(), index));
		g.dispose();
		return image;
	}

	/** The number of pixels that are not white. */
	private static int ink(BufferedImage image) {
		int n = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if ((image.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF)
					n++;
		return n;
	}

	/** The number of pixels much bluer than red, as the profile's half transparent blue edge gives. */
	private static int bluish(BufferedImage image) {
		int n = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++) {
				Color c = new Color(image.getRGB(x, y));
				// Pure white and pure black both give 0 and are not counted; only pixels whose
				// blue exceeds red by more than 60 are.
				if (c.getBlue() - c.getRed() > 60)
					n++;
			}
		return n;
	}

	private static boolean differ(BufferedImage a, BufferedImage b) {
		// Walks a's size and reads the same pixel in b, so b must be at least as large; both come
		// from panelImage on the same panel here.
		for (int x = 0; x < a.getWidth(); x++)
			for (int y = 0; y < a.getHeight(); y++)
				if (a.getRGB(x, y) != b.getRGB(x, y))
					return true;
		return false;
	}
}
