/*
 * Turns a BoardShape into a cutter program for one side of the board. The program is written as
 * native "ZM"/"VS" commands, as GCode, or as comma-separated model points for a 3D preview.
 * Construction runs setParams to derive offsets, speeds and strut tilts, builds a top and a bottom
 * contour for every slice with Contours, and records for several angles the lowest contour index
 * at which any non-singular slice reaches that angle. writeMachFile then writes a header, an entry
 * move, the stringer cut from writeFirstPath, a sweep of writePath calls with alternating
 * direction, a lift, a second sweep from index 0, and exit moves. makePath leaves the start and
 * end of the path it just built in firstX/lastX and related fields, and writePath keeps that path
 * in previousPath, so the lift, exit, nose cut and joins between paths depend on paths being built
 * in order.
 */
package hui.surf.board;

import hui.surf.board.geom.BSplineFunction;
import hui.surf.board.geom.BadContourException;
import hui.surf.board.geom.Contours;
import hui.surf.board.geom.FunctionDouble;
import hui.surf.board.geom.Slice;
import hui.surf.core.Aku;
import hui.surf.geom.CurvePoint;
import hui.surf.machine.CutInstruction;
import hui.surf.util.ArrayString;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

//---------------------------------------------------------------
//	Converts a BoardShape to a cut file read by the machine.
//
//	Data is read from a BoardShape class instance.
//	Parameters are then calculated and the cut paths are written
//	either in the native format or as GCode.
//---------------------------------------------------------------

public class MachineWriter8 implements MachineWriter {

	public static final String MACHINE_WRITER_VERSION = "MachineWriter8";

	/**
	 * Replaced at the start of each writeMachFile call by whether the board's controller supports
	 * semicolon comments; writeComment writes nothing while it is false.
	 */
	private boolean writeComments = true;

	//	input parameters
	public File file;
	private static final boolean divotFixApr2013 = true;
	private static final boolean debug = false;

	// output parameters
	String outFileExt = ".plt";
	/**
	 * Appended to the base filename before outFileExt when no explicit file is set, so "board"
	 * becomes "board_top.plt" in native mode or "board_top.dnc" in GCode mode.
	 */
	public static final String topFileSuffix = "_top";
	public static final String bottomFileSuffix = "_bot";
	public static final String EMPTY_STRING = "";
	public static final String SPACE = " ";
	/**
	 * Prefix that writeComment prints before the comment text.
	 */
	public static final String SINGLE_LINE_COMMENT_START = "; ";
	/**
	 * These four hold the native format's values; the main constructor swaps them for GCode forms
	 * (empty move prefix and line end, "F" speed prefix) when gCode is true.
	 */
	public String	FIRST_LINE = "PU0,0;";
	public String	SPEED_PREFIX = "VS";
	public String	MOVE_PREFIX = "ZM";
	public String	LINE_END = ";";								// line end for GCode is blank
	/**
	 * setParams uses these only when the board reports a cutter thickness of 0: the larger value
	 * for a semicircular blade, the other otherwise.
	 */
	public static final double	DEFAULT_BLADE_THICKNESS	= 0.8;
	public static final double	DEFAULT_NEW_BLADE_THICKNESS	= 1.2;
	public static final String DEFAULT_S3D_FILE = "/home/user/Surf/sample/step1.s3d";
	/**
	 * Default speeds, in the units written after SPEED_PREFIX. setParams replaces the stringer and
	 * regular speeds with non-zero board values, and writeSpeed multiplies every speed by 60 in
	 * GCode, so 300 becomes F18000.
	 */
	public static final int	DEFAULT_DROP_SPEED		= 300;
	public static final int	DEFAULT_STRINGER_SPEED	= 10;
	public static final int	DEFAULT_STRINGER_SPEED_BOT	= 10;
	public static final int	DEFAULT_REGULAR_SPEED = 300;
	public static final int	DEFAULT_CUTOFF_SPEED = 20;
	/**
	 * makePath samples at DELTA_X_TAIL while x is below TAIL_LENGTH and at DELTA_X_NOSE once x
	 * exceeds board length minus NOSE_LENGTH. With a zero tail length the tail zone is empty.
	 */
	public static final double	DEFAULT_TAIL_LENGTH = 0.0;		// mm
	public static final double	DEFAULT_NOSE_LENGTH = 20.;		// mm
	public static final double	DEFAULT_DELTA_X_TAIL = .5;		// mm
	public static final double	DEFAULT_DELTA_X_MIDDLE = 1.;	// mm
	public static final double	DEFAULT_DELTA_X_NOSE = .5;		// mm
	public static final double	DEFAULT_DELTA_Y_FRAC = .02;
	public static final double	DEFAULT_DELTA_DIST_SQ = .01;
	public static final double	DEFAULT_DELTA_THETA	= 0.08726638888888888;	// about 5 degrees
	public static final double	DEFAULT_DELTA_TIME = .005;
	/**
	 * Replaced by board.cutterStartPos[2] in setParams when that array is present; machZBoardZero
	 * and machZBoardZeroBottom are both measured from it.
	 */
	public static final double	DEFAULT_Z_ZERO_HEIGHT = 39.45;
	/**
	 * Default point counts per region. setParams takes the top, bottom and shoulder counts from
	 * the board when they are non-zero, but always takes the rail counts from it.
	 */
	public static final int		DEFAULT_NUM_TOP_CONTOUR_POINTS = 30;
	public static final int		DEFAULT_NUM_TOP_SHOULDER_POINTS = 6;
	public static final int		DEFAULT_NUM_BOT_CONTOUR_POINTS = 30;
	public static final int		DEFAULT_NUM_BOT_RAIL_CONTOUR_POINTS = 6;
	public static final int		DEFAULT_NUM_TOP_RAIL_CONTOUR_POINTS = 10;
	public static final int		DEFAULT_NUM_BEZIER_POINTS = 2000;
	/**
	 * Extra tail sample x values that extendXsZsAndThetas inserts between slice 0 and slice 1.
	 * xExtensionSize counts only those smaller than slice 1's x, and their ascending order keeps
	 * the combined x array increasing.
	 */
	public static final double[] X_TAIL_EXTENSION_PTS = new double[]{.1, .2, .5, 1., 2., 4.};

	private	String	S3D_FILE						= DEFAULT_S3D_FILE;
	private	int			DROP_SPEED					= DEFAULT_DROP_SPEED;
	private	int			STRINGER_SPEED				= DEFAULT_STRINGER_SPEED;
	private int			STRINGER_SPEED_BOT	= DEFAULT_STRINGER_SPEED_BOT;
	private int			CUTOFF_SPEED				= DEFAULT_CUTOFF_SPEED;
	private int			REGULAR_SPEED				= DEFAULT_REGULAR_SPEED;
	/**
	 * Set by setParams to two thirds of REGULAR_SPEED with integer division, e.g. 300 gives 200.
	 * It is the default rail speed and the per-path speed of the eps sweep.
	 */
	private int			SLOW_SPEED;
	/**
	 * Starts at half the default regular speed, 150, but setParams overwrites it with the board's
	 * rail speed or SLOW_SPEED.
	 */
	private int			BOT_RAIL_SPEED				= REGULAR_SPEED / 2;
	private int			TOP_RAIL_SPEED;												// speed for when cutting parallel to rail on top side.
	/**
	 * With Aku.enabled("18") the tail zone spans 10 mm and the step sizes below become finer;
	 * otherwise the defaults apply.
	 */
	private double	TAIL_LENGTH					= Aku.enabled("18") ? 10. : DEFAULT_TAIL_LENGTH;		// mm
	private	double			NOSE_LENGTH					= DEFAULT_NOSE_LENGTH;
	private	double	DELTA_X_TAIL				= Aku.enabled("18")? .1:DEFAULT_DELTA_X_TAIL;		// mm
	private	double	DELTA_X_MIDDLE				= Aku.enabled("18")? .2:DEFAULT_DELTA_X_MIDDLE;	// mm
	private	double	DELTA_X_NOSE				= Aku.enabled("18")? .2:DEFAULT_DELTA_X_NOSE;		// mm
	/**
	 * Coarser steps that setControllerDeltaX copies into the DELTA_X fields for the AKU_C1 and
	 * APS3000 controllers.
	 */
	private double	DELTA_X_TAIL_OLD_CONTROLLER		= .2;		// mm
	private double	DELTA_X_MIDDLE_OLD_CONTROLLER	= .4;		// mm
	private double	DELTA_X_NOSE_OLD_CONTROLLER		= .2;		// mm
	private	double	DELTA_Y_FRAC				= DEFAULT_DELTA_Y_FRAC;
	private	double	DELTA_DIST_SQ				= DEFAULT_DELTA_DIST_SQ;
	private	double	DELTA_TIME					= DEFAULT_DELTA_TIME;
	private	double	DELTA_THETA					= DEFAULT_DELTA_THETA;
	private	double	COS_DELTA_THETA				= Math.cos(DEFAULT_DELTA_THETA);
	private	double	DELTA_X						= DEFAULT_DELTA_X_MIDDLE;					// mm
	private	int			NUM_TOP_CONTOUR_POINTS		= DEFAULT_NUM_TOP_CONTOUR_POINTS;
	private	int			NUM_TOP_SHOULDER_POINTS		= DEFAULT_NUM_TOP_SHOULDER_POINTS;
	private	int			NUM_BOT_CONTOUR_POINTS		= DEFAULT_NUM_BOT_CONTOUR_POINTS;
	private	int			NUM_BOT_RAIL_CONTOUR_POINTS	= DEFAULT_NUM_BOT_RAIL_CONTOUR_POINTS;
	private	int			NUM_TOP_RAIL_CONTOUR_POINTS	= DEFAULT_NUM_TOP_RAIL_CONTOUR_POINTS;
	/**
	 * Sum of the five region defaults, 30 + 6 + 30 + 6 + 10 = 82; setParams recomputes it from the
	 * counts it loads.
	 */
	private	int			NUM_CONTOUR_POINTS			= DEFAULT_NUM_TOP_CONTOUR_POINTS + DEFAULT_NUM_TOP_SHOULDER_POINTS + DEFAULT_NUM_BOT_CONTOUR_POINTS
			+ DEFAULT_NUM_BOT_RAIL_CONTOUR_POINTS + DEFAULT_NUM_TOP_RAIL_CONTOUR_POINTS;
	private	int			NUM_BEZIER_POINTS			= DEFAULT_NUM_BEZIER_POINTS;

	/**
	 * calcTopTailMargin returns the first x at which the outline half-width reaches this value.
	 */
	private	final double	halfPlugWd					= 0.8;// half-width of mounting plug cut (mm).
	/**
	 * Set by setParams when the board has zero bottom rail cuts; writePath then sets no angel-wing
	 * flags for bottom paths.
	 */
	private boolean hardBotRail;												// true if there are no bottom rail cuts.
	/**
	 * Set by setParams when the board's top shoulder angle or bottom rail angle exceeds 90
	 * degrees. writeMachFile then moves the cutter sideways past the outline before lifting, at
	 * both the lift and the exit steps.
	 */
	private boolean past90TopCutting = false;						// true if cutting at an angle past 90, at top
	private boolean past90BotCutting = false;						// true if cutting at an angle past 90, at bottom
	private boolean	s3dFile						= false;
	private boolean gCode = false;																// if true write GCode rather than the native format
	private boolean angelWings = true;
	private boolean noseAngelWings = true;						//	if true, make angel wings on nose
	private boolean	tailAngelWings				= true;
	private boolean	cutOffAngelWings			= false;
	/**
	 * With its initial value true, the constructor replaces rounded3percent by rounded6_5percent.
	 */
	private boolean	angel3percentEquals6percent = true;				// true if the 3% angel wing distance is replaced by the 6.5% one.
	/**
	 * When true, writeMachFile adds a slow sweep from the last contour index down to 1 before the
	 * regular sweep.
	 */
	private boolean	eps							= false;						// true if cutting edge-to-edge rather than in parallel lines.
	private boolean	semicircularBlade			= false;						// true if machine setup with semicircular blade
	private boolean reversibleSpin			= true;
	/**
	 * makePath stops once x passes board length minus this margin. writeFirstPath sets it to 0 for
	 * the top stringer path and restores it afterwards.
	 */
	private	double			noseMargin					= 0.;
	private static final double TAIL_FEATHER_X_ADJ	= Aku.enabled("18")? .1:.5;
	/**
	 * Distance from the tail at which paths begin. writeMachFile resets it to .05 for bottom cuts
	 * and, with Aku.enabled("18"), to calcTopTailMargin() for top cuts; the new value stays for
	 * later calls on the same instance.
	 */
	private	double			tailMargin					= Aku.enabled("18")? .1:.5;
	/**
	 * Start and end of the most recent path built by makePath. The first-point fields come from
	 * the first sample (for the bottom, from the prepended tail point), and the last-point fields
	 * are overwritten at every sample, so afterwards they hold the final one. writeMachFile reads
	 * them for the lift and exit moves; writeNoseCut reads lastXAdj and lastZ.
	 */
	private	double	firstX, firstY,  firstZ;
	private	double	lastX, lastXAdj, lastY, lastZ;

