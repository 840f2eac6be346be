/*
 * Static helpers over the Aku.prefs store: preference key names plus typed getters and setters.
 * Colors are stored as the decimal text of their RGB int, unit types by enum ordinal, and
 * directories as path text. A directory that is unset falls back to the boardsDir preference, then
 * to the working directory.
 */
package hui.surf.core;

import hui.surf.editor.EditorConstants;

import java.awt.Color;
import java.io.File;

/*-- AkuPrefs ---------------------------------------------------------------------------------==
 * a utility class to store preferences in
 *
 */
public class AkuPrefs {

	// non fatal aku options
	public static String UNITS = "units";
	/**
	 * Keys for display preferences.
	 */
	public static String BACKGROUND_COLOR = "backgroundColor";
	public static String BAY_BACKGROUND_COLOR = "bayBackgroundColor";
	public static String SHOW_BAY = "showBay";
	public static String SHOW_ORIGINAL_BOARD = "showOriginalBoard";
	public static String SLIDE_BOARD_IN_BAY_PERCENTAGE = "slideBoardInBayPercentage";

	// project preferences
	// how to set up blocks
	public static final String X_TAIL_STOP = "xTailStop";
	public static final String X_FIRST_STRUT = "xFirstStrut";
	public static final String Z_FIRST_STRUT = "zFirstStrut";
	public static final String X_SECOND_STRUT = "xSecondStrut";
	public static final String Z_SECOND_STRUT = "zSecondStrut";
	public static final String Z_HOME = "zHome"; // Z_HOME
	// MachConfig
	public static final String CUTTER_DIAM = "cutterDiam";
	public static final String CUTTER_THICKNESS = "cutterThickness";
	public static final String TOP_CUTS = "topCuts";
	public static final String BOT_CUTS = "botCuts";
	public static final String SHOULDER_CUTS = "shoulderCuts";
	public static final String BOT_RAIL_CUTS = "botRailCuts";
	public static final String TOP_SH_ANGLE = "topShAngle";
	public static final String BOT_RAIL_ANGLE = "botRailAngle";
	public static final String GENERAL_SPEED = "generalSpeed";
	public static final String TO_TAIL_SPEED = "toTailSpeed";
	public static final String STRINGER_TOP_SPEED = "stringerTopSpeed";
	public static final String STRINGER_BOT_SPEED = "stringerBotSpeed";
	public static final String RAIL_SPEED = "railSpeed";
	public static final String NOSE_ANGEL_WINGS = "noseAngelWings";
	public static final String TAIL_ANGEL_WINGS = "tailAngelWings";
	public static final String FIRST_ACTUATOR_X = "firstActuatorX";
	public static final String SECOND_ACTUATOR_X = "secondActuatorX";
	public static final String THIRD_ACTUATOR_X = "thirdActuatorX";
	public static final String MACH_LENGTH = "MachLength";
	public static final String MACH_OUTPUT_FOLDER = "machOutputFolder";
	public static final String APS3000 = "APS3000_Controller";
	// SprayBooth
	public static final String ANGEL_WING_ANGLE = "angleWingAngle";
	public static final String ANGEL_WING_DISTANCE = "angleWingDist";
	public static final String SAFETY_ANGLE = "safetyAngle";

	/*-- getColor --*/
	public static Color getColor(String name) {
		return getColor(name, null);
	}

	/*-- getColor --*/
	public static Color getColor(String name, Color dflt) {
		// A missing key returns dflt, which is null in the one-argument form.
		String stringRepresentation = Aku.prefs.get(name, null);
		if (stringRepresentation == null)
			return dflt;
		// else
		return new Color(Integer.parseInt(stringRepresentation));
	}

	/*-- setColor --*/
	public static void setColor(String name, Color value) {
		Aku.prefs.put(name, String.valueOf(value.getRGB()));
	}

	/*-- setUnitType ---------------------------------------------------------------------------------==
	 * Stores the unit type by its ordinal.
	 * @param name
	 * @param value
	 */
	public static void setUnitType(String name, EditorConstants.UnitType value) {
		// Stored by position, so reordering or inserting UnitType constants changes what saved
		// values mean.
		Aku.prefs.putInt(name, value.ordinal());
	}
	/*-- getUnitType ---------------------------------------------------------------------------------==
	 * Reads the unit type stored by its ordinal.
	 * @param name
	 * @return
	 */
	public static EditorConstants.UnitType getUnitType(String name, EditorConstants.UnitType defaultUnits) {
		int ordinal = Aku.prefs.getInt(name, defaultUnits.ordinal());
		// A stored ordinal outside the range of values() throws ArrayIndexOutOfBoundsException.
		return EditorConstants.UnitType.values()[ordinal];
	}

	/*-- getDefaultDir --*/
	public static File getDefaultDir() {
		// Uses the boardsDir preference if set, otherwise the JVM working directory from user.dir.
		return new File(Aku.prefs.get("boardsDir", System.getProperty("user.dir")));
	}
	
	/*-- getLastOpenDir --*/
	public static File getLastOpenDir(){
		String d = Aku.prefs.get("lastOpenDir", "");
		// An empty stored value counts as unset, so saving "" sends the next dialog back to the
		// default directory.
		return d.isEmpty() ? getDefaultDir() : new File(d);
	}
	
	/*-- setLastOpenDir --*/
	public static void setLastOpenDir(String d){
		Aku.prefs.put("lastOpenDir", d);
	}
	
	/*-- getLastSaveDir --*/
	public static File getLastSaveDir(){
		String d = Aku.prefs.get("lastSaveDir", "");
		return d.isEmpty() ? getDefaultDir() : new File(d);
	}
	
	/*-- setLastSaveDir --*/
	public static void setLastSaveDir(String d){
		Aku.prefs.put("lastSaveDir", d);
	}

	/*-- setLastOpenMachineFileDir ----------------------*/
	public static void setLastOpenMachineFileDir(String d) {
		// Shares the MACH_OUTPUT_FOLDER key with the machine configuration, so both read and write
		// the same stored folder.
		Aku.prefs.put(AkuPrefs.MACH_OUTPUT_FOLDER, d);
	}
	/*-- getLastOpenMachineFileDir ----------------------*/
	public static File getLastOpenMachineFileDir(){
		String d = Aku.prefs.get(AkuPrefs.MACH_OUTPUT_FOLDER, "");
		return d.isEmpty() ? getDefaultDir() : new File(d);
	}

}
