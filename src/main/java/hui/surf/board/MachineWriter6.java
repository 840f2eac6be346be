/*
 * Generates cutter tool paths for the top and bottom of a board shape and writes them either as
 * plotter-style "ZM/VS" commands or as G-code. The fishName constructor first computes, for every
 * slice, a contour of evenly spaced blade-offset points; makeContour1 traces the slice curve into
 * a dense list, and makeContour splits that list into bottom, bottom rail, top rail, top shoulder
 * and top sections and resamples each. makePath then picks one contour index in every slice,
 * interpolates it along the board with B-splines and steps along x to produce machine coordinates.
 * writeMachFile chains those paths into passes with speed changes, sharing
 * firstX/firstY/lastX/lastY/lastZ and previousPath across calls, so contours and filename must be
 * set before it runs.
 */
package hui.surf.board;

import hui.surf.board.geom.BSplineFunction;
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
import java.util.List;

/**
 * One instance is bound to one board and one output file name; every tuning value lives in
 * instance fields that the constructors fill, so later calls see the values fixed at construction
 * time.
 */
public class MachineWriter6 implements MachineWriter {

  private static final boolean debug = false;

  /**
   * Replaced by ".dnc" when the G-code constructor flag is set; it is appended after the side
   * suffix.
   */
  String outFileExt = ".plt";

  /**
   * Inserted between the file name and the extension, so a top file for "fish" in plotter mode is
   * named "fish_top.plt".
   */
  public static final String topFileSuffix = "_top";
  public static final String bottomFileSuffix = "_bot";
  public static final String EMPTY_STRING = "";

  public static final String SPACE = " ";

  /**
   * Header line written first in every output file; the G-code constructor swaps it for a rapid
   * move to the origin.
   */
  public String FIRST_LINE = "PU0,0;";

  /**
   * In plotter mode a speed line reads like "VS300;" and a move starts with "ZM"; G-code mode
   * changes these to "F" and an empty prefix with no terminator, giving "F300".
   */
  public String SPEED_PREFIX = "VS";
  public String MOVE_PREFIX = "ZM";
  public String LINE_END = ";";

  // correction between the top and bottom x start positions
  public static final double BLADE_WIDTH_CORRECTION = -0.8;

  /**
   * Default feed rates; each is replaced only when the board reports a non-zero value, so zero on
   * the board means "keep the default".
   */
  public static final int DEFAULT_DROP_SPEED = 100;
  public static final int DEFAULT_STRINGER_SPEED = 10;
  public static final int DEFAULT_STRINGER_SPEED_BOT = 10;
  public static final int DEFAULT_REGULAR_SPEED = 300;

  /**
   * Lengths of the tail and nose zones, measured in board x, inside which makePath uses the finer
   * tail and nose step sizes.
   */
  public static final double DEFAULT_TAIL_LENGTH = 20;
  public static final double DEFAULT_NOSE_LENGTH = 20;

  /**
   * Step sizes along x for makePath: finer near the tail and nose, coarser in the middle of the
   * board.
   */
  public static final double DEFAULT_DELTA_X_TAIL = 0.5;
  public static final double DEFAULT_DELTA_X_MIDDLE = 1;
  public static final double DEFAULT_DELTA_X_NOSE = 0.5;

  public static final double DEFAULT_DELTA_Y_FRAC= 0.02;

  public static final double DEFAULT_DELTA_DIST_SQ= 0.01;

  public static final double DEFAULT_DELTA_TIME = 0.005;
  public static final double DEFAULT_DELTA_THETA = 0.08726638888888888;  // about 5 degrees

  /**
   * Machine z reading taken as the reference height; the board constructor replaces it with
   * cutterStartPos[2] when that array is present.
   */
  public static final double DEFAULT_Z_ZERO_HEIGHT = 39.45;

  /**
   * Points per contour section; with these defaults a contour has 30 + 6 + 30 + 6 + 10 = 82
   * intervals, so 83 stored points per slice.
   */
  public static final int DEFAULT_NUM_TOP_CONTOUR_POINTS = 30;
  public static final int DEFAULT_NUM_TOP_SHOULDER_POINTS = 6;
  public static final int DEFAULT_NUM_BOT_CONTOUR_POINTS = 30;
  public static final int DEFAULT_NUM_BOT_RAIL_CONTOUR_POINTS = 6;
  public static final int DEFAULT_NUM_TOP_RAIL_CONTOUR_POINTS = 10;

  /**
   * Scales the number of arc points inserted at corners between curve pieces in makeContour1: the
   * count is (int)(theta * 2000 / PI) * 20.
   */
  public static final int DEFAULT_NUM_BEZIER_POINTS = 2000;

  private int DROP_SPEED = DEFAULT_DROP_SPEED;
  private int STRINGER_SPEED = DEFAULT_STRINGER_SPEED;
  private int STRINGER_SPEED_BOT = DEFAULT_STRINGER_SPEED_BOT;
  private int REGULAR_SPEED = DEFAULT_REGULAR_SPEED;
  /**
   * Set in the board constructor to two thirds of REGULAR_SPEED with integer arithmetic, so 300
   * gives 200 and 100 gives 66.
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
  private double COS_DELTA_THETA = Math.cos(DELTA_THETA);

  private double DELTA_X = 1;

  private int NUM_TOP_CONTOUR_POINTS = DEFAULT_NUM_TOP_CONTOUR_POINTS;
  private int NUM_TOP_SHOULDER_POINTS = DEFAULT_NUM_TOP_SHOULDER_POINTS;
  private int NUM_BOT_CONTOUR_POINTS = DEFAULT_NUM_BOT_CONTOUR_POINTS;
  private int NUM_BOT_RAIL_CONTOUR_POINTS = DEFAULT_NUM_BOT_RAIL_CONTOUR_POINTS;
  private int NUM_TOP_RAIL_CONTOUR_POINTS = DEFAULT_NUM_TOP_RAIL_CONTOUR_POINTS;

  /**
   * Initialised from the defaults here, then recomputed by the board constructor after board
   * overrides, so contours built later use the overridden counts.
   */
  private int NUM_CONTOUR_POINTS =
               NUM_TOP_CONTOUR_POINTS +
               NUM_TOP_SHOULDER_POINTS +
               NUM_BOT_CONTOUR_POINTS +
               NUM_BOT_RAIL_CONTOUR_POINTS +
               NUM_TOP_RAIL_CONTOUR_POINTS;

  private int NUM_BEZIER_POINTS = DEFAULT_NUM_BEZIER_POINTS;

  /**
   * When true, makePath applies the bottom pivot about the board's half length instead of about x
   * = 0.
   */
  private boolean s3dFile = false;
  private boolean gCode = false;

  private double noseMargin;
  private double tailMargin;

  /**
   * Machine-space first and last points of the most recent makePath call; writeMachFile and
   * writeNoseCut read them to move off the board from wherever the last pass stopped.
   */
  private double firstX, firstY, lastX, lastY, lastZ;

  private double Z_ZERO_HEIGHT = DEFAULT_Z_ZERO_HEIGHT;

  /**
   * Radius of the cutting circle; every contour offset vector has this length, and it is also
   * subtracted or added when computing approach heights.
   */
  public final double bladeRadius;

  /**
   * Set to 3 by the board constructor, which selects the default branch of the contour-count
   * switch and the cutType 3 extra bottom passes.
   */
  private int cutType;
  /**
   * Angles in degrees that mark section boundaries in makeContour; each is turned into a cotangent
   * ratio and compared with the blade-offset direction.
   */
  private double topShoulderEndAngle = 35.0;
  private static final double topShoulderStartAngle = 25;
  private static final double midRailTopAngle = 95;
  private static final double midRailBotAngle = 85;

  private String filename;

  private BoardShape board;

  /** Cached offsets from the board where the blade is placed
   * prior to cutting.
   */

  private double xOffset;
  /**
   * BLADE_WIDTH_CORRECTION is negative, so bottom passes start further along x: an xOffset of 100
   * gives 100.8.
   */
  private double xOffsetBot;

  /**
   * Pivot point used by makePath for bottom paths when s3dFile is set.
   */
  private double halfLength;

  private double boardToBase;   // from board bottom to base
  private double machZBoardZero;  // place where machZ equals the board bottom

  /**
   * Machine z of the board zero for top paths; the top z of a point is this value minus the
   * point's height plus blade offset.
   */
  private double machZBoardZeroTop;
  private double machZBoardZeroBottom;
  private double machZBoardZeroNewBot;

  /**
   * Sines of tilt angles used to correct heights linearly along x; the strut pivot and top tilt
   * act about the first strut's board x, while the bottom pivot acts about x = 0.
   */
  private double sinStrutPivot;
  private double xStrut1;
  private double boardXStrut1;
  private double sinBottomTilt;
  private double sinTopTilt;
  private double sinPivot;

  /**
   * Indexed [slice][contour point][component]; components 0 and 1 hold the blade offset vector of
   * length bladeRadius, and 2 and 3 hold the point on the slice curve in width and height.
   */
  private double [][][] contours;


  public boolean dxf = false;
  private DXFWriter dxfWriter;

  private static final boolean DEBUG_Y_PATH = false;

  /**
   * When true, makePath appends to the three debug lists and writePath writes them to .dat files;
   * the lists must be created before this is switched on.
   */
  private boolean makeYDebugPath;
  private List yDebugPath;
  private List zDebugPath;
  private List thetaDebugPath;

  /**
   * The list returned by the last writePath call, in generation order; adjustShortCut uses it to
   * link the next shortened pass to where this one ended.
   */
  private List previousPath;

  /**
   * When true, the next makeContour call logs the distance between every pair of traced points and
   * then clears the flag, so only one slice is logged.
   */
  boolean doit = false;

