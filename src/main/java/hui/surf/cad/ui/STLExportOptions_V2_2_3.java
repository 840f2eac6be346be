/*
 * Builds a simpler STL export options panel with format buttons, a 1–100 resolution slider, a Y-up
 * check box and a units combo on a GridBagLayout. export reads these controls at call time and
 * passes them to an STLExporter, so whatever is selected when export runs is what gets written.
 * The panel keeps no board and shows no size estimate, so update has nothing to refresh.
 */
package hui.surf.cad.ui;

import hui.surf.board.BoardShape;
import hui.surf.board.geom.BadContourException;
import hui.surf.cad.ExportUnit;
import hui.surf.cad.STLExporter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;

public class STLExportOptions_V2_2_3 extends ExportOptions {

	private static final long serialVersionUID = 1L;
	private final JRadioButton binaryButton = new JRadioButton("Binary");
	private final JRadioButton asciiButton =  new JRadioButton("ASCII");
	/**
	 * Minimum 1 keeps the quality from getQuality between 0.01 and 1.0 without a zero check.
	 */
	private final JSlider quality = new JSlider(JSlider.HORIZONTAL, 1, 100, 50);
	private final JCheckBox yIsUp = new JCheckBox();
	private final UnitsComboBox units = new UnitsComboBox(ExportUnit.CM);

	public boolean getIsBinary() {
		return binaryButton.isSelected();
	}

	public ExportUnit getUnits() {
		return units.getSelectedUnit();
	}

	public double getQuality() {
		return 0.01 * (double) quality.getValue();
	}

	public boolean getYIsUp() {
		return yIsUp.isSelected();
	}

	@Override
	void export(BoardShape board, File f) throws IOException, BadContourException {
		STLExporter porter = new STLExporter(getIsBinary(), getUnits(),
				getYIsUp(), getQuality());
		porter.export(board, f);
	}

	@Override
	public void update() {
	}

	STLExportOptions_V2_2_3() {
		initPanels();
	}

	private void initPanels() {
		ButtonGroup group = new ButtonGroup();
		group.add(binaryButton);
		group.add(asciiButton);
		binaryButton.setSelected(true);
		
		// One GridBagConstraints object is reused for every cell. GridBagLayout copies it on each
		// add, so later changes do not affect cells already added.
		this.setLayout( new GridBagLayout());
		GridBagConstraints gBC = new GridBagConstraints();
		gBC.anchor=GridBagConstraints.WEST;		
		gBC.insets = new Insets(4,4,4,4);
		
		gBC.gridx=0;

		gBC.gridy=0;
		add(new JLabel("Format:"), gBC);
		gBC.gridx=1;
		gBC.gridy=0;
		add(binaryButton, gBC);
		gBC.gridx=2;
		gBC.gridy=0;
		add(asciiButton, gBC);

		gBC.gridx=0;		

		gBC.gridy=1;
		add(new JLabel("Resolution:"), gBC);
		gBC.gridwidth=2;
		gBC.gridx=1;
		gBC.gridy=1;
		add(quality, gBC);
		
		// Resets the span set for the slider; without it the check box row would inherit a width
		// of 2.
		gBC.gridwidth=1;
		gBC.gridx=0;
		gBC.gridy=2;
		add(new JLabel("Y is up:"), gBC);
		gBC.gridx=1;
		gBC.gridy=2;
		add(yIsUp, gBC);

		gBC.gridwidth=1;
		gBC.gridx=0;
		gBC.gridy=3;
		add(new JLabel("Units:"), gBC);
		gBC.gridx=1;
		gBC.gridy=3;
		add(units, gBC);
		
		gBC.gridwidth=3;
		gBC.gridx=0;
		gBC.gridy=4;
		add(new JLabel("Warning: STL file units are arbitrary!"), gBC);
	}
}
