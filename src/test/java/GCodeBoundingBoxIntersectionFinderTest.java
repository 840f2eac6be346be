import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

/** The command-line G-code box report on a small cut file. */
public class GCodeBoundingBoxIntersectionFinderTest {

	@Test
	public void reportsTheSegmentsInTheBox() throws Exception {
		String dnc = new File(getClass().getResource("/io/cut.dnc").toURI()).getPath();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Auto-flush makes every println reach the buffer before it is read.
		System.setOut(new PrintStream(buffer, true));
		try {
			// the corners in either order
			GCodeBoundingBoxIntersectionFinder.main(new String[] { dnc, "25,10,-1", "15,0,-3" });
		}
		finally {
			// Restored in finally, so a failing main does not leave later tests printing into the
			// buffer.
			System.setOut(stdout);
		}
		String report = buffer.toString();
		assertTrue(report, report.contains("Number of Intersections: 2"));
		assertTrue(report, report.contains("Line :6 Intersection @  (10.0,5.0,-2.0) -  (20.0,5.0,-2.0)"));
		assertTrue(report, report.contains("Line :7 Intersection @  (20.0,5.0,-2.0) -  (30.0,-5.0,-4.0)"));
		assertTrue(report, report.contains("G-Code Coord. Box: = (0.0,-5.0,-4.0) ... (40.0,5.0,5.0)"));
	}
}
