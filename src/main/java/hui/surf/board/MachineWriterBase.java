package hui.surf.board;

import hui.surf.board.geom.BoardCoordException;
import hui.surf.board.geom.Slice;
import hui.surf.core.Aku;
import hui.surf.geom.CurvePoint;
import hui.surf.util.ArrayString;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Vector;

public abstract class MachineWriterBase implements MachineWriter {

    protected static final boolean divotFixApr2013 = true;

    protected static final boolean debug = false;

    protected String outFileExt = ".plt";

    public static final String topFileSuffix = "_top";
    public static final String bottomFileSuffix = "_bot";

    public static final String EMPTY_STRING = "";
    public static final String SPACE = " ";
    public static final String SINGLE_LINE_COMMENT_START = "; ";
    public String FIRST_LINE = "PU0,0;";
    public String SPEED_PREFIX = "VS";
    public String MOVE_PREFIX = "ZM";
    public String LINE_END = ";";


    public static final double DEFAULT_BLADE_THICKNESS = 0.8;
    public static final double DEFAULT_NEW_BLADE_THICKNESS = 1.2;
    public static final String DEFAULT_S3D_FILE ="/home/user/Surf/shaper/step1.s3d";
    public static final int DEFAULT_DROP_SPEED = 300;
    public static final int DEFAULT_STRINGER_SPEED = 10;
    public static final int DEFAULT_STRINGER_SPEED_BOT = 10;
    public static final int DEFAULT_REGULAR_SPEED = 300;
    public static final int DEFAULT_CUTOFF_SPEED = 20;
    public static final double DEFAULT_TAIL_LENGTH = 0.0;
    public static final double DEFAULT_NOSE_LENGTH = 20.0;
    public static final double DEFAULT_DELTA_X_TAIL = 0.5;
    public static final double DEFAULT_DELTA_X_MIDDLE = 1.0;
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
    public static final double X_TAIL_EXTENSION_PTS[] = { 0.1, 0.2, 0.5, 1.0, 2.0, 4.0};


    /**
     * S3DFileName
     */
    protected String S3D_FILE =  DEFAULT_S3D_FILE;

    /**
     * Speed when the blade is going down from position 0
     */
    protected int DROP_SPEED = DEFAULT_DROP_SPEED;

    /**
     * Cut speed.
     */
    protected int STRINGER_SPEED = DEFAULT_STRINGER_SPEED;

    /**
     * Cutting speed under the blank
     */
    protected int STRINGER_SPEED_BOT = DEFAULT_STRINGER_SPEED_BOT;

    /**
     * Speed when the blade is cutting out of the cut
     */
    protected int CUTOFF_SPEED = DEFAULT_CUTOFF_SPEED;

    /**
     * Speed when the blade is not cutting
     */
    protected int REGULAR_SPEED = DEFAULT_REGULAR_SPEED;

    /**
     * SLOW_SPEED speed for slotting
     */
    protected int SLOW_SPEED;

    /**
     * Speed when moving in the Y axis on the bottom rail
     */
    protected int BOT_RAIL_SPEED = REGULAR_SPEED/2;

    /**
     * Speed when the blade is cutting at the top rails
     */
    protected int TOP_RAIL_SPEED;

    protected double TAIL_LENGTH = Aku.enabled( "18") ? 10.0 : DEFAULT_TAIL_LENGTH;
    protected double NOSE_LENGTH = DEFAULT_NOSE_LENGTH;
    protected double DELTA_X_TAIL = Aku.enabled( "18") ? 0.1 : DEFAULT_DELTA_X_TAIL;
    protected double DELTA_X_MIDDLE = Aku.enabled( "18") ? 0.2: DEFAULT_DELTA_X_MIDDLE;
    protected double DELTA_X_NOSE = Aku.enabled( "18") ? 0.2: DEFAULT_DELTA_X_NOSE;

    protected double DELTA_X_TAIL_OLD_CONTROLLER = 0.2;
    protected double DELTA_X_MIDDLE_OLD_CONTROLLER = 0.4;
    protected double DELTA_X_NOSE_OLD_CONTROLLER = 0.2;

