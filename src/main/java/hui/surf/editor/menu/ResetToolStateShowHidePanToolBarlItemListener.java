/*
 * Resets the draw tool, shows or hides the pan tool bar, and repaints the current panel on any
 * item change.
 */
package hui.surf.editor.menu;

import hui.surf.editor.ShaperFrame2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * This listener is used when the pan tool bar is set to be visible or is hidden.
 */
public class ResetToolStateShowHidePanToolBarlItemListener implements ItemListener {
	/** The proxy to ShaperFrame2 so we're able to use its methods and data */
	private ShaperFrame2.ShaperFrameProxy proxy;

	/**
	 * The constructor.
	 * @param proxy The proxy to hui.surf.editor.ShaperFrame2
	 */
	public ResetToolStateShowHidePanToolBarlItemListener(ShaperFrame2.ShaperFrameProxy proxy) {
		super();
		this.proxy = proxy;
	}


	/**
	 * The code for both showing and hiding executes here.  Either way the tool state is
	 * reset.  Both call the same method; whether the tool bar is shown or hidden depends
	 * on proxy.showPanToolBar().
	 */
	@Override
	public void itemStateChanged(ItemEvent evt) {
		proxy.resetToolState();
		// Visibility is taken from proxy.showPanToolBar(), not from the event's SELECTED or
		// DESELECTED state.
		proxy.showHidePanToolBar( proxy.showPanToolBar() );
		proxy.getCurrentPanel().repaint();
	}

}
