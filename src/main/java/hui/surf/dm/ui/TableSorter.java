package hui.surf.dm.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another model sorted by one column.
 * A click on a column header of the table sorts by that column, ascending;
 * another click on the same header reverses the order.
 */
public class TableSorter extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private final TableModel mModel;

	// view row -> model row
	private Integer[] mViewToModel;

	private int mSortColumn = -1;
	private boolean mAscending = true;

	private MouseAdapter mHeaderListener;

	public TableSorter(TableModel model, JTableHeader header) {
		mModel = model;
		mModel.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				sort();
				fireTableDataChanged();
			}
		});
		// a new sorter on the same header replaces the previous one and keeps its order
		TableSorter previous = (TableSorter) header.getClientProperty(TableSorter.class);
		if (previous != null) {
			header.removeMouseListener(previous.mHeaderListener);
			mSortColumn = previous.mSortColumn;
			mAscending = previous.mAscending;
		}
		mHeaderListener = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				JTableHeader h = (JTableHeader) e.getSource();
				int viewColumn = h.columnAtPoint(e.getPoint());
				if (viewColumn >= 0) {
					sortBy(h.getTable().convertColumnIndexToModel(viewColumn));
				}
			}
		};
		header.addMouseListener(mHeaderListener);
		header.putClientProperty(TableSorter.class, this);
		sort();
	}

	/**
	 * Sorts by the given column, ascending, or reverses the order if it is already the sort column.
	 */
	private void sortBy(int column) {
		mAscending = (column == mSortColumn) ? !mAscending : true;
		mSortColumn = column;
		sort();
		fireTableDataChanged();
	}

	private void sort() {
		mViewToModel = new Integer[mModel.getRowCount()];
		for (int i = 0; i < mViewToModel.length; i++) {
			mViewToModel[i] = i;
		}
		if (mSortColumn < 0) {
			return;
		}
		Arrays.sort(mViewToModel, new Comparator<Integer>() {
			@SuppressWarnings({"unchecked", "rawtypes"})
			public int compare(Integer r1, Integer r2) {
				Object o1 = mModel.getValueAt(r1, mSortColumn);
				Object o2 = mModel.getValueAt(r2, mSortColumn);
				int result;
				if (o1 == null || o2 == null) {
					// empty values go first
					result = (o1 == null ? 0 : 1) - (o2 == null ? 0 : 1);
				} else if (o1 instanceof String && o2 instanceof String) {
					result = ((String) o1).compareToIgnoreCase((String) o2);
				} else if (o1 instanceof Comparable && o1.getClass() == o2.getClass()) {
					result = ((Comparable) o1).compareTo(o2);
				} else {
					result = o1.toString().compareTo(o2.toString());
				}
				return mAscending ? result : -result;
			}
		});
	}

	/**
	 * @return the row of the underlying model that is shown at the given view row
	 */
	public int modelIndex(int viewRow) {
		return mViewToModel[viewRow];
	}

	public TableModel getTableModel() {
		return mModel;
	}

	public int getRowCount() {
		return mViewToModel.length;
	}

	public int getColumnCount() {
		return mModel.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return mModel.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return mModel.getColumnClass(column);
	}

	public Object getValueAt(int row, int column) {
		return mModel.getValueAt(modelIndex(row), column);
	}
}
