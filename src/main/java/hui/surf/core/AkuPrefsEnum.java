/*
 * Defines each application preference as an enum constant that carries its storage key, an
 * optional description, a boxed default value, the value's class and, for numeric entries, an
 * inclusive valid range. The constructor overload picked by each constant's literal arguments
 * fixes its type. The typed getters check that type before they read a java.util.prefs.Preferences
 * node, and they fall back to the default when the key is absent. Entries flagged default-only
 * return their default through getValue without reading storage. Static helpers read and write
 * colors, unit types and recent directories against the shared Aku.prefs node, storing each color
 * as the decimal string of its packed RGB int.
 */
package hui.surf.core;

import hui.surf.board.AkuControllers;
import hui.surf.editor.EditorConstants;
import hui.surf.editor.EditorConstants.UnitType;

import java.awt.Color;
import java.io.File;
import java.util.prefs.Preferences;

/**
 * An enumeration providing access to the keys, descriptions (i.e., an optional short summary), 
 * types, default values, minimum and maximum valid values, and default status for 
 * preferences stored in the Java Preferences repository. Each preference knows its
 * default value, so preferences can be reset to their defaults.
 */


public enum AkuPrefsEnum
{	
	// NOTE: the order of declaration here controls the order of iteration when running 
	// getAllKeys()

	ANGEL_WING_ANGLE			("angleWingAngle", 70.0, 25.0, 90.0),
	ANGEL_WING_DISTANCE			("angleWingDist", 15.0, 3.0, 30.0),
	BACKGROUND_COLOR			("backgroundColor", Color.white),
	BAY_BACKGROUND_COLOR		("bayBackgroundColor", Color.white),
	
	BOARD_OUTLINE_COLOR			("boardOutlineColor", "Color of main board outline", Color.BLACK),
	/**
	 * The trailing true selects the default-only Color constructor, so reads through getValue,
	 * such as getColor(prefs), return white whatever is stored under the key.
	 */
	BOARD_FILL_COLOR			("boardFillColor", Color.WHITE, true),
	
	BOARD_SLICE_COLOR			("boardSliceColor", "Color of main board slice lines.", Color.BLACK),
	BOARD_SLICE_HIGHLIGHT_COLOR	("boardSliceColor", "Color of main board slice lines.", Color.RED, true),
	BOARD_STRINGER_COLOR		("boardStringerColor", "Color of main board stringer lines.", Color.BLACK),
	
	BOARD_INTERMEDIATE_SLICE_COLOR ("backgroundColor", new Color(204,204,204)),
	GHOST_BOARD_COLOR			("ghostBoardColor", new Color(3,113,156)),
	
	BLANK_TO_STRUT1				("blankToStrut", "Unused 9/11/14 - dist. from tailstop to first strut.", 50, 0, 100),
	BOT_CUTS					("botCuts", 28),
	BOT_RAIL_ANGLE				("botRailAngle", 85.0, 35.0, 140.0),
	BOT_RAIL_CUTS				("botRailCuts", 0),
	
	/**
	 * Integer literals select the int constructor, so this entry's type is int.class, unlike the
	 * double-typed BOT_RAIL_ANGLE above; get or getDouble on it throws IllegalArgumentException,
	 * and getInt must be used.
	 */
	TOP_RAIL_ANGLE				("topRailAngle", 85, 35, 140),
	TOP_STRINGER_EXTRA_Z		("topStringerExtraZ", "Max. extra stringer depth during top cut.", 0.00, -2.0,4.0),
	BOT_STRINGER_EXTRA_Z		("botStringerExtraZ", "Max. extra stringer depth during bottom cut.", 0.00, -2.0,4.0),

	CONTROLLER					("machineController", AkuControllers.AKU_C1.toString()),
	CUTTER_DIAM					("cutterDiam", 28.0, 15.0, 32.0),	
	CUTTER_THICKNESS			("cutterThickness", 0.0),
	DOUBLE_CUT_STRINGER			("doubleCutStringer", false),
	
