/*
 * Turns the log into CSV text and overwrites the file with it. The text has a header row of
 * CutRecordRowModel column names, then one row per record whose ID has the given date prefix.
 */
package hui.surf.books.io;

import hui.surf.books.core.CutRecord;
import hui.surf.books.core.LogManager;
import hui.surf.books.core.RecordList;
import hui.surf.books.ui.CutRecordRowModel;
import hui.surf.util.FileUtilities;

import java.io.File;

import org.apache.commons.lang3.StringEscapeUtils;

/** Writes records to the production log file as CSV. */
public class ProductionLogWriter
{
  public static void write(RecordList pLog, File pProductionLogFile, String pDatePrefix)
  {
    FileUtilities.writeFile(pProductionLogFile, productionLogToCSV(pLog, pDatePrefix), true /*overwrite*/);
  } // end write()

  private static String productionLogToCSV(RecordList pList, String pDatePrefix)
  {
    int colCount = CutRecordRowModel.GetColumnCount();
    int lastColIdx = colCount - 1;
    String rtn = "";
    // Row index -1 stands for the header line.
    for (int i = -1; i < pList.getRecordCount(); i++)
    {
      CutRecord currRecord = null;
      for (int j = 0; j < colCount; j++)
      {
        String val = rtn;
        if (i == -1) { val += CutRecordRowModel.GetColumnName(j); }
        else
        {
          currRecord = (CutRecord)pList.getRecord(i);
          // The prefix check fires at column 0 before anything is appended, so a record from
          // another day leaves no partial row or stray comma.
          if (LogManager.getDatePrefixForCutRecord(currRecord).compareTo(pDatePrefix) != 0) { break; }
          // escapeCsv quotes values holding commas, quotes or line breaks.
          val += StringEscapeUtils.escapeCsv(String.valueOf(CutRecordRowModel.GetValueAt(currRecord, i, j)));
        } // end else

        if (j != lastColIdx) { val += ','; }  // field separator
        else { val += '\n'; } // line separator

        rtn = val;
      } // end for j
    } // end for i
    return rtn;
  } // end productionLogToCSV()
};
