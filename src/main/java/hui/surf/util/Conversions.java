package hui.surf.util;

/**
 * A collection of utility methods for converting between different unit types.
 * 
 */
public class Conversions {

	//
	// Canonical units are centimeters.
	//
	private static final double IN_TO_CM = 2.54;

	/** Define the fractional inches to be used. */
	static final double[] sixteenthsArray = new double[16];
	static final double[] eighthsArray = new double[8];

	// compute the appropriate array
	static {
		// boundaries halfway between consecutive sixteenths (odd multiples of 1/32).
		int count = 1;
		for (int i = 0; i < sixteenthsArray.length; i++) {
			sixteenthsArray[i] = count / 32.0;
			count += 2;
		}
		// boundaries halfway between consecutive eighths (odd multiples of 1/16).
		count = 1;
		for (int i = 0; i < eighthsArray.length; i++) {
			eighthsArray[i] = count / 16.0;
			count += 2;
		}
	}

	public static double convertCMToIN(double value) {
		return value / IN_TO_CM;
	}

	public static double convertCMToMM(double value) {
		return value * 10.0;
	}

	public static double convertINToCM(double value) {
		return value * IN_TO_CM;
	}

	public static double convertFTToCM(double value) {
		return value * 12.0 * IN_TO_CM;
	}

	public static double convertMMToCM(double value) {
		return value / 10.0;
	}

	/**
	 * Return a String that can be used in displaying the inches below a whole
	 * foot, rounded to eighths.
	 * 
	 * @param length
	 *            in centimeters
	 * @return inch string
	 */
	public static String displayLengthInches(double length) {
		// convert length to inches
		double value = convertCMToIN(length);
		String s = null;
		String fracString = "";
		double[] boundaries = Conversions.eighthsArray;
		int feet = (int) value;
		feet = feet / 12;
		double fraction = value % 12;
		int ints = (int) (Math.floor(fraction));
		fraction = fraction - ints;
		double toadd = 0.0;
		if (fraction >= 0 && fraction < boundaries[0])
			fracString = "";
		else if (fraction >= boundaries[0] && fraction < boundaries[1]) {
			toadd = .5;
			fracString = "1/8";
		} else if (fraction >= boundaries[1] && fraction < boundaries[2]) {
			toadd = .5;
			fracString = "1/4";
		} else if (fraction >= boundaries[2] && fraction < boundaries[3]) {
			toadd = .5;
			fracString = "3/8";
		} else if (fraction >= boundaries[3] && fraction < boundaries[4]) {
			toadd = .5;
			fracString = "1/2";
		} else if (fraction >= boundaries[4] && fraction < boundaries[5]) {
			toadd = .5;
			fracString = "5/8";
		} else if (fraction >= boundaries[5] && fraction < boundaries[6]) {
			toadd = .5;
			fracString = "3/4";
		} else if (fraction >= boundaries[6] && fraction < boundaries[7]) {
			toadd = .5;
			fracString = "7/8";
		} else if (ints < 11) {
			fracString = "";
			ints++;
		} else {
			toadd = .5;
			fracString = "7/8";
		}
		double actual = toadd + ints;
		if (fracString.equals("")) {
			s = Integer.toString(ints);
		} else {
			s = ints + " " + fracString;
		}
		return s;
	}

	public static String displayLengthInchesDecimal(double length) {

		double value = convertCMToIN(length);
		double fraction = value % 12;
		return Double.toString(Math.round(fraction * 100.0) / 100.0);
	}

	public static String displayInchesDecimal(double length) {
		double value = convertCMToIN(length);
		return Double.toString(Math.round(value * 100.0) / 100.0);
	}

	public static String[] displayLengthFeetInDec(double length) {
		String[] strings = new String[2];
		strings[0] = displayLengthFeet(length);
		strings[1] = displayLengthInchesDecimal(length);
		return strings;
	}

	public static double[] cmToFtInDec(double length) {
		double value = convertCMToIN(length);
		double[] dd = new double[2];
		double fraction = 0;
		double quotient = 0;
		quotient = Math.floor(value / 12.0);
		dd[0] = quotient;
		// remainder
		fraction = value % 12.0;
		dd[1] = fraction;
		return dd;
	}

	/**
	 * Return a String that represents the number of feet in the length
	 * 
	 * @param length
	 *            in centimeters
	 * @return String containing the number of feet in the length
	 */
	public static String displayLengthFeet(double length) {
		double value = convertCMToIN(length);
		int feet = (int) value;
		feet = feet / 12;
		return Integer.toString(feet);
	}

