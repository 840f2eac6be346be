package hui.surf.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import hui.surf.core.Aku;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private HelpDialog dialog;
	private File reports;

	@After
	public void close() {
		if (server != null) server.stop(0);
		if (dialog != null) dialog.dispose();
	}

	@Test
	public void reportIsStoredWithTheLog() throws Exception {
		Aku.log.info("HelpReportTest marker");
		send("Test Shaper", "tester@example.invalid", "The slice view froze.");

		File report = waitFor(reports, 20000);
		assertNotNull("no report stored", report);
		assertEquals("Test Shaper", read(report, "name.txt"));
		assertEquals("tester@example.invalid", read(report, "email.txt"));
		assertEquals("The slice view froze.", read(report, "body.txt"));
		assertTrue(read(report, "environment.txt").contains("Version: " + Aku.version));
		assertEquals(Aku.getLogfile().getCanonicalPath(), read(report, "fileName.txt"));
		assertTrue(read(report, "log-akushaper.log").contains("HelpReportTest marker"));
	}

	@Test
	public void emptyEmailGetsTheFormsMessage() throws Exception {
		send("Test Shaper", "", "The slice view froze.");

		JOptionPane message = waitForErrorMessage(20000);
		assertNotNull("no message shown", message);
		assertTrue(String.valueOf(message.getMessage()).contains("Email Address"));
		SwingUtilities.getWindowAncestor(message).dispose();
		assertEquals(0, reports.list().length);
	}

	/** Fills the form (name, email, problem) and presses Send, as the user does. */
	private void send(final String name, final String email, final String body) throws Exception {
		reports = tmp.newFolder("reports");
		server = BoardToolServer.start(80, tmp.newFile("releases.txt"), reports);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				dialog = new HelpDialog((File) null);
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

	private static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) found.addAll(all((Container) child, type));
		}
		return found;
	}

	private static File waitFor(File reports, long millis) throws InterruptedException {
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
				if (w instanceof JDialog && w.isShowing() && "Error".equals(((JDialog) w).getTitle())) {
					List<JOptionPane> panes = all(((JDialog) w).getContentPane(), JOptionPane.class);
					if (!panes.isEmpty()) return panes.get(0);
				}
			}
		}
		return null;
	}

	private static String read(File dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}
}
