package hui.surf.books.io;

import hui.surf.books.core.QueueRecord;
import hui.surf.books.core.RecordList;
import hui.surf.books.ui.QueueRecordRowModel;
import hui.surf.util.FileUtilities;

import java.io.File;

import org.apache.commons.lang3.StringEscapeUtils;

/** Writes records to the queue file as CSV. */
public class QueueWriter
{
  public static void write(RecordList pQueue, File pQueueFile)
  {
    FileUtilities.writeFile(pQueueFile, queueToCSV(pQueue), true /*overwrite*/);
  } // end write()

  private static String queueToCSV(RecordList pQueue)
  {
    int colCount = QueueRecordRowModel.GetColumnCount();
    int lastColIdx = colCount - 1;
    String rtn = "";
    for (int i = -1; i < pQueue.getRecordCount(); i++)
    {
      QueueRecord currRecord = null;
      for (int j = 0; j < colCount; j++)
      {
        String val = rtn;
        if (i == -1) { val += QueueRecordRowModel.GetColumnName(j); }
        else
        {
          currRecord = (QueueRecord)pQueue.getRecord(i);
          val += StringEscapeUtils.escapeCsv(String.valueOf(QueueRecordRowModel.GetValueAt(currRecord, j)));
        } // end else

        if (j != lastColIdx) { val += ','; }  // field separator
        else { val += '\n'; } // line separator

        rtn = val;
      } // end for j
    } // end for i
    return rtn;
  } // end queueToCSV()
};