	// for adjusting path when cut width "runs out"
	private boolean doAdjustShortCut = false;
	private	double			Z_ZERO_HEIGHT				= DEFAULT_Z_ZERO_HEIGHT;
	public static final double TAIL_X_SAFETY = 1.5;
	/**
	 * Half the board's cutter diameter, set in setParams. makePath offsets each contour point by
	 * this radius along the tangent angle.
	 */
	private	double			bladeRadius;
	private	double			bladeThickness;
	/**
	 * setParams sets this to 3, so the edge-to-edge rocker passes that writeMachFile guards with
	 * cutType == 1 are not written while it keeps that value.
	 */
	private int cutType;
	private double topShoulderEndAngle = 90.0;
	private static final double topShoulderStartAngle = 25.0;
	private static final double midRailTopAngle = 95.0;
	private static final double midRailBotAngle = 85.0;
	/**
	 * Lowest contour index, over all non-singular slices, at which the top contour first lies on
	 * or below the line at the named angle; the safety and angel-wing angles come from the board.
	 * The value stays 1000000 when no slice qualifies.
	 */
	private int index45deg;
	private int index60deg;
	private int index90deg;
	private int index120deg;
	private int indexSafetyAngle;
	private int indexAWAngle;
	/**
	 * The same indices for the bottom contours, for which findIndex mirrors the contour's second
	 * coordinate.
	 */
	private int index45degBot;
	private int index60degBot;
	private int index90degBot;
	private int index120degBot;
	private int indexSafetyAngleBot;
	private int indexAWAngleBot;
	/**
	 * Each is half of a rounded, doubled percentage of board length, so the values fall on 0.5 mm
	 * steps. For length 1833, 0.06 * 1833 = 109.98 rounds to 110, giving 55.0 for the 3% value.
	 */
	private double rounded3percent;
	private double rounded6_5percent;
	private double rounded10percent;
	private double rounded13percent;
	/**
	 * Angel-wing distance taken from the board; writePath uses it as the distance a path stops
	 * short of the tail or nose.
	 */
	private double awDist;
	private String filename;

	// fixed parameters after initialization;
	private	BoardShape	board;
	/**
	 * Machine x of the board tail, board.boardStartPos[0]; model x plus this gives machine x for
	 * top cuts.
	 */
	private	double			xOffset;
	/**
	 * Bottom-cut counterpart of xOffset. It is xOffset plus the blade thickness, or with a
	 * semicircular blade xOffset plus half the thickness plus xOffsetBotFineCorrection, e.g. 1.2 /
	 * 2 - 0.1 = 0.5 past xOffset.
	 */
	private double xOffsetBot;
	private double xOffsetBotFineCorrection = -0.1;
	/**
	 * Added to the semicircular-blade start x in writeBotTailChop.
	 */
	private double xOffsetBotChopCorrection = 0.3;
	private double	halfLength;
	/**
	 * board.boardStartPos[2] minus the bottom profile at x = 0; machZBoardZero subtracts it from
	 * Z_ZERO_HEIGHT.
	 */
	private double	boardToBase;
	private double	machZBoardZero;											// mach Z of board when it is sitting on other blank.
	/**
	 * Machine z reference for bottom cuts: Z_ZERO_HEIGHT less the height of the board's top above
	 * the first strut. Bottom path z values are this plus a model height.
	 */
	private double	machZBoardZeroBottom;
	/**
	 * Sine of the slope of the line from strut 1 to strut 2 in the x-z plane.
	 */
	private double	sinStrutPivot;
	private double xStrut1;
	/**
	 * boardXStrut1 is strut 1's x in bottom-cut board coordinates, sinBottomTilt is the sine of
	 * the board top's slope between the struts, and sinPivot is the sine of minus the board pivot.
	 * Bottom heights subtract (x - boardXStrut1) times each of the two tilt sines.
	 */
	private double boardXStrut1, sinBottomTilt, sinPivot;
	/**
	 * Length by which the board plus its head offset overruns the machine length, and 0 otherwise.
	 * It is a floor for noseAdd and, when positive, suppresses the top nose cut.
	 */
	private	double minNoseCutoff = 0.;

	/**
	 * Indexed [slice][contour point][component]: makePath reads components 0 and 1 for the tangent
	 * angle, 2 for y and 3 for z. writeMachFile points contours at the top or bottom set before
	 * any path is built.
	 */
	private	double[][][] contours;
	private	double[][][] topContours;
	private	double[][][] bottomContours;

	// DXF generation
	public boolean dxf = false;
	/**
	 * Receives one vertex per point of top paths cut tail to nose when dxf is true, and is
	 * finished at the end of writeMachFile when it is not null.
	 */
	private	DXFWriter dxfWriter;

	private static final boolean DEBUG_Y_PATH = false;

	/**
	 * When true, makePath appends (x, value) pairs to the three lists below, and writePath writes
	 * them to filename + "_y", "_z" or "_th" + the path number + ".dat". The lists must exist
	 * before this is set.
	 */
	private boolean makeYDebugPath;
	private List<double[]> yDebugPath, zDebugPath, thetaDebugPath;

	// 3D data, used with preview
	private boolean threeDData = false;

	// GCode line max length is 256 chars.
	public static final int MAX_GCODE_LINE_LENGTH = 256;

	/**
	 * Path most recently built by writePath or writeFirstPath. adjustShortCut,
	 * adjustShortCutUsingNext and the bottom drop-in check in makePath read its point at the
	 * matching end; writeMachFile clears it before each sweep.
	 */
	private List<double[]> previousPath;

	/**
	 * Path number that writePath records while Debug.cutNumbers is on, for the log in
	 * extendXsZsAndThetas.
	 */
	private int CUT = -1;

	/**
	 * Static switches shared by all instances: extra point columns in top and bottom paths,
	 * cut-number lines, and log messages. The static block turns them all off when the class
	 * loads.
	 */
	static class Debug {
		static boolean extraDataTop = false;
		static boolean extraDataBot = false;
		static boolean cutNumbers = false;
		static boolean isOn = false;

		static void on() {
			extraDataTop = true;
			extraDataBot = true;
			cutNumbers = true;
			isOn = true;
		}
		static void off() {
			extraDataTop = false;
			extraDataBot = false;
			cutNumbers = false;
			isOn = false;
		}
	}
	static {
		Debug.off();
	}

	/**
	 * Defaults to GCode output.
	 */
	public MachineWriter8(	String filename, BoardShape board) throws BadContourException {
		this (filename, board, true);
	}

//////////////////////////////////////////////////////////////
//	public functions
//////////////////////////////////////////////////////////////

	/**
	 * For GCode
	 */
	public MachineWriter8(	String filename, BoardShape shape, boolean gCode)
	throws BadContourException {
		// Enables both nose and tail angel wings with a standard blade.
		this (filename, shape, gCode, true, false);
	}

	public MachineWriter8(	String filename, BoardShape shape, boolean gCode, boolean angelWings,
			boolean noseAngelWings) throws BadContourException {
		// The nose flag is angelWings && noseAngelWings and the tail flag is angelWings alone, so
		// (true, false) gives wings at the tail only, and angelWings false turns both off.
		this (filename, shape, gCode, angelWings && noseAngelWings, angelWings, false);
	}

	public MachineWriter8(	String filename, BoardShape shape, boolean gCode, boolean noseAngelWings,
			boolean tailAngelWings, boolean semicircularBlade) throws BadContourException {
		// setParams runs first because the semicircular offset below needs xOffset and
		// bladeThickness, and the contours need the slices made convex.
		setParams(shape, semicircularBlade);
		if (semicircularBlade)
			xOffsetBot = xOffset + bladeThickness / 2 + xOffsetBotFineCorrection;
		this.filename = filename;
		this.gCode = gCode;
		this.noseAngelWings = noseAngelWings;
		this.tailAngelWings = tailAngelWings;
		// angelWings is true when either end has wings.
		this.angelWings = noseAngelWings || tailAngelWings;
		this.semicircularBlade = semicircularBlade;
		// The GCode start homes to 0 and, except on an advanced old machine, first moves to Z0;
		// the output file ends in ".dnc".
		if (gCode) {
			FIRST_LINE = "G0 Z0.\nG0 X0. Y0. Z0.";
			if (Aku.machine.isAdvancedOldMachine()) {
				FIRST_LINE = "G0 X0. Y0. Z0.";
			}
			SPEED_PREFIX = "F";
			MOVE_PREFIX = "";
			LINE_END = "";
			outFileExt = ".dnc";
		}
		// Angles are rounded to whole degrees because findIndex takes an int.
		int safetyAngleRounded = Math.round((float)shape.getSafetyAngle());
		int awAngleRounded = Math.round((float)shape.getAWAngle());
		int indexSafetyAngle, indexAWAngle, index120deg, index90deg, index60deg, index45deg;
		int indexSafetyAngleBot, indexAWAngleBot, index120degBot, index90degBot, index60degBot, index45degBot;
		// Every running minimum starts at 1000000, above any contour index. The first non-singular
		// slice therefore sets it, and an angle that no slice reaches leaves a value no path
		// number matches.
		indexSafetyAngle =
		indexAWAngle =
		index120deg =
		index90deg =
		index60deg =
		index45deg =
		indexSafetyAngleBot =
		indexAWAngleBot =
		index120degBot =
		index90degBot =
		index60degBot =
				index45degBot = 1000000;
		// One contour array per slice, made by Contours with the cutter radius. Top and bottom are
		// stored separately, and writeMachFile picks one set.
		topContours = new double[shape.getSlices().size()][][];
		bottomContours = new double[shape.getSlices().size()][][];
		int counter = 0;
		// calculate cut index
		Contours contourMaker = new Contours(shape, shape.cutterDiam / 2.);
		for (Slice slice : shape.slices) {
			topContours[counter] = contourMaker.makeTopContour(slice).getPoints();
			bottomContours[counter] = contourMaker.makeBottomContour(slice).getPoints();
			if (! slice.singular()) {										// don't use singular slices for these angles.
				// findIndex gives the first point on this slice at or below the angle, and
				// Math.min keeps the earliest index over all slices: slices reaching 45 degrees at
				// indices 12, 10 and 14 give 10.
				indexSafetyAngle = Math.min(indexSafetyAngle, findIndex(topContours[counter], safetyAngleRounded, true));
				indexAWAngle = Math.min(indexAWAngle, findIndex(topContours[counter], awAngleRounded, true));
				index120deg = Math.min(index120deg, findIndex(topContours[counter], 120, true));
				index90deg = Math.min(index90deg, findIndex(topContours[counter], 90, true));
				index60deg = Math.min(index60deg, findIndex(topContours[counter], 60, true));
				index45deg = Math.min(index45deg, findIndex(topContours[counter], 45, true));
				indexSafetyAngleBot = Math.min(indexSafetyAngleBot, findIndex(bottomContours[counter], safetyAngleRounded, false));
				indexAWAngleBot = Math.min(indexAWAngleBot, findIndex(bottomContours[counter], awAngleRounded, false));
				index120degBot = Math.min(index120degBot, findIndex(bottomContours[counter], 120, false));
				index90degBot = Math.min(index90degBot, findIndex(bottomContours[counter], 90, false));
				index60degBot = Math.min(index60degBot, findIndex(bottomContours[counter], 60, false));
				index45degBot = Math.min(index45degBot, findIndex(bottomContours[counter], 45, false));
			}
			counter++;
		}
		this.indexSafetyAngle = indexSafetyAngle;
		this.indexAWAngle = indexAWAngle;
		this.indexSafetyAngleBot = indexSafetyAngle;
		this.index120deg = index120deg;
		this.index90deg = index90deg;
		System.out.println("indexAWAngle = " + this.indexAWAngle);
		System.out.println("indexSafetyAngle = " + this.indexSafetyAngle);
		this.index60deg = index60deg;
		this.index45deg = index45deg;
		this.indexSafetyAngleBot = indexSafetyAngleBot;
		this.indexAWAngleBot = indexAWAngleBot;
		this.index120degBot = index120degBot;
		this.index90degBot = index90degBot;
		this.index60degBot = index60degBot;
		this.index45degBot = index45degBot;
		if (Debug.isOn) {
			Aku.log.info("indexSafetyAngleBot = " + this.indexSafetyAngleBot);
			Aku.log.info("indexAWAngleBot = " + this.indexAWAngleBot);
			Aku.log.info("index120degBot = " + this.index120degBot);
			Aku.log.info("index90degBot = " + this.index90degBot);
			Aku.log.info("index60degBot = " + this.index60degBot);
			Aku.log.info("index45degBot = " + this.index45degBot);
		}
		// Percentages of board length rounded to 0.5. For length 2000, 0.06 * 2000 = 120 gives 60
		// (3%), 0.13 * 2000 = 260 gives 130 (6.5%), 0.2 gives 200 and 0.26 gives 260.
		this.rounded3percent = Math.round(.06  * shape.getLength())/2.;
		this.rounded6_5percent = Math.round(.13 * shape.getLength())/2.;
		this.rounded10percent = Math.round(.2 * shape.getLength())/2.;
		this.rounded13percent = Math.round(.26 * shape.getLength())/2.;
		if (angel3percentEquals6percent) {
			this.rounded3percent = rounded6_5percent;
		}
		this.awDist = shape.getAWDist();
	}

	/**
	 * Writes to the given file directly and takes the board and the preview flag from the cut
	 * instruction; the absolute path still serves as filename for the debug files.
	 */
	public MachineWriter8(File file, CutInstruction ci) throws BadContourException {
	  this(file.getAbsolutePath(), ci.board());
	  this.file = file;
	  this.threeDData = ci.preview();
	}

	/**
	 * Minimal setup without setParams or contours: it makes the slices convex, stores the board
	 * and sets bladeRadius, falling back to 10 when the cutter diameter is not positive.
	 */
	public MachineWriter8(BoardShape board, boolean foo) {
		super();
		board.makeSlicesConvex();
		this.board = board;
		if (board.getCutterDiam() > 0) {
			bladeRadius = board.getCutterDiam() / 2.;
		}
		else {
			bladeRadius = 10.;
		}
	}

