/*
 * Tests the Licensing menu and the Update Available button of one ShaperFrame2 that all tests
 * share. BoardToolServer runs on port 80 and serves a releases file that the tests swap. start
 * runs once: it installs the current-release file, removes any licence and fetches updates before
 * building the frame, so the frame starts with no licence and no newer release. removeLicence runs
 * after each test so that results do not depend on test order. Menu reads and clicks go through
 * the ShaperFrame2Test helpers on the event thread, while waitFor polls showing dialogs from the
 * test thread.
 */
package hui.surf.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import hui.surf.core.Aku;
import hui.surf.lic.License;
import hui.surf.lic.OfflineActivationTest;
import hui.surf.lic.SimpleLicense;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import standin.BoardToolServer;
import test.DialogAnswer;

/**
 * The Licensing menu and the "Update Available" button of the running main window, against the stand-in server
 * (which refuses every licence). Needs -Djdk.net.hosts.file=src/test/resources/standin-hosts and port 80; runs under
 * Xvfb. No licence here is ever valid.
 */
public class LicensingMenuTest {

	/**
	 * A class rule, because the server and the frame live for the whole class and the releases
	 * file must outlast each test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static HttpServer server;
	/**
	 * The file the server serves; copy overwrites it in place, so the next fetch sees the new
	 * contents.
	 */
	private static File releases;
	private static ShaperFrame2 frame;

	@BeforeClass
	public static void start() throws Exception {
		releases = tmp.newFile("releases.txt");
		copy("releases-current.txt");
		server = BoardToolServer.start(80, releases, tmp.newFolder("reports"));
		Aku.getLicenseManager().remove();
		// Fetched before the frame exists, so the update button's first state comes from
		// releases-current.
		Aku.updater.fetch();
		SwingUtilities.invokeAndWait(() -> frame = new ShaperFrame2());
	}