  /**
   * Defaults to G-code output.
   */
  public MachineWriter6(String fishName, BoardShape board) {
    this(fishName, board, true);
  }

  /**
   * this(board) runs first, so all board overrides, including the contour point counts, are in
   * place before the contours below are built.
   */
  public MachineWriter6(String fishName, BoardShape board , boolean gCode) {
    this(board);
    this.filename = fishName;
    // set output mode
    this.gCode = gCode;
    if (gCode) {
      FIRST_LINE = "G0 X0. Y0.";
      SPEED_PREFIX = "F";
      MOVE_PREFIX = "";
      LINE_END = "";
      outFileExt = ".dnc";
    }
    // compute the contour for each slice of the shape
    this.contours = new double[board.getSlices().size()][][];
    int i = 0;
    for (Slice slice : board.slices) {
      contours[i++] = makeContour(slice);
    }
  }

  /**
   * Lighter constructor that sets only the board and blade radius; contours, filename and offsets
   * stay unset, and the radius falls back to 10 when the board's cutter diameter is not positive.
   */
  public MachineWriter6(BoardShape board, boolean dummy) {
    // grab various constants that we'll need from the boardshape
    board.makeSlicesConvex();
    // makeSlicesConvex runs before the board is stored so every later read of the slices sees the
    // convex version.
    this.board = board;
    if (board.getCutterDiam() > 0.0) {
      bladeRadius = board.getCutterDiam() / 2.0;
    } else {
      bladeRadius = 10;
    }
  }

  /**
   * Reads every machine and cutting parameter from the board; values the board reports as zero
   * leave the defaults above in force.
   */
  public MachineWriter6(BoardShape board) {
    // grab various constants that we'll need from the boardshape

    board.makeSlicesConvex();
    this.board = board;

    if (board.cutterStartPos != null) {
      this.Z_ZERO_HEIGHT = board.cutterStartPos[2];
    }
    this.tailMargin = board.getTailMargin();
    this.noseMargin = board.getNoseMargin();

    this.sinPivot = Math.sin(-board.boardPivot);

    this.xOffset = board.boardStartPos[0];
    this.xOffsetBot = this.xOffset - BLADE_WIDTH_CORRECTION;

    bladeRadius = board.cutterDiam / 2.0;
    cutType = 3;

    halfLength = board.length / 2.0;

    // optional contour points parameters
    if (board.getTopCuts() != 0) {
      // Each count override is applied before NUM_CONTOUR_POINTS is recomputed below; otherwise
      // the total would not match the section sizes used in makeContour.
      this.NUM_TOP_CONTOUR_POINTS = board.getTopCuts();
    }
    if (board.getBottomCuts() != 0) {
      this.NUM_BOT_CONTOUR_POINTS= board.getBottomCuts();
    }
    if (board.getBotRailCuts() != 0) {
      // One board value sets both rail sections, so the bottom and top rail always get the same
      // number of points when it is given.
      this.NUM_BOT_RAIL_CONTOUR_POINTS = board.getBotRailCuts();
      this.NUM_TOP_RAIL_CONTOUR_POINTS = NUM_BOT_RAIL_CONTOUR_POINTS;
    }
    if (board.getTopShoulderCuts() != 0) {
      this.NUM_TOP_SHOULDER_POINTS = board.getTopShoulderCuts();
      Aku.log.info("setting NUM_TOP_SHOULDER_POINTS to "  +
                                                 NUM_TOP_SHOULDER_POINTS);
    }
    if (board.getTopShoulderAngle() != 0) {
      topShoulderEndAngle = board.getTopShoulderAngle();
    }
    // Total intervals per contour; makeContour creates this many plus one points and the top
    // passes mirror their index against it.
    NUM_CONTOUR_POINTS =
               NUM_TOP_RAIL_CONTOUR_POINTS +
               NUM_BOT_RAIL_CONTOUR_POINTS +
               NUM_TOP_SHOULDER_POINTS +
               NUM_TOP_CONTOUR_POINTS +
               NUM_BOT_CONTOUR_POINTS;

    // optional speed parameters
    if (board.getNoseLength() != 0) {
      NOSE_LENGTH = board.getNoseLength();
    }
    if (board.getTailLength() != 0) {
      TAIL_LENGTH = board.getTailLength();
    }
    if (board.getDeltaXNose() != 0) {
      DELTA_X_NOSE = board.getDeltaXNose();
    }
    if (board.getDeltaXTail() != 0) {
      DELTA_X_TAIL = board.getDeltaXTail();
    }
    if (board.getDeltaXMiddle() != 0) {
      DELTA_X_MIDDLE = board.getDeltaXMiddle();
    }

    // The "to tail" speed is the one written as the drop speed at the start of each file.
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
    SLOW_SPEED = 2 * REGULAR_SPEED / 3;

      // compute some values for remapping to the machine
      this.boardToBase = board.boardStartPos[2] +
                             board.bottomProfile.value(0);
      // Machine z that corresponds to the board bottom at x = 0; the bottom paths add the point
      // height to it.
      this.machZBoardZero = Z_ZERO_HEIGHT - boardToBase;
      this.machZBoardZeroNewBot = machZBoardZero;

      // more values
      double [] strut1 = board.getStrut1();
      // Strut arrays are read at index 0 for x and index 2 for z.
      double [] strut2 = board.getStrut2();

      xStrut1 = strut1[0];
      // Converts the first strut's machine x into board x using the bottom offset.
      boardXStrut1 = xStrut1 - xOffsetBot;
      // Sine of the slope of the line joining the two struts in the x-z plane; for example struts
      // 1000 apart in x and 10 apart in z give about 0.01.
      sinStrutPivot = Math.sin(Math.atan2(strut2[2]-strut1[2],strut2[0]-xStrut1));

      // Sine of the slope of the board top between the two strut positions, both converted to
      // board x with the bottom offset.
      sinBottomTilt = Math.sin(Math.atan2(
                     board.top(strut2[0]-xOffsetBot) - board.top(boardXStrut1), strut2[0] - xStrut1));

      machZBoardZeroBottom = Z_ZERO_HEIGHT - (strut1[2] +
                     board.bottomProfile.value(boardXStrut1) +
                     board.thickness(boardXStrut1)) ;

      // Top reference: Z_ZERO_HEIGHT less the strut height adjusted by the bottom profile at the
      // strut; writeMachFile and makePath subtract point heights from it.
      machZBoardZeroTop = Z_ZERO_HEIGHT - (strut1[2] -
                     board.bottomProfile.value(boardXStrut1)) ;

  }

  /**
   * Clamps the argument into [-1, 1] first, so dot products of unit vectors that round slightly
   * past 1 give 0 instead of NaN, and past -1 give PI.
   */
  public static double arccos(double d) {
    if (d > 1.0) {
      return 0.0;
    } else if (d < -1.0) {
      return Math.PI;
    } else {
      return Math.acos(d);
    }
  }

  // filters out duplicate numbers
  public static double[] removeDuplicates(double[] arg) {
    // Drops only neighbouring repeats, so {1, 1, 2, 1} becomes {1, 2, 1}; an empty array is
    // returned unchanged.
    int len  = arg.length;
    if (len == 0) return arg;
    int count = 1;   // at least one in there since length > 0
    for (int i = 1; i < len; i++) {
      if (arg[i] != arg[i-1]) {
        count++;
      }
    }
    // With nothing to drop the same array is returned, not a new one.
    if (count == len) return arg;    // no removals
    double[] returnVal = new double[count];
    returnVal[0] = arg[0];
    int j = 1;   // index into returnValue
    for (int i = 1; i < len; i++) {
      if (arg[i] != arg[i-1]) {
        returnVal[j++] = arg[i];
      }
    }
    return returnVal;
  }

  /**
   * Plotter output scales each value by 1000 and rounds to an integer, so (12.3456, 0, -1) becomes
   * "ZM12346,0,-1000;"; G-code output writes X, Y and Z words separated by spaces.
   */
  private String moveString(double xmm, double ymm, double zmm) {
    if (gCode) {
        return new StringBuilder().append("X").append(Math.round(xmm * 1000.0) / 100.0).
                append(SPACE).
                append("Y").append(Math.round(ymm * 1000.0) / 100.0).
                append(SPACE).
                append("Z").append(Math.round(zmm * 1000.0) / 100.0).
                toString();
    } else {
      return new StringBuilder().append(MOVE_PREFIX).append(Math.round(xmm * 1000.0)).
                append(",").
                append(Math.round(ymm * 1000.0)).
                append(",").
                append(Math.round(zmm * 1000.0)).
                append(LINE_END).
                toString();
      }
  }

  private void writeMove(PrintWriter ps, double xmm, double ymm, double zmm) {
      ps.println(moveString(xmm, ymm, zmm));
  }

  /**
   * Uses only the first three entries, so makePath points of the form {x, y, z} can be passed
   * directly.
   */
  private void writeMove(PrintWriter ps, double [] point) {
      ps.println(moveString(point[0], point[1], point[2]));
   }

  @Override
  public void setThreeDData(boolean s3dFile) {
  }

  /**
   * Writes the top file.
   */
  public void writeMachFile() throws IOException {
    writeMachFile(true);
  }

