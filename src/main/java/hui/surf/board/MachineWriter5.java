/*
 * Turns a board shape into a cutting program for one side of a blank. The program is written
 * either as semicolon-terminated plotter-style commands or, by default, as G-code. The
 * constructors precompute per-slice top and bottom contour point arrays, machine offsets, tilt
 * sines, and the contour indexes where the top cut passes 45, 60, 90 and 120 degrees.
 * writeMachFile then runs the whole job: preamble and plunge, a stringer pass from writeFirstPath,
 * one lengthwise pass per contour index through writePath, extra rail passes, a retract, a second
 * full sweep and a final retract. Each pass comes from makePath, and consecutive passes are joined
 * using the previous pass, so firstX..lastZ and previousPath carry state between calls and their
 * order matters.
 */
package hui.surf.board;

import hui.surf.board.geom.BSplineFunction;
import hui.surf.board.geom.BadContourException;
import hui.surf.board.geom.Contours;
import hui.surf.board.geom.FunctionDouble;
import hui.surf.board.geom.Slice;
import hui.surf.core.Aku;
import hui.surf.geom.CurvePoint;
import hui.surf.util.ArrayString;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the MachineWriter calls setThreeDData and writeMachFile(boolean); most numeric
 * settings below start from a DEFAULT_ constant and may be replaced from the board in the
 * constructor.
 */
public class MachineWriter5 implements MachineWriter {
	
	private static final boolean debug = false;
	/**
	 * The G-code constructor replaces this extension and the four format strings below, which is
	 * why they are instance fields rather than constants.
	 */
	String outFileExt = ".plt";
	public static final String topFileSuffix = "_top";
	public static final String bottomFileSuffix = "_bot";
	public static final String belowFileSuffix = "_below";
	public static final String EMPTY_STRING = "";
	public static final String SPACE = " ";
	public String FIRST_LINE = "PU0,0;";
	public String SPEED_PREFIX = "VS";
	public String MOVE_PREFIX = "ZM";
	public String LINE_END = ";";
    /**
     * Static and not final, so the constructor's replacement with the negative cutter thickness
     * changes it for every instance; with the default -0.8 the bottom start xOffsetBot lies 0.8
     * beyond xOffset and the nose cut is shifted by +0.8.
     */
    public static double BLADE_WIDTH_CORRECTION = -0.8;
    public static final String DEFAULT_S3D_FILE= "/home/shaper/Surf/blank/step1.s3d";
    public static final int DEFAULT_DROP_SPEED = 100;
    public static final int DEFAULT_STRINGER_SPEED = 10;
    public static final int DEFAULT_STRINGER_SPEED_BOT = 10;
    public static final int DEFAULT_REGULAR_SPEED = 300;
    public static final double DEFAULT_TAIL_LENGTH  = 0.0;
    public static final double DEFAULT_NOSE_LENGTH  = 20.0;
    public static final double DEFAULT_DELTA_X_TAIL = 0.5;
    public static final double DEFAULT_DELTA_X_MIDDLE  = 1.0;
    public static final double DEFAULT_DELTA_X_NOSE = 0.5;
    public static final double DEFAULT_DELTA_Y_FRAC = 0.02;
    public static final double DEFAULT_DELTA_DIST_SQ = 0.01;
    public static final double DEFAULT_DELTA_TIME = 0.005;
    public static final double DEFAULT_DELTA_THETA = 0.08726638888888888;
    public static final double DEFAULT_Z_ZERO_HEIGHT = 39.45;

    public static final int DEFAULT_NUM_TOP_CONTOUR_POINTS = 30;
    public static final int DEFAULT_NUM_TOP_SHOULDER_POINTS = 6;
    public static final int DEFAULT_NUM_BOT_CONTOUR_POINTS = 30;
    public static final int DEFAULT_NUM_BOT_RAIL_CONTOUR_POINTS = 6;
    public static final int DEFAULT_NUM_TOP_RAIL_CONTOUR_POINTS = 10;
    public static final int DEFAULT_NUM_BEZIER_POINTS = 2000;


    private String S3D_FILE = DEFAULT_S3D_FILE;
    private int DROP_SPEED = DEFAULT_DROP_SPEED;
    private int STRINGER_SPEED = DEFAULT_STRINGER_SPEED;
    private int STRINGER_SPEED_BOT = DEFAULT_STRINGER_SPEED_BOT;
    private int REGULAR_SPEED = DEFAULT_REGULAR_SPEED;
    /**
     * Derived in the constructor as two thirds of REGULAR_SPEED and used for the top passes from
     * index NUM_TOP_CONTOUR_POINTS - 2 onward.
     */
    private int SLOW_SPEED;
    private double TAIL_LENGTH = DEFAULT_TAIL_LENGTH;
    private double NOSE_LENGTH = DEFAULT_NOSE_LENGTH;
    private double DELTA_X_TAIL = DEFAULT_DELTA_X_TAIL;
    private double DELTA_X_MIDDLE = DEFAULT_DELTA_X_MIDDLE;
    private double DELTA_X_NOSE = DEFAULT_DELTA_X_NOSE;
    private double DELTA_Y_FRAC = DEFAULT_DELTA_Y_FRAC;
    private double DELTA_DIST_SQ = DEFAULT_DELTA_DIST_SQ;
    private double DELTA_TIME = DEFAULT_DELTA_TIME;
    private double DELTA_THETA = DEFAULT_DELTA_THETA;
    /**
     * Computed once from the default DELTA_THETA when the object is created, so a later change to
     * DELTA_THETA would not update it.
     */
    private double COS_DELTA_THETA = Math.cos(DELTA_THETA);
    private double DELTA_X = 1.0;

    private int NUM_TOP_CONTOUR_POINTS = DEFAULT_NUM_TOP_CONTOUR_POINTS;
    private int NUM_TOP_SHOULDER_POINTS = DEFAULT_NUM_TOP_SHOULDER_POINTS;
    private int NUM_BOT_CONTOUR_POINTS = DEFAULT_NUM_BOT_CONTOUR_POINTS;
    private int NUM_BOT_RAIL_CONTOUR_POINTS = DEFAULT_NUM_BOT_RAIL_CONTOUR_POINTS;
    private int NUM_TOP_RAIL_CONTOUR_POINTS = DEFAULT_NUM_TOP_RAIL_CONTOUR_POINTS;
    /**
     * Starts as 30+6+30+6+10 = 82 from the defaults; the board constructor recomputes it from the
     * board's cut counts.
     */
    private int NUM_CONTOUR_POINTS = NUM_TOP_CONTOUR_POINTS + NUM_TOP_SHOULDER_POINTS + NUM_BOT_CONTOUR_POINTS
    + NUM_BOT_RAIL_CONTOUR_POINTS + NUM_TOP_RAIL_CONTOUR_POINTS;
    private int NUM_BEZIER_POINTS = DEFAULT_NUM_BEZIER_POINTS;    

    /**
     * True when the board asks for zero bottom rail cuts; it selects the extra rail passes in
     * writeMachFile and turns off the bottom-rail margin logic in writePath.
     */
    private boolean hardBotRail;
    /**
     * Set when the top shoulder angle exceeds 90 degrees; it skips every extra rail pass and makes
     * the retracts move sideways clear of the rail before lifting.
     */
    private boolean past90TopCutting = false;
    private boolean s3dFile = false;
    private boolean gCode = false;

