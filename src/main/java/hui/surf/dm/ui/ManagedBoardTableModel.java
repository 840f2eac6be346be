/*
 * Exposes a list of boards as a read-only table, with one row per board and one column per
 * metadata field. The list is held by reference, so the row count follows its current size. Column
 * names come from a fixed array, while getValueAt and getColumnClass map column indices to board
 * getters and value types.
 */
package hui.surf.dm.ui;

import hui.surf.dm.core.ManagedBoard;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * TableModel implementation for displaying the user's
 * library board metadata.
 * 
 *
 */
public class ManagedBoardTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Its length of eight sets getColumnCount, and its order must match the indices used in
	 * getValueAt.
	 */
	private static final String[] COLUMNS;
	static {
		List<String> cols  = new ArrayList<String>();
		cols.add("Shaper");
		cols.add("Rider");
		cols.add("Model");
		cols.add("Filename");
		cols.add("Length");
		cols.add("Width");
		cols.add("Thickness");
		cols.add("Last modified");
		COLUMNS = cols.toArray(new String[0]);
	}

	private List<ManagedBoard> mBoards = null;
	
	public ManagedBoardTableModel(List<ManagedBoard> boards) {
		mBoards = boards;
		
	}
	
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// length, width and thickness columns
		if(columnIndex > 3 && columnIndex < 7) {	
			// Indices 4 to 6 are Length, Width and Thickness, reported as Double; every other
			// column, including Last modified, is reported as String.
			return java.lang.Double.class;
		} else {	
			return java.lang.String.class;
		}
	}
	
	@Override
	public String getColumnName(int column) {
		return COLUMNS[column];
	}
	
	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public int getRowCount() {
		return mBoards.size();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	
	/**
	 * Get the Board at the given row.
	 * @param rowNum
	 * @return requested board
	 */
	public ManagedBoard getBoardAt(int rowNum) {
		return mBoards.get(rowNum);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// A row index outside the list throws from get rather than returning a default.
		ManagedBoard mb = mBoards.get(rowIndex);
		
		switch(columnIndex) {
			case 0:
			  return mb.getShaperName();
			case 1:
			  return mb.getRiderName();
			case 2:
			  return mb.getModelName(); 
			case 3:
			  return mb.getFilename();
			case 4:
			  return mb.getLength();
			case 5:
			  return mb.getWidth();
			case 6:
			  return mb.getThickness();
			case 7:
			  return mb.getLastModifiedDate();
			case 8:
			  return mb.getLastUploadedDate();
			// Any index without a case yields an empty string.
			default:
			  return "";
		}
	}

}
