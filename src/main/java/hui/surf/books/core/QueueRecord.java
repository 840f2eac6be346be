/*
 * Queue entry holding only the name of one board.
 */
package hui.surf.books.core;

public class QueueRecord implements IRecord
{
  public String board = null;

  public QueueRecord(String pBoard) { board = pBoard; }  
};
