/*
 * Builds the Wavefront OBJ export options panel: a polygon-count slider, quad or triangle
 * geometry, vertex normals, Y-up and units, laid out on a GridBagLayout. export reads every
 * control at call time and passes the values to an OBJExporter. Quads and vertex normals start
 * selected. The panel shows no estimate, so update has nothing to refresh.
 */
package hui.surf.cad.ui;

import hui.surf.board.BoardShape;
import hui.surf.board.geom.BadContourException;
import hui.surf.cad.ExportUnit;
import hui.surf.cad.OBJExporter;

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

public class Wavefront_OBJExportOptions extends ExportOptions {

	private static final long serialVersionUID = 1L;
	private final JRadioButton asTriangles = new JRadioButton("Triangles");
	private final JRadioButton asQuads = new JRadioButton("Quads");
	private final JCheckBox vertexNormals = new JCheckBox();
	/**
	 * The slider range of 1–100 gives getQuality values from 0.01 to 1.0, for example 0.5 at the
	 * default of 50.
	 */
	private final JSlider quality = new JSlider(JSlider.HORIZONTAL, 1, 100, 50);
	private final JCheckBox yIsUp = new JCheckBox();
	private final UnitsComboBox units = new UnitsComboBox(ExportUnit.CM);
	
	public boolean getVertexNormals() {
		return vertexNormals.isSelected();
	}
	
	public boolean getAsQuads() {
		return asQuads.isSelected();
	}
	
	public double getQuality() {
		return 0.01 * (double) quality.getValue();
	}
	
	public boolean getYIsUp() {
		return yIsUp.isSelected();
	}
	
	public ExportUnit getUnits() {
		// Converts the combo's index directly rather than reading its cached unit; both come from
		// the same index.
		return ExportUnit.fromOrdinal(units.getSelectedIndex());
	}

	@Override
	public void update() {
	}

	@Override
	void export(BoardShape board, File f) throws IOException,
			BadContourException {
		OBJExporter porter = new OBJExporter(getVertexNormals(), getAsQuads(),
				getYIsUp(), getUnits(), getQuality());
		porter.export(board, f);
	}

	Wavefront_OBJExportOptions() {
		initPanels();
	}

	private void initPanels() {
		asQuads.setSelected(true);
		vertexNormals.setSelected(true);
		ButtonGroup group = new ButtonGroup();
		group.add(asQuads);
		group.add(asTriangles);
		this.setLayout( new GridBagLayout());
		GridBagConstraints gBC = new GridBagConstraints();
		gBC.anchor=GridBagConstraints.WEST;		
		gBC.insets = new Insets(4,4,4,4);
		gBC.gridx=0;
		gBC.gridy=0;
		add(new JLabel("Polygon count:"), gBC);
		gBC.gridwidth=2;
		gBC.gridx=1;
		gBC.gridy=0;
		add(quality, gBC);
		// Resets the span set for the slider; the geometry, normals, Y-up and units rows that
		// follow rely on a width of 1.
		gBC.gridwidth=1;
		gBC.gridx=0;
		gBC.gridy=1;
		add(new JLabel("Geometry:"), gBC);
		gBC.gridx=1;
		gBC.gridy=1;
		add(asQuads, gBC);
		gBC.gridx=2;
		gBC.gridy=1;
		add(asTriangles, gBC);
		gBC.gridx=0;		
		gBC.gridy=2;
		add(new JLabel("Vertex Normals:"), gBC);
		gBC.gridx=1;
		gBC.gridy=2;
		add(vertexNormals, gBC);
		gBC.gridx=0;
		gBC.gridy=3;
		add(new JLabel("Y is up:"), gBC);
		gBC.gridx=1;
		gBC.gridy=3;
		add(yIsUp, gBC);
		gBC.gridx=0;
		gBC.gridy=4;
		add(new JLabel("Units:"), gBC);
		gBC.gridx=1;
		gBC.gridy=4;
		add(units, gBC);
		// Only the warning spans all three columns.
		gBC.gridwidth=3;
		gBC.gridx=0;
		gBC.gridy=5;
		add(new JLabel("Warning: OBJ file units are arbitrary!"), gBC);
	}
}