    protected double DELTA_Y_FRAC = DEFAULT_DELTA_Y_FRAC;

    /**
     * This determines accuracy and length of cuts.
     */
    protected double DELTA_DIST_SQ = DEFAULT_DELTA_DIST_SQ;


    protected double DELTA_TIME = DEFAULT_DELTA_TIME;

    /**
     * This determines the accuracy of the angle the blade makes with the board.
     */
    protected double DELTA_THETA = DEFAULT_DELTA_THETA;
    protected double COS_DELTA_THETA = Math.cos( DELTA_THETA);


    protected double DELTA_X = 1.0;


    /**
     * How many points to evaluate for the top contour
     */
    protected int NUM_TOP_CONTOUR_POINTS = DEFAULT_NUM_TOP_CONTOUR_POINTS;

    /**
     * How many points to evaluate for the top contour at the nose
     */
    protected int NUM_TOP_SHOULDER_POINTS = DEFAULT_NUM_TOP_SHOULDER_POINTS;

    /**
     * How many points to evaluate for the bottom contour
     */
    protected int NUM_BOT_CONTOUR_POINTS = DEFAULT_NUM_BOT_CONTOUR_POINTS;

    /**
     * How many points to evaluate for the bottom rail contour ( which is just for cuts across the bottom
     *
     */
    protected int NUM_BOT_RAIL_CONTOUR_POINTS = DEFAULT_NUM_BOT_RAIL_CONTOUR_POINTS;

    /**
     * How many points to evaluate for the top rail contour
     *
     */
    protected int NUM_TOP_RAIL_CONTOUR_POINTS = DEFAULT_NUM_TOP_RAIL_CONTOUR_POINTS;

    protected int NUM_CONTOUR_POINTS = NUM_TOP_CONTOUR_POINTS + NUM_TOP_SHOULDER_POINTS +
            NUM_BOT_CONTOUR_POINTS + NUM_BOT_RAIL_CONTOUR_POINTS + NUM_TOP_RAIL_CONTOUR_POINTS;

    protected int NUM_BEZIER_POINTS = DEFAULT_NUM_BEZIER_POINTS;
    /**
     * The x coordinate is adjusted by this amount to shorten the tail to ensure
     * a feather edge.
     */
    protected static final double TAIL_FEATHER_X_ADJ = Aku.enabled( "18") ? 0.1 : 0.5;

    protected double Z_ZERO_HEIGHT = DEFAULT_Z_ZERO_HEIGHT;

    /**
     *  This should be the amount available  without  spilling over the blank .
     *
     */
    public static final double TAIL_X_SAFETY = 1.5;

    /**
     * Greatest number of characters in a line of g code
     */
    public static final int MAX_GCODE_LINE_LENGTH = 256;


    protected static final boolean DEBUG_Y_PATH = false;

    protected final double halfPlugWd = 0.8;

    /**
     * True if we should write optional comments.
     */
    protected boolean writeOptionalComments = true;

    protected boolean writeCutComments = false;

    /**
     * Destination G Code file
     */
    public File file;

    /**
     * Board to cut
     */
    protected BoardShape board;

    /**
     *  If we are writing 3 Axis data
     */
    protected boolean threeDData = false;
    /**
     * If we are writing g Code
     */
    protected boolean gCode = false;

    double[] lastPosition;

    protected Vector<GCodeMaker> alignmentCuts = new Vector<GCodeMaker>();

    protected Vector<GCodeMaker> preparatoryCuts = new Vector<GCodeMaker>();

    protected Vector<GCodeMaker> deckCuts = new Vector<GCodeMaker>();

    protected Vector<GCodeMaker> railCuts = new Vector<GCodeMaker>();

    protected static class Debug {
        static boolean extraDataTop = false;
        static boolean extraDataBot = false;
        static boolean cutNumbers = false;

        static boolean isOn = false;

        static void on() {
            extraDataTop = true;
            extraDataBot = true;
            cutNumbers = true;
            isOn =  true;
        }

