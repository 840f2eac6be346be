package hui.surf.dm.ui;

import hui.surf.board.util.EnglishUnits;
import hui.surf.dm.core.ManagedBoard;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.text.DateFormat;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * 
 * The ManagedBoard table view that displays 
 * the metadata for the user's boards.
 *
 */
public class ManagedBoardTable extends JTable {

	private TableCellRenderer mSelectedBoardRenderer = null;
	
	private File mCurrentFile = null;
	
	
	// formatters for the date columns of the highlighted row
	private final DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM);
	private final DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);
	
	/**
	 * Prepare for a new table model.
	 */
	public void nullOutSelectedBoardRenderer() {
		mSelectedBoardRenderer = null;
	}
	
	/**
	 * Set renderers for the measurement and last-modified columns.
	 */
	public void setRenderers() {
		TableColumnModel tcm = getColumnModel();
		
		tcm.getColumn(4)
		    .setCellRenderer(new MeasurementCellRenderer(MeasurementCellRenderer.MeasurementType.LENGTH));
		tcm.getColumn(5)
		    .setCellRenderer(new MeasurementCellRenderer(MeasurementCellRenderer.MeasurementType.WIDTH));
		tcm.getColumn(6)
		    .setCellRenderer(new MeasurementCellRenderer(MeasurementCellRenderer.MeasurementType.THICKNESS));
		tcm.getColumn(7)
		    .setCellRenderer(new DateCellRenderer());	

	}

	
	/**
	 * Remember the file that is currently loaded in the application.
	 * If this is not null and the file exists in the table,
	 * highlight the table row.
	 * 
	 * @param aFile
	 */
	public void setCurrentFile(File aFile) {
		mCurrentFile = aFile;
	}
	


	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		
		// table to model
		TableSorter ts = (TableSorter)getModel();
		int modelRow = ts.modelIndex(row);
		ManagedBoardTableModel mbtm = (ManagedBoardTableModel)ts.getTableModel();
		ManagedBoard mb = mbtm.getBoardAt(modelRow);
		
		
		boolean currentSelected = mCurrentFile != null? mb.equals(mCurrentFile) : false;
		
		if( currentSelected){
			if( mSelectedBoardRenderer == null ) {
				mSelectedBoardRenderer = new DefaultTableCellRenderer() {

					@Override
					public Component getTableCellRendererComponent(JTable table, 
							Object value, boolean isSelected, boolean hasFocus, 
							int row, int column) {

						super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
								column);
						
						// columns 4-6: length, width, thickness
						if( column == 4
								|| column == 5
								|| column == 6 ) {							
							
							Double measurement = (Double) getValueAt(row, column);

							if( column == 4)
								setValue(EnglishUnits.toLength(measurement));					
							if( column == 5)
								setValue(EnglishUnits.toWidth(measurement));					
							if( column == 6)
								setValue(EnglishUnits.toThickness(measurement));		
						}
						
						// columns 7-8: last modified, last uploaded
						if(column == 7 ||
								column == 8) {
							Object dateObj = getValueAt(row, column);
							setText( (dateObj == null) ? "" : timeFormatter.format(dateObj)+" "+dateFormatter.format(dateObj));
						}
						
						setOpaque(true);
						
						if(!isSelected)
							setBackground(new Color(255, 204, 204));
						
						setToolTipText("This board is open");
						return this;
					}

				};
			}
			return mSelectedBoardRenderer;
		}else{
			return super.getCellRenderer(row, column);
		}
	}


	
}
