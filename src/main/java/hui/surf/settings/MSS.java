/*
 * Keeps named sets of machine settings side by side in one Preferences node, telling them apart by
 * prefixing each key with the active namespace and a slash. The static namespace field sets the
 * prefix that keyFor adds to every typed read and write. It is restored at class load from the
 * stored default, and activate both switches it and records it as that default. The names of the
 * sets are kept as one pipe-joined string under an unprefixed key. Settings move from the store
 * onto a BoardShape through apply, back from the board through store(BoardShape), and from an
 * MSSMap into a named set through store(String, MSSMap).
 */
package hui.surf.settings;

import hui.surf.board.BoardShape;
import hui.surf.core.Aku;
import hui.surf.core.AkuPrefsEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.prefs.Preferences;

import org.apache.commons.lang3.StringUtils;

/**
 * Manages namespaces of "Machine Settings".  Stores MSSMaps under a name so they can be applied later.
 */
public class MSS {
    /**
     * The empty name means no prefix, so keys in this namespace sit at the top level of the node,
     * as keyFor shows.
     */
    private static final String ROOT_NAMESPACE = "";
    /**
     * Joins the entries of the set-name list, so a set name containing this character would come
     * back from getChoices as two names.
     */
    private static final String SEPARATOR = "|";
    /**
     * Key of the pipe-joined list of set names; it is read and written straight through prefs, so
     * it is shared by every namespace.
     */
    private static final String AVAILABLE_MSS = "availableMSS";
    /**
     * Key holding the name of the last activated namespace, also read and written without a
     * prefix.
     */
    private static final String DEFAULT_MSS = "defaultMSS";
    /**
     * Shown to users in place of the empty root name.
     */
    private static final String DEFAULT_MSS_USER_NAME="default";

    /**
     * Single store for every key this class touches; each namespace only changes the key strings
     * written into it.
     */
    private static Preferences prefs = Aku.prefs;

    /**
     * Prefix read by keyFor on every get and put, so it must be non-null before any of them; the
     * static block sets it at class load.
     */
    private static String namespace;

    static {
        // Reopens the namespace last activated, or the root when none was stored; activate then
        // writes the same name back as the default.
        activate(getDefaultMSS());
    }
    // switches to the given namespace and makes it the default
    public static void activate(String namespace) {
        // Every later keyFor call uses this value, so settings read or written after this point
        // belong to the new set.
        MSS.namespace=namespace;
        // Persists the choice so that the next class load reopens this set.
        makeDefaultMSS();
    }

    public static void activateDefaultNamespace() {  // to access non-namespaced root level MSS settings
        activate(ROOT_NAMESPACE);
    }

    public static String getCurrentNamespace() {
        return namespace;
    }
    // the name for the namespace IS the namespace
    public static String getCurrentName() {
        return namespace;
    }

    public static String getRootNamespace() {
        return new String(ROOT_NAMESPACE);
    }

    public static String userNamespaceName(String name) {
        // Example: the root name "" is shown as "default", and "shop" is returned unchanged; a
        // null name throws NullPointerException.
        if (name.equals(""))
            return DEFAULT_MSS_USER_NAME;
        else
            return name;
    }

    public static List<String> getChoices() {
        // An absent key gives "", which StringUtils.split turns into an empty array, so the result
        // is an empty list; runs of separators yield no empty names, so "shop||home" gives [shop,
        // home].
        String mssList = prefs.get(AVAILABLE_MSS,"");
        String[] mssArray = StringUtils.split(mssList,SEPARATOR);
        // Copied into an ArrayList because add and remove change the returned list, and the
        // fixed-size Arrays.asList view would reject that.
        return new ArrayList<>(Arrays.asList(mssArray));
    }

    public static boolean exists(String mssChoice) {
        // The root is never put in the stored list, so it is checked by name here.
        if (mssChoice.equals(ROOT_NAMESPACE))  // root always exists
            return true;
        return getChoices().contains(mssChoice);
    }

    public static void add(String mssChoice) {
        List<String> currentList = getChoices();
        // The empty root name and names already present are not added; the list is written back
        // either way.
        if ((!mssChoice.equals("")) && (!currentList.contains(mssChoice))) {
            currentList.add(mssChoice);
        }
        setChoices(currentList);
    }

