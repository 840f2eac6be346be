package hui.surf.cad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hui.surf.board.BoardShape;
import hui.surf.cad.CadTests;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * STEP export as the export window runs it after its licence checks: outline, both profiles and
 * every slice become B-spline curves in an ISO 10303-21 file whose references all resolve.
 */
public class STEPExportOptionsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final Pattern SPLINE = Pattern.compile(
			"B_SPLINE_CURVE_WITH_KNOTS\\('',3,\\(([^)]*)\\),[^(]*\\(([^)]*)\\),\\(([^)]*)\\)");

	@Test
	public void outlineProfilesAndSlicesAreWrittenAsBSplines() throws Exception
	{
		BoardShape board = CadTests.readBoard();
		STEPExportOptions options = new STEPExportOptions();
		CadTests.all(options, JTextField.class).get(0).setText("board's test");
		File f = tmp.newFile("board.stp");
		options.export(board, f);
		String text = new String(Files.readAllBytes(f.toPath()));

		assertTrue(text.startsWith("ISO-10303-21;\nHEADER;"));
		assertTrue(text.contains("('board s test')"));
		assertTrue(text.contains("DATA;"));
		assertTrue(text.endsWith("ENDSEC;\nEND-ISO-10303-21;\n"));
		assertEquals(1 + 2 + board.getSlices().size(), checkSplines(text));

		// each #n used is defined once
		Set<String> defined = new HashSet<String>();
		Matcher d = Pattern.compile("(?m)^(#\\d+)=").matcher(text);
		while (d.find())
			assertTrue(defined.add(d.group(1)));
		Matcher ref = Pattern.compile("#\\d+").matcher(text.substring(text.indexOf("DATA;")));
		while (ref.find())
			assertTrue(ref.group(), defined.contains(ref.group()));

		CadTests.all(options, JCheckBox.class).stream()
				.filter(c -> c.getText().equals("Slices")).findFirst().get().setSelected(false);
		options.export(board, f);
		assertEquals(3, checkSplines(new String(Files.readAllBytes(f.toPath()))));
	}

	/**
	 * Counts the B-spline curves and checks each is a valid cubic: its knot multiplicities add up
	 * to the number of control points plus 4, with one knot value per multiplicity.
	 */
	private static int checkSplines(String text)
	{
		Matcher m = SPLINE.matcher(text);
		int n = 0;
		while (m.find())
		{
			n++;
			int points = m.group(1).split(",").length;
			int sum = 0;
			for (String k : m.group(2).split(","))
				sum += Integer.parseInt(k);
			assertEquals(m.group(), points + 4, sum);
			assertEquals(m.group(), m.group(2).split(",").length, m.group(3).split(",").length);
		}
		return n;
	}
}
