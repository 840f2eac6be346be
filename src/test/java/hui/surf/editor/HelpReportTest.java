/*
 * Drives the Report a Problem form of HelpDialog and checks where each report ends up. Each test
 * builds the dialog, fills it and presses Send inside one invokeAndWait call through send. It then
 * polls from the test thread: the reports folder that BoardToolServer fills, a small HTTP handler
 * that records queries, or the showing Error dialogs. The server and dialog fields are shared with
 * close, which stops and disposes whatever a test created, so a test that fails partway still
 * frees its port and window.
 */
package hui.surf.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import hui.surf.core.Aku;
import hui.surf.dm.GuiSupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import standin.BoardToolServer;

/**
 * Help > Report a Problem: HelpDialog's form sends the report to Aku.server.url("/help"), where the stand-in stores
 * it. Needs -Djdk.net.hosts.file=src/test/resources/standin-hosts and port 80; runs under Xvfb.
 */
public class HelpReportTest {

	/**
	 * Each test gets a fresh folder, so the board file and the reports folder never carry over
	 * from one test to the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set by start or by the GET test, and left null when a test starts no server; close checks
	 * for null.
	 */
	private HttpServer server;
	private HelpDialog dialog;
	private File reports;

	@After
	public void close() {
		// stop(0) closes the server without waiting for open exchanges, which frees port 80 for
		// the next test.
		if (server != null) server.stop(0);
		if (dialog != null) dialog.dispose();
	}

	@Test
	public void reportIsStoredWithTheLog() throws Exception {
		// Logged before sending, so the copy of the log attached to the report must contain this
		// line, as the log-akushaper.log assertion checks.
		Aku.log.info("HelpReportTest marker");
		File board = tmp.newFile("fish.brd");
		Files.write(board.toPath(), "board bytes".getBytes(StandardCharsets.UTF_8));
		start();
		// The dialog is given the board file, so the stored report also carries the board's bytes
		// under board-fish.brd.
		send(() -> new HelpDialog(board), "Test Shaper", "tester@example.invalid", "The slice view froze.");

		// Takes the first report directory without a .part suffix, so a report that is still being
		// written is never read half-finished.
		File report = waitFor(reports, 20000);
		assertNotNull("no report stored", report);
		assertEquals("Test Shaper", read(report, "name.txt"));
		assertEquals("tester@example.invalid", read(report, "email.txt"));
		assertEquals("The slice view froze.", read(report, "body.txt"));
		assertTrue(read(report, "environment.txt").contains("Version: " + Aku.version));
		// Compared with the canonical path, because fileName.txt holds the log's resolved path
		// rather than the path as given.
		assertEquals(Aku.getLogfile().getCanonicalPath(), read(report, "fileName.txt"));
		assertTrue(read(report, "log-akushaper.log").contains("HelpReportTest marker"));
		assertEquals("board bytes", read(report, "board-fish.brd"));
	}

	/** Two server errors on the POST: the report goes as a GET that carries its fields. */
	@Test
	public void getFallbackCarriesTheReport() throws Exception {
		final List<String> queries = new ArrayList<String>();
		// Port 0 lets the system pick a free port, which is read back through getAddress for the
		// dialog's URL, so this test does not bind port 80.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/help", exchange -> {
			boolean get = "GET".equals(exchange.getRequestMethod());
			// Only GET queries are recorded, decoded so the assertion compares plain text; the
			// handler fills the list on the server's thread while the test thread polls it.
			if (get) queries.add(URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8));
			// Every POST gets a 500 and every GET a 200, each with the two-byte body "ok" whose
			// length is declared here.
			exchange.sendResponseHeaders(get ? 200 : 500, 2);
			exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		server.start();
		send(() -> new HelpDialog("http://localhost:" + server.getAddress().getPort() + "/help", null), "Test Shaper",
				"tester@example.invalid", "The slice view froze.");

