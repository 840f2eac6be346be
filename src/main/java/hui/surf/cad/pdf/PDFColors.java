/*
 * Holds the color and line-weight settings for PDF export: two color swatches and two unit fields,
 * laid out as a labelled grid inside a bordered panel. The exporter receives this object and reads
 * the values through the getters when it draws. The defaults are red at 2.0 mm for the outline and
 * blue at 1.0 mm for the slices.
 */
package hui.surf.cad.pdf;

import hui.surf.cad.ExportUnit;
import hui.surf.cad.ui.UnitsTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class PDFColors
{
	/**
	 * The outer panel puts the title above and the bordered settings below, and the export window
	 * places it in its settings stack.
	 */
	final JPanel panel = new JPanel( new BorderLayout() );
	
	final ColorPickerButton outlineColor = new ColorPickerButton("Outline Color", Color.red );
	final ColorPickerButton slicesColor = new ColorPickerButton("Slices Color", Color.blue );
	final UnitsTextField outlineWeight = new UnitsTextField( 2.0f, ExportUnit.MM );
	final UnitsTextField slicesWeight = new UnitsTextField( 1.0f, ExportUnit.MM );

	public Color getOutlineColor()
	{
		return outlineColor.getCurrentColor();
	}
	public Color getSlicesColor()
	{
		return slicesColor.getCurrentColor();
	}
	
	/**
	 * The field itself is returned, so the weight is read as it stands at export time, not when
	 * the dialog opened.
	 */
	public UnitsTextField getOutlineWeight()
	{
		return outlineWeight;
	}
	
	public UnitsTextField getSlicesWeight()
	{
		return slicesWeight;
	}
	
	protected JPanel getPanel()
	{
		return panel;
	}
	
	/**
	 * Package-private, so only this package's export window creates it.
	 */
	PDFColors()
	{
		panel.add( new JLabel( "Color Settings"), BorderLayout.NORTH );
		final JPanel main = new JPanel( new BorderLayout());
		panel.add( main, BorderLayout.SOUTH );
		main.setBorder( BorderFactory.createLineBorder( Color.lightGray ));
		
		JPanel outer = new JPanel(new GridBagLayout() );
		JPanel east = new JPanel();
		east.add( outer );
		outer.setBorder( new EmptyBorder(4,4,4,4 ));
		// The grid is wrapped in a default FlowLayout panel placed WEST, so it keeps its preferred
		// size instead of stretching across the border.
		main.add( east, BorderLayout.WEST );
		GridBagConstraints c = new GridBagConstraints();
		// Each row puts a label in column 0 and its control in column 1, and anchor WEST aligns
		// both to the left of their cells.
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		outer.add( new JLabel("Outline Color:"), c );
	    c.gridx = 1; 
	    c.gridy = 0;
	    outer.add( outlineColor, c );
	    c.gridx = 0;
	    c.gridy = 1;
	    outer.add( new JLabel("Slices Color:"), c );
		c.gridx = 1; 
		c.gridy = 1;
		outer.add( slicesColor, c );
	    c.gridx = 0;
	    c.gridy = 2;
	    outer.add( new JLabel("Outline Weight:"), c );
	    c.gridx = 1; 
	    c.gridy = 2;
	    outer.add( outlineWeight, c );
	    c.gridx = 0;
	    c.gridy = 3;
	    outer.add( new JLabel("Slices Weight:"), c );
	    c.gridx = 1; 
	    c.gridy = 3;
	    outer.add( slicesWeight, c );
	}
}