    /**
     * Lengths left uncut at the nose and tail of each path; makePath starts at tailMargin plus the
     * path's own tail margin and stops before length minus noseMargin minus the nose margin.
     */
    private double noseMargin = 0.0;
    private double tailMargin = 0.5;
    /**
     * Start and end points of the path most recently built by makePath, in machine coordinates;
     * overwritten on every call and read by the retract moves and writeNoseCut.
     */
    private double firstX, firstY, firstZ, lastX, lastY, lastZ;
    /**
     * Set only around the top hard-rail passes so writePath joins those passes with
     * adjustShortCutUsingNext instead of adjustShortCut.
     */
    private boolean doAdjustShortCut = false;

    private double Z_ZERO_HEIGHT =  DEFAULT_Z_ZERO_HEIGHT;
    public static final double TAIL_X_SAFETY  = 1.5;
    public final double bladeRadius;
    private int cutType;
    private double topShoulderEndAngle = 90.0;
    private static final double topShoulderStartAngle = 25.0;
    private static final double midRailTopAngle = 95.0;
    private static final double midRailBotAngle = 85.0;
    

    /**
     * Smallest contour index, over all non-singular slices, at which the top contour reaches each
     * angle; writePath compares a pass index with these to choose end margins.
     */
    private int index45deg,index60deg,index90deg,index120deg;
    /**
     * Each holds p percent of the board length rounded to the nearest half unit, computed as
     * round(2p*length)/2; for a length of 183, 3% gives round(10.98)/2 = 5.5.
     */
    private double rounded3percent;
    private double rounded6_5percent;
    private double rounded10percent;
    private double rounded13percent;

    private static final boolean below = false;

	private String filename;
	private BoardShape board;
    private double xOffset;
    private double xOffsetBot;
    private double halfLength;
    private double boardToBase;
    private double machZBoardZero;

    private double machZBoardZeroBottom;
    private double sinStrutPivot;
    private double xStrut1;
    private double boardXStrut1;
    private double sinBottomTilt;
    private double sinPivot;
    /**
     * Set at the start of each writeMachFile call to topContours or bottomContours and indexed
     * [slice][contour point][component]; makePath reads components 0 and 1 for the cut angle and 2
     * and 3 against the outline and thickness.
     */
    private double[][][] contours;
	private double[][][] topContours;
	private double[][][] bottomContours;
        public  boolean dxf = false;
    private DXFWriter dxfWriter;

    private static final boolean DEBUG_Y_PATH = false;
    private boolean makeYDebugPath;
    /**
     * Sample lists of (s, value) pairs filled by makePath and dumped to files by writePath only
     * when makeYDebugPath is set.
     */
    private List yDebugPath;
    private List zDebugPath;
    private List thetaDebugPath;
    /**
     * The path list last built and written by writePath; the next pass reads its end point to
     * build the connecting move.
     */
    private List previousPath;



    /**
     * Defaults to G-code output.
     */
    public MachineWriter5(String filename, BoardShape board) throws BadContourException {
        this(filename,board,true);
    }
    /**
     * Runs the board constructor first so cutter radius, offsets and cut counts exist before the
     * contours are built; the G-code branch then switches the format strings and extension.
     */
    public MachineWriter5(String filename, BoardShape board, boolean gCode) throws BadContourException {
        this(board);
        this.filename = filename;
        this.gCode = gCode;
        if(gCode) {
        	FIRST_LINE = "G0 Z0.\nG0 X0. Y0. Z0.";
        	SPEED_PREFIX = "F";
        	MOVE_PREFIX = "";
        	LINE_END = "";
        	outFileExt = ".dnc";
        }
        // These start far above any real index, so an index field keeps 1000000 when every slice
        // is singular.
        int min120 = 1000000;
        int min90 = 1000000;
        int min60 = 1000000;
        int min45 = 1000000;
        topContours = new double[board.getSlices() .size()][][];
        bottomContours = new double[board.getSlices() .size()][][];
        int i = 0;
        // Contours are offset by half the cutter diameter, and one top and one bottom contour is
        // stored per slice in the order of board.slices.
        Contours contours = new Contours(board,board.cutterDiam/2);
		for (Slice slice : board.slices) {
            topContours[i] = contours.makeTopContour(slice).getPoints();
            bottomContours[i] = contours.makeBottomContour(slice).getPoints();
            // Singular slices are skipped so that they cannot pull an angle index down.
            if (!slice.singular()) {
                min120 = Math.min(min120,findIndex(topContours[i],120));
                min90 = Math.min(min90,findIndex(topContours[i],90));
                min60 = Math.min(min60,findIndex(topContours[i],60));
                min45 = Math.min(min45,findIndex(topContours[i],45));
            }
            i++;
		}
        index120deg = min120;
        index90deg = min90;
        index60deg = min60;
        index45deg = min45;
        Aku.log.info("index120deg = " + index120deg);
        Aku.log.info("index90deg = " + index90deg);
        Aku.log.info("index60deg = " + index60deg);
        Aku.log.info("index45deg = " + index45deg);
        // Example for a length of 183: 3% gives 5.5, 6.5% gives round(23.79)/2 = 12.0, 10% gives
        // round(36.6)/2 = 18.5, and 13% gives round(47.58)/2 = 24.0.
        rounded3percent = Math.round(0.06*board.getLength())/2.0;
        rounded6_5percent = Math.round(0.13*board.getLength())/2.0;
        rounded10percent = Math.round(0.2*board.getLength())/2.0;
        rounded13percent = Math.round(0.26*board.getLength())/2.0;
    }
    /**
     * Sets only the board and bladeRadius, falling back to a radius of 10.0 when the cutter
     * diameter is not positive.
     */
    public MachineWriter5(BoardShape board,boolean doBezier) {
    	board.makeSlicesConvex();
    	this.board = board;

    	if (board.getCutterDiam() > 0.0) {
    		bladeRadius = board.getCutterDiam() / 2.0;
    	} else {
    		bladeRadius = 10.0;
    	}
    }
    /**
     * Reads the machine setup from the board; a cut count or speed of zero keeps the default,
     * except for the bottom rail count, where zero marks the rail as hard.
     */
    public MachineWriter5(BoardShape board) {
    	board.makeSlicesConvex();
    	this.board = board;

    	if (board.getCutterThickness() > 0.0) {
    		BLADE_WIDTH_CORRECTION = -board.getCutterThickness();
    	}
        if (board.cutterStartPos != null) {
        	Z_ZERO_HEIGHT = board.cutterStartPos[2];
        }
        // The pivot is negated before taking the sine, and makePath adds sinPivot times the board
        // position to each top height.
        sinPivot = Math.sin(-board.boardPivot);
    	xOffset = board.boardStartPos[0];
        Aku.log.info("xOffset = "+xOffset);
		// Bottom passes start shifted by the blade width correction relative to the top start.
		xOffsetBot = xOffset - BLADE_WIDTH_CORRECTION;
    	bladeRadius = board.cutterDiam / 2.0;
        cutType = 3;

        halfLength = board.length/2.0;

        if (board.getTopCuts() != 0) {
            NUM_TOP_CONTOUR_POINTS = board.getTopCuts();
        }
        if (board.getBottomCuts() != 0) {
            NUM_BOT_CONTOUR_POINTS = board.getBottomCuts();
        }
        if (board.getBotRailCuts() == 0) {
            hardBotRail = true;
        }
        // Copied even when zero, and the top rail count always follows the bottom rail count.
        NUM_BOT_RAIL_CONTOUR_POINTS = board.getBotRailCuts();
        NUM_TOP_RAIL_CONTOUR_POINTS = NUM_BOT_RAIL_CONTOUR_POINTS;

        if (board.getTopShoulderCuts() != 0) {
            NUM_TOP_SHOULDER_POINTS = board.getTopShoulderCuts();
        }
        if (board.getTopShoulderAngle() > 90.0) {
            past90TopCutting = true;
        }

        NUM_CONTOUR_POINTS = NUM_TOP_RAIL_CONTOUR_POINTS + NUM_BOT_RAIL_CONTOUR_POINTS
         + NUM_TOP_SHOULDER_POINTS + NUM_TOP_CONTOUR_POINTS + NUM_BOT_CONTOUR_POINTS;

    	if (board.getToTailSpeed() != 0) {
    		DROP_SPEED = board.getToTailSpeed();
    	}
    	if (board.getStringerSpeed() != 0) {
    		STRINGER_SPEED = board.getStringerSpeed();
    	}
    	if (board.getStringerSpeedBot() != 0) {
    		STRINGER_SPEED_BOT = board.getStringerSpeedBot();
    	}
    	if (board.getRegularSpeed() != 0) {
    		REGULAR_SPEED = board.getRegularSpeed();
    	}
        // Integer arithmetic, so the default 300 gives 200 and a speed of 100 gives 66.
        SLOW_SPEED = 2*REGULAR_SPEED/3;
        // Height of the board bottom at position 0 above the base; subtracting it from
        // Z_ZERO_HEIGHT gives the machine Z that corresponds to board height zero for top cuts.
        boardToBase = board.boardStartPos[2] - board.bottomProfile.value(0.0);
        machZBoardZero = Z_ZERO_HEIGHT - boardToBase;

        double[] strut1 = board.getStrut1();
        double[] strut2 = board.getStrut2();
        xStrut1 = strut1[0];
        boardXStrut1 = xStrut1 - xOffsetBot;
        // Sine of the slope of the line from strut1 to strut2 in the x-z plane; bottom passes
        // subtract it times the distance from strut1.
        sinStrutPivot = Math.sin(Math.atan2(strut2[2] - strut1[2], strut2[0] - xStrut1));
        // Sine of the slope of the board top between the two strut positions, measured in board
        // coordinates by removing xOffsetBot.
        sinBottomTilt = Math.sin(Math.atan2(board.top(strut2[0]-xOffsetBot) - board.top(boardXStrut1), strut2[0] - xStrut1));
        // Machine Z reference for bottom passes, taken at strut1 as the strut height plus the
        // board's bottom profile and thickness there.
        machZBoardZeroBottom =  Z_ZERO_HEIGHT - (strut1[2] + board.bottomProfile.value(boardXStrut1)
            + board.thickness(boardXStrut1)  );
    }

