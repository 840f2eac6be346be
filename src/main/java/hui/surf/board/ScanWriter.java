/*
 * Writes a G-code style text program that sweeps a head across a board in evenly spaced passes
 * along x. After setup codes, each pass moves to its x at the centre line, sets half the feed
 * rate, and goes out to half the width between an M8 and an M9 line. The program then returns to
 * the origin and ends with M2. writeScanFile is static and reads none of the instance fields, so
 * the constructors only store a board and filename.
 */
package hui.surf.board;

import hui.surf.board.geom.BadContourException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
   Writes a .dnc file that moves a scanner across a board in evenly spaced passes.
*/
public class ScanWriter {

    public final static String EMPTY_STRING = "";
    public final static String SPACE = " ";
    /**
     * Lines starting with "; " are written as comments in the output program.
     */
    public final static String SINGLE_LINE_COMMENT_START = "; ";

    public final static int DEFAULT_DROP_SPEED = 100,
        DEFAULT_STRINGER_SPEED = 10,
        DEFAULT_STRINGER_SPEED_BOT = 10,
	DEFAULT_REGULAR_SPEED = 300;

    public final static double DEFAULT_TAIL_LENGTH = 0.0;
    public final static double DEFAULT_NOSE_LENGTH = 20.0;
    public final static double DEFAULT_DELTA_X_TAIL = 0.5,
	          DEFAULT_DELTA_X_MIDDLE = 1.0,
		  DEFAULT_DELTA_X_NOSE = 0.5;
    public final static double DEFAULT_DELTA_Y_FRAC = 0.02;
    

    public final static double DEFAULT_DELTA_DIST_SQ = 0.01;
    public final static double DEFAULT_DELTA_THETA = 0.08726638888888888; // 5 degrees
    public final static double DEFAULT_DELTA_TIME = 0.005;

    public final static double DEFAULT_Z_ZERO_HEIGHT = 39.45;

    
    private int DROP_SPEED = DEFAULT_DROP_SPEED,
        STRINGER_SPEED = DEFAULT_STRINGER_SPEED,
        STRINGER_SPEED_BOT = DEFAULT_STRINGER_SPEED_BOT,
        REGULAR_SPEED = DEFAULT_REGULAR_SPEED,
        SLOW_SPEED;

    private String filename;
    private BoardShape board;

    private double boardToBase,
	machZBoardZero,
        machZBoardZeroBottom,
	sinStrutPivot,
        xStrut1,
        boardXStrut1,
        sinBottomTilt, sinPivot;

    public ScanWriter(String filename, BoardShape bd) throws BadContourException {
	this(bd);
	this.filename = filename;
    }
    
    public ScanWriter(BoardShape bd) { 
        board = bd;
    }

    /**
     * Clamps out-of-range input to 0 or π, so rounding error just past ±1 does not give the NaN
     * that Math.acos returns there.
     */
    public static double arccos(double x) {
        if (x > 1) return 0.0;
        if (x < -1) return Math.PI;
        return Math.acos(x);
    }


    /**
     * Each coordinate is multiplied by 1000, rounded, then divided by 100, a net scaling by 10
     * with two decimals. Example: 12.3456 becomes 12346 / 100.0 = 123.46.
     */
    private static String moveString(double x, double y, double z) {
        return new StringBuilder().append("X").append(Math.round(x*1000)/100.0)
            .append(" ").append("Y").append(Math.round(y*1000)/100.0)
            .append(" ").append("Z").append(Math.round(z*1000)/100.0)
            .toString();
    }

    private static void writeMove(PrintWriter w, double x, double y, double z) {
	w.println(moveString(x, y, z));
    }


    private static void writeMove(PrintWriter w, double[] move) {
	w.println(moveString(move[0], move[1], move[2]));
    }

    /**
     * F words set the feed rate for the moves that follow.
     */
    private static void writeSpeed(PrintWriter w, int speed) {
	w.println("F"+speed);
    }

    private static void writeMCommand(PrintWriter w, int code) {
        w.println("M"+code);
    }

    private static void writeComment(PrintWriter w, String comment) {
	w.print(SINGLE_LINE_COMMENT_START);
        w.println(comment);
    }

    private static void writeBlankLine(PrintWriter w) {
        w.println(EMPTY_STRING);
    }

    
    /**
       @param strut1 a 3-element vector describing the location of the first strut.
       @param strut2 a 3-element vector describing the location of the second strut.
    */
    public static void writeScanFile(File f, double length, double width, double tailSpan,
                                     double[] strut1, double[] strut2,
                                     int rate, double opp) throws IOException
    {
        PrintWriter w = null;

        try {
            w = new PrintWriter(new BufferedWriter(new FileWriter(f)));
            writeComment(w, "file: " + f);
            // The header values are scaled by 10, the same factor moveString applies to
            // coordinates.
            writeComment(w, "tailStop: " + tailSpan *10.0);
            writeComment(w,  "Strut1: " + strut1[0] *10.0  + ", " + strut1[2]*10.0);
            writeComment(w, "Strut2: " + strut2[0] *10.0  + ", " + strut2[2]*10.0);

            double sideLength = width/2.0;
            // Integer division, so a rate of 601 gives a sweep speed of 300.
            int mid = rate/2;
            double zStart = 10.0;
            // Passes are opp / 10 apart in x. opp must be positive, or x never grows and the loop
            // never ends.
            double opp2 = opp /10.0;

            w.println("M7");
            // G21 selects millimetre units in G-code.
            w.println("G21");
            w.println("G0 Z0.");
            w.println("G0 Z0. Y0. Z0.");
        
            writeSpeed(w, rate); writeMove(w, tailSpan, 0.0, 0.0); writeBlankLine(w);
            double x = 0.0;
            // Runs while x is below length plus one step, so the last pass can sit up to one step
            // past length. Example: length 180 and step 1.0 give passes at x 0 to 180, 181 in all,
            // each offset by tailSpan.
            for(; x < length + opp2; x += opp2) {
                writeSpeed(w, rate);
                writeMove(w, x + tailSpan, 0.0, zStart);
                writeSpeed(w, mid); // half speed across the board
                writeBlankLine(w);
                writeMCommand(w, 8);
                writeMove(w, x + tailSpan, sideLength, zStart);
                writeMCommand(w, 9);
                writeBlankLine(w);
            }
            // On leaving the loop, x is one step past the last pass. The head lifts to z 0 there
            // and then returns to the origin.
            writeSpeed(w, rate); writeMove(w, x + tailSpan, 0.0, 0.0);
            writeMove(w, 0.0, 0.0, 0.0);
            writeBlankLine(w);
            writeMCommand(w, 2);
            if (w.checkError()) throw new IOException("error writing " + f);

        }
        finally {
            // PrintWriter does not throw on write failures, so they are found with checkError
            // above. The writer is closed either way.
            if (w != null) w.close();
        }
    }

    public void writeMachFile(boolean top) throws IOException {
    }

    public static void main(String[] args) throws IOException {
        writeScanFile(new File("foo_scan.dnc"), 180.0, 20.0, 120.0, new double[] {1.0,2.0,3.0}, new double[] {4.0, 5.0, 6.0}, 600, 10.0);
    }

}