	/**
	 * For the AKU_C1 and APS3000 controllers the path steps become the coarser .2 / .4 / .2
	 * values. Other controllers keep the current steps and only have the old-controller fields
	 * reset to those same constants. The chosen steps are logged.
	 */
	private void setControllerDeltaX(BoardShape board) {
		String controller = board.getController();
		AkuControllers tool = AkuControllers.getByName(controller);
		if (tool == AkuControllers.AKU_C1 || tool == AkuControllers.APS3000) {
		  DELTA_X_TAIL = DELTA_X_TAIL_OLD_CONTROLLER;
		  DELTA_X_MIDDLE = DELTA_X_MIDDLE_OLD_CONTROLLER;
		  DELTA_X_NOSE = DELTA_X_NOSE_OLD_CONTROLLER;
		}
		else {
		  DELTA_X_TAIL_OLD_CONTROLLER = .2;
		  DELTA_X_MIDDLE_OLD_CONTROLLER = .4;
		  DELTA_X_NOSE_OLD_CONTROLLER = .2;
		}
		Aku.log.info("Using " + controller + " controller parameters: "
		+ " DeltaX tail =" + DELTA_X_TAIL
		+ " middle =" + DELTA_X_MIDDLE
		+ " nose =" + DELTA_X_NOSE
		 );
	}

	/**
	 * Derives machine geometry and cut settings from the board: blade size, offsets, point counts,
	 * speeds and the strut tilt terms. The main constructor calls it before building contours, and
	 * calling it again overwrites these fields.
	 */
	public void setParams(BoardShape board, boolean semicircularBlade) {
		board.makeSlicesConvex();
		this.board = board;
		setControllerDeltaX(board);
		// A zero thickness falls back to the default for the blade type, e.g. 1.2 for a
		// semicircular blade.
		bladeThickness = board.getCutterThickness();
		if (bladeThickness == 0) {
			if (semicircularBlade)
				bladeThickness = DEFAULT_NEW_BLADE_THICKNESS;
			else
				bladeThickness = DEFAULT_BLADE_THICKNESS;
		}
		if (board.cutterStartPos != null) {
			Z_ZERO_HEIGHT = board.cutterStartPos[2];
		}
		sinPivot = Math.sin(- board.boardPivot);
		xOffset = board.boardStartPos[0];
		// Distance of the board tail from the blank tail. If board length plus this exceeds a
		// positive machine length, the excess becomes minNoseCutoff, e.g. 2000 + 300 - 2200 = 100.
		double boardHeadOffset = xOffset - board.getBlankTailPos()[0];
		if (board.getMachineLength() > 0 && board.length + boardHeadOffset > board.getMachineLength()) {
			minNoseCutoff = board.length + boardHeadOffset - board.getMachineLength();
		}
		if (Debug.isOn)
			Aku.log.info("xOffset = " + xOffset);
		// The constructor may replace this for a semicircular blade.
		xOffsetBot = xOffset + bladeThickness;
		bladeRadius = board.cutterDiam / 2.;
		if (Debug.isOn)
			Aku.log.info("bladeRadius = " + bladeRadius);
		cutType = 3;
		halfLength = board.length / 2.;

		// Zero counts from the board keep the defaults. The rail counts are always taken from the
		// board; a zero bottom rail count also sets hardBotRail and makes both rail counts 0.
		if (board.getTopCuts() != 0) {					// if 0 use default.
			NUM_TOP_CONTOUR_POINTS = board.getTopCuts();
		}
		if (board.getBottomCuts() != 0) {
			NUM_BOT_CONTOUR_POINTS = board.getBottomCuts();
		}
		if (board.getBotRailCuts() == 0) {
			hardBotRail = true;
		}
		NUM_BOT_RAIL_CONTOUR_POINTS = board.getBotRailCuts();
		NUM_TOP_RAIL_CONTOUR_POINTS = NUM_BOT_RAIL_CONTOUR_POINTS;
		if (board.getTopShoulderCuts() != 0) {
			NUM_TOP_SHOULDER_POINTS = board.getTopShoulderCuts();
		}
		if (board.getTopShoulderAngle() > 90) {
			past90TopCutting = true;
		}
		if (board.getBotRailAngle() > 90) {
			past90BotCutting = true;
		}
		NUM_CONTOUR_POINTS = NUM_TOP_RAIL_CONTOUR_POINTS + NUM_BOT_RAIL_CONTOUR_POINTS
		+ NUM_TOP_SHOULDER_POINTS + NUM_TOP_CONTOUR_POINTS + NUM_BOT_CONTOUR_POINTS;

		if (board.getStringerSpeed() != 0) {
			STRINGER_SPEED = board.getStringerSpeed();
		}
		if (board.getStringerSpeedBot() != 0) {
			STRINGER_SPEED_BOT = board.getStringerSpeedBot();
		}
		if (board.getRegularSpeed() != 0) {
			REGULAR_SPEED = board.getRegularSpeed();
		}
		// Uses integer arithmetic: a regular speed of 300 gives 200, and 301 also gives 200.
		SLOW_SPEED = 2 * REGULAR_SPEED / 3;
		if (board.getRailSpeed() > 0) {
			BOT_RAIL_SPEED = board.getRailSpeed();									// set bottom rail speed to value in board.
			TOP_RAIL_SPEED = board.getRailSpeed();
		} else {																							// default for bottom and top rail.
			BOT_RAIL_SPEED = SLOW_SPEED;
			TOP_RAIL_SPEED = SLOW_SPEED;
		}

		// The drop speed follows the regular speed rather than DEFAULT_DROP_SPEED.
		DROP_SPEED = REGULAR_SPEED;

		boardToBase = board.boardStartPos[2] - board.bottomProfile.value(0.);
		machZBoardZero = Z_ZERO_HEIGHT - boardToBase;	// mach Z coordinate to put cutter on base when board is sitting on base.

		// Strut tilt terms: the strut line's slope from the two strut positions, and the board
		// top's slope between the struts in bottom-cut board x. The bottom reference comes from
		// strut 1's z plus the board's bottom profile and thickness there.
		double[] strut1 = board.getStrut1();
		double[] strut2 = board.getStrut2();
		xStrut1 = strut1[0];
		boardXStrut1 = xStrut1 - xOffsetBot;
		sinStrutPivot = Math.sin(Math.atan2(strut2[2] - strut1[2], strut2[0] - xStrut1));
		sinBottomTilt = Math.sin(Math.atan2(board.top(strut2[0] - xOffsetBot) - board.top(boardXStrut1), strut2[0] - xStrut1));
		machZBoardZeroBottom = Z_ZERO_HEIGHT - (strut1[2] + board.bottomProfile.value(xStrut1 - xOffsetBot) + board.thickness(xStrut1 - xOffsetBot));
	}

	/**
	 * Variant of java.lang.Math.acos() that always returns an answer:
	 * values above 1 give 0 and values below -1 give PI.
	 */
	public static double arccos(double x) {
		if (x > 1) {
			return 0;
		}
		else if (x < -1){
			return Math.PI;
		}
		else {
			return Math.acos(x);
		}
	}

	/**
	 * <br>
	 * Look for repeated consecutive values in the input array and
	 * return an array with only one value for each set of repeated
	 * consecutive values.
	 * <br>
	 */
	public static double [] removeDuplicates(double [] input) {
		int len = input.length;
		if (len == 0)
			return input;
		// The first pass counts runs of equal values. When there are no consecutive repeats the
		// input array itself is returned; otherwise a new array holds the first value of each run,
		// e.g. {1, 1, 2, 2, 2, 1} becomes {1, 2, 1}.
		int count = 1;
		for (int i = 1; i < len; i++) {
			if (input[i] != input[i-1]) {
				count++;
			}
		}
		if (count == len)
			return input;
		double [] result = new double[count];
		result[0] = input[0];
		int j = 1;
		for (int i = 1; i < len; i++) {
			if (input[i] != input[i-1]) {
				result[j++] = input[i];
			}
		}
		return result;
	}

	/**
	 * Height of the top of the stringer above the base at the given
	 * x-coordinate along the stringer.
	 *
	 * @param x the x coordinate along the stringer in mm
	 * @return The height in mm
	 */
	public double stringerTopToBase(double x) {
		// The pivot term tilts heights about the board's middle: with sinPivot 0.01, a point 100
		// past halfLength sits 1 higher than it would without the pivot.
		return boardToBase + board.bottomProfile.value(x) + board.thickness(x) + (x - halfLength) * sinPivot;
	}

	/**
	 * Height of the bottom of the stringer above the base at the given
	 * x-coordinate along the stringer.
	 *
	 * @param x the x coordinate along the stringer in mm
	 * @return The height in mm
	 */
	public double stringerBottomToBase(double x) {
		return boardToBase + board.bottomProfile.value(x) + (x - halfLength) * sinPivot;
	}

	/**
	 * GCode coordinates are rounded to three decimals and multiplied by 10, so x = 12.3456 is
	 * written X123.46. The native form writes the value times 1000 as an integer, ZM12346.
	 */
	private String moveString(double x, double y, double z) {
		if (gCode) {
			return "X" + (Math.round(x*1000.)/100.) + " " + "Y" + (Math.round(y*1000.)/100.) + " " + "Z"
					+ (Math.round(z*1000.)/100.);
		}
		else {
			return MOVE_PREFIX + Math.round(x*1000.)			+ "," + Math.round(y*1000.) + "," + Math.round(z*1000.) + LINE_END;
		}
	}

	/**
	 * Uses the same formats as the coordinate form. In GCode any values past the third are
	 * appended after " ;" with the same scaling, so the extra columns land in a line comment.
	 */
	private String moveString(double[] vec3D) {
		if (threeDData)
			return moveStringThreeDData(vec3D);
		double x = vec3D[0];
		double y = vec3D[1];
		double z = vec3D[2];
		if (gCode) {
			String first = "X" + (Math.round(x*1000.)/100.) + " " + "Y" + (Math.round(y*1000.)/100.) + " " + "Z"
					+ (Math.round(z*1000.)/100.);
			if (vec3D.length < 4) {
				return first;
			}
			else {
				String extra = first + " ;";
				for (int i = 3; i < vec3D.length; i++) {
					extra += " " + (Math.round(vec3D[i]*1000.)/100.);
				}
				return extra;
			}
		}
		else {
			return MOVE_PREFIX + Math.round(x*1000.) + "," + Math.round(y*1000.) + "," + Math.round(z*1000.) + LINE_END;
		}
	}

	/**
	 * Preview output: every component is rounded to three decimals without scaling, e.g. {1.23456,
	 * 2} gives "1.235,2.0".
	 */
	private String moveStringThreeDData(double[] vec) {
		String s = "" + (Math.round(vec[0]*1000.)/1000.);
		for (int i = 1; i < vec.length; i++) {
			s += "," + (Math.round(vec[i]*1000.)/1000.);
		}
		return s;
	}


	/**
	 * In preview mode this form and the speed, comment, M-code and actuator helpers write nothing.
	 * The array form below routes points through moveStringThreeDData, so a preview holds only
	 * those lines and blank lines.
	 */
	private void writeMove(PrintWriter writer, double x, double y, double z) {
		if (threeDData)
			return;
		writer.println(moveString(x, y, z));
	}

	private void writeMove(PrintWriter writer, double[] vec3D) {
		writer.println(moveString(vec3D));
	}

	/**
	 * Write the speed-set instruction.
	 */
	private void writeSpeed(PrintWriter writer, int speed) {
		// GCode feeds are 60 times the stored speed, e.g. 10 becomes "F600"; the native form
		// writes "VS10;".
		if (threeDData)
			return;
		if (gCode) {
			speed *= 60;
		}
		writer.println(SPEED_PREFIX + speed + LINE_END);
	}

	/**
	 * Write the M command to the GCode file.
	 */
	private void writeMCommand(PrintWriter writer, int mCode) {
		// Writes only in GCode; on an advanced old machine M4 and any code above 5 are dropped.
		if (threeDData)
			return;
		// Some commands and parameters are not reconized by older machines.
		if (Aku.machine.isAdvancedOldMachine() && (mCode == 4 || mCode > 5)) {
			return;
		}
		if (gCode) {
			writer.println("M" + mCode);
		}
	}

	/**
	 * Writes only in GCode on machines that are not advanced old ones: M10 followed by the three
	 * values in move-coordinate format, which writeActuatorMeasurements uses to send actuator
	 * heights.
	 */
	private void writeActuatorCommand(PrintWriter writer, double x, double y, double z) {
		// Some commands and parameters are not reconized by older machines.
		if (threeDData) {			// ignore if 3D data
			return;
		}
		if (!gCode || Aku.machine.isAdvancedOldMachine())
			return;
		writer.println("M10 " + moveString(x, y, z));
	}

	/**
	 * Write a comment to the GCode file.
	 */
	private void writeComment(PrintWriter writer, String comment) {
		// Writes nothing in preview mode, on an advanced old machine, or when the controller lacks
		// semicolon comments. Text of MAX_GCODE_LINE_LENGTH characters or more is cut to 255
		// before the prefix is added.
		if (threeDData) {
			return;
		}
		if (Aku.machine.isAdvancedOldMachine() || ! writeComments) {
			return;
		}
		if (comment.length() >= MachineWriter8.MAX_GCODE_LINE_LENGTH) {
			comment = comment.substring(0, MAX_GCODE_LINE_LENGTH - 1);
		}
		writer.print(SINGLE_LINE_COMMENT_START);
		writer.println(comment);
	}

	/**
	 * First x, in steps of 0.1, where the outline reaches the plug half-width.
	 */
	private double calcTopTailMargin() {
		// Steps x from 0.1 by 0.1 for at most 100 tries. If the outline never reaches halfPlugWd,
		// the result is about 10.1, the x after the last step.
		double x = 0.1;
		for (int i = 0; i < 100; i++) {
			if (board.outline.value(x) >= halfPlugWd) {
				return x;
			} else {
				x += 0.1;
			}
		}
		return x;
	}

	@Override
	public void setThreeDData(boolean value) {
		this.threeDData = value;
	}