    // arccos, guaranteed to return a value
    public static double arccos(double x) {
        // Clamps inputs pushed just outside [-1, 1] by rounding, so 1.0000001 gives 0 instead of
        // NaN.
        if (x > 1.0) {
            return 0.0;
        }
        else if (x < -1.0) {
            return Math.PI;
        }
        else {
            return Math.acos(x);
        }
    }

    /**
     * Removes only runs of equal neighbouring values, so {1, 1, 2, 1} becomes {1, 2, 1}; the first
     * loop counts survivors before anything is copied.
     */
    public static double[] removeDuplicates(double[] p) {
        int n = p.length;
        if (n == 0) {
            return p;
        }
        int nNew = 1;
        for (int i = 1; i < n; i++) {
            if (p[i] != p[i-1]) {
                nNew++;
            }
        }
        // The input array itself is returned when nothing repeats; otherwise a new shorter array
        // is returned.
        if (nNew == n) {
            return p;
        }

        double[] pN = new double[nNew];
        pN[0] = p[0];
        int i_new = 1;
        for (int i = 1; i < n; i++) {
            if ((p[i] != p[i-1])) {
                pN[i_new++] = p[i];
            }
        }
        return pN;
    }        

    /**
     * Top stringer height above the base at board position topZ, corrected for the board pivot
     * about the mid length.
     */
    public double stringerTopToBase(double topZ) {
        return boardToBase + board.bottomProfile.value(topZ) + board.thickness(topZ) + ((topZ-halfLength)*sinPivot);
    }

    /**
     * Same as stringerTopToBase without the thickness term; the below plunge uses it at position
     * 0.
     */
    public double stringerBottomToBase(double topZ) {
        return boardToBase + board.bottomProfile.value(topZ) + ((topZ-halfLength)*sinPivot);
    }


    /**
     * Coordinates are scaled by 1000 and rounded; G-code then divides by 100, so x = 1.234 gives
     * X12.34, while the plotter form gives ZM1234 with integer values.
     */
    private String moveString(double x, double y, double z) {
        if (gCode) {
            return  ("X" +  Math.round(1000*x)/100.0  + " " +  "Y" + Math.round(1000*y)/100.0  + " " +  "Z" + Math.round(1000*z)/100.0);
        }
        return (MOVE_PREFIX + Math.round(1000*x)+ "," + Math.round(1000*y) + "," + Math.round(1000*z) + LINE_END);
    }

    private void writeMove(PrintWriter out, double x, double y, double z) {
        out.println(moveString(x, y, z));
    }

    private void writeMove(PrintWriter out, double[] p) {
        out.println(moveString(p[0],p[1],p[2]));
    }
    
   /**
    * G-code feeds are multiplied by 60, so a speed of 300 is written as F18000.
    */
   private void writeSpeed(PrintWriter out,int s) {
	   if (gCode) {
		   s = s * 60;
	   }
        out.println(SPEED_PREFIX + s + LINE_END);
    }

