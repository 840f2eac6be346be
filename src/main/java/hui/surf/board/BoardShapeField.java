/*
 * The fields of a BoardShape as keys of its JSON form (AkuBrdJSONEncoder). Where BoardIO's .brd key map
 * names the field, the key is that property name.
 */
package hui.surf.board;

/**
 * Names each BoardShape field with a fixed string key, kept in the private key field and returned
 * by key(). Code refers to a field by its constant, while the key string is what callers get back,
 * so the two need not agree in spelling or case. Renaming a constant leaves its key unchanged.
 * There is no lookup from key to constant here; finding one means scanning values().
 */
public enum BoardShapeField {
	AKU_BIRD_BOARD_ID("akubirdBoardID"),
	AKU_BIRD_LAST_UPDATE("akubirdLastUpdate"),
	AKU_BIRD_MODEL_ID("akubirdModelID"),
	AUTHOR("author"),
	AW_ANGLE("awAngle"),
	AW_DIST("awDist"),
	BLANK_FILE("blankFile"),
	BLANK_PIVOT("blankPivot"),
	BLANK_TAIL_POS("blankTailPos"),
	/**
	 * The constant's spelling differs from its key; only the key string is returned by key().
	 */
	BOARD_PVIOT("boardPivot"),
	BOARD_START_POS("boardStartPos"),
	BOTTOM_CUTS("bottomCuts"),
	BOTTOM_PROFILE("bottomProfile"),
	BOT_RAIL_ANGLE("botRailAngle"),
	BOT_RAIL_CUTS("botRailCuts"),
	BOT_STRINGER_EXTRA_Z("botStringerExtraZ"),
	CHECKSUM("checkSum"),
	COMMENTS("comments"),
	CONTROLLER("controller"),
	CURRENT_UNITS("currentUnits"),
	/**
	 * Keys may be abbreviations, as here and at MACHINE_OUTPUT_FOLDER and CUTTER_DIAMETER, so
	 * match keys character for character rather than by the constant name.
	 */
	CURVE_LENGTH("curvLength"),
	CUTTERS_START_POS("cutterStartPos"),
	CUTTER_DIAMETER("cutterDiam"),
	CUTTER_THICKNESS("cutterThickness"),
	DBL_CUT_BOT_Y("dblCutBotY"),
	DBL_CUT_BOT_Z("dblCutBotZ"),
	DBL_CUT_TOP_Y("dblCutTopY"),
	DBL_CUT_TOP_Z("dblCutTopZ"),
	DELTA_X_MIDDLE("deltaXMiddle"),
	DELTA_X_NOSE("deltaXNose"),
	DELTA_X_TAIL("deltaXTail"),
	DESCRIPTION("description"),
	DOUBLE_CUT_STRINGER("doubleCutStringer"),
	FINS("fins"),
	FIN_TYPE("finType"),
	FIRST_ACTUATOR_X("firstActuatorX"),
	LENGTH("length"),
	MACHINE_OUTPUT_FOLDER("machOutputFolder"),
	MACHINE_VERSION("machVersion"),
	MAX_ANGLE("maxAngle"),
	MODEL_NAME("modelName"),
	NAME("name"),
	NOSE_ANGEL_WINGS("noseAngelWings"),
	NOSE_LENGTH("noseLength"),
	NOSE_MARGIN("noseMargin"),
	NOSE_ROCKER("noseRocker"),
	NOSE_ROCKER_ONE_FOOT("noseRockerOneFoot"),
	/**
	 * Mixed case in the constant name does not affect the key, which is all lowercase.
	 */
	OUTlINE("outline"),
	PASSWORD("password"),
	RAIL_CUTS("railCuts"),
	RAIL_SPEED("railSpeed"),
	RAIL_START_ANGLE("railStartAngle"),
	REGULAR_SPEED("regularSpeed"),
	RIDER("rider"),
	SAFETY_ANGLE("safetyAngle"),
	SECOND_ACTUATOR_X("secondActuatorX"),
	SECURITY_LEVEL("securityLevel"),
	SHOW_ORIGINAL_BOARD("showOriginalBoard"),
	SLICES("slices"),
	STRINGER_SPEED("stringerSpeed"),
	STRINGER_SPEED_BOT("stringerSpeedBot"),
	STRUT1("strut1"),
	STRUT2("strut2"),
	TAIL_ANGEL_WINGS("tailAngelWings"),
	TAIL_LENGTH("tailLength"),
	TAIL_MARGIN("tailMargin"),
	TAIL_ROCKER("tailRocker"),
	TAIL_ROCKER_ONE_FOOT("tailRockerOneFoot"),
	THICKNESS("thickness"),
	THIRD_ACTUATOR_X("thirdActuatorX"),
	TOP_CUTS("topCuts"),
	TOP_PROFILE("topProfile"),
	TOP_SHOULDER_ANGLE("topShoulderAngle"),
	TOP_SHOULDER_CUTS("topShoulderCuts"),
	TO_TAIL_SPEED("toTailSpeed"),
	VERSION("version"),
	WIDTH("width");

	/**
	 * Set once in the constructor and final, so each constant's key cannot change at run time.
	 */
	private final String key;

	private BoardShapeField(String key) {
		this.key = key;
	}

	public String key() {
		return key;
	}
}
