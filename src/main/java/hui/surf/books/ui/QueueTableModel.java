/*
 * Adapts a RecordList to Swing's table model by reading row count and cell values live from the
 * list on every call, so it keeps no state of its own to refresh. It delegates column names, count
 * and values to QueueRecordRowModel.
 */
package hui.surf.books.ui;

import hui.surf.books.core.CutRecord;
import hui.surf.books.core.LogManager;
import hui.surf.books.core.QueueRecord;
import hui.surf.books.core.RecordList;

import javax.swing.table.AbstractTableModel;

public class QueueTableModel extends AbstractTableModel {

    private RecordList mQueue = null;

    public QueueTableModel(RecordList queue) {
        mQueue = queue;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Every cell is read-only, so JTable never starts an editor on this table.
        return false;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        if (col == CutRecordRowModel.Columns.NOTES.ordinal()) {
            CutRecord r = (CutRecord) mQueue.getRecord(row);
            r.notes = (String) value;
            LogManager.cutRecordModified(r);
        }
    }

    /**
     * Returns the record at the given model index, which is how QueuePanel turns selected rows
     * into records to delete.
     */
    public QueueRecord getRow(int row) {
        return (QueueRecord) mQueue.getRecord(row);
    }

    /**
     * Looks the record up by index and then removes that record object from the list.
     */
    public void removeRow(int row) {
        mQueue.removeRecord(mQueue.getRecord(row));
    }

    @Override
    public int getColumnCount() {
        return QueueRecordRowModel.GetColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return QueueRecordRowModel.GetColumnName(column);
    }

    @Override
    public int getRowCount() {
        // Read from the list each time, so the count is current as soon as the list changes.
        return mQueue.getRecordCount();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Row index maps directly to list position.
        QueueRecord r = (QueueRecord) mQueue.getRecord(rowIndex);
        return QueueRecordRowModel.GetValueAt(r, columnIndex);
    }

}