    public static void delete(String mssChoice) {
        // Switches to the root first, so the removed set is left neither active nor the default;
        // only the name leaves the list, and keys already written under its prefix are not touched
        // here.
        activateDefaultNamespace();
        remove(mssChoice);
    }

    public static void remove(String mssChoice) {
        List<String> currentList = getChoices();
        if (currentList.contains(mssChoice))
            currentList.remove(mssChoice);
        setChoices(currentList);
        Aku.log.info("Removed MSS Settings \"" + mssChoice + "\"");
    }

    private static void setChoices(List<String> list) {
        // An empty list is stored as "", which getChoices reads back as no names.
        prefs.put(AVAILABLE_MSS, StringUtils.join(list.iterator(),SEPARATOR));
    }

    private static void makeDefaultMSS() {
        // The current namespace becomes the stored default.
        setDefaultMSS(namespace);
    }

    public static String getDefaultMSS() {
        // Read without keyFor, so the default is the same whichever namespace is active; the root
        // is returned when nothing was stored.
        return prefs.get(DEFAULT_MSS, ROOT_NAMESPACE);
    }

    public static void setDefaultMSS(String defaultMSSName) {
        prefs.put(DEFAULT_MSS, defaultMSSName);
    }

    public static void apply(BoardShape workBS) {
        // Copies every setting named by getMSSPreferences from the current namespace onto the
        // board.
        apply(getMSSPreferences(), workBS);
    }

    /**
     * Copies settings onto the board through the named getters below, so their own fixed defaults
     * apply instead of the AkuPrefsEnum defaults used by apply.
     */
    public static void apply_old(BoardShape workBS) {  // just reads others

		// getTailStop builds a new array whose y and z are fixed, so only x comes from the store.
		workBS.setBlankTailPos(getTailStop());
		workBS.setStrut1(getFirstStrut());
		workBS.setStrut2(getSecondStrut());
		workBS.setCutterStartPos(getHomePosition());
		workBS.setCutterDiam(getCutterDiam());
		workBS.setCutterThickness(getCutterThickness());
		// Cut counts are stored doubled by store(BoardShape), so they are halved here; a stored 28
		// gives 14.
		workBS.setTopCuts(getTopCuts()/2);
		workBS.setTopShoulderAngle(getTopShoulderAngle());
		workBS.setTopShoulderCuts(getShoulderCuts());
		workBS.setBottomCuts(getBottomCuts()/2);
		workBS.setBotRailAngle(getBotRailAngle());
		workBS.setBotRailCuts(getBotRailCuts());
		workBS.setRegularSpeed(getGeneralSpeed());
		workBS.setToTailSpeed(getToTailSpeed());
		workBS.setStringerSpeed(getStringerTopSpeed());
		workBS.setStringerSpeedBot(getStringerBotSpeed());
		workBS.setRailSpeed(getRailSpeed());
		workBS.setNoseAngelWings(getNoseAngelWings());
		workBS.setTailAngelWings(getTailAngelWings());
		workBS.setAWAngle(getAngleWingAngle());
		workBS.setAWDist(getAngleWingDistance());

		

		workBS.setSafetyAngle(getSafetyAngle());
		workBS.setFirstActuatorX(getFirstActuatorX());
		workBS.setSecondActuatorX(getSecondActuatorX());
		workBS.setThirdActuatorX(getThirdActuatorX());

		workBS.setMachineLength(getMachineLength());
		workBS.setMachOutputFolder( getMachOutputFolder() );
		workBS.setController(getController());


    }

