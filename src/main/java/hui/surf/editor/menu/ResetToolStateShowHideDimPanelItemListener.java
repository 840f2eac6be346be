/*
 * Resets the draw tool, shows or hides the dimensions panel according to what the proxy reports,
 * and repaints the current panel.
 */
package hui.surf.editor.menu;

import hui.surf.editor.ShaperFrame2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * This listener resets the draw tool, then shows or hides the dimensions panel and repaints.
 */
public class ResetToolStateShowHideDimPanelItemListener implements ItemListener {
	/** The proxy to access/set values in ShaperFrame2 */
	private ShaperFrame2.ShaperFrameProxy proxy;

	/**
	 * The constructor.
	 * @param proxy The proxy to ShaperFrame2
	 */
	public ResetToolStateShowHideDimPanelItemListener(ShaperFrame2.ShaperFrameProxy proxy) {
		super();
		this.proxy = proxy;
	}


	/**
	 * Resets the tool state, shows or hides the dimensions panel and repaints the current panel.
	 */
	@Override
	public void itemStateChanged(ItemEvent evt) {
		proxy.resetToolState();
		// The flag comes from proxy.showDimPanel(), not from the event, so the proxy's state
		// decides visibility.
		proxy.showHideDimPanel( proxy.showDimPanel() );
		proxy.getCurrentPanel().repaint();
	}

}
