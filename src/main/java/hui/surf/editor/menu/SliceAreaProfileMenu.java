/*
 * Builds a menu of four check box items that turn drawing elements of the slice area profile on or
 * off. Each item starts from a stored boolean preference. One shared listener maps the clicked
 * item's label back to its preference key, saves the new state there, and repaints the current
 * panel, so labels and keys must stay paired in the map.
 */
package hui.surf.editor.menu;

import hui.surf.core.Aku;
import hui.surf.editor.ShaperFrame2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;

/**
 * The menu that controls displaying of different visual elements on the Area Profile panel.  Items
 * such as the max area line can be shown or hidden.
 */
public class SliceAreaProfileMenu extends AkuMenu {
	private static final long serialVersionUID = 1L;

	/**
	 * The constructor.
	 * @param proxy The proxy to the hui.surf.editor.ShaperFrame2 class that hosts this menu.
	 * @throws NoSuchGUIElementException If one of the menu items cannot be added.
	 */
	public SliceAreaProfileMenu( ShaperFrame2.ShaperFrameProxy proxy ) throws NoSuchGUIElementException {
		super( "Slice Area Profile", proxy );
		// The whole menu is hidden unless Aku.enabled returns true for the given key.
		setVisible( Aku.enabled( "6" ) );

		final String show_profile = "Show Slice Area Profile";
		final String show_center_of_mass_line = "Show Center Of Mass Line";
		final String show_max_area_line = "Show Max Area Line";
		final String show_labels = "Show Labels";
		
		final String areaProf = "areaProf";
		final String areaCofMass = "areaCofMass";
		final String areaMax = "areaMax";
		final String areaLabels = "areaLabels";
		
		// Maps each visible label to its preference key; the listener finds the key by looking up
		// the clicked button's text, so renaming an item's label without changing its map entry
		// breaks saving.
		HashMap<String, String> longToShort = new HashMap<String, String>();
		longToShort.put(show_profile, areaProf);
		longToShort.put(show_center_of_mass_line, areaCofMass);
		longToShort.put(show_max_area_line, areaMax);
		longToShort.put(show_labels, areaLabels);
		
		// A single listener instance is shared by all four items.
		RepaintAndSavePrefsItemListener repaintListener = new RepaintAndSavePrefsItemListener(longToShort);
		
		// The profile itself defaults to hidden (false) when no preference is stored, while the
		// other three elements default to shown (true).
		JCheckBoxMenuItem slice_area_profile = new JCheckBoxMenuItem( show_profile, proxy.getPrefs().getBoolean(areaProf, false) );
		addMenuItem( AkuGuiItem.SLICE_AREA_PROFILE, slice_area_profile );

		JCheckBoxMenuItem slice_area_center_of_mass_solid = new JCheckBoxMenuItem( show_center_of_mass_line, proxy.getPrefs().getBoolean(areaCofMass, true) );
		addMenuItem( AkuGuiItem.SLICE_AREA_CENTER_OF_MASS_LINE, slice_area_center_of_mass_solid );

		JCheckBoxMenuItem slice_area_max_area_line = new JCheckBoxMenuItem( show_max_area_line, proxy.getPrefs().getBoolean(areaMax, true) );
		addMenuItem( AkuGuiItem.SLICE_AREA_MAX_AREA_LINE, slice_area_max_area_line );

		JCheckBoxMenuItem slice_area_labels = new JCheckBoxMenuItem( show_labels, proxy.getPrefs().getBoolean(areaLabels, true) );
		addMenuItem( AkuGuiItem.SLICE_AREA_LABELS, slice_area_labels );
		
		// Listeners are attached only after the items are built with their stored states, so
		// setting the initial state does not trigger a save or a repaint.
		slice_area_profile.addItemListener(repaintListener);
		slice_area_center_of_mass_solid.addItemListener(repaintListener);
		slice_area_max_area_line.addItemListener(repaintListener);
		slice_area_labels.addItemListener(repaintListener);
	}

	/**
	 * The check box menu items in the Slice Area Profile Menu allow the user to turn on/off
	 * various elements to clear up the display.  Since the preference listener for these elements is the same in each
	 * case this class saves the state in the preferences and then calls repaint() on the current panel.
	 */
	public class RepaintAndSavePrefsItemListener implements ItemListener {

		/**
		 * Label-to-key map built by the enclosing menu's constructor.
		 */
		private HashMap<String,String> longToShort;

		/**
		 * The constructor.
		 * @param longToShort Maps each menu item label to its preference key.
		 */
		public RepaintAndSavePrefsItemListener(HashMap<String,String> longToShort) {
			this.longToShort = longToShort;
		}


		/**
		 * Saves the clicked item's new state under its preference key, then repaints the current
		 * panel.
		 */
		@Override
		public void itemStateChanged(ItemEvent e) {
			// SELECTED stores true and DESELECTED stores false; for example, unticking "Show
			// Labels" writes false under "areaLabels".
			boolean checked = (e.getStateChange() == ItemEvent.SELECTED);
			AbstractButton btn = (AbstractButton) e.getItem();
			String label = btn.getText();
			// The key is found by the button's visible text, so a label missing from the map gives
			// a null key here.
			proxy.getPrefs().putBoolean(longToShort.get(label), checked);
			proxy.getCurrentPanel().repaint();
		}
	}

}