    /**
     * Each enum value picks one BoardShape setter and the typed read that matches its type; a
     * value with no branch reaches the final else and is logged as severe, not thrown, and the
     * loop goes on.
     */
    public static void apply(AkuPrefsEnum[] akuPrefsEnums, BoardShape workBS) {
        for (AkuPrefsEnum ape:akuPrefsEnums) {
                // Every read uses the enum's code as key, prefixed by keyFor, and the enum's
                // default when the key is unset. BOT_CUTS and TOP_CUTS are halved to undo the
                // doubling in store(BoardShape): a stored 28 sets 14.
                if (ape.equals(AkuPrefsEnum.ANGEL_WING_ANGLE))
                        workBS.setAWAngle(getDouble(ape));
                else
                if (ape.equals(AkuPrefsEnum.ANGEL_WING_DISTANCE))
                        workBS.setAWDist(getDouble(ape));
                else
                if (ape.equals(AkuPrefsEnum.BOT_CUTS))
                        workBS.setBottomCuts(getInt(ape)/2);
                else
                 if (ape.equals(AkuPrefsEnum.BOT_RAIL_ANGLE))
                        workBS.setBotRailAngle(getDouble(ape));
                else
                if (ape.equals(AkuPrefsEnum.BOT_RAIL_CUTS))
                        workBS.setBotRailCuts(getInt(ape));
                else
                if (ape.equals(AkuPrefsEnum.CUTTER_DIAM))
                        workBS.setCutterDiam(getDouble(ape));
                else
                if (ape.equals(AkuPrefsEnum.CUTTER_THICKNESS))
                        workBS.setCutterThickness(getDouble(ape));
                else
                if (ape.equals(AkuPrefsEnum.FIRST_ACTUATOR_X))
                        workBS.setFirstActuatorX(getDouble(ape));
                else

                if (ape.equals(AkuPrefsEnum.GENERAL_SPEED))
                        workBS.setRegularSpeed(getInt(ape));
                else

                if (ape.equals(AkuPrefsEnum.MACH_LENGTH))
                        workBS.setMachineLength(getDouble(ape));
                else
                if (ape.equals(AkuPrefsEnum.MACH_OUTPUT_FOLDER))
                        workBS.setMachOutputFolder(getString(ape));
                else
                if (ape.equals(AkuPrefsEnum.NOSE_ANGEL_WINGS))
                        workBS.setNoseAngelWings(getBoolean(ape));
                else

                if (ape.equals(AkuPrefsEnum.RAIL_SPEED))
                        workBS.setRailSpeed(getInt(ape));
                else

                if (ape.equals(AkuPrefsEnum.SAFETY_ANGLE))
                        workBS.setSafetyAngle(getDouble(ape));
                else

                if (ape.equals(AkuPrefsEnum.SECOND_ACTUATOR_X))
                        workBS.setSecondActuatorX(getDouble(ape));
                else

                if (ape.equals(AkuPrefsEnum.SHOULDER_CUTS))
                        workBS.setTopShoulderCuts(getInt(ape));
                else
                if (ape.equals(AkuPrefsEnum.STRINGER_BOT_SPEED))
                        workBS.setStringerSpeedBot(getInt(ape));
                else
                if (ape.equals(AkuPrefsEnum.STRINGER_TOP_SPEED))
                        workBS.setStringerSpeed(getInt(ape));
                else
                if (ape.equals(AkuPrefsEnum.TAIL_ANGEL_WINGS))
                        workBS.setTailAngelWings(getBoolean(ape));
                else
                if (ape.equals(AkuPrefsEnum.THIRD_ACTUATOR_X))
                        workBS.setThirdActuatorX(getDouble(ape));
                else
                if (ape.equals(AkuPrefsEnum.TO_TAIL_SPEED))
                        workBS.setToTailSpeed(getInt(ape));
                else
                if (ape.equals(AkuPrefsEnum.TOP_CUTS))
                        workBS.setTopCuts(getInt(ape)/2);
                else
                if (ape.equals(AkuPrefsEnum.TOP_SH_ANGLE))
                        workBS.setTopShoulderAngle(getDouble(ape));
                else
                if (ape.equals(AkuPrefsEnum.X_FIRST_STRUT)) {
                    // The array is taken from the board so that only element 0, the x, changes
                    // while y and z keep their current values.
                    double[] currentStrut1 = workBS.getStrut1();
                    currentStrut1[0] = getDouble(ape);
                        workBS.setStrut1(currentStrut1);
                }
                else
                if (ape.equals(AkuPrefsEnum.X_SECOND_STRUT)) {
                    double[] currentStrut2 = workBS.getStrut2();
                    currentStrut2[0] = getDouble(ape);
                        workBS.setStrut2(currentStrut2);
                }
                else
				if (ape.equals(AkuPrefsEnum.X_TAIL_STOP)) {
					// Same pattern for the tail stop: only x is replaced.
					double[] currentTailStop = workBS.getBlankTailPos();
					currentTailStop[0] = getDouble(ape);
						workBS.setBlankTailPos(currentTailStop);
				}
                else
				if (ape.equals(AkuPrefsEnum.Z_FIRST_STRUT)) {
					// Element 2 is z; x and y stay as the board has them.
					double[] currentStrut1 = workBS.getStrut1();
					currentStrut1[2] = getDouble(ape);
						workBS.setStrut1(currentStrut1);
				}
                else
                if (ape.equals(AkuPrefsEnum.Z_HOME)) {
                    // Only the z of the cutter start position is stored, so x and y come from the
                    // board.
                    double homeZ = getDouble(ape);
                    double[] currentHome = workBS.getCutterStartPos();
                    currentHome[2] = homeZ;
                        workBS.setCutterStartPos(currentHome);
                }
                else
				if (ape.equals(AkuPrefsEnum.Z_SECOND_STRUT)) {
					// Element 2, the z of the second strut, is replaced; the other elements stay.
					double[] currentStrut2 = workBS.getStrut2();
					currentStrut2[2] = getDouble(ape);
					workBS.setStrut2(currentStrut2);
				}
                else
				if (ape.equals(AkuPrefsEnum.TOP_STRINGER_EXTRA_Z))
					workBS.setTopStringerExtraZ(getDouble(ape));
				else
				if (ape.equals(AkuPrefsEnum.BOT_STRINGER_EXTRA_Z))
					workBS.setBotStringerExtraZ(getDouble(ape));
                else

                if (ape.equals(AkuPrefsEnum.CONTROLLER))
                    workBS.setController(getString(ape));
                else
                if (ape.equals(AkuPrefsEnum.DOUBLE_CUT_STRINGER))
                    workBS.setDoubleCutStringer(getBoolean(ape));
                else

                if (ape.equals(AkuPrefsEnum.DBL_CUT_TOP_Y))
                    workBS.setDblCutTopY(getDouble(ape));
                else

                if (ape.equals(AkuPrefsEnum.DBL_CUT_TOP_Z))
                    workBS.setDblCutTopZ(getDouble(ape));
                else

                if (ape.equals(AkuPrefsEnum.DBL_CUT_BOT_Y))
                    workBS.setDblCutBotY(getDouble(ape));
                else

                if (ape.equals(AkuPrefsEnum.DBL_CUT_BOT_Z))
                    workBS.setDblCutBotZ(getDouble(ape));
				else

				Aku.log.severe("Unrecognized MSS preference in MSS::apply : \""+ape.toString()+"\"" );
        }
    }