    /**
     * Intentionally empty; this writer does not load three-dimensional data here.
     */
    @Override
    public void setThreeDData(boolean loadS3DFile) {
    }
    public void writeMachFile() throws IOException {
    	writeMachFile(true,false);
    }
    @Override
    public void writeMachFile(boolean top) throws IOException {
    	writeMachFile(top,false);
    }
    /**
     * Writes one complete program for the chosen side; the local below flag selects the _below
     * file and plunge and hides the static field of the same name.
     */
    public void writeMachFile(boolean top,boolean below) throws IOException {
    	if (top) {
    		contours = topContours;
    	} else {
    		contours = bottomContours;
    	}
        PrintWriter out = null;
        try {
            if (top) {
            	// The file name is filename plus the side suffix plus the extension, for example
            	// name_top.dnc in G-code mode.
            	out = new PrintWriter(new BufferedWriter(new FileWriter(filename + topFileSuffix + outFileExt)));
            	// A DXF file is opened only for top cuts; makePath adds vertices to it during
            	// reverse top passes, and the finally block closes it.
            	if (dxf) {
            		dxfWriter = new DXFWriter(filename);
            		dxfWriter.writeHeader();
            	}
            } else {
            	if (below) {
                    out = new PrintWriter(new BufferedWriter(new FileWriter(filename + belowFileSuffix + outFileExt)));
            	} else {
                    out = new PrintWriter(new BufferedWriter(new FileWriter(filename + bottomFileSuffix + outFileExt)));
            	}
            }
            // In G-code mode the preamble is the two start moves, the feed, G1 G21 for linear
            // moves in millimetres, and M3 to start the spindle.
            out.println(FIRST_LINE);
            writeSpeed(out,DROP_SPEED);
        	if (gCode) {
        		out.println("G1 G21");
        	}
        	if (gCode) {
        		out.println("M3");
        	}
            if (top) {
            	// Each side starts with a move at Z 0 to the tail start, which is shifted by
            	// tailMargin for the top.
            	writeMove(out,xOffset+tailMargin,0.0,0.0);
            } else {
            	writeMove(out,xOffset,0.0,0.0);
            }
            if (top)  {
                double stringerZ = board.bottomProfile.value(tailMargin) + board.thickness(tailMargin) 
                                        ;
                // The top plunge first goes to the stringer cutting height offset by 3.0, then
                // moves at half stringer speed onto that height.
                writeMove(out,xOffset+tailMargin,0.0,machZBoardZero - (stringerZ + bladeRadius) - 3.0);
                writeSpeed(out,STRINGER_SPEED/2);
                writeMove(out,xOffset+tailMargin,0.0,machZBoardZero - (stringerZ + bladeRadius) );
            }
            else if (below) {
                
                // The below cut goes straight to the bottom stringer height plus the blade radius,
                // with no staged plunge.
                writeMove(out,xOffsetBot,0.0,Z_ZERO_HEIGHT - stringerBottomToBase(0.0) + bladeRadius);
            }
            else {
                // The bottom plunge goes to the strut-corrected stringer height, backs off by 3.0
                // at half speed, returns, then steps DELTA_X_TAIL along the board.
                writeMove(out, xOffset, 0.0, machZBoardZeroBottom - bladeRadius + board.bottomProfile.value(0.0)
                    + sinBottomTilt*boardXStrut1 + sinStrutPivot*boardXStrut1);
                writeSpeed(out,STRINGER_SPEED_BOT/2);
                writeMove(out,xOffset,0.0, machZBoardZeroBottom - bladeRadius + 3.0 + board.bottomProfile.value(0.0)
                    + sinBottomTilt*boardXStrut1 + sinStrutPivot*boardXStrut1);
                writeMove(out,xOffset,0.0, machZBoardZeroBottom -  bladeRadius + board.bottomProfile.value(0.0)
                    + sinBottomTilt*boardXStrut1 + sinStrutPivot*boardXStrut1);

                writeMove(out,xOffset+DELTA_X_TAIL,0.0, machZBoardZeroBottom - bladeRadius + board.bottomProfile.value(0.0)
                    + sinBottomTilt*boardXStrut1 + sinStrutPivot*boardXStrut1);
            }
            // The pass count comes from slice 1, so every slice is expected to have the same
            // number of contour points and there must be at least two slices.
            int numPoints = contours[1].length;
            writeSpeed(out,top ? STRINGER_SPEED/2 : STRINGER_SPEED_BOT/2);

            // Index 0 is the stringer pass written by writeFirstPath, so the loop below starts at
            // 1.
            writeFirstPath(out,top);
            boolean reverse = false;
            writeSpeed(out,REGULAR_SPEED);

            // Passes alternate direction so that each one starts at the end where the previous one
            // finished.
            for (int i = 1; i < numPoints; i++) {
                writePath(i,out,top,reverse,true);
                out.println();
                reverse = ! reverse;
                // From this index on, the top passes run at SLOW_SPEED.
                if (top && i == NUM_TOP_CONTOUR_POINTS - 2) {
                    writeSpeed(out,SLOW_SPEED);
                }
            }
            writeSpeed(out,REGULAR_SPEED);
            if (top && cutType == 1) {
                for (int i = 1; i < 4; i++) {
                    writePath(numPoints-1,out,top,reverse,true,0,0.7*i);
                    out.println();
                    reverse = ! reverse;
                }
            }
            if (! top && cutType == 1) {
                    writePath(numPoints-1,out,top,reverse,true,1.5,0);
                    out.println();
                    reverse = ! reverse;
            }

            // The rail passes below run only when the top shoulder angle is at most 90 degrees.
            if ( ! past90TopCutting) {
            if (! top && cutType == 3) {
                // Hard bottom rail: one pass on the last contour shifted 0.5 sideways, then one
                // full-outline pass through makeMaxYBotPath.
                if (hardBotRail) {
                    writePath(numPoints-1,out,top,reverse,true,0.5,0);
                    out.println();
                    reverse = ! reverse;
                    writePath(numPoints-1,out,top,reverse,true,0,0,false,true);
                    out.println();
                    reverse = ! reverse;
                }
                else {
                    // Soft bottom rail: a nonzero zOffset makes makePath use the full outline with
                    // angle 0, first 0.01 and then -1.0 off the last contour height.
                    writePath(numPoints-1,out,top,reverse,true,0,0.01);
                    out.println();
                    reverse = ! reverse;
                    writePath(numPoints-1,out,top,reverse,true,0,-1.0);
                    out.println();
                    reverse = ! reverse;
                }
            }
            // Top with a hard bottom rail: two passes lowered by a tenth and two tenths of the
            // thickness, then a pass along the bottom outline, each joined with
            // adjustShortCutUsingNext.
            if (top && cutType == 3 && hardBotRail) {
                double dz = board.getThickness()/10.0;
                doAdjustShortCut = true;
                writePath(numPoints-1,out,top,reverse,true,0,dz);
                out.println();
                reverse = ! reverse;

                writePath(numPoints-1,out,top,reverse,true,0,2.0*dz);
                out.println();
                reverse = ! reverse;

                writePath(numPoints-1,out,top,reverse,true,0,0.0,true,false);
                out.println();

                reverse = ! reverse;
                doAdjustShortCut = false;
            }
            } // past 90

            out.println();
            // reverse now names the direction of the next pass, so true means the last pass ended
            // at its first point (firstX, firstY) and false means it ended at lastX, lastY.
            double xLoc = top ? xOffset  : xOffsetBot;
            double stringerY = -1;

            if (reverse) {
                if (past90TopCutting && top) {
                    // For past-90 top cuts the tool first moves outside the half width plus blade
                    // radius plus 3.0 at cutting height, then rises to Z 0.
                    stringerY = board.halfWidth(firstX - xLoc);
                    writeMove(out,firstX,-(stringerY+bladeRadius+3.0),firstZ);
                    writeMove(out,firstX,-(stringerY+bladeRadius+3.0),0.0);
                    writeMove(out,xLoc+tailMargin,-(stringerY+bladeRadius),0.0);
                }
                else {
                    writeMove(out,xLoc+tailMargin,firstY,0.0);
                }
            }
            else {
                if (past90TopCutting && top) {
                    stringerY = board.halfWidth(lastX - xLoc);
                    writeMove(out,lastX, -(stringerY+bladeRadius+3.0),lastZ);
                    writeMove(out,lastX, -(stringerY+bladeRadius+3.0),0.0);
                    writeMove(out,lastX, 0.0,0.0);
                }
                else {
                    writeMove(out,lastX,lastY,0.0);
                }
            }
            out.println();

            // The second sweep restarts from the tail at Z 0 and recuts every index, including the
            // stringer at 0, as an ordinary pass.
            writeMove(out,xLoc+tailMargin,0.0,0.0);
            reverse = true;
            for (int i = 0; i < numPoints; i++) {
                writePath(i,out,top,reverse,false);
                out.println();
                reverse = ! reverse;
                if (top && i == NUM_TOP_CONTOUR_POINTS - 2) {
                    writeSpeed(out,SLOW_SPEED);
                }
            }
            writeSpeed(out,REGULAR_SPEED);
            if (top && cutType == 1) {
                for (int i = 1; i < 4; i++) {
                    writePath(numPoints-1,out,top,reverse,false,0,0.7*i);
                    out.println();
                    reverse = ! reverse;
                }
            }
            if (! top && cutType == 1) {
                    writePath(numPoints-1,out,top,reverse,false,1.5,0);
                    out.println();
                    reverse = ! reverse;
            }


            if ( ! past90TopCutting) {
            if (! top && cutType == 3) {
                if (hardBotRail) {
                    writePath(numPoints-1,out,top,reverse,false,.5,0);
                    out.println();
                    reverse = ! reverse;
                    writePath(numPoints-1,out,top,reverse,false,0,0,false, true);
                    out.println();
                    reverse = ! reverse;
                }
                else {
                    writePath(numPoints-1,out,top,reverse,false,0,0.01);
                    out.println();
                    reverse = ! reverse;
                    writePath(numPoints-1,out,top,reverse,false,0,-1.0);
                    out.println();
                    reverse = ! reverse;
                }
            }
            
            if (top && cutType == 3 && hardBotRail) {
                double dz = board.getThickness()/10.0;
                doAdjustShortCut = true;
                writePath(numPoints-1,out,top,reverse,false,0,dz);
                out.println();
                reverse = ! reverse;

                writePath(numPoints-1,out,top,reverse,false,0,2.0*dz);
                out.println();
                reverse = ! reverse;

                writePath(numPoints-1,out,top,reverse,false,0,0.0,true,false);
                out.println();
                reverse = ! reverse;
                doAdjustShortCut = false;

            }

            } // past90

            // The final retract rises from wherever the last pass ended; past-90 top cuts reuse
            // the sideways clearance stringerY from the first retract, on the positive side.
            double ltX = reverse ? firstX : lastX;
            double ltY = reverse ? firstY : lastY;
            double ltZ = 0.0;
            if (past90TopCutting && top) {
                ltY = stringerY + bladeRadius + 3.0;
                if (reverse) {
                    ltZ = firstZ;
                }
                else {
                    ltZ = lastZ;
                }
            }
            writeMove(out,ltX,ltY,ltZ);
            if (past90TopCutting && top) {
                writeMove(out,ltX,ltY,0);
            }

        	// M5 stops the spindle before the return to X 0 and the origin, and M2 ends the G-code
        	// program.
        	if (gCode) {
        		out.println("M5");
        	}

            writeMove(out,ltX,0,0);
            writeMove(out,0,0,0);
        	if (gCode) {
        		out.println("M2");
        	}
        } finally {
            if (out != null) out.close();
            if (dxfWriter != null) {
            	dxfWriter.writeTailAndClose();
            }
        }
    }
    /**
     * Ordinary pass with no offsets.
     */
    private void writePath(int j,PrintWriter out,boolean top,boolean reverse,boolean stringers) {
        writePath(j,out,top,reverse,stringers,0.0,0.0,false,false);
    }
    private void writePath(int j,PrintWriter out,boolean top,boolean reverse,boolean stringers,
      double vertOffset, double zOffset) {
        writePath(j,out,top,reverse,stringers,vertOffset,zOffset,false,false);
    }
    /**
     * Chooses how much of each end to trim from the pass index, builds the path, adds the
     * connecting move from the previous pass, and writes the points in the pass direction; the
     * stringers flag is not read here.
     */
    private void writePath(int j,PrintWriter out,boolean top,boolean reverse,boolean stringers,
      double vertOffset, double zOffset, boolean excludeThickness, boolean justThickness) {
        boolean near45deg = false;
        boolean pastNear45deg = false;
        boolean near60deg = false;
        boolean pastNear60deg = false;
        boolean near90deg = false;
        boolean pastNear90deg = false;
        boolean near10percent = false;
        boolean near13percent = false;
        boolean botRail = false;
        boolean pastBotRail = false;

        // For soft bottom rails, index min4-3 is the transition pass and every later index is a
        // rail pass; with 30 and 6 points the transition is index 33.
        if (!top && ! hardBotRail) { 	
            int min4 = NUM_BOT_CONTOUR_POINTS + NUM_BOT_RAIL_CONTOUR_POINTS;
            if (j == min4-3) {
                botRail = true;
            }
            if (j >= min4 - 3) {
                pastBotRail = true;
            }
        }
        // Flags whether this top pass sits exactly on, or beyond, each precomputed angle index.
        if (top) {
            if (j == index45deg) { 
                near45deg = true;
            }
            if (j >= index45deg) { 
                pastNear45deg = true;
            }
            if (j == index60deg) { 
                near60deg = true;
            }
            if (j >= index60deg) { 
                pastNear60deg = true;
            }
            if (j == index90deg) { 
                near90deg = true;
            }
            if (j >= index90deg) { 
                pastNear90deg = true;
            }
        } // top
        
        // lengths trimmed off the start and the end of the path
        double endMargin1 = 0.0;
        // endMargin1 trims the tail end of the path and endMargin2 trims the nose end.
        double endMargin2 = 0.0;

        // Bottom rail passes lose 3% of the length at both ends; the transition pass keeps the end
        // it starts from, which is the tail when reverse is true.
        if (pastBotRail) {
            endMargin1 = 0.030*board.getLength()  ;
            endMargin2 = endMargin1;
            if (botRail) {
                if (reverse) { 
                    endMargin1 = 0.0;
                }
                else { 
                    endMargin2 = 0.0;
                }
            }
        }

        // Top margins grow with the angle: 3% past 45, 6.5% past 60 and 10% past 90; for a length
        // of 183 these are 5.5, 12.0 and 18.5.
        if (pastNear45deg) {
            if (pastNear60deg) {
                if (pastNear90deg) {
                    if (near13percent) {
                        endMargin1 = rounded10percent;
                        endMargin2 = rounded13percent;
                    }
                    else {
                        endMargin1 = rounded10percent;
                        endMargin2 = rounded10percent;
                    }
                } else {
                    endMargin1 = rounded6_5percent;
                    endMargin2 = rounded6_5percent;
                }
            } else {
                    endMargin1 = rounded3percent;
                    endMargin2 = rounded3percent;
            }

            if (near10percent) {  
                if (reverse) { 
                    endMargin1 = rounded10percent;
                }
                else { 
                    endMargin2 = rounded10percent;
                }
            }

            // The pass exactly at an angle index trims its starting end only to the previous
            // step's margin, so it meets the prior, shorter pass; at 45 that end is not trimmed at
            // all.
            if (near90deg) {
                if (reverse) { 
                    endMargin1 = rounded6_5percent;
                }
                else { 
                    endMargin2 = rounded6_5percent;
                }
            }

            if (near60deg) {
                if (reverse) { 
                    endMargin1 = rounded3percent;
                }
                else { 
                    endMargin2 = rounded3percent;
                }
            }

            if (near45deg) {
                if (reverse) { 
                    endMargin1 = 0.0;
                }
                else { 
                    endMargin2 = 0.0;
                }
            }
        }

        // excludeThickness gives a pass along the bottom outline with zero thickness factor,
        // justThickness gives one at the full outline, and otherwise the contour pass is built
        // with the offsets.
        ArrayList path = null;
        if (excludeThickness) {
            path = makeBotOutlinePath(j,top,reverse,endMargin1,endMargin2);
        }
        else if (justThickness) {
            path = makeMaxYBotPath(j,top,reverse,endMargin1,endMargin2);
        }
        else {
        	path = makePath(j,top,reverse,vertOffset,zOffset,endMargin1,endMargin2);
        }

        // The connecting move needs previousPath from the preceding writePath call, so the first
        // pass of each sweep relies on the flags keeping it out of these branches.
        if (doAdjustShortCut) {
            adjustShortCutUsingNext(path,reverse);
        }
        else
        if (pastBotRail && !botRail) {
            adjustShortCut(path,out,reverse);
        }
        else if (pastNear45deg && !near45deg) {
            adjustShortCut(path,out,reverse);
        }
        // Stored after any insertion, so the next pass joins to this pass's actual end points.
        previousPath = path;
        int n = path.size();
        
        // Writes the sampled outline, height and angle lists to files named by pass index.
        if (makeYDebugPath) {
            PrintWriter pw = null;
            try {
                int i = j;
                pw = new PrintWriter(new BufferedWriter(
                    new FileWriter(filename + "_y" + i + ".dat")));
                for (Iterator it=yDebugPath.iterator(); it.hasNext(); 
                    ) {
                    double[] q = (double[])it.next();
                    pw.println("" + q[0] + ", " + q[1]); 
                }
                pw.close();

                pw = new PrintWriter(new BufferedWriter(new FileWriter(filename + "_z" + i + ".dat")));
                for (Iterator it=zDebugPath.iterator(); it.hasNext();
                    ) {
                    double[] q = (double[])it.next();
                    pw.println("" + q[0] + ", " + q[1]);
                }
                pw.close();

                pw = new PrintWriter(new BufferedWriter(new FileWriter(filename + "_th" + i + ".dat")));
                for (Iterator it=thetaDebugPath.iterator(); it.hasNext();
                    ) {
                    double[] q = (double[])it.next();
                    pw.println("" + q[0] + ", " + q[1]);
                }
                pw.close();
            } catch (IOException e) {
                e.printStackTrace();
                Aku.trace(e);
            } finally {
                if (pw != null) {
                    pw.close();
                    pw = null;
                }
            }
        }

        // Paths are built from tail to nose, so reverse writes them tail first and otherwise nose
        // first.
        if (reverse) {
            for (int i = 0 ; i < n; i++) {
                writeMove(out,(double[])path.get(i));
            }
        }
        else {
            for (int i = n-1 ; i >= 0; i--) {
                writeMove(out,(double[])path.get(i));
            }
        }
    }
    /**
     * Edits the path in place: its starting point is moved to the previous pass's end y and z, and
     * a point at that z with the next point's y is inserted, so the tool moves in two legs along
     * the y and z axes before resuming the contour.
     */
    private void adjustShortCutUsingNext(List path,boolean reverse) {
        double[] u,v,w;
        if (reverse) {
            u = (double[])previousPath.get(0);
            v = (double[])path.get(0);
            w = (double[])path.get(1);
        }
        else {
            u = (double[])previousPath.get(previousPath.size()-1);
            v = (double[])path.get(path.size()-1);
            w = (double[])path.get(path.size()-2);
        }
        // This changes the array stored in the path, so the written start is exactly where the
        // previous pass stopped.
        v[1] = u[1];
        v[2] = u[2];
        double[] x = new double[3];
        x[0] = v[0];
        x[1] = w[1];
        x[2] = v[2];
        if (reverse) {
            // The new point goes second in the writing order: after index 0 for reverse passes, or
            // before the last element otherwise.
            path.add(1,x);
        }
        else {
            path.add(path.size()-1,x);
        }

    }

