/*
 * Checks a remote server for a newer release and notifies observers when one is found. fetch sends
 * the running version and licensed username, stores the reply in latestRelease, and asks
 * updateAvailable whether it is newer. run repeats fetch on a background timer, and download opens
 * the release URL in the desktop browser.
 */
package hui.surf.update;

import hui.surf.core.Aku;
import hui.surf.lic.License;
import hui.surf.models.Release;
import hui.surf.util.JSON;

import java.awt.Desktop;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.simple.JSONObject;

/**
 * The checker checks the update server for new releases.
 * 
 * When a newer release becomes available all observers are notified with it.
 */
public class UpdateManager extends Observable {

	private static UpdateManager instance;

	/**
	 * Null until fetch gets a non-null reply; a later null reply keeps the previous value.
	 */
	private Release latestRelease;

	/**
	 * Creates the shared instance on the first call and returns that same one afterward.
	 */
	public static UpdateManager getInstance() {
		if (instance == null) {
			instance = new UpdateManager();
		}
		return instance;
	}

	public Release fetch() throws Exception {
		License l = Aku.getLicenseManager().getLicense();

		String version = Aku.version;
		String username = l == null ? "" : l.getUsername();

		String path = String.format("/update?version=%s&username=%s", version,
				username == null ? null : URLEncoder.encode(username, "UTF-8"));
		String url = Aku.server.url(path);

		JSONObject json = JSON.get(url);

		if (json != null) {
			latestRelease = new Release();
			latestRelease.version = (String) json.get("version");
			latestRelease.summary = (String) json.get("summary");

			if (updateAvailable()) {
				//
				// Notify all GUIs...
				//
				setChanged();
				// setChanged must come first, or Observable skips the notification.
				notifyObservers(latestRelease);
			}
		}

		return latestRelease;
	}

	public Release getLatestRelease() {
		return latestRelease;
	}

	public boolean updateAvailable() {
		if (latestRelease != null && latestRelease.version != null) {
			String[] f1 = Aku.version.split("[\\.|-]");
			String[] f2 = latestRelease.version.split("[\\.|-]");

			if (f1.length >= 3 && f2.length >= 3) {
				// Packs major, minor and patch into one int, e.g. 2.10.3 gives 2*1000000 + 10*1000
				// + 3 = 2010003; a non-numeric field throws NumberFormatException out of fetch.
				int lv = Integer.parseInt(f1[0]) * 1000000 + Integer.parseInt(f1[1]) * 1000 + Integer.parseInt(f1[2]);
				int rv = Integer.parseInt(f2[0]) * 1000000 + Integer.parseInt(f2[1]) * 1000 + Integer.parseInt(f2[2]);

				return rv > lv;
			}
		}

		return false;
	}

	public void download() {
		// Needs a successful fetch first, because latestRelease is read here; browser failures are
		// traced rather than thrown.
		String url = latestRelease.getUrl();

		try {
			Desktop.getDesktop().browse(new URI(url));
		} catch (Exception e) {
			Aku.trace(e, "Unable to open url in browser: " + url);
		}
	}

	public void run() {
		final Timer timer = new Timer(true);

		// A daemon timer runs fetch at once and then every 60000 ms; failures are only logged, so
		// later checks still run.
		timer.schedule(new TimerTask() {
			public void run() {
				try {
					fetch();
				} catch (Exception e) {
					Aku.log.warning("Unable to check for updates");
				}
			}
		}, 0, 60000);
	}

	public static void main(String[] args) {
		getInstance().run();
	}
}
