/*
 * Drives real MSS settings through an export to a chosen file, an export to a stream and an import
 * of a test resource. Tests that open a file chooser first pass DialogAnswer the file to answer
 * with. The Before and After methods save and reactivate the active namespace name. Groups stored
 * by the tests stay stored.
 */
package hui.surf.editor.mach;

import hui.surf.board.BoardShape;
import hui.surf.editor.MachineParametersInterface;
import hui.surf.settings.MSS;
import hui.surf.settings.MSSMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import test.DialogAnswer;

/**
 * Export and import of MSS (machine settings) files, as the Export MSS and Import MSS buttons call
 * them (the buttons themselves are behind licence feature 46).
 */
public class MSSImportExportTest {

	/**
	 * A class rule, so one temporary folder serves every test and is removed after the last one.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private String used;

	@Before
	public void rememberSettings() {
		used = MSS.getCurrentNamespace();
	}

	@After
	public void restoreSettings() {
		MSS.activate(used);
	}

	/**
	 * Stores a settings group with 26 top cuts and the first strut at 180 cm under the name, and
	 * makes it the current one.
	 */
	private static void useSettings(String name) {
		// Keys here are MSS keys, not file keys; "xFirstStrut" is read back as getFirstStrut()[0]
		// and exported as Strut1X.
		MSSMap values = new MSSMap();
		values.put("topCuts", Long.valueOf(26));
		values.put("cutterDiam", Double.valueOf(27.5));
		values.put("xFirstStrut", Double.valueOf(180.0));
		MSS.store(name, values);
		MSS.activate(name);
	}

	/**
	 * Follows the layout exportMSS writes: the values of the first entry in MssGroups.
	 */
	private static JSONObject values(JSONObject file) {
		JSONArray groups = (JSONArray) file.get(MSSValueNames.MssGroups.key());
		return (JSONObject) ((JSONObject) groups.get(0)).get(MSSValueNames.MssValues.key());
	}

	@Test(timeout = 60000)
	public void testExportMSSMSSPanel() throws Exception {
		// exported.mss is new in the fresh folder, so confirmWrite asks no overwrite question.
		useSettings("export-a");
		// the chosen name gets the .mss extension
		DialogAnswer.chooseFile(new File(tmp.getRoot(), "exported"));
		// With a null panel, exportMSS skips the panel call.
		new MSSImportExport(null).exportMSS();

		File written = new File(tmp.getRoot(), "exported.mss");
		JSONObject file;
		try (FileReader in = new FileReader(written)) {
			file = (JSONObject) new JSONParser().parse(in);
		}
		JSONObject group = (JSONObject) ((JSONArray) file.get(MSSValueNames.MssGroups.key())).get(0);
		Assert.assertEquals("export-a", group.get(MSSValueNames.Name.key()));
		// The JSON parser returns integers as Long and fractions as Double, hence 26L and 27.5.
		Assert.assertEquals(26L, values(file).get(MSSValueNames.TopCuts.key()));
		Assert.assertEquals(27.5, values(file).get(MSSValueNames.CutterDiameter.key()));
	}

	@Test
	public void testExportMSSMSSPanelPrintStream() throws Exception {
		useSettings("export-b");
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		new MSSImportExport(null).exportMSS(new PrintStream(buffer, true));

		JSONObject file = (JSONObject) new JSONParser().parse(buffer.toString());
		Assert.assertEquals(1L, file.get(MSSValueNames.MssFileFormatVersion.key()));
		// MssNames lists every stored name, including those of other tests, so only membership is
		// checked.
		Assert.assertTrue(((JSONArray) file.get(MSSValueNames.MssNames.key())).contains("export-b"));
		JSONObject values = values(file);
		Assert.assertEquals(26L, values.get(MSSValueNames.TopCuts.key()));
		Assert.assertEquals(180.0, values.get(MSSValueNames.Strut1X.key()));
		// values the group does not hold are exported with their defaults
		Assert.assertEquals((long) MSS.getGeneralSpeed(), values.get(MSSValueNames.GeneralSpeed.key()));
		Assert.assertEquals(MSS.getMachOutputFolder(), values.get(MSSValueNames.MachineFileDirectory.key()));
	}

	@Test(timeout = 60000)
	public void testImportMSSFile() throws Exception {
		final List<String> calls = new ArrayList<String>();
		// The stub records only setUIParamFromMSS, with the namespace active at that moment, and
		// validateParametersAndUpdateBoard.
		MSSPanel panel = new MSSPanel(new MachineParametersInterface() {
			public void setUIParamFromMSS() {
				calls.add("setUIParamFromMSS " + MSS.getCurrentNamespace());
			}
			public void validateParametersAndUpdateBoard(boolean updateBoard) {
				calls.add("validateParametersAndUpdateBoard");
			}
			public void setDefaultValues() {
			}
			public boolean validateUIParameters(boolean update, boolean keepOnValidating, boolean silent) {
				return true;
			}
			public void updateParametersInBoardFromUI(boolean clearOnFailed, boolean silent) {
			}
			public void notifyBoardIsNeeded(String msg) {
			}
			public BoardShape storeUIParametersToBoard() {
				return null;
			}
			public BoardShape getBoard() {
				return null;
			}
			public void setBoardParametersFromMSS() {
			}
			public void setTextFieldsFromCurrentBoard() {
			}
			public void setUpdateNeeded(boolean update) {
			}
		});

		DialogAnswer.chooseFile(new File(getClass().getResource("/mss/shop.mss").toURI()));
		new MSSImportExport(panel).importMSSFile();

		Assert.assertTrue(MSS.getChoices().contains("shop"));
		Assert.assertEquals("shop", MSS.getCurrentNamespace());
		Assert.assertEquals("shop", panel.getCurrentMSS_UIValue());
		// The recorded calls serve as the failure message.
		Assert.assertTrue(calls.toString(), calls.contains("setUIParamFromMSS shop"));
		Assert.assertEquals(24, MSS.getTopCuts());
		Assert.assertEquals(22, MSS.getBottomCuts());
		// Index 2 is the Z coordinate, which comes from the file's Strut1Z; the delta of 0
		// requires an exact match.
		Assert.assertEquals(30.5, MSS.getFirstStrut()[2], 0);
		Assert.assertEquals(26.0, MSS.getCutterDiam(), 0);
		Assert.assertEquals("/tmp/shop-cuts", MSS.getMachOutputFolder());
		Assert.assertFalse(MSS.getNoseAngelWings());
	}

}