    public static AkuPrefsEnum[] getMSSPreferences() {
        // Every entry here has a branch in apply, so none reaches the severe log; a new entry
        // needs its own branch there, or it is only logged.
        return new AkuPrefsEnum[] {
                             AkuPrefsEnum.ANGEL_WING_ANGLE,
                             AkuPrefsEnum.ANGEL_WING_DISTANCE,
                             AkuPrefsEnum.CONTROLLER,
                             AkuPrefsEnum.BOT_CUTS,
                             AkuPrefsEnum.BOT_RAIL_ANGLE,
                             AkuPrefsEnum.BOT_RAIL_CUTS,
                             AkuPrefsEnum.CUTTER_DIAM,
                             AkuPrefsEnum.CUTTER_THICKNESS,
                             AkuPrefsEnum.DOUBLE_CUT_STRINGER,
                             AkuPrefsEnum.FIRST_ACTUATOR_X,
                             AkuPrefsEnum.GENERAL_SPEED,
                             AkuPrefsEnum.MACH_LENGTH,
                             AkuPrefsEnum.MACH_OUTPUT_FOLDER,
                             AkuPrefsEnum.NOSE_ANGEL_WINGS,
                             AkuPrefsEnum.RAIL_SPEED,
                             AkuPrefsEnum.SAFETY_ANGLE,
                             AkuPrefsEnum.SECOND_ACTUATOR_X,
                             AkuPrefsEnum.SHOULDER_CUTS,
                             AkuPrefsEnum.STRINGER_BOT_SPEED,
                             AkuPrefsEnum.STRINGER_TOP_SPEED,
                             AkuPrefsEnum.TAIL_ANGEL_WINGS,
                             AkuPrefsEnum.THIRD_ACTUATOR_X,
                             AkuPrefsEnum.TO_TAIL_SPEED,
                             AkuPrefsEnum.TOP_CUTS,
                             AkuPrefsEnum.TOP_SH_ANGLE,
                             AkuPrefsEnum.X_FIRST_STRUT,
                             AkuPrefsEnum.X_SECOND_STRUT,
                             AkuPrefsEnum.X_TAIL_STOP,
                             AkuPrefsEnum.Z_FIRST_STRUT,
                             AkuPrefsEnum.Z_HOME,
                             AkuPrefsEnum.Z_SECOND_STRUT,
                             AkuPrefsEnum.TOP_STRINGER_EXTRA_Z,
                             AkuPrefsEnum.BOT_STRINGER_EXTRA_Z,
                             AkuPrefsEnum.DBL_CUT_TOP_Y,
                             AkuPrefsEnum.DBL_CUT_TOP_Z,
                             AkuPrefsEnum.DBL_CUT_BOT_Y,
                             AkuPrefsEnum.DBL_CUT_BOT_Z

                             };
    }