    /**
     * Writes one extra move before the path so the jump from the end of the previous pass to this
     * pass's start becomes two legs; the path itself is unchanged.
     */
    private void adjustShortCut(List path,PrintWriter out,boolean reverse) {
        double[] u,v;
        if (reverse) {
            u = (double[])previousPath.get(0);
            v = (double[])path.get(0);
        }
        else {
            u = (double[])previousPath.get(previousPath.size()-1);
            v = (double[])path.get(path.size()-1);
        }
            // Both points should share x because neighbouring passes are trimmed alike at this
            // end; a mismatch is only logged.
            if (v[0] != u[0]) {
                Aku.log.warning("adjustShortCut: error1");
                Aku.log.warning("forward is " + reverse);
                Aku.log.warning("now[0] is "+v[0]);
                Aku.log.warning("prev[0] is "+u[0]);
            }
            // The corner is picked from the points' sideways distances and heights; the branches
            // that log error2 cover a new start that is not higher than the old end.
            if (Math.abs(u[1]) <= Math.abs(v[1])) {
                if (v[2] > u[2]) {
                    writeMove(out,v[0],v[1],u[2]);
                }
                else {
                    Aku.log.warning("adjustShortCut: error2");
                    writeMove(out,v[0],u[1],v[2]);
                }
            }
            else {
                if (v[2] > u[2]) {
                    writeMove(out,v[0],u[1],v[2]);
                }
                else {
                    Aku.log.warning("adjustShortCut: error2");
                    writeMove(out,v[0],v[1],u[2]);
                }
            }
        

    }
    /**
     * Cuts the stringer (contour index 0) from tail to nose at stringer speed, ramping the speed
     * up at the start and down near the end.
     */
    private void writeFirstPath(PrintWriter out,boolean top) {

        double nLt = noseMargin;
        double maxS = board.getLength();
        if (top) {
            // The top stringer runs to the very nose; noseMargin is restored right after the path
            // is built.
            noseMargin = 0.0;
        }
        ArrayList path = makePath(0,top,true);
        noseMargin = nLt;
        int mark1 = 0;
        int mark2 = 0;
        int n = path.size();
        // The shift is twice 3% of the length in points, truncated, so a length of 183 gives 10;
        // with the middle step of 1.0 this is roughly 6% of the length.
        int shift = (int)(maxS*2.0*0.03);
        mark1 = shift;
        mark2 = n - shift;

        int stringerSpd = top ? STRINGER_SPEED : STRINGER_SPEED_BOT;
        // With a stringer speed of 10, point 10 switches to 7, point 20 to 10 and point n-10 to 5,
        // all by integer division.
        for (int i = 0 ; i < n; i++) {
            writeMove(out,(double[])path.get(i));
            if (i == mark1) {
                writeSpeed(out, 3*stringerSpd/4 );
            }
            if (i == 2*mark1) {
                writeSpeed(out, stringerSpd);
            }
            if (i == mark2) {
                writeSpeed(out,stringerSpd/2);
            }
        }
        if (top) {
            writeNoseCut(out);
        }
    }
    /**
     * Uses the nose end left in lastX and lastZ by the stringer path, shifted by the blade width
     * correction, and moves 3.0 off that height and back.
     */
    private void writeNoseCut(PrintWriter out) {
        double x = lastX - BLADE_WIDTH_CORRECTION;
        writeMove(out,x,0,lastZ);
        writeMove(out,x,0,lastZ+3.0);
        writeMove(out,x,0,lastZ);
    }

