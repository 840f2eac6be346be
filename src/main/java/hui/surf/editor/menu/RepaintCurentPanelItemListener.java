/*
 * Item listener that ignores the event's details and repaints whichever panel the proxy reports as
 * current when each item state change arrives.
 */
package hui.surf.editor.menu;

import hui.surf.editor.ShaperFrame2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class RepaintCurentPanelItemListener implements ItemListener {

	private ShaperFrame2.ShaperFrameProxy proxy;

	public RepaintCurentPanelItemListener(ShaperFrame2.ShaperFrameProxy proxy) {
		this.proxy = proxy;
	}

	public void itemStateChanged(ItemEvent event) {
		this.proxy.getCurrentPanel().repaint();
	}

}