    /**
     * Typed reads by enum: the key is the enum's code, passed through keyFor, and the enum
     * supplies the default.
     */
    private static String getString(AkuPrefsEnum ape) {
        return getString(ape.getCode(), ape.getDefaultString());
    }

    private static boolean getBoolean(AkuPrefsEnum ape) {
        return getBoolean(ape.getCode(),ape.getDefaultBoolean());
    }

    private static int getInt(AkuPrefsEnum ape) {
        return getInt(ape.getCode(),ape.getDefaultInt());
    }

    private static double getDouble(AkuPrefsEnum ape) {
        return getDouble(ape.getCode(),ape.getDefaultDouble());
    }

    /**
     * Registers the name, switches to it, writes each map entry under that prefix, then switches
     * back, which also restores the previous default. Synchronized so that two concurrent calls do
     * not interleave their switches of the shared namespace field.
     */
    public static synchronized void store(String namespaceName, MSSMap mssMap) {
        // Saved because activate below changes the prefix every put uses.
        String saveNamespace = getCurrentNamespace();
        // Does nothing for the empty root name or a name already listed.
        add(namespaceName);
        if (exists(namespaceName))
            keyFor("exist");
        else
            keyFor("notExist");
        // From here on, every put lands under namespaceName followed by a slash and the key.
        activate(namespaceName);
        Set<String>keySet = mssMap.keySet();
        for (String key: keySet) {
            Object val = mssMap.get(key);
            // Doubles are read straight back after writing, and both values are printed to
            // standard error if they differ.
            if (val instanceof Double) {
                double value = ((Double)val).doubleValue();
                putDouble(key, value);
				double valueRead = getDouble(key,0);
				if (value!=valueRead)
					System.err.println("DEBUG ME saved!= read save=" + value + " read=" + valueRead);
				continue;
            }
            // Longs are narrowed by intValue, so a value outside int range wraps; for example,
            // 2147483648 is stored as -2147483648.
            if (val instanceof Long)
            {
                Long value = (Long)val;
                putInt(key, value.intValue());
                continue;
            }
            if (val instanceof Integer)
            {
                Integer value = (Integer)val;
                putInt(key, value.intValue());
                continue;
            }
            if (val instanceof Boolean)
            {
                Boolean value = (Boolean)val;
                putBoolean(key, value.booleanValue());
                continue;
            }
            if (val instanceof String) {
                String value = (String)val;
                putString(key, value);
                continue;
            }
            // Values of any other type are logged and skipped, and the loop carries on with the
            // next key.
            Aku.log.severe("MSS store("+namespaceName+") error: Unrecognized MSS Element type for key: " + key + " type=" + val.getClass().getName());
        } // for
        // Restores the namespace that was active on entry; it also becomes the default again.
        activate(saveNamespace);
    }

