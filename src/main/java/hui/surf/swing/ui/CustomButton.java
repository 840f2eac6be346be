/*
 * A button drawn with partial opacity, which a mouse listener raises on hover and press and lowers
 * on exit. The listener and paint share the opacity field: each mouse event sets it and asks for a
 * repaint, and paint composites the normal button drawing at that alpha.
 */
package hui.surf.swing.ui;

import hui.surf.core.Aku;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public class CustomButton extends JButton
{
	private final float NORMAL_OPACITY = 0.6f;
	private final float HOVER_OPACITY = 0.8f;
	private final float ACTIVE_OPACITY = 1.0f;
	
    private float opacity = NORMAL_OPACITY;

	public CustomButton()
	{
    	super();
    	initialize();
	}

	public CustomButton(Action action)
	{
    	super(action);
    	initialize();
	}

	public CustomButton(Icon icon)
	{
		super(icon);
    	initialize();
	}

	public CustomButton(String text, Icon icon)
	{
		super(text, icon);
    	initialize();
	}

	public CustomButton(String text)
	{
		super(text);
    	initialize();
	}
    
    @Override
    public void paint(Graphics g)
    {
        Graphics2D g2 = (Graphics2D)g.create();
        // The area is cleared first so the translucent drawing blends with a fresh background
        // rather than with pixels left from before.
        g2.clearRect(0, 0, getWidth(), getHeight());

        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
        super.paint(g2);

        // Drawing works on a copy of the graphics so the composite does not carry over to the
        // caller; the copy is disposed here.
        g2.dispose();
    }
    
    private void initialize()
    {
    	setOpaque(true);
    	setBackground(Aku.style.frameBackgroundColor);
    	
    	addMouseListener(new MouseAdapter()
	      { public void mouseEntered(MouseEvent e)
	        {
	    		// Disabled buttons keep whatever opacity they had.
	    		if (isEnabled()) {
	    			opacity = HOVER_OPACITY;
	    			repaint();
	    		}
	        }

	        public void mouseExited(MouseEvent e)
	        {
	    		if (isEnabled()) {
	    			opacity = NORMAL_OPACITY;
	    			repaint();
	    		}
	        }

	        public void mousePressed(MouseEvent e)
	        {
	    		if (isEnabled()) {
		    		opacity = ACTIVE_OPACITY;
	    			repaint();
	    		}
	        }
	        
	        public void mouseReleased(MouseEvent e)
	        {
	    		if (isEnabled()) {
	        		opacity = HOVER_OPACITY;
	    			repaint();
	    		}
	        }
    	});
    }
}