	@After
	public void removeLicence() {
		Aku.getLicenseManager().remove();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void activateFromTheMenuShowsTheRefusal() throws Exception {
		// Uses invokeLater, not invokeAndWait, because the click opens a modal login dialog that
		// would block an event-thread wait until the dialog closed.
		SwingUtilities.invokeLater(() -> ShaperFrame2Test.item(frame, "Activate").doClick());
		// The login dialog is recognised by its Log In button.
		JDialog login = waitFor(JDialog.class, d -> ShaperFrame2Test.button(d.getContentPane(), "Log In") != null);
		ShaperFrame2Test.onEDT(() -> {
			// A JPasswordField is also a JTextField, so this one loop fills the password with
			// secret and the other fields with tester.
			for (JTextField f : all(login, JTextField.class))
				f.setText(f instanceof JPasswordField ? "secret" : "tester");
			ShaperFrame2Test.button(login.getContentPane(), "Log In").doClick();
		});

		// Any JOptionPane in a showing dialog is taken as the refusal message.
		JOptionPane message = waitFor(JOptionPane.class, p -> true);
		assertTrue(String.valueOf(message.getMessage()).contains("Login Failed"));
		assertTrue(String.valueOf(message.getMessage())
				.contains("No licence can be issued for tester: this is a stand-in licence server."));
		ShaperFrame2Test.onEDT(() -> {
			SwingUtilities.getWindowAncestor(message).dispose();
			// Demo closes the login dialog after the message, so no modal window is left over for
			// later tests.
			ShaperFrame2Test.button(login.getContentPane(), "Demo").doClick();
		});
		assertFalse(new File(Aku.home, "akushaper.license").exists());
		// Index 3 is the status line, after Learn More, Activate and Activate Offline.
		assertEquals("No License Found", lines().get(3));
	}

	@Test
	public void statusLinesAndRemove() throws Exception {
		assertEquals(Arrays.asList("Learn More", "Activate", "Activate Offline", "No License Found"), lines());

		// The unsigned licence installs but is not valid, which adds Refresh and Remove to the
		// menu, followed by the three status lines checked below.
		SimpleLicense sr = OfflineActivationTest.unsignedLicence("5");
		ShaperFrame2Test.onEDT(() -> Aku.getLicenseManager().activateLicense(License.parse(sr)));
		assertTrue(Aku.getLicenseManager().isInstalled());
		assertFalse(Aku.getLicenseManager().isValid());
		assertEquals(Arrays.asList("Learn More", "Activate", "Activate Offline", "Refresh", "Remove", "tester",
				"HEAVYWEIGHT", "Refresh Required"), lines());

		// The Yes answer is queued before the click, so the confirmation that Remove shows
		// receives it.
		DialogAnswer.click("Yes");
		SwingUtilities.invokeLater(() -> ShaperFrame2Test.item(frame, "Remove").doClick());
		// Polls up to 200 times at 50 ms, about 10 s, because the click runs later on the event
		// thread.
		for (int i = 0; i < 200 && Aku.getLicenseManager().isInstalled(); i++)
			Thread.sleep(50);
		assertFalse(new File(Aku.home, "akushaper.license").exists());
		assertFalse(new File(Aku.home, "README").exists());
		assertEquals(Arrays.asList("Learn More", "Activate", "Activate Offline", "No License Found"), lines());
	}

	@Test
	public void updateButtonShowsOnlyForANewerRelease() throws Exception {
		Aku.updater.fetch();
		// With the same release that start installed, the button stays hidden.
		assertFalse(updateButton().isVisible());

		copy("releases-newer.txt");
		// After the newer file is copied in, a fresh fetch must reveal the button.
		Aku.updater.fetch();
		assertTrue(updateButton().isVisible());
	}

	private static void copy(String resource) throws Exception {
		// REPLACE_EXISTING is needed, because the releases file already exists after the first
		// copy.
		Files.copy(new File(LicensingMenuTest.class.getResource("/standin/" + resource).toURI()).toPath(),
				releases.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** the texts of the Licensing menu's items, read on the event thread */
	private static List<String> lines() throws Exception {
		List<String> texts = new ArrayList<String>();
		// onEDT waits for this read, so texts is complete when it is returned; entries that are
		// not menu items, such as separators, are skipped.
		ShaperFrame2Test.onEDT(() -> {
			JMenu menu = (JMenu) ShaperFrame2Test.item(frame, "Licensing");
			for (Component c : menu.getMenuComponents())
				if (c instanceof JMenuItem)
					texts.add(((JMenuItem) c).getText());
		});
		return texts;
	}

	private static JButton updateButton() throws Exception {
		// A one-element array lets the lambda pass its result out from the event thread.
		JButton[] found = { null };
		ShaperFrame2Test.onEDT(() -> found[0] = (JButton) ShaperFrame2Test.button(frame.getJMenuBar(), "Update Available"));
		return found[0];
	}

	/** the first component of this type in a showing dialog (or the dialog) that passes the check; waits up to 20 s */
	private static <T extends Component> T waitFor(Class<T> type, Predicate<T> check) throws Exception {
		List<T> found = new ArrayList<T>();
		// 400 tries at 50 ms give the 20 s limit; each scan runs on the event thread, so component
		// trees are never read while Swing is changing them.
		for (int i = 0; i < 400 && found.isEmpty(); i++) {
			Thread.sleep(50);
			ShaperFrame2Test.onEDT(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						for (T c : all((JDialog) w, type))
							if (check.test(c))
								found.add(c);
			});
		}
		// Fails with the type's name instead of an index error when nothing matched.
		assertNotNull("nothing showing: " + type.getSimpleName(), found.isEmpty() ? null : found.get(0));
		return found.get(0);
	}

	/**
	 * The search includes c itself, so passing a JDialog lets waitFor match the dialog as well as
	 * the components inside it.
	 */
	private static <T extends Component> List<T> all(Component c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				found.addAll(all(child, type));
		return found;
	}
}
