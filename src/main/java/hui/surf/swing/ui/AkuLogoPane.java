/*
 * Paints a panel background by tiling a brushed metal image, then draws a logo icon near its lower
 * right corner. Both images are loaded once, through the class loader of UI, into static fields.
 */
package hui.surf.swing.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**************************************************************************
 * Contains the brushed aluminum "back board" image used
 * as a background for AKU panels.
 */

public class AkuLogoPane extends JPanel
{
	private static ImageIcon LOGO_ICON = new ImageIcon(UI.class.getClassLoader().getResource("images/seagul_icon.png"));
	private static Paint BACKGROUND_PAINT = makeBackgroundPaint();

	private static Paint makeBackgroundPaint()
	{
		ImageIcon icon = new ImageIcon(UI.class.getClassLoader().getResource("images/brushed_metal.png"));
		
		// The icon is drawn into an ARGB image because TexturePaint needs a BufferedImage. An
		// anchor the size of the image repeats the texture from the origin.
		BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		icon.paintIcon(null, image.getGraphics(), 0, 0);
		Paint paint = new TexturePaint(image, new Rectangle(0, 0, icon.getIconWidth(), icon.getIconHeight()));
		return paint;
	}
	
	protected void paintComponent(Graphics g)
	{
		((Graphics2D)g).setPaint(BACKGROUND_PAINT);
		g.fillRect(0, 0, getWidth(), getHeight());
		// This leaves 8 pixels right of the logo and 10 below it; in a 500 wide pane with a 64
		// wide icon, x is 500 - 64 - 8 = 428.
		LOGO_ICON.paintIcon(this, g, getWidth() - LOGO_ICON.getIconWidth() - 8, getHeight() - LOGO_ICON.getIconHeight() - 10);
	}
	
	public static void main(String[] args)
	{
		JFrame frame = new JFrame();
		frame.add(new AkuLogoPane());
		frame.setSize(500, 500);
		frame.setLocation(5, 5);
		frame.setVisible(true);
	}
}