	/**
	 * Write GCode for a cut of the top of the board
	 */
	public void writeMachFile() throws IOException {
		writeMachFile(true);
	}

	/**
	 * Write GCode for a cut of either the top or bottom of the board
	 */
	@Override
	public void writeMachFile(boolean top) throws IOException {
		// Without an explicit file the name is filename + side suffix + extension, e.g.
		// "board_bot.dnc" for a GCode bottom cut.
		File f;
		if (file == null) {
			String fullName = filename + (top?topFileSuffix:bottomFileSuffix) + outFileExt;
			f = new File(fullName);
		}
		else {
			f = file;
		}
		this.writeMachFile(f, top);
	}

	/**
	 * Writes the full program for one side. contours and tailMargin are chosen first because every
	 * path built afterwards reads them, and the sweeps rely on the first/last fields and
	 * previousPath that earlier paths leave behind.
	 */
	public void writeMachFile(File machFile, boolean top) throws IOException {
		AkuControllers controller = AkuControllers.getByName(board.getController());
		writeComments = controller.supportsSemicolonComments();

		if (top) {
			contours = this.topContours;	// for use in other functions
		} else {
			contours = this.bottomContours;
		}
		// .05 for bottom cuts; the value stays on the instance for later calls.
		if (!top) {
			tailMargin = .05;
		}

		if (top && Aku.enabled("18")) {
			tailMargin = calcTopTailMargin();
			if (Debug.isOn) {
				Aku.log.info("calcTopTailMargin:"  + tailMargin);
			}
		}

		PrintWriter writer = null;
		try {
			// The finally block closes the writer and finishes the DXF output even when writing
			// fails.
			writer = new PrintWriter(new BufferedWriter(new FileWriter(machFile)));
			writeComment(writer, "G-Code created by: " + "MachineWriter8");
			writeComment(writer, "For controller: " + controller.toString());

			DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date date = new Date();
			writeComment(writer, "Date : " + dateFormat.format(date));
			writeComment(writer, "Description : Cut " + (top?"Top":"Bottom") + " of board \"");
			writeComment(writer, "G-Code File : " + machFile.getName() + "\"");

			// Actuator heights are written before any motion command.
			writeActuatorMeasurements(writer, top);
			// Setup comments give the height from the board's top to the base at the nose, tail
			// and middle for a bottom cut. Each height is corrected for the strut and bottom tilts
			// and printed in the tenfold GCode scale.
			double x = board.getLength() + bladeThickness;
			double topZ = board.top(board.getLength() - bladeThickness/2.);   // real top height, not adjusted for strut angle.
			double topTopZ = topZ - sinStrutPivot * (x - boardXStrut1) - sinBottomTilt * (x - boardXStrut1); 	// top height at tip adjusted for strut 2 angle
			double topBaseZ = Z_ZERO_HEIGHT - machZBoardZeroBottom - topTopZ;
			writeComment(writer, "bottom cut, nose down to base: " );
			writeComment(writer, (Math.round(topBaseZ * 1000.)/100.) + "mm");
			x = 0.;
			topZ = board.top(x+.1);
			topTopZ = topZ - sinStrutPivot * (x - boardXStrut1) - sinBottomTilt * (x - boardXStrut1); 	// top height at tail adjusted for strut 2 angle
			topBaseZ = Z_ZERO_HEIGHT - machZBoardZeroBottom - topTopZ;
			writeComment(writer, "bottom cut, tail down to base: " );
			writeComment(writer, (Math.round(topBaseZ * 1000.)/100.) + "mm");
			x = board.getLength() / 2.;
			topZ = board.top(x);
			topTopZ = topZ - sinStrutPivot * (x - boardXStrut1) - sinBottomTilt * (x - boardXStrut1); 	// top height at middle adjusted for strut 2 angle
			topBaseZ = Z_ZERO_HEIGHT - machZBoardZeroBottom - topTopZ;
			writeComment(writer, "bottom cut, middle down to base: " );
			writeComment(writer, (Math.round(topBaseZ * 1000.)/100.) + "mm at x = " + (Math.round(x * 1000.)/100.) + "mm");

			// With a blank, the height of its bottom at the midpoint between the struts, relative
			// to the average strut z and the average blank bottom at the struts, goes into a
			// top-cut setup comment.
			if (board.getBlank() != null) {
				double strut1Offset = board.getStrut1()[0] - xOffset;
				double strut2Offset = board.getStrut2()[0] - xOffset;
				double blankBotZ1 = board.getBlank().getBottomProfile().value(strut1Offset);
				double blankBotZ2 = board.getBlank().getBottomProfile().value(strut2Offset);
				double fromx = (strut1Offset + strut2Offset) * .5;
				double blankBotZFrom = board.getBlank().getBottomProfile().value(fromx)
						+ (board.getStrut1()[2] + board.getStrut2()[2]) * .5 - (blankBotZ1 + blankBotZ2) * .5; 	// height above blank
				writeComment(writer,  "top cut, middle down to base: " );
				writeComment(writer,  (Math.round(blankBotZFrom * 1000.)/100.) + "mm at x = " + (Math.round(fromx * 1000.)/100.) + "mm");
			}

			// Preview output skips the start line, spindle command and approach moves.
			if (! threeDData)
				writer.println(FIRST_LINE);
			writeSpeed(writer, DROP_SPEED);
			if (gCode && !threeDData)
				writer.println("M3");							// turn spindle on.
			if (! threeDData) {
				// Top cuts approach at the tail-feather x; bottom cuts start directly at xOffset.
				if (top) {
					// slight tail feather on top side
					writeMove(writer, xOffset + tailMargin - TAIL_FEATHER_X_ADJ, 0., 0);
				} else {
					writeMove(writer, xOffset, 0, 0);
				}
			}
			if (gCode && !threeDData)
				writer.println("G1 G21");			// G1 (linear interpolation) in mm mode.
			if (top) {
				// Top: lowers to the machine z that puts the blade radius on the tail top at
				// tailMargin, minus 3.
				double tailBot = board.bottomProfile.value(tailMargin) + board.thickness(tailMargin);

				// slight tail feather on top side
				if (! threeDData)
					writeMove(writer, xOffset + tailMargin - TAIL_FEATHER_X_ADJ, 0., machZBoardZero - (tailBot + bladeRadius) - 3);
			}
			else {
				// Bottom entry in three steps, at the seated level offset by -6, +3 and 0. The
				// speeds are the current speed, then STRINGER_SPEED_BOT / 6 (10 / 6 = 1 with
				// integer division), then 133.
				double startX = xOffset;
				if (semicircularBlade)
					startX = xOffset - tailMargin - bladeThickness / 2.;
				if (! threeDData) {
					writeMove(writer, startX, 0, machZBoardZeroBottom - bladeRadius - 6 + board.bottomProfile.value(0.)
							+ sinBottomTilt * boardXStrut1 + sinStrutPivot * boardXStrut1);	//drop quick
					writeSpeed(writer, STRINGER_SPEED_BOT / 6);
					writeMove(writer, startX, 0, machZBoardZeroBottom - bladeRadius + 3 + board.bottomProfile.value(0.)
							+ sinBottomTilt * boardXStrut1 + sinStrutPivot * boardXStrut1);		// clear strut
					writeSpeed(writer, 133);
					writeMove(writer, startX, 0, machZBoardZeroBottom - bladeRadius + board.bottomProfile.value(0.)
							+ sinBottomTilt * boardXStrut1 + sinStrutPivot*boardXStrut1);	// fall slow into place
				}
			}
			// Number of contour points on slice 1. Every slice's contour needs at least this many,
			// because makePath reads the same index from each.
			int numCuts = contours[1].length;
			// The bottom stringer speed is halved, e.g. 10 gives 5.
			writeSpeed(writer, top?STRINGER_SPEED: STRINGER_SPEED_BOT / 2);
			int firstCutIndex = 1;
			// On the top, the double stringer cut also needs Aku.enabled("12").
			boolean dblCut = board.isDoubleCutStringer();
			if (! Aku.enabled("12") && top) {
				dblCut = false;
			}

			// Cleared so that writeFirstPath starts the chain of joined paths afresh.
			previousPath = null;

			writeFirstPath(writer, top, dblCut);

			boolean up;
			// After a double cut the cutter is back at the tail, so the next path goes up; a
			// single stringer cut ends at the nose, so the next path goes down.
			if (dblCut) {
				up = true;								// after the double cut along the stringer, next cut goes up.
			} else {
				up = false;
			}
			writeSpeed(writer, REGULAR_SPEED);
			// Extra sweep from the last index down to 1 at slow speed per path; on the top the
			// speed returns to regular after index NUM_TOP_CONTOUR_POINTS - 2.
			if (eps) {	// edge to edge rocker cut
				for (int i = numCuts - 1; i > 0; i--) {
					writeSpeed(writer, SLOW_SPEED);
					writePath(i, writer, top, up, true);
					writer.println();
					up = !up;
					if (top && (i == NUM_TOP_CONTOUR_POINTS - 2)) {
						writeSpeed(writer, REGULAR_SPEED);
					}
				}
			}

			// Index at which a bottom cut with Aku.enabled("17") switches once to BOT_RAIL_SPEED,
			// taken from the board's bottom cut count.
			int botRailCutCount = board.getBottomCuts();
			boolean botSpeedChanged = false;
			// Index 0 was cut by writeFirstPath, so this sweep starts at 1 and reverses direction
			// after each path. On the top, after index NUM_TOP_CONTOUR_POINTS - 2 (28 with the
			// default 30), the speed drops to TOP_RAIL_SPEED.
			for (int i = firstCutIndex; i < numCuts; i++) {
				if (i == botRailCutCount && Aku.enabled("17") && !top && ! botSpeedChanged) {
						botSpeedChanged = true;
						writeSpeed(writer, BOT_RAIL_SPEED);
				}
				writePath(i, writer, top, up, true);
				writer.println();
				up = !up;
				if (top && (i == NUM_TOP_CONTOUR_POINTS - 2)) {
					writeSpeed(writer, TOP_RAIL_SPEED);									// if just cut top rail then slow speed.
				}
			}
			// Edge-to-edge rocker passes along the last contour with z offsets 0.7, 1.4 and 2.1
			// and no angel wings.
			if (top && cutType == 1) { 								// edge-to-edge rocker
				for (int i = 1; i < 4; i++) {
					if (Debug.cutNumbers)
						writer.println("here1");
					writePath(numCuts - 1, writer, top, up, true, 0, .7 * i, false, false, true);
					writer.println();
					up = !up;
				}
			}
			// Bottom rocker pass along the last contour with a y offset of 1.5.
			if (!top && cutType == 1) { 								// edge-to-edge rocker
				if (Debug.cutNumbers)
					writer.println("here2");
				writePath(numCuts - 1, writer, top, up, true, 1.5, 0, false, false, true);
				writer.println();
				up = !up;
			}

			// Spindle stop and M6 between the sweeps, on machines that are not advanced old ones.
			if (!Aku.machine.isAdvancedOldMachine()) {
				writeMCommand(writer, 5);												// stop spindle
				writeMCommand(writer, 6);
				writeSpeed(writer, REGULAR_SPEED);
			}
			writer.println();

			// top or bot cut
			double xOffsetX = top? xOffset: xOffsetBot;
			{
				// lift cutter
				double noLongerOnProfileZ = -1;
				// up true means the last path ran nose to tail and ended at its first point. For
				// past-90 cutting the cutter moves sideways out at that depth, rises, and returns
				// to the tail; otherwise it moves straight to the tail margin at z 0.
				if (up) {
					if ((past90TopCutting && top) || (past90BotCutting && !top)) {
						double halfWidth = board.halfWidth(firstX - xOffsetX);
						writeMove(writer, firstX, -(halfWidth+bladeRadius+3), firstZ);		// clearance move for final return move.
						writeMove(writer, firstX, -(halfWidth+bladeRadius+3), 0);			// move up out of material
						writeMove(writer, xOffsetX + tailMargin, -(halfWidth+bladeRadius), 0);
					} else {
						writeMove(writer, xOffsetX + tailMargin, firstY, 0);
					}
				} else {										// if not exiting nose end, just raise straight up.
					if ((past90TopCutting && top) || (past90BotCutting && !top)) {
						double halfWidth = board.halfWidth(lastX - xOffsetX);
						writeMove(writer, lastX, -(halfWidth+bladeRadius+3), lastZ);				// clearance move for final return move.
						writeMove(writer, lastX, -(halfWidth+bladeRadius+3), 0);			// move up out of material
					} else {
						writeMove(writer, lastX, lastY, 0);
					}
				}
			}

			// Spindle restart (ending with M3) before the second sweep, on machines that are not
			// advanced old ones.
			if (!Aku.machine.isAdvancedOldMachine()) {
				writeMCommand(writer, 5);
				writeMCommand(writer, 4);
				writeMCommand(writer, 3);
			}
			writer.println();
			writeMove(writer, xOffsetX + tailMargin, 0, 0);								// lower bit in tail
			// The second sweep always begins tail to nose, from the tail position just reached.
			up = true;

			// paths without any Y shift
			previousPath = null;
			botSpeedChanged = false;
			// This sweep also covers index 0, through writePath rather than writeFirstPath, with
			// the same speed switches as the first sweep.
			for (int i = 0; i < numCuts; i++) {
					if (i == botRailCutCount && Aku.enabled("17") && !top && ! botSpeedChanged) {
						botSpeedChanged = true;
						writeSpeed(writer, BOT_RAIL_SPEED);
					}

				writePath(i, writer, top, up, false);
				writer.println();
				up = !up;
				if (top && (i == NUM_TOP_CONTOUR_POINTS - 2)) {
					writeSpeed(writer, TOP_RAIL_SPEED);									// go to top rail speed only when cutting top rail.
				}
			}
			writeSpeed(writer, REGULAR_SPEED);
			// Same rocker passes as after the first sweep.
			if (top && cutType == 1) { 								// edge-to-edge rocker
				if (Debug.cutNumbers)
					writer.println("here7");
				for (int i = 1; i < 4; i++) {
					writePath(numCuts - 1, writer, top, up, false, 0, .7 * i, false, false, true);
					writer.println();
					up = !up;
				}
			}
			if (!top && cutType == 1) { 								// edge-to-edge rocker
				if (Debug.cutNumbers)
					writer.println("here8");
				writePath(numCuts - 1, writer, top, up, false, 1.5, 0, false, false, true);
				writer.println();
				up = !up;
			}


			// exit
			double endingX = up? firstX: lastX;
			// Exits from whichever end the last path finished at. For past-90 cutting it first
			// moves out to the positive side, by half width plus radius plus 3, at the path's
			// depth, and then rises.
			double endingY = up? firstY: lastY;
			double endingZ = 0;
			if (past90TopCutting && top) {
				endingY = board.halfWidth(endingX - xOffsetX) + bladeRadius+ 3;
				if (up)
				  endingZ = firstZ;
				else
					endingZ = lastZ;
			}
			if (past90BotCutting && !top) {
			    endingY = board.halfWidth(endingX - xOffsetX) + bladeRadius+ 3;
			    if (up)
			      endingZ = firstZ;
			    else
				    endingZ = lastZ;
			}
			writeMove(writer, endingX, endingY, endingZ);
			if ((past90TopCutting && top) || (past90BotCutting && !top)) {
				writeMove(writer, endingX, endingY, 0);
			}
			// Spindle off, return to the origin, program end.
			if (gCode)
				writer.println("M5");													// shut off spindle
			writeMove(writer, 0, 0, 0);
			if (gCode)
				writer.println("M2");							// program end.
		} finally {
			if (writer != null) {
				writer.close();
			}
			if (dxfWriter != null) {
				dxfWriter.writeTailAndClose();
			}
		}
	}