  /**
   * topDone selects the side: true writes the top file, false the bottom file. The sequence is
   * header and drop, a first pass along the stringer contour, a first sweep from contour 1 with
   * alternating directions, extra passes for some cut types, a return to the tail, a second sweep
   * from contour 0, and the closing moves.
   */
  @Override
  public void writeMachFile(boolean topDone) throws IOException {
    PrintWriter bos = null;
    try {

    if (topDone) {
        bos = new PrintWriter(new BufferedWriter(new FileWriter(filename + topFileSuffix + outFileExt)));
        // The DXF writer exists only for the top file; makePath writes vertices to it and the
        // finally block closes it.
        if (dxf) {
          dxfWriter = new DXFWriter(this.filename);
          dxfWriter.writeHeader();
        }
    } else {
        bos = new PrintWriter(new BufferedWriter(new FileWriter(filename + bottomFileSuffix + outFileExt)));
    }

    bos.println(FIRST_LINE);

    bos.println(SPEED_PREFIX + DROP_SPEED + LINE_END);
    if (gCode) bos.println("G1 G21"); // linear moves in millimeters
    // The bottom start adds tailMargin to x, the top start does not.
    if (!topDone)  {
      writeMove( bos, xOffset + tailMargin, 0.0, 0.0);
    } else {
      writeMove( bos, xOffset, 0.0, 0.0);
    }

    if (gCode) bos.println("M3"); // turn on the spindle

    // Height of the board top at board x tailMargin, corrected by the strut pivot and top tilt
    // evaluated at board x 0.
    if (topDone) {
      double zdrop = board.bottomProfile.value(tailMargin) +
             board.thickness(tailMargin) -
             sinStrutPivot*(0.0 - this.boardXStrut1) -
             sinTopTilt*(0.0 - this.boardXStrut1);

      // approach from above, then drop to the cutting height
      writeMove(bos, xOffset + tailMargin, 0,
                        3.0 + machZBoardZeroTop - (zdrop + bladeRadius));
      // The move before this one sits 3 units higher in machine z at the same x and y; this one
      // drops to the cutting height that allows for the blade radius.
      writeMove(bos, xOffset + tailMargin, 0,
                        machZBoardZeroTop - (zdrop + bladeRadius));
    } else {
      // Two entry moves for the bottom, at the tail margin and one tail step further, each at the
      // bottom profile height plus the tilt and strut pivot corrections.
      writeMove(bos, xOffsetBot + tailMargin, 0,
                        machZBoardZeroNewBot - bladeRadius +
                             board.bottomProfile.value(0.0) +
                             sinBottomTilt*boardXStrut1 +
                             sinStrutPivot*boardXStrut1);
      writeMove(bos, xOffsetBot + tailMargin + DELTA_X_TAIL, 0,
                        machZBoardZeroNewBot - bladeRadius +
                             board.bottomProfile.value(DELTA_X_TAIL) +
                             sinBottomTilt*boardXStrut1 +
                             sinStrutPivot*boardXStrut1);
    }

    // determine how many contours are cut for this side

    int numTopContours = 0;
    // Only the count for the current side is set; the other stays 0 and is never used in the loops
    // below.
    int numBottomContours = 0;
    // Point count of slice 1's contour, that is NUM_CONTOUR_POINTS + 1; this needs at least two
    // slices.
    int buffer = contours[1].length;
    // With cutType 3 the default branch applies: using defaults the top gets 30 + 6 = 36 passes
    // and the bottom 30 + 6 = 36.
    switch (cutType) {

      case 0:
        if (topDone) {
          numTopContours = NUM_TOP_CONTOUR_POINTS;
        } else {
          numBottomContours = NUM_BOT_CONTOUR_POINTS;
        }
        break;

      case 1:
        if (topDone) {
          numTopContours = buffer/2;
        } else {
          numBottomContours = NUM_BOT_CONTOUR_POINTS;
        }
        break;

      default:
        if (topDone) {
          numTopContours = NUM_TOP_CONTOUR_POINTS +
                           NUM_TOP_SHOULDER_POINTS;
        } else {
          numBottomContours = NUM_BOT_CONTOUR_POINTS +
                              NUM_BOT_RAIL_CONTOUR_POINTS;
        }
    }
    int cutNum = -1;

    // Half the stringer speed with integer division, so 10 gives 5, for the first stringer pass.
    int speed = topDone ? STRINGER_SPEED / 2 :
                          STRINGER_SPEED_BOT / 2 ;
    bos.println(SPEED_PREFIX + speed + LINE_END);

    // writeFirstPath cuts contour 0 (or its mirror on top), so the first sweep starts at 1.
    boolean reverseDirection = false;
    cutNum = 1;
    writeFirstPath(bos, topDone);

    reverseDirection = false;

    // go to the regular speed for the middle part

    bos.println(SPEED_PREFIX + REGULAR_SPEED + LINE_END);

    // Each pass alternates direction so it starts where the last ended; on the bottom with
    // defaults the speed drops to SLOW after pass 28 and returns to REGULAR after pass 34.
    for (int i = cutNum; i < (topDone ? numTopContours : numBottomContours);
                   i++) {
      writePath( i, bos, topDone, reverseDirection, true);
      bos.println();

      reverseDirection = !reverseDirection;

      if (topDone) {
        if (i == NUM_TOP_CONTOUR_POINTS - 2) {
            bos.println(SPEED_PREFIX + SLOW_SPEED + LINE_END);
        }
      } else {
        if (i == NUM_BOT_CONTOUR_POINTS - 2) {
           bos.println(SPEED_PREFIX + SLOW_SPEED + LINE_END);
        }
        if (i == NUM_BOT_CONTOUR_POINTS + 4) {
          bos.println(SPEED_PREFIX + REGULAR_SPEED + LINE_END);
        }
      }
    }

    // Index count minus cutNum is the last pass index of the sweep; a non-zero userAdd makes
    // makePath cut along the full outline width with a flat blade and lowers machineZ by userAdd.
    bos.println(SPEED_PREFIX + REGULAR_SPEED + LINE_END);

    // extra passes along the last contour

    if (topDone && this.cutType == 1) {
      // Three further top passes with userAdd 0.7, 1.4 and 2.1.
      for (int m = 1; m < 4; ++m) {
      	writePath(
                (topDone ? numTopContours : numBottomContours) - cutNum,
                bos, topDone, reverseDirection, true, 0.0, 0.7 * m);
        bos.println();
        reverseDirection = !reverseDirection;
      }
    }
    // naturalAdd 1.5 pushes every y outward by 1.5 on whichever side the pass runs.
    if (!topDone && this.cutType == 1) {
      writePath(
                (topDone ? numTopContours : numBottomContours) - cutNum,
                bos, topDone, reverseDirection, true, 1.5, 0.0);
      bos.println();
      reverseDirection = !reverseDirection;
    }

    // Two bottom passes at userAdd 0.01 and -1.0, each switching makePath to the flat outline cut.
    if (!topDone && this.cutType == 3) {
      writePath(
                (topDone ? numTopContours : numBottomContours) - cutNum,
                bos, topDone, reverseDirection, true, 0.0, 0.01);
      bos.println();
      reverseDirection = !reverseDirection;
      writePath(
                (topDone ? numTopContours : numBottomContours) - cutNum,
                bos, topDone, reverseDirection, true, 0.0, -1.0);
      bos.println();
      reverseDirection = !reverseDirection;
    }

    // An empty line separates the sweeps; neither output format gives it any command meaning.
    bos.println();
    // Tail x for the current side, using the bottom offset for bottom files.
    double xOff;
    if (topDone) {
      xOff = xOffset;
    } else {
      xOff = xOffsetBot;
    }
    // go to the tail or the nose depending on where the last pass ended

    if (reverseDirection) {
      // reverseDirection true means the last pass ran nose to tail, so the cutter is near the tail
      // and only y needs to be kept; otherwise it is at the last generated point near the nose.
      writeMove(bos, xOff + tailMargin, this.firstY, 0);
    } else {
      writeMove(bos, lastX, lastY, 0);
    }


    bos.println();

    // Both branches move to machine z 0 before returning to the tail on the centre line.
    writeMove(bos, xOff + tailMargin, 0, 0);
    // The second sweep starts with the opposite direction and at contour 0, which on the top
    // mirrors back to the stringer contour.
    reverseDirection = true;

    // The boolean passed to writePath here is false instead of true; writePath ignores it, so both
    // sweeps produce the same paths apart from direction and start index.
    cutNum = 0;


    // Same speed schedule as the first sweep.
    for (int i = cutNum; i < (topDone ? numTopContours : numBottomContours);
                   i++) {

      writePath( i, bos, topDone, reverseDirection, false);
      bos.println();
      reverseDirection = !reverseDirection;

      if (topDone && i == NUM_TOP_CONTOUR_POINTS - 2) {
           bos.println(SPEED_PREFIX + SLOW_SPEED + LINE_END);
      }
      if (!topDone) {
        if (i == NUM_BOT_CONTOUR_POINTS - 2) {
           bos.println(SPEED_PREFIX + SLOW_SPEED + LINE_END);
        }
        if (i == NUM_BOT_CONTOUR_POINTS + 4) {
           bos.println(SPEED_PREFIX + REGULAR_SPEED + LINE_END);
        }
      }
    }
    // For the top file this leaves the board and returns home before the extra passes further
    // down; those passes run on the top only for cutType 1, which skips this block, so nothing is
    // cut after it.
    if (topDone && gCode && (cutType != 1)) {
      // move back out of the board, then home
      double xmove = reverseDirection ? this.firstX : this.lastX;
      // Chooses the end of the last pass: firstX and firstY if it ran nose to tail, lastX and
      // lastY otherwise.
      double ymove = reverseDirection ? this.firstY : this.lastY;

      writeMove(bos, xmove, ymove, 0);
      bos.println("M5"); // turn off the spindle
      writeMove(bos, xmove, 0, 0);
      writeMove(bos, 0, 0, 0);

    }

     // Restores regular speed for any extra passes that follow.
     bos.println(SPEED_PREFIX + REGULAR_SPEED + LINE_END);

    // extra passes along the last contour

    if (topDone && this.cutType == 1) {
      // Extra passes use index count minus 1, the same last contour as in the first sweep.
      for (int m = 1; m < 4; ++m) {
      	writePath(
                (topDone ? numTopContours : numBottomContours) - 1,
                bos, topDone, reverseDirection, false, 0.0, .7 * m);
        bos.println();
        reverseDirection = !reverseDirection;
      }
    }
    // Same widened bottom pass as in the first sweep for cutType 1.
    if (!topDone && this.cutType == 1) {
      writePath(
                (topDone ? numTopContours : numBottomContours) - 1,
                bos, topDone, reverseDirection, false, 1.5, 0.0);
      bos.println();
      reverseDirection = !reverseDirection;
    }

    // Same pair of flat bottom passes as in the first sweep for cutType 3.
    if (!topDone && this.cutType == 3) {
      writePath(
                (topDone ? numTopContours : numBottomContours) - 1,
                bos, topDone, reverseDirection, false, 0.0, .01);
      bos.println();
      reverseDirection = !reverseDirection;
      writePath(
                (topDone ? numTopContours : numBottomContours) - 1,
                bos, topDone, reverseDirection, false, 0.0, -1.0);
      bos.println();
      reverseDirection = !reverseDirection;
    }
    // The bottom G-code file always leaves the board and returns home here, for every cut type.
    if (!topDone && gCode) {
      // move back out of the board, then home
      double xmove = reverseDirection ? this.firstX : this.lastX;
      double ymove = reverseDirection ? this.firstY : this.lastY;

      writeMove(bos, xmove, ymove, 0);
      bos.println("M5"); // turn off the spindle
      writeMove(bos, xmove, 0, 0);
      writeMove(bos, 0, 0, 0);

    }

    // quit program
    if (gCode) bos.println("M2");


    } finally {
      // Closes the output writer and the DXF writer even if writing fails; dxfWriter stays set
      // after the call.
      if (bos != null) bos.close();
      if (dxfWriter != null) dxfWriter.writeTailAndClose();
    }

  }

