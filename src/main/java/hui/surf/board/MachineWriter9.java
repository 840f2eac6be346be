/*
 * Turns a board shape into a cutter tool-path file for its top or bottom. The main constructor
 * runs setParams for machine offsets, speeds and strut geometry, fits top and bottom contours for
 * every slice, and records the lowest contour index at which any non-singular slice reaches each
 * tracked angle. writeMachFile writes header comments, a tail chop, the stringer, one spin of
 * alternating-direction cuts, a turn-over and a spin on the opposite side. Each cut passes through
 * writePath, which sets tail and nose leave-outs, and makePath, which steps tail to nose through
 * contour splines. previousPath and the first and last point fields carry state between
 * consecutive paths.
 */
package hui.surf.board;

import static hui.surf.core.Aku.log;

import hui.surf.board.geom.BSplineFunction;
import hui.surf.board.geom.BadContourException;
import hui.surf.board.geom.Contours;
import hui.surf.board.geom.FunctionDouble;
import hui.surf.board.geom.Slice;
import hui.surf.core.Aku;
import hui.surf.core.AkuFeatures;
import hui.surf.editor.Version;
import hui.surf.machine.CutInstruction;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MachineWriter9 extends MachineWriterBase implements MachineWriter {

    static {
        Debug.off();
    }

    /**
     * Copied into version by the main constructor; writeFileComment prints it in the header as the
     * writer that produced the file.
     */
    public final static String MACHINE_WRITER_VERSION = "MachineWriter9";

    /**
     * While true, the constructor replaces rounded3percent with rounded6_5percent after both are
     * computed, so the two hold the same value.
     */
    private boolean angel3percentEquals6percent = true;
    private boolean angelWings = true;
    /** angel wing distance */
    private double awDist;
    /**
     * Half the cutter diameter. setParams sets it from board.cutterDiam with no fallback, while
     * the two-argument constructor falls back to 10 when the diameter is not positive. makePath
     * offsets every point by this radius along the blade angle.
     */
    private double bladeRadius;
    private double bladeThickness;
    /**
     * Board starting z minus the bottom profile at x 0; machZBoardZero and the stringerToBase
     * methods build on it.
     */
    private double boardToBase;
    /** x of strut 1 in board coordinates */
    private double boardXStrut1;
    private double[][][] bottomContours;
    /**
     * Per-slice contour points indexed [slice][contour point][component]; makePath reads
     * components 0 to 3 of one contour point across all slices. writeMachFile points this at
     * topContours or bottomContours before any path is made.
     */
    private double[][][] contours;
    /**
     * Holds the cut number only when Debug.cutNumbers is on, for the debug log in
     * extendXsZsAndThetas; it starts at -1.
     */
    private int CUT = -1;
    private boolean cutOffAngelWings = false;
    /**
     * setParams sets this to 3; writeMachFile runs extra last-contour passes when it is 1, and the
     * special-cut helpers act only when it is 3.
     */
    private int cutType;
    /**
     * When true, writePath reshapes the start of each new path with adjustShortCutUsingNext
     * instead of writing a separate connecting move.
     */
    private boolean doAdjustShortCut = false;
    /**
     * When true, writeMachFile runs an extra first-side spin over the contour points from last to
     * first before the regular spin.
     */
    private boolean eps = false;
    private String filename;
    /**
     * Entry point of the most recent path in machine coordinates, set by makePath at its first
     * point and, on bottom cuts, replaced by the first bottom point and then the prepended tail
     * point; writeMachFile uses it for the turn-over and end moves.
     */
    private double firstX;
    private double firstY;
    private double firstZ;

    /**
     * Half the board length; top cuts from s3d files and the stringerToBase methods pivot their z
     * about this x.
     */
    private double halfLength;
    /** true when there are no bottom rail cuts */
    private boolean hardBotRail;

    /**
     * Lowest contour index, over all non-singular slices, at which the top contour reaches 120
     * degrees. Each of these angle indices stays 1000000 when no slice reaches its angle, so no
     * realistic cut number counts as at or past it in writePath.
     */
    private int index120deg;
    private int index120degBot;
    private int index45deg;
    private int index45degBot;
    private int index60deg;
    private int index60degBot;
    private int index90deg;
    private int index90degBot;
    private int indexAWAngle;
    private int indexAWAngleBot;
    private int indexSafetyAngle;
    private int indexSafetyAngleBot;

    /**
     * Last point made by makePath; after a path finishes these hold its nose-end point, which
     * writeNoseCut and the turn-over moves read. On top cuts lastXAdj includes the semicircular
     * blade x correction and lastX does not.
     */
    private double lastX;
    private double lastXAdj;
    private double lastY;
    private double lastZ;
    /**
     * Machine z of the board zero for top cuts, Z_ZERO_HEIGHT less boardToBase; top points are
     * written as this minus the adjusted height.
     */
    private double machZBoardZero;
    /**
     * Bottom-cut counterpart, Z_ZERO_HEIGHT less the strut 1 height and the bottom profile and
     * thickness at strut 1; bottom points are written as this plus the adjusted height.
     */
    private double machZBoardZeroBottom;
    /**
     * When true, makePath records y, z and blade-angle samples per step and writePath writes them
     * to _y, _z and _th files named after the output.
     */
    private boolean makeYDebugPath;
    /**
     * Length of nose lying past the machine's reach, from setParams; when positive, writePath
     * leaves at least this much uncut at the nose and writeFirstPath skips the top nose cut.
     */
    private double minNoseCutoff = 0;
    private boolean noseAngelWings = true;
    /**
     * Distance kept short of the nose by makePath's loop; writeFirstPath zeroes it around the top
     * stringer path and then restores it.
     */
    private double noseMargin = 0;
    /**
     * Set by setParams when the bottom rail end angle (or, below, the top shoulder angle) exceeds
     * 90 degrees; writeMachFile then moves the blade outside the board width before the turn-over
     * and end lifts, and skips the special cut step.
     */
    private boolean past90BotCutting = false;
    private boolean past90TopCutting = false;
    /**
     * Path most recently built by writePath or writeFirstPath, in build order tail to nose; the
     * shortcut helpers and the bottom tip alignment in makePath read its ends. writeMachFile
     * clears it before each spin.
     */
    private List<double[]> previousPath;
    private boolean reversibleSpin = true;
    /**
     * Half-unit roundings of 3, 6.5, 10 and 13 percent of the board length, set by the
     * constructor.
     */
    private double rounded10percent;
    private double rounded13percent;
    private double rounded3percent;
    private double rounded6_5percent;

    private boolean s3dFile = false;

    private boolean semicircularBlade = false;
    /**
     * Sine of the tilt of the board top between the two struts; bottom heights subtract it times
     * the x distance from strut 1.
     */
    private double sinBottomTilt;
    /**
     * Sine of the negated board pivot; top heights add it times x, or times x less halfLength for
     * s3d files.
     */
    private double sinPivot;
    /** the sin of the pivot angle of the struts, measured from horizontal */
    private double sinStrutPivot;

    private boolean tailAngelWings = true;
    /**
     * Starting value only: writeMachFile replaces it with 0.05 on bottom cuts and with
     * calcTopTailMargin or 0.5 on top cuts.
     */
    private double tailMargin = Aku.enabled("18") ? 0.1 : 0.5;
    private List<double[]> thetaDebugPath;

    private double[][][] topContours;
    private double topShoulderEndAngle = 90.0;

    /**
     * Machine x of the board tail, from boardStartPos; top points add it to board x. xOffsetBot is
     * the bottom-cut equivalent, this plus the blade thickness, or for semicircular blades plus
     * half the thickness and xOffsetBotFineCorrection.
     */
    private double xOffset;
    private double xOffsetBot;

    /**
     * Shift added to the bottom tail chop x for semicircular blades in writeBotTailChop.
     */
    private double xOffsetBotChopCorrection = 0.3;

    private double xOffsetBotFineCorrection = -0.1;

    /**
     * Machine x of strut 1; boardXStrut1 is the same point in board coordinates, measured from
     * xOffsetBot.
     */
    private double xStrut1;

    private List<double[]> yDebugPath;

    private List<double[]> zDebugPath;

    /**
     * Sets only the board and a blade radius; it does not call setParams or fit contours, so
     * topContours, bottomContours and the machine offsets stay unset.
     */
    public MachineWriter9(BoardShape board, boolean semicircularBlade) {

        // Slices are made convex before any geometry is read from them.
        board.makeSlicesConvex();
        this.board = board;

        // A cutter diameter of zero or less falls back to a radius of 10.
        if (board.getCutterDiam() > 0) {
            bladeRadius = board.getCutterDiam() / 2.0;
        } else {
            bladeRadius = 10;
        }
    }

    /**
     * threeDData comes from the preview flag and switches path points to a five-value preview form
     * instead of machine moves. It is set after the chained constructor returns, so the contours
     * and indices built there do not depend on it.
     */
    public MachineWriter9(File file, CutInstruction cutInstructions) throws BadContourException {
        this(file.getAbsolutePath(), cutInstructions.board());
        this.file = file;
        threeDData = cutInstructions.preview();
    }

    public MachineWriter9(String filename, BoardShape board) throws BadContourException {

        this(filename, board, true);
    }

    /**
     * Defaults to angel wings at both ends and a flat blade.
     */
    public MachineWriter9(String filename, BoardShape board, boolean gCode) throws BadContourException {

        this(filename, board, gCode, true, false);
    }

    /**
     * The single wing flag is passed for both the nose and the tail.
     */
    public MachineWriter9(String filename, BoardShape board, boolean gCode, boolean noseAngelWings,
            boolean semicircularBlade) throws BadContourException {
        this(filename, board, gCode, noseAngelWings, noseAngelWings, semicircularBlade);
    }

    public MachineWriter9(String filename, BoardShape board, boolean gCode, boolean noseAngelWings,
            boolean tailAngelWings, boolean semicircularBlade) throws BadContourException {
        version = MACHINE_WRITER_VERSION;

        // setParams must run first, since the semicircular offset below reads the xOffset and
        // bladeThickness it sets. Example: xOffset 20 with a 1.2 blade gives a bottom offset of 20
        // + 0.6 - 0.1 = 20.5.
        setParams(board, semicircularBlade);
        if (semicircularBlade) {
            xOffsetBot = xOffset + bladeThickness / 2. + xOffsetBotFineCorrection;
        }

        this.filename = filename;
        this.gCode = gCode;
        this.noseAngelWings = noseAngelWings;
        this.tailAngelWings = tailAngelWings;
        // Wing handling treats wings as on if either end has them.
        angelWings = noseAngelWings || tailAngelWings;
        this.semicircularBlade = semicircularBlade;

        // For G-code, the preamble, speed prefix, line end and output extension replace the
        // base-class values; machines reporting isAdvancedOldMachine start with a single rapid to
        // the origin instead of two lines.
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

        // Angles are rounded to whole degrees for findIndex, for example 87.6 becomes 88.
        int safetyAngle = Math.round((float) board.getSafetyAngle());
        int awAngle = Math.round((float) board.getAWAngle());

        // 1000000 stands for no index found; Math.min over the slices keeps the lowest real index.
        int indexSafeAng = 1000000;
        int indexAWAngle = 1000000;
        int index120deg = 1000000;
        int index90deg = 1000000;
        int index60deg = 1000000;
        int index45deg = 1000000;

        int indexSafetyAngleBot = 1000000;
        int indexAWAngleBot = 1000000;
        int index120degBot = 1000000;
        int index90degBot = 1000000;
        int index60degBot = 1000000;
        int index45degBot = 1000000;

        // One contour array per slice, filled in slice order so contours[i] lines up with
        // board.slices.get(i) in makePath.
        topContours = new double[board.getSlices().size()][][];
        bottomContours = new double[board.getSlices().size()][][];

        int sliceNum = 0;
        Contours fitter = new Contours(board, board.cutterDiam / 2.0);
        for (Slice slice : board.slices) {
            topContours[sliceNum] = fitter.makeTopContour(slice).getPoints();
            bottomContours[sliceNum] = fitter.makeBottomContour(slice).getPoints();

            // Every slice gets contours, but singular slices are left out of the angle indices.
            if (!slice.singular()) {
                // Store the minimum index value of the point at which the cut is at the angle we are tracking.
                // If we pass the minimum value, then we are angel wings.
                indexSafeAng = Math.min(indexSafeAng, findIndex(topContours[sliceNum], safetyAngle, true));
                indexAWAngle = Math.min(indexAWAngle, findIndex(topContours[sliceNum], awAngle, true));
                index120deg = Math.min(index120deg, findIndex(topContours[sliceNum], 120, true));
                index90deg = Math.min(index90deg, findIndex(topContours[sliceNum], 90, true));
                index60deg = Math.min(index60deg, findIndex(topContours[sliceNum], 60, true));
                index45deg = Math.min(index45deg, findIndex(topContours[sliceNum], 45, true));

                indexSafetyAngleBot = Math.min(indexSafetyAngleBot,
                        findIndex(bottomContours[sliceNum], safetyAngle, false));
                indexAWAngleBot = Math.min(indexAWAngleBot, findIndex(bottomContours[sliceNum], awAngle, false));
                index120degBot = Math.min(index120degBot, findIndex(bottomContours[sliceNum], 120, false));
                index90degBot = Math.min(index90degBot, findIndex(bottomContours[sliceNum], 90, false));
                index60degBot = Math.min(index60degBot, findIndex(bottomContours[sliceNum], 60, false));
                index45degBot = Math.min(index45degBot, findIndex(bottomContours[sliceNum], 45, false));
            }
            sliceNum++;
        }
        indexSafetyAngle = indexSafeAng;
        this.indexAWAngle = indexAWAngle;

        this.indexSafetyAngleBot = indexSafeAng;
        this.index120deg = index120deg;
        this.index90deg = index90deg;
        this.index60deg = index60deg;
        this.index45deg = index45deg;

        this.indexSafetyAngleBot = indexSafetyAngleBot;
        this.indexAWAngleBot = indexAWAngleBot;
        this.index120degBot = index120degBot;
        this.index90degBot = index90degBot;
        this.index60degBot = index60degBot;
        this.index45degBot = index45degBot;
        if (Debug.isOn) {
            log.info("indexSafetyAngleBot = " + indexSafetyAngleBot);
            log.info("indexAWAngleBot = " + indexAWAngleBot);
            log.info("index120degBot = " + index120degBot);
            log.info("index90degBot = " + index90degBot);
            log.info("index60degBot = " + index60degBot);
            log.info("index45degBot = " + index45degBot);
        }
        // rounds to the closest 1/2
        rounded3percent = (Math.round(board.getLength() * 0.06)) / 2.0;
        // Doubling the percentage, rounding and halving gives the nearest half unit: length 180
        // gives 180 * 0.13 = 23.4, rounded 23, halved 11.5.
        rounded6_5percent = (Math.round(board.getLength() * 0.13)) / 2.0;
        rounded10percent = (Math.round(board.getLength() * 0.20)) / 2.0;
        rounded13percent = (Math.round(board.getLength() * 0.26)) / 2.0;
        if (angel3percentEquals6percent) {
            rounded3percent = rounded6_5percent;
        }

        // Distance left uncut at each winged end on cuts past the angel wing angle, read by
        // writePath.
        awDist = board.getAWDist();
    }

    /**
     * Writes a connecting move from the matching end of the previous path to the entry point of the new path.
     */
    private void adjustShortCut(List<double[]> path, PrintWriter out, boolean forward) {
        // p0 is the previous path's end and p1 the new path's entry on the same side: the first
        // points when forward, the last otherwise. previousPath must be set.
        double[] p0 = null;
        double[] p1 = null;

        if (forward) {
            p0 = previousPath.get(0);
            p1 = path.get(0);
        } else {
            p0 = previousPath.get(previousPath.size() - 1);
            p1 = path.get(path.size() - 1);
        }

        // When the previous end is no farther from the stringer than the new entry and the new z
        // is larger, the move goes to the new x and y at the old z. Example: previous end y 5, z
        // 40 and entry y 8, z 42 give a move to (x, 8, 40) before the path's own first point.
        if (Math.abs(p0[1]) <= Math.abs(p1[1])) {
            if (p1[2] > p0[2]) {
                writeMove(out, p1[0], p1[1], p0[2]);
            } else {
                // Logged when the new entry's z is not larger than the old end's; a move is still
                // written.
                log.warning("adjustShortCut: error2");
                writeMove(out, p1[0], p0[1], p1[2]);
            }
        } else {
            // When the previous end is farther out, the roles swap: the old y is kept with the new
            // z, or with the old z when the new z is not larger.
            if (p1[2] > p0[2]) {
                writeMove(out, p1[0], p0[1], p1[2]);
            } else {
                log.warning("adjustShortCut: error2");
                writeMove(out, p1[0], p1[1], p0[2]);
            }
        }
    }

    /**
     * Moves the entry point of the path to the y and z of the matching end of the previous path, and inserts a
     * corner point that uses the y of the next point on the path.
     */
    private void adjustShortCutUsingNext(List<double[]> path, boolean forward) {
        // p2 is the point next to the entry, inward from it: the second point when forward, the
        // second-to-last otherwise.
        double[] p0 = null;
        double[] p1 = null;
        double[] p2 = null;

        if (forward) {
            p0 = previousPath.get(0);
            p1 = path.get(0);
            p2 = path.get(1);
        } else {
            p0 = previousPath.get(previousPath.size() - 1);
            p1 = path.get(path.size() - 1);
            p2 = path.get(path.size() - 2);
        }

        // The entry array is changed in place, so the path's first (or last) point now sits on the
        // previous path's end in y and z, keeping its own x.
        p1[1] = p0[1];
        p1[2] = p0[2];

        // The corner takes the entry's x and z and p2's y, so the machine moves sideways to the
        // new path's y first. Example: entry moved to (100, 5, 40) and next point (100.4, 8, 42)
        // give a corner at (100, 8, 40).
        double[] corner = new double[3];

        corner[0] = p1[0];
        corner[1] = p2[1];
        corner[2] = p1[2];

        // Insertion keeps the corner between the entry and p2 in either direction.
        if (forward) {
            path.add(1, corner);
        } else {
            path.add(path.size() - 1, corner);
        }
    }

    // Recalculates the z scale of each slice from the y scale function; bottom cuts only.
    private void adjustZandThetaByY(FunctionDouble h, double[] x, double[] z, double[] theta, boolean top) {
        // Only bottom cuts are recalculated; for top cuts the arrays are left unchanged.
        if (top) {
            return;
        }
        Slice slice;
        int len = board.slices.size();

        // Now recalculate z and theta:
        for (int i = 1; i < len; i++) {
            slice = board.getSlices().get(i);
            double y = board.outline.value(x[i]);
            double splineThick = board.thickness(x[i]);

            // The side is chosen per slice by the sign of the value passed as theta; makePath
            // passes its blade angles here, so a negative angle selects bottomAndNormal.
            boolean doingBottom = theta[i] < 0;

            // A zero outline or thickness reuses the previous slice's value to avoid dividing by
            // zero; this relies on index i - 1 being set already.
            if (y == 0 || splineThick == 0) {
                z[i] = z[i - 1];
            } else {
                // h gives the fraction of the outline at which the slice is sampled; the slice
                // height there over the spline thickness becomes the new value. Example: h 0.5 and
                // outline 20 sample at y 10, and a height of 3 over thickness 6 stores 0.5.
                double assumedBottomY = h.eval(x[i]) * y;
                double[] zTheta = doingBottom ? slice.bottomAndNormal(assumedBottomY) : slice.topAndNormal(
                        assumedBottomY);
                z[i] = zTheta[0] / splineThick;
            }
        }

        z[0] = z[1];

        z[len - 1] = z[len - 2];
    }

    /**
     * Steps x from 0.1 in 0.1 increments until the outline reaches 0.8 and returns that x; an
     * outline that passes 0.8 at x 0.35 gives about 0.4. After 100 unsuccessful steps it returns
     * about 10.1.
     */
    private double calcTopTailMargin() {
        double testMargin = 0.1;
        double thickToLookFor = 0.8;
        double outlineThick = 0;

        for (int i = 0; i < 100; i++) {
            outlineThick = board.outline.value(testMargin);
            if (outlineThick >= thickToLookFor) {
                return testMargin;
            }

            testMargin += 0.1;
        }
        return testMargin;
    }

    /**
     * Fills the tail extension slots for bottom cuts; the caller lays the arrays out as [x0,
     * extension points..., x1, x2, ...], so slots 1 to xExtensionSize are free. Each value is
     * slice 1's bottom height at the h-scaled outline over the thickness.
     */
    private void extendXsZsAndThetas(FunctionDouble h, double[] xsExtended, double[] zsExtended,
            double[] thetaExtended, int xExtensionSize, boolean top) {
        if (top) {
            return;
        }

        double x;
        double y;
        double thick;
        double[] zTheta;

        for (int i = 0; i < xExtensionSize; i++) {
            x = X_TAIL_EXTENSION_PTS[i];
            y = board.outline.value(x);
            thick = board.thickness(x);

            // Every extension point samples slice 1 rather than a slice at its own x.
            zTheta = board.getSlices().get(1).bottomAndNormal(h.eval(x) * y);

            xsExtended[i + 1] = x;
            zsExtended[i + 1] = zTheta[0] / thick;
        }

        // Slot 0 is the value at x 0: copied from slot 1 when there are fewer than two extension
        // points, otherwise extrapolated.
        if (xExtensionSize < 2) {
            zsExtended[0] = zsExtended[1];
        } else {
            // extrapolate linearly from the first two extension points
            double linSlope = (zsExtended[2] - zsExtended[1]) / (xsExtended[2] - xsExtended[1]);
            // Straight-line value at x 0. Example: slots 1 and 2 at x 0.2 and 0.4 holding 0.30 and
            // 0.34 give slope 0.2 and 0.30 - 0.04 = 0.26.
            zsExtended[0] = zsExtended[1] - linSlope * xsExtended[1];

            double y2 = board.outline.value(xsExtended[2]);
            double y1 = board.outline.value(xsExtended[1]);
            double z2;
            double z1;
            // the next slice
            Slice slice = board.getSlices().get(1);

            // z1 and z2 are slice 1 bottom heights at the h-scaled outline of the first two
            // extension x's; the top branch cannot run here because top returned early.
            z2 = h.eval(xsExtended[2]) * y2;

            z2 = top ? slice.topAndNormal(z2)[0] : slice.bottomAndNormal(z2)[0];

            z1 = h.eval(xsExtended[1]) * y1;

            z1 = top ? slice.topAndNormal(z1)[0] : slice.bottomAndNormal(z1)[0];

            double thick1 = board.thickness(xsExtended[1]);

            // Skipped when the thickness at the first extension point is zero. Otherwise the
            // height change between the two samples, over that thickness, is weighted by the ratio
            // of the outline rises from 0.1 to 0.2 and 0.2 to 0.3, and subtracted from the
            // extrapolated value.
            if (thick1 > 0) {
                double scaledDZ_DY = (z2 - z1) / thick1;
                double dyFo1 = board.outline.value(0.2) - board.outline.value(0.1);
                double dyFo2 = board.outline.value(0.3) - board.outline.value(0.2);
                double ratio2To1 = dyFo1 / dyFo2;

                zsExtended[0] = zsExtended[0] - (scaledDZ_DY * ratio2To1);
                if (Debug.isOn) {
                    log.info("zsExtended[0]: " + zsExtended[0]);
                    log.info("scaledDZ_DY: " + scaledDZ_DY);
                    log.info("thick: " + thick1);
                    log.info("factor: " + ratio2To1);
                    log.info("z2: " + z2);
                    log.info("z1: " + z1);
                }
            }
        }

        if (Debug.isOn) {
            log.info("\nCUT = " + CUT);
            log.info("zsExtended: " + Arrays.toString(zsExtended));
        }

    }

    /**
     * cuts is the contour point count minus the board's top or bottom cuts; non-zero cut numbers
     * below it are labelled surface cuts and the rest rail cuts. Example: 20 points and 15 top
     * cuts give cuts 5, so cut 3 reads Surface cut #3 / 4 and cut 7 reads Rail cut #3.
     */
    private String getCutComment(int cutNum, int numCuts, boolean doTop, boolean forward, boolean rightSide,
            boolean doubleCut) {

        int topShoulderCuts = 0;
        int bottomRailCuts = 0;

        int cuts;

        if (doTop) {
            topShoulderCuts = board.getTopShoulderCuts();
            cuts = numCuts - board.getTopCuts();
        } else {
            bottomRailCuts = board.getBotRailCuts();
            cuts = numCuts - board.getBottomCuts();
        }

        StringBuilder comment = new StringBuilder();
        // The second stringer pass gets no side or cut number.
        if (!doubleCut) {
            comment.append(doTop ? " Top " : " Bottom ");
            comment.append(rightSide ? " Right " : " Left ");
            comment.append(" Cut " + cutNum);
        }

        if (cutNum == 0) { // Stringer.

            if (doubleCut) {
                comment.append(" Stringer Double Cut");
            } else {
                comment.append(" Stringer Cut");
            }

        } else if (cutNum < cuts) { // Surface cut.
            comment.append(" : Surface cut #" + cutNum + " / " + (cuts - 1));
        } else { // Rail Cut.
            // Rail numbering restarts at 1 from cuts; on top cuts bottomRailCuts stays 0 and on
            // bottom cuts topShoulderCuts stays 0, so the total shows one side's rail count.
            comment.append(" : Rail cut #" + (cutNum - cuts + 1) + " / " + (topShoulderCuts + bottomRailCuts));
        }

        comment.append(forward ? " fwd. " : " rev. ");
        return comment.toString();
    }

    /**
     * Exposes the bottom-cut machine zero computed in setParams.
     */
    protected double getMachineZBoardZeroBottom() {
        return machZBoardZeroBottom;
    }

    /**
     * Make bottom outline path only.
     */
    private List<double[]> makeBotOutlinePath(int cutNum, boolean doTop, boolean forward, double extraChopTail,
            double extraNoseCutoff) {
        // With dimensionless set, makePath uses a zero height fraction, the full outline as y and
        // a blade angle of 0, so the path follows the outline at the bottom profile.
        boolean doChopping = true;
        boolean doZay = true;
        boolean dimensionless = true;
        boolean doMaxYBot = false;
        double yOffset = 0;
        double zOffset = 0;
        return makePath(cutNum, doTop, forward, doChopping, doZay, yOffset, zOffset, extraChopTail, extraNoseCutoff,
                dimensionless, doMaxYBot);
    }

    /**
     * Make bottom outline path for where y = max.
     */
    private List<double[]> makeMaxYBotPath(int cutNum, boolean doTop, boolean forward, double extraChopTail,
            double extraNoseCutoff) {
        // maxYBot sets the width fraction to 1, so y is the full outline, while height and blade
        // angle still come from the contour splines.
        boolean chopping = true;
        boolean doZay = true;
        boolean dimensionless = false;
        boolean maxYBot = true;
        double yOffset = 0;
        double zOffset = 0;
        return makePath(cutNum, doTop, forward, chopping, doZay, yOffset, zOffset, extraChopTail, extraNoseCutoff,
                dimensionless, maxYBot);
    }

    /**
     * No offsets, no tail or nose leave-out, full contour scaling.
     */
    private List<double[]> makePath(int cutNum, boolean doTop, boolean forward) {
        boolean doChopping = true;
        boolean doZay = true;
        double yOffset = 0;
        double zOffset = 0;
        double extraChopTail = 0;
        double extraNoseCutoff = 0;
        return makePath(cutNum, doTop, forward, doChopping, doZay, yOffset, zOffset, extraChopTail,
                extraNoseCutoff, false, false);
    }

    private List<double[]> makePath(int cutNum, boolean doTop, boolean forward, boolean doChopping, boolean doZay) {
        double yOffset = 0;
        double zOffset = 0;
        double extraChopTail = 0;
        double extraNoseCutoff = 0;
        return makePath(cutNum, doTop, forward, doChopping, doZay, yOffset, zOffset, extraChopTail,
                extraNoseCutoff, false, false);
    }

    /**
     * Make the toolpath for all the x locations, from the tail towards the nose.
     *
     * @param cutNum
     *            index of the contour point to follow
     * @param dimensionless
     *            - when true the outline is followed with a zero z scale and no blade angle
     * @param doMaxYBot
     *            - when true the y scale is 1 (full outline)
     * @return the path points
     */
    private List<double[]> makePath(int cutNum, boolean doTop, boolean forward, boolean doChopping, boolean doZay,
            double yOffset, double zOffset, double extraChopTail, double extraNoseCutoff, boolean dimensionless,
            boolean doMaxYBot) {

        // Forwards with wrapAround off.
        return makePath(cutNum, doTop, forward, doChopping, doZay, yOffset, zOffset, extraChopTail, extraNoseCutoff,
                dimensionless, doMaxYBot,
                false);
    }

    /**
     * Builds one path for contour point cutNum from tail to nose; forward multiplies y by -1. Each
     * point is [machine x, y, z], or with threeDData [board x, y, z, signed outline y, unadjusted
     * z]; extra debug data appends more values. Updates firstX/Y/Z and lastX/Y/Z/lastXAdj as it
     * goes.
     */
    private List<double[]> makePath(int cutNum, boolean doTop, boolean forward, boolean doChopping, boolean doZay,
            double yOffset, double zOffset, double extraChopTail, double extraNoseCutoff, boolean dimensionless,
            boolean doMaxYBot, boolean wrapAround) {

        int dir = forward ? -1 : 1;

        boolean doTopChopping = doChopping;
        boolean doBottomChopping = doZay;

        // Board length; the loop runs x up to this less noseMargin, and the step size changes near
        // each end.
        final double PERCENT_LENGTH = board.getLength();

        List<double[]> segments = new ArrayList<>(200);

        int numSlices = board.slices.size();

        double[] x = new double[numSlices];
        double[] z = new double[numSlices];
        double[] theta = new double[numSlices];
        double[] alpha = new double[numSlices];

        // Per slice: z is contour component 2 over the outline, a width fraction for h; theta is
        // component 3 over the spline thickness, a height fraction for v; alpha is the angle of
        // components 0 and 1, the blade angle for w. Example: component 2 of 15 where the outline
        // is 25 stores 0.6, so an outline of 20 later gives y 12.
        for (int i = 1; i < numSlices; i++) {
            x[i] = board.slices.get(i).getX();
            double y = board.outline.value(x[i]);
            double splineThick = board.thickness(x[i]);

            if (y != 0 && splineThick != 0) {
                z[i] = contours[i][cutNum][2] / y;
                theta[i] = contours[i][cutNum][3] / splineThick;
                alpha[i] = Math.atan2(contours[i][cutNum][1], contours[i][cutNum][0]);
            } else {
                // A zero outline or thickness reuses the previous slice's values.
                z[i] = z[i - 1];
                theta[i] = theta[i - 1];
                alpha[i] = alpha[i - 1];
            }
        }

        // The tail slice has no previous value, so it falls back to slice 1 instead.
        double yTail = board.outline.value(x[0]);
        double splineThickTail = board.thickness(x[0]);

        if (yTail != 0 && splineThickTail != 0) {
            z[0] = contours[0][cutNum][2] / yTail;
            theta[0] = contours[0][cutNum][3] / splineThickTail;
            alpha[0] = Math.atan2(contours[0][cutNum][1], contours[0][cutNum][0]);
        } else {
            z[0] = z[1];
            theta[0] = theta[1];
            alpha[0] = alpha[1];
        }

        /*
        * while this happens naturally with the current B splines, I am not sure we would be able to ensure it necessarily that way.
        */

        z[0] = z[1];
        // End values are copied from their neighbours so each spline is flat at the tail and nose.
        theta[0] = theta[1];
        alpha[0] = alpha[1];
        z[numSlices - 1] = z[numSlices - 2];
        theta[numSlices - 1] = theta[numSlices - 2];
        alpha[numSlices - 1] = alpha[numSlices - 2];

        // Constant 1, used as the width fraction for full-outline paths and during wrap-around.
        FunctionDouble one = new FunctionDouble() {
            @Override
            public double eval(double x) {
                return 1;
            }
        };

        // h maps x to the fraction of the outline used as y.
        FunctionDouble h;
        if (doMaxYBot) {
            h = one;
        } else {
            h = new BSplineFunction(x, z);
        }

        /*
        * Now, we may switch over to another more favorable, less noisy yet close enough to the actual path z spline, but only for the bottom cut and towards the tail.
        */

        int numBottomCuts = board.getBottomCuts();
        boolean adjust = true;

        double[] xsExtended;
        double[] thetaExtended;

        // With feature 18 on, bottom cuts up to the bottom cut count recompute their height
        // fractions from the slice bottoms and gain tail extension points.
        if (adjust && Aku.enabled("18") && !doMaxYBot && !doTop && cutNum <= numBottomCuts) {
            // theta is passed where adjustZandThetaByY expects z and alpha where it expects theta,
            // so the height fractions are overwritten in place and the blade angle signs pick top
            // or bottom.
            adjustZandThetaByY(h, x, theta, alpha, doTop);

            int xExtensionSize = xExtensionSize();

            // The extended arrays keep x0 at slot 0, leave slots 1 to xExtensionSize for
            // extendXsZsAndThetas and shift the remaining slices up by xExtensionSize.
            xsExtended = new double[x.length + xExtensionSize];
            thetaExtended = new double[x.length + xExtensionSize];

            xsExtended[0] = x[0];
            thetaExtended[0] = theta[0];
            for (int i = 1; i < x.length; i++) {
                xsExtended[i + xExtensionSize] = x[i];
                thetaExtended[i + xExtensionSize] = theta[i];
            }

            extendXsZsAndThetas(h, xsExtended, thetaExtended, null, xExtensionSize, doTop);
        } else {
            xsExtended = x;
            thetaExtended = theta;
        }

        FunctionDouble v;

        // v maps x to the height fraction of the thickness; dimensionless paths pin it to 0 so z
        // stays on the bottom profile.
        if (dimensionless) {
            v = new FunctionDouble() {
                @Override
                public double eval(double x) {
                    return 0;
                }
            };
        } else {
            if (!doTop && adjust && Aku.enabled("18") && !doMaxYBot) {
                v = new BSplineFunction(xsExtended, thetaExtended);
            } else {
                v = new BSplineFunction(x, theta);
            }
        }

        // Constant 0, used as the blade angle during wrap-around.
        FunctionDouble v2 = new FunctionDouble() {
            @Override
            public double eval(double x) {
                return 0;
            }
        };

        // blade angle along the board
        FunctionDouble w;
        // w maps x to the blade angle from alpha.
        if (!doTop && adjust && Aku.enabled("18") && !doMaxYBot) {
            w = new BSplineFunction(x, alpha);
        } else {
            w = new BSplineFunction(x, alpha);
        }

        // Kept so the wrap-around can switch back to the real width and angle functions.
        FunctionDouble hSaved = h;
        FunctionDouble wSaved = w;

        // Paths start tailMargin plus any tail leave-out past the first slice; wrapEndX keeps that
        // start for the wrap-around.
        double startAtX = x[0] + tailMargin + extraChopTail;
        double wrapEndX = startAtX;

        // With wrapAround, points from the tail margin up to the usual start are made at full
        // width and zero blade angle and counted in wrapStartOffset.
        if (wrapAround) {
            startAtX = x[0] + tailMargin;
            // start at left.
            w = v2;
            h = one;
        }

        double thick;
        double theta0;
        double z0;
        // -1 marks that no previous point exists; the semicircular correction of the first point
        // uses a forward step instead.
        double x0 = -1;
        double y0 = -1;
        double prevZ = -1;
        Blade blade = new Blade();
        double[] blade0 = new double[2];

        int extraCuts = 0;

        int wrapStartOffset = 0;

        boolean firstPoint = true;
        boolean firstBottomPoint = true;

        double jd = startAtX;

        // Each pass makes one point at jd and advances jd by dJD; the exits are at the bottom of
        // the loop.
        while (true) {
            if (wrapAround) {
                if (jd < wrapEndX) {
                    wrapStartOffset++;
                } else {
                    h = hSaved;
                    w = wSaved;
                }
            }

            // z0 is the contour height at jd, the bottom profile plus the v fraction of the
            // thickness; zUnadjusted keeps it before pivot and offset corrections for preview
            // output.
            z0 = board.bottomProfile.value(jd) + v.eval(jd) * board.thickness(jd);
            double zUnadjusted = z0;
            thick = v.eval(jd) * board.thickness(jd);

            double y;

            // A z offset or dimensionless path uses the full outline and a flat blade; otherwise y
            // is the h fraction of the outline and the blade angle comes from w.
            if (zOffset == 0 && !dimensionless) {
                y = h.eval(jd) * board.outline.value(jd);
                theta0 = w.eval(jd);
            } else {
                y = board.outline.value(jd);
                theta0 = 0;
            }

            if (makeYDebugPath) {
                yDebugPath.add(new double[] { jd, y, });
                zDebugPath.add(new double[] { jd, z0, });
                thetaDebugPath.add(new double[] { jd, theta0, });
            }

            // Find effect of height adjustment and calculated the adjusted z

            double zFlattened;
            // Top heights are tilted by the board pivot, about halfLength for s3d files and about
            // x 0 otherwise; bottom heights remove the strut pivot and the board tilt about strut
            // 1.
            if (doTop) {
                zFlattened = this.s3dFile ? z0 + sinPivot * (jd - halfLength) : z0 + sinPivot * jd;
            } else {
                zFlattened = z0 - sinStrutPivot * (jd - boardXStrut1) - sinBottomTilt * (jd - boardXStrut1);
            }

            double zAdjusted = zFlattened - zOffset;

            // Now calculate blade corrections to put into the position

            String bladeIndex = "";
            // DELTA_X_TAIL within TAIL_LENGTH of the tail, DELTA_X_NOSE within NOSE_LENGTH of the
            // nose, DELTA_X_MIDDLE between; setControllerDeltaX may replace these values.
            double dJD = jd < TAIL_LENGTH ? DELTA_X_TAIL : (jd > PERCENT_LENGTH - NOSE_LENGTH ? DELTA_X_NOSE
                    : DELTA_X_MIDDLE);

            // Semicircular blades get an x and radius correction from Blade, based on the step
            // deltas in x, y and z and the blade angle.
            if (semicircularBlade) {
                if (firstPoint) {
                    // the first point uses the next point for its correction
                    double zNext = board.bottomProfile.value(jd + dJD) + v.eval(jd + dJD) * board.thickness(jd + dJD);
                    // The next point is computed the same way as this one so the first correction
                    // has a step to work from.
                    double zFlattenedNext;
                    if (doTop) {
                        zFlattenedNext = zNext + sinPivot * (jd + dJD);
                    } else {
                        zFlattenedNext = zNext - sinStrutPivot * (jd + dJD - boardXStrut1)
                                - sinBottomTilt * (jd + dJD - boardXStrut1);
                    }

                    double zAdjustedNext = zFlattenedNext - zOffset;

                    double y1Adjusted;
                    if (zOffset == 0 && !dimensionless) {
                        y1Adjusted = h.eval(jd + dJD) * board.outline.value(jd + dJD);
                    } else {
                        y1Adjusted = board.outline.value(jd + dJD);
                    }

                    blade0 = blade.corrections(dJD, y1Adjusted - y, zAdjustedNext - zAdjusted, theta0);
                } else {
                    blade0 = blade.corrections(jd - x0, y - y0, zAdjusted - prevZ, theta0);
                }
            }

            // Flat blades get no correction, so blade0x and blade0y stay 0.
            double blade0x = 0;
            if (semicircularBlade) {
                blade0x = blade0[0];
            }
            double blade0y = 0;
            if (semicircularBlade) {
                blade0y = blade0[1];
            }

            // b and c split the corrected radius along the blade angle and are added to y and
            // height. Example: radius 10 at angle 0 gives b 10 and c 0, shifting the point 10
            // sideways; at pi/2 it gives b near 0 and c 10.
            double b = (bladeRadius - blade0y) * Math.cos(theta0);
            double c = (bladeRadius - blade0y) * Math.sin(theta0);

            // When moving in the opposite direction, change the sign of the advancement

            this.lastY = y * dir + dir * b;

            // On bottom cuts these first values are replaced by the first bottom point and again
            // by the tail feather point.
            if (firstPoint) {
                // Remember 1st cut coordinates
                if (doTop) {
                    this.firstX = xOffset + jd;
                } else {
                    this.firstX = xOffsetBot + jd;
                }
                this.firstY = this.lastY;
                this.firstZ = machZBoardZero - (zAdjusted + c);
                firstPoint = false;
            }

            // Top points: machine x is xOffset plus board x and blade x correction, y carries dir,
            // and z is machZBoardZero less the adjusted height and c.
            if (doTop) {
                lastX = xOffset + jd;
                lastXAdj = xOffset + jd + blade0x;
                lastZ = machZBoardZero - (zAdjusted + c);

                if (threeDData) {
                    segments.add(new double[] { jd, dir * (y + b + yOffset), zUnadjusted + c, dir * y, zUnadjusted });

                } else {
                    if (Debug.extraDataTop) {
                        segments.add(new double[] { xOffset + jd + blade0x, dir * (y + b + yOffset),
                                machZBoardZero - (zAdjusted + c), jd, y, thick, theta0, blade0x, blade0y,
                                jd - x0, y - y0, zAdjusted - prevZ });
                    } else {
                        segments.add(new double[] { xOffset + jd + blade0x, dir * (y + b + yOffset),
                                machZBoardZero - (zAdjusted + c) });
                    }
                }

            } else {
                // Bottom points use xOffsetBot and machZBoardZeroBottom, adding the height instead
                // of subtracting it.
                this.lastX = xOffsetBot + jd + blade0x;

                // Near the tail and the nose never let the blade reach past the stringer
                double nosePortion = board.getLength() - 10;

                double yReach = y + b;
                double zReach = zAdjusted + c;
                double zReachUnadjusted = zUnadjusted + c;
                double effectiveRadius = bladeRadius - blade0y;

                // Within 10 of either end, a blade centre that would cross y 0 is held at y 0 and
                // lowered so a circle of that radius still passes through the contour point.
                // Example: radius 10 and y 6 set the height to zAdjusted - 8.
                if ((jd < 10 || jd > nosePortion) && yReach < 0) {
                    yReach = 0;
                    zReach = zAdjusted - Math.sqrt(effectiveRadius * effectiveRadius - y * y);
                    zReachUnadjusted = zUnadjusted - Math.sqrt(effectiveRadius * effectiveRadius - y * y);
                }

                this.lastX = xOffsetBot + jd + blade0x;

                this.lastY = dir * (yReach + yOffset);
                this.lastZ = machZBoardZeroBottom + zReach;

                if (firstBottomPoint) {
                    firstBottomPoint = false;
                    this.firstX = this.lastX;
                    this.firstY = this.lastY;
                    this.firstZ = this.lastZ;
                }

                if (threeDData) {
                    segments.add(new double[] { jd, dir * (yReach + yOffset), zReachUnadjusted, dir * y,
                            zUnadjusted });

                } else {
                    if (Debug.extraDataBot) {
                        segments.add(new double[] { xOffsetBot + jd + blade0x, dir * (yReach + yOffset),
                                machZBoardZeroBottom + zReach, jd, y, thick, theta0, blade0x, blade0y,
                                jd - x0, y - y0, zAdjusted - prevZ });
                    } else {
                        segments.add(new double[] { xOffsetBot + jd + blade0x, dir * (yReach + yOffset),
                                machZBoardZeroBottom + zReach });
                    }
                }

            }

            // Remembered for the next point's blade correction deltas.
            x0 = jd;
            y0 = y;
            prevZ = zAdjusted;

            jd += dJD;

            // Stops once jd passes the nose margin; before the nose leave-out zone the loop goes
            // on, and inside it the loop stops unless wrapping around for machine output.
            if (jd > PERCENT_LENGTH - noseMargin) {
                break;
            }
            if (!(jd > PERCENT_LENGTH - noseMargin - extraNoseCutoff)) {
                continue;
            }
            if (!wrapAround || threeDData) {
                break;
            }

            // For circular tail, wrap it around. Stay within outline.
            if (extraCuts == 0) {
                // On entering the nose zone during wrap-around, width goes to the full outline and
                // blade angle to 0, and three points are added: a blade radius past the outline,
                // at the board-zero height less the adjusted height, and one step further in x.
                h = one;
                w = v2;

                // Turn left to face the other rail

                double[] lastPt = segments.get(segments.size() - 1);

                double yNotch = board.outline.value(x0);
                double[] preLastPt = new double[] { lastPt[0], dir * (yNotch + bladeRadius), lastPt[2] };

                segments.add(preLastPt);
                extraCuts++;
                double[] zeroZPt = new double[] { preLastPt[0], preLastPt[1], machZBoardZero - zAdjusted };

                segments.add(zeroZPt);
                extraCuts++;
                segments.add(new double[] { zeroZPt[0] + dJD, zeroZPt[1], zeroZPt[2] });
                extraCuts++;
            }

            // extraCuts counts the points made from the nose zone on, including those three, so
            // the return leg retraces that many.
            extraCuts++;
        }

        // The last extraCuts + 1 points are appended in reverse so the path runs back along itself
        // at the nose.
        if (wrapAround && !threeDData) {
            // Add extra cuts to wrap around the end.

            int beforeReverseAddition = segments.size();
            for (int i = 0; i <= extraCuts; i++) {
                segments.add(segments.get(beforeReverseAddition - 1 - i));
            }

            // At the tail, three points stepping out past the outline are inserted after the last
            // wrap-start point, then the first wrapStartOffset + 4 points are prepended in reverse
            // so the path begins by running back through them.
            double[] beforeTrip = segments.get(wrapStartOffset);
            double[] afterTrip = segments.get(wrapStartOffset + 1);

            double yNotchTrip = board.outline.value(afterTrip[0] - xOffset);

            double[] preTrip = new double[] { beforeTrip[0], dir * (yNotchTrip + bladeRadius), beforeTrip[2] };
            double[] postTrip = new double[] { preTrip[0], preTrip[1], afterTrip[2] };

            segments.add(wrapStartOffset + 1, new double[] { afterTrip[0], postTrip[1], postTrip[2] });

            segments.add(wrapStartOffset + 1, postTrip);
            segments.add(wrapStartOffset + 1, preTrip);

            List<double[]> copyOfReverses = new ArrayList<>();

            int lastPtAddeded = wrapStartOffset + 3;

            for (int i = 0; i <= lastPtAddeded; i++) {
                copyOfReverses.add(segments.get(i));
            }

            for (int i = 0; i <= lastPtAddeded; i++) {
                segments.add(0, copyOfReverses.get(i));
            }

        }

        // A feather point is prepended TAIL_FEATHER_X_ADJ before the first point, extrapolated
        // along the slope of the first two points.
        if (!threeDData) {
            double[] tailPt0 = segments.get(0);
            double[] tailPt1 = segments.get(1);

            double[] newTailPt = new double[3];

            double zSlope = (tailPt1[2] - tailPt0[2]) / (tailPt1[0] - tailPt0[0]);
            double ySlope = (tailPt1[1] - tailPt0[1]) / (tailPt1[0] - tailPt0[0]);

            // New tail point should not exceed 0.4 from 1st tail point when top cutting

            double topSlopeModifier = 1;

            // On top cuts a y rise above 0.4 over the feather is scaled back to 0.4. Example: y
            // slope 0.5 with a feather length of 2 gives 1.0, so the factor is 0.4 and the point
            // moves 0.8 back and 0.4 in y.
            if (doTop && ySlope * TAIL_FEATHER_X_ADJ > 0.4) {
                topSlopeModifier = 0.4 / (ySlope * TAIL_FEATHER_X_ADJ);
            }

            newTailPt[0] = tailPt0[0] - topSlopeModifier * TAIL_FEATHER_X_ADJ;
            newTailPt[1] = tailPt0[1] - topSlopeModifier * (ySlope * TAIL_FEATHER_X_ADJ);
            newTailPt[2] = tailPt0[2] - topSlopeModifier * (zSlope * TAIL_FEATHER_X_ADJ);

            // Bottom paths start at the feather point, which becomes firstX/Y/Z.
            if (!doTop) {
                this.firstX = newTailPt[0];
                this.firstY = newTailPt[1];
                this.firstZ = newTailPt[2];
            }

            if (!doTop) {
                segments.add(0, newTailPt);
            } else {
                // Top paths get it only when they start within the feather distance of xOffset +
                // tailMargin, so paths starting later, as with a tail leave-out, can begin at
                // their first real point.
                if (tailPt0[0] < xOffset + tailMargin + TAIL_FEATHER_X_ADJ) {
                    segments.add(0, newTailPt);
                }
            }

            // On even bottom cuts, if the previous path started further toward the nose, a point
            // at that x with this path's y and z is prepended so both begin level.
            if (!doTop && previousPath != null && cutNum % 2 == 0) {
                double[] previousTip = previousPath.get(0);

                double[] newTip = segments.get(0);

                if (previousTip[0] > newTip[0]) {
                    double[] finalTip = new double[] { previousTip[0], newTip[1], newTip[2] };
                    segments.add(0, finalTip);
                }
            }
        }

        return segments;
    }

    /**
     * Make the toolpath with the given offsets and tail and nose cutoffs.
     *
     * @param cutNum
     *            0 is the stringer, 1 is the first cut, etc.
     * @return the path points
     */
    private List<double[]> makePath(int cutNum, boolean doTop, boolean forward, double yOffset, double zOffset,
            double extraChopTail,
            double extraZNoseCutoff) {
        boolean doChopping = true;
        boolean doZay = true;
        return makePath(cutNum, doTop, forward, doChopping, doZay, yOffset, zOffset, extraChopTail,
                extraZNoseCutoff, false, false);

    }

    /**
     * The two older controller kinds copy the _OLD_CONTROLLER step sizes into the active tail,
     * middle and nose steps; any other controller keeps the active steps and sets the
     * _OLD_CONTROLLER fields to 0.2, 0.4 and 0.2.
     */
    private void setControllerDeltaX(BoardShape board) {

        AkuControllers controller = getController(board);

        if (controller == AkuControllers.AKU_C1 || controller == AkuControllers.APS3000) {
            DELTA_X_TAIL = DELTA_X_TAIL_OLD_CONTROLLER;
            DELTA_X_MIDDLE = DELTA_X_MIDDLE_OLD_CONTROLLER;
            DELTA_X_NOSE = DELTA_X_NOSE_OLD_CONTROLLER;

        } else {
            DELTA_X_TAIL_OLD_CONTROLLER = 0.2;
            DELTA_X_MIDDLE_OLD_CONTROLLER = 0.4;
            DELTA_X_NOSE_OLD_CONTROLLER = 0.2;
        }

        log.info("Using " + controller.name() + " controller parameters: "//
                + " DeltaX tail =" + DELTA_X_TAIL + " middle =" + DELTA_X_MIDDLE + " nose =" + DELTA_X_NOSE);

    }

    /**
     * The main constructor calls this before fitting contours, and makePath and the writers read
     * the fields it sets.
     */
    public void setParams(BoardShape board, boolean semicircularBlades) {

        board.makeSlicesConvex();
        this.board = board;

        setControllerDeltaX(board);

        // A blade thickness of 0 falls back to 1.2 for semicircular blades and 0.8 otherwise.
        bladeThickness = board.getCutterThickness();
        if (bladeThickness == 0) {
            if (semicircularBlades) {
                bladeThickness = 1.2;
            } else {
                bladeThickness = 0.8;
            }
        }

        if (board.cutterStartPos != null) {
            Z_ZERO_HEIGHT = board.cutterStartPos[2];
        }

        sinPivot = Math.sin(-board.boardPivot);
        xOffset = board.boardStartPos[0];
        double actualXOffsetOfBlankTail = xOffset - board.getBlankTailPos()[0];

        // When the board, measured from the blank tail, reaches past the machine length, the
        // overhang becomes minNoseCutoff. Example: length 180, board tail 5 past the blank tail
        // and machine length 182 give 180 + 5 - 182 = 3.
        if (board.getMachineLength() > 0 && board.length + actualXOffsetOfBlankTail > board.getMachineLength()) {
            minNoseCutoff = board.length + actualXOffsetOfBlankTail - board.getMachineLength();
        }

        if (Debug.isOn) {
            log.info("xOffset = " + xOffset);
        }
        // Bottom cuts sit one blade thickness further along x; the main constructor replaces this
        // for semicircular blades.
        xOffsetBot = xOffset + bladeThickness;

        bladeRadius = board.cutterDiam / 2.0;

        if (Debug.isOn) {
            log.info("bladeRadius = " + bladeRadius);
        }
        cutType = 3;
        halfLength = (board.length / 2.0);

        // Non-zero board counts replace the base-class contour point counts; the rail counts are
        // taken as they are, with the top rail count copying the bottom one, and a bottom rail
        // count of 0 sets hardBotRail.
        if (board.getTopCuts() != 0) {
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

        // Sum of all five counts, including the top rail count copied from the bottom.
        NUM_CONTOUR_POINTS = NUM_TOP_RAIL_CONTOUR_POINTS + NUM_BOT_RAIL_CONTOUR_POINTS + NUM_TOP_SHOULDER_POINTS
                + NUM_TOP_CONTOUR_POINTS + NUM_BOT_CONTOUR_POINTS;
        // Zero board speeds keep the current values.
        if (board.getStringerSpeed() != 0) {
            STRINGER_SPEED = board.getStringerSpeed();
        }
        if (board.getStringerSpeedBot() != 0) {
            STRINGER_SPEED_BOT = board.getStringerSpeedBot();
        }
        if (board.getRegularSpeed() != 0) {
            REGULAR_SPEED = board.getRegularSpeed();
        }
        // Two thirds of REGULAR_SPEED in integer arithmetic, for example 1000 gives 666; rail
        // speeds use it unless the board gives a positive rail speed.
        SLOW_SPEED = (2 * REGULAR_SPEED / 3);
        if (board.getRailSpeed() > 0) {
            BOT_RAIL_SPEED = board.getRailSpeed();
            TOP_RAIL_SPEED = board.getRailSpeed();
        } else {
            BOT_RAIL_SPEED = SLOW_SPEED;
            TOP_RAIL_SPEED = SLOW_SPEED;
        }
        DROP_SPEED = REGULAR_SPEED;
        // boardToBase is the board's starting z less its bottom profile at x 0, and machZBoardZero
        // is Z_ZERO_HEIGHT less that.
        boardToBase = board.boardStartPos[2] - board.bottomProfile.value(0);
        machZBoardZero = Z_ZERO_HEIGHT - boardToBase;

        double[] strut1 = board.getStrut1();
        double[] strut2 = board.getStrut2();
        xStrut1 = strut1[0];
        boardXStrut1 = xStrut1 - xOffsetBot;
        // Slope of the line through the two strut tops, measured from horizontal.
        double pivotAngleBot = Math.atan2(strut2[2] - strut1[2], strut2[0] - xStrut1); // from horizontal
        sinStrutPivot = Math.sin(pivotAngleBot);

        // tilt of the board top between the struts
        double boardTiltAngle = Math.atan2(board.top(strut2[0] - xOffsetBot) - board.top(boardXStrut1), strut2[0] - xStrut1);
        // The tilt compares board.top at the two strut x's in board coordinates, taken from
        // xOffsetBot.
        sinBottomTilt = Math.sin(boardTiltAngle);

        // Strut 1 height, bottom profile and thickness at strut 1 are all removed from
        // Z_ZERO_HEIGHT.
        machZBoardZeroBottom = Z_ZERO_HEIGHT - (strut1[2] + board.bottomProfile.value(boardXStrut1)
                + board.thickness(boardXStrut1));
    }

    /*
     * Get the distance from the base the blade is when cutting at a given x location.
     */
    public double stringerBottomToBase(double x) {
        // boardToBase, the bottom profile at x and the pivot tilt about halfLength;
        // stringerTopToBase adds the thickness.
        return boardToBase + board.bottomProfile.value(x) + (x - halfLength) * sinPivot;
    }

    public double stringerTopToBase(double x) {
        return boardToBase + board.bottomProfile.value(x) + board.thickness(x) + (x - halfLength) * sinPivot;
    }

    /**
     * Preview output writes nothing and top cuts write zeros; bottom cuts set each actuator to the
     * gap between the bottom machine zero and the board on the struts at that actuator's x.
     */
    private void writeActuatorMeasurements(PrintWriter out, boolean doTop, boolean threeD) {
        if (threeD) {
            return;
        }
        if (doTop) {
            writeActuatorCommand(out, 0, 0, 0);
            return;
        }

        double[] actuatorX = new double[] { board.getFirstActuatorX(), board.getSecondActuatorX(),
                board.getThirdActuatorX() };
        double[] actuatorZ = new double[3];
        for (int i = 0; i < actuatorX.length; i++) {

            double x = actuatorX[i] - xOffset;

            // Actuators outside the board's length keep 0.
            if (x < 0 || x > board.getLength()) {
                continue;
            }

            // Board height at the actuator with strut pivot and tilt removed, as in makePath's
            // bottom branch.
            double boardBottomOnMachine = board.top(x) - sinStrutPivot * (x - boardXStrut1)
                    - sinBottomTilt * (x - boardXStrut1);
            actuatorZ[i] = (Z_ZERO_HEIGHT - machZBoardZeroBottom) - boardBottomOnMachine;

        }
        writeActuatorCommand(out, actuatorZ[0], actuatorZ[1], actuatorZ[2]);
        // Actuator x's are printed multiplied by 10.
        writeComment(out, "actuator X's: " + actuatorX[0] * 10 + ", " + actuatorX[1] * 10 + ", " + actuatorX[2] * 10
                + ", ");
    }

    /**
     * Insert bottom tail chop to wipe off the end of the foam.
     *
     * @param out
     */
    private void writeBotTailChop(PrintWriter out) {
        // Preview output gets no chop.
        if (threeDData) {
            return;
        }

        writeOptionalComment(out, " Bottom Tail Chop ");

        double y;
        double z;
        double chopZ;
        double chopX;

        BoardShape blankToUse = board.getBlank();

        // The blank's half-width and thickness are read 0.5 into the blank from the board tail's
        // position within it.
        double xInBlank = -board.getBlankTailPos()[0];
        double blankTailXOffset = xOffset + xInBlank;

        double halfTail = blankToUse.halfWidth(blankTailXOffset + 0.5);

        double blankThickAtTail = blankToUse.thickness(blankTailXOffset + 0.5);

        // Bottom machine zero a blade radius in, plus the bottom profile at x 0 and the same pivot
        // and tilt terms makePath gives at board x 0.
        chopZ = machZBoardZeroBottom - bladeRadius + board.bottomProfile.value(0) + sinBottomTilt * boardXStrut1
                + sinStrutPivot * boardXStrut1;

        chopX = xOffset;

        // Semicircular blades chop tailMargin and half the blade thickness behind xOffset, moved
        // forward by xOffsetBotChopCorrection.
        if (semicircularBlade) {
            chopX = xOffset - tailMargin - bladeThickness / 2. + xOffsetBotChopCorrection;
        }

        // Starts at chopZ - 4, climbs slowly to 3 past the blank's tail thickness, sweeps to 60
        // percent of the half-width each side when it exceeds 3, then returns to y 0 and chopZ.
        writeMove(out, chopX, 0, chopZ - 4);
        writeSpeed(out, STRINGER_SPEED_BOT / 6);
        y = 0;
        z = chopZ + 3 + blankThickAtTail;
        writeMove(out, chopX, y, z);

        writeSpeed(out, STRINGER_SPEED_BOT / 3);

        if (halfTail > 3) {
            y = halfTail * 0.6;
            writeMove(out, chopX, y, z);
            y = -halfTail * 0.6;
            writeMove(out, chopX, y, z);
            writeMove(out, chopX, 0, z);
        }

        writeSpeed(out, STRINGER_SPEED_BOT / 2);
        z = chopZ;
        writeMove(out, chopX, 0, z);
    }

    /**
     * A missing blank file name prints an empty name and a null folder, since the empty path has
     * no parent.
     */
    private void writeFileComment(PrintWriter out, File file, boolean doTop, BoardShape board,
            AkuControllers controller) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(3);
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date();
        String dashes = "-----------------------------------------------";
        String indent = "    ";
        writeComment(out, dashes);
        writeComment(out, "AKU Shaper v." + Version.getBuildVersionDateString());
        writeComment(out, "G-Code created by: " + version);
        writeComment(out, "Date : " + dateFormat.format(date));
        writeComment(out, "Description : Cut " + (doTop ? "Top" : "Bottom") + " of board ");
        writeComment(out, "G-Code File : " + file.getName());
        File blankFile = new File(board.getBlankFileName() == null ? "" : board.getBlankFileName());
        writeComment(out, "Blank File Folder: : " + blankFile.getParent());
        writeComment(out, "Blank File : : " + blankFile.getName());
        writeComment(out, dashes);
    }

    /**
     * Values come from the board and from the angle indices found by the constructor.
     */
    private void writeFileCutComment(PrintWriter out, File file, boolean doTop, BoardShape board,
            AkuControllers controller) {
        String dashes = "-----------------------------------------------";
        String indent = "    ";
        NumberFormat nf1 = NumberFormat.getNumberInstance();
        nf1.setMaximumFractionDigits(3);
        writeOptionalComment(out, "File Comment Units:  : cm.");
        writeOptionalComment(out, "Machine Parameters");
        writeOptionalComment(out, indent + "Controller: " + controller.toString());

        writeOptionalComment(out, indent + "Tail Stop : " + nf1.format(board.getBlankTailPos()[0]));
        writeOptionalComment(out, indent + "Machine Coord of Board Tail : " + nf1.format(xOffset));
        double xInBlank = xOffset - board.getBlankTailPos()[0];
        writeOptionalComment(out, indent + "Board Tail x in blank : " + nf1.format(xInBlank));

        writeOptionalComment(out, "Stringer");
        writeOptionalComment(out, indent + "DoubleCut Stringer : " + (board.isDoubleCutStringer()));

        writeOptionalComment(out, "AngleWings");
        writeOptionalComment(out, indent + "Nose Wings : " + (board.getNoseAngelWings()) + ", Tail Wings : "
                + board.getTailAngelWings());
        writeOptionalComment(out, indent + "Angle Wing Angle : " + board.getAWAngle());
        writeOptionalComment(out, indent + "Angle Wing Distance : " + board.getAWDist());

        writeOptionalComment(out, indent + "Safety Angle : " + board.getSafetyAngle());
        writeOptionalComment(out, indent + "Index of first Angel Wing Angle cut : " + indexAWAngle);
        writeOptionalComment(out, indent + "Index of first Safety Angle cut : " + indexSafetyAngle);

        writeOptionalComment(out, "Rails");
        double angle = board.getRailStartAngle();
        writeOptionalComment(out, indent + "Rail Start angle : " + angle);
        writeOptionalComment(out, indent + "Rail Top End angle : " + board.getTopShoulderAngle());
        writeOptionalComment(out, indent + "Rail Bottom End angle : " + board.getBotRailAngle());
        writeOptionalComment(out, "Number of Cuts");
        int cuts;
        int railCuts;
        cuts = board.getTopCuts();
        railCuts = board.getTopShoulderCuts();
        writeOptionalComment(out, indent + "Top cuts: " + cuts + ", Top Rail cuts: " + railCuts);
        cuts = board.getBottomCuts();
        railCuts = board.getBotRailCuts();
        writeOptionalComment(out, indent + "Bottom cuts: " + cuts + ", Bottom Rail cuts: " + railCuts);

        writeOptionalComment(out, dashes);
    }

    /**
     * Writes contour point 0 tail to nose with a speed ramp, the top nose cut when no overhang is
     * left, and for a double cut the same points nose to tail. Leaves previousPath set to the
     * stringer path.
     */
    private void writeFirstPath(PrintWriter out, boolean top, boolean doubleCut) {

        writeFirstPathComment(out, top, doubleCut);

        int stringerSpeed = top ? STRINGER_SPEED : STRINGER_SPEED_BOT;
        writeSpeed(out, stringerSpeed / 4);
        // A double cut sinks the first pass 0.5 by default; with feature 12 the board's double-cut
        // y and negated z replace this.
        double extraSinkZ = doubleCut ? -0.5 : 0;
        double extraSinkY = 0;

        if (Debug.isOn) {
            log.info("doubleCut: " + doubleCut);
            log.info("board.getDblCutTopZ(): " + board.getDblCutTopZ());
        }
        if (doubleCut && Aku.enabled("12")) {
            if (top) {
                extraSinkZ = -board.getDblCutTopZ();
                extraSinkY = board.getDblCutTopY();
            } else {
                extraSinkZ = -board.getDblCutBotZ();
                extraSinkY = board.getDblCutBotY();
            }
        }

        // The board's extra stringer z for this side is added to the first pass only.
        double extraStringerZ = top ? board.getTopStringerExtraZ() : board.getBotStringerExtraZ();

        double actualNoseMargin = noseMargin;

        // Top stringers run without a nose margin; it is restored after the path is built.
        if (top) {
            noseMargin = 0;
        }

        // makePath also leaves lastXAdj and lastZ at the nose end, which writeNoseCut reads.
        List<double[]> path = makePath(0, top, true, 0, 0, 0, minNoseCutoff);

        noseMargin = actualNoseMargin;

        double boardLen = board.getLength();

        int len = path.size();

        previousPath = path;

        // number of points at each end where the speed is changed
        int slowLen = (int) (2.0 * boardLen * 0.03);
        double xPosition;
        double yPosition;
        double zPosition;

        // slowLen counts points, for example 10 for length 180 (10.8 truncated). Speed starts at a
        // quarter, goes full at slowLen, then eases over the last 3 slowLen points on bottom cuts
        // (3/4, 1/2, 1/4) and the last 2 on top (3/4, 1/2).
        for (int i = 0; i < len; i++) {
            xPosition = path.get(i)[0];
            yPosition = path.get(i)[1] + extraSinkY;
            zPosition = path.get(i)[2] + extraSinkZ + extraStringerZ;
            // Preview points are written whole, without the sink offsets.
            if (threeDData) {
                writeMove(out, Arrays.copyOf(path.get(i), path.get(i).length));
            } else {
                writeMove(out, xPosition, yPosition, zPosition);
            }
            if (i == slowLen) {
                writeSpeed(out, stringerSpeed);
            }
            if (i == 2 * slowLen) {
                writeSpeed(out, stringerSpeed);
            }
            if (i == 3 * slowLen && !top) {
                writeSpeed(out, stringerSpeed);
            }
            if (i == len - 3 * slowLen && !top) {
                writeSpeed(out, 3 * stringerSpeed / 4);
            }
            if (i == len - 2 * slowLen) {
                writeSpeed(out, top ? 3 * stringerSpeed / 4 : stringerSpeed / 2);
            }
            if (i == len - slowLen) {
                writeSpeed(out, top ? stringerSpeed / 2 : stringerSpeed / 4);
            }
        }

        // The nose cut follows the top stringer only when no nose overhang is left uncut.
        if (top && !(minNoseCutoff > 0)) {
            writeNoseCut(out, path);
        }
        out.println();

        if (doubleCut) {
            writeOptionalComment(out, getCutComment(0, contours[1].length, top, true, true, true));
            writeFirstPathComment(out, top, doubleCut);

            // Both sides read getStringerSpeedSecondCut; a non-positive value falls back to the
            // first pass speed.
            int stringerSpeedSecond = top ? board.getStringerSpeedSecondCut() : board.getStringerSpeedSecondCut();
            if (stringerSpeedSecond <= 0) {
                stringerSpeedSecond = stringerSpeed;
            }

            writeSpeed(out, stringerSpeedSecond / 4);
            // The return pass uses the same points without the sink or extra stringer offsets,
            // with the same index-based speed steps.
            for (int i = len - 1; i >= 0; i--) {
                xPosition = path.get(i)[0];
                yPosition = path.get(i)[1];
                zPosition = path.get(i)[2];
                if (threeDData) {
                    writeMove(out, Arrays.copyOf(path.get(i), path.get(i).length));
                } else {
                    writeMove(out, xPosition, yPosition, zPosition);

                }
                if (i == slowLen) {
                    writeSpeed(out, stringerSpeedSecond);
                }
                if (i == 2 * slowLen) {
                    writeSpeed(out, stringerSpeedSecond);
                }
                if (i == 3 * slowLen && !top) {
                    writeSpeed(out, stringerSpeedSecond);
                }
                if (i == len - 3 * slowLen && !top) {
                    writeSpeed(out, 3 * stringerSpeedSecond / 4);
                }
                if (i == len - 2 * slowLen) {
                    writeSpeed(out, top ? 3 * stringerSpeedSecond / 4 : stringerSpeedSecond / 2);
                }
                if (i == len - slowLen) {
                    writeSpeed(out, top ? stringerSpeedSecond / 2 : stringerSpeedSecond / 4);
                }
            }
            out.println();
        }

    }

    /**
     * Only double cuts get this comment line.
     */
    private void writeFirstPathComment(PrintWriter out, boolean doTop, boolean doubleCut) {
        if (doubleCut) {
            writeOptionalComment(out, "   Double Cut Y ="
                    + ((doTop) ? board.getDblCutTopY() : board.getDblCutBotY())
                    + " Double Cut Z = "
                    + ((doTop) ? board.getDblCutTopZ() : board.getDblCutBotZ())
                    + "");
        }
    }

    /**
     * Defaults to the top cut.
     */
    public void writeMachFile() throws IOException {

        writeMachFile(true);
    }

    /**
     * Adds _top or _bot and the output extension unless writing a preview or the name matches the
     * file given at construction.
     */
    @Override
    public void writeMachFile(boolean doTopCut) throws IOException {

        File file = null;

        file = new File(filename);

        if (!threeDData && !file.equals(this.file)) {
            String textToAddtoFilename = doTopCut ? "_top" : "_bot";
            String fileNameWithTopBot = filename + textToAddtoFilename + outFileExt;

            file = new File(fileNameWithTopBot);
        }

        writeMachFile(file, doTopCut);
    }

    /**
     * Steps run in a fixed order because each path's start and previousPath depend on the one
     * before.
     */
    public void writeMachFile(File file, boolean doTop) throws IOException {
        this.file = file;

        // Comments are written only for controllers that support semicolon comments; after the
        // header, optional comments follow feature DNC_COMMENTS.
        AkuControllers controller = AkuControllers.getByName(board.getController());
        boolean doComments = controller.supportsSemicolonComments();

        writeOptionalComments = doComments;

        // All following path building reads this contour set.
        if (doTop) {
            contours = topContours;
        } else {
            contours = bottomContours;
        }

        // Tail margin is 0.05 on bottom cuts; on top cuts it is where the outline reaches 0.8 with
        // feature 18, else 0.5.
        if (!doTop) {
            tailMargin = 0.05;
        }
        if (doTop) {
            if (Aku.enabled("18")) {
                tailMargin = calcTopTailMargin();
                if (Debug.isOn) {
                    log.info("calcTopTailMargin:" + tailMargin);
                }
            } else {
                tailMargin = 0.5;
            }
        }

        PrintWriter out = null;

        try {
            out = new PrintWriter(new BufferedWriter(new FileWriter(file)));

            if (doComments) {
                writeFileComment(out, file, doTop, board, controller);

                writeOptionalComments = Aku.enabled(AkuFeatures.DNC_COMMENTS);
                writeFileCutComment(out, file, doTop, board, controller);
            }

            writeActuatorMeasurements(out, doTop, threeDData);
            // knowing the angle of rotation around the pivot's x value and the height of the pivot's x value compared to the
            // height at the nose, we can extrapolate the height at the nose.

            {
                // Each depth is the gap between the bottom machine zero and the board top with
                // strut pivot and tilt removed; values are multiplied by 10 and rounded to two
                // decimals, e.g. 4.5678 prints 45.68mm.
                double noseX = board.getLength() + bladeThickness;
                double boardTopOnMachine = board.top(board.getLength() - bladeThickness / 2.0)
                        - sinStrutPivot * (noseX - boardXStrut1) - sinBottomTilt * (noseX - boardXStrut1);
                double noseDepth = (Z_ZERO_HEIGHT - machZBoardZeroBottom) - boardTopOnMachine;

                writeComment(out, "Bottom cut, nose down to base: ");
                writeComment(out, Math.round(noseDepth * 1000) / 100. + "mm");
            }

            {
                double tailX = 0;
                double boardTopOnMachine = board.top(0.1) - sinStrutPivot * (tailX - boardXStrut1)
                        - sinBottomTilt * (tailX - boardXStrut1);
                double tailDepth = (Z_ZERO_HEIGHT - machZBoardZeroBottom) - boardTopOnMachine;

                writeComment(out, "Bottom cut, tail down to base: ");
                writeComment(out, Math.round(tailDepth * 1000) / 100. + "mm");
            }

            {
                double middleX = board.getLength() / 2.0;
                double boardTopOnMachine = board.top(middleX) - sinStrutPivot * (middleX - boardXStrut1)
                        - sinBottomTilt * (middleX - boardXStrut1);
                double middleDepth = (Z_ZERO_HEIGHT - machZBoardZeroBottom) - boardTopOnMachine;

                writeComment(out, "bottom cut, middle down to base: ");
                writeComment(out, Math.round(middleDepth * 1000) / 100. + "mm at x = " + Math.round(
                        middleX * 1000) / 100. + "mm");
            }

            // Uses the blank bottom midway between the struts, raised by the average strut height
            // and lowered by the average blank bottom at the struts.
            if (board.getBlank() != null) {

                double middleX = ((board.getStrut1()[0] - xOffset) + (board.getStrut2()[0] - xOffset)) / 2;

                double strut1Z = board.getBlank().getBottomProfile().value(board.getStrut1()[0] - xOffset);
                double strut2Z = board.getBlank().getBottomProfile().value(board.getStrut2()[0] - xOffset);

                double blankBlockTop = board.getBlank().getBottomProfile().value(middleX) + (board.getStrut1()[2] + board.getStrut2()[2]) / 2 - (strut1Z + strut2Z) / 2;

                writeComment(out, "top cut, middle down to base: ");
                writeComment(out, Math.round(blankBlockTop * 1000) / 100. + "mm at x = " + Math.round(
                        middleX * 1000) / 100. + "mm");
            }

            // Preview output skips the raw program lines.
            if (!threeDData) {
                out.println(FIRST_LINE);
            }
            writeSpeed(out, DROP_SPEED);
            if (gCode && !threeDData) {
                out.println("M3");
            }

            // Rapid to the tail start at z 0; top cuts start short of the tail margin by the
            // feather length.
            if (!threeDData) {
                if (doTop) {
                    writeMove(out, xOffset + tailMargin - TAIL_FEATHER_X_ADJ, 0, 0);
                } else {
                    writeMove(out, xOffset, 0, 0);
                }
            }

            if (gCode && !threeDData) {
                writeOptionalComment(out, " set line interpolation and mm mode");
                out.println("G1 G21");
            }

            // Top tail chop is one move to 3 beyond the blade reach at the tail margin height.
            if (doTop) {
                double zSplined = board.bottomProfile.value(tailMargin) + board.thickness(tailMargin);

                if (!threeDData) {
                    writeOptionalComment(out, "Start Top Tail Chop Cut");
                    double chopX = xOffset + tailMargin - TAIL_FEATHER_X_ADJ;
                    writeMove(out, chopX, 0, machZBoardZero - (zSplined + bladeRadius) - 3);
                    writeOptionalComment(out, "End Top Tail Chop Cut");
                }
            } else if (!threeDData) {// BOTTOM TAIL CHOP

                // Three vertical moves at the chop x, at -6, +3 and 0 from the chop level, the
                // last at speed 133.
                writeOptionalComment(out, "Start Bottom Tail Chop Cut");

                double chopX = xOffset;

                if (semicircularBlade) {
                    double tailX = xOffset - tailMargin - bladeThickness / 2.0;
                    chopX = tailX;
                }

                writeMove(out, chopX, 0, machZBoardZeroBottom - bladeRadius - 6 + board.bottomProfile.value(0)
                        + sinBottomTilt * boardXStrut1 + sinStrutPivot * boardXStrut1);
                writeSpeed(out, STRINGER_SPEED_BOT / 6);
                writeMove(out, chopX, 0, machZBoardZeroBottom - bladeRadius + 3 + board.bottomProfile.value(0)
                        + sinBottomTilt * boardXStrut1 + sinStrutPivot * boardXStrut1);

                writeSpeed(out, 133);
                writeMove(out, chopX, 0, machZBoardZeroBottom - bladeRadius + board.bottomProfile.value(0)
                        + sinBottomTilt * boardXStrut1 + sinStrutPivot * boardXStrut1);
                writeOptionalComment(out, "End Bottom Tail Chop Cut");
            }

            int cutsArrayIndex = 0;
            // Cut numbers up to the contour point count of slice 1 are read from every slice.
            int numCutsPerSpin = contours[1].length;

            writeSpeed(out, doTop ? STRINGER_SPEED : STRINGER_SPEED_BOT / 2);
            boolean forward = true;
            // Double cuts of the top stringer need feature 12.
            boolean doDoubleCut = board.isDoubleCutStringer();

            if (!Aku.enabled("12") && doTop) {
                doDoubleCut = false;
            }
            // Stringer
            previousPath = null;

            // The first spin is labelled left and the second right.
            boolean rightSideCut = false;

            writeOptionalComment(out,
                    this.getCutComment(cutsArrayIndex, numCutsPerSpin, doTop, forward, rightSideCut,
                            false));

            writeFirstPath(out, doTop, doDoubleCut);

            // A double cut returns to the tail, so direction stays forward; a single pass flips
            // it.
            forward = doDoubleCut ? true : !forward;

            writeSpeed(out, REGULAR_SPEED);

            if (eps) {
                for (int col = numCutsPerSpin - 1; col > 0; col--) {
                    writeOptionalComment(out,
                            getCutComment(cutsArrayIndex + col, numCutsPerSpin, doTop, forward, rightSideCut,
                                    false));
                    writeSpeed(out, SLOW_SPEED);
                    writePath(cutsArrayIndex + col, out, doTop, forward, true /* doZay */);
                    out.println();
                    forward = !forward;
                    if (doTop && col == NUM_TOP_CONTOUR_POINTS - 2) {
                        writeSpeed(out, REGULAR_SPEED);
                    }
                }
            }
            int darkSwitch = 0;
            int startingBottomCutsNum = board.getBottomCuts();
            // First spin from contour point 1 up with doZay true, which writePath passes on as
            // makePath's forward flag, setting the y sign for the spin.
            for (int col = cutsArrayIndex + 1; col < cutsArrayIndex + numCutsPerSpin; col++) {
                // With feature 17, bottom cuts switch once to rail speed when the cut number
                // reaches the bottom cut count.
                if ((col - cutsArrayIndex) == startingBottomCutsNum && Aku.enabled("17") && !doTop
                        && darkSwitch == 0) {
                    writeSpeed(out, BOT_RAIL_SPEED);
                    darkSwitch = 1;
                }
                writeOptionalComment(out, getCutComment(col - cutsArrayIndex, numCutsPerSpin, doTop, forward, rightSideCut,
                        false));
                writePath(col, out, doTop, forward, true/* doZay */);
                out.println();

                forward = !forward;
                // Top cuts switch to rail speed after cut NUM_TOP_CONTOUR_POINTS - 2.
                if (doTop && (col - cutsArrayIndex) == (NUM_TOP_CONTOUR_POINTS - 2)) {
                    writeSpeed(out, TOP_RAIL_SPEED);
                }
            }

            // With cutType 1 the last contour point is cut again three times on top with z offsets
            // 0.7, 1.4 and 2.1, or once on the bottom with y offset 1.5, with the at-index checks
            // off.
            if (doTop && cutType == 1) {
                for (int i = 1; i < 4; i++) {
                    if (Debug.cutNumbers) {
                        out.println("here1");
                    }
                    writePath(cutsArrayIndex + numCutsPerSpin - 1, out, doTop, forward, true/* doZay */, 0, 0.7 * i,
                            false, false, true);
                    out.println();

                    forward = !forward;
                }
            }
            if (!doTop && cutType == 1) {
                if (Debug.cutNumbers) {
                    out.println("here2");
                }
                writePath(cutsArrayIndex + numCutsPerSpin - 1, out, doTop, forward, true/* doZay */, 1.5, 0, false,
                        false, true);
                out.println();
                forward = !forward;
            }

            if (!past90TopCutting && !past90BotCutting) {
                forward = unusedApr2015SpecialCut_02(doTop, out, cutsArrayIndex + numCutsPerSpin, forward, false);
            }

            // Machines not reporting isAdvancedOldMachine get writeMCommand 5 and 6 and a speed
            // reset between the spins.
            if (!Aku.machine.isAdvancedOldMachine()) {
                writeMCommand(out, 5);
                writeMCommand(out, 6);
                writeSpeed(out, REGULAR_SPEED); // reset it to the default
            }

            out.println();

            double xOffsetToUse = doTop ? xOffset : xOffsetBot;

            // Begin: post 1st spin turn over

            double turnOverY = -1;

            // The blade lifts to z 0 at the end where the first spin finished; past-90 cutting
            // first moves 3 outside the board half-width plus blade radius.
            if (forward) {
                if ((past90TopCutting && doTop) || (past90BotCutting && !doTop)) {
                    double feather = 3;
                    double blankyHalfWidth = board.halfWidth(firstX - xOffsetToUse);
                    writeMove(out, firstX, -(blankyHalfWidth + bladeRadius + feather), firstZ);
                    writeMove(out, firstX, -(blankyHalfWidth + bladeRadius + feather), 0);
                    writeMove(out, xOffsetToUse + tailMargin, -(blankyHalfWidth + bladeRadius), 0);
                } else {
                    writeMove(out, xOffsetToUse + tailMargin, firstY, 0);
                }

            } else {
                if ((past90TopCutting && doTop) || (past90BotCutting && !doTop)) {
                    double feather = 3;
                    double blankyHalfWidth = board.halfWidth(lastX - xOffsetToUse);
                    writeMove(out, lastX, -(blankyHalfWidth + bladeRadius + feather), lastZ);
                    writeMove(out, lastX, -(blankyHalfWidth + bladeRadius + feather), 0);
                } else {
                    writeMove(out, lastX, lastY, 0);
                }
            }

            // writeMCommand 5, 4 and 3 go between the spins on machines not reporting
            // isAdvancedOldMachine.
            if (!Aku.machine.isAdvancedOldMachine()) {
                int AkuleftRow = 5;
                int AkurightRow = 4;
                int AkuwaterRow = 3;

                writeMCommand(out, AkuleftRow);
                writeMCommand(out, AkurightRow);
                writeMCommand(out, AkuwaterRow);
            }
            out.println();

            // The second spin starts at the tail margin on the stringer line, forward, with
            // previousPath cleared so its paths do not refer to the first spin's.
            writeMove(out, xOffsetToUse + tailMargin, 0, 0);

            {
                forward = true;
            }

            previousPath = null;

            rightSideCut = true;
            darkSwitch = 0;
            // Second spin from contour point 0 with doZay false, so y has the opposite sign to the
            // first spin.
            for (int col = cutsArrayIndex; col < cutsArrayIndex + numCutsPerSpin; col++) {

                if ((col - cutsArrayIndex) == startingBottomCutsNum && Aku.enabled("17") && !doTop && darkSwitch == 0) {
                    writeSpeed(out, BOT_RAIL_SPEED);
                    darkSwitch = 1;
                }

                writeOptionalComment(out, getCutComment(col - cutsArrayIndex, numCutsPerSpin, doTop, forward, rightSideCut,
                        false));

                writePath(col, out, doTop, forward, false/* doZay */);
                out.println();
                forward = !forward;

                if (doTop && (col - cutsArrayIndex) == (NUM_TOP_CONTOUR_POINTS - 2)) {
                    writeSpeed(out, TOP_RAIL_SPEED);
                }
            }
            writeOptionalComment(out, "Regular Speed");
            writeSpeed(out, REGULAR_SPEED);

            if (doTop && cutType == 1) {
                if (Debug.cutNumbers) {
                    out.println("here7");
                }
                for (int i = 1; i < 4; i++) {// 3 extra full cuts
                    writePath(cutsArrayIndex + numCutsPerSpin - 1, out, doTop, forward, false/* doZay */, 0, 0.7 * i,
                            false, false, true);
                    out.println();
                    forward = !forward;
                }
            }
            if (!doTop && cutType == 1) {
                if (Debug.cutNumbers) {
                    out.println("here8");
                }
                writePath(cutsArrayIndex + numCutsPerSpin - 1, out, doTop, forward, false/* doZay */, 1.5, 0, false,
                        false, true);
                out.println();
                forward = !forward;
            }

            // Moves to the spin's last end, firstX/Y at the tail or lastX/Y at the nose, at z 0;
            // past-90 cutting stays at the cut's z, 3 outside the board plus radius, then lifts.
            double lastEndPointX = forward ? firstX : lastX;
            double lastEndPointY = forward ? firstY : lastY;
            double lastEndPointZ = 0;
            if ((past90TopCutting && doTop) || (past90BotCutting && !doTop)) {
                double feather = 3;
                lastEndPointY = board.halfWidth(lastEndPointX - xOffsetToUse) + bladeRadius + feather;
                if (forward) {
                    lastEndPointZ = firstZ;
                } else {
                    lastEndPointZ = lastZ;
                }
            }

            writeMove(out, lastEndPointX, lastEndPointY, lastEndPointZ);

            if ((past90TopCutting && doTop) || (past90BotCutting && !doTop)) {
                writeMove(out, lastEndPointX, lastEndPointY, 0);
            }

            // Alignment cuts are written on top files only, followed by the final move.
            writeAlignmentCuts(out, doTop, board);

            writeFinalMove(out, gCode);
            // PrintWriter hides write failures, so checkError turns them into an IOException
            // before closing.
            if (out.checkError()) throw new IOException("error writing " + file);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Writes each stored alignment cut in order, for top files only.
     */
    protected void writeAlignmentCuts(PrintWriter out, boolean doTop, BoardShape board) throws IOException {
        if (doTop) {
            int size = alignmentCuts.size();
            for (int i = 0; i < size; i++) {
                alignmentCuts.get(i).write(out);
            }
        }
    }

    /**
     * Same passes as unusedApr2015SpecialCut_02 but with doZay false and no enabled flag.
     */
    private boolean unusedApr2015SpecialCut_01(boolean doTop, PrintWriter out, int numCuts, boolean forward) {
        if (!doTop && cutType == 3) {
            if (hardBotRail) {
                if (Debug.cutNumbers) {
                    out.println("here9");
                }
                writePath(numCuts - 1, out, doTop, forward, false, 0.5, 0, false, false, true);
                out.println();
                boolean reverse = !forward;
                writePath(numCuts - 1, out, doTop, reverse, false, 0, 0, false, true, true);
                out.println();
                forward = !reverse;
            } else {
                if (Debug.cutNumbers) {
                    out.println("here10");
                }
                writePath(numCuts - 1, out, doTop, forward, false, 0, 0.01, false, false, true);
                out.println();
                boolean reverse = !forward;
                writePath(numCuts - 1, out, doTop, reverse, false, 0, -1, false, false, true);
                out.println();
                forward = !reverse;
            }
        }
        return forward;
    }

    /**
     * When enabled on a bottom cut with cutType 3, cuts the last contour point twice in opposite
     * directions: with no bottom rail cuts, at y offset 0.5 then at full outline width; otherwise
     * at z offsets 0.01 and -1. The returned direction equals the one passed in after the two
     * flips.
     */
    private boolean unusedApr2015SpecialCut_02(boolean doTop, PrintWriter out, int numCuts, boolean forward,
            boolean enabled) {
        if (enabled && !doTop && cutType == 3) {
            if (hardBotRail) {
                if (Debug.cutNumbers) {
                    out.println("here3");
                }
                writePath(numCuts - 1, out, doTop, forward, true, 0.5, 0, false, false, true);
                out.println();
                boolean reverse = !forward;
                if (Debug.cutNumbers) {
                    out.println("here4");
                }
                writePath(numCuts - 1, out, doTop, reverse, true, 0, 0, false, true, true);
                out.println();
                forward = !reverse;
            } else {
                if (Debug.cutNumbers) {
                    out.println("here5");
                }
                writePath(numCuts - 1, out, doTop, forward, true, 0, 0.01, false, false, true);
                out.println();
                boolean reverse = !forward;
                writePath(numCuts - 1, out, doTop, reverse, true, 0, -1, false, false, true);
                out.println();
                forward = !reverse;
            }
        }
        return forward;
    }

    /**
     * Reads lastXAdj and lastZ left by the top stringer's makePath call, so it must follow that
     * call directly.
     */
    private void writeNoseCut(PrintWriter out, List<double[]> path) {
        writeOptionalComment(out, "Nose Cut ");
        int len = path.size();
        // The path's last step in x and z places the start one step beyond the nose end.
        double xGap = (path.get(len - 1)[0] - path.get(len - 2)[0]);

        double zGap = (path.get(len - 1)[2] - path.get(len - 2)[2]);
        writeMove(out, lastXAdj + xGap, 0, (path.get(len - 1)[2] + zGap));

        writeSpeed(out, CUTOFF_SPEED);

        // The slow cut runs at lastZ less half a blade thickness to the nose end plus half the
        // blade thickness, rises 3 in z and returns, then goes back to lastXAdj.
        double slowCutX = xOffset + board.getLength() + bladeThickness / 2.0;// to go to the middle of the blade.

        double slowCutZ = (lastZ - bladeThickness / 2.0);

        writeMove(out, lastXAdj + xGap, 0, slowCutZ);
        writeMove(out, slowCutX, 0, slowCutZ);
        writeMove(out, slowCutX, 0, slowCutZ + 3);
        writeMove(out, slowCutX, 0, slowCutZ);
        writeMove(out, lastXAdj, 0, slowCutZ);
    }

    /**
     * Writes contour point cutNum with no offsets and full scaling.
     */
    private void writePath(int cutNum, PrintWriter out, boolean doTop, boolean forward, boolean doZay) {
        writePath(cutNum, out, doTop, forward, doZay, 0, 0, false, false, false);
    }

    /**
     * Picks the tail and nose leave-outs from where cutNum sits against the angle indices, builds
     * the path, adds any connecting move from the previous path, records it and writes it; doZay
     * goes to the path builders as their forward flag.
     */
    private void writePath(int cutNum, PrintWriter out, boolean doTop, boolean forward, boolean doZay, double yOffset,
            double zOffset,
            boolean botOutlineCut, boolean maxYBotCut, boolean turnOffScaling) {
        int cuts = doTop ? board.getTopCuts() : board.getBottomCuts();

        if (Debug.cutNumbers) {
            CUT = cutNum;
        }
        if (Debug.cutNumbers) {
            out.println("; cut = " + cutNum + ", botOutlineCut: " + botOutlineCut);
        }

        int at45degCut = 0;
        int past45degCut = 0;
        int at60degCut = 0;
        int past60degCut = 0;
        int at90degCut = 0;
        int past90degCut = 0;
        int atSafetyAngleCut = 0;
        int pastSafetyAngleCut = 0;
        int atAWCut = 0;
        int pastAWCut = 0;

        int indexMaxLengthCutBot = 0;
        int indexAbsMaxLengthCutBot = 0;

        // Bottom cuts without rail cuts set no flags here; without feature 17 only the last three
        // cuts before the bottom plus rail count get leave-outs, and with it the bottom angle
        // indices are used.
        if (!doTop && !hardBotRail) {
            if (!Aku.enabled("17")) {
                // Example: 10 bottom and 5 rail points give 15, so cuts 12 and up leave 3 percent
                // at both ends, except cut 12, which leaves only the nose when forward and only
                // the tail otherwise.
                int theCutNearingTheNose2 = NUM_BOT_CONTOUR_POINTS + NUM_BOT_RAIL_CONTOUR_POINTS;

                if (cutNum == theCutNearingTheNose2 - 3) {
                    indexMaxLengthCutBot = 1;
                }

                if (cutNum >= theCutNearingTheNose2 - 3) {
                    indexAbsMaxLengthCutBot = 1;
                }
            } else {
                if (cutNum == index45degBot && !turnOffScaling) {
                    at45degCut = 1;
                }

                if (cutNum >= index45degBot) {
                    past45degCut = 1;
                }
                if (cutNum == index60degBot && !turnOffScaling) {
                    at60degCut = 1;
                }
                if (cutNum >= index60degBot) {
                    past60degCut = 1;
                }

                if (cutNum == index90degBot && !turnOffScaling) {
                    at90degCut = 1;
                }
                if (cutNum >= index90degBot) {
                    past90degCut = 1;
                }

                if (cutNum == indexSafetyAngleBot && !turnOffScaling) {
                    atSafetyAngleCut = 1;
                }
                if (cutNum >= indexSafetyAngleBot) {
                    pastSafetyAngleCut = 1;
                }

                if (cutNum == indexAWAngleBot && !turnOffScaling) {
                    atAWCut = 1;
                }
                if (cutNum >= indexAWAngleBot) {
                    pastAWCut = 1;
                }
            }
        }

        // Top cuts set the flags from the top angle indices; an at flag marks the cut exactly at
        // an index unless turnOffScaling is set, a past flag that index or beyond.
        if (doTop) {
            if (Debug.isOn) {
                log.info("cut = " + cutNum + " index45deg = " + index45deg
                        + " index60deg = " + index60deg + " index90deg = " + index90deg
                        + " indexSafetyAngle = " + indexSafetyAngle + " indexAWAngle = " + indexAWAngle);
            }

            if (cutNum == index45deg && !turnOffScaling) {
                at45degCut = 1;
            }

            if (cutNum >= index45deg) {
                past45degCut = 1;
            }
            if (cutNum == index60deg && !turnOffScaling) {
                at60degCut = 1;
            }
            if (cutNum >= index60deg) {
                past60degCut = 1;
            }

            if (cutNum == index90deg && !turnOffScaling) {
                at90degCut = 1;
            }
            if (cutNum >= index90deg) {
                past90degCut = 1;
            }

            if (cutNum == indexSafetyAngle && !turnOffScaling) {
                atSafetyAngleCut = 1;
            }
            if (cutNum >= indexSafetyAngle) {
                pastSafetyAngleCut = 1;
            }

            if (cutNum == indexAWAngle && !turnOffScaling) {
                atAWCut = 1;
            }
            if (cutNum >= indexAWAngle) {
                pastAWCut = 1;
            }
        }

        double noseLeaveOut = 0;
        double tailLeaveOut = 0;

        // For length 180 this leaves 5.4 at each end.
        if (indexAbsMaxLengthCutBot != 0) {
            tailLeaveOut = 0.03 * board.getLength();
            noseLeaveOut = tailLeaveOut;

            if (indexMaxLengthCutBot != 0) {
                if (forward) {
                    tailLeaveOut = 0;
                } else {
                    noseLeaveOut = 0;
                }
            }
        }

        double awOffsetValue = awDist;

        // Past the wing index, cuts beyond the safety angle leave awDist at both ends; before it
        // each end leaves awDist only if its wings are on. Example: awDist 5 with tail wings off
        // leaves 0 at the tail and 5 at the nose.
        if (pastAWCut != 0) {

            if (pastSafetyAngleCut != 0) {
                tailLeaveOut = awOffsetValue;
                noseLeaveOut = tailLeaveOut;
            } else {

                if (tailAngelWings) {
                    tailLeaveOut = awOffsetValue;
                } else {
                    tailLeaveOut = 0;
                }
                if (noseAngelWings) {
                    noseLeaveOut = awOffsetValue;
                } else {
                    noseLeaveOut = 0;
                }
            }
        }

        // The cut at the safety angle resets only the end it starts from, the tail when forward,
        // by that end's wing flag.
        if (atSafetyAngleCut != 0) {

            if (forward) {
                if (tailAngelWings) {
                    tailLeaveOut = awOffsetValue;
                } else {
                    tailLeaveOut = 0;
                }
            } else {
                if (noseAngelWings) {
                    noseLeaveOut = awOffsetValue;
                } else {
                    noseLeaveOut = 0;
                }
            }
        }

        // The cut at the wing angle clears its starting end, so it reaches the tail when forward
        // and the nose when reversed.
        if (atAWCut != 0) {
            if (forward) {
                tailLeaveOut = 0;
            } else {
                noseLeaveOut = 0;
            }
        }

        // A nose overhang sets a floor, e.g. an overhang of 3 raises a nose leave-out of 0 to 3.
        if (minNoseCutoff > 0) {
            noseLeaveOut = Math.max(minNoseCutoff, noseLeaveOut);
        }

        List<double[]> path;
        if (botOutlineCut) {
            path = makeBotOutlinePath(cutNum, doTop, doZay, tailLeaveOut, noseLeaveOut);
        } else if (maxYBotCut) {
            path = makeMaxYBotPath(cutNum, doTop, doZay, tailLeaveOut, noseLeaveOut);
        } else {
            path = makePath(cutNum, doTop, doZay, yOffset, zOffset, tailLeaveOut,
                    noseLeaveOut);
        }
        // At most one connection is made, tested in order: reshaping when enabled, a move for the
        // last bottom cuts after the first of them, a move for cuts past 45 degrees, and a move
        // for later cuts when there is a nose overhang.
        if (doAdjustShortCut) {
            adjustShortCutUsingNext(path, forward);
        } else if (indexAbsMaxLengthCutBot != 0 && indexMaxLengthCutBot == 0) {
            adjustShortCut(path, out, forward);
        } else if (past45degCut != 0 && at45degCut == 0) {
            adjustShortCut(path, out, forward);
        } else if (previousPath != null) {
            if (cutNum > 0 && minNoseCutoff > 0) {
                adjustShortCut(path, out, forward);
            }
        }

        // Stored before writing so the next cut connects to this path's ends.
        previousPath = path;

        int len = path.size();

        if (makeYDebugPath) {
            PrintWriter yOut = null;
            try {
                int i = cutNum;

                yOut = new PrintWriter(new BufferedWriter(new FileWriter(filename + "_y" + i + ".dat")));

                for (double[] pt : yDebugPath) {
                    yOut.println("" + pt[0] + ", " + pt[1]);
                }
                yOut.close();

                yOut = new PrintWriter(new BufferedWriter(new FileWriter(filename + "_z" + i + ".dat")));

                for (double[] pt : zDebugPath) {
                    yOut.println("" + pt[0] + ", " + pt[1]);
                }
                yOut.close();

                yOut = new PrintWriter(new BufferedWriter(new FileWriter(filename + "_th" + i + ".dat")));
                for (double[] pt : thetaDebugPath) {
                    yOut.println("" + pt[0] + ", " + pt[1]);
                }
                yOut.close();
            } catch (IOException e) {
                Aku.trace(e);
                e.printStackTrace();
            } finally {
                if (yOut != null) {
                    yOut.close();
                    yOut = null;
                }
            }
        }

        // Forward writes tail to nose, otherwise nose to tail; the path is built tail to nose
        // either way.
        if (forward) {
            for (int i = 0; i < len; i++) {
                writeMove(out, path.get(i));
            }
        } else {
            for (int i = len - 1; i >= 0; i--) {
                writeMove(out, path.get(i));
            }
        }

    }
}