	FIRST_ACTUATOR_X			("firstActuatorX", -1.0),
	
	GENERAL_SPEED				("generalSpeed", 300, 0, 500),
	
	MACH_LENGTH					("MachLength", 300.0, 300.0, 900.0),
	MACH_OUTPUT_FOLDER			("machOutputFolder", "c:\\machine"), 
	NOSE_ANGEL_WINGS			("noseAngelWings", true),
	RAIL_SPEED					("railSpeed", 200, 0, 500),
	SAFETY_ANGLE				("safetyAngle", 110.0, 90.0, 110.0),
	SECOND_ACTUATOR_X			("secondActuatorX", -1.0),
	SHOULDER_CUTS				("shoulderCuts", 6),
	SHOW_BAY					("showBay", true),
	SHOW_ORIGINAL_BOARD			("showOriginalBoard", false),
	/**
	 * A single int argument selects the int constructor without a range, so min and max keep their
	 * field initializers.
	 */
	SLIDE_BOARD_IN_BAY_PERCENTAGE ("slideBoardInBayPercentage", 1),
	STRINGER_BOT_SPEED			("stringerBotSpeed", 20, 0, 500),
	STRINGER_TOP_SPEED			("stringerTopSpeed", 20, 0, 500),
	STRUT_ALIGNMENT_CUT_GAP		("strutAlignmentCutGap", 0.50, 0.10, 1.00),
	TAIL_ANGEL_WINGS			("tailAngelWings", true),
	THIRD_ACTUATOR_X			("thirdActuatorX", -1.0),
	TO_TAIL_SPEED				("toTailSpeed", 200, 0, 500),
	TOP_CUTS					("topCuts", 28),
	TOP_SH_ANGLE				("topShAngle", 90.0),
	
	UNITS						("units", EditorConstants.UnitType.FT),

	X_FIRST_STRUT				("xFirstStrut", 0.0, 0.0, 300.0),
	X_SECOND_STRUT				("xSecondStrut", 60.0, 60.0, 500.0),
	X_TAIL_STOP					("xTailStop", 10.0, 0.0, 300.0),	

	Z_FIRST_STRUT				("zFirstStrut", 40.0, 0.0, 60.0),
	/**
	 * The default is the constant expression 63.8 - 4.0, that is 59.8, which lies inside the 0.0
	 * to 90.0 range.
	 */
	Z_HOME						("zHome", 63.8 - 4.0, 0.0, 90.0),
	Z_SECOND_STRUT				("zSecondStrut", 40.0, 0.0, 60.0),
	
	/**
	 * The six-argument int constructor stores default 28 with an inclusive range of 27 to 40; the
	 * final false leaves the value readable from storage.
	 */
	STRUT_HEIGHT_RANGE			("strutHeightRange", "Range of machine strut heights", 28, 27, 40, false),
	WARN_IF_IRREGULAR_STRUT		("warnIfIrregularStrutHeight", "Issue a worning if an unusual machine strut height is found.", true, false),
	WARN_IF_INVALID_FILEPATH	("warnIfInvalidFilePath", "Issue a worning if a save file path contains nonstandard characters, or exceeds the older Windows limit of 259 chars.", true, false),

	DBL_CUT_TOP_Y				("dblCutTopDeltaY", "topY in double cut dialog.", 0.0, -0.20, 0.20),
	DBL_CUT_TOP_Z				("dblCutTopDeltaZ", "topZ in double cut dialog.", 0.0, -0.20, 0.20),
	DBL_CUT_BOT_Y				("dblCutBotDeltaY", "botY in double cut dialog.", 0.0, -0.20, 0.20),
	DBL_CUT_BOT_Z				("dblCutBotDeltaZ", "botZ in double cut dialog.", 0.0, -0.20, 0.20),
	
	ANGEL_WING_CODE_VERSION		("angelWingMachineCodeVersion", "Angel Wing cutting code version.", 2, 1, 2),
	