  /** Writes the path along one contour; revPath selects the direction.
   */
  private void writePath(int cutNumber, PrintWriter ps, boolean topDone,
                 boolean revPath, boolean deepCut) {
    // Delegates with no widening and no user offset.
    writePath(cutNumber, ps, topDone, revPath, deepCut, 0.0, 0.0);
  }

  /**
   * On the bottom, passes from index NUM_BOT + NUM_BOT_RAIL - 3 on are shortened by 3% of the
   * board length at both ends; with defaults and a length of 200 that starts at pass 33 and trims
   * 6 units from each end.
   */
  private void writePath(int cutNumber, PrintWriter ps, boolean topDone,
                 boolean revPath, boolean deepCut, double naturalAdd, double userAdd) {

    ArrayList xyCoords;
    // The first shortened pass trims only the end it finishes at: the nose end when revPath is
    // true, the tail end when false.
    boolean shorterPath = false;
    boolean firstShortPath = false;
    if (!topDone) {
      if (cutNumber >= (NUM_BOT_CONTOUR_POINTS+NUM_BOT_RAIL_CONTOUR_POINTS - 3)) {
        shorterPath = true;
        if (cutNumber == (NUM_BOT_CONTOUR_POINTS+NUM_BOT_RAIL_CONTOUR_POINTS - 3)) {
          firstShortPath = true;
        }
      }
    }
    // to move to the other side of the board, must reverse cut number
    if (topDone) {
      // Top passes count down from the last contour point: with 82 intervals, pass 1 uses contour
      // index 81 and pass 0 uses 82.
      cutNumber = NUM_CONTOUR_POINTS - cutNumber;
    }

    // Margins added to the tail and nose margins in makePath; both stay 0 for full-length passes.
    double xStart = 0;
    double xEnd = 0;

    if (shorterPath) {
        xStart = 0.03 * this.board.getLength();
        xEnd = xStart;
      if (firstShortPath) {
        if (revPath) {
          xStart = 0.0;
        } else {
          xEnd = 0.0;
        }
      }
    }

    // makePath returns points from tail to nose; revPath also sets the side of the y offset.
    xyCoords = makePath(cutNumber, topDone, revPath, naturalAdd, userAdd, xStart, xEnd);

    int coordsSize = xyCoords.size();

    // A shortened pass after the first one starts away from where the last pass ended, so one
    // linking move is written before it.
    if (shorterPath && !firstShortPath) {
      adjustShortCut(xyCoords, ps, revPath);
    }

    // Stored before the path is written so adjustShortCut on the next pass compares against this
    // one.
    previousPath = xyCoords;

    // write the generated y, z and angle paths for checking
    if (makeYDebugPath) {

        PrintWriter ps2 = null;
        try {
            // Debug files are named with the mapped contour index, for example filename +
            // "_y81.dat" for top pass 1.
            int tempIndex = cutNumber;
            ps2 = new PrintWriter(new BufferedWriter(new FileWriter(filename + "_y" + tempIndex + ".dat")));

            for (Object o : yDebugPath) {
              double coords[] = (double[]) o;
              ps2.println("" + coords[0] + ", " + coords[1]);
            }

            ps2.close();

            ps2 = new PrintWriter(new BufferedWriter(new FileWriter(filename + "_z" + tempIndex + ".dat")));

            for (Object o : zDebugPath) {
              double coords[] = (double[]) o;
              ps2.println("" + coords[0] + ", " + coords[1]);
            }

            ps2.close();

            ps2 = new PrintWriter(new BufferedWriter(new FileWriter(filename + "_th" + tempIndex + ".dat")));

            for (Object o : thetaDebugPath) {
              double coords[] = (double[]) o;
              ps2.println("" + coords[0] + ", " + coords[1]);
            }

            ps2.close();

        } catch (IOException ioe) {
          Aku.trace(ioe);
          ioe.printStackTrace();
        } finally {
          if (ps2 != null) {
            ps2.close();
          }
        }

    }

    // revPath true writes the list tail to nose; false writes it backward, nose to tail.
    if (revPath) {
        for (int i = 0; i < coordsSize; i++) {
          double moveData[] = (double[]) xyCoords.get(i);
          writeMove(ps, moveData);
        }
    } else {
        for (int i = coordsSize-1; i >= 0; i--) {
          double moveData[] = (double[]) xyCoords.get(i);
          writeMove(ps, moveData);
        }
    }


  }

  /**
   * Writes one move from the end of the previous path to the start of this one, keeping the
   * previous height when the new start lies higher in machine z and otherwise keeping the previous
   * y; mismatches are only logged.
   */
  private void adjustShortCut(List xyCoords, PrintWriter ps,
            boolean revPath) {
    // move from the end of the previous path to the start of the current one
    double previousEnd[];
    double currentStart[];
    // With revPath true the previous pass ran backward and ended at its first point, so both paths
    // are compared at index 0; otherwise both are compared at their last point.
    if (revPath) {
      previousEnd = (double[]) previousPath.get(0);
      currentStart = (double[]) xyCoords.get(0);
    } else {
      previousEnd = (double[]) previousPath.get(previousPath.size() - 1);
      currentStart = (double[]) xyCoords.get(xyCoords.size() - 1);
    }
    if (currentStart[0] != previousEnd[0]) {
      Aku.log.warning("adjustShortCut: error1");
    }
    if (currentStart[2] > previousEnd[2]) {
      writeMove(ps, currentStart[0], currentStart[1], previousEnd[2]);
    } else {
      Aku.log.warning("adjustShortCut: error2");
      writeMove(ps, currentStart[0], previousEnd[1], currentStart[2]);
    }
  }

  /**
   * Cuts the stringer contour, index NUM_CONTOUR_POINTS on the top and 0 on the bottom, always
   * running tail to nose on the negative y side.
   */
  private void writeFirstPath(PrintWriter ps, boolean topDone) {
    double savedNoseMargin = this.noseMargin;
    double boardLength = board.getLength();
    if (!topDone) {
      this.noseMargin = 0.0;
    }
    ArrayList xyCoords;
    // On the bottom noseMargin is zeroed for this call only, so the path runs to the end of the
    // board; it is restored right after.
    xyCoords = makePath(topDone ? NUM_CONTOUR_POINTS : 0, topDone, true);
    this.noseMargin = savedNoseMargin;
    int flipBegin = 0;
    int flipAt = 0;
    int coordsSize = xyCoords.size();
    // Counted in points, not distance: a board length of 180 gives 10 points, so the speed is 3/4
    // of the stringer speed after point 10, full after point 20 and half from 10 points before the
    // end.
    int startEnd = (int)(boardLength * 2 * 0.03);
    int endStart = coordsSize - startEnd;
    for (int i = 0; i < coordsSize; i++) {
      double moveData[] = (double[]) xyCoords.get(i);
      writeMove(ps, moveData);
      if (i == startEnd) {
        int speed = 3 * STRINGER_SPEED / 4;
        ps.println(SPEED_PREFIX + speed + LINE_END);
      }
      if (i == 2*startEnd) {
        ps.println(SPEED_PREFIX + STRINGER_SPEED + LINE_END);
      }
      if (i == endStart) {
        int speed = STRINGER_SPEED / 2 ;
        ps.println(SPEED_PREFIX + speed + LINE_END);
      }
    }
    if (!topDone) {
      // The bottom stringer pass ends with a short nose cut at the last point.
      writeNoseCut(ps);
    }
  }
  /**
   * Moves to y 0 at lastZ + 2.5, then back down to lastZ, both at lastX, using the end of the path
   * just generated.
   */
  private void writeNoseCut(PrintWriter ps) {
    double currentZ = lastZ;
    double currentX = lastX;
    writeMove(ps, currentX, 0, currentZ + 2.5);
    writeMove(ps, currentX, 0, currentZ);
  }