	/**
	 * Bottom tail chop. It samples the blank's half width and thickness 0.5 past the board tail in
	 * blank coordinates, drops to 4 short of the seated level, and rises by 3 plus that thickness.
	 * It sweeps to ±0.6 of the half width when that exceeds 3, then settles at the seated level,
	 * with speeds STRINGER_SPEED_BOT / 6, / 3 and / 2, e.g. 1, 3 and 5 for 10.
	 */
	private void writeBotTailChop(PrintWriter writer) {
		if (threeDData)
			return;

		BoardShape blank = board.getBlank();
		double machineTailX = xOffset - board.getBlankTailPos()[0];
		double width = blank.halfWidth(machineTailX + .5);
		double thickness = blank.thickness(machineTailX + .5);

		double startX = xOffset;
		if (semicircularBlade)
			startX = xOffset - tailMargin - bladeThickness / 2. + xOffsetBotChopCorrection;

			double modelZ = machZBoardZeroBottom - bladeRadius + board.bottomProfile.value(0.) + sinBottomTilt * boardXStrut1
				+ sinStrutPivot*boardXStrut1;
			writeMove(writer, startX, 0, modelZ - 4);	//drop quick
			writeSpeed(writer, STRINGER_SPEED_BOT / 6);
			modelZ += 3 + thickness;
			writeMove(writer, startX, 0, modelZ);		// clear blank
			writeSpeed(writer, STRINGER_SPEED_BOT / 3);
			if (width > 3) {
				writeMove(writer, startX, .6 * width, modelZ);
				writeMove(writer, startX, -.6 * width, modelZ);
				writeMove(writer, startX, 0, modelZ);
			}
			writeSpeed(writer, STRINGER_SPEED_BOT / 2);
			writeMove(writer, startX, 0, machZBoardZeroBottom - bladeRadius + board.bottomProfile.value(0.)
					+ sinBottomTilt * boardXStrut1 + sinStrutPivot*boardXStrut1);	// fall slow into place
	}

	/**
	 * Find x of the highest point near the nose, from the last two
	 * segments of the top profile.
	 */
	private double maxNoseZ() {
		// Needs at least three top-profile points. It compares the x coordinates of the two
		// segment maxima, so it returns whichever lies nearer the nose.
		List topPoints = board.getTopProfile().getPoints();
		int lastIndex = topPoints.size() - 1;
		CurvePoint lastPoint = (CurvePoint)topPoints.get(lastIndex);
		CurvePoint secondToLast = (CurvePoint)topPoints.get(lastIndex - 1);
		CurvePoint thirdToLast = (CurvePoint)topPoints.get(lastIndex - 2);
		double[] highBezierTipPoint = secondToLast.findMaxSecondCoord(lastPoint);
		double[] nextHighBezierTipPoint = thirdToLast.findMaxSecondCoord(secondToLast);
		return Math.max(highBezierTipPoint[0], nextHighBezierTipPoint[0]);
	}

	/**
	 * Plain path with no offsets and with angel wings allowed.
	 */
	private void writePath(int i, PrintWriter writer, boolean top, boolean up, boolean baseCut) {
		writePath(i, writer, top, up, baseCut, 0, 0, false, false, false);
	}
	private void writePath(int i, PrintWriter writer, boolean top, boolean up, boolean baseCut, double yDiff,
			double zDiff) {
		writePath(i, writer, top, up, baseCut, yDiff, zDiff, false, false, false);
	}
	/**
	 * writes path to writer, may adjust path.
	 * adjusts path with yDiff or zDiff, offsets.
	 *
	 * @param i				path number
	 * @param writer
	 * @param top			top or bottom cut
	 * @param up			true if cutting from tail to nose
	 * @param baseCut		true if cutting when edge of cutter is on base.
	 * @param yDiff			offset distance in y.
	 * @param zDiff			offset distance in z
	 * @param botOutlineCut	e.g. cutting bottom outline.
	 * @param maxYBotCut	path using the full outline width.
	 * @param noAngelWings	no angel wings cut, e.g. for rail cut.
	 */
	private void writePath(int i, PrintWriter writer, boolean top, boolean up, boolean baseCut,
			double yDiff, double zDiff, boolean botOutlineCut, boolean maxYBotCut, boolean noAngelWings) {
		// Decides how far this path stops short of the tail and nose, builds it, joins it to the
		// previous path, and writes it in cutting order. The "cut" flags mark the exact boundary
		// index and are suppressed by noAngelWings; the "past" flags hold from that index on.
		if (Debug.cutNumbers)
			CUT = i;
		if (Debug.cutNumbers)
			writer.println("; cut = " + i + ", botOutlineCut: " + botOutlineCut);
		boolean past45cut			= false;
		boolean cut45deg			= false;
		boolean cut60deg			= false;
		boolean cut90deg			= false;
		boolean pastAngelWings		= false;
		boolean pastSafetyAngle		= false;
		boolean cutAngelWings		= false;
		boolean cutSafetyAngle		= false;
		boolean cutAngelWingsNose	= false;
		boolean pastAngelWingsNose	= false;
		// Bottom flags are set only when bottom rail cuts exist. Without Aku.enabled("17"), nose
		// wings start three paths before the end of the bottom plus rail counts, e.g. 30 + 6 - 3 =
		// 33; with it, the bottom angle indices are used.
		if (!top && !hardBotRail) {
			if (!Aku.enabled("17")) {
				int topCutsPlusRail = NUM_BOT_CONTOUR_POINTS + NUM_BOT_RAIL_CONTOUR_POINTS;
				if (i == (topCutsPlusRail - 3)) {
					cutAngelWingsNose	 = true;
				}
				if (i >= (topCutsPlusRail - 3)) {
					pastAngelWingsNose	 = true;
				}
			} else {
				if (i == index45degBot && ! noAngelWings) {
					cut45deg	 = true;
				}
				if (i >= index45degBot) {
					past45cut		= true;
				}
				if (i == index60degBot && ! noAngelWings) {
					cut60deg	 = true;
				}
				if (i == index90degBot && ! noAngelWings) {
					cut90deg	 = true;
				}
				if (i == indexSafetyAngleBot && ! noAngelWings) {
					cutSafetyAngle	 = true;
				}
				if (i >= indexSafetyAngleBot) {
					pastSafetyAngle	 = true;
				}
				if (i == indexAWAngleBot && ! noAngelWings) {
					cutAngelWings	 = true;
				}
				if (i >= indexAWAngleBot) {
					pastAngelWings	 = true;
				}
			}
		}
		// Top paths are compared against the top angle indices.
		if (top) {
			if (Debug.isOn)
				Aku.log.info("cut = " + i + " index45deg = " + index45deg + " index60deg = "
			+ index60deg + " index90deg = " + index90deg + " indexSafetyAngle = " + indexSafetyAngle + " indexAWAngle = " + indexAWAngle);
			if (i == index45deg && ! noAngelWings) {
				cut45deg	 = true;
			}
			if (i >= index45deg) {
				past45cut		= true;
			}
			if (i == index60deg && ! noAngelWings) {
				cut60deg	 = true;
			}
			if (i == index90deg && ! noAngelWings) {
				cut90deg	 = true;
			}
			if (i == indexSafetyAngle && ! noAngelWings) {
				cutSafetyAngle	 = true;
			}
			if (i >= indexSafetyAngle) {
				pastSafetyAngle	 = true;
			}
			if (i == indexAWAngle && ! noAngelWings) {
				cutAngelWings	 = true;
			}
			if (i >= indexAWAngle) {
				pastAngelWings	 = true;
			}
		}
		// extend for angel wings.
		double tailAdd = 0;
		// Later rules override earlier ones. Past the nose-wing index both ends shorten by 3% of
		// length (60 for 2000). On the boundary path the end where it starts stays full, so only
		// the end it finishes at is short.
		double noseAdd = 0;
		if (pastAngelWingsNose) {
			tailAdd = board.getLength() * 0.03;
			noseAdd = tailAdd;
			if (cutAngelWingsNose) {
				if (up)
					tailAdd = 0;
				else
					noseAdd = 0;
			}
		}
		// Past the angel-wing index both ends shorten by awDist if the path is also past the
		// safety index; otherwise each end shortens only if its wing flag is on.
		if (pastAngelWings) {
			if (pastSafetyAngle) {
				tailAdd = awDist;
				noseAdd = tailAdd;
			} else {
			   tailAdd = tailAngelWings? awDist: 0;
			   noseAdd = noseAngelWings? awDist: 0;
			}
		}
		// On the safety-index path the starting end (tail when going up, nose when going down)
		// follows its own wing flag.
		if (cutSafetyAngle) {
			if (up) {
			   tailAdd = tailAngelWings? awDist: 0;
			} else {
			   noseAdd = noseAngelWings? awDist: 0;
			}
		}
		// The angel-wing boundary path starts at full length and keeps only its finishing end
		// short.
		if (cutAngelWings) {
			if (up)
				tailAdd = 0;
			else
				noseAdd = 0;
		}
		// An overrun of the machine length forces the nose end short by at least that much, e.g. a
		// noseAdd of 60 becomes 100 when minNoseCutoff is 100.
		if (minNoseCutoff > 0.) {
			noseAdd = Math.max(minNoseCutoff, noseAdd);
		}
		List<double[]> path;
		if (botOutlineCut) {
			path = makeBotOutlinePath(i, top, up, tailAdd, noseAdd);
		}
		else if (maxYBotCut) {
			path = makeMaxYBotPath(i, top, up, tailAdd, noseAdd);
		}
		else {
			path = makePath(i, top, up, yDiff, zDiff, tailAdd, noseAdd);
		}
		// Joins this path to the last one. With doAdjustShortCut every path goes through
		// adjustShortCutUsingNext. Otherwise adjustShortCut writes one connecting move when the
		// path lies inside the angel-wing or 45-degree region but is not its boundary path, or
		// when a nose cutoff applies to a later path. Both read previousPath before it is
		// replaced.
		if (doAdjustShortCut) {
			adjustShortCutUsingNext(path, up);
		}
		else if ((pastAngelWingsNose && ! cutAngelWingsNose) || (past45cut && ! cut45deg) || (previousPath != null && i > 0 && minNoseCutoff > 0.)) {
			adjustShortCut(path, writer, up);
		}
		previousPath = path;
		int numPoints = path.size();
		// Each debug file is closed before the next opens, and again in finally.
		if (makeYDebugPath) {
			PrintWriter writer2 = null;
			try {
				int index = i;
			    writer2 = new PrintWriter(new BufferedWriter(new FileWriter(filename + "_y" + index + ".dat")));
			    for (double[] pt : yDebugPath) {
			       writer2.println("" + pt[0] + ", " + pt[1]);
			    }
			    writer2.close();
			    writer2 = new PrintWriter(new BufferedWriter(new FileWriter(filename + "_z" + index + ".dat")));
			    for (double[] pt : zDebugPath) {
			       writer2.println("" + pt[0] + ", " + pt[1]);
			    }
			    writer2.close();
			    writer2 = new PrintWriter(new BufferedWriter(new FileWriter(filename + "_th" + index + ".dat")));
			    for (double[] pt : thetaDebugPath) {
			       writer2.println("" + pt[0] + ", " + pt[1]);
			    }
			    writer2.close();
			} catch (IOException e) {
			  Aku.trace(e);
				e.printStackTrace();
			} finally {
				if (writer2 != null) {
					writer2.close();
				}
			}
		}

		// Up paths are written in list order from the tail; down paths are written in reverse,
		// from the nose.
		if (up) {
			for (int j = 0; j < numPoints; j++) {									// path from tail side to nose.
				writeMove(writer, path.get(j));
			}
		} else {
			for (int j = numPoints - 1; j >= 0; j--) {							// path from nose side to tail.
				writeMove(writer, path.get(j));
			}
		}
	}


