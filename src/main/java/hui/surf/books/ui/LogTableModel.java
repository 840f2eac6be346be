/*
 * Adapts a record list to Swing's table model. Row count and cells come from the list. Columns,
 * headers and cell values come from CutRecordRowModel. The notes column is the only one that can
 * be edited, and an edit writes to the record and reports it to LogManager.
 */
package hui.surf.books.ui;

import hui.surf.books.core.CutRecord;
import hui.surf.books.core.LogManager;
import hui.surf.books.core.RecordList;

import javax.swing.table.AbstractTableModel;

public class LogTableModel extends AbstractTableModel {

    private RecordList mProductionLog = null;

    public LogTableModel(RecordList productionLog) {
        mProductionLog = productionLog;
    }

    @Override
    public int getColumnCount() {
        return CutRecordRowModel.GetColumnCount();
    }
    
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the notes column accepts edits; every other cell is read-only in the table.
        boolean editable = false;
        if (columnIndex == CutRecordRowModel.Columns.NOTES.ordinal()) {
            editable = true;
        }
        return editable;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // Other columns are ignored here, which matches isCellEditable.
        if (columnIndex == CutRecordRowModel.Columns.NOTES.ordinal()) {
            CutRecord cr = (CutRecord)mProductionLog.getRecord(rowIndex);
            cr.notes = (String)value;
            // Reports the changed record after the note is written, so LogManager sees the new
            // text.
            LogManager.cutRecordModified(cr);
        }
    }

    @Override
    public String getColumnName(int columnIndex) {
        return CutRecordRowModel.GetColumnName(columnIndex);
    }
    
    public CutRecord getRow(int rowIndex) {
        return (CutRecord)mProductionLog.getRecord(rowIndex);
    }
    
    public void removeRow(int rowIndex) {
        mProductionLog.removeRecord(mProductionLog.getRecord(rowIndex));
    }

    @Override
    public int getRowCount() {
        return mProductionLog.getRecordCount();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Passes rowIndex along so the number column can show the row's position.
        return CutRecordRowModel.GetValueAt((CutRecord)mProductionLog.getRecord(rowIndex), rowIndex, columnIndex);
    }
}