    /** Get the points along the cut for the top or bottom of the board.
     */
  private ArrayList makePath(int contourNum, boolean topDone, boolean revPath,
                                          double naturalAdd, double userAdd,
                                          double startMargin, double endMargin ) {
    // Delegates with both buffer flags set; the main makePath does not read those flags.
    return makePath(contourNum, topDone, revPath, true, true,
                                          naturalAdd, userAdd, startMargin, endMargin );
  }
  private ArrayList makePath(int contourNum, boolean topDone, boolean revPath) {
    return makePath(contourNum, topDone, revPath, true, true, 0.0, 0.0, 0, 0);
  }
  private ArrayList makePath(int contourNum, boolean topDone, boolean revPath,
                                          boolean hStart, boolean hStop) {
    return makePath(contourNum, topDone, revPath, hStart, hStop, 0.0, 0.0, 0, 0);
  }

//  return a path which lies along the given contour.

  private ArrayList makePath(int contourNum, boolean topDone, boolean revPath,
                                          boolean hBuffStart, boolean hBuffEnd,
                                          double naturalAdd, double userAdd,
                                          double startMargin, double endMargin ) {
        // dir is -1 for revPath, placing the path on the negative y side of the board, and +1
        // otherwise.
        int dir = revPath ? -1 : 1;
        double boardLength = board.getLength();

        // Each entry is {machine x, machine y, machine z}.
        ArrayList returnVal = new ArrayList(200);

        int numSlices = board.slices.size();
        double  [] slicePositions = new double[numSlices];
        double [] ratio1 = new double[numSlices];
        double [] ratio2 = new double[numSlices];
        double [] angle = new double[numSlices];

        // Logs the chosen contour point of slice 2, so this needs at least three slices.
        if (revPath && topDone) {
          Aku.log.info(ArrayString.toString(this.contours[2][contourNum]));
        }

        // slicePositions[0] is never assigned and stays 0, so the first knot and the start of the
        // path are measured from x 0.
        for (int i = 1; i < numSlices; ++i) {
          slicePositions[i] = board.slices.get(i).getX();
          double width1 = board.outline.value(slicePositions[i]);
          double width2 = board.thickness(slicePositions[i]);
          // At zero width or thickness the ratios and angle are copied from the previous slice;
          // for slice 1 that copy is 0, because slice 0 is filled only after this loop.
          if (width1 == 0.0 || width2 == 0.0) {
            // when the width is zero, use the previous computed values
            ratio1[i] = ratio1[i-1];
            ratio2[i] = ratio2[i-1];
            angle[i] = angle[i - 1];
          } else {
              ratio1[i] = this.contours[i][contourNum][2] / width1;
              ratio2[i] = this.contours[i][contourNum][3] / width2;
              angle[i] = Math.atan2(this.contours[i][contourNum][1], this.contours[i][contourNum][0]) ;
          }
        }

        // Slice 0 is done after the loop so it can copy slice 1 when its width or thickness is 0.
        double width1 = board.outline.value(slicePositions[0]);
        double width2 = board.thickness(slicePositions[0]);
        if (width1 == 0.0 || width2 == 0.0) {
            // when the width is zero, use the next computed values
            ratio1[0] = ratio1[1];
            ratio2[0] = ratio2[1];
            angle[0] = angle[1];
        } else {
            ratio1[0] = this.contours[0][contourNum][2] / width1;
            ratio2[0] = this.contours[0][contourNum][3] / width2;
            angle[0] = Math.atan2(this.contours[0][contourNum][1], this.contours[0][contourNum][0]);
        }

        // Both end slices then always copy their inner neighbours, so the first two and last two
        // knots share values whatever was computed above.
        ratio1[0] = ratio1[1];
        ratio2[0] = ratio2[1];
        angle[0] = angle[1];
        ratio1[numSlices - 1] = ratio1[numSlices - 2];
        ratio2[numSlices - 1] = ratio2[numSlices - 2];
        angle[numSlices - 1] = angle[numSlices - 2];


        // ratio1 and ratio2 give the contour point as a fraction of the outline width and
        // thickness; angle is the blade offset direction; all three are interpolated over slice x.
        FunctionDouble ratio1Init = new BSplineFunction(slicePositions, ratio1);
        FunctionDouble ratio2Init = new BSplineFunction(slicePositions, ratio2);
        FunctionDouble angleInit = new BSplineFunction(slicePositions, angle);

        // Starts at x 0 plus the tail margin and any extra start margin from writePath.
        double x = slicePositions[0] + tailMargin + startMargin;
        boolean first = true;
        do {
                // point on the board from the interpolated contour ratios
                double thickness = board.bottomProfile.value(x) + board.thickness(x) * ratio2Init.eval(x);
                // The point's height is the bottom profile plus the interpolated fraction of the
                // thickness.
                double width;
                double slope;
                // A non-zero userAdd ignores the contour and cuts at the full outline width with a
                // horizontal blade offset.
                if (userAdd == 0) {
                  width = board.outline.value(x) * ratio1Init.eval(x);
                  slope = angleInit.eval(x) ;
                } else {
                    // flat cut along the outline
                    width = board.outline.value(x);
                    slope = 0.0;
                }
                if (makeYDebugPath) {
                  yDebugPath.add(new double[] {x, width});
                  zDebugPath.add(new double[] {x, thickness});
                  thetaDebugPath.add(new double[] {x, slope});
                }

                // slope is the angle of the offset vector, so these recover its components; slope
                // 0 gives deltaX = bladeRadius and deltaZ = 0.
                double deltaX = bladeRadius * Math.cos(slope);
                double deltaZ = bladeRadius * Math.sin(slope);
                double machineZ = thickness;

                // The bottom correction grows linearly with x; the top corrections act about the
                // first strut's board x.
                if (!topDone) {
                  if (this.s3dFile) {
                    machineZ += sinPivot * (x - halfLength);
                  } else {
                    machineZ += sinPivot * x;
                  }
                } else {
                  machineZ -= sinStrutPivot * (x - boardXStrut1);
                  machineZ -= sinTopTilt * (x - boardXStrut1);
                }

                // userAdd shifts the whole path in height; on the top this raises machine z, on
                // the bottom it lowers it.
                machineZ -= userAdd;

                // lastY and firstY leave out naturalAdd, so they can differ from the written y by
                // that amount.
                lastY = width * dir + dir * deltaX;
                // Records the first point of this path in machine x; x offsets differ between top
                // and bottom.
                if (first) {
                  if (topDone) {
                    firstX = xOffset + x;
                  } else {
                    firstX = xOffsetBot + x;
                  }
                  firstY = lastY;
                  first = false;
                }

                // Top machine z falls as the point rises, hence the subtraction from
                // machZBoardZeroTop; the bottom adds instead.
                if (topDone) {
                  lastX = xOffset + x;
                  lastZ = machZBoardZeroTop - (machineZ + deltaZ);
                  returnVal.add(new double[]
                                {xOffset + x, dir * (width + deltaX + naturalAdd), machZBoardZeroTop - (machineZ + deltaZ)});
                  // info needed for verifying path
                  if (dxf && revPath && topDone) {
                      // DXF vertices are written only on top passes run with revPath, rounded to
                      // thousandths and without the x offset; the writer must have been created by
                      // writeMachFile.
                      try {
                        dxfWriter.writeVertex(Math.round(x * 1000) / 1000.0,
                              Math.round((width * dir + dir * deltaX) * 1000) / 1000.0,
                              Math.round(1000 * (machZBoardZeroTop - (machineZ + deltaZ))) / 1000.0);
                      } catch (IOException ioe) {
                        Aku.trace(ioe);
                        ioe.printStackTrace();
                      }
                  }
                } else {
                  lastX = xOffsetBot + x;
                  lastZ = machZBoardZeroNewBot + machineZ + deltaZ;
                  returnVal.add(new double[] {xOffsetBot + x, dir * (width + deltaX + naturalAdd),
                            machZBoardZeroNewBot + machineZ + deltaZ});
                }

                // For example with a length of 200 and both zones 20: x 10 steps 0.5, x 100 steps
                // 1, x 190 steps 0.5.
                double step;
                if (x < TAIL_LENGTH) {
                  step = DELTA_X_TAIL;
                } else if (x > boardLength - NOSE_LENGTH) {
                  step = DELTA_X_NOSE;
                } else {
                  step = DELTA_X_MIDDLE;
                }
                x += step;

        } while (!(x > boardLength - noseMargin - endMargin));
        // The do-while always adds at least one point; the last point is the last x not past the
        // end, for example 195 when the end is 195 and the step is 0.5.
        return returnVal;
    }

  /**
   * Distance in the first two components between the last two entries, 0 when there are fewer than
   * two.
   */
  private double deltaDist(List l) {
    int length = l.size();
    if (length < 2) return 0;
    double [] last = (double []) l.get(length - 2);
    double [] recentLast = (double []) l.get(length - 1);
    return Math.sqrt(
            (recentLast[0] - last[0]) * (recentLast[0] - last[0]) +
            (recentLast[1] - last[1]) * (recentLast[1] - last[1]));
  }

  /**
   * Mixes two step lengths after scaling the curve difference to board size: 70% of the curve step
   * and 30% of the step of curve plus offset. With equal offsets and a scaled curve step of (3, 4)
   * both terms are 5, so the result is 5.
   */
  private double distance(double [] a, double [] b, double yScale, double zScale) {
    // Width differences are scaled by half the board width over the slice's width, and height
    // differences by board thickness over the slice's thickness.
    double widthY = (b[2] - a[2]) / yScale * .5 * board.getWidth();
    double widthZ = (b[3] - a[3]) / zScale * board.getThickness();
    double rogueDistance = 0.7 * Math.sqrt(widthY * widthY + widthZ * widthZ) +
                         0.3 * Math.sqrt((widthY + b[0] - a[0]) *
                                 (widthY + b[0] - a[0]) +
                                         (widthZ + b[1] - a[1]) *
                                 (widthZ + b[1] - a[1]));
    return rogueDistance;
}

