package hui.surf.books.core;

import java.util.LinkedList;
import java.util.Observable;

public class RecordList extends Observable
{
  private LinkedList<IRecord> mRecords = null;

  private boolean mAsQueue = false;

  public RecordList()
  {
    this(false);
  } // end constructor()

  public RecordList(boolean pAsQueue)
  {
    mAsQueue = pAsQueue;
    mRecords = new LinkedList<IRecord>();
  } // end constructor()

  public void addRecord(IRecord pRec)
  {
    if (mAsQueue)
    {
      // last in, last out
      mRecords.add(pRec);
    }
    else
    {
      // last in, first out
      mRecords.addFirst(pRec);
    } // end else

    dispatchUpdate(pRec);
  } // end addRecord()

  public void removeRecord(IRecord pRec)
  {
    mRecords.remove(pRec);
    dispatchUpdate(pRec);
  } // end removeRecord()

  private void dispatchUpdate(IRecord pRec)
  {
    setChanged();
    notifyObservers(pRec);
  } // end dispatchUpdate()
  
  public IRecord getRecord(int pIdx)
  {
    return mRecords.get(pIdx);
  } // end getRecord()

  public int getRecordCount()
  {
    return mRecords.size();
  } // end getRecordCount()
};
