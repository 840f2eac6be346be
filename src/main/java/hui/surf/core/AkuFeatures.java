package hui.surf.core;

public enum  AkuFeatures
{
	//	BOARD / Parameters Tab 	
	BRX								("1"								),  						// BaseRockerX
	AUTO_ADJUST_ROCKER 				("2"								),
	BIOLOS_FOOT_MARKS 				("3"								),
	//	User Input / Input TAB - Surf and Tail specific
	OPEN_OTHER_BOARD_FORMATS 		("4"								), 						// Open Cloudsurf and IA boards
	BOARD_MANAGER 					("5"								),						// Scale, Rotate, Mirror commands
	AREA_PROFILE 					("6"								), 						// Area Profile Calculation
	RAIL_THICKNESS 					("7"								), 						// Supports user override of rail thickness and overhang
	STL_EXPORTS 					("10"								), 						// Export zFinal of Tail, Sufer, and Combined Board
	// Surfer Tab
	EPS_DOUBLE_CUT 					("12"								), 						// Supports user definition of Epoxy Stringer Cut
	ANGEL_WINGS_CONTROL 			("13"								), 						// Sanding of nose and tail angle wings
	// Output Tab - Production specific
	PRODUCTION_WINDOW 				("14"								), 						// Show Production Window after board is exported.
	MULTIPLE_CUTTING_FILES  		("15"								), 						// Control the number of cutting files.
	OVERSIZE_CUTS 					("16"								), 						// Oversize X and Y Cuts for small boards
	BOTTOM_RAIL_CUT 				("17"								), 						// Add Bottom Rail Cut
	ONE_MM_DELTA_TAIL 				("18"								), 						// Allows left down/right up cuts
	TOOLPATH_PREVIEWS 				("19"								), 						// Previews of all cutting files
	// Right Hand Info Panel
	BLANK_DIFF 						("20"								), 						// Show user cut blank versus Aku	
	AUTOFIT_BLANK 					("21"								), 						// Show user cut blank versus Aku and Autofit on blank

	// Preferences Tab
	DRAGGABLE_BNB 					("22"								), 						// Draggable Bottom and Bay
	NATIVE_FILE_DIALOG 				("23"								), 						// Native File Dialog / My Computer / Finder
	// Main Application
	OFFLINE_ACTIVATION 				("24"								), 						// Utility to activation an Aku without being online.
	SAVING							("25"								), 						// Save Board
	NATIVE_SAVE_DIALOG 				("26"								), 						// Native Save Dialog / My Computer / Finder
	// Processing MSS files via Batch.
	MULTIPLE_MSS 					("27"								), 						// Processing multiple MSS files
	// Export Files
	STEP_EXPORTS 					("41"								), 						// Export Files
	PDF_EXPORTS 					("42"								), 						// Outputs boards in PDF format (3D and 2D)
	OBJ_EXPORTS 					("43"								), 						// Outputs boards in OBJ file format
	OFFSET_CUTS						("Enable an X & Y offset to be added to cut file coordinates.", 
																		"44"								),	
	DNC_COMMENTS					("45"								),
	MSS_IMPORT_EXPORT				("MSS_IMPORT_EXPORT",				"46"								),
	PREFERENCES_IMPORT_EXPORT		("PREFERENCES_EXPORT",				"47"								),
	ALIGNMENT_CUTS					("ALIGNMENT CUTS",					"48"								),
	POSTERS							("POSTERS",							"100"								),
	DEFAULT_MSS						("DEFAULT_MSS",						"101"								), // " -validate 2" on .Mss file.
	VALIDATE_BUTTON					("VALIDATE_MSS",					"102"								), // "Validate" button on Surf Model Tab
	GCODE_PREVIEW					("GCODE_PREVIEW",					"104"								),
	;
	
	private String code;
	private String description;

	AkuFeatures(String code)
	{
		this.code = code;
	}
	
	AkuFeatures(String description, String code)
	{
		this.code = code;
		this.description = description;
	}
	
	public String 	getCode()
	{
		return new String(this.code);
	}
	
	public String 	getDescription()
	{
		return this.description;
	}

	@Override
	public String 	toString() 
	{
		return this.code;
	}
		
}
