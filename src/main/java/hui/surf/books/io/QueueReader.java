/*
 * Loads a CSV queue file into a RecordList the same way the production log is read, but fills
 * QueueRecords through QueueRecordRowModel column names. Rows are gathered in reverse file order
 * before being added, and each add notifies the list's observers.
 */
package hui.surf.books.io;

import hui.surf.books.core.QueueRecord;
import hui.surf.books.core.RecordList;
import hui.surf.books.ui.QueueRecordRowModel;
import hui.surf.util.FileUtilities;

import java.io.File;
import java.util.LinkedList;

public class QueueReader
{
  public static void read(RecordList pQueue, File pQueueFile)
  {
    LinkedList<QueueRecord> records = new LinkedList<QueueRecord>();

    String[] lines = FileUtilities.readFileIntoArray(pQueueFile);

    String[] header = null;
    int colCount = 0;
    QueueRecord currRecord = null;

    for (int i = 0; i < lines.length; i++)
    {
      String line = lines[i];
      if (i == 0) { header = csvToArray(line); colCount = header.length; }
      else
      {
        currRecord = new QueueRecord(null);
        String[] row = csvToArray(line);
        // Extra values beyond the header are ignored; short rows keep their defaults.
        for (int j = 0; (j < colCount) && (j != row.length); j++)
        {
          String colName = header[j];
          String val = row[j];
          QueueRecordRowModel.SetValueByColumnName(currRecord, colName, val);
        } // end for
        
        records.addFirst(currRecord);
      } // end if
    } // end for

    for (int i = 0; i < records.size(); i++)
    {
      pQueue.addRecord(records.get(i));
    } // end for
  } // end read()

  /**
   * Shares the production log parser, so quoted commas are handled alike.
   */
  private static String[] csvToArray(String pCSV)
  {
    return ProductionLogReader.csvToArray(pCSV);
  } // end csvToArray()
};
