/*
 * Mutable record of one logged cut, holding board and blank files, blank size and tail position,
 * cut counts and shoulder angle.
 */
package hui.surf.books.core;

public class CutRecord implements IRecord
{
  public String id = null;
  public String boardPath = null;
  public String board = null;
  public String blankPath = null;
  public String blank = null;
  public String blankSize = null;
  public double blankTailPos;
  public int topCuts = 0;
  public int topShoulderCuts = 0;
  public int bottomCuts = 0;
  public double topShoulderAngle;
  public String notes = null;

  public CutRecord(String pId) { id = pId; }
};
