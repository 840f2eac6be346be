/*
 * A label that fills its bounds with a diagonal gradient from colorA at the top left to colorB at
 * the bottom right, then draws the label on top.
 */
package hui.surf.swing.ui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

public class GradientLabel extends JLabel
{
	GradientPaint paint;
	Color colorA;
	Color colorB;
	int lastWidth;
	int lastHeight;
	
	public GradientLabel(String text, Color colorA, Color colorB)
	{
		super(text);
		
		this.colorA = colorA;
		this.colorB = colorB;
		
		setOpaque(false);
	}
	
	public void paintComponent(Graphics g)
	{
		getText();
		Graphics2D g2d = (Graphics2D)g;
		int width = getWidth();
		int height = getHeight();
		
		// The paint is rebuilt only on first paint or after a resize, because its end point is the
		// label's size.
		if (paint == null || lastWidth != width || lastHeight != height) {
			paint = new GradientPaint(0, 0, colorA, getWidth(), getHeight(), colorB);
			lastWidth = width;
			lastHeight = height;
		}
			
		g2d.setPaint(paint);
		g2d.fillRect(0, 0, getWidth(), getHeight());
		
		super.paintComponent(g);
	}
}
