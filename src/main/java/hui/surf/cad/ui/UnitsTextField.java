/*
 * Pairs a numeric text field, four columns wide, with a units combo in one flow row, so callers
 * can read or set a value together with its unit.
 */
package hui.surf.cad.ui;

import hui.surf.cad.ExportUnit;
import hui.surf.swing.JNumberTextField;

import java.awt.FlowLayout;

import javax.swing.JPanel;

public class UnitsTextField extends JPanel {

	private static final long serialVersionUID = 1L;
	final JNumberTextField field = new JNumberTextField(true);	
	final UnitsComboBox units;

	public float getValue() {
		// Throws NumberFormatException when the field text is empty or not a number.
		return Float.parseFloat(field.getText());
	}
	
	public void setValue(float value) {
		field.setText(Float.toString(value));
	}
	
	public ExportUnit getSelectedUnit() {
		return units.getSelectedUnit();
	}
	
	public void setSelectedUnit(ExportUnit unit) {
		units.setSelectedUnit(unit);
	}
	
	public UnitsTextField(float value, ExportUnit unit) {
		this.units = new UnitsComboBox(unit);
		field.setColumns(4);
		field.setText(Float.toString(value));
		setLayout(new FlowLayout());
		this.add(field);
		this.add(units);
	}
}