    /**
     * Full outline width (outline factor 1) and the usual thickness-based height.
     */
    private ArrayList makeMaxYBotPath(int j,boolean top, boolean reverse,double eMarg1, double eMarg2) {
    	return makePath(j,top,reverse,true,true,0,0,eMarg1,eMarg2,false,true);
    }
    /**
     * Zero thickness factor keeps the height on the bottom profile, and the noThickness branch
     * uses the full outline with angle 0.
     */
    private ArrayList makeBotOutlinePath(int j,boolean top, boolean reverse,double eMarg1, double eMarg2) {
    	return makePath(j,top,reverse,true,true,0,0,eMarg1,eMarg2,true,false);
    }
    private ArrayList makePath(int j,boolean top,boolean reverse,double vertOffset,double zOffset,
                    double eMarg1,double eMarg2) {
    	return makePath(j,top,reverse,true,true,vertOffset,zOffset,eMarg1,eMarg2,false,false);
    }
    private ArrayList makePath(int j,boolean top,boolean reverse) {
        return makePath(j,top,reverse,true,true,0,0,0,0,false,false);
    }
    private ArrayList makePath(int j,boolean top,boolean reverse,boolean doNose,boolean doTail) {
        return makePath(j,top,reverse,doNose,doTail,0,0,0,0,false,false);
    }
    /**
     * Fits B-splines through the per-slice outline factor, thickness factor and cut angle of
     * contour point j, then steps along the board, placing the blade center one radius from each
     * sampled contour point and converting it to machine coordinates.
     */
    private ArrayList makePath(int j,boolean top,boolean reverse,boolean doNose,boolean doTail,
                   double vertOffset,double zOffset,double eMarg1,double eMarg2,boolean noThickness,
                   boolean noOutline) {
        // The sign of y flips with the direction, so reverse passes land on the negative side.
        int reverser = reverse ? -1 : 1;
        boolean frontStringer = doNose;
        boolean rearStringer = doTail;
        double length = board.getLength();
        ArrayList path = new ArrayList(200);
        int numSlices = board.slices.size();
        double[] sliceX = new double[numSlices];
        double[] outlineFactor = new double[numSlices];
        double[] thicknessFactor = new double[numSlices];
        double[] theta = new double[numSlices];
        // The loop starts at 1, so sliceX[0] stays 0 and the first spline knot sits at board
        // position 0.
        for (int i = 1; i < numSlices; i++) {
            sliceX[i] = board.slices.get(i).getX();
            double sliceOutline = board.outline.value(sliceX[i]);
            double sliceThickness = board.thickness(sliceX[i]);
            // Where the outline or thickness is zero the ratio is undefined, so the previous
            // slice's factors are reused.
            if (sliceOutline == 0.0 || sliceThickness == 0.0) {
                outlineFactor[i] = outlineFactor[i-1];
                thicknessFactor[i] = thicknessFactor[i-1];
                theta[i] = theta[i-1];
            }
            else {
                outlineFactor[i] = contours[i][j][2]/sliceOutline;
                thicknessFactor[i] = contours[i][j][3]/sliceThickness;
                theta[i] = Math.atan2(contours[i][j][1], contours[i][j][0]);
            }
        }
        double sliceOutline = board.outline.value(sliceX[0]);
        double sliceThickness = board.thickness(sliceX[0]);
        if (sliceOutline == 0.0 || sliceThickness == 0.0) {
            outlineFactor[0] = outlineFactor[1];
            thicknessFactor[0] = thicknessFactor[1];
            theta[0] = theta[1];
        }
        else {
            outlineFactor[0] = contours[0][j][2]/sliceOutline;
            thicknessFactor[0] = contours[0][j][3]/sliceThickness;
            theta[0] = Math.atan2(contours[0][j][1], contours[0][j][0]);
        }
        
        // The end slices always take their neighbours' factors, overriding the values just
        // computed for slice 0.
        outlineFactor[0] = outlineFactor[1];
        thicknessFactor[0] = thicknessFactor[1];
        theta[0] = theta[1];
        
        outlineFactor[numSlices-1] = outlineFactor[numSlices-2];
        thicknessFactor[numSlices-1] = thicknessFactor[numSlices-2];
        theta[numSlices-1] = theta[numSlices-2];
        FunctionDouble outlineFactorS;
        // The constant functions replace the splines for the full-outline and zero-thickness
        // variants.
        if (noOutline) {
        	outlineFactorS = new FunctionDouble() {
        		@Override
        		public double eval(double x) {
        			return 1.0;
        		}
        	};
        } else {
        	outlineFactorS = new BSplineFunction(sliceX, outlineFactor);
        }
        FunctionDouble thicknessFactorS;
        if (noThickness) {
        	thicknessFactorS = new FunctionDouble() {
        		@Override
        		public double eval(double x) {
        			return 0.0;
        		}
        	};
        }
        else {
        	thicknessFactorS = new BSplineFunction(sliceX, thicknessFactor);
        }
        FunctionDouble thetaS = new BSplineFunction(sliceX, theta);

        double s = sliceX[0];
        // Sampling starts at the tail margin plus the pass's own tail trim.
        double start = tailMargin+eMarg1;
        double y;
        double z;
        double angle;
        s = s + start;
        boolean firstPass = true;
            do {
                // Height is the bottom profile plus the interpolated fraction of the local
                // thickness.
                z = board.bottomProfile.value(s) + thicknessFactorS.eval(s) * board.thickness(s);
                
                // With a nonzero zOffset or noThickness, y is the full outline and the angle is 0,
                // so the blade offset is purely sideways.
                if (zOffset == 0.0 && ! noThickness) {
                	y = outlineFactorS.eval(s) * board.outline.value(s);
                    angle = thetaS.eval(s);
                }
                else {
                	y = board.outline.value(s);
                    angle = 0.0;
                }
                
                if (makeYDebugPath) {
                    yDebugPath.add(new double[]{s, y});
                    zDebugPath.add(new double[]{ s, z });
                    thetaDebugPath.add(new double[]{s, angle});
                }

                // Offsets along the contour angle by the blade radius: angle 0 adds the whole
                // radius to y, and pi/2 adds it to z.
                double y0 = bladeRadius*Math.cos(angle);
                double z0 = bladeRadius*Math.sin(angle);

                
                double curPivotZ;
                // Bottom heights are tilted about strut1 by both strut and board-top slopes; top
                // heights use the board pivot, about the mid length in s3d mode.
                if ( ! top) {
                    // bottom pushing
                	curPivotZ = z - sinStrutPivot*(s - boardXStrut1) - sinBottomTilt*(s - boardXStrut1);
                }
                else if (s3dFile) {
                	curPivotZ = z + sinPivot*(s-halfLength);
                }
                else {
                    curPivotZ = z + sinPivot*s;
                }
                double shiftedZ = curPivotZ - zOffset;
                String sep = EMPTY_STRING;
                // lastY leaves out vertOffset, so retracts return to the unshifted line.
                lastY = y*reverser + reverser*y0;
                if (firstPass) {
                    if (top) {
                        firstX = xOffset + s;
                    } 
                    else {
                        firstX = xOffsetBot + s;
                    }
                    firstY = lastY;
                    firstZ = machZBoardZero - (shiftedZ + z0);
                    firstPass = false;
                }
                if (top) {
                    lastX = xOffset + s;
                    lastZ = machZBoardZero - (shiftedZ + z0) ;
                    // Top machine Z is measured down from machZBoardZero, while bottom Z below is
                    // added to machZBoardZeroBottom.
                    path.add( new double[] { xOffset + s, reverser*(y + y0 + vertOffset), machZBoardZero - (shiftedZ + z0) });
                    
                    // DXF vertices use board position s and are rounded to three decimals.
                    if (dxf && reverse && top) {
                        try {
                        	
                        dxfWriter.writeVertex(Math.round(s*1000.0)/1000.0, 
                            Math.round(1000.0*reverser*(y+y0))/1000.0,
                            Math.round(1000.0*(machZBoardZero - (shiftedZ + z0)))/1000.0);
                        	
                        } catch (IOException ex) {
                        	Aku.trace(ex);
                        	ex.printStackTrace();
                        }
                    }
                } else {
                    lastX = xOffsetBot + s;
                    path.add( new double[] { xOffsetBot + s, reverser*(y + y0 + vertOffset), machZBoardZeroBottom + shiftedZ + z0 });
                }

                // Steps are finer in the tail and nose regions; for a length of 183 a top pass
                // samples 0.5, 1.5 … 163.5, then 164, 164.5 … 183.0.
                double deltaX = DELTA_X_MIDDLE;
                if ( s < TAIL_LENGTH ) {
                    deltaX = DELTA_X_TAIL;
                } else if ( s > length - NOSE_LENGTH ) {
                    deltaX = DELTA_X_NOSE;
                }
                s = s + deltaX;
            } while (!(s > length - noseMargin - eMarg2));
        return path;
    }
    

