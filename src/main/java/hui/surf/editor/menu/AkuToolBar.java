/*
 * Keeps a toolbar whose buttons are looked up by AkuGuiItem key, so callers can enable, select or
 * query a button through its key instead of holding the button. Each key is registered once
 * through addItem, which both records the button and places it on the bar.
 */
package hui.surf.editor.menu;

import hui.surf.editor.ShaperFrame2;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

public class AkuToolBar extends JToolBar implements AkuGuiItemHandler {
	private static final long serialVersionUID = 1L;
	
	protected ShaperFrame2.ShaperFrameProxy proxy;
	
	public AkuToolBar(ShaperFrame2.ShaperFrameProxy proxy) {
		this.proxy = proxy;
	}

	/**
	 * One button per key, and this map is the only place the setters and getters look, so a button
	 * added to the bar with plain add() cannot be reached through them.
	 */
	private HashMap<AkuGuiItem, AbstractButton> toolbarItems = new HashMap<AkuGuiItem, AbstractButton>();
	
	public boolean hasAkuGuiItem(AkuGuiItem akuguiitem) {
		return this.toolbarItems.containsKey(akuguiitem);
	}

	/**
	 * Unknown keys are ignored silently here and in setSelected, while getSelected and getEnabled
	 * throw for them.
	 */
	public void setEnabled(AkuGuiItem akuguiitem, boolean enabled) {
		if (this.toolbarItems.containsKey(akuguiitem))
			((Component) this.toolbarItems.get(akuguiitem)).setEnabled(enabled);
	}

	/**
	 * A repeated key throws before anything is placed, so the first button stays and the bar never
	 * holds two buttons under one key.
	 */
	public void addItem(AkuGuiItem akuguiitem, AbstractButton button) throws DuplicateAkuGuiItemException {
		if (!this.toolbarItems.containsKey(akuguiitem)) {
			this.toolbarItems.put(akuguiitem, button);
			add(button);
		} else {
			throw new DuplicateAkuGuiItemException("Duplicate toolbar item:" + akuguiitem);
		}
	}
	public void setSelected(AkuGuiItem akuguiitem, boolean selected) {
		if (this.toolbarItems.containsKey(akuguiitem)) {
			this.toolbarItems.get(akuguiitem).setSelected(selected);
		}
	}

	public boolean getSelected(AkuGuiItem akuguiitem) throws NoSuchGUIElementException {
		if (this.toolbarItems.containsKey(akuguiitem)) {
			return this.toolbarItems.get(akuguiitem).isSelected();
		}
		

		throw new NoSuchGUIElementException("Unknown GUI component: " + akuguiitem);
	}

	public boolean getEnabled(AkuGuiItem akuguiitem) throws NoSuchGUIElementException {
		if (this.toolbarItems.containsKey(akuguiitem)) {
			return ((Component) this.toolbarItems.get(akuguiitem)).isEnabled();
		}
		

		throw new NoSuchGUIElementException("Unknown GUI component: " + akuguiitem);
	}
}
