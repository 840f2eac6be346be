/*
 * Repaints the current panel after resetting the draw tool, but only when the outline panel is
 * current and a board exists; otherwise a menu item change does nothing.
 */
package hui.surf.editor.menu;

import hui.surf.editor.ShaperFrame2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * An item listener that resets the draw tool and repaints, but only when the outline panel
 * is the current panel and a board has been created.
 * @see hui.surf.editor.ShaperFrame2 
 */
public class ResetToolStateIfBoardExistsItemListener implements ItemListener {
	private ShaperFrame2.ShaperFrameProxy proxy;
	
	/**
	 * The constructor.
	 * @param proxy The proxy to talk to the code in ShaperFrame2.
	 */
	public ResetToolStateIfBoardExistsItemListener( ShaperFrame2.ShaperFrameProxy proxy ) {
		super();
		this.proxy = proxy;
	}
	
	/**
	 * The handler.
	 */
	@Override
	public void itemStateChanged( ItemEvent evt ) {
		// Compares by reference, so this must be the same panel object the proxy returns for the
		// outline slot, not merely an equal one.
		if ( proxy.getCurrentPanel() == proxy.getOutlinePanel() ) {
			if ( proxy.getBoard() != null ) {
				proxy.resetToolState();
				proxy.getCurrentPanel().repaint();
			}
		}
	}


}