	/**
	 * System.getProperty is evaluated once, when the enum class initializes, so the default is the
	 * home directory at that moment.
	 */
	LAST_BLANK_DIRECTORY		("lastBlankDir", "Directory in which last blank was saved", System.getProperty("user.home")),
	LAST_MSS_DIRECTORY			("lastMssDir", "Directory in which last MSS file was saved or read", System.getProperty("user.home"));

	/**
	 * These colors are plain constants and not preference entries, so values() and getAllKeys do
	 * not include them.
	 */
	public final static Color OCEAN_BLUE	= new Color(3,113,156);
	
	public final static Color BLACK 		= new Color(0,0,0);
	public final static Color GRAY_DARKER	= new Color(34, 34, 34);
	public final static Color GRAY_DARK	= new Color(51, 51, 51);
	public final static Color GRAY			= new Color(85, 85, 85);
	public final static Color GRAY_LIGHT	= new Color(153,153,153);
	public final static Color GRAY_LIGHTER	= new Color(204,204,204);
	public final static Color OFF_WHITE	= new Color(238,238,238);
	public final static Color WHITE		= new Color(255, 255, 255);	
	
	/**
	 * Boxed default whose runtime class matches valueType; the getDefaultX methods test it with
	 * instanceof and throw on a mismatch.
	 */
	private Object defaultValue;
	private String description		= "";
	private String key;
	
	/**
	 * Range bounds used by isValid and inValidRange; constructors that take no min and max leave
	 * these initializers in place.
	 */
	private double	max				= Double.MAX_VALUE;
	private double	min				= Double.MIN_VALUE;
	
	/**
	 * When true, getValue returns defaultValue without reading the Preferences node; only
	 * constructors with a defaultOnly parameter can set it.
	 */
	private boolean defaultOnly		= false;
	/**
	 * Holds primitive class objects such as double.class, int.class and boolean.class, never their
	 * wrappers, so comparisons against Double.class do not match.
	 */
	private Class<?> valueType;	
	
	
	// static methods:
	public static String[] getAllKeys() {
		// Keys come out in declaration order because values() returns constants in that order;
		// keys are not checked for uniqueness.
		String[] keys = new String[AkuPrefsEnum.values().length];
		int i = 0;
		for(AkuPrefsEnum prefs : AkuPrefsEnum.values())
			keys[i++] = prefs.key();
		return keys;
	}
	
	public static AkuPrefsEnum[] getBoardColorPreferences(){ 
		// A new array is built on each call, so callers can change it without affecting later
		// calls.
		return new AkuPrefsEnum[] { BOARD_OUTLINE_COLOR, BOARD_STRINGER_COLOR, BOARD_SLICE_COLOR };
	}

	/**
	 * Reads a stored Color for the given key, or returns the given fallback color if the key 
	 * is not found in the given Preferences.
	 * @param prefs	The given Preferences object.
	 * @param key	The preference key.
	 * @param custom The color returned when the key is not found (may be null).
	 * @return	A stored Color for the given key, or the given fallback.
	 */
	public static Color getColor(Preferences prefs, String key, Color custom)
	{
		// A null fallback marks a missing key; stored values are signed decimal ints from
		// Color.getRGB, e.g. Color.BLACK is stored as "-16777216".
		String colorHexString = prefs.get( key, null);
		if(colorHexString==null) return custom;
		
		// Color(int) uses the low 24 bits and sets alpha to 255, so "-16777216" yields opaque
		// black; text that is not a decimal int makes Integer.parseInt throw
		// NumberFormatException.
		Color colorBoard = new Color( Integer.parseInt(colorHexString) );
		return colorBoard;	
	}
	/**
	 * Passes a null fallback, so a missing key yields null.
	 */
	public static Color getColor( String key){ return getColor(key, null);}
	
	public static Color getColor( String key, Color custom)
	{
		return getColor( Aku.prefs, key, custom);
	}
	
	public static File getDefaultDir() {
		// Reads the "boardsDir" key and defaults to the working directory from user.dir; the File
		// is not checked for existence.
		String fileName = Aku.prefs.get("boardsDir", System.getProperty("user.dir"));
		File dir = new File( fileName);
		return dir;
	}
	
