/*
 * Keeps the in-memory cut log, writes it to per-day CSV files in a directory stored in user
 * preferences, and tracks a running cut counter. The static initializer loads today's file, then
 * registers an observer so that every later add or remove rewrites the file for the affected
 * record's date. New records get IDs made of a date prefix, an underscore and the counter, and the
 * date prefix of an ID chooses which file the record is saved to.
 */
package hui.surf.books.core;

import hui.surf.board.BoardIO;
import hui.surf.board.BoardShape;
import hui.surf.board.util.EnglishUnits;
import hui.surf.books.io.ProductionLogReader;
import hui.surf.books.io.ProductionLogWriter;
import hui.surf.core.Aku;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;
import java.util.prefs.Preferences;

public class LogManager
{
  private static RecordList mLog = null;
  private static final String DATE_PREFIX_FORMAT = "yyMMdd";

  private static Preferences mPrefs = null;
  private static final String PREF_COUNT = "CUT_COUNT";
  private static final String PREF_LOG_DIR = "LOG_DIR";

  /**
   * Loading runs before the observer is registered, so records read from disk do not trigger a
   * write back to the same file.
   */
  static 
  {
    mPrefs = Preferences.userNodeForPackage(LogManager.class);

    mLog = new RecordList();

    loadCurrentLogFile();

    // write to the respective log file whenever a cut record is modified
    mLog.addObserver(new Observer()
      {
        public void update(Observable pLog, Object pRecord)
        {
          cutRecordModified((CutRecord)pRecord);
        } // end update()
      });
  }; // end static

  /**
   * Rewrites the whole day's file from mLog; ProductionLogWriter keeps only records with the same
   * date prefix, and only this one file is touched.
   */
  public static void cutRecordModified(CutRecord pRecord)
  {
    String datePrefix = getDatePrefixForCutRecord(pRecord);
    File logFile = getLogFileForDatePrefix(datePrefix);
    if (logFile == null)
    {
      Aku.log.warning("Can't write log file - directory not selected");
    }
    else
    {
      ProductionLogWriter.write(mLog, logFile, datePrefix);
    } // end else
  } // end cutRecordModified()

  /**
   * Stored in preferences, so the counter survives restarts; it is 0 when never set.
   */
  public static int getCutCount()
  {
    return mPrefs.getInt(PREF_COUNT, 0 /*default*/);
  } // end getCutCount()

  public static void setCutCount(int pCount)
  {
    mPrefs.putInt(PREF_COUNT, pCount);
  } // end setCutCount()

  /**
   * Falls back to the user's home directory when no directory was chosen.
   */
  public static String getLogDir()
  {
    return mPrefs.get(PREF_LOG_DIR, System.getProperty("user.home"));
  } // end getLogDir()

  public static void setLogDir(String pLogDir)
  {
    mPrefs.put(PREF_LOG_DIR, pLogDir);
  } // end setLogDir()

  private static void loadCurrentLogFile()
  {
    File logFile = getCurrentLogFile();
    if (logFile != null)
    {
      if (logFile.exists())
      {
        ProductionLogReader.read(mLog, logFile);
      } // end if
    } // end if
  } // end loadCurrentLogFile()

  public static RecordList getLog()
  {
    return mLog;
  } // end getLog()

  /**
   * Takes the first six characters, the length of the yyMMdd pattern, so 070514_002 gives 070514;
   * an ID shorter than that throws.
   */
  public static String getDatePrefix(String pId)
  {
    return pId.substring(0, DATE_PREFIX_FORMAT.length());
  } // end getDatePrefix()

  /** Parses cut record's ID to get datePrefix. */
  public static String getDatePrefixForCutRecord(CutRecord pRecord)
  {
    return getDatePrefix(pRecord.id);
  } // end getDatePrefixForCutRecord()

  private static File getLogFileForCutRecord(CutRecord pRecord)
  {
    return getLogFileForDatePrefix(getDatePrefix(pRecord.id));
  } // end getLogFileForCutRecord()

  private static File getCurrentLogFile()
  {
    return getLogFileForDatePrefix(getCurrentDatePrefix());
  } // end getCurrentLogFile()

