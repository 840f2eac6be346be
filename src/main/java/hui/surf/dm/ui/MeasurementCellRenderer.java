package hui.surf.dm.ui;

import hui.surf.board.util.EnglishUnits;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders board measurements in different units english-style.
 * 
 *
 */
final class MeasurementCellRenderer extends DefaultTableCellRenderer {

	public enum MeasurementType {LENGTH, WIDTH, THICKNESS};
	
	MeasurementType kind;
	
	/**
	 * Default constructor that creates a renderer for the given measurement type.
	 * @param kind
	 */
	public MeasurementCellRenderer(MeasurementType kind) {
		this.kind = kind;
	}

	@Override
	public void setValue(Object obj) {
		double value = ((Double)obj).doubleValue();

		if( kind == MeasurementType.LENGTH) {
			setText(EnglishUnits.toLength(value));
		}
		
		if( kind == MeasurementType.WIDTH) {
			setText(EnglishUnits.toWidth(value));
		}
		
		if( kind == MeasurementType.THICKNESS) {
			setText(EnglishUnits.toThickness(value));
		}
	}
}