  /**
   * Used when a slice reports itself singular: the offset sweeps a half circle from straight down
   * to straight up in equal angles, with a zero curve point; contourPoints 2 gives (0, -r), (r,
   * 0), (0, r).
   */
  private double[][] makeSingularContour(Slice slice, int contourPoints) {
    double angle = -Math.PI/2;
    double increment = Math.PI / contourPoints;
    double [][] singular = new double[contourPoints + 1][];
    // Yields contourPoints + 1 points, matching the size makeContour returns for normal slices.
    for (int i = 0; i <= contourPoints; ++i) {
      singular[i] = new double[] {
        bladeRadius * Math.cos(angle),
        bladeRadius * Math.sin(angle),
        0.0,
        0.0
      };
      angle+=increment;
    }
    Aku.log.info("singular contour at " + contourPoints + " is " +
            ArrayString.toString(singular[contourPoints]));
    return singular;
  }

  /**
   * Uses the current total point count, so each contour has NUM_CONTOUR_POINTS + 1 entries.
   */
  public double [][] makeContour(Slice slice) {
    return makeContour(slice, NUM_CONTOUR_POINTS);
  }
  /**
   * Traces the slice, finds the section boundaries from the offset direction, measures each
   * section and resamples it to its fixed point count.
   */
  private double [][] makeContour(Slice slice, int numContourPoints) {
    if (slice.singular()) {
      return makeSingularContour(slice, numContourPoints);
    }

        // The outline and thickness at the slice position scale distance() for this slice.
        double sliceX = slice.getX();
        double maxWidth1 = board.getOutline().value(sliceX);
        double maxWidth2 = board.thickness(sliceX);

        List contourYPoints = makeContour1(slice, maxWidth1, maxWidth2);

        if (doit) {
          doit = false;
          double [] prev = null;
          for (Object o : contourYPoints) {
            double [] point = (double []) o;
            if (prev != null) {
              Aku.log.info("   Distance from last " + Math.sqrt(
                (prev[0] - point[0]) * (prev[0] - point[0]) +
                (prev[1] - point[1]) * (prev[1] - point[1])
                ));
            }
            prev = point;
            Aku.log.info(ArrayString.toString(point));
          }
        }

        // Boundary indices stay -1 until found.
        int contourSize = contourYPoints.size();

        int topShoulderEndIndex = -1;
        int topShoulderStartIndex = -1;
        int botShoulderIndex = -1;
        int midRailIndex = -1;
        int midRailBotIndex = -1;
        int midRailTopIndex = -1;
        // lengths[i] is the distance() from trace point i - 1 to i.
        double [] lengths = new double[contourSize];   // distance between neighbouring points
        lengths[0] = 0;
        boolean railSeen = false;
        boolean steep = true;
        // Cotangents of the angles: 35 degrees gives about 1.428, 25 about 2.145, 85 about 0.0875
        // and 95 about -0.0875.
        double topShoulderEndRatio = 1.0/Math.tan(Math.PI * this.topShoulderEndAngle / 180.0);
        double topShoulderStartRatio = 1.0/Math.tan(Math.PI * topShoulderStartAngle / 180.0);
        double midRailBotRatio = 1.0/Math.tan(Math.PI * midRailBotAngle / 180.0);
        double midRailTopRatio = 1.0/Math.tan(Math.PI * midRailTopAngle / 180.0);
        Aku.log.info("midRailBotRatio is " + midRailBotRatio);
        Aku.log.info("midRailTopRatio is " + midRailTopRatio);

        // split the contour into bottom, bottom rail, top rail, top shoulder
        // and top sections by the direction of the blade offset
        for (int i = 1; i < contourSize; i++) {
          // Offset components 0 and 1 are its width and height directions; negative height points
          // below the slice.
          double[] firstPoint = (double[]) contourYPoints.get(i-1);
          double[] secondPoint = (double[]) contourYPoints.get(i);
          // The rail starts where the offset turns from pointing more downward than outward to
          // more outward, that is -y < x; if no bottom shoulder was found yet it is placed here.
          if (!railSeen && (-secondPoint[1] < secondPoint[0])) {
            railSeen = true;
            if (botShoulderIndex == -1) botShoulderIndex = i;
          }
          // Before the rail, botShoulderIndex follows the last change from steep (-y at least 4.5
          // times x, about 77 degrees below horizontal) to shallower, so a return to steep lets a
          // later point replace it.
          if (!railSeen) {
            if (steep) {
              if (-secondPoint[1] < 4.5* secondPoint[0]) {
                botShoulderIndex = i;
                steep = false;
              }
            } else if (-secondPoint[1] >= 4.5* secondPoint[0]) {
              steep = true;
            }
          } else if (midRailBotIndex == -1) {
            // Bottom mid rail: the first point whose offset is within about 5 degrees below
            // horizontal.
            if (midRailBotRatio * secondPoint[0] > -secondPoint[1]) {
              midRailBotIndex = i;
              Aku.log.info(ArrayString.toString(secondPoint));
            }
          } else if (midRailTopIndex == -1) {
            // Top mid rail: the first later point whose offset is more than about 5 degrees above
            // horizontal, using the same 85 degree ratio.
            if (midRailBotRatio * secondPoint[0] < secondPoint[1]) {
              midRailTopIndex = i;
              Aku.log.info(ArrayString.toString(secondPoint));
            }
          } else if (topShoulderEndIndex == -1) {
            // Top shoulder end: offset more than 55 degrees above horizontal, from the 35 degree
            // setting.
            if (topShoulderEndRatio * secondPoint[0] < secondPoint[1]) {
              topShoulderEndIndex = i;
              Aku.log.info(ArrayString.toString(secondPoint));
            }
          } else if (topShoulderStartIndex == -1 &&
                          topShoulderStartRatio * secondPoint[0] < secondPoint[1]) {
            // Top shoulder start: offset more than 65 degrees above horizontal, from the 25 degree
            // setting.
            topShoulderStartIndex = i;
            Aku.log.info(ArrayString.toString(secondPoint));
          }
          // Integer midpoint of the two mid-rail indices, for example 40 and 50 give 45; it splits
          // bottom rail from top rail.
          midRailIndex = (midRailTopIndex + midRailBotIndex) / 2;
          lengths[i] = this.distance(firstPoint, secondPoint, maxWidth1, maxWidth2);
        }
        Aku.log.info("topShoulderEndIndex is " + topShoulderEndIndex);
        Aku.log.info("topShoulderStartIndex is " + topShoulderStartIndex);
        Aku.log.info("botShoulderIndex is " + botShoulderIndex);
        Aku.log.info("midRailBotIndex is " + midRailBotIndex);
        Aku.log.info("midRailTopIndex is " + midRailTopIndex);
        // These reads need midRailBotIndex found and at least two more points after it; with -1
        // the list access throws.
        Aku.log.info(ArrayString.toString(contourYPoints.get(midRailBotIndex - 1)));
        Aku.log.info(ArrayString.toString(contourYPoints.get(midRailBotIndex)));
        Aku.log.info(ArrayString.toString(contourYPoints.get(midRailBotIndex + 1)));
        Aku.log.info(ArrayString.toString(contourYPoints.get(midRailBotIndex + 2)));

        double totalLen = 0.0;
        double botLen = 0.0;
        double botRailLen = 0.0;
        double topRailLen = 0.0;
        double topShoulderLen = 0.0;
        // Cumulative length is cut at each boundary: with total 100 and boundaries at 40, 55, 70
        // and 78, the sections are 40, 15, 15, 8 and 22.
        for (int i = 1; i < contourSize; i++) {
          totalLen += lengths[i];
          if (i == botShoulderIndex) {
            botLen = totalLen;
          }
          if (i == midRailIndex) {
            botRailLen = totalLen - botLen;
          }
          if (i == topShoulderEndIndex) {
            topRailLen = totalLen - botLen - botRailLen;
          }
          if (i == topShoulderStartIndex) {
            topShoulderLen = totalLen - botLen - botRailLen - topRailLen;
          }
        }
        // The top section takes whatever length is left after the other four.
        double topLen = totalLen - botLen - botRailLen - topRailLen - topShoulderLen;

        Aku.log.info("totalLen = " + totalLen +
                   "topLen = " + topLen +
                   "botLen = " + botLen +
                   "botRailLen = " + botRailLen +
                   "topRailLen = " + topRailLen +
                   "topShoulderLen = " + topShoulderLen);
        // Spacing for the first section; for example a bottom of 40 with 30 points gives about
        // 1.33.
        double  deltaLength = botLen/NUM_BOT_CONTOUR_POINTS;
        // Both ends are copied from the trace, so index numContourPoints is always the last traced
        // point.
        double[][] contour12Points = new double[numContourPoints+1][];
        contour12Points[0] = (double []) contourYPoints.get(0);
        contour12Points[numContourPoints] = (double []) contourYPoints.get(contourSize - 1);

        // resample each section at evenly spaced lengths
        int dpNum = 0;
        // Length already covered inside the trace segment where the previous output point fell.
        double lengthFromPrev = 0.0;
        // Must equal numContourPoints for the last resampled point to land before the copied end
        // point.
        int totalPoints = NUM_BOT_CONTOUR_POINTS +
                          NUM_BOT_RAIL_CONTOUR_POINTS +
                          NUM_TOP_RAIL_CONTOUR_POINTS +
                          NUM_TOP_SHOULDER_POINTS +
                          NUM_TOP_CONTOUR_POINTS;
        // With defaults the spacing changes at i = 31, 37, 47 and 53, where each new section
        // starts.
        for (int i = 1; i <= totalPoints; i++) {
          if (i == NUM_BOT_CONTOUR_POINTS+1) {
            deltaLength = botRailLen / NUM_BOT_RAIL_CONTOUR_POINTS;
          }
          if (i == NUM_BOT_CONTOUR_POINTS+NUM_BOT_RAIL_CONTOUR_POINTS+1) {
            deltaLength = topRailLen / NUM_TOP_RAIL_CONTOUR_POINTS;
          }
          if (i == NUM_BOT_CONTOUR_POINTS+NUM_BOT_RAIL_CONTOUR_POINTS+
                   NUM_TOP_RAIL_CONTOUR_POINTS+1) {
            deltaLength = topShoulderLen / NUM_TOP_SHOULDER_POINTS;
          }
          if (i == NUM_BOT_CONTOUR_POINTS+NUM_BOT_RAIL_CONTOUR_POINTS+
                   NUM_TOP_RAIL_CONTOUR_POINTS+NUM_TOP_SHOULDER_POINTS+1) {
            deltaLength = topLen / NUM_TOP_CONTOUR_POINTS;
          }

          // Walks forward over whole trace segments until adding the next one would pass the
          // spacing.
          dpNum++;
          double cumulativeLength = lengthFromPrev;
          for (; dpNum < contourSize; dpNum++) {
            double newCumulativeLength = cumulativeLength + lengths[dpNum];
            if (newCumulativeLength > deltaLength) {
              break;
            }
            cumulativeLength = newCumulativeLength;
          }

          // When the trace runs out, the remaining output points stay null and only the copied end
          // point is set.
          if (dpNum >= contourSize) return contour12Points;
          // Example: spacing 1.5, covered 1.2, next segment 0.5 gives projectedAdd 0.3,
          // coefficient 0.6 and 0.2 carried to the next point.
          double projectedAdd = deltaLength - cumulativeLength;
          lengthFromPrev = lengths[dpNum] - projectedAdd;

          double [] lastPoint = (double []) contourYPoints.get(dpNum - 1);
          double [] nextPoint = (double []) contourYPoints.get(dpNum);
          double coefficient = projectedAdd/lengths[dpNum];

          // rotate the blade offset by the same fraction of the angle between the points
          contour12Points[i] = new double[4];
          // Both offsets have length bladeRadius, so the dot product over its square is the cosine
          // of their angle; the last offset is rotated counterclockwise by that fraction of the
          // angle.
          double theta = coefficient * arccos((nextPoint[0] * lastPoint[0] + nextPoint[1] * lastPoint[1])
                                                / (bladeRadius * bladeRadius));
          double cosTheta = Math.cos(theta);
          double sinTheta = Math.sin(theta);
          contour12Points[i][0] = cosTheta * lastPoint[0] - sinTheta * lastPoint[1];
          contour12Points[i][1] = sinTheta * lastPoint[0] + cosTheta * lastPoint[1];
          // The curve point is placed linearly between the two trace points by the same fraction.
          contour12Points[i][2] = lastPoint[2] +
                                  coefficient * (nextPoint[2] - lastPoint[2]);
          contour12Points[i][3] = lastPoint[3] +
                                  coefficient * (nextPoint[3] - lastPoint[3]);

          // Throws when one trace segment is long enough that the carried length reaches the
          // spacing, which would need more than one output point inside it.
          if (lengthFromPrev >= deltaLength)  {
            Aku.log.warning("i is " + i);
            Aku.log.warning("lengthFromPrev is " + lengthFromPrev);
            Aku.log.warning("deltaLength is " + deltaLength);
            Aku.log.warning("lengths[" + dpNum + "] is " + lengths[dpNum]);
            Aku.log.warning("lengthFromPrev >= deltaLength, this should not occur");
            throw new RuntimeException("makeContour: lengthFromPrev >= deltaLength");
          }
        }
        return contour12Points;
  }