	/**
	 * Moves this path's starting point onto the y and z of the previous path's point at the same
	 * end, then inserts a point at that x with the next point's y and the shifted z. The cutter
	 * thus slides sideways at the previous depth before resuming. Needs a previous path and at
	 * least two points; the start point array is changed in place.
	 */
	private void adjustShortCutUsingNext(List<double[]> path, boolean up) {
		double[] previous, current, next;
		if (up) {
			previous = previousPath.get(0);
			current = path.get(0);
			next = path.get(1);
		}
		else {
			previous = previousPath.get(previousPath.size() - 1);
			current = path.get(path.size() - 1);
			next = path.get(path.size() - 2);
		}
		current[1] = previous[1];						// start shifted from previous path
		current[2] = previous[2];
		double[] cut3 = new double[3];
		cut3[0] = current[0];
		cut3[1] = next[1];
		cut3[2] = current[2];
		if (up)
			path.add(1, cut3);
		else
			path.add(path.size() - 1, cut3);
	}

	/**
	 * Writes one connecting move at the new path's starting x, before the path itself, pairing one
	 * coordinate from each point. When the previous |y| is no wider and the current z is higher,
	 * it goes to the current y at the previous z. The other three cases pick the combinations
	 * below, and the two where the current z is not higher log a warning.
	 */
	private void adjustShortCut(List<double[]> path, PrintWriter writer, boolean up) {
		// change path if no longer engaged profile
		double[] previous, current;
		if (up) {
			previous = previousPath.get(0);
			current = path.get(0);
		}
		else {
			previous = previousPath.get(previousPath.size() - 1);
			current = path.get(path.size() - 1);
		}
		// special adjustment if out of material.
		if (Math.abs(previous[1]) <= Math.abs(current[1])) {
			if (current[2] > previous[2])
				writeMove(writer, current[0], current[1], previous[2]);
			else {
				Aku.log.warning("adjustShortCut: error2");
				writeMove(writer, current[0], previous[1], current[2]);
			}
		}
		else {
			if (current[2] > previous[2])
			  writeMove(writer, current[0], previous[1], current[2]);
			else {
				Aku.log.warning("adjustShortCut: error2");
				writeMove(writer, current[0], current[1], previous[2]);
			}
		}
	}


	/**
	 * write horizontal cut without adjusting actual depth position.
	 */
	private void writeFirstPath(PrintWriter writer, boolean top) {
    writeFirstPath(writer, top, false);
	}

  /**
   * Cuts path 0 along the stringer from tail to nose with ramped speeds, optionally adds the top
   * nose cut, and for a double cut returns along the same points. The first pass adds the
   * double-cut y and z shifts and the side's extra stringer z; the return pass uses the unshifted
   * points.
   */
  private void writeFirstPath(PrintWriter writer, boolean top, boolean dblCut) {
		int speedUp = top? STRINGER_SPEED: STRINGER_SPEED_BOT;
		// Starts at a quarter of the stringer speed, e.g. 10 / 4 = 2.
		writeSpeed(writer, speedUp / 4);
		double z = dblCut? -.5: 0;						// adjust head area of stringer to avoid cutting into it.
		double y = 0;
		if (Debug.isOn) {
			Aku.log.info("doubleCut: " + dblCut);
			Aku.log.info("board.getDblCutTopZ(): " + board.getDblCutTopZ());
		}
		if (dblCut && Aku.enabled("12")) {
			if (top) {
				z = -board.getDblCutTopZ();
				y = board.getDblCutTopY();
			}
			else {
				z = -board.getDblCutBotZ();
				y = board.getDblCutBotY();
			}
		}
		double topBotAdjust = top? board.getTopStringerExtraZ(): board.getBotStringerExtraZ();
    // noseMargin is cleared for the top so the stringer path runs to the nose, and restored right
    // after the path is built.
    double saveNoseMargin = noseMargin;
    if (top) noseMargin = 0;
    List<double[]> allPoints = makePath(0, top, true, 0, 0, 0, minNoseCutoff);
	  noseMargin = saveNoseMargin;
    double boardLength = board.getLength();
    int numPoints = allPoints.size();
    // This path becomes the previous path for the first writePath join.
    previousPath = allPoints;
		// Ramp length counted in path points, 6% of board length: for 2000 that is 120 points.
		// Speed reaches full at points 120 and 240 (and 360 on the bottom). It steps down to 3/4
		// and 1/2 at 240 and 120 points before the end on the top, and to 3/4, 1/2 and 1/4 from
		// 360 points before the end on the bottom.
		int stepsPerSection = (int)(boardLength * 2. * .03);
		for (int i = 0; i < numPoints; i++) {
			double x = allPoints.get(i)[0];
			double y2 = allPoints.get(i)[1]+y;
			double z2 = allPoints.get(i)[2]+z+topBotAdjust;
			// The preview gets a copy of the full unshifted point.
			if (threeDData) {
				double[] orig = allPoints.get(i);
	      double[] vec3D = Arrays.copyOf(orig, orig.length);
	      writeMove(writer, vec3D);
			}
			else {
				writeMove(writer, x, y2, z2);
			}
			if (i == stepsPerSection)
				writeSpeed(writer, speedUp);
			if (i == 2 * stepsPerSection)
				writeSpeed(writer, speedUp);
			if (i == 3 * stepsPerSection && ! top)
				writeSpeed(writer, speedUp);
			if (i == numPoints - (3 * stepsPerSection) && ! top)
				writeSpeed(writer, 3 * speedUp / 4);
			if (i == numPoints - (2 * stepsPerSection))
				writeSpeed(writer, top?3 * speedUp / 4: speedUp / 2);
			if (i == numPoints - stepsPerSection)
				writeSpeed(writer, top?speedUp / 2: speedUp / 4);
		}
		// The top nose cut is written only when the board fits the machine.
		if (top && ! (minNoseCutoff > 0.)) {
			writeNoseCut(writer, allPoints);
		}
		writer.println();

		if (dblCut) {
			// The second-cut speed comes from the same board value for both sides and falls back
			// to the first-pass speed when it is not positive.
			int speedUp2 = top? board.getStringerSpeedSecondCut(): board.getStringerSpeedSecondCut();		// 2nd cut
			if (speedUp2 <= 0)
				speedUp2 = speedUp;
			writeSpeed(writer, speedUp2 / 4);
			for (int i = numPoints - 1; i >= 0; i--) {								// do backwards to stringer
				double x = allPoints.get(i)[0];
				double y2 = allPoints.get(i)[1];
				double z2 = allPoints.get(i)[2];
				if (threeDData) {
					double[] orig = allPoints.get(i);
		      double[] vec3D = Arrays.copyOf(orig, orig.length);
		      writeMove(writer, vec3D);
				}
				else {
					writeMove(writer, x, y2, z2);
				}
				if (i == stepsPerSection)
					writeSpeed(writer, speedUp2);
				if (i == 2 * stepsPerSection)
					writeSpeed(writer, speedUp2);
				if (i == 3 * stepsPerSection && ! top)
					writeSpeed(writer, speedUp2);
				if (i == numPoints - (3 * stepsPerSection) && ! top)
					writeSpeed(writer, 3 * speedUp2 / 4);
				if (i == numPoints - (2 * stepsPerSection))
					writeSpeed(writer, top?3 * speedUp2 / 4: speedUp2 / 2);
				if (i == numPoints - stepsPerSection)
					writeSpeed(writer, top?speedUp2 / 2: speedUp2 / 4);
			}
			writer.println();
		}
	}

	/**
	 * Write a final nose cut out to the tip.
	 */
	private void writeNoseCut(PrintWriter writer, List<double[]> pathPoints) {
		// Extends one more step past the last stringer point in x and z, then drops to half a
		// blade thickness below lastZ at cutoff speed. It runs to the tip x, lifts 3, drops back,
		// and returns to lastXAdj. Needs at least two points and relies on lastXAdj and lastZ left
		// by makePath for this same path.
		int lastIndex = pathPoints.size() - 1;
		double dx = pathPoints.get(lastIndex)[0] - pathPoints.get(lastIndex - 1)[0];  // subtract next to last from last.
		double dz = pathPoints.get(lastIndex)[2] - pathPoints.get(lastIndex - 1)[2];  // subtract next to last from last.
		double z2 = pathPoints.get(lastIndex)[2] + dz;
		writeMove(writer, lastXAdj + dx, 0., z2);
		writeSpeed(writer, CUTOFF_SPEED);
    double nX = xOffset + board.getLength() + bladeThickness / 2.;			// tip x
    double machineZ = lastZ - bladeThickness/2.;
    writeMove(writer, lastXAdj + dx, 0, machineZ);
    writeMove(writer, nX, 0, machineZ);
    writeMove(writer, nX, 0, machineZ + 3);
    writeMove(writer, nX, 0, machineZ);
    writeMove(writer, lastXAdj + 0, 0, machineZ);
	}

	/**
	 * makes a path using the full outline width.
	 */
	private List<double[]> makeMaxYBotPath(int contourIndex, boolean top, boolean up, double tailAdd, double noseAdd) {
		return makePath(contourIndex, top, up, true, true, 0, 0, tailAdd, noseAdd, false, true);
	}

	/**
	 * Outline variant: y at the full outline with tangent angle 0 and z fraction 0, so the path
	 * sits on the bottom profile.
	 */
	private List<double[]> makeBotOutlinePath(int contourIndex, boolean top, boolean up, double tailAdd, double noseAdd) {
		return makePath(contourIndex, top, up, true, true, 0, 0, tailAdd, noseAdd, true, false);
	}

	private List<double[]> makePath(int contourIndex, boolean top, boolean up, double yDiff, double zDiff,
			double tailAdd, double noseAdd) {
		return makePath(contourIndex, top, up, true, true, yDiff, zDiff, tailAdd, noseAdd, false, false);
	}

	private List<double[]> makePath(int contourIndex, boolean top, boolean up) {
		return makePath(contourIndex, top, up, true, true, 0, 0, 0, 0, false, false);
	}

	private List<double[]> makePath(int contourIndex, boolean top, boolean up, boolean baseCut, boolean useZ) {
		return makePath(contourIndex, top, up, baseCut, useZ, 0, 0, 0, 0, false, false);
	}

	/**
	 * Not symmetric.
	 */
	private List<double[]> makePath(int contourIndex, boolean top, boolean up,
			boolean baseCut, boolean useZ, double yDiff, double zDiff, double tailAdd, double noseAdd,
			boolean flatThickness, boolean useBoardOutline) {
		return makePath(contourIndex, top, up, baseCut, useZ, yDiff, zDiff, tailAdd, noseAdd,
				flatThickness, useBoardOutline, false);
	}

