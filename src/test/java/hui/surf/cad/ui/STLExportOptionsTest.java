package hui.surf.cad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hui.surf.board.BoardIO;
import hui.surf.board.BoardShape;
import hui.surf.cad.CadTests;
import hui.surf.cad.ExportUnit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JSlider;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * STL export as the export window runs it once its licence checks have passed: the STL options
 * panel set through its widgets, then export(board, file). The file is read back as triangles.
 */
public class STLExportOptionsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static BoardShape board;

	@BeforeClass
	public static void readBoard() throws Exception
	{
		board = CadTests.readBoard();
	}

	private STLExportOptions options()
	{
		STLExportOptions options = new STLExportOptions(() -> board);
		CadTests.all(options, JSlider.class).get(0).setValue(1);
		return options;
	}

	@Test
	public void asciiInMillimetresWithYUpIsAClosedOutwardMesh() throws Exception
	{
		STLExportOptions options = options();
		CadTests.all(options, JRadioButton.class).stream()
				.filter(b -> b.getText().equals("ASCII")).findFirst().get().doClick();
		CadTests.all(options, JCheckBox.class).get(0).setSelected(true);
		CadTests.all(options, UnitsComboBox.class).get(0).setSelectedUnit(ExportUnit.MM);
		File f = tmp.newFile("board.stl");
		// the numbers are written with a decimal point whatever the user's locale
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try
		{
			options.export(board, f);
		}
		finally
		{
			Locale.setDefault(locale);
		}

		List<double[]> triangles = new ArrayList<double[]>();
		try (BufferedReader r = new BufferedReader(new FileReader(f)))
		{
			assertTrue(r.readLine().startsWith("solid"));
			List<Double> xyz = new ArrayList<Double>();
			for (String s = r.readLine(); s != null; s = r.readLine())
				if (s.trim().startsWith("vertex"))
					for (String n : s.trim().substring(6).trim().split("\\s+"))
						xyz.add(Double.parseDouble(n));
			for (int i = 0; i < xyz.size(); i += 9)
			{
				double[] t = new double[9];
				for (int k = 0; k < 9; k++)
					t[k] = xyz.get(i + k);
				triangles.add(t);
			}
		}
		double[] box = assertClosedOutward(triangles);
		// length along x in mm; Y is up, so the half-width of 25 cm runs along z
		assertEquals(0, box[0], 0.01);
		assertEquals(1830, box[1], 0.01);
		assertEquals(-250, box[4], 0.5);
		assertEquals(250, box[5], 0.5);
		assertTrue(box[2] >= -0.01 && box[3] > 50 && box[3] < 130);
	}

	@Test
	public void binaryHeaderCountsTheFacetsOfAClosedOutwardMesh() throws Exception
	{
		STLExportOptions options = options();
		assertTrue(options.getIsBinary());
		// the test board comes to a point at both ends, the other one ends in a 10 cm wide flat tail
		File wideTail = new File("src/test/resources/cad/wide-tail-board.brd");
		for (BoardShape shape : new BoardShape[] { board, BoardIO.readBoardFile(wideTail) })
		{
			File f = tmp.newFile();
			options.export(shape, f);

			ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
			int count = b.getInt(80);
			assertEquals(84 + 50 * count, b.capacity());
			List<double[]> triangles = new ArrayList<double[]>();
			for (int i = 0; i < count; i++)
			{
				double[] t = new double[9];
				double[] n = new double[3];
				for (int k = 0; k < 3; k++)
					n[k] = b.getFloat(84 + 50 * i + 4 * k);
				for (int k = 0; k < 9; k++)
					t[k] = b.getFloat(84 + 50 * i + 12 + 4 * k);
				triangles.add(t);
				// a quad's two triangles share the first one's unit normal, zero where that one collapses
				double[] g = normal(t);
				double length = Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]);
				assertTrue(length < 1e-6 || Math.abs(length - 1) < 1e-5);
				assertTrue("facet normal follows the winding", n[0] * g[0] + n[1] * g[1] + n[2] * g[2] >= 0);
			}
			double[] box = assertClosedOutward(triangles);
			// centimetres, Z up
			assertEquals(183, box[1], 0.01);
			assertEquals(-25, box[2], 0.05);
			assertEquals(25, box[3], 0.05);
		}
	}

	private static double[] normal(double[] t)
	{
		double ax = t[3] - t[0], ay = t[4] - t[1], az = t[5] - t[2];
		double bx = t[6] - t[0], by = t[7] - t[1], bz = t[8] - t[2];
		return new double[] { ay * bz - az * by, az * bx - ax * bz, ax * by - ay * bx };
	}

	/**
	 * Welds the corners by position (to 0.001), drops the triangles that collapse at the pointed
	 * nose and tail, and asserts that every edge a->b is matched by an edge b->a of another
	 * triangle (closed and consistently wound), and that the signed volume is positive (faces wound
	 * outward). Returns the bounding box {minX, maxX, minY, maxY, minZ, maxZ}.
	 */
	private static double[] assertClosedOutward(List<double[]> triangles)
	{
		assertTrue(triangles.size() > 100);
		Map<String, Integer> edges = new HashMap<String, Integer>();
		double volume = 0;
		double[] box = { 1e9, -1e9, 1e9, -1e9, 1e9, -1e9 };
		for (double[] t : triangles)
		{
			String[] v = new String[3];
			for (int i = 0; i < 3; i++)
			{
				v[i] = String.format("%.3f %.3f %.3f", t[3 * i], t[3 * i + 1], t[3 * i + 2]);
				for (int k = 0; k < 3; k++)
				{
					box[2 * k] = Math.min(box[2 * k], t[3 * i + k]);
					box[2 * k + 1] = Math.max(box[2 * k + 1], t[3 * i + k]);
				}
			}
			double[] n = normal(t);
			volume += (t[0] * n[0] + t[1] * n[1] + t[2] * n[2]) / 6;
			if (v[0].equals(v[1]) || v[1].equals(v[2]) || v[2].equals(v[0]))
				continue;
			for (int i = 0; i < 3; i++)
				edges.merge(v[i] + ">" + v[(i + 1) % 3], 1, Integer::sum);
		}
		for (Map.Entry<String, Integer> e : edges.entrySet())
		{
			String[] ab = e.getKey().split(">");
			assertEquals("edge " + e.getKey(), e.getValue(), edges.get(ab[1] + ">" + ab[0]));
		}
		assertTrue("outward, volume " + volume, volume > 0);
		return box;
	}
}