        static void off() {
            extraDataTop = false;
            extraDataBot = false;
            cutNumbers = false;
            isOn =  false;
        }
    }

    protected String version = "Unknown Version of Machine Writer";

    /**
     * Return a String that tells the machine/controller to move the cutting blade
     * to the specified position.
     *
     * @param x
     * @param y
     * @param z
     * @return
     */
    protected String moveString(double x, double y, double z) {
        String moveCommand = null;

        if (gCode) {
            moveCommand =
                    "X" + (Math.round(x * 1000) / 100.0) +
                            SPACE +
                            "Y" + (Math.round(y * 1000) / 100.0) +
                            SPACE +
                            "Z" + (Math.round(z * 1000) / 100.0) ;
        } else {
            moveCommand =
                    MOVE_PREFIX +
                            (Math.round(x * 1000)) +
                            "," +
                            (Math.round(y * 1000)) +
                            "," +
                            (Math.round(z * 1000)) +
                            LINE_END;
        }
        return moveCommand;
    }

    /**
     * Math.acos returns NaN if the argument is > 1.0  or < -1.0
     *
     * @param x
     * @return
     */
    public static double arccos(final double x) {
        if (x > 1.0) {
            return 0.0;
        } else if (x < -1.0) {
            return Math.PI;
        } else {
            return Math.acos(x);
        }
    }
    protected void report(double x, double slope) {
    	StringBuilder sb = new StringBuilder();
    	sb.append( "X=" + x + " Slope=" + slope);
    	Aku.log.fine( sb.toString());
    }




    /**
     * Remove duplicates in the array of doubles
     * 
     * @param pts
     * @return
     */
    protected static double[] removeDuplicates(double[] pts) {
        int numOrig = pts.length;
        if (numOrig == 0) {
            return pts;
        }
        int count = 1;// Looking at pts[i]
        for (int i = 1; i < numOrig; ++i) {
            if (pts[i] != pts[i - 1]) {
                ++count;
            }
        }
        if (count == numOrig) {
            return pts;
        }
        double[] unique = new double[count];
        unique[0] = pts[0];
        count = 1;
        for (int i = 1; i < numOrig; ++i) {
            if (pts[i] != pts[i - 1]) {
                unique[count++] = pts[i];
            }
        }
        return unique;
    }

    protected String moveString(double[] posVector) {

        if ( threeDData) {
            return moveStringThreeDData( posVector);
        }
        double x = posVector[0];
        double y = posVector[1];
        double z = posVector[2];

        String moveCommand = null;

        if (! gCode) {
            moveCommand =
                    MOVE_PREFIX +
                            (Math.round(x * 1000)) +
                            "," +
                            (Math.round(y * 1000)) +
                            "," +
                            (Math.round(z * 1000)) +
                            LINE_END;
        } else {
            moveCommand =
                    "X" + (Math.round(x * 1000) / 100.0) +
                            SPACE +
                            "Y" + (Math.round(y * 1000) / 100.0) +
                            SPACE +
                            "Z" + (Math.round(z * 1000) / 100.0) ;
            if ( posVector.length < 4){
                return moveCommand;
            }
            moveCommand += " " + ";";
            for ( int index=3; index < posVector.length; index++){
                moveCommand +=  " " + (Math.round( posVector[ index]*1000)/100.0);
            }
            return moveCommand;
        }

        return moveCommand;
    }

    /**
     * For now just return non formatted String where each dimension separated
     * by a comma. Would do better to have each dimension labeled in some fashion and
     * use the '.' for decimal point. A good start is going to be to use only having 3 dimensions.
     *
     * @param posVector
     * @return
     */
    protected String moveStringThreeDData( double[] posVector) {
        String result = "" + Math.round( posVector[0]*1000.0)/1000.0;

        for (int index=1; index < posVector.length; index++) {
            result +=  "," + Math.round( posVector[ index]*1000.0)/1000.0;
        }
        return result;
    }

