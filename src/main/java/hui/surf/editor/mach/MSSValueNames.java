package hui.surf.editor.mach;

/**
 * Key names used for MSS values, with the matching MSS key where there is one.
 */
public enum MSSValueNames {
	AngelWingAngle( "Angel-Wing-Angle","angleWingAngle"),
	AngelWingDistance( "Angel-Wing-Distance","angleWingDist"),
	MachineFileDirectory( "Machine-File-Directory","machOutputFolder"),
	MachineLength( "Machine-Length", "MachLength"),
	MssFileFormatVersion("MssExportFileFormatVersion"),
	MssGroups( "MSS-Groups" ),
	MssNames( "MSS-Names" ),
	MssValues( "MSS-Values" ),
	Name( "Name" ),
	SafetyAngle( "Safety-Angle", "safetyAngle" ),
	Strut1X( "Strut-1-X", "xFirstStrut"),
	Strut1Z( "Strut-1-Z", "zFirstStrut"),
	Strut2X( "Strut-2-X", "xSecondStrut" ),
	Strut2Z( "Strut-2-Z", "zSecondStrut"),
	TailStopX( "TailStop-X", "xTailStop"),
	TailStopZ( "TailStop-Z"),
	CutterDiameter("Cutter-Diameter", "cutterDiam"),
	CutterThickness( "Cutter-Thickness", "cutterThickness"),
	ZHome("Z-Home", "zHome"),
	TopCuts("Top-Cuts", "topCuts"),
	BotCuts("Bottom-Cuts", "botCuts"),
	TopRailCuts("Top-Rail-Cuts", "shoulderCuts"),
	BottomRailCuts("Bottom-Rail-Cuts", "botRailCuts"),
	TopRailAngle("Top-Rail-Angle", "topShAngle"),
	BottomRailAngle("Bottom-Rail-Angle", "botRailAngle"),
	GeneralSpeed("General-Speed", "generalSpeed"),
	ToTailSpeed("To-Tail-Speed", "toTailSpeed"),
	StringerTopSpeed("Stringer-Top-Speed", "stringerTopSpeed"),
	StringerBottomSpeed("Stringer-Bottom-Speed", "stringerBotSpeed"),
	RailSpeed("Rail-Speed", "railSpeed"),
	NoseAngelWings("Nose-Angel-Wings", "noseAngelWings"),
	TailAngelWings("Tail-Angel-Wings", "tailAngelWings"),
	FirstActuatorX( "First-Actuator-X", "firstActuatorX" ),
	SecondAcutatorX( "SecondActuator-X", "secondActuatorX" ),
	ThirdActuatorX( "Third-Actuator-X", "thirdActuatorX" )
	;

	private String key;
	// null when there is no matching MSS key
	private String mssKey;

	/**
	 * @param s			- the key name
	 */
	private MSSValueNames( String s ){
		this.key = s;
	}

	/**
	 * @param s			- the key name
	 * @param mssKey	- the matching MSS key
	 */
	private MSSValueNames( String s, String mssKey ){
		this.key = s;
		this.mssKey = mssKey;
	}

	public String key() {
		return new String(key);
	}

	public String mssKey(){
		return mssKey != null ? new String(mssKey) : null;
	}

	@Override
	public String toString() {
		return key();
	}

	/**
	 * Scan the names to find the one that has the key
	 * @param name		- the key to look for
	 * @return 	the matching value, or null if none
	 */
	public static MSSValueNames findByKey( String name ) {
		MSSValueNames[] keys = MSSValueNames.values();
		MSSValueNames foundName = null;
		for( MSSValueNames recipeName : keys ) {
			if( recipeName.key().equals(name)) {
				foundName = recipeName;
				break;
			}
		}
		return foundName;
	}
}