	/**
	 * Makes list of double[] points [x, y, z] for a path.
	 *
	 * @param contourIndex	index to read in table for y and z values for all slices.
	 * @param top			top or bottom contour.
	 * @param up			true if cutting from tail to nose.
	 * @param baseCut		unused.
	 * @param useZ			unused.
	 * @param yDiff			offset distance in y.
	 * @param zDiff			offset distance in z
	 * @param tailAdd		added to tail start for angel wings.
	 * @param noseAdd		cut short of nose for angel wings.
	 * @param flatThickness	if true, path stays on the bottom profile.
	 * @param useBoardOutline	if true, y follows the board outline.
	 * @param symmetric		if true, adds the swoop to the tip and a repeated head.
	 */
	private List<double[]> makePath(int contourIndex, boolean top, boolean up,
			boolean baseCut, boolean useZ, double yDiff, double zDiff, double tailAdd, double noseAdd,
			boolean flatThickness, boolean useBoardOutline, boolean symmetric) {
		// zDir is -1 for up paths, which negates their y values, so up and down paths lie on
		// opposite sides of the stringer.
		int zDir = up?-1:1;
		double length = this.board.getLength();
		List<double[]> path = new ArrayList<double[]>(200);
		int numSlices = board.slices.size();
		double[] xArray = new double[numSlices];
		double[] yArray = new double[numSlices];				// contour y as fraction of outline
		double[] zArray = new double[numSlices];				// contour z as fraction of thickness
		double[] tanXAngleArray = new double[numSlices];
		// Contour y and z are stored as fractions of outline half-width and thickness so splines
		// can carry them smoothly between slices, e.g. y 150 where the outline is 300 gives 0.5.
		// Where either is zero, the previous slice's values are copied.
		for(int i = 1; i < numSlices; i ++) {														// skip first, tail, point.
			xArray[i] = this.board.slices.get(i).getX();
			double outlineValue = board.outline.value(xArray[i]);
			double thickness    = this.board.thickness(xArray[i]);
			// Make sure we don't divide by zero
			if (outlineValue != 0.0 && thickness != 0.0) {
				yArray[i] = this.contours[i][contourIndex][2] / outlineValue;
				zArray[i] = this.contours[i][contourIndex][3] / thickness;
				tanXAngleArray[i] = Math.atan2(this.contours[i][contourIndex][1], this.contours[i][contourIndex][0]);// angle x axis through tangent point to contour
			} else {
				yArray[i] = yArray[i-1];
				zArray[i] = zArray[i-1];
				tanXAngleArray[i] = tanXAngleArray[i-1];
			}
		}
		{
			// Slice 0's values are computed and then replaced by slice 1's, so the tail uses slice
			// 1's fractions.
			double outlineValue = board.outline.value(xArray[0]);
			double thickness    = this.board.thickness(xArray[0]);
			if (outlineValue != 0.0 && thickness != 0.0) {
				yArray[0] = this.contours[0][contourIndex][2] / outlineValue;
				zArray[0] = this.contours[0][contourIndex][3] / thickness;
				tanXAngleArray[0] = Math.atan2(this.contours[0][contourIndex][1], this.contours[0][contourIndex][0]);
			} else {
				yArray[0] = yArray[1];
				zArray[0] = zArray[1];
				tanXAngleArray[0] = tanXAngleArray[1];
			}
			yArray[0] = yArray[1];
			zArray[0] = zArray[1];
			tanXAngleArray[0] = tanXAngleArray[1];
		}
		// copy last actual Slice values
		yArray[numSlices - 1] = yArray[numSlices - 2];
		zArray[numSlices - 1] = zArray[numSlices - 2];
		tanXAngleArray[numSlices - 1] = tanXAngleArray[numSlices - 2];

		final FunctionDouble oneFunc = new FunctionDouble() {
			@Override
			public double eval(double x) {
				return 1.;
			}
		};
		FunctionDouble yFunc;
		if (useBoardOutline)
			yFunc = oneFunc;										// value of 1 for rail y value.
		else
			yFunc = new BSplineFunction(xArray, yArray);

		final int topBot = board.getBottomCuts();
		boolean doZAndThetaByY = true;
		double[] xFull;
		double[] zFull;
		// For bottom, non-rail paths up to the bottom cut count with Aku.enabled("18"), z
		// fractions are recomputed from each slice's curve at the spline's y, and tail samples are
		// inserted. xFull[0] is slice 0, indices 1..n hold the extension points, then slices 1
		// onward shifted by n; slice 1 at x 1.5 gives n = 4.
		if (doZAndThetaByY && Aku.enabled("18") && ! useBoardOutline && ! top && contourIndex <= topBot) {
			adjustZandThetaByY(yFunc, xArray, zArray, tanXAngleArray, top);
			int numOldXTail = xExtensionSize();
			int sizeFull = xArray.length;
			xFull = new double[sizeFull + numOldXTail];
			zFull = new double[sizeFull + numOldXTail];
			xFull[0] = xArray[0];
			zFull[0] = zArray[0];
			for (int i = 1; i < sizeFull; i++) {
				xFull[i + numOldXTail] = xArray[i];
				zFull[i + numOldXTail] = zArray[i];
			}
			extendXsZsAndThetas(yFunc, xFull, zFull, null, numOldXTail, top);
		} else {
			xFull = xArray;
			zFull = zArray;
		}

		// Flat thickness keeps z at the bottom profile. Otherwise the extended arrays are used for
		// bottom non-rail paths with Aku.enabled("18"), and the per-slice arrays in all other
		// cases.
		FunctionDouble zFunc;
		if (flatThickness) {
			zFunc = new FunctionDouble() {
				@Override
				public double eval(double x) {
					return 0.;
				}
			};
		} else if (! top && doZAndThetaByY && Aku.enabled("18") && ! useBoardOutline) {
			zFunc = new BSplineFunction(xFull, zFull);
		} else {
			zFunc = new BSplineFunction(xArray, zArray);
		}

		final FunctionDouble zeroFunc = new FunctionDouble() {
			@Override
			public double eval(double x) {
				return 0.;
			}
		};

		// The tangent-angle spline is built over the slice x values in every case.
		FunctionDouble theta;
		if (! top && doZAndThetaByY && Aku.enabled("18") && ! useBoardOutline)
			theta = new BSplineFunction(xArray, tanXAngleArray);
		else
			theta = new BSplineFunction(xArray, tanXAngleArray);

		FunctionDouble saveYFunc = yFunc;					// restored after the tail section of a symmetric cut.
		FunctionDouble saveTheta = theta;
		// Starting x, e.g. slice 0 at 0, tailMargin .5 and tailAdd 60 give 60.5.
		double x = xArray[0] + tailMargin + tailAdd;
		double startX = x;
		// Symmetric paths start at the tail margin with y on the outline and zero angle. Points
		// before startX are counted in tailIndex, and the loop then switches back to the saved
		// splines.
		if (symmetric) {
			x = xArray[0] + tailMargin;
			theta = zeroFunc;
			yFunc = oneFunc;
		}
		double prevX = -1;
		double prevY = -1;
		double prevZ = -1;
		Blade blade = new Blade();
		double[] corrections = new double[2];
		int numAdded = 0;
		int tailIndex = 0;
		boolean pathStart = true;
		boolean firstBot = true;																// are we cutting first point on bottom?
		while (true) {																// loop for all points on path.
			if (symmetric) {
				if (x < startX) {
					tailIndex++;
				} else {
					yFunc = saveYFunc;
					theta = saveTheta;
				}
			}
			// Height of the contour point: bottom profile plus z fraction times thickness.
			double botZ = this.board.bottomProfile.value(x) + zFunc.eval(x) * board.thickness(x);
			double liftedMaterialHeight = zFunc.eval(x) * board.thickness(x);
			double botY, tanAngle;
			// With a z offset or flat thickness the cutter follows the outline itself with zero
			// tangent angle.
			if (zDiff == 0. && ! flatThickness) {
				botY = yFunc.eval(x) * board.outline.value(x);
				tanAngle = theta.eval(x);
			} else {
				botY = this.board.outline.value(x);
				tanAngle = 0;
			}
			if (makeYDebugPath) {
				yDebugPath.add(new double[]{x, botY});
				zDebugPath.add(new double[]{x, botZ});
				thetaDebugPath.add(new double[]{x, tanAngle});
			}

			// Top heights get the board pivot term, taken about halfLength for s3d input and about
			// x = 0 otherwise; bottom heights get both strut tilts about strut 1.
			double topZ;
			if (top) {
				if (s3dFile)
					topZ = botZ + sinPivot * (x - halfLength);
				else
					topZ = botZ + sinPivot * x;
			} else {
				topZ = botZ - sinStrutPivot * (x - boardXStrut1) - sinBottomTilt * (x - boardXStrut1);	// adjust for strut slope.
			}
			double adjustedTopZ = topZ - zDiff;

			// With the default steps on a 2000 board the step is .5 above x 1980 and 1 elsewhere;
			// TAIL_LENGTH 0 leaves no tail zone.
			double deltaX;
			if (x < TAIL_LENGTH) {
				deltaX = DELTA_X_TAIL;
			} else if (x > length - NOSE_LENGTH) {
				deltaX = DELTA_X_NOSE;
			} else {
				deltaX = DELTA_X_MIDDLE;
			}
			// Semicircular blade: Blade.corrections takes the step in x, y and height plus the
			// angle, and returns an x shift and a radius reduction. The first point has no
			// previous sample, so it uses a look-ahead step.
			if (semicircularBlade) {
				if (pathStart) {
					// look ahead one step for the first point.
					double nextBotZ = board.bottomProfile.value(x + deltaX) + zFunc.eval(x + deltaX) * board.thickness(x + deltaX);
					double nextTopZ;
					if (top) {
						nextTopZ = nextBotZ + sinPivot * (x + deltaX);
					} else {
						nextTopZ = nextBotZ - sinStrutPivot * (x + deltaX - boardXStrut1)
								- sinBottomTilt * (x + deltaX - boardXStrut1);
					}
					double nextAdjustedTopZ = nextTopZ - zDiff;
					double nextY;
					if (zDiff == 0. && ! flatThickness) {
						nextY = yFunc.eval(x + deltaX) * board.outline.value(x + deltaX);
					} else {
						nextY = board.outline.value(x + deltaX);
					}
					corrections = blade.corrections(deltaX, nextY - botY, nextAdjustedTopZ - adjustedTopZ, tanAngle);
				} else {
					corrections = blade.corrections(x - prevX, botY - prevY, adjustedTopZ - prevZ, tanAngle);
				}
			}
			double xCorrection = 0;
			if (semicircularBlade) {
				xCorrection = corrections[0];
			}
			double radiusCorrection = 0;
			if (semicircularBlade) {
				radiusCorrection = corrections[1];
			}
			// Blade centre offset from the contour point along the tangent angle, e.g. radius 10
			// at angle 0 gives 10 in y and 0 in z.
			double bladeY = (bladeRadius - radiusCorrection) * Math.cos(tanAngle);
			double bladeZ = (bladeRadius - radiusCorrection) * Math.sin(tanAngle);
			lastY = botY * zDir + zDir * bladeY;
			// Records the first point here; for bottom paths firstBot below sets the same fields
			// again.
			if (pathStart) {
				if (top) {
					firstX = xOffset + x;
				} else {
					firstX = xOffsetBot + x;
				}
				firstY = lastY;
				firstZ = machZBoardZero - (adjustedTopZ + bladeZ);
				pathStart = false;
			}
			// Top machine z is machZBoardZero minus the height, so higher material gives a smaller
			// z; x includes the semicircular correction.
			if (top) {
				lastX = xOffset + x;
				lastXAdj = xOffset + x + xCorrection;
				lastZ = machZBoardZero - (adjustedTopZ + bladeZ);
				if (threeDData) {
					// Preview point: model x, cutter y, cutter height, and the contour point's y
					// and height.
					path.add(new double[]{x, zDir * (botY + bladeY + yDiff), botZ + bladeZ, zDir * botY, botZ});
				} else if (Debug.extraDataTop) {
					path.add(new double[]{xOffset + x + xCorrection, zDir * (botY + bladeY + yDiff), machZBoardZero - (adjustedTopZ + bladeZ), x,
							botY, liftedMaterialHeight, tanAngle, xCorrection, radiusCorrection, x - prevX, botY - prevY, adjustedTopZ - prevZ});
				} else {
					path.add(new double[]{xOffset + x + xCorrection, zDir * (botY + bladeY + yDiff), machZBoardZero - (adjustedTopZ + bladeZ)});
				}
				if (dxf && up && top) {
					try {
						dxfWriter.writeVertex(
								Math.round(x * 1000.)/1000.,
								Math.round((botY * zDir + zDir * bladeY) * 1000.) / 1000.,
								Math.round(1000. * (machZBoardZero - (adjustedTopZ + bladeZ))) / 1000.);
					} catch (IOException e) {
					  Aku.trace(e);
						e.printStackTrace();
					}
				}
			} else {
				// Bottom machine z adds the height to machZBoardZeroBottom, the opposite sign to
				// the top.
				lastX = xOffsetBot + x + xCorrection;
				double noseEndX = board.getLength() - 10.;
				double cutY = botY + bladeY;
				double cutZ = adjustedTopZ + bladeZ;
				double cutBaseZ = botZ + bladeZ;
				double radius = bladeRadius - radiusCorrection;
				// near the ends keep the cutter from crossing the center line.
				if ((x < 10. || x > noseEndX) && cutY < 0.) {
					cutY = 0.;
					cutZ = adjustedTopZ - Math.sqrt(radius * radius - botY * botY);
					cutBaseZ = botZ - Math.sqrt(radius * radius - botY * botY);
				}
				lastX = xOffsetBot + x + xCorrection;
				lastY = zDir * (cutY + yDiff);
				lastZ = machZBoardZeroBottom + cutZ;
				if (firstBot) {
					firstBot = false;
					firstX = lastX;
					firstY = lastY;
					firstZ = lastZ;
				}
				if (threeDData) {
					path.add(new double[]{x, zDir * (cutY + yDiff), cutBaseZ, zDir * botY, botZ});
				} else {
					double[] point;
					if (Debug.extraDataBot) {
						point = new double[]{xOffsetBot + x + xCorrection, zDir * (cutY + yDiff), machZBoardZeroBottom + cutZ, x, botY,
								liftedMaterialHeight, tanAngle, xCorrection, radiusCorrection, x - prevX, botY - prevY, adjustedTopZ - prevZ};
					} else {
						point = new double[]{xOffsetBot + x + xCorrection, zDir * (cutY + yDiff), machZBoardZeroBottom + cutZ};
					}
					path.add(point);
				}
			}
			// Previous sample, used by the semicircular step corrections.
			prevX = x;
			prevY = botY;
			prevZ = adjustedTopZ;
			x += deltaX;
			// Stops past length minus noseMargin. Before that, sampling continues until x passes
			// length - noseMargin - noseAdd, where non-symmetric and preview paths stop; for
			// length 2000 and noseAdd 60, the last sample is the last one at or below 1940.
			if (x > length - noseMargin) {
				break;
			}
			if (!(x > length - noseMargin - noseAdd)) {
				continue;
			}
			if (!symmetric || threeDData) {
				break;
			}
			// Symmetric paths, the first time past the nose limit, get three added points: out to
			// outline plus radius, to the height without blade offset, and one step on. Later
			// samples use the outline and zero angle, and numAdded counts every point from here
			// on.
			if (numAdded == 0) {
				// swoop out to the tip.
				yFunc = oneFunc;
				theta = zeroFunc;
				double[] last = path.get(path.size() - 1);
				double outlineValue = board.outline.value(prevX);
				double[] t1 = {last[0], zDir * (outlineValue + bladeRadius), last[2]};
				path.add(t1);
				numAdded++;
				double[] t2 = {t1[0], t1[1], machZBoardZero - adjustedTopZ};
				path.add(t2);
				numAdded++;
				path.add(new double[]{t2[0] + deltaX, t2[1], t2[2]});
				numAdded++;
			}
			numAdded++;
		}
		// For symmetric paths, appends the last numAdded + 1 points in reverse and inserts three
		// swing-out points after tailIndex. It then copies the first tailIndex + 4 points and
		// inserts each at index 0, so that head appears reversed ahead of the path.
		if (symmetric && ! threeDData) {
			// return along the added points, then repeat the head of the path.
			int sizeBefore = path.size();
			for (int k = 0; k <= numAdded; k++) {
				path.add(path.get(sizeBefore - 1 - k));
			}
			double[] p1 = path.get(tailIndex);
			double[] p2 = path.get(tailIndex + 1);
			double outlineValue = board.outline.value(p2[0] - xOffset);
			double[] t1 = {p1[0], zDir * (outlineValue + bladeRadius), p1[2]};
			double[] t2 = {t1[0], t1[1], p2[2]};
			path.add(tailIndex + 1, new double[]{p2[0], t2[1], t2[2]});
			path.add(tailIndex + 1, t2);
			path.add(tailIndex + 1, t1);
			int headEnd = tailIndex + 3;
			List<double[]> head = new ArrayList<double[]>();
			for (int k = 0; k <= headEnd; k++) {
				head.add(path.get(k));
			}
			for (int k = 0; k <= headEnd; k++) {
				path.add(0, head.get(k));
			}
		}
		// Extrapolates a tail point TAIL_FEATHER_X_ADJ back along the first segment's slopes;
		// needs two points with distinct x. On the top the y change is capped at 0.4: slopeY 2
		// with adjustment .5 gives 1.0, so the factor is .4 and the point moves back .2 in x and
		// .4 in y.
		if (! threeDData) {
			// extend the start of the path back by the tail feather.
			double[] start = path.get(0);
			double[] second = path.get(1);
			double[] tail = new double[3];
			double slopeZ = (second[2] - start[2]) / (second[0] - start[0]);
			double slopeY = (second[1] - start[1]) / (second[0] - start[0]);

			double factor = 1.;
			if (top && slopeY * TAIL_FEATHER_X_ADJ > .4) {
				factor = .4 / (slopeY * TAIL_FEATHER_X_ADJ);
			}
			tail[0] = start[0] - factor *  TAIL_FEATHER_X_ADJ;
			tail[1] = start[1] - factor * (slopeY * TAIL_FEATHER_X_ADJ);
			tail[2] = start[2] - factor * (slopeZ * TAIL_FEATHER_X_ADJ);
			// Bottom paths always start at the tail point and record it as the first point; top
			// paths get it only when they begin within the feather of the tail margin.
			if (! top) {
				firstX = tail[0];
				firstY = tail[1];
				firstZ = tail[2];
			}
			if (! top)
				path.add(0, tail);

			if (top && start[0] < xOffset + tailMargin + TAIL_FEATHER_X_ADJ)
				path.add(0, tail);

			// On even bottom indices, if the previous path started further toward the nose, a
			// point at that x with this path's starting y and z is put first.
			if (!top && previousPath != null && contourIndex % 2 == 0) {
				double[] previousPathFirstPt = previousPath.get(0);
				if (previousPathFirstPt[0] > path.get(0)[0]) {
					// must drop down before cutting
					path.add(0, new double[]{previousPathFirstPt[0], path.get(0)[1], path.get(0)[2]});
				}
			}
		}
		return path;
	}