		GuiSupport.waitFor("the GET", () -> !queries.isEmpty());
		// Exactly one GET means the dialog stops after its first successful fallback.
		assertEquals(1, queries.size());
		// The fields arrive in the order name, email, body, then environment, with the environment
		// text left unchecked.
		assertTrue(queries.get(0), queries.get(0).startsWith("name=Test Shaper&email=tester@example.invalid"
				+ "&body=The slice view froze.&environment="));
		// The thank-you panel is found through its Goodbye button; when its parent becomes
		// visible, the dialog has treated the GET as a success.
		AbstractButton goodbye = all(dialog.getContentPane(), AbstractButton.class).stream()
				.filter(b -> "Goodbye".equals(b.getText())).findFirst().get();
		GuiSupport.waitFor("the thanks", () -> goodbye.getParent().isVisible());
	}

	@Test
	public void emptyEmailGetsTheFormsMessage() throws Exception {
		start();
		// No board file is given, so the empty email is the only thing that can stop the send.
		send(() -> new HelpDialog((File) null), "Test Shaper", "", "The slice view froze.");

		// The message must come from a showing dialog titled Error, and it must name the Email
		// Address field.
		JOptionPane message = waitForErrorMessage(20000);
		assertNotNull("no message shown", message);
		assertTrue(String.valueOf(message.getMessage()).contains("Email Address"));
		// Disposing the message's window closes the modal error, so close can then dispose the
		// form.
		SwingUtilities.getWindowAncestor(message).dispose();
		// An empty reports folder shows that nothing was stored for the refused form.
		assertEquals(0, reports.list().length);
	}

	/** Fills the form (name, email, problem) and presses Send, as the user does. */
	private void send(final Supplier<HelpDialog> form, final String name, final String email, final String body) throws Exception {
		// invokeAndWait builds, fills and clicks on the event thread and returns once the Send
		// click handler returns; the tests check delivery afterwards by polling.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				dialog = form.get();
				// The first text field found is taken as the name and the second as the email, in
				// the depth-first order that all walks; a layout that reorders them would swap the
				// two values.
				List<JTextField> fields = all(dialog.getContentPane(), JTextField.class);
				fields.get(0).setText(name);
				fields.get(1).setText(email);
				all(dialog.getContentPane(), JTextArea.class).get(0).setText(body);
				for (AbstractButton b : all(dialog.getContentPane(), AbstractButton.class)) {
					if ("Send".equals(b.getText())) b.doClick();
				}
			}
		});
	}

	/** The stand-in server, which stores each report in the reports folder. */
	private void start() throws Exception {
		reports = tmp.newFolder("reports");
		server = BoardToolServer.start(80, tmp.newFile("releases.txt"), reports);
	}

	/**
	 * Searches the whole tree depth first; a match that is itself a container is searched too, so
	 * nested matches follow their parent in the list.
	 */
	private static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) found.addAll(all((Container) child, type));
		}
		return found;
	}

	private static File waitFor(File reports, long millis) throws InterruptedException {
		// Scans, then sleeps 100 ms, until the deadline passes; it returns null on timeout, which
		// the caller's assertNotNull reports. reports must exist, because start must have run.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(100)) {
			for (File dir : reports.listFiles()) {
				if (!dir.getName().endsWith(".part")) return dir;
			}
		}
		return null;
	}

	private static JOptionPane waitForErrorMessage(long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(100)) {
			for (Window w : Window.getWindows()) {
				// Only a showing JDialog titled Error counts, so the form and any other open
				// windows are skipped.
				if (w instanceof JDialog && w.isShowing() && "Error".equals(((JDialog) w).getTitle())) {
					List<JOptionPane> panes = all(((JDialog) w).getContentPane(), JOptionPane.class);
					if (!panes.isEmpty()) return panes.get(0);
				}
			}
		}
		return null;
	}

	private static String read(File dir, String name) throws Exception {
		// Reads the whole file as UTF-8 without trimming, so the stored text must match exactly.
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}
}
