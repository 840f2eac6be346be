/*
 * A JPanel that defaults to BorderLayout, paints its background with any Paint when it is opaque,
 * and lets callers override its preferred width or height independently. Every constructor calls
 * configure after the superclass is built, which sets both overrides to -1, meaning unset.
 */
package hui.surf.swing.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Paint;

import javax.swing.JPanel;

/** Some extensions for the JPanel
 *
 */
public class Pane extends JPanel
{
	private Paint backgroundPaint;

	/**
	 * -1 leaves that axis to the layout's preferred size; any other value, including 0, replaces
	 * it in getPreferredSize.
	 */
	private int preferredWidth;
	private int preferredHeight;

	public Pane()
	{
		super(new BorderLayout());
		configure();
	}

	public Pane(boolean isDoubleBuffered)
	{
		super(new BorderLayout(), isDoubleBuffered);
		configure();
	}

	public Pane(LayoutManager manager, boolean isDoubleBuffered)
	{
		super(manager, isDoubleBuffered);
		configure();
	}

	public Pane(LayoutManager manager)
	{
		super(manager);
		configure();
	}

	/**
	 * Runs from every constructor after super(...), so a subclass override runs before that
	 * subclass's own field initializers.
	 */
	protected void configure()
	{
		preferredHeight = -1;
		preferredWidth = -1;
	}

	public void setBackgroundPaint(Paint backgroundPaint)
	{
		this.backgroundPaint = backgroundPaint;
	}

	public Paint getBackgroundPaint()
	{
		return backgroundPaint;
	}

	public Dimension getPreferredSize()
	{
		Dimension ps = super.getPreferredSize();
		if (preferredWidth != -1) {
			ps.width = preferredWidth;
		}
		if (preferredHeight != -1) {
			ps.height = preferredHeight;
		}
		return ps;
	}

	protected void paintComponent(Graphics g)
	{
		Graphics2D gfx = (Graphics2D) g;
		// A pane with no paint set, or one that is not opaque, falls back to normal JPanel
		// painting.
		if (backgroundPaint != null && isOpaque()) {
			gfx.setPaint(backgroundPaint);
			g.fillRect(0, 0, getWidth(), getHeight());
		} else {
			super.paintComponent(g);
		}
	}

	public int getPreferredHeight()
	{
		return preferredHeight;
	}

	/**
	 * Only stores the value; no revalidate or repaint is requested here.
	 */
	public void setPreferredHeight(int preferredHeight)
	{
		this.preferredHeight = preferredHeight;
	}

	public int getPreferredWidth()
	{
		return preferredWidth;
	}

	public void setPreferredWidth(int preferredWidth)
	{
		this.preferredWidth = preferredWidth;
	}
}