	/**
	 * Recomputes z fractions for slices 1 onward from each slice's own curve at y = spline
	 * fraction times outline. It uses the bottom curve where the tangent angle is negative and the
	 * top curve otherwise, and the end slices copy their neighbours. Returns at once for the top.
	 */
	private void adjustZandThetaByY(FunctionDouble bottomOutline, double[] xs, double[] zs, double[] thetas, boolean top) {
		if (top)
			return;

		int length = this.board.slices.size();
		for (int i = 1; i < length; i ++) {
			Slice slice = board.getSlices().get(i);
			double outlineValue = board.outline.value(xs[i]);
			double thickness    = this.board.thickness(xs[i]);
			boolean bottomOfLowOutline = thetas[i] < 0;
			// Make sure we don't divide by zero
			if (outlineValue != 0.0 && thickness != 0.0) {
				double y = bottomOutline.eval(xs[i]) * outlineValue;
				double z = bottomOfLowOutline ?
							slice.bottomAndNormal(y)[0] :
							slice.topAndNormal(y)[0] ;
				zs[i] = z / thickness;
			} else {
				zs[i] = zs[i-1];
			}
		}
		zs[0] = zs[1];
		zs[length - 1] = zs[length - 2];
	}


	/**
	 * Fills indices 1..n with the extension x values and z fractions from slice 1's bottom curve,
	 * then sets index 0. With fewer than two extension points it copies index 1. Otherwise it
	 * extends the line through points 1 and 2 to x = 0 (fractions .30 at .1 and .32 at .2 give
	 * .28) and subtracts dzdy times the ratio of outline growth from .1 to .2 over growth from .2
	 * to .3.
	 */
	private void extendXsZsAndThetas(FunctionDouble bottomOutline, double[] xsExtended, double[] zsExtended, double[] thetasExtended,
			int n, boolean top) {
		if (top)
			return;
		for (int i = 0; i < n; i++) {
			double x = X_TAIL_EXTENSION_PTS[i];
			double outlineValue = board.outline.value(x);
			double thickness    = this.board.thickness(x);
			double[] dtNormalArray = board.getSlices().get(1).bottomAndNormal(bottomOutline.eval(x) * outlineValue);

			xsExtended[i + 1] = x;
			zsExtended[i + 1] = dtNormalArray[0] / thickness;
		}

		if (n < 2) {
			zsExtended[0] = zsExtended[1];
		}
		else {
			// make line from first and second old x position.
			double oldDx = xsExtended[2] - xsExtended[1];
			double slope = (zsExtended[2] - zsExtended[1]) / oldDx;
			zsExtended[0] = zsExtended[1] - slope * xsExtended[1];
			double outlineValue2 = board.outline.value(xsExtended[2]);
			double outlineValue0 = board.outline.value(xsExtended[1]);
			double y2 = bottomOutline.eval(xsExtended[2]) * outlineValue2;
			double y0 = bottomOutline.eval(xsExtended[1]) * outlineValue0;
			Slice oldTailSlice = board.getSlices().get(1);
			double z2 = top? oldTailSlice.topAndNormal(y2)[0] : oldTailSlice.bottomAndNormal(y2)[0];
			double z0 = top? oldTailSlice.topAndNormal(y0)[0] : oldTailSlice.bottomAndNormal(y0)[0];
			double thickness = board.thickness(xsExtended[1]);
			if (thickness > 0) {
				double dzdy = (z2 - z0) / thickness;
				double fraction = (board.outline.value(.2) - board.outline.value(.1))/
						(board.outline.value(.3) - board.outline.value(.2));
				zsExtended[0] -= dzdy * fraction;

				if (Debug.isOn) {
					Aku.log.info("zsExtended[0]: " + zsExtended[0]);
					Aku.log.info("scaledDZ_DY: " + dzdy);
					Aku.log.info ("thick: " + thickness);
					Aku.log.info("factor: "  + fraction);
					Aku.log.info("z2: " + z2);
					Aku.log.info ("z1: " + z0);
				}
			}
		}
		if (Debug.isOn) {
			Aku.log.info("\nCUT = " + CUT);
			Aku.log.info("zsExtended: " + Arrays.toString(zsExtended));
		}
	}

	/**
	 * Counts extension points below slice 1's x, e.g. slice 1 at x 1.5 gives 0.1, 0.2, 0.5 and
	 * 1.0, so 4.
	 */
	private int xExtensionSize() {
		double xTail = board.getSlices().get(1).getX();
		int n = 0;
		for (int i = 0; i < MachineWriter8.X_TAIL_EXTENSION_PTS.length; i++) {
			if (MachineWriter8.X_TAIL_EXTENSION_PTS[i] < xTail)
				n++;
		}
		return n;
	}

	/**
	 * Points on a half circle of blade radius, from -90 to 90 degrees.
	 */
	private double[][] makeSingularContour(Slice slice, int n) {
		// Gives n + 1 points from -90 to +90 degrees in steps of 180/n, each as [r cos, r sin, 0,
		// 0]; n = 2 gives (0, -r), (r, 0) and (0, r) up to rounding.
		double deltaAngle = Math.PI / (n);
		double theta = - Math.PI * .5;
		double [][] ret = new double[n + 1][];
		for (int i = 0; i <= n; i++) {
			ret[i] = new double[]{bladeRadius * Math.cos(theta), bladeRadius * Math.sin(theta), 0., 0.};
			theta += deltaAngle;
		}
		return ret;
	}

	/**
	 * Find the first contour index whose point lies on or below the line at the given angle.
	 */
	private int findIndex(double[][] contour, int degrees, boolean up) {
		// slope is the cotangent of the angle: a point (a, b) matches when b ≤ a·slope, with b
		// negated for the bottom. At 45 degrees this means b ≤ a, and at 90 degrees about b ≤ 0.
		// Returns contour.length when no point matches.
		double slope = 1. / Math.tan(Math.PI * degrees / 180);
		int i;
		for(i = 0; i < contour.length; i++) {
			double[] v = contour[i];
			if (up) {
				if (v[1] <= slope * v[0]) {
					break;
				}
			}
			else {
				if (-v[1] <= slope * v[0]) {
					break;
				}
			}
		}
		return i;

	}


	/**
	 * Differences in components 2 and 3 are scaled by half the board width over len1 and by the
	 * board thickness over len2. The result is 30% of the distance with the component 0/1
	 * differences added and 70% of the scaled distance alone.
	 */
	private double distance(double[] p1, double[] p2, double len1, double len2) {
		double dx2 = (p2[2] - p1[2]);
		double dy2 = (p2[3] - p1[3]);
		dx2 = dx2 / len1 * .5 * board.getWidth();
		dy2 = dy2 / len2 * board.getThickness();
		double dx = (dx2 + p2[0] - p1[0]);
		double dy = (dy2 + p2[1] - p1[1]);
		return (.3 * Math.sqrt(dx * dx + dy * dy)
				+ .7 * Math.sqrt(dx2 * dx2 + dy2 * dy2));
	}

	/** distance from last 2 points. */
	private double deltaDist(List<double[]> points) {
		// Planar distance between the last two points, using components 0 and 1; 0 when there are
		// fewer than two points.
		int n = points.size();
		if (n < 2) {
			return 0;
		}
		else {
			double[] p1 = points.get(n - 2);
			double[] p2 = points.get(n - 1);
			return Math.sqrt((p2[0] - p1[0]) * (p2[0] - p1[0])
					+ (p2[1] - p1[1]) * (p2[1] - p1[1]));
		}
	}

	/**
	 * returns true if the last two points differ by more than .2
	 */
	private boolean pointsBad(List<double[]> points) {
		// Sums components 2 and 0, and components 3 and 1, of each point before comparing, and
		// logs both points when the distance exceeds .2. Points need four components.
		int n = points.size();
		if (n <= 1) {
			return false;
		}
		double[] u = points.get(n - 1);
		double[] v = points.get(n - 2);
		if (Math.sqrt((u[2] + u[0] - (v[2] + v[0])) * (u[2] + u[0] - (v[2] + v[0]))
				+ (u[3] + u[1] - (v[3] + v[1])) * (u[3] + u[1] - (v[3] + v[1]))) > .2)
		{
			Aku.log.warning("u is " + ArrayString.toString(u));
			Aku.log.warning("v is " + ArrayString.toString(v));
			return true;
		}
		return false;
	}


	/**
	 * unit tangent at t for curve defined by these polynomial coefficients.
	 * @return double[]{x, y}
	 */
	private double[] tangent(double t, double[] ax, double[] ay) {
		// When the evaluated vector has zero length, it logs a warning and retries with the
		// derivative coefficients.
		double x = CurvePoint.evalPoly(t, ax);
		double y = CurvePoint.evalPoly(t, ay);
		double s = Math.sqrt(x * x + y * y);
		if (s != 0) {
			return new double[]{x / s, y / s};
		} else {
			Aku.log.warning("Warning using second derivative in tangent!");
			return tangent(t, CurvePoint.derivative(ax), CurvePoint.derivative(ay));
		}
	}

	/**
	 * unit normal at t for curve defined by these polynomial coefficients.
	 * @return double[]{x, y}
	 */
	private double[] normal(double t, double[] ax, double[] ay) {
		// Returns the same vector rotated a quarter turn clockwise, (y, -x). A zero length also
		// retries with the derivatives, but without a warning.
		double x = CurvePoint.evalPoly(t, ax);
		double y = CurvePoint.evalPoly(t, ay);
		double s = Math.sqrt(x * x + y * y);
		if (s != 0) {
			return new double[]{y / s, -x / s};
		} else {
			return normal(t, CurvePoint.derivative(ax), CurvePoint.derivative(ay));
		}
	}

	/**
	 * Top cuts send zeros. For bottom cuts, the three actuator x positions become board x by
	 * subtracting xOffset, and heights from the board top to the base get the same tilt
	 * corrections as the header comments. Actuators off the board keep 0. The comment lists the x
	 * values times 10, like GCode coordinates.
	 */
	private void writeActuatorMeasurements(PrintWriter writer, boolean top) {
		if (threeDData) {
			return;
		}
		if (top) {
			writeActuatorCommand(writer, 0, 0, 0);
			return;
		}
		double[] xValues = {
				this.board.getFirstActuatorX(),
				this.board.getSecondActuatorX(),
				this.board.getThirdActuatorX()
		};
		double[] heights = new double[3];
		for(int i = 0; i < xValues.length; i++) {
			double modelX = xValues[i] - xOffset;
			if (modelX < 0.0 || modelX > board.getLength()) {
				// actuator outside the board, leave height at 0
			} else {
				double topZ = board.top(modelX);
				topZ = topZ - sinStrutPivot * (modelX - boardXStrut1) - sinBottomTilt *
				(modelX - boardXStrut1); 	// top height adjusted for strut 2 angle
				heights[i] = Z_ZERO_HEIGHT - machZBoardZeroBottom - topZ;
			}
		}
		writeActuatorCommand(writer, heights[0], heights[1], heights[2]);
		writeComment(writer,
		"actuator X's: " + 10 * xValues[0] + ", " + 10 * xValues[1] + ", " + 10 * xValues[2] + ", "
		);

	}

	/**
	 * Logs at fine level.
	 */
	private void report(double x, double y) {
		StringBuilder sb = new StringBuilder();
		sb.append("X=" + x + " Slope=" + y);
		Aku.log.fine(sb.toString());
	}
}
