/*
 * Runs the two converters through their main entry points. One test runs BoardIO in a JVM of its
 * own on a board it has written, then reads back the plain-text file that run produces. The other
 * calls XMLBoardWriter.main in-process and reads its output back. Each test compares the geometry
 * with the sample board.
 */
package hui.surf.board;

import static hui.surf.io.BoardFormatsTest.assertSameGeometry;
import static hui.surf.io.BoardFormatsTest.resource;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hui.surf.io.BoardFile;
import hui.surf.io.format.XMLBoardFormat;
import hui.surf.io.writers.XMLBoardWriter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The two converters run from the command line: BoardIO (a board to its plain-text form) and
 * XMLBoardWriter (a board to XML).
 */
public class CommandLineConvertersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void boardIOWritesThePlainTextForm() throws Exception {
		File encrypted = tmp.newFile("fish.brd");
		BoardShape board = BoardIO.readBoardFile(resource("board.brd"));
		// Rewrites the sample in the form writeBoardFile produces, which is the input the
		// command-line run converts.
		BoardIO.writeBoardFile(board, encrypted);

		// from the command line, in a JVM of its own that must end when main returns
		Process tool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "-Duser.home=" + System.getProperty("user.home"),
				"-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"), BoardIO.class.getName(),
				encrypted.getPath()).inheritIO().start();
		boolean ended = tool.waitFor(60, TimeUnit.SECONDS);
		// Kills a JVM that is still running after the 60 s wait; on one that has already ended
		// this has no effect.
		tool.destroyForcibly();
		assertTrue("BoardIO ends", ended);
		// The assertion above must come first: after a timeout the process may not have terminated
		// yet, and exitValue would then throw instead of failing clearly.
		assertEquals(0, tool.exitValue());

		// The plain form is expected next to the input, named from its base name plus "OldFormat".
		File plain = new File(tmp.getRoot(), "fishOldFormat.brd");
		List<String> lines = Files.readAllLines(plain.toPath());
		assertEquals("p01 : 183.0", lines.get(0));
		assertTrue(lines.contains("p08 : Test Fish"));
		assertSameGeometry(board, BoardIO.readBoardFile(plain));
	}

	@Test
	public void xmlBoardWriterConvertsABoard() throws Exception {
		File xml = new File(tmp.getRoot(), "fish.xml");

		XMLBoardWriter.main(new String[] { resource("board.brd").getPath(), xml.getPath() });

		BoardFile in = new BoardFile(xml);
		// The written file must be read back as XML, not as another board format.
		assertTrue(in.getFormat() instanceof XMLBoardFormat);
		assertSameGeometry(new BoardFile(resource("board.brd")).read(), in.read());
	}
}
