/*
 * Formats millimetre measurements as imperial text through the Units helpers. Lengths become whole
 * feet and rounded inches, while widths, rocker and thickness become inch fractions with fixed
 * denominators. Every method is static and no state is shared; main runs a few self-checks and
 * logs any mismatch.
 */
package hui.surf.board.util;

import hui.surf.core.Aku;
import hui.surf.util.Units;

public class EnglishUnits
{
  public EnglishUnits()
  {
  } // end constructor()

  /**
   * Feet are truncated and the leftover fraction of a foot is rounded to the nearest inch, so the
   * inches can reach 12, and that case is carried into feet. For example, a leftover of 0.97 foot
   * gives 0.97*12+0.5 = 12.14, truncated to 12, so 5'12" becomes 6'0".
   */
  public static String toLength(double pMM)
  {
    String rtn = "";
    int feet = getWholeFeet(pMM);
    int inches = getWholeInches(pMM);
    if (inches == 12)
    {
      feet++; inches = 0;
    }
    rtn = feet + "'" + inches + "\"";
    return rtn;
  } // end toLength()

  /**
   * Strips the foot and inch marks, so 6'0" becomes 60.
   */
  public static String toLengthNoQuotes(double pMM)
  {
    String rtn = toLength(pMM);
    rtn = rtn.replace("'", "");
    rtn = rtn.replace("\"", "");
    return rtn;
  } // end toLengthNoQuotes()

  public static String toWidth(double pMM)
  {
    return toFractionInInches(pMM, 8);
  }

  public static String toThickness(double pMM)
  {
    return toFractionInInches(pMM, 16);
  }

  public static String toRocker(double pMM)
  {
    return toFractionInInches(pMM, 8);
  }

  /**
   * pDenom goes to Units.toFraction as the fraction's denominator: eighths for width and rocker,
   * sixteenths for thickness. An inch mark is then appended.
   */
  private static String toFractionInInches(double pMM, int pDenom)
  {
    String rtn = "";
    String frac = Units.toFraction(Units.toInches(pMM), pDenom);
    rtn = frac + '"';
    return rtn;
  } // end toFractionInInches()

  private static int getWholeFeet(double pMM)
  {
    return (int)Units.toFeet(pMM);
  } // end getWholeFeet()

  private static int getWholeInches(double pMM)
  {
    return (int)((Units.toFeet(pMM) - getWholeFeet(pMM)) * 12.0 + 0.5);
  } // end getWholeInches()

  public static void main(String[] pArgs)
  {
    new Object()
    {
      int testNo = 1;
      public void run()
      {
        testToLength("6'0\"", 182.0);
        testToLength("6'0\"", 183.0);
        testToLength("5'10\"", 177.8);

        testToLengthNoQuotes("60", 182.0);
      } // end run()

      public void testToLength(String expected, double pMM)
      {
        String actual = EnglishUnits.toLength(pMM);
        test(expected, actual);
      } // end testToLength()

      public void testToLengthNoQuotes(String expected, double pMM)
      {
        String actual = EnglishUnits.toLengthNoQuotes(pMM);
        test(expected, actual);
      } // end testToLengthNoQuotes()

      public void test(String expected, String actual)
      {
        if (!expected.equals(actual))
        {
          Aku.log.info("\n" +
                "Error: Test " + testNo + "\n" + 
                "\t" + expected + "\t" + actual);
        } // end if

        testNo++;
      } // end test()
    }.run();
  } // end main()
};