	public static AkuPrefsEnum getEnum(String keyCode)
	{
		AkuPrefsEnum pref = null;
		// Scans in declaration order and stops at the first constant whose key equals keyCode; it
		// returns null when none matches and throws NullPointerException for a null keyCode. Use
		// it instead of valueOf, because toString gives the key while valueOf expects the constant
		// name.
		for(AkuPrefsEnum p : values())
		{
			if (keyCode.equals(p.key))
			{
				pref = p;
				break;
			}
		}
		return pref;
		
	}

	public static File getLastOpenDir()
	{
		String dir = Aku.prefs.get("lastOpenDir", "");
		// A missing key and a stored empty string both fall back to getDefaultDir, so
		// setLastOpenDir("") reverts to the boards directory.
		return dir.isEmpty()? getDefaultDir(): new File(dir);
	}

	public static File getLastSaveDir()
	{
		String dir = Aku.prefs.get("lastSaveDir", "");
		return dir.isEmpty()? getDefaultDir(): new File(dir);
	}
	
	public static UnitType getUnitType(String preferenceKey, UnitType alternative){
		// The unit is stored as its ordinal, so reordering the UnitType constants changes which
		// unit a stored value maps to. A stored ordinal outside the array throws
		// ArrayIndexOutOfBoundsException, and a null alternative throws NullPointerException.
		int ordinal = Aku.prefs.getInt( preferenceKey, alternative.ordinal());
		return UnitType.values()[ ordinal];
	}
	
	/**
	 * Stores the given color in the given Java Preferences node.
	 * @param prefs	The Java Preferences node.
	 * @param key	The preference key.
	 * @param color	The Color to be stored.
	 */
	public static void setColor( Preferences prefs, String key, Color color)
	{
		// getRGB packs alpha into the high byte, so an opaque color is stored as a negative
		// number; getColor drops alpha again on reading.
		prefs.put(key, String.valueOf(color.getRGB()) );
	}	
	public static void setColor(String key, Color color)
	{
		setColor( Aku.prefs, key, color);
	}
	
	public static void setLastOpenDir(String f){ Aku.prefs.put("lastOpenDir", f); }
	public static void setLastSaveDir(String f){ Aku.prefs.put("lastSaveDir", f); }
		
	public static void setUnitType( String userPreference, UnitType unitType){
		// Writes the ordinal under the given key and is the counterpart of getUnitType.
		Aku.prefs.putInt(userPreference, unitType.ordinal() );
	}
	
	
	// constructors:	
	// class type boolean ////////////////////////////////////////////////////////////////////
	AkuPrefsEnum(String key, boolean defaultValue)
	{
		// Every constructor sets key, defaultValue and valueType. The overload is chosen by the
		// literal types of the constant's arguments, so 28 makes an int entry and 28.0 a double
		// entry.
		this.key = key;
		this.defaultValue = new Boolean(defaultValue);
		this.valueType = boolean.class;
	}
	
	
	// class type Color //////////////////////////////////////////////////////////////////////
	AkuPrefsEnum(String key, Color defaultValue)
	{
		this.key = key;
		this.defaultValue = defaultValue;
		this.valueType = Color.class;
	}
	AkuPrefsEnum(String key, Color defaultValue, boolean defaultOnly)
	{
		this.key = key;
		this.defaultValue = defaultValue;
		this.valueType = Color.class;
		this.defaultOnly = defaultOnly;
	}
	
	
	// class type double /////////////////////////////////////////////////////////////////////
	AkuPrefsEnum(String key, double defaultValue)
	{
		this.key = key;
		this.defaultValue = new Double(defaultValue);
		this.valueType = double.class;
	}
	
	AkuPrefsEnum(String key, double defaultValue, double min, double max)
	{
		this.key = key;
		this.defaultValue = new Double(defaultValue);
		this.valueType = double.class;
		// Bounds are inclusive, e.g. SAFETY_ANGLE accepts 90.0 and 110.0 but rejects 110.5.
		this.min = min;
		this.max = max;
	}
	
