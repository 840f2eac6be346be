package hui.surf.books.core;

import hui.surf.books.io.QueueReader;
import hui.surf.books.io.QueueWriter;
import hui.surf.core.Aku;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class QueueManager
{
  private static RecordList mQueue = null;

  private static String QUEUE_FILE_NAME = "cut_queue.csv";

  static 
  {
    mQueue = new RecordList(true /*forQueue*/);

    loadCurrentLogFile();

    // write to the queue file whenever the queue is modified
    mQueue.addObserver(new Observer()
      {
        public void update(Observable pQueue, Object pRecord)
        {
          recordModified((QueueRecord)pRecord);
        } // end update()
      });
  }; // end static

  public static void recordModified(QueueRecord pRecord)
  {
    File queueFile = getQueueFile();
    if (queueFile != null)
    {
      QueueWriter.write(mQueue, queueFile);
    }
    else
    {
      Aku.log.warning("Can't write queue to file - directory not selected");
    } // end else
  } // end recordModified()

  public static RecordList getQueue()
  {
    return mQueue;
  } // end getQueue()

  private static File getQueueFile()
  {
    File rtn = null;
    String rootDir = LogManager.getLogDir();
    if (!"".equals(rootDir))
    {
      rtn = new File(rootDir, QUEUE_FILE_NAME);
    } // end if

    return rtn;
  } // end getQueueFile()

  private static void loadCurrentLogFile()
  {
    File queueFile = getQueueFile();
    if (queueFile != null)
    {
      if (queueFile.exists())
      {
        QueueReader.read(mQueue, queueFile);
      } // end if
    } // end if
  } // end loadCurrentLogFile()

};
