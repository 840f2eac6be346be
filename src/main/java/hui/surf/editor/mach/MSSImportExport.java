/*
 * Moves machine settings between the MSS store and JSON text files picked through Swing file
 * dialogs. Export reads the active settings through MSS getters and wraps them in a file object.
 * That object holds the format version, every stored namespace name and a one-element groups
 * array. It is printed with a line break before each key. Import parses the chosen file, checks
 * the version key and passes the object to a version-specific importer. The importer turns the
 * first group's values into an MSSMap and stores it through the panel. Both dialogs start in a
 * static directory shared by every instance, and both update it.
 */
package hui.surf.editor.mach;

import static hui.surf.editor.mach.MSSValueNames.*;

import hui.surf.core.Aku;
import hui.surf.settings.MSS;
import hui.surf.settings.MSSMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Family of methods to import and export MSS settings.
 */
public class MSSImportExport {
	private static final String space = " ";

	/**
	 * Static, so an export directory becomes the starting folder of the next import chooser, even
	 * in another instance.
	 */
	private static File lastSavedDir; // Directory last used for import or export.

	/**
	 * Inserted between keys by exportMSS; JSON ignores whitespace between tokens, so the parser
	 * reads the file the same on any platform.
	 */
	private static final String newLine = System.getProperty("line.separator");
	private static final String quote = "\"";
	/**
	 * selectExportFile appends this with a case-sensitive endsWith test, so "a.MSS" becomes
	 * "a.MSS.mss".
	 */
	public static final String MSS_FILE_EXTENSION = ".mss";
	/**
	 * Written into every export; importMSS only builds an importer for version 1.
	 */
	public static int mssFileFormatVersion = 1;
	// These values constitute named indexes into Surf geometry spline points array.

	public static final int X = 0;

	public static final int Y = 1;

	/**
	 * The array reads in addMssValuesToReport use the literal indexes 0 and 2, which match X and Z
	 * here.
	 */
	public static final int Z = 2;
	public String MSS_NAME = "name";

	private FileNameExtensionFilter mssFileFilter = new FileNameExtensionFilter("MSS File", "mss");

	/**
	 * May be null; exportMSS checks for that, but loadMSSGroup calls it unchecked, so import needs
	 * a panel.
	 */
	MSSPanel panel;

	public MSSImportExport(MSSPanel panel) {
		this.panel = panel;
	}

	/**
	 * Builds the flat values object from the currently active MSS settings. The three-element
	 * position arrays give only their X (index 0) and Z (index 2) entries. For example, a first
	 * strut of {180, y, 30.5} is written as Strut1X 180.0 and Strut1Z 30.5.
	 */
	private JSONObject addMssValuesToReport(String namespace, StringBuilder report) {
		JSONObject object = new JSONObject();
		double sx, sz;

		double[] tailStop = MSS.getTailStop();
		sx = tailStop[0];
		sz = tailStop[2];

		object.put(TailStopX, sx);
		object.put(TailStopZ, sz);

		double[] firstStrut = MSS.getFirstStrut();
		sx = firstStrut[0];
		sz = firstStrut[2];
		object.put(Strut1X, sx);
		object.put(Strut1Z, sz);

		double[] secondStrut = MSS.getSecondStrut();
		sx = secondStrut[0];
		sz = secondStrut[2];
		object.put(Strut2X, sx);
		object.put(Strut2Z, sz);

		double angleWingAngle = MSS.getAngleWingAngle();
		object.put(AngelWingAngle, angleWingAngle);

		double angleWingDistance = MSS.getAngleWingDistance();
		object.put(AngelWingDistance, angleWingDistance);

		double safetyAngle = MSS.getSafetyAngle();
		object.put(SafetyAngle, safetyAngle);

		String machOutputFolder = MSS.getMachOutputFolder();
		object.put(MachineFileDirectory, machOutputFolder);

		double machineLength = MSS.getMachineLength();
		object.put(MachineLength, machineLength);

		double cutterDiam = MSS.getCutterDiam();
		object.put(CutterDiameter, cutterDiam);

		double cutterThickness = MSS.getCutterThickness();
		object.put(CutterThickness, cutterThickness);

		// Only the Z of the home position is exported, under ZHome.
		double[] homePosition = MSS.getHomePosition();
		sz = homePosition[2];
		object.put(ZHome, sz);

		int topCuts = MSS.getTopCuts();
		object.put(TopCuts, topCuts);

		int bottomCuts = MSS.getBottomCuts();
		object.put(BotCuts, bottomCuts);

		int shoulderCuts = MSS.getShoulderCuts();
		// Getter names and file keys differ here: shoulder cuts go under TopRailCuts, and the top
		// shoulder angle below goes under TopRailAngle.
		object.put(TopRailCuts, shoulderCuts);

		int botRailCuts = MSS.getBotRailCuts();
		object.put(BottomRailCuts, botRailCuts);

		double topShoulderAngle = MSS.getTopShoulderAngle();
		object.put(TopRailAngle, topShoulderAngle);

		double botRailAngle = MSS.getBotRailAngle();
		object.put(BottomRailAngle, botRailAngle);

		int generalSpeed = MSS.getGeneralSpeed();
		object.put(GeneralSpeed, generalSpeed);

		int toTailSpeed = MSS.getToTailSpeed();
		object.put(ToTailSpeed, toTailSpeed);

		int stringerTopSpeed = MSS.getStringerTopSpeed();
		object.put(StringerTopSpeed, stringerTopSpeed);

		int stringerBotSpeed = MSS.getStringerBotSpeed();
		object.put(StringerBottomSpeed, stringerBotSpeed);

		int railSpeed = MSS.getRailSpeed();
		object.put(RailSpeed, railSpeed);

		boolean noseAngelWings = MSS.getNoseAngelWings();
		object.put(NoseAngelWings, noseAngelWings);

		boolean tailAngelWings = MSS.getTailAngelWings();
		object.put(TailAngelWings, tailAngelWings);

		double firstActuatorX = MSS.getFirstActuatorX();
		object.put(FirstActuatorX, firstActuatorX);

		double secondActuatorX = MSS.getSecondActuatorX();
		object.put(SecondAcutatorX, secondActuatorX);

		double thirdActuatorX = MSS.getThirdActuatorX();
		object.put(ThirdActuatorX, thirdActuatorX);

		return object;

	}