    /**
     * Builds n+1 points on a half circle of blade radius from -90 to +90 degrees in steps of pi/n,
     * with both factor components zero; n = 2 gives angles -90, 0 and 90.
     */
    private double[][] makeSingularContour(Slice slice,int n) {
        double delta = Math.PI/n;
        double theta = -Math.PI/2;
        double radius = bladeRadius;
        double[][] p = new double[n+1][];
        for (int j=0;j<=n;j++) {
            p[j] = new double[] {radius*Math.cos(theta),radius*Math.sin(theta),0,0};
            theta = theta + delta;
        }
        return p;
    }

    /**
        * returns the index where the (tilde)angle first joins a contour point
        */
       private int findIndex(double[][] p, int thetaDegreesTilde){
        double thetaRadians = Math.PI*thetaDegreesTilde/180.0;
        double x,y;
        int i = 0;
        // Takes the cotangent, so the test y <= x*cot(theta) fires at the first point whose
        // direction is at or past the given angle; if none is found, p.length is returned.
        double tanTheta = 1.0/Math.tan(thetaRadians);
        for (i=0; i < p.length; i++) {
            x = p[i][0];
            y = p[i][1];
            if (y <= tanTheta*x) {
                break;
            }
        }
        return i;
    }

       /**
        * Blends plain point movement (weight 0.3) with the change in outline and thickness scaled
        * to the board's half width and thickness (weight 0.7).
        */
       private double distance(double[] u, double[] v,double y0, double thickness0){
        double outDiff = (v[2] - u[2])/y0*0.5*board.getWidth();
        double thickDiff = (v[3] - u[3])/thickness0*board.getThickness();
        double x = outDiff + v[0] - u[0];
        double y = thickDiff + v[1] - u[1];
        return 0.3*Math.sqrt(x*x + y*y) + 0.7*Math.sqrt(outDiff*outDiff + thickDiff*thickDiff);
    }

