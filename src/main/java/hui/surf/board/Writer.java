/*
 * Check of the stored machine settings (the active MSS) before cutting files are written: a machine cannot
 * cut a side with a feed rate of zero or with no passes. isMachineValid returns 0 when the settings are
 * usable, else the number of the first failed check.
 */
package hui.surf.board;

import hui.surf.settings.MSS;

public class Writer {

	/** Feed rates must be positive. */
	public static final int BAD_SPEED = 1;
	/** Top and bottom cut counts must be positive. */
	public static final int BAD_CUT_COUNT = 2;

	public static int isMachineValid() {
		if (MSS.getToTailSpeed() <= 0 || MSS.getStringerTopSpeed() <= 0 || MSS.getStringerBotSpeed() <= 0
				|| MSS.getGeneralSpeed() <= 0 || MSS.getRailSpeed() <= 0)
			return BAD_SPEED;
		if (MSS.getTopCuts() <= 0 || MSS.getBottomCuts() <= 0)
			return BAD_CUT_COUNT;
		return 0;
	}
}