  /**
   * Traces every curve piece of the slice into points {offset width, offset height, curve width,
   * curve height}, each offset being bladeRadius times the unit normal; neighbours are kept
   * between one and two tolerances apart in distance().
   */
  private List makeContour1(Slice slice, double yScale, double zScale) {
    // The tolerance is a thousandth of the slice length; a slice of length 50 gives 0.05 to 0.1
    // between points.
    double yTolerance = slice.getLength() / 1000.0;
    double yToleranceMax = 2.0 * yTolerance;
    List points = new ArrayList(); // holds the simplified contour points, not bezier pieces
    int pointsSize = slice.getPoints().size();

    slice.nullOutPolys(); // evaluate polys when we get to a vector
      // Pieces are indexed between neighbouring slice points, so n points give n - 1 pieces.
      for (int i = 0; i < pointsSize-1; i++) {
        double [] px1 = slice.getFirstCoordPoly(i);
        double [] py1 = slice.getSecondCoordPoly(i);
        double [] ux = slice.getFirstCoordDeriv(i);
        double [] uy = slice.getSecondCoordDeriv(i);
        // Between pieces, a jump in the normal is filled with an arc that rotates the previous
        // offset while holding the previous curve point.
        if (i > 0) {
          double [] startNormal = normal(0.0, ux, uy);
          double [] prevPoint = (double []) points.get(points.size() - 1);
          // The start normal is a unit vector and the previous offset has length bladeRadius, so
          // dividing by the radius once gives the cosine.
          double theta = arccos((startNormal[0] *
                                    prevPoint[0] + startNormal[1] * prevPoint[1]) / bladeRadius);
          if (theta != 0.0) {
            // connect them with an arc of several points
            int connectingPoints =
                          (int) (theta * NUM_BEZIER_POINTS / Math.PI) * 20;
            // The count is (int)(theta * 2000 / PI) * 20, so theta 0.01 gives 6 * 20 = 120 and
            // adds 119 arc points; below PI / 2000 the count is 0 and no arc points are added.
            double thetaIncrement = theta / connectingPoints;
            double connectX = prevPoint[0];
            double connectY = prevPoint[1];
            double cosDeltaTheta0 = Math.cos(thetaIncrement);
            double sinDeltaTheta0 = Math.sin(thetaIncrement);
            // Rotates counterclockwise by one increment each time and stops one step before the
            // full angle, since the new piece's own start point follows.
            for (int j = 1; j < connectingPoints; j++) {
              double temp = connectX;
              connectX = cosDeltaTheta0 * connectX - sinDeltaTheta0 * connectY;
              connectY = sinDeltaTheta0 * temp + cosDeltaTheta0 * connectY;
              points.add(new double[] {connectX, connectY, prevPoint[2], prevPoint[3]});
            }
          }
        }
        // Start point of the piece at t = 0.
        double [] normalPoint = normal(0.0, ux, uy);    // cutting at a right angle

        points.add(new double[] {
                bladeRadius * normalPoint[0],
                bladeRadius * normalPoint[1],
                CurvePoint.evalPoly(0.0, px1),
                CurvePoint.evalPoly(0.0, py1)});

        // step along the bezier piece, bisecting t until the next point
        // lies between one and two tolerances from the last one
        double t = 0.0;
        // t0 is the largest t known to be too close to the last point, t2 the smallest t tried
        // that was too far, and the candidate is their midpoint.
        double t0 = 0.0; // last t where distance is at required delta dist.
        double t2 = 1.0; // max t to try.
        while (t < 0.999999999999) {
            // Only while the upper bound is back at 1 is the piece end tested; if it is within
            // tolerance it is added and the piece is finished.
            if (t2 > 0.999999999999) {
              double [] endNormal = normal(1.0, ux, uy);
              double [] point2 = {
                      bladeRadius * endNormal[0],
                      bladeRadius * endNormal[1],
                      CurvePoint.evalPoly(1.0, px1),
                      CurvePoint.evalPoly(1.0, py1)};
              // distance() is computed from the new point to the last stored one.
              if (distance(point2, (double []) points.get(points.size() - 1), yScale, zScale) < yTolerance) {
                points.add(point2);
                checkLast(points, yScale, zScale);
                break;
              }
            }
            // Bisection candidate halfway between the bounds.
            double t1 = t0 + (t2 - t0) / 2.0;
            double [] candidateNormal = normal(t1, ux, uy);
            double [] point = {
                    bladeRadius * candidateNormal[0],
                    bladeRadius * candidateNormal[1],
                    CurvePoint.evalPoly(t1, px1),
                    CurvePoint.evalPoly(t1, py1)};
            double dist = distance(point, (double []) points.get(points.size() - 1), yScale, zScale);
            // Too close: raise the lower bound to the candidate and try again.
            if (dist < yTolerance) {
              t0 = t1;
              t = t1;
              continue;
            }
            // Too far: lower the upper bound to the candidate and try again.
            if (dist > yToleranceMax) {
              t2 = t1;
              continue;
            }
            // Within the band: keep the point, then restart the search from it with the upper
            // bound at 1.
            points.add(point);
            checkLast(points, yScale, zScale);
            t = t1;
            t0 = t1;
            t2 = 1.0;
          }
      }
      Aku.log.info("makeContour1() last : " +
            ArrayString.toString(points.get(points.size() - 1)));
      return points;
  }

