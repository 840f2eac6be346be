/*
 * Builds the STL export options panel (format buttons, resolution slider, Y-up check box, units
 * combo) and turns its state into an STLExporter for export. It also keeps an estimated file size
 * label current. Slider releases and format clicks both call updateEstimatedFileSize, which takes
 * the current board from the BoardSource, counts its vertices through a throwaway exporter built
 * from the current settings, and scales the count by a per-format megabytes-per-vertex factor.
 * initPanels must run before any estimate, because it creates the slider the estimate reads.
 */
package hui.surf.cad.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import hui.surf.board.BadBoardException;
import hui.surf.board.BoardShape;
import hui.surf.board.geom.BadContourException;
import hui.surf.cad.ExportUnit;
import hui.surf.cad.STLExporter;
import hui.surf.core.BoardSource;
import hui.surf.core.SimpleBoardSource;
import hui.surf.util.ui.DialogPreferences;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class STLExportOptions extends ExportOptions {
	
	private static final long serialVersionUID = 1L;
	
	// Estimated megabytes per vertex for each output format
	public static final double VERTICES_TO_BINARY_MULTIPLIER = 9.950000E-05; 
	public static final double VERTICES_TO_ASCII_MULTIPLIER  = 4.593000E-04;

	// Components
	private JRadioButton binaryButton;
	private JRadioButton asciiButton;
	private JCheckBox yIsUp = new JCheckBox();
	private UnitsComboBox units = new UnitsComboBox(ExportUnit.CM);
	private JSlider quality;
	private JLabel estFileSize = new JLabel("N/A");
	/**
	 * Queried again on every estimate, so the label follows whichever board is current at that
	 * moment.
	 */
	BoardSource boardSource;
	public final String ASCII_BUTTON_TEXT = "ASCII";
	public final String BINARY_BUTTON_TEXT = "Binary";
	
	public void update(){
		updateEstimatedFileSize();
	}
	
	/**
	 * Maps each failure to its own label text: BadBoardException (no current board) and
	 * BadContourException (geometry cannot be counted).
	 */
	private void updateEstimatedFileSize() {
		int res = quality.getValue();
		String fileSizeText = "File Size N/A";
		try {
			int fileSizeMB = estimateFileSizeMB(res);
			fileSizeText = String.format("%5d MB",fileSizeMB);
		} catch ( BadContourException e ) {
			fileSizeText = "Bad Board Geometry: Size N/A";
		} catch ( BadBoardException e ) {
			fileSizeText = "No Board: Size N/A";
		}
		estFileSize.setText(fileSizeText);
	}

	/**
	 * Stand-alone harness that shows the panel over a SimpleBoardSource; closing the window exits
	 * the JVM.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.setTitle("STLExport Options");
		BoardSource boardSource = new SimpleBoardSource();
		STLExportOptions options = new STLExportOptions(boardSource);
		frame.setSize(new Dimension(400, 300));
		DialogPreferences.centerFrame(frame);
		frame.getContentPane().add(options);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		frame.pack();
		frame.setVisible(true);
	}

	STLExportOptions(BoardSource bs) {
		boardSource = bs;
		initPanels();
		// Must follow initPanels, since the estimate reads the quality slider that initPanels
		// creates.
		updateEstimatedFileSize();
	} 

	void export(BoardShape board, File f) throws IOException, BadContourException {
		STLExporter porter = new STLExporter(getIsBinary(), getUnits(),
				getYIsUp(), getQuality());
		porter.export(board, f);
	}
	
	// Ahem... note that the vertex count depends on the quality...
	
	int countVertices ( BoardShape board) throws BadContourException {
		// Uses the settings selected right now, so the count changes whenever the format, units,
		// orientation or quality change.
		STLExporter porter = new STLExporter(getIsBinary(), getUnits(),
				getYIsUp(), getQuality());
		
		return porter.countQuadVertices(board);
	}
	

	public boolean getIsBinary() {
		return binaryButton.isSelected();
	}

	/**
	 * Maps the 0–100 slider to 0.01–1.0; a slider value of 0 is raised to 1 so the exporter never
	 * gets zero quality, while 50 gives 0.5.
	 */
	public double getQuality() {
		// Avoid a zero quality
		double result = quality.getValue();
		if ( result == 0.0){
			result = 1.0;
		}
		return 0.01 * result;
	}

	public ExportUnit getUnits() {
		return units.getSelectedUnit();
	}

	public boolean getYIsUp() {
		return yIsUp.isSelected();
	}
	
	/**
	 * Throws BadBoardException when the source has no board, before any vertex count is attempted.
	 */
	private int estimateFileSizeMB ( int resolution ) 
				throws BadBoardException, BadContourException {
			
		BoardShape board = boardSource.getCurrentBoard();
			
		if ( board == null ) throw new BadBoardException("Empty Board");
		
		int vertices = countVertices(board);
			
		double fileSizeMB = 1.0;
		String asciiBinary = "Ascii";
		if ( getIsBinary()) {
			asciiBinary = "Binary";
			fileSizeMB = vertices * VERTICES_TO_BINARY_MULTIPLIER;
		} else {
			fileSizeMB = vertices * VERTICES_TO_ASCII_MULTIPLIER;		
		}

		// Truncates toward zero: 100,000 vertices give 9.95, shown as 9 MB in binary, or 45.93,
		// shown as 45 MB in ASCII; anything under 1 MB shows 0.
		return (int) fileSizeMB;
	}
	
	private void initPanels() {
		addOutputTypeButtons();

		// Content sits on odd rows 1–11 with 4dlu gap rows between them, which is why each section
		// below advances row by 2.
		FormLayout layout = new FormLayout(
				"left:pref, 10dlu, MAX(60dlu;pref), 10dlu,     pref,   10dlu, right:2dlu",
				"pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 4dlu,pref");

		quality = makeResolutionSlider(estFileSize, JSlider.HORIZONTAL, 0, 100, 50);
			
		JPanel panel = new JPanel(layout);

		CellConstraints cc = new CellConstraints();

		int row = 1; 	
		panel.add(new JLabel("STL Format:"), cc.xy(1, row));
		panel.add(binaryButton, cc.xy(3,row));
		panel.add(asciiButton, cc.xy(5,row));

		row += 2; 		
		panel.add(new JLabel("STL Resolution:"), cc.xy(1, row));
		// Spans columns 3–7, so the slider takes the full width to the right of its label.
		panel.add(quality, cc.xyw(3,row,5));

		row += 2; 		
		panel.add(new JLabel("Est. File Size:"), cc.xy(1, row));
		panel.add(estFileSize, cc.xyw(3,row,2));

		row += 2; 		
		panel.add(new JLabel("Y is up:"), cc.xy(1, row));
		panel.add(yIsUp, cc.xy(3,row));

		row += 2;
		panel.add(new JLabel("Units:"), cc.xy(1, row));
		panel.add(units, cc.xy(3, row));

		row += 2;
		panel.add(new JLabel("Warning: STL file units are arbitrary!"), cc.xyw(1,row,6));

		panel.revalidate();
			
		add(panel);

	}
	
	private void addOutputTypeButtons() {
		
		// Create the radio buttons.
		asciiButton = new JRadioButton(ASCII_BUTTON_TEXT);
		asciiButton.setActionCommand(ASCII_BUTTON_TEXT);
		
		binaryButton = new JRadioButton(BINARY_BUTTON_TEXT);
		binaryButton.setActionCommand(BINARY_BUTTON_TEXT);
		
		OutputTypeRadioButtonListener radioButtonListener = new OutputTypeRadioButtonListener();
		asciiButton.addActionListener(radioButtonListener);
		binaryButton.addActionListener(radioButtonListener);
		
		// Group the radio buttons.
		ButtonGroup group = new ButtonGroup();
		group.add(binaryButton);
		group.add(asciiButton);

		// Binary is the default, so the first estimate uses the binary multiplier.
		binaryButton.setSelected(true);
	}
	
	public JSlider makeResolutionSlider ( JLabel estFileSize,
			int orientation, int minimum, int maximum, int val) {
		JSlider slider = new javax.swing.JSlider(orientation,minimum,maximum,val);
		slider.addChangeListener(new ResolutionSliderListener());
		// Ticks and labels every 25 units across the 0–100 range.
		slider.setMajorTickSpacing(25);
		slider.setPaintTicks(true);
		slider.setPaintLabels(true);
		
		return slider;
	}
	
	private class ResolutionSliderListener implements ChangeListener {
		public void stateChanged(ChangeEvent e)	{
			JSlider source = (JSlider)e.getSource();
			// Recomputes once when the knob is released rather than on every intermediate value
			// while dragging.
			if (!source.getValueIsAdjusting()) {
				updateEstimatedFileSize();
			}    
		}
	} 
	
	private class OutputTypeRadioButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e)	{
			// Both branches recompute the estimate, because the megabytes-per-vertex factor
			// depends on the selected format.
			if ( e.getActionCommand()== ASCII_BUTTON_TEXT ) {
				updateEstimatedFileSize();
			} else { 
				updateEstimatedFileSize();
			}    
		}
	} 
	
}