	// class type int ///////////////////////////////////////////////////////////////////////
	AkuPrefsEnum(String key, int defaultValue)
	{
		this.key = key;
		this.defaultValue = new Integer( defaultValue);
		this.valueType = int.class;
	}
	
	AkuPrefsEnum(String key, int defaultValue, int min, int max)
	{
		this.key = key;
		this.defaultValue = new Integer( defaultValue);
		this.valueType = int.class;
		this.min = min;
		this.max = max;
	}

	// class type string ///////////////////////////////////////////////////////////////////	
	AkuPrefsEnum(String key,  String defaultValue)
	{
		this.key = key;
		this.defaultValue = defaultValue;
		this.valueType = String.class;
	}
	
	// class type boolean //////////////////////////////////////////////////////////////////
	AkuPrefsEnum(String key, String description, boolean defaultValue)
	{
		this.key = key;
		this.defaultValue = new Boolean(defaultValue);
		this.valueType = boolean.class;
		this.description = description;
	}
	AkuPrefsEnum(String key, String description, boolean defaultValue, boolean defaultOnly)
	{
		this.key = key;
		this.defaultValue = new Boolean(defaultValue);
		this.valueType = boolean.class;
		this.defaultOnly = defaultOnly;
		this.description = description;
	}
	
	// class type Color /////////////////////////////////////////////////////////////////////
	AkuPrefsEnum(String key, String description, Color defaultValue)
	{
		this.key = key;
		this.defaultValue = defaultValue;
		this.valueType = Color.class;
		this.description = description;
	}
	
	AkuPrefsEnum(String key, String description, Color defaultValue, boolean defaultOnly)
	{
		this.key = key;
		this.defaultValue = defaultValue;
		this.valueType = Color.class;
		this.defaultOnly = defaultOnly;
		this.description = description;
	}

	// class type double ////////////////////////////////////////////////////////////////////
	AkuPrefsEnum(String key, String description, double defaultValue, double min, double max)
	{
		this.key = key;
		this.description = description;	
		this.defaultValue = new Double(defaultValue);
		this.valueType = double.class;
		this.min = min;
		this.max = max;
	}
	
	// class type int ////////////////////////////////////////////////////////////////////
	AkuPrefsEnum(String key, String description,  int defaultValue, int min, int max)
	{
		this.key = key;
		this.description = description;	
		this.defaultValue = new Integer( defaultValue);
		this.valueType = int.class;
		this.min = min;
		this.max = max;
	}
	AkuPrefsEnum(String key, String description,  int defaultValue, int min, int max, boolean defaultOnly)
	{
		this.key = key;
		this.description = description;	
		this.defaultValue = new Integer( defaultValue);
		this.defaultOnly = defaultOnly;
		this.valueType = int.class;
		this.min = min;
		this.max = max;
	}
	
	// class type String ////////////////////////////////////////////////////////////////
	AkuPrefsEnum(String key, String description, String defaultValue)
	{
		this.key = key;
		this.defaultValue = defaultValue;
		this.valueType = String.class;
		this.description = description;	
	}
	
	// class type UnitType //////////////////////////////////////////////////////////////
	AkuPrefsEnum(String key, UnitType unitType)
	{
		this.key = key;
		this.defaultValue = unitType;
		// getValue has no UnitType branch, so it logs a severe message and returns this default.
		// set throws IllegalArgumentException for this type. getUnitType and setUnitType read and
		// write such values by ordinal.
		this.valueType = UnitType.class;
	}
	
	// regular methods:
	
	public double get(Preferences prefs)
	{
		// Reads through getValue, so default-only entries return their default here, whereas
		// getDouble reads storage directly.
		if(getType()!=double.class) throw new IllegalArgumentException("Can't convert preference "+key+" to double");
		double result = ((Double)getValue(prefs)).doubleValue();
		return result;
	}
	
