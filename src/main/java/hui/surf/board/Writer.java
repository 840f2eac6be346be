/*
 * Check of the stored machine settings (the active MSS) before cutting files are written: a machine cannot
 * cut with a feed rate of zero, with no passes, with the struts out of order or at or below the machine
 * bed. isMachineValid returns 0 when the settings are usable, else the number of the first failed check.
 */
package hui.surf.board;

import hui.surf.settings.MSS;

public class Writer {

	/** Feed rates must be positive. */
	public static final int BAD_SPEED = 1;
	/** Top and bottom cut counts must be positive. */
	public static final int BAD_CUT_COUNT = 2;
	/** The second strut must be nearer the nose than the first. */
	public static final int BAD_STRUT_ORDER = 3;
	/** Strut heights and the home height must be above the bed. */
	public static final int BAD_HEIGHT = 4;

	public static int isMachineValid() {
		if (MSS.getToTailSpeed() <= 0 || MSS.getStringerTopSpeed() <= 0 || MSS.getStringerBotSpeed() <= 0
				|| MSS.getGeneralSpeed() <= 0 || MSS.getRailSpeed() <= 0)
			return BAD_SPEED;
		if (MSS.getTopCuts() <= 0 || MSS.getBottomCuts() <= 0)
			return BAD_CUT_COUNT;
		double[] strut1 = MSS.getFirstStrut();
		double[] strut2 = MSS.getSecondStrut();
		if (strut2[0] <= strut1[0])
			return BAD_STRUT_ORDER;
		if (strut1[2] <= 0 || strut2[2] <= 0 || MSS.getHomePosition()[2] <= 0)
			return BAD_HEIGHT;
		return 0;
	}
}