    /**
     * Writes the board's settings into the current namespace, mirroring apply. The literal keys
     * are the same ones the named getters below read.
     */
    public static void store(BoardShape workBS) {

		// Only the x of the tail stop and the x and z of both struts are saved; the getters fill
		// the other elements with fixed values.
		putDouble("xTailStop", workBS.getBlankTailPos()[0]);
		putDouble("xFirstStrut", workBS.getStrut1()[0]);
		putDouble("zFirstStrut", workBS.getStrut1()[2]);
		putDouble("xSecondStrut", workBS.getStrut2()[0]);
		putDouble("zSecondStrut", workBS.getStrut2()[2]);
		putDouble("zHome", workBS.getCutterStartPos()[2]);
		putDouble("cutterDiam", workBS.getCutterDiam());
		putDouble("cutterThickness", workBS.getCutterThickness());
		// Cut counts are doubled on the way in, and apply halves them again; 14 on the board is
		// stored as 28.
		putInt("topCuts", workBS.getTopCuts() * 2);
		putInt("botCuts", workBS.getBottomCuts() * 2);
		putInt("shoulderCuts", workBS.getTopShoulderCuts());
		putInt("botRailCuts", workBS.getBotRailCuts());
		putDouble("topShAngle", workBS.getTopShoulderAngle());
		putDouble("botRailAngle", workBS.getBotRailAngle());
		putInt("generalSpeed", workBS.getRegularSpeed());
		putInt("toTailSpeed", workBS.getToTailSpeed());
		putInt("stringerTopSpeed", workBS.getStringerSpeed());
		putInt("stringerBotSpeed", workBS.getStringerSpeedBot());
		putInt("railSpeed", workBS.getRailSpeed());
		putBoolean("noseAngelWings", workBS.getNoseAngelWings());
		putBoolean("tailAngelWings", workBS.getTailAngelWings());
		putDouble("angleWingAngle", workBS.getAWAngle());
		putDouble("angleWingDist", workBS.getAWDist());

	    putDouble("safetyAngle", workBS.getSafetyAngle());
		putDouble("firstActuatorX", workBS.getFirstActuatorX());
		putDouble("secondActuatorX", workBS.getSecondActuatorX());
		putDouble("thirdActuatorX", workBS.getThirdActuatorX());

		putDouble("MachLength", workBS.getMachineLength());
		putString("machOutputFolder", workBS.getMachOutputFolder() );
		// Enum-keyed puts use the enum's code as key, the same key apply reads.
		putDouble(AkuPrefsEnum.TOP_STRINGER_EXTRA_Z, workBS.getTopStringerExtraZ());
		putDouble(AkuPrefsEnum.BOT_STRINGER_EXTRA_Z, workBS.getBotStringerExtraZ());

		putBoolean(AkuPrefsEnum.DOUBLE_CUT_STRINGER, workBS.isDoubleCutStringer());
		putDouble(AkuPrefsEnum.DBL_CUT_TOP_Y,workBS.getDblCutTopY());
		putDouble(AkuPrefsEnum.DBL_CUT_TOP_Z,workBS.getDblCutTopZ());
		putDouble(AkuPrefsEnum.DBL_CUT_BOT_Y,workBS.getDblCutBotY());
		putDouble(AkuPrefsEnum.DBL_CUT_BOT_Z,workBS.getDblCutBotZ());
		putString(AkuPrefsEnum.CONTROLLER,workBS.getController());

    }

	/**
	 * Read from its own key, with false when unset; neither apply nor store copies it.
	 */
	public static boolean getOldController() {
	     return getBoolean("APS3000_Controller",false);
   }

	public static boolean getNoseAngelWings() {
		return getBoolean("noseAngelWings", true);
	}

	public static boolean getTailAngelWings() {
		return getBoolean("tailAngelWings", true);
	}

	public static double getAngleWingAngle() {
		return getDouble("angleWingAngle", 90);
	}

	public static double getAngleWingDistance() {
		return getDouble("angleWingDist", 100);
	}


	public static double getSafetyAngle() {
		return getDouble("safetyAngle", 110);
	}

	public static double getFirstActuatorX() {
		return getDouble("firstActuatorX", -1);
	}

	public static double getSecondActuatorX() {
		return getDouble("secondActuatorX", -1);
	}

	public static double getThirdActuatorX() {
		return getDouble("thirdActuatorX", -1);
	}

	public static double[] getTailStop() {
		// Only x is stored; y and z are fixed at 0 and 20.
		double x = getDouble("xTailStop", 100.0);
		double[] tailStop = {x, 0, 20};
		return tailStop;
	}


	public static double[] getFirstStrut() {
		// An unset x is placed relative to the tail stop: with no tail stop stored either, it is
		// 100.0 plus BoardShape.BLANK_TO_STRUT1.
		double x = getDouble("xFirstStrut", getTailStop()[0] + BoardShape.BLANK_TO_STRUT1);
		double z = getDouble("zFirstStrut", 25.0);
		double[] strut1 = {x, 0, z};
		return strut1;
	}

