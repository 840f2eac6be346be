/*
 * Parses a CSV log: the first line is the header, and each later line becomes a CutRecord whose
 * fields are set by column name through CutRecordRowModel. Rows are stacked in reverse and then
 * added one by one, so a list that adds to its front ends up in file order.
 */
package hui.surf.books.io;

import hui.surf.books.core.CutRecord;
import hui.surf.books.core.RecordList;
import hui.surf.books.ui.CutRecordRowModel;
import hui.surf.util.FileUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Reads production records from a CSV file.
 */
public class ProductionLogReader
{
  public static void read(RecordList pLog, File pProductionLogFile)
  {
    LinkedList<CutRecord> records = new LinkedList<CutRecord>();

    String[] lines = FileUtilities.readFileIntoArray(pProductionLogFile);

    String[] header = null;
    int colCount = 0;
    CutRecord currRecord = null;

    for (int i = 0; i < lines.length; i++)
    {
      String line = lines[i];
      if (i == 0) { header = csvToArray(line); colCount = header.length; }
      else
      {
        currRecord = new CutRecord(null);
        String[] row = csvToArray(line);
        // Stops at the shorter of header and row; missing trailing values leave the record's
        // defaults.
        for (int j = 0; (j < colCount) && (j != row.length); j++)
        {
          String colName = header[j];
          String val = row[j];
          CutRecordRowModel.SetValueByColumnName(currRecord, colName, val);
        } // end for
        
        records.addFirst(currRecord);
      } // end if
    } // end for

    for (int i = 0; i < records.size(); i++)
    {
      pLog.addRecord(records.get(i));
    } // end for
  } // end read()

  static String[] csvToArray(String pCSV)
  {
    Pattern p = Pattern.compile(",");
    String[] items = p.split(pCSV);
    // a quoted value may hold commas: its pieces are joined again, then unquoted
    ArrayList<String> values = new ArrayList<String>();
    for (int i = 0; i < items.length; i++)
    {
      String val = items[i];
      // A piece that opens a quote with an odd quote count is unfinished: "a,b",c splits into "a,
      // b" and c, and the first two are joined back. Pattern.split also drops trailing empty
      // fields, which shortens the row.
      while (val.startsWith("\"") && StringUtils.countMatches(val, '"') % 2 != 0 && i + 1 < items.length)
      {
        val += ',' + items[++i];
      } // end while
      values.add(StringEscapeUtils.unescapeCsv(val));
    } // end for
    return values.toArray(new String[values.size()]);
  } // end csvToArray()
};
