package hui.surf.cad.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.intarsys.pdf.content.CSOperation;
import de.intarsys.pdf.pd.PDDocument;
import de.intarsys.pdf.pd.PDPage;
import de.intarsys.tools.locator.FileLocator;

import hui.surf.cad.CadTests;
import hui.surf.editor.ShaperFrame2;
import hui.surf.swing.JNumberTextField;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * File > Export > Export PDF past its licence check: the menu item hands the frame's board and the
 * frame to PDFBuilderWindow.showSaveDialog. The test answers the save dialog through its accessory
 * settings, then reads the PDF back with jPod.
 */
public class PDFBuilderWindowTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static ShaperFrame2 frame;

	@BeforeClass
	public static void openBoard() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			frame = new ShaperFrame2();
			frame.open(CadTests.BOARD_FILE);
		});
	}

	@AfterClass
	public static void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	@Test
	public void allViewsAsPagesOfOneDocument() throws Exception
	{
		String name = "test-board_" + new SimpleDateFormat("yyMMdd").format(new Date()) + ".pdf";
		File pdf = export(chooser -> assertEquals(name, chooser.getSelectedFile().getName()));

		List<List<CSOperation>> pages = read(pdf);
		// outline, profile, combined slices, and one page for the one slice that has a height
		assertEquals(4, pages.size());
		for (List<CSOperation> page : pages)
		{
			assertTrue(curvesInOutlineColour(page) > 0);
			assertTrue(hasGrid(page));
		}
		int outlinePoints = frame.getBoard().getOutline().getPoints().size();
		assertEquals(2 * (outlinePoints - 1), curvesInOutlineColour(pages.get(0)));
	}

	@Test
	public void landscapeOutlineWithoutGridAsSeparateFiles() throws Exception
	{
		File pdf = export(chooser -> {
			Container settings = (Container) chooser.getAccessory();
			find(settings, JRadioButton.class, "As Individual Files").setSelected(true);
			find(settings, JCheckBox.class, "Individual Slices").setSelected(false);
			find(settings, JCheckBox.class, "Grid Settings").doClick();
			List<JNumberTextField> outlineSize = CadTests.all(panelOf(settings, "Outline"), JNumberTextField.class);
			outlineSize.get(0).setText("11");
			outlineSize.get(1).setText("8.5");
		});

		assertFalse(pdf.exists());
		String base = pdf.getPath().replace(".pdf", "-");
		for (String view : new String[] { "Outline", "Profile", "Slices" })
		{
			PDDocument doc = PDDocument.createFromLocator(new FileLocator(base + view + ".pdf"));
			PDPage page = doc.getPageTree().getFirstPage();
			assertEquals(1, doc.getPageTree().getCount());
			assertEquals(view.equals("Outline") ? 792 : 612, page.getMediaBox().getWidth(), 0.01);
			List<CSOperation> ops = new ArrayList<CSOperation>();
			for (CSOperation op : page.getContentStream().getOperations())
				ops.add(op);
			assertTrue(curvesInOutlineColour(ops) > 0);
			assertFalse(hasGrid(ops));
			doc.close();
		}
		assertFalse(new File(base + "IndividualSlices0.pdf").exists());
	}

	interface Settings
	{
		void set(PDFBuilderWindow.ChooserClass chooser);
	}

	/**
	 * Opens the save dialog as the menu item does, lets the test change its settings, names the
	 * output without extension and approves; returns the file the chooser settled on.
	 */
	private File export(Settings settings) throws Exception
	{
		PDFBuilderWindow builder = new PDFBuilderWindow();
		SwingUtilities.invokeLater(() -> builder.showSaveDialog(frame.getBoard(), frame));
		PDFBuilderWindow.ChooserClass chooser = null;
		for (int i = 0; i < 200 && chooser == null; i++)
		{
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
				{
					List<PDFBuilderWindow.ChooserClass> c = CadTests.all((JDialog) w, PDFBuilderWindow.ChooserClass.class);
					if (!c.isEmpty())
						chooser = c.get(0);
				}
		}
		PDFBuilderWindow.ChooserClass found = chooser;
		File[] out = new File[1];
		SwingUtilities.invokeAndWait(() -> {
			settings.set(found);
			found.setSelectedFile(new File(tmp.getRoot(), "drawing"));
			found.approveSelection();
			out[0] = found.getSelectedFile();
		});
		assertEquals(new File(tmp.getRoot(), "drawing.pdf"), out[0]);
		return out[0];
	}

	private static List<List<CSOperation>> read(File pdf) throws Exception
	{
		PDDocument doc = PDDocument.createFromLocator(new FileLocator(pdf));
		List<List<CSOperation>> pages = new ArrayList<List<CSOperation>>();
		for (PDPage p = doc.getPageTree().getFirstPage(); p != null; p = p.getNextPage())
		{
			List<CSOperation> ops = new ArrayList<CSOperation>();
			for (CSOperation op : p.getContentStream().getOperations())
				ops.add(op);
			pages.add(ops);
		}
		doc.close();
		return pages;
	}

	/** Bezier segments stroked after the stroke colour is set to the outline colour (red). */
	private static int curvesInOutlineColour(List<CSOperation> ops)
	{
		int curves = -1;
		for (CSOperation op : ops)
			if (strokeColour(op, "1 0 0"))
				curves = 0;
			else if (curves >= 0 && op.getOperator().toString().equals("c"))
				curves++;
		return curves;
	}

	/** The grid is drawn in light grey (192/255). */
	private static boolean hasGrid(List<CSOperation> ops)
	{
		for (CSOperation op : ops)
			if (strokeColour(op, "0.753 0.753 0.753"))
				return true;
		return false;
	}

	private static boolean strokeColour(CSOperation op, String rgb)
	{
		if (!op.getOperator().toString().equals("RG"))
			return false;
		String s = String.format(Locale.ROOT, "%.3f %.3f %.3f", op.getOperand(0).asNumber().floatValue(),
				op.getOperand(1).asNumber().floatValue(), op.getOperand(2).asNumber().floatValue());
		return s.replace(".000", "").equals(rgb);
	}

	/** The settings panel under the given title label (a page, the colours or the grid). */
	private static Container panelOf(Container settings, String title)
	{
		for (JLabel l : CadTests.all(settings, JLabel.class))
			if (l.getText().equals(title))
				return l.getParent();
		throw new AssertionError(title);
	}

	/** A button by its text, or else the first one in the panel under that title. */
	private static <T extends javax.swing.AbstractButton> T find(Container settings, Class<T> type, String text)
	{
		for (T b : CadTests.all(settings, type))
			if (b.getText().equals(text))
				return b;
		return CadTests.all(panelOf(settings, text), type).get(0);
	}
}
