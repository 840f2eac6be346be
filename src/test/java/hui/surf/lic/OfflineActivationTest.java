/*
 * Exercises offline activation through LicenseManager: generateActivationToken must write a JSON
 * token describing this machine, and installLicense must accept a licence file yet leave the
 * manager invalid. unsignedLicence builds a licence that passes the checksum, machine and date
 * checks but carries a signature that cannot be verified, and writeLicence stores it as JSON.
 * After each test the installed licence is removed, so no licence carries over to other tests.
 */
package hui.surf.lic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hui.surf.core.Aku;
import hui.surf.util.Timestamp;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Licensing > Activate Offline, as OfflineActivationDialog's buttons call it: Save Token
 * (generateActivationToken) and Install License (installLicense). A .license made for this machine, intact and
 * current, is installed but stays invalid, because its signature cannot be verified.
 */
public class OfflineActivationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void removeLicence() {
		// Removes whatever licence the test installed, so later tests start unlicensed.
		Aku.getLicenseManager().remove();
	}

	@Test
	public void saveTokenWritesThisMachinesToken() throws Exception {
		File token = new File(tmp.getRoot(), "akushaper.token");

		assertTrue(Aku.getLicenseManager().generateActivationToken(token));

		JSONObject json = (JSONObject) new JSONParser().parse(new FileReader(token));
		assertEquals(SystemIdentifier.getFingerprint(), json.get("system"));
		assertEquals(SystemIdentifier.getHostname(), json.get("alias"));
		// The token time must be within 60 seconds of now, in the same seconds as Timestamp.now().
		assertTrue(Math.abs(Timestamp.now() - (Long) json.get("time")) < 60);
	}

	@Test
	public void installedLicenceIsRefusedOnItsSignature() throws Exception {
		File file = writeLicence(unsignedLicence("5,14"));

		LicenseManager manager = Aku.getLicenseManager();
		manager.installLicense(file);

		assertTrue(manager.isInstalled());
		License license = manager.getLicense();
		// Intact, target and current all hold, so the only failing check is authenticity, and that
		// alone makes the manager invalid.
		assertTrue(license.isIntact() && license.isTarget() && license.isCurrent());
		assertFalse(license.isAuthentic());
		assertFalse(manager.isValid());
		assertFalse(manager.featureEnabled(Aku.BOARD_MANAGER));
	}

	/** A licence for this machine with these features, intact and current for 30 days, whose signature is false. */
	public static SimpleLicense unsignedLicence(String features) {
		SimpleLicense sr = new SimpleLicense();
		sr.username = "tester";
		sr.name = "Test Shaper";
		sr.plan = "HEAVYWEIGHT";
		sr.system = SystemIdentifier.getFingerprint();
		sr.features = features;
		// Activated an hour ago (3600 s) and expiring in 30 days (30 × 86400 = 2,592,000 s), so
		// the licence is current when the test runs.
		sr.activatedAt = String.valueOf(Timestamp.now() - 3600);
		sr.expiresAt = String.valueOf(Timestamp.now() + 30 * 86400);
		// The checksum is computed by License from the same fields, so the intact check passes;
		// only the signature is left unverifiable.
		sr.checksum = License.checksum(License.parse(sr));
		sr.signature = "unverifiable";
		return sr;
	}

	@SuppressWarnings("unchecked")
	private File writeLicence(SimpleLicense sr) throws Exception {
		JSONObject json = new JSONObject();
		json.put("name", sr.name);
		json.put("plan", sr.plan);
		json.put("username", sr.username);
		json.put("features", sr.features);
		json.put("system", sr.system);
		json.put("checksum", sr.checksum);
		json.put("signature", sr.signature);
		json.put("activated_at", sr.activatedAt);
		json.put("expires_at", sr.expiresAt);
		// Fixed name in the per-test temporary folder, which the rule deletes after the test.
		File file = new File(tmp.getRoot(), "offline.license");
		FileWriter out = new FileWriter(file);
		json.writeJSONString(out);
		out.close();
		return file;
	}
}