    /**
     * @param pw
     * @param x
     * @param y
     * @param z
     */
    protected void writeMove(PrintWriter pw, double x, double y, double z) {
        if ( threeDData) {
            return;
        }
        pw.println(moveString(x, y, z));
        setLastPosition(new double[]{x, y, z});
    }

    /**
     * @param pw
     * @param posVector
     */
    protected void writeMove(PrintWriter pw, double[] posVector) {
        pw.println(moveString(posVector));
        setLastPosition(posVector);
    }

    protected void setLastPosition(double[] vector) {
        lastPosition = vector.clone();
    }

    protected double[] getLastPosition() {
        return lastPosition.clone();
    }


    protected void writeFinalMove( PrintWriter pw, boolean turnOffSpindle){
        if ( turnOffSpindle) {
            pw.println("M5");
        }
        writeMove(pw, 0, 0, 0);
        if ( turnOffSpindle) {
            pw.println( "M2");
        }

    }

    /**
     * @param pw
     * @param cutterSpeed
     */
    protected void writeSpeed(PrintWriter pw, int cutterSpeed) {
        if ( threeDData) {
            return;
        }
        if (gCode) {
            cutterSpeed = cutterSpeed * 60;// Convert from mm/s to mm/min
        }
        pw.println(SPEED_PREFIX + cutterSpeed + LINE_END);
    }

    protected void writeMCommand( PrintWriter pw, int mCommand) {
        if ( threeDData) {
            return;
        }
        if ( (Aku.machine.isAdvancedOldMachine()) && ( (mCommand == 4) || (mCommand > 5)  )) {
            return;
        }
        if (gCode) {
            pw.println( "M" + mCommand);
        }
    }

    protected void writeActuatorCommand(PrintWriter pw, double x, double y, double z) {
        if ( threeDData) {
            return;
        }
        if ( (!gCode) || Aku.machine.isAdvancedOldMachine()) {
            return;
        }

        pw.println( "M10 " + moveString( x,  y,  z));
    }

    /**
     * Comment with String line of text
     *
     * @param line
     */
    protected void writeComment(PrintWriter pw, String line) {
        if ( threeDData) {
            return;
        }
        if (Aku.machine.isAdvancedOldMachine() || !getController( board).supportsSemicolonComments()) {
            return;
        }

        // Make sure line isn't too long
        if ( line.length() >= this.MAX_GCODE_LINE_LENGTH) {
            line = line.substring( 0,  MAX_GCODE_LINE_LENGTH - 1);
        }
        pw.print( SINGLE_LINE_COMMENT_START);
        pw.println( line);
    }

    protected void writeOptionalComment(PrintWriter pw, String line) {
        if ( threeDData) {
            return;
        }
        if (Aku.machine.isAdvancedOldMachine() ) {
            return;
        }

        if ( ! this.writeOptionalComments ) {
            return;
        }
        // Make sure line isn't too long
        if ( line.length() >= this.MAX_GCODE_LINE_LENGTH) {
            line = line.substring( 0,  MAX_GCODE_LINE_LENGTH - 1);
        }
        pw.print( SINGLE_LINE_COMMENT_START);
        pw.println( line);
    }

    /**
     * Set the offset of the gCode coordinates relative to the coordinates of the
     * shape model of the board.  Call this to transform the source board coordinates to the frame of reference
     * assumed by the g code machine. This method must exist but some concrete classes may do their coordinate transformations
     * differently. The implementation here must match the previous use of these values.
     *
     * @param llcGCodeX The x coordinate of the  source board origin relative to the specified gCode coordinate system.
     *                  For example, if the source board coord of the bottom left of the box had x-coord of 15 and we
     *                  want to use the machine frame of reference with the bottom left corner with a coordinate of zero then we
     *                  would call setCoordOffsets( 15.0, 0.0)
     * @param llcGCodeZ like llcGCodeX for the z coordinate
     */
    public void setCoordOffsets( double llcGCodeX, double llcGCodeZ) {
    }

    /**
     *
     * @param writeOutline if true then optionally process the outline and its cuts
     */
    public void outlineCuts( boolean writeOutline) {
    }

