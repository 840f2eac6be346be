/*
 * Resets the draw tool and repaints the current panel, then stores the given menu item's selected
 * state as a boolean in Aku.prefs under the key passed to the constructor. The listener holds both
 * the key and the item, so one instance serves exactly one menu item.
 */
package hui.surf.editor.menu;

import hui.surf.core.Aku;
import hui.surf.editor.ShaperFrame2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JMenuItem;

/**
 * Similar to ResetToolStateItemListener but glues on code that saves the current state 
 * of the check box passed in to our application's preferences under the given preference key.
 */
public class ResetToolStateSaveToPreferencesItemListener implements ItemListener {
	private ShaperFrame2.ShaperFrameProxy proxy;
	private JMenuItem selectableMenuItem;
	private String preferenceKey = null;
	
	/**
	 * The constructor.
	 * @param proxy The proxy to ShaperFrame2
	 * @param preferenceKey The key to save in Aku.prefs
	 * @param selectableMenuItem The JMenuItem whose state is to be saved. 
	 */
	public ResetToolStateSaveToPreferencesItemListener(
			ShaperFrame2.ShaperFrameProxy proxy,
			String preferenceKey,
			JMenuItem selectableMenuItem ) {
		super();
		this.proxy = proxy;
		this.selectableMenuItem = selectableMenuItem;
		this.preferenceKey = preferenceKey;
	}


	/**
	 * Resets the tool state and repaints, then persists the new state of the check box in Aku.prefs 
	 */
	@Override
	public void itemStateChanged(ItemEvent evt) {
		proxy.resetToolState();
		proxy.getCurrentPanel().repaint();
		// Reads isSelected() from the stored item rather than from the event, so the saved value
		// is the item's state at the time this handler runs.
		Aku.prefs.putBoolean( preferenceKey, selectableMenuItem.isSelected() );
	}

}
