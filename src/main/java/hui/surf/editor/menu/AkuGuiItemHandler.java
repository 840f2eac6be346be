/*
 * Contract for selecting, enabling and querying GUI elements by AkuGuiItem key. Only setEnabled
 * and hasAkuGuiItem declare no NoSuchGUIElementException.
 */
package hui.surf.editor.menu;

public interface AkuGuiItemHandler {
	public abstract void setSelected(AkuGuiItem item, boolean b) throws NoSuchGUIElementException;
	public abstract boolean getSelected(AkuGuiItem itemName) throws NoSuchGUIElementException;

	public abstract void setEnabled(AkuGuiItem item, boolean b);
	public abstract boolean getEnabled(AkuGuiItem itemName) throws NoSuchGUIElementException;
	
	public abstract boolean hasAkuGuiItem(AkuGuiItem item);
}