  /**
   * An empty directory setting yields null, which callers treat as nothing to read or write.
   * Otherwise a prefix such as 070514 maps to 070514_cuts.csv in that directory.
   */
  private static File getLogFileForDatePrefix(String pDatePrefix)
  {
    File rtn = null;
    String logDirName = getLogDir();
    if (logDirName.length() == 0)
    {
      rtn = null;
    }
    else
    {
      File logDir = new File(logDirName);
      rtn = new File(logDir, pDatePrefix + "_cuts.csv");
    } // end else
    return rtn;
  } // end getLogFileForDatePrefix()

  /**
   * Builds a record from a board file and its shape, adds it to the log (which triggers a file
   * write) and returns it. The counter is advanced first, even if later steps fail.
   */
  public static CutRecord addCutRecordForBoard(File pBoard, BoardShape pBox)
  {
    CutRecord rec = LogManager.newCutRecord();

    // get blank info
    String blankFileName = "";
    String blankPath = "";
    String blankSize = "";
    if (pBox.getBlankFileName() != null)
    {
      File blankFile = new File(pBox.getBlankFileName());
      blankPath = blankFile.getAbsolutePath();
      // Keeps the text after the last slash or backslash; with neither, the index is -1+1 = 0 and
      // the whole path is kept.
      blankFileName = blankPath.substring((Math.max(blankPath.lastIndexOf("/"), blankPath.lastIndexOf("\\")) + 1), blankPath.length());
      try
      {
        // Reading or measuring the blank may fail; blankSize then stays empty.
        blankSize = EnglishUnits.toLength(BoardIO.readBoardFile(blankFile).getCurvLength());
      }
      catch (Exception e) { /* eat exception - just don't show board size */ }
    } // end if

    // get board file info
    String boardPath = pBoard.getAbsolutePath();
    String boardFileName = boardPath.substring((Math.max(boardPath.lastIndexOf("/"), boardPath.lastIndexOf("\\")) + 1), boardPath.length());

    rec.boardPath = boardPath;
    rec.board = boardFileName;
    rec.blankPath = blankPath;
    rec.blank = blankFileName;
    rec.blankSize = blankSize;
    rec.blankTailPos = pBox.getBlankTailPos()[0] * 10;

    rec.topCuts = pBox.getTopCuts() * 2; // convert 1-sided cuts to 2-sided
    rec.topShoulderCuts = pBox.getTopShoulderCuts();
    rec.topShoulderAngle = pBox.getTopShoulderAngle();

    rec.bottomCuts = pBox.getBottomCuts() * 2;  // convert 1-sided cuts to 2-sided

    LogManager.getLog().addRecord(rec);

    return rec;
  } // end addCutRecordForBoard()

  public static CutRecord newCutRecord()
  {
    CutRecord rtn = new CutRecord(getNextCutRecordID());
    incrementCutRecordCount();
    return rtn;
  } // end newCutRecord()

  /**
   * Previews the next ID without advancing the counter. A stored count of 1 gives the current
   * yyMMdd prefix followed by _002, and counts above 998 give more than three digits.
   */
  public static String getNextCutRecordID()
  {
    String rtn = "";
    int count = getCutCount();
    NumberFormat nf = new DecimalFormat("000");

    String datePrefix = getCurrentDatePrefix();
    String countStr = nf.format(count + 1);
    rtn = datePrefix + "_" + countStr;

    return rtn;
  } // getNextCutRecordID()

  private static String getCurrentDatePrefix()
  {
    Calendar c = Calendar.getInstance();
    SimpleDateFormat formatter = new SimpleDateFormat(DATE_PREFIX_FORMAT);
    return formatter.format(c.getTime());
  } // end getCurrentDatePrefix()

  private static void incrementCutRecordCount()
  {
    setCutCount(getCutCount() + 1);
  } // end incrementCutRecordCount()

  public static void main(String[] pArgs)
  {
    CutRecord record = new CutRecord("070514_002");
    Aku.log.info("" + getLogFileForCutRecord(record));
  } // end main()

};
