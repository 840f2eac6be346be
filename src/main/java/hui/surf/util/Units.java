/*
 * Converts centimetre lengths and areas to feet, inches and square inches. It also writes a length
 * as a whole number plus a reduced fraction rounded to the nearest 1/denominator step, and main
 * logs any toFraction result that differs from the expected string.
 */
package hui.surf.util;

import hui.surf.core.Aku;

public class Units {
	
	private static final double CM_PER_FOOT = 30.48;
	private static final double SQ_CM_PER_SQ_INCH = 6.4516;
	private static final double INCHES_PER_FOOT = 12;

	public Units(){
		
	}

	public static double toFeet(double cm) {
		return cm / CM_PER_FOOT;
	}

	public static double toInches(double cm){
		double feet = toFeet(cm);
		double inches = feet * INCHES_PER_FOOT;
		return inches;
	}

	public static double toSquareInches(double sqCm){
		return sqCm / SQ_CM_PER_SQ_INCH;
	}

	public static String toFraction(double length, int denominator) {
		String fractionSep = "/";
		// The cast truncates toward zero, so 1.3 splits into whole 1 and a fraction of about 0.3.
		int whole = (int) length;
		double fraction = length - whole;
		String wholeString = "";
		String fractionString = "";
		int numerator = 0;
		// Finds the smallest numerator whose step is at or above the fraction; for 0.3 in quarters
		// it stops at 2, since 0.25 < 0.3 ≤ 0.5.
		while (numerator < denominator) {
			if (fraction <= ((double) numerator / denominator))
				break;
			numerator++;
		}
		// pick closest fraction
		if(fraction - ((double) (numerator-1) / denominator) < 
				((double) numerator / denominator) - fraction){
			// The lower step wins only when strictly closer: 0.3 - 0.25 < 0.5 - 0.3, so 2/4
			// becomes 1/4. A tie keeps the upper step, and at numerator 0 the negative lower
			// candidate never wins.
			numerator--;
		}
		// A fraction that rounds up to a full unit carries into the whole part, so 1.8 in halves
		// reaches 2/2 and prints "2".
		if (numerator == denominator) {
			whole++;
			numerator = 0;
		}
		// A zero whole part is omitted, so 0.5 in halves prints "1/2"; zero in both parts returns
		// an empty string.
		if (whole > 0) {
			wholeString += whole;
		}
		if (numerator > 0) {
			int gcd = greatestCommonDivisor(numerator, denominator);
			numerator = numerator / gcd;
			denominator = denominator / gcd;
			fractionString += numerator + fractionSep + denominator;
		}
		if (wholeString.length() == 0)
			return fractionString;
		if (fractionString.length() == 0)
			return wholeString;
		return wholeString + " " + fractionString;
	}

	/**
	 * Euclid's algorithm: gcd(2, 4) → gcd(4, 2) → gcd(2, 0) = 2, which reduces 2/4 to 1/2.
	 */
	private static int greatestCommonDivisor(int x, int y) {
		if (y == 0)
			return x;
		return greatestCommonDivisor(y, x % y);
	}

	
	public static void main(String[] args) {
		(new Object() {
			int testNo = 1;
			public void run() {
				testToFraction("1 1/2", 1.4, 2);
				testToFraction("1", 1.1, 2);
				testToFraction("2", 1.8, 2);
				testToFraction("1 1/4", 1.2, 4);
				testToFraction("1 1/4", 1.3, 4);
				testToFraction("1", 1.0, 32);
			}

			public void testToFraction(String expected, double value,
					int denominator) {
				test(expected, toFraction(value, denominator));
			}

			public void test(String expected, String actual) {
				if (!expected.equals(actual)) {
					Aku.log.info("\nError: Test " + testNo
							+ "\n\t" + expected + "\t" + actual);
				}
				testNo++;
			}
		}).run();
	}


}
