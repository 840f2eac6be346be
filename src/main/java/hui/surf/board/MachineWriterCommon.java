package hui.surf.board;

import java.io.PrintWriter;

/**
 * This class acts like a repository for methods common to the MachineWriter
 * subclasses.
 */
public class MachineWriterCommon {
	
	static final double noseDelta = 2.0;

	static String moveString(double x, double y, double z) {
		String moveCommand = null;

		moveCommand = "X" + (Math.round(x * 1000) / 100.0) + " "
				+ "Y" + (Math.round(y * 1000) / 100.0) + " " 
				+ "Z" + (Math.round(z * 1000) / 100.0);
		return moveCommand;
	}

	/**
	 *
	 * @param pw where to write the g code to
	 * @param zStart   distance  from the left edge of the board where the laser dot passes
	 * @param zStop    distance from the right side edge where the laser passes.
	 * @param indcatorLightDist   distance from the laser dot to the edge of the cutter. 
	 * 
	 * 
	 */
	public static void writeLaserDotMove( PrintWriter pw,  double zStart, double zStop, double indcatorLightDist) {
	    pw.println( moveString( zStart + zStop - noseDelta - indcatorLightDist, 0, 0));
	    pw.println( "");
	}
	
}