    public void profileCuts( boolean writeProfile) {
    }

    @Override
    public void setThreeDData(  boolean threeDVal) {
        this.threeDData = threeDVal;
    }

    /**
     * Iterate until we find the elevation of the slice that exceeds
     * the input angl.
     *
     * Return the index of the slice. If no slice is found return
     * the length of the slice.
     */
    protected int findIndex(final double[][] slice, int angle, boolean topSlice) {
        double tanTheta = 1/Math.tan(Math.PI * angle/180);
        int index = 0;
        for (index = 0; index < slice.length; index++) {
            double[] pt = slice[index];
            if ( topSlice ){
                if (pt[1] <=  tanTheta * pt[0]) {
                    break;
                }
            } else {
                if ( -pt[1] <=  tanTheta * pt[0]) {
                    break;
                }

            }
        }
        return index;
    }
    /***
     * Compute our hueristic estimate of the distance between two points. Use a
     * weighted sum of absolute x,y distances and x,y slice distances. The slice
     * difference is tricky because we need to compare slices with possibly
     * different numbers of points. At the moment try a crude procedure.
     *
     * Pending The slice coords are
     *
     * u = 2nd coord x,y used when guiding the cutter v = 2nd coord, x,y used
     * when guideing the cutter and another slice. Both u and v have integer
     * vals.
     *
     * s = slice index of last used point on prev cut ts = slice index of last
     * used point on this cut
     *
     * Since slices are evenly spaced along x dimension of the cut we can loop
     * through tp and find the closest slice truple.
     *
     * @param u
     * @param v
     * @param xMax
     *      * @param zMax
     * @return
     */
    protected double distance(final double[] u, final double[] v, double xMax, double zMax) {

        double slicedist = (v[2] - u[2]) / xMax;

        double sliceydist = (board.getThickness() * (v[3] - u[3])) / zMax;

        double slicexdist = slicedist * 0.5 * board.getWidth();

        double dx = slicexdist + v[0] - u[0];
        double dy = sliceydist + v[1] - u[1];

        return 0.3 * Math.sqrt(dx * dx + dy * dy) + 0.7 * Math.sqrt(slicexdist * slicexdist + sliceydist * sliceydist);

    }

    protected double deltaDist( List< double[]> points) {
        int size = points.size();
        if ( size < 2) {
            return 0.0;
        }
        double[] a = points.get( size - 2);
        double[] b = points.get( size - 1);
        double c = Math.sqrt( (b[0] - a[0])*(b[0] - a[0]) + (b[1] - a[1])*(b[1] - a[1]));
        return c;

    }

    protected AkuControllers getController( BoardShape shape){
        AkuControllers ctrlType = AkuControllers.getByName( shape.getController());
        return ctrlType;
    }

    /**
     * Return the number of additional slices over the ones used for the tail.
     * @return
     */
    protected int xExtensionSize() {
        double smallestPlugSliceX = this.board.getSlices().get(  1).getX();
        int size = 0;
        for (int index=0; index < X_TAIL_EXTENSION_PTS.length; index++) {
            double ptX = X_TAIL_EXTENSION_PTS[ index];
            if ( ptX < smallestPlugSliceX) {
                ++size;
            }
       }
        return size;
    }

    /**
     * At the moment find the max z coord in the last two points of the top spline.
     * Maybe later compute slope at the end and draw a line using the biarc methodology.
     * @return
     */
    private double maxNoseZ() {
        List< CurvePoint>controlPoints = this.board.getTopProfile().getPoints();
        CurvePoint lastPoint = controlPoints.get( controlPoints.size() - 1);
        CurvePoint secondLastPoint = controlPoints.get( controlPoints.size() - 2);
        CurvePoint thirdLastPoint = controlPoints.get( controlPoints.size() - 3);
        double[] x =  secondLastPoint.findMaxSecondCoord( lastPoint);
        double[] y =  thirdLastPoint.findMaxSecondCoord( secondLastPoint);
        double result = Math.max( x[ 0], y[ 0]);
        return result;
    }

