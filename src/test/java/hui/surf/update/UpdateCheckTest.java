/*
 * Starts a local BoardToolServer on port 80 serving a releases file copied from the test
 * resources, then calls Aku.updater.fetch twice. With a newer release listed, it expects that
 * release, updateAvailable true and an observer notification carrying it. After the file is
 * overwritten with the current version, it expects no update and no notification. The observer is
 * added to the shared Aku.updater and removed in the finally block, so it does not outlive the
 * test.
 */
package hui.surf.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hui.surf.core.Aku;
import hui.surf.models.Release;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import standin.BoardToolServer;

/**
 * The update check (start-up timer and Help > Check for Updates): UpdateManager.fetch against the stand-in, which
 * answers the newest release of its releases file. Needs -Djdk.net.hosts.file=src/test/resources/standin-hosts.
 */
public class UpdateCheckTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;

	@After
	public void stopServer() {
		// stop(0) closes the server without waiting for open exchanges, so port 80 is free for the
		// next test.
		if (server != null) server.stop(0);
	}

	@Test
	public void fetchReportsANewerReleaseOrNone() throws Exception {
		File releases = tmp.newFile("releases.txt");
		copy("releases-newer.txt", releases);
		server = BoardToolServer.start(80, releases, tmp.newFolder("reports"));
		final List<Object> notified = new ArrayList<Object>();
		Observer observer = new Observer() {
			public void update(Observable o, Object arg) {
				notified.add(arg);
			}
		};
		Aku.updater.addObserver(observer);
		try {
			Release release = Aku.updater.fetch();
			assertEquals("2.3.0", release.version);
			assertEquals("New slice tools and faster 3D view", release.summary);
			assertTrue(Aku.updater.updateAvailable());
			assertTrue(notified.contains(release));

			copy("releases-current.txt", releases);
			// Cleared so the isEmpty check below covers only the second fetch.
			notified.clear();
			release = Aku.updater.fetch();
			assertEquals(Aku.version, release.version);
			assertFalse(Aku.updater.updateAvailable());
			assertTrue(notified.isEmpty());
		} finally {
			Aku.updater.deleteObserver(observer);
		}
	}

	private void copy(String resource, File to) throws Exception {
		// REPLACE_EXISTING is needed because newFile already created the target, and the second
		// copy overwrites the first.
		Files.copy(new File(getClass().getResource("/standin/" + resource).toURI()).toPath(), to.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
	}
}
