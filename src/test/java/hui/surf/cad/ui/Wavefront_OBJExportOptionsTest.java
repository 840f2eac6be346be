package hui.surf.cad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hui.surf.board.BoardShape;
import hui.surf.cad.CadTests;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JSlider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * OBJ export as the export window runs it after its licence checks: quads with vertex normals
 * (the panel's defaults), then triangles without normals, read back line by line.
 */
public class Wavefront_OBJExportOptionsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void quadsWithNormalsThenTrianglesWithout() throws Exception
	{
		BoardShape board = CadTests.readBoard();
		Wavefront_OBJExportOptions options = new Wavefront_OBJExportOptions();
		CadTests.all(options, JSlider.class).get(0).setValue(1);

		File quads = tmp.newFile("quads.obj");
		options.export(board, quads);
		int[] q = check(quads, 4, true);
		assertEquals(q[0], q[1]);

		CadTests.all(options, JRadioButton.class).stream()
				.filter(b -> b.getText().equals("Triangles")).findFirst().get().setSelected(true);
		CadTests.all(options, JCheckBox.class).get(0).setSelected(false);
		File triangles = tmp.newFile("triangles.obj");
		options.export(board, triangles);
		int[] t = check(triangles, 3, false);
		assertEquals(0, t[1]);
		assertEquals(q[0], t[0]);
		assertEquals(2 * q[2], t[2]);
	}

	/**
	 * Counts {v, vn, f} and checks that every face has the given number of corners, each a vertex
	 * index in range, with the same normal index ("i//i") exactly when normals were written.
	 */
	private static int[] check(File f, int corners, boolean normals) throws Exception
	{
		List<String> lines = Files.readAllLines(f.toPath());
		int v = 0, vn = 0, faces = 0;
		for (String s : lines)
			if (s.startsWith("v "))
				v++;
			else if (s.startsWith("vn "))
				vn++;
		for (String s : lines)
		{
			if (!s.startsWith("f "))
				continue;
			faces++;
			String[] refs = s.substring(2).trim().split(" ");
			assertEquals(s, corners, refs.length);
			for (String r : refs)
			{
				String[] parts = r.split("//");
				int i = Integer.parseInt(parts[0]);
				assertTrue(s, i >= 1 && i <= v);
				assertEquals(s, normals ? 2 : 1, parts.length);
				if (normals)
					assertEquals(s, parts[0], parts[1]);
			}
		}
		assertTrue(v > 100 && faces > 100);
		return new int[] { v, vn, faces };
	}
}
