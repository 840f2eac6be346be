package hui.surf.lic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hui.surf.core.Aku;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import standin.BoardToolServer;

/**
 * Licensing > Activate, as LoginDialog's Log In button calls it: LicenseManager.activateLicense ->
 * LicenseServer.authenticate. Needs -Djdk.net.hosts.file=src/test/resources/standin-hosts (the server's host names
 * on 127.0.0.1) and port 80 for the stand-in, which always refuses.
 */
public class LicenseActivationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private File licenseFile;

	@Before
	public void noLicence() {
		licenseFile = new File(Aku.home, "akushaper.license");
		// Removed before each test so that the final exists check shows whether this activation
		// wrote a licence.
		licenseFile.delete();
	}

	@After
	public void stopServer() {
		// server is null in the test that starts none; stop(0) closes it without waiting for open
		// exchanges.
		if (server != null) server.stop(0);
	}

	@Test
	public void activateIsRefusedAndNoLicenceInstalled() throws Exception {
		server = BoardToolServer.start(80, tmp.newFile("releases.txt"), tmp.newFolder("reports"));

		ActivationAttempt attempt = Aku.getLicenseManager().activateLicense("tester", "secret");

		assertFalse(attempt.success);
		assertEquals("No licence can be issued for tester: this is a stand-in licence server.", attempt.message);
		assertFalse(licenseFile.exists());
		// A refused activation must not enable the board manager feature.
		assertFalse(Aku.getLicenseManager().featureEnabled(Aku.BOARD_MANAGER));
	}

	@Test
	public void activateWithoutServerSaysItIsUnreachable() {
		ActivationAttempt attempt = Aku.getLicenseManager().activateLicense("tester", "secret");

		assertFalse(attempt.success);
		assertEquals("Unable to reach server. Are you connected to the internet?", attempt.message);
		assertFalse(licenseFile.exists());
	}
}