  /**
   * Traces like makeContour1 but compares tangents at piece joins and measures gaps as squared
   * straight-line distance between cutter centres, that is curve point plus offset, against the
   * squared tolerances.
   */
  private List makeContour1_OLD(Slice slice) {
    double yTolerance = slice.getLength() / 1000.0;
    double yToleranceMax = 2.0 * yTolerance;
    double yToleranceSq = yTolerance * yTolerance;
    double yToleranceMaxSq = yToleranceMax * yToleranceMax;
    List points = new ArrayList();
    int pointsSize = slice.getPoints().size();
    double polyX = 0;
    double polyY = 0;
    double [] tangentPoint = null;

      for (int i = 0; i < pointsSize-1; i++) {
        double [] px1 = slice.getFirstCoordPoly(i);
        double [] py1 = slice.getSecondCoordPoly(i);
        double [] ux = slice.getFirstCoordDeriv(i);
        double [] uy = slice.getSecondCoordDeriv(i);
        // The join angle comes from the tangent at the end of the previous piece and at the start
        // of this one.
        if (i > 0) {
          double [] prevTangent = tangentPoint;
          double [] startTangent = tangent(0.0, ux, uy);
          double theta = arccos(startTangent[0] * prevTangent[0] + startTangent[1] * prevTangent[1]);
          if (theta != 0.0) {
            // connect them with an arc of several points
            double [] prevPoint = (double []) points.get(points.size() - 1);
            int connectingPoints = (int) (theta * NUM_BEZIER_POINTS / Math.PI) * 20;
            double thetaIncrement = theta / connectingPoints;
            double connectX = prevPoint[0];
            double connectY = prevPoint[1];
            double cosDeltaTheta0 = Math.cos(thetaIncrement);
            double sinDeltaTheta0 = Math.sin(thetaIncrement);
            for (int j = 1; j < connectingPoints; j++) {
              double temp = connectX;
              connectX = cosDeltaTheta0 * connectX
                               - sinDeltaTheta0 * connectY;
              connectY = sinDeltaTheta0 * temp + cosDeltaTheta0
                               * connectY;
              points.add(new double[] {connectX, connectY, polyX, polyY});
            }
          }
        }
        polyX = CurvePoint.evalPoly(0.0, px1);
        polyY = CurvePoint.evalPoly(0.0, py1);
        tangentPoint = tangent(0.0, ux, uy);
        // The offset is the tangent turned by -90 degrees, the same direction normal() returns.
        double offsetX = bladeRadius * tangentPoint[1];
        double offsetY = -bladeRadius * tangentPoint[0];
        points.add(new double[] {offsetX, offsetY, polyX, polyY});

        // Throws when the first point of a piece lies more than 0.2 from the previous point's
        // cutter centre.
        if (pointsBad(points)) {
          Aku.log.warning("screw up just starting bezier " + i);
          throw new RuntimeException("bail");
        }

        double lastX = polyX + offsetX;
        double lastY = polyY + offsetY;
        double t = 0.0;
        double t0 = 0.0; // last t where distance is at required delta dist.
        double t2 = 1.0; // max t to try.
        while (t < 0.999999999999) {
          if (t2 > 0.999999999999) {
            tangentPoint = tangent(1.0, ux, uy);
            double endOffsetX = bladeRadius * tangentPoint[1];
            double endOffsetY = -bladeRadius * tangentPoint[0];
            double x = CurvePoint.evalPoly(1.0, px1);
            double y = CurvePoint.evalPoly(1.0, py1);
            // Compares squared distances so no square root is taken: 0.05 tolerance becomes
            // 0.0025.
            if ((x + endOffsetX - lastX) * (x + endOffsetX - lastX) +
                    (y + endOffsetY - lastY) * (y + endOffsetY - lastY) < yToleranceSq) {
              points.add(new double[] {endOffsetX, endOffsetY, polyX, polyY});
              polyX = x;
              polyY = y;
              if (pointsBad(points)) {
                Aku.log.warning("Screw up in T1 = 1.0 part");
              }
              break;
            }
          }
          double t1 = t0 + (t2 - t0) / 2.0;
          tangentPoint = tangent(t1, ux, uy);
          double candOffsetX = bladeRadius * tangentPoint[1];
          double candOffsetY = -bladeRadius * tangentPoint[0];
          double x = CurvePoint.evalPoly(t1, px1);
          double y = CurvePoint.evalPoly(t1, py1);
          // Squared distance from the last stored cutter centre to the candidate's cutter centre.
          double dist = (x + candOffsetX - lastX) * (x + candOffsetX - lastX) +
                  (y + candOffsetY - lastY) * (y + candOffsetY - lastY);
          if (dist < yToleranceSq) {
            t0 = t1;
            t = t1;
            continue;
          }
          if (dist > yToleranceMaxSq) {
            t2 = t1;
            continue;
          }
          polyX = x;
          polyY = y;
          points.add(new double[] {candOffsetX, candOffsetY, polyX, polyY});
          if (pointsBad(points)) {
            Aku.log.warning("Screw in reg part");
          }
          lastX = polyX + candOffsetX;
          lastY = polyY + candOffsetY;
          t = t1;
          t0 = t1;
          t2 = 1.0;
        }
      }
    return points;

  }

  /**
   * Logs the last four points when the last two are more than 0.2 apart in distance() and returns
   * false; the caller in makeContour1 only logs through it.
   */
  private boolean checkLast(List points, double deltaY, double deltaZ) {
    double dist;
    int size = points.size();
    // With fewer than two points there is no gap to check.
    if (size < 2) return true;
    double [] first = (double []) points.get(size - 2);
    double [] second = (double []) points.get(size - 1);
    dist = distance(first, second, deltaY, deltaZ);
    // The log reads two earlier points too, so a large gap among fewer than four points makes the
    // list access throw.
    if (dist > 0.2) {
      Aku.log.info("at size " + size + ", dist is " + dist);
      Aku.log.info("prev is " + ArrayString.toString(first));
      Aku.log.info("last is " + ArrayString.toString(second));
      Aku.log.info("pprev is " + ArrayString.toString(
              (double []) points.get(size - 3)));
      Aku.log.info("ppprev is " + ArrayString.toString(
              (double []) points.get(size - 4)));
      return false;
    }
    return true;
  }

  /**
   * True when the cutter centres of the last two points are more than 0.2 apart.
   */
  private boolean pointsBad(List l) {
    double dist;
    int size = l.size();
    if (size > 1) {
      double [] u = (double []) l.get(size - 1);
      double [] v = (double []) l.get(size - 2);
      dist = Math.sqrt(
              (u[2] + u[0] - (v[2] + v[0])) * (u[2] + u[0] - (v[2] + v[0])) +
              (u[3] + u[1] - (v[3] + v[1])) * (u[3] + u[1] - (v[3] + v[1])));
      if (dist > 0.2) {
        Aku.log.warning("u is " + ArrayString.toString(u));
        Aku.log.warning("v is " + ArrayString.toString(v));
        return true;
      }
    }
    return false;
  }

  /**
   * Unit tangent from the derivative polynomials; where the derivative is zero it falls back to
   * the next derivative.
   */
  private double [] tangent(double t, double [] ux, double [] uy) {
    double x = CurvePoint.evalPoly(t, ux);
    double y = CurvePoint.evalPoly(t, uy);
    double dist = Math.sqrt(x*x + y*y);
    if (dist != 0) {
      return new double [] {x/dist, y/dist};
    } else {
      Aku.log.warning("Warning using second derivative in tangent!");
      return tangent(t, CurvePoint.derivative(ux), CurvePoint.derivative(uy));
    }
  }

  /**
   * The unit tangent turned by -90 degrees: a tangent of (1, 0) gives a normal of (0, -1).
   */
  private double [] normal(double t, double [] ux, double [] uy) {
    double x = CurvePoint.evalPoly(t, ux);
    double y = CurvePoint.evalPoly(t, uy);
    double dist = Math.sqrt(x*x + y*y);
    if (dist != 0) {
      return new double [] {y/dist, -x/dist};
    } else {
      Aku.log.warning("Warning using second derivative in normal!");
      return normal(t, CurvePoint.derivative(ux), CurvePoint.derivative(uy));
    }
  }

  /**
   * Prints each contour point's cutter centre, curve plus offset, to standard output as "0,"
   * followed by a value, twice per point, with no separators between points.
   */
  public void writeSlice(Slice slice) {
    double [][] contourPoints = this.makeContour(slice);
    for (int i = 0; i < contourPoints.length; i++) {
      System.out.print("0," + (contourPoints[i][0] + contourPoints[i][2]));
      System.out.print("0," + (contourPoints[i][1] + contourPoints[i][3]));
    }
  }
  /**
   * Prints one stored contour from last point to first; each point gives cutter centre, offset and
   * curve point, all in thousandths.
   */
  public void writeContour(int contour) {

    double [][] contourPoints = contours[contour];

    for (int i = contourPoints.length - 1; i >= 0; i--) {
      System.out.print("0," +
                       Math.round((contourPoints[i][0] + contourPoints[i][2]) * 1000));
      System.out.print("," + Math.round((contourPoints[i][1]+contourPoints[i][3]) * 1000));
      System.out.print(",  " + Math.round(contourPoints[i][0] * 1000));
      System.out.print("," + Math.round(contourPoints[i][1] * 1000));
      System.out.print(",  " + Math.round(contourPoints[i][2] * 1000));
      System.out.print("," + Math.round(contourPoints[i][3] * 1000));
    }

  }

  /**
   * Logs the rounded distance in thousandths between neighbouring cutter centres; centres (1.000,
   * 2.000) and (1.003, 2.004) give 3 and 4, so 5.
   */
  public void writeContourDistances(int contour) {
    double [][] contourPoints = contours[contour];
    double diff;
    double diffY;
    for (int i = contourPoints.length - 1; i > 0; i--) {
      // Each difference is taken on the values scaled by 1000 and then rounded, so the logged
      // distance is built from whole thousandths.
      diff = Math.round(((contourPoints[i][0] + contourPoints[i][2]) * 1000) -
                 (contourPoints[i-1][0] + contourPoints[i-1][2]) * 1000);
      diffY = Math.round(((contourPoints[i][1] + contourPoints[i][3]) * 1000) -
                 (contourPoints[i-1][1] + contourPoints[i-1][3]) * 1000);
      Aku.log.info(i + "," + Math.round(Math.sqrt(diff * diff + diffY * diffY)));
    }
}
}
