/*
 * A small panel that paints a color swatch and opens a color chooser when pressed. The picked
 * color is kept in boxColor and read back through getCurrentColor.
 */
package hui.surf.cad.pdf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;
import javax.swing.JPanel;

public class ColorPickerButton extends JPanel
{
	private static final long serialVersionUID = 1L;
	Color boxColor = Color.BLUE;
	int squareX = 20;
	int squareY = 22;
	int squareW = 14;
	int squareH = 14;
	
	public ColorPickerButton( String title, Color initialColor )
	{
		boxColor = initialColor;
		
		addMouseListener( new MouseAdapter() {
			@Override
			public void mousePressed( MouseEvent me )
			{
				// The chooser opens with the current swatch color preselected.
				Color chosen = JColorChooser.showDialog(
						ColorPickerButton.this.getParent(),
						"Choose background color",
						boxColor );
				
				// a cancelled dialog returns null; keep the current color then
				if( chosen != null )
					boxColor = chosen;
				
				// Only the swatch rectangle is repainted, since nothing else on the panel changes.
				repaint( squareX, squareY, squareW, squareH );
			}
		} );
	}
	
	@Override
	protected void paintComponent( Graphics g )
	{
		super.paintComponent( g );
		
		g.setColor( boxColor );
		g.fillRect( squareX, squareY, squareW, squareH );
		g.setColor( Color.GRAY );
		g.drawRect( squareX, squareY, squareW, squareH );
	}
	
	@Override
	public Dimension getPreferredSize(){
		// The fixed 60x60 size leaves room for the swatch at (20, 22).
		return new Dimension( 60, 60 );
	}
	
	public Color getCurrentColor()
	{
		return boxColor;
	}
}
