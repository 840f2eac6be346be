/*
 * Shows the ExportUnit names in a combo box and caches the chosen ExportUnit, which a selection
 * listener refreshes from the selected index.
 */
package hui.surf.cad.ui;

import hui.surf.cad.ExportUnit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class UnitsComboBox extends JComboBox {
	
	private static final long serialVersionUID = 1L;	
	ExportUnit selectedUnit;
	
	public ExportUnit getSelectedUnit() {
		return selectedUnit;
	}
	
	public void setSelectedUnit(ExportUnit unit) {
		setSelectedIndex(unit.toOrdinal());
	}
	
	public UnitsComboBox(ExportUnit unit) {
		super(ExportUnit.strings);
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectedUnit = ExportUnit.fromOrdinal
					(UnitsComboBox.this.getSelectedIndex());
			}
		});
		// Runs after the listener is registered, so the resulting action event fills selectedUnit.
		setSelectedIndex(unit.toOrdinal());
	}
}