    /**
     * Distance in x and y between the last two path entries, or 0 when there are fewer than two.
     */
    private double deltaDist(List path) {
        int n = path.size();
        if (n < 2) {
            return 0;
        }
        double[] u = (double[])path.get(n-2);
        double[] v = (double[])path.get(n-1);
        return  Math.sqrt( (v[0]-u[0])*(v[0]-u[0]) + (v[1] - u[1])*(v[1] - u[1]) );
    }

    /**
     * Compares the last two entries by summing components 0 with 2 and 1 with 3; a gap above 0.2
     * is logged and reported as true.
     */
    private boolean pointsBad(List path) {
        int n = path.size();
        if (n > 1) {
            double[] u = (double[])path.get(n-1);
            double[] v = (double[])path.get(n-2);
            double dSq = Math.sqrt( (u[2]+u[0]-(v[2]+v[0]))*(u[2]+u[0]-(v[2]+v[0]))
                              + (u[3]+u[1]-(v[3] + v[1]))*(u[3]+u[1]-(v[3]+v[1])) );
            if (dSq > 0.2) {
                Aku.log.warning("u is "+ArrayString.toString(u));
                Aku.log.warning("v is "+ArrayString.toString(v));
                return true;
            }
        }
        return false;
    }


    /**
     * Evaluates the derivative polynomials and normalizes them; at a point of zero speed it
     * retries with the next derivative.
     */
    private double[] tangent(double s, double[] sX, double[] sY) {
        double Vx = CurvePoint.evalPoly(s,sX);
        double Vy = CurvePoint.evalPoly(s,sY);
        double omega = Math.sqrt(Vx*Vx + Vy*Vy);
        if (omega == 0) {
            Aku.log.warning("Warning using second derivative in tangent!");
            return tangent(s, CurvePoint.derivative(sX), CurvePoint.derivative(sY));
        }
        return new double[] { Vx/omega, Vy/omega };
    }

    /**
     * The tangent turned a quarter turn clockwise, (Vy, -Vx), normalized the same way.
     */
    private double[] normal(double s, double[] sX, double[] sY) {
        double Vx = CurvePoint.evalPoly(s,sX);
        double Vy = CurvePoint.evalPoly(s,sY);
        double omega = Math.sqrt(Vx*Vx + Vy*Vy);
        if (omega == 0) {
            Aku.log.warning("Warning using second derivative in normal!");
            return normal(s, CurvePoint.derivative(sX), CurvePoint.derivative(sY));
        }
        return new double[] { Vy/omega, - Vx/omega };
    }


}