	/**
	 * Return a String that displays the length in inches, rounded to
	 * sixteenths.
	 * 
	 * @param length
	 *            in centimeters
	 * @return inch string
	 */
	public static String displayToSixteenth(double length) {
		// dash is true for a negative length, which is then made positive.
		boolean dash = (length < 0);
		if (dash)
			length = -length;
		// convert length to inches
		double value = convertCMToIN(length);
		String fractionString = "";

		double[] boundaries = Conversions.sixteenthsArray;
		int ints = (int) (Math.floor(value));
		double fraction = value - ints;
		double toadd = 0;
		if (fraction >= 0 && fraction < boundaries[0])
			fractionString = "";
		else if (fraction >= boundaries[0] && fraction < boundaries[1]) {
			toadd = .0625;
			fractionString = "1/16";
		} else if (fraction >= boundaries[1] && fraction < boundaries[2]) {
			toadd = .125;
			fractionString = "1/8";
		} else if (fraction >= boundaries[2] && fraction < boundaries[3]) {
			toadd = .1875;
			fractionString = "3/16";
		} else if (fraction >= boundaries[3] && fraction < boundaries[4]) {
			toadd = .25;
			fractionString = "1/4";
		} else if (fraction >= boundaries[4] && fraction < boundaries[5]) {
			toadd = .3125;
			fractionString = "5/16";
		} else if (fraction >= boundaries[5] && fraction < boundaries[6]) {
			toadd = .375;
			fractionString = "3/8";
		} else if (fraction >= boundaries[6] && fraction < boundaries[7]) {
			toadd = .4375;
			fractionString = "7/16";
		} else if (fraction >= boundaries[7] && fraction < boundaries[8]) {
			toadd = .5;
			fractionString = "1/2";
		} else if (fraction >= boundaries[8] && fraction < boundaries[9]) {
			toadd = .5625;
			fractionString = "9/16";
		} else if (fraction >= boundaries[9] && fraction < boundaries[10]) {
			toadd = .625;
			fractionString = "5/8";
		} else if (fraction >= boundaries[10] && fraction < boundaries[11]) {
			toadd = .6875;
			fractionString = "11/16";
		} else if (fraction >= boundaries[11] && fraction < boundaries[12]) {
			toadd = .75;
			fractionString = "3/4";
		} else if (fraction >= boundaries[12] && fraction < boundaries[13]) {
			toadd = .8125;
			fractionString = "13/16";
		} else if (fraction >= boundaries[13] && fraction < boundaries[14]) {
			toadd = .875;
			fractionString = "7/8";
		} else if (fraction >= boundaries[14] && fraction < boundaries[15]) {
			toadd = .9375;
			fractionString = "15/16";
		} else {
			toadd = 0;
			fractionString = "";
			ints++;
		}
		String s = Integer.toString(ints) + " " + fractionString;
		if (dash)
			s = "-" + s;
		return (s);
	}

	/**
	 * Convert a length to feet, inches and sixteenths.
	 */
	// For negative lengths the negative sign is carried by the first nonzero
	// portion (feet, else inches, else sixteenths).
	public static int[] cmToFtInSixteenths(double length) {
		boolean dash = false;
		if (length < 0) {
			dash = true;
			length = -length;
		}
		// convert length to inches
		double value = convertCMToIN(length);

		// separate into whole inches and fractional inches
		int ints = (int) (Math.floor(value));
		double fraction = value - ints;

		// compute feet
		int feet = (int) Math.floor(ints / 12);

		// adjust inches to 0 - 11 inches.
		int inches = ints - feet * 12;

		// find appropriate sixteenths
		int eighths = sixteenths(fraction);

		// if we round up to 16 then adjust feet and inches
		if (eighths == 16) {
			eighths = 0;
			inches++;
			if (inches == 12) {
				inches = 0;
				feet++;
			}
		}

		int[] ftIn16ths;

		if (dash) {
			if (feet == 0) {
				if (inches == 0) {
					ftIn16ths = new int[] { feet, inches, -eighths };
				} else {
					ftIn16ths = new int[] { feet, -inches, eighths };
				}
			} else {
				ftIn16ths = new int[] { -feet, inches, eighths };
			}
		} else {
			ftIn16ths = new int[] { feet, inches, eighths };
		}

		return ftIn16ths;
	}

	/**
	 * Given a fraction, return sixteenths.
	 * 
	 * @param fraction
	 *            double between 0 and 1.
	 * @return sixteenth value in range [0..16]
	 */
	public static int sixteenths(double fraction) {
		return (int) Math.round(fraction * 16.0);
	}

	/**
	 * Return sixteenths as String that would be displayed.
	 */
	public static String sixteenthsToString(int sixteenths) {
		String result = null;
		switch (sixteenths) {
		case 2:
			result = "1/8";
			break;
		case 4:
			result = "1/4";
			break;
		case 6:
			result = "3/8";
			break;
		case 8:
			result = "1/2";
			break;
		case 10:
			result = "5/8";
			break;
		case 12:
			result = "3/4";
			break;
		case 14:
			result = "7/8";
			break;
		case 0:
			result = "";
			break;
		default:
			result = "" + sixteenths + "/16";
		}
		return result;
	}
}