    private boolean pointsBad( List< double[]>points) {
        int len = points.size();
        double[] u;
        double[] v;
        if ( len > 1) {
            u = points.get( len -1);
            v = points.get( len -2);
            double c = Math.sqrt( (u[2] + u[0] - (v[2] + v[0]))*(u[2] + u[0] - (v[2] + v[0])) +
                                  (u[3] + u[1] - (v[3] + v[1]))*(u[3] + u[1] - (v[3] + v[1])));
            if ( c > 0.2 ) {
                Aku.log.warning( "u is " + ArrayString.toString( u));
                Aku.log.warning( "v is " + ArrayString.toString( v));
                return true;
            }
        }
        return false;
    }

    /**
     * Slope of spline at the given time.
     *
     * @param t
     * @param xPoly
     * @param yPoly
     * @return
     */
    private double[] tangent(double t, double[] xPoly, double[] yPoly) {
        double dx = CurvePoint.evalPoly( t, xPoly);
        double dy = CurvePoint.evalPoly( t, yPoly);
        double mag = Math.sqrt( dx*dx + dy*dy);
        if ( mag != 0.0) {
        	return new double[]{ dx/mag, dy/mag};
        } else {
        	Aku.log.warning( "Warning using second derivative in tangent!");
        	return tangent(t, CurvePoint.derivative(xPoly), CurvePoint.derivative(yPoly));
        }
    }

    private double[] normal(double t, double[] xPoly, double[] yPoly) {
        double dx = CurvePoint.evalPoly( t, xPoly);
        double dy = CurvePoint.evalPoly( t, yPoly);
        double mag = Math.sqrt( dx*dx + dy*dy);
        if ( mag != 0.0) {
        	return new double[]{ dy/mag, -dx/mag};
        } else {
        	return normal(t, CurvePoint.derivative(xPoly), CurvePoint.derivative(yPoly));
        }
    }

    public class YZPlaneCutGCodeMaker implements GCodeMaker  {
    	
    	private BoardShape board;
    	private double strutWidth = 0;
    	private double blankWidth = 0.0;
    	
    	private double cutZ = 0.0;
    	private boolean plusY = true;
    	private double gap = 0.5;
    	private double cutX = 0.0;
    	private double cutterDiameter = 0;
    	
    	
		public YZPlaneCutGCodeMaker(BoardShape board, double cutX, double cutZ, boolean plusY, double gap) {
    		this.board = board;
			this.plusY = plusY;
			this.gap = gap;
			this.cutX = cutX;
			cutterDiameter =  board.getCutterDiam();
			this.cutZ =  cutZ;
			strutWidth = board.getWidth();
			blankWidth = board.getBlank().getWidth();
			try{
				double x = board.getBlankTailPos()[0];
				strutWidth = board.halfWidth( cutX - ( board.getBoardStartPos()[0] - board.getBlankTailPos()[0]  + x));
			} catch ( BoardCoordException bce) {
				throw new IllegalArgumentException( "Can't find width at X= " + cutX + " " + bce.getLocalizedMessage());
			}
    		
		}

		/**
		 * Writes the notch cut header comment and the cutting speed.
		 */
		@Override
		public void write(PrintWriter pw) throws IOException {
			
			double[] k = MachineWriterBase.this.getLastPosition();
			StringBuilder sb = new StringBuilder( "Aligment Notch Cut . X = " + this.cutX);
			sb.append( " Cutter diameter = " + this.cutterDiameter );
			sb.append( " Cutter postion = " + MachineWriterBase.this.moveString( k));
			MachineWriterBase.this.writeComment( pw, sb.toString());
			MachineWriterBase.this.writeSpeed( pw, MachineWriterBase.this.REGULAR_SPEED);
			double cutLength = blankWidth + cutterDiameter/2.0 + gap;
			double cutLengthStrut = strutWidth + cutterDiameter/2.0 + gap;
			if ( ! plusY) {
				cutLength *=  1.0; 
				cutLengthStrut *=  1.0; 
			}
		}

    }

}
