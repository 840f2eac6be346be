/*
 * Round-trips three values of a private preferences node through export to a JSON file, a
 * confirmed clear and an import. Each dialog is answered through DialogAnswer before the call that
 * opens it. The exported file is checked to hold each value as a string, and the reimported node
 * is checked to give the typed values back.
 */
package hui.surf.core;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileReader;
import java.util.prefs.Preferences;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import test.DialogAnswer;

/**
 * Export Prefs, Clear Prefs and Import Prefs as the MSS pane's buttons call them (through the
 * file choosers and the confirm dialog), on a node of its own.
 */
public class PreferencesImportExportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void exportClearImport() throws Exception {
		Preferences node = Preferences.userRoot().node("hui/surf/test/preferencesImportExport");
		// Clearing first removes keys left by an earlier run, which would break the counts of
		// three checked after export and import.
		node.clear();
		node.put("machOutputFolder", "/tmp/machine");
		node.putDouble("cutterDiam", 25.6);
		node.putBoolean("noseAngelWings", false);
		PreferencesImportExport ie = new PreferencesImportExport(node);
		File file = new File(tmp.getRoot(), "prefs.jsn");

		DialogAnswer.chooseFile(file);
		ie.exportPreferences();
		JSONObject json = (JSONObject) new JSONParser().parse(new FileReader(file));
		assertEquals(3, json.size());
		assertEquals("25.6", json.get("cutterDiam"));
		assertEquals("false", json.get("noseAngelWings"));

		// The answer is queued before clear(), which asks through a confirm dialog; only after
		// that does the node have to be empty.
		DialogAnswer.click("Yes");
		ie.clear();
		assertEquals(0, node.keys().length);

		DialogAnswer.chooseFile(file);
		ie.importPreferences();
		assertEquals(3, node.keys().length);
		assertEquals("/tmp/machine", node.get("machOutputFolder", null));
		assertEquals(25.6, node.getDouble("cutterDiam", 0), 0);
		assertEquals(false, node.getBoolean("noseAngelWings", true));
		// Removing the node leaves no test keys behind in the user preferences.
		node.removeNode();
	}
}