	public static double[] getSecondStrut() {  // falls back to fixed coordinates when either value is unset
		double x = getDouble("xSecondStrut", -1);
		double z = getDouble("zSecondStrut", -1);
		// -1 also serves as the unset marker, so a stored -1 in either coordinate gives the fixed
		// fallback as well.
		if (x == -1 || z == -1) {
			double[] strut2 = {235.0, 0, 26.0};
			return strut2;
		}
		double[] strut2 = {x, 0, z};
		return strut2;
	}

	public static double[] getHomePosition() {
		// Only z is stored; x and y are always 0.
		double z = getDouble("zHome", 59.8);
		double[] home = {0, 0, z};
		return home;
	}

	public static double getCutterDiam() {
		return getDouble("cutterDiam", 25.6);
	}

	public static double getCutterThickness() {
		return getDouble("cutterThickness", 0.0);
	}

	/**
	 * Returns the stored, doubled count; apply and apply_old halve it before it reaches the board.
	 */
	public static int getTopCuts() {
		return getInt("topCuts", 28);
	}

	public static int getShoulderCuts() {
		return getInt("shoulderCuts", 6);
	}

	public static int getBottomCuts() {
		return getInt("botCuts", 28);
	}

	public static int getBotRailCuts() {
		return getInt("botRailCuts", 0);
	}

	public static double getBotRailAngle() {
		return getDouble("botRailAngle", 85.0);
	}

	public static double getTopShoulderAngle() {
		return getDouble("topShAngle", 90.0);
	}

	public static int getToTailSpeed() {
		return getInt("toTailSpeed", 200);
	}

	public static int getStringerTopSpeed() {
		return getInt("stringerTopSpeed", 20);
	}

	public static int getStringerBotSpeed() {
		return getInt("stringerBotSpeed", 20);
	}

	public static int getGeneralSpeed() {
		return getInt("generalSpeed", 300);
	}

	public static int getRailSpeed() {
		return getInt("railSpeed", 200);
	}

	public static double getMachineLength() {
		return getDouble("MachLength", 0.0);
	}
	public static String getMachOutputFolder() {
		return getString("machOutputFolder", "c:\\machine" );
	}

	/**
	 * Uses the enum's own code and default, so it agrees with what apply sets for CONTROLLER.
	 */
	public static String getController() {
		return getString(AkuPrefsEnum.CONTROLLER.getCode(),
				AkuPrefsEnum.CONTROLLER.getDefaultString());
	}

	/**
	 * Every typed read goes through keyFor, so it sees only the active namespace.
	 */
	private static String getString(String key, String defaultValue) {
        String k = keyFor(key);
        String value = prefs.get(k , defaultValue);
        return value;
    }

    private static int getInt(String key, int i) {
        // Preferences.getInt also returns the default when the stored text does not parse as an
        // int.
        return prefs.getInt(keyFor(key), i);
    }

    private static double getDouble(String key, double v) {
        String k = keyFor(key);
        double d = prefs.getDouble(k, v);
        return d;
    }

    private static boolean getBoolean(String key, boolean b) {
        return prefs.getBoolean(keyFor(key), b);
    }

    //  puts

    private static void putString(String key, String value) {
        prefs.put(keyFor(key), value);
    }

    private static void putInt(String key, int value) {
        prefs.putInt(keyFor(key), value);
    }

    private static void putDouble(String key, double value) {
        prefs.putDouble(keyFor(key), value);
    }

	private static void putDouble(AkuPrefsEnum ape, double value) {
		putDouble(ape.getCode(), value);
	}

	private static void putBoolean(AkuPrefsEnum ape, boolean value) {
		putBoolean(ape.getCode(), value);
	}
	private static void putString(AkuPrefsEnum ape, String value) {
		putString(ape.getCode(), value);
	}


    private static void putBoolean(String key, boolean value) {
        prefs.putBoolean(keyFor(key), value);
    }

    /**
     * Example: in namespace "shop", "cutterDiam" becomes "shop/cutterDiam"; in the root namespace
     * the key is used as it is.
     */
    private static String keyFor(String key) {
        if (!namespace.equals(ROOT_NAMESPACE)) {
            key = namespace + "/" + key;
        }
        return key;
    }

}