	/**
	 * i starts at 0 (YES_OPTION), so a file that doesn't exist counts as confirmed. For an
	 * existing file, No, Cancel or closing the dialog (-1) return false, and the export stops.
	 */
	private boolean confirmWrite(File f) {
		int i = 0;
		if (f.exists()) {
			i = JOptionPane.showConfirmDialog(null, "Overwrite file \"" + f.getName() + "\" ?");
		}
		if (i == 0) {
			return true; // yes
		} else {
			return false;
		}
	}

	private void error(String message) {
		// OK_OPTION is passed as the message type; its value 0 equals ERROR_MESSAGE, so the error
		// icon is shown.
		JOptionPane.showMessageDialog(null, message, "Import Error ", JOptionPane.OK_OPTION);
	}

	/**
	 * Export settings to text file.
	 *
	 */
	public void exportMSS() {
		File f = selectExportFile();
		// Cancelling the chooser or declining the overwrite ends the export without any message.
		if (f == null || !confirmWrite(f)) {
			return;
		}

		if (f != null) {
			try {
				// Creates or truncates the file; an unopenable target, such as a directory or a
				// write-protected path, throws FileNotFoundException.
				PrintStream out = new PrintStream(f);
				exportMSS(out);
				out.close();
			} catch (FileNotFoundException exception) {
				Aku.log.warning("Cannot find export MSS file: " + f);
				JOptionPane.showMessageDialog(panel, "Cannot write MSS file: " + f, "MSS Export Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Export MSS to {@link PrintStream}. This method is broken out from
	 * {@link #exportMSS()}.
	 *
	 * @param out Output {@link PrintStream}.
	 */

	public void exportMSS(PrintStream out) {
		StringBuilder report = new StringBuilder();
		if (panel != null) {
			// When a panel is attached, its getCurrentMSS_UIValue is called before any MSS value
			// is read; its result is not used.
			panel.getCurrentMSS_UIValue();
		}
		String currentNamespace = MSS.getCurrentNamespace();
		// Every stored namespace name is listed, but only the current namespace's values are
		// written, so an exported file has exactly one group.
		List<String> choices = MSS.getChoices();

		JSONArray choicesArray = new JSONArray();
		choicesArray.addAll(choices);

		JSONObject fileObject = new JSONObject();
		// The int is written as the number 1, and the parser reads it back as Long 1, which is
		// what importMSS compares.
		fileObject.put(MssFileFormatVersion, mssFileFormatVersion);
		fileObject.put(MssNames, choicesArray);

		JSONArray groupsArray = new JSONArray();

		JSONObject valuesObject = addMssValuesToReport(currentNamespace, report);

		JSONObject groupObject = new JSONObject();
		groupObject.put(Name, currentNamespace);
		groupObject.put(MssValues.key(), valuesObject);

		groupsArray.add(groupObject);

		fileObject.put(MssGroups, groupsArray);

		String toString = fileObject.toJSONString();

		// The lookahead matches a comma only when a quoted key and a colon follow it. So
		// {"a":1,"b":2} becomes {"a":1, newline "b":2}, while commas inside the names array
		// ["x","y"] stay on one line.
		out.print(toString.replaceAll(",(?=\"[^\"]*\":)", "," + newLine)); // Add newline before each key.
		// Flushed but not closed, because the caller owns the stream; the no-argument overload
		// closes its file.
		out.flush();
	}

	/**
	 * Import MSS settings from JSON format text file.
	 *
	 * @param object Parsed JSON content of the import file.
	 *
	 */

	private void importMSS(JSONObject object) {
		String versionKey = MssFileFormatVersion.key();
		// Without the version key nothing is imported; a dialog and a severe log entry report it.
		if (!object.containsKey(versionKey)) {
			String errorString = "Cannot find MSS import file format version." ;
			JOptionPane.showMessageDialog(panel, errorString, "MSS Import Error", JOptionPane.ERROR_MESSAGE);
			Aku.log.severe(errorString);
		} else {
			Object version = object.get(versionKey);
			// The parser returns whole numbers as Long, so the version must be written without a
			// fraction.
			Long lVersion = (Long) object.get(versionKey);
			MSSFileImporter importer = null;
			// Only version 1 has an importer; any other number is reported, and nothing is loaded.
			if (lVersion == 1) {
				importer = new MSSFileVersionImporter01();
			} else {
				String errorString = "Unsupported MSS import file format version " + lVersion;
				JOptionPane.showMessageDialog(panel, errorString, "MSS Import Error", JOptionPane.ERROR_MESSAGE);
				Aku.log.severe(errorString);
			}
			if (importer != null) {
				importer.load(object);
			}
		}
	}

	/**
	 * JSON model parser.
	 */
	public void importMSSFile() {
		File f = selectImportFile();
		JSONObject jo = null;
		// A cancelled chooser returns null and the import does nothing.
		if (f != null) {
			try (BufferedReader fileReader = new BufferedReader(new FileReader(f))) {
				JSONParser parser = new JSONParser();
				Object object = parser.parse(fileReader);
				if (object instanceof JSONObject) {
					jo = (JSONObject) object;
				} else {
					// A top-level array or other non-object value is only logged, with no dialog.
					Aku.log.severe("Parse of import file \"" + f + "\" failed to create JSONObject");
				}
				fileReader.close();
				if (jo != null) {
					importMSS(jo);
				}
			} catch (FileNotFoundException exception) {
				// Missing or unreadable files are only logged, while a parse failure also shows a
				// dialog.
				Aku.log.warning("Cannot find import MSS file: " + f);
			} catch (IOException exception) {
				Aku.log.warning("Cannot read from  import MSS file: " + f);
			} catch (ParseException e) {
				String errorString = "Cannot parse MSS file: " + f;
				JOptionPane.showMessageDialog(panel, errorString, "MSS Import Error", JOptionPane.ERROR_MESSAGE);
				Aku.log.severe(errorString);

			}
		}
	}

	/**
	 * User interface to select file for export.
	 *
	 * @return Returns file for export, or null if user cancels.
	 */
	private File selectExportFile() {
		File file = null;

		JFileChooser fc;
		if (lastSavedDir == null) {
			fc = new JFileChooser();
		} else {
			fc = new JFileChooser(lastSavedDir);
		}
		fc.setFileFilter(mssFileFilter);

		int result = fc.showSaveDialog(null);
		if (result == JFileChooser.APPROVE_OPTION) {
			file = fc.getSelectedFile();

			String name = file.getName();
			// A bare name gets the extension in the same folder: "exported" becomes
			// "exported.mss". confirmWrite then checks that renamed file.
			if (!name.endsWith(MSS_FILE_EXTENSION)) {
				String newName = name + MSS_FILE_EXTENSION;
				file = new File(file.getParentFile(), newName);
			}
			lastSavedDir = file.getParentFile();
		}
		return file;
	}

	/**
	 * User interface to select file for import.
	 *
	 * @return Returns file for import, or null if user cancels.
	 */
	private File selectImportFile() {
		File file = null;

		JFileChooser fc;
		if (lastSavedDir == null) {
			fc = new JFileChooser();
		} else {
			fc = new JFileChooser(lastSavedDir);
		}
		fc.setFileFilter(mssFileFilter);

		int result = fc.showOpenDialog(null);
		if (result == JFileChooser.APPROVE_OPTION) {
			// The import file is returned as chosen, with no extension added.
			file = fc.getSelectedFile();
			lastSavedDir = file.getParentFile();
		}
		return file;
	}

	/**
	 * Transfer MSS settings item-by item, using the key value of enum
	 * MSSValueNames.
	 *
	 * @param jsonValueObject JSON group object holding the MSS values element.
	 * @return Map of MSS keys to imported values.
	 */
	private MSSMap toMSSPanelMap(JSONObject jsonValueObject) {
		// The argument is a group object, and its values sit under the MssValues key. Each JSON
		// key is mapped through findByKey to an MSS key. Unknown keys are logged and skipped, and
		// names without an MSS key are dropped silently. Values are copied as parsed (Long,
		// Double, String, Boolean) without conversion.
		MSSMap valueMap = new MSSMap();
		String mssValuesKey = MssValues.key();
		if (jsonValueObject.containsKey(mssValuesKey)) {
			Object jsonMssValuesObject = jsonValueObject.get(mssValuesKey);
			if (jsonMssValuesObject instanceof JSONObject) {
				JSONObject jsonMssValues = (JSONObject) jsonMssValuesObject;
				for (String key : (Set<String>) jsonMssValues.keySet()) {
					Object value = jsonMssValues.get(key);
					if (key.equals(BotCuts.key())) {
						boolean debug = true;
					}
					MSSValueNames mssValueName = MSSValueNames.findByKey(key);
					if (mssValueName != null) {
						String mssKey = mssValueName.mssKey();
						if (mssKey != null) {
							valueMap.put(mssKey, value);
						}
					} else {
						Aku.log.warning("Can't find MSSValueNames with key matching \"" + key + "\"");
					}
				}
			}
		} else {
			// The empty map is still returned, so the caller stores an empty settings group under
			// the group's name.
			error("JSON MSS values group lacks a \"" + mssValuesKey + "\" element.");
		}
		return valueMap;
	}

	/**
	 * Reader for format version 1, selected in importMSS.
	 */
	private class MSSFileVersionImporter01 implements MSSFileImporter {
		/**
		 * Assume only one group for now
		 */
		@Override
		public void load(JSONObject mainJSONObject) {
			Object versionValue = MssFileFormatVersion.key();
			Object groupsValue = mainJSONObject.get(MssGroups.key());
			if (groupsValue instanceof JSONArray) {
				JSONArray groupsArray = (JSONArray) groupsValue;
				// Only the first group is read; an empty groups array makes get(0) throw
				// IndexOutOfBoundsException. A non-object first element is ignored without a
				// message.
				Object groupValue = groupsArray.get(0);
				if (groupValue instanceof JSONObject) {
					loadMSSGroup((JSONObject) groupValue);
				}
			} else {
				error("Can't understand format of MSS import file.");
			}
		}

		private void loadMSSGroup(JSONObject jsonGroupObject) {
			Object jsonGroupName = null;
			String name = Name.key();
			if (jsonGroupObject.containsKey(name)) {
				jsonGroupName = jsonGroupObject.get(name);
				// The group name must be a JSON string for this cast.
				String mssName = (String) jsonGroupName;
				Aku.log.info("Importing MSS settings group \"" + mssName + "\"");
				MSSMap mssValues = toMSSPanelMap(jsonGroupObject);

				// The panel stores the map under the name and selects it; the test checks that the
				// name then becomes the current namespace.
				panel.storeMSSAndSetComboBoxSelection(mssName, mssValues);
			} else {
				String errorString = "JSON namespace lacks a \"" + name + "\" element.";
				error(errorString);
			}
		}

	}
    /**
     * One implementation per file format version, chosen by importMSS from the version number.
     */
    private interface MSSFileImporter {
        /**
         * Load info from JSONObject.
         *
         * @param source JSON object to read.
         */
        void load(JSONObject source);
    }

}
