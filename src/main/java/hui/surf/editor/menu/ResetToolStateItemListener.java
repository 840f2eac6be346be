/*
 * Resets the draw tool and then repaints the current panel on every item change, whether the item
 * was selected or deselected. Which panel is current is not checked, unlike the board-checking
 * variant.
 */
package hui.surf.editor.menu;

import hui.surf.editor.ShaperFrame2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * This listener resets the draw tool and repaints the current panel whenever the item
 * state changes.
 * @see hui.surf.editor.ShaperFrame2
 * @see hui.surf.editor.menu.ResetToolStateSaveToPreferencesItemListener 
 */
public class ResetToolStateItemListener implements ItemListener {
	private ShaperFrame2.ShaperFrameProxy proxy;

	/**
	 * Constructor which communicates with the code base in ShaperFrame2 via a proxy.
	 * @param proxy Since some of the code is embedded in hui.surf.editor.ShaperFrame2
	 * this proxy allows access to the functions and data there in as needed.
	 */
	public ResetToolStateItemListener( ShaperFrame2.ShaperFrameProxy proxy ) {
		super();
		this.proxy = proxy;
	}
	
	/**
	 * Resets the tool state and repaints the current panel.
	 */
	@Override
	public void itemStateChanged( ItemEvent evt ) {
		// The reset comes before the repaint so the panel is redrawn without the old tool state.
		proxy.resetToolState();
		proxy.getCurrentPanel().repaint();
	}

}
