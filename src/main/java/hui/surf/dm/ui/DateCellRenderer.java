package hui.surf.dm.ui;

import java.text.DateFormat;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Date renderer for domain objects that use Date to hold last-modified times.
 *
 *
 */
public class DateCellRenderer extends DefaultTableCellRenderer {

	DateFormat dateFormatter;
	DateFormat timeFormatter;
	

	@Override
	public void setValue(Object value) {
		if( dateFormatter == null) {
			dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM);
			timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);
        }
        setText( (value == null) ? "" : timeFormatter.format(value)+" "+dateFormatter.format(value));
    }
	
}