	public boolean getBool(Preferences prefs)
	{
		if(getType()!=boolean.class) throw new IllegalArgumentException("Can't convert preference "+key+" to boolean");	
		// getValue supplies the fallback, either the default or the stored value. The key is then
		// read again with that fallback, so a stored value is returned whenever one exists.
		Boolean obj = (Boolean)getValue( prefs);
		boolean value = prefs.getBoolean(key, obj.booleanValue());
		
		return value;
	}
	
	public String getCode() { return new String( key); }
	
	public Color getColor( Preferences prefs)
	{
		if(getType() != Color.class) throw new IllegalArgumentException("Can't convert preference "+key+" to color");
		// getValue parses the stored decimal RGB string, or returns the default for default-only
		// entries such as BOARD_FILL_COLOR.
		Color result = (Color)getValue( prefs);	
		return result;	
	}
	
	
	public boolean getDefaultBoolean()
	{
		boolean result;	
		if(!(defaultValue instanceof Boolean))
			throw new IllegalArgumentException("Cannot get preference \""+key+"\" as boolean");
		else {
			result = ((Boolean)defaultValue).booleanValue();
		}
			return result;
		}
	
	public Color getDefaultColor()
	{
		Color result;
		if(!(defaultValue instanceof Color))
			throw new IllegalArgumentException("Cannot get preference \""+key+"\" as color");
		else
		result = (Color)defaultValue;
			
		return result;
	}
	
	public double getDefaultDouble()
	{
		double result;
		// Tests the runtime class of the default rather than valueType, e.g. TOP_RAIL_ANGLE throws
		// here because its default is an Integer.
		if(!(defaultValue instanceof Double))
			throw new IllegalArgumentException("Cannot get preference \""+key+"\" as double");
		else {
			result = (Double)defaultValue;
		}
		return result;
	}
	
	public int getDefaultInt()
	{
		int result;
		if(!(defaultValue instanceof Integer))
			throw new IllegalArgumentException("Cannot get preference \""+key+"\" as int");
		else
			result = (Integer)defaultValue;
		return result;
	}
	
	public String getDefaultString()
	{
		String result;
		if(!(defaultValue instanceof String))
			throw new IllegalArgumentException("Cannot get preference \""+key+"\" as String");
		else result = (String)defaultValue;
		return result;
	}
		
	public Object getDefaultValue() {
			return defaultValue;
	}
	
	public String getDescription() {
		return new String( description );
	}

	
	public double getDouble(Preferences prefs)
	{
		if(getType() != double.class) throw new IllegalArgumentException("Can't convert preference "+key+" to double");

		double result = getDefaultDouble();
		// Reads storage directly and ignores defaultOnly; the default is returned when the key is
		// absent or its text does not parse as a double.
		return prefs.getDouble( key, result);
	}
	
	public int getInt(Preferences prefs)
	{
		if(getType() != int.class) throw new IllegalArgumentException("Can't convert preference "+key+" to int");
		int defaultVal = getDefaultInt();

		// Like getDouble, this ignores defaultOnly, and it returns the default when the stored
		// text is missing or not an int.
		return prefs.getInt(key, defaultVal);
	}
	
	
	public double getMaxValidValue() { return max;}
	public double getMinValidValue() { return min;}
		
	public String getString(Preferences prefs)
	{
		String result = null;
		if(getType() != String.class) throw new IllegalArgumentException("Can't convert preference "+key+" to string");		
		// valueType is String.class only when a String-default constructor ran, so defaultValue is
		// a String at this cast.
		result = prefs.get( key, (String)defaultValue);		
		return result;
	}
	
	public Class<?> getType()
	{
		return valueType;	
	}
	
	public double[] getValidRange()
	{
		// Returns a fresh two-element array of {min, max}; entries without a range report the
		// field initializers.
		double[] valid = {min, max};
		return valid;
	}
	
	public boolean hasPreference() { return false;}
	
