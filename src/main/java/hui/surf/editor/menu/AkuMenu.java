/*
 * Base menu that maps each AkuGuiItem key to its JMenuItem, so items can be enabled, selected and
 * queried by key rather than by reference. Subclasses add items through addMenuItem, which records
 * and attaches them in one step. Submenus added through registerMenu are also reported to the menu
 * bar when one was given. For a key not in the map, setEnabled and setSelected do nothing and
 * getEnabled returns false.
 */
package hui.surf.editor.menu;

import hui.surf.editor.ShaperFrame2;

import java.util.HashMap;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class AkuMenu extends JMenu {
	private static final long serialVersionUID = 1L;
	/**
	 * At most one item per key; addMenuItem refuses a second item under the same key.
	 */
	private HashMap<AkuGuiItem,JMenuItem> menuItems=new HashMap<AkuGuiItem,JMenuItem>();
	protected ShaperFrame2.ShaperFrameProxy proxy;
	protected AkuShaperMenuBar mbar;
	
	public AkuMenu(String title, ShaperFrame2.ShaperFrameProxy proxy, AkuShaperMenuBar mbar) {
		super(title);
		this.proxy=proxy;
		this.mbar=mbar;
	}

	/**
	 * This constructor leaves mbar null, so registerMenu only attaches submenus locally.
	 */
	public AkuMenu(String title, ShaperFrame2.ShaperFrameProxy proxy) {
		super(title);
		this.proxy=proxy;
	}
	
	public String toString() {
		return getText();
	}
		
	public boolean hasItem(AkuGuiItem item) {
		return menuItems.containsKey(item);
	}
	
	public void setEnabled(AkuGuiItem item, boolean b) {
		if (menuItems.containsKey(item))
			menuItems.get(item).setEnabled(b);
	}
	
	protected void addMenuItem(AkuGuiItem item, JMenuItem menuItem) throws NoSuchGUIElementException {
		if (!menuItems.containsKey(item)) {
			menuItems.put(item, menuItem);
			add(menuItem);
		} else throw new NoSuchGUIElementException("Duplicate menu item:"+item);
	}
	
	protected void registerMenu(AkuGuiItem item, AkuMenu menu) throws NoSuchGUIElementException {
		// Reported to the menu bar before attaching; if the bar throws, the submenu is not added.
		if (mbar!=null) mbar.registerMenu(item, menu);
		add(menu);
	}
	
	public boolean getEnabled(AkuGuiItem item) {
		boolean res=false;
		if (menuItems.containsKey(item)) {
			JMenuItem menuItem=menuItems.get(item);
			res=menuItem.isEnabled();
		}
		return res;
	}
	
	public boolean getSelected(AkuGuiItem item) {
		JMenuItem menuItem=null;
		if (menuItems.containsKey(item)) {
			menuItem=menuItems.get(item);
		}
		return menuItem.isSelected();
	}
	
	public void setSelected(AkuGuiItem item, boolean b) {
		JMenuItem menuItem=null;
		if (menuItems.containsKey(item)) {
			menuItem=menuItems.get(item);
			menuItem.setSelected(b);
		}
		
	}
}