	private Object getValue(Preferences prefs)
	{
		Object result = defaultValue;
		// Returning before any read means storage is never consulted for default-only entries,
		// whatever the key holds.
		if(defaultOnly) return result;
		int i;
		double d;
		boolean b;
		String colorHexString;
		
		// Each branch reads the key with the default as fallback and reboxes the result, so the
		// returned object has the same class as the default.
		if(valueType == int.class)
		{
			i = getDefaultInt();
			i = prefs.getInt( key, i);
			result = new Integer(i);
		}
		else if(valueType == boolean.class)
		{
			b = getDefaultBoolean();
			b = prefs.getBoolean( key, b);
			result = new Boolean(b);
		}
			
		else if(valueType == double.class)
		{
			d = getDefaultDouble();
			d = prefs.getDouble( key, d);
			result = new Double(d);
		}
		
		else if(valueType == Color.class)
		{
			// The default is turned into the same decimal RGB string that setColor writes, so the
			// fallback and a stored value are parsed along one path.
			colorHexString = String.valueOf(((Color)defaultValue).getRGB());
			colorHexString = prefs.get( key, colorHexString);		
			result = new Color( Integer.parseInt( colorHexString));	
		}
		
		else Aku.log.severe("Unsupported type in AkuPrefsEnum::get() :"+valueType);
	return result;
	}
	
	public boolean isStoredDefault() {
		boolean b = false;
		if(hasPreference()) {

			
		}
		return b;
	}
	
	public boolean isValid( double d)
	{
		// Inclusive on both ends; inValidRange reaches the same result through getValidRange.
		return d >= this.min && d <= this.max;
	}
	
	public void set(Preferences prefs, Object value)
	{		
		// The constructors only assign primitive classes, String, Color or UnitType, so double,
		// int and boolean entries are handled by the primitive branches.
		Class<?> c = getType();
		
		try
		{
			
		// The value must match the entry's type; any other object raises ClassCastException, which
		// is rethrown below as IllegalArgumentException.
		if(c.equals( String.class)) prefs.put(key, (String)value);
		
		else if(c.equals( Double.class)) {
			Double d = (Double)value;
			prefs.putDouble(key, d.doubleValue());
		}
		
		else if(c.equals( double.class)) {
			Double d = (Double)value;
			prefs.putDouble(key, d.doubleValue());
		}
		
		else if(c.equals( int.class)) {
			Integer i = (Integer)value;
			prefs.putInt( key, i.intValue());
		}
		
		else if(c.equals( Integer.class)) {
			Integer i = (Integer)value;
			prefs.putInt( key,  i.intValue());
		}
		
		else if(c.equals( Float.class)){
			Float f = (Float)value;
			prefs.putFloat(key, f.floatValue());
		}
		
		else if(c.equals( boolean.class)) {
			Boolean b = (Boolean)value;
			prefs.putBoolean( key, b.booleanValue());
		}
		
		else if(c.equals( Boolean.class)) {
			Boolean b = (Boolean)value;
			prefs.putBoolean( key, b.booleanValue());
		}
		
		else if(c.equals( Color.class ))
		{	
			Color colorBoard = (Color)value;
			String colorString = String.valueOf( colorBoard.getRGB());
			prefs.put( key, colorString );
		}
		else throw new IllegalArgumentException("Unsupported type \""+c.getName()+"\" in AkukPrefsEnum::set");
		}
		catch( ClassCastException e) {
			// Wraps cast failures, e.g. passing Integer.valueOf(5) for the double entry
			// CUTTER_DIAM. A null value throws NullPointerException, which this catch does not
			// convert.
			throw new IllegalArgumentException("ClassCastException in AkukPrefsEnum::set");
		}
	}
	
	public boolean inValidRange( double d)
	{
		double min = getValidRange()[0];
		double max = getValidRange()[1];
		// Uses the same inclusive test as isValid, e.g. for X_TAIL_STOP the values 0.0 and 300.0
		// pass and 300.1 fails.
		boolean ok = (d < min || d > max) ? false : true;
		return ok;
	}
	
	/**
	 * Returns the storage key instead of the constant name, so valueOf(toString()) does not
	 * round-trip; getEnum maps keys back to constants.
	 */
	public String toString() {  return key; }

	public String key() { return key;}
	public void remove() {
		
	}
}
