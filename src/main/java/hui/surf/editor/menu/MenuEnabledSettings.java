/*
 * Holds, for each editor panel, which GUI items are switched on, as a map from AkuGuiItem to a
 * flag plus the MenuState it belongs to. Eight shared instances are built once when the class
 * loads. Each factory first gives every show/hide item a default and then overrides a short list,
 * so the later put wins. Callers read a flag with get, which throws for items that were never put,
 * and can walk all keys with getIterator.
 */
package hui.surf.editor.menu;

import java.util.HashMap;
import java.util.Iterator;

public class MenuEnabledSettings {
	public static final MenuEnabledSettings outlinePanel   = createOutlinePanelSettings();
	public static final MenuEnabledSettings slicePanel     = createSlicePanelSettings();
	public static final MenuEnabledSettings topPanel       = createTopPanelSettings();
	public static final MenuEnabledSettings bottomPanel    = createBottomPanelSettings();
	public static final MenuEnabledSettings bayPanel       = createBayPanelSettings();
	public static final MenuEnabledSettings machinePanel   = createMachinePanelSettings();
	public static final MenuEnabledSettings machineParametersPanel = createMachineParametersPanelSettings();
	public static final MenuEnabledSettings boardInfoPanel = createBoardInfoPanelSettings();


	/**
	 * An item absent from this map is unknown to the panel rather than off, and get reports it
	 * with an exception instead of false.
	 */
	private HashMap<AkuGuiItem, Boolean> settings = new HashMap<AkuGuiItem, Boolean>();

	/**
	 * Set once in the constructor and returned unchanged by getState.
	 */
	private MenuState state;

	/**
	 * Example: SHOW_RAIL_THICKNESS ends false whatever the first loop gave it, because the second
	 * loop runs later and put replaces the earlier flag.
	 */
	private static MenuEnabledSettings createOutlinePanelSettings() {
		MenuEnabledSettings outlineSet = new MenuEnabledSettings(MenuState.OUTLINE_PANEL);
		for (AkuGuiItem akuguiitem : AkuGuiItem.getShowHideMenuItems) {
			outlineSet.put(akuguiitem, true);
		}
		for (AkuGuiItem akuguiitem : new AkuGuiItem[]{	// show / hide menu
				AkuGuiItem.SHOW_RAIL_THICKNESS,
				AkuGuiItem.SHOW_RAIL_PROFILE,
				AkuGuiItem.SHOW_FILE_MADE_POPUP }) {
			outlineSet.put(akuguiitem, false);
		}
		return outlineSet;
	}

		/**
		 * Starts with every show/hide item on and turns eight items off, including the slice area
		 * and foot marks entries.
		 */
		static MenuEnabledSettings createSlicePanelSettings() {
			MenuEnabledSettings sliceSettings = new MenuEnabledSettings(MenuState.SLICE_PANEL);
			for (AkuGuiItem akuguiitem : AkuGuiItem.getShowHideMenuItems) {
				sliceSettings.put(akuguiitem, true);
			}
			for (AkuGuiItem akuguiitem : new AkuGuiItem[]{	// show / hide menu
					AkuGuiItem.SLICE_AREA_MENU,
					AkuGuiItem.SHOW_FINS,
					AkuGuiItem.FOOT_MARKS_MENU,
					AkuGuiItem.SHOW_RAIL_PROFILE,
					AkuGuiItem.SHOW_IMAGE_BOARD,
					AkuGuiItem.SHOW_OUTLINE_SLICE_LINES,
					AkuGuiItem.SHOW_OUTLINE_CENTER_LINE,
					AkuGuiItem.SHOW_FILE_MADE_POPUP }) {
				sliceSettings.put(akuguiitem, false);
			}
			return sliceSettings;
		}
	
		/**
		 * Top and bottom settings turn off the same five items and differ only in their MenuState.
		 */
		private static MenuEnabledSettings createTopPanelSettings() {
			MenuEnabledSettings topSet = new MenuEnabledSettings(MenuState.TOP_PANEL);
			for (AkuGuiItem akuguiitem : AkuGuiItem.getShowHideMenuItems) {
				topSet.put(akuguiitem, true);
			}
			for (AkuGuiItem akuguiitem : new AkuGuiItem[]{	// show / hide menu
					AkuGuiItem.SHOW_FINS,
					AkuGuiItem.SHOW_RAIL_THICKNESS,
					AkuGuiItem.SHOW_OUTLINE_SLICE_LINES,
					AkuGuiItem.SHOW_OUTLINE_CENTER_LINE,
					AkuGuiItem.SHOW_FILE_MADE_POPUP }) {
				topSet.put(akuguiitem, false);
			}
			return topSet;
		}
	
		private static MenuEnabledSettings createBottomPanelSettings() {
			MenuEnabledSettings bottomSet = new MenuEnabledSettings(MenuState.BOTTOM_PANEL);
			for (AkuGuiItem akuguiitem : AkuGuiItem.getShowHideMenuItems) {
				bottomSet.put(akuguiitem, true);
			}
			for (AkuGuiItem akuguiitem : new AkuGuiItem[]{	// show / hide menu
					AkuGuiItem.SHOW_FINS,
					AkuGuiItem.SHOW_RAIL_THICKNESS,
					AkuGuiItem.SHOW_OUTLINE_SLICE_LINES,
					AkuGuiItem.SHOW_OUTLINE_CENTER_LINE,
					AkuGuiItem.SHOW_FILE_MADE_POPUP }) {
				bottomSet.put(akuguiitem, false);
			}
			return bottomSet;
		}
		
		/**
		 * Inverted default: every show/hide item starts off and only the listed items are turned
		 * on, which may add keys that the show/hide list lacks.
		 */
		private static MenuEnabledSettings createBayPanelSettings() {
			MenuEnabledSettings baySet = new MenuEnabledSettings(MenuState.BAY_PANEL);
			for (AkuGuiItem akuguiitem : AkuGuiItem.getShowHideMenuItems) { // show - hide
				baySet.put(akuguiitem, false);
			}
			for (AkuGuiItem akuguiitem : new AkuGuiItem[]{	// show / hide menu
					AkuGuiItem.BAY_BACKGROUND_COLOR,
					AkuGuiItem.FILENAME_VALIDITY_CHECK
			}	) {
				baySet.put(akuguiitem, true);
			}
			return baySet;
		}
		
		private static MenuEnabledSettings createMachinePanelSettings() {
			MenuEnabledSettings machSet = new MenuEnabledSettings(MenuState.BAY_PANEL);
			for (AkuGuiItem akuguiitem : AkuGuiItem.getShowHideMenuItems) { // show - hide
				machSet.put(akuguiitem, false);
			}
			for (AkuGuiItem akuguiitem : new AkuGuiItem[]{	// show / hide menu
					AkuGuiItem.SHOW_RAIL_PROFILE, 
					AkuGuiItem.SHOW_SLIDING_INFO,
					AkuGuiItem.SHOW_DIMENSIONS_PANEL,
					AkuGuiItem.SHOW_PAN_TOOLBAR,
					AkuGuiItem.HIGH_QUALITY_RENDERING,
					AkuGuiItem.SHOW_BACKGROUND_PATTERN,
					AkuGuiItem.SHOW_BOARD_FILLED,
					AkuGuiItem.BACKGROUND_COLOR,
					AkuGuiItem.FILENAME_VALIDITY_CHECK
					
			}	) {
				machSet.put(akuguiitem, true);
			}
			return machSet;
		}
		
		/**
		 * Matches the machine panel settings except that SHOW_FILE_MADE_POPUP is also turned on.
		 */
		private static MenuEnabledSettings createMachineParametersPanelSettings() {
			MenuEnabledSettings machParamsSet = new MenuEnabledSettings(MenuState.BAY_PANEL);
			for (AkuGuiItem akuguiitem : AkuGuiItem.getShowHideMenuItems) { // show - hide
				machParamsSet.put(akuguiitem, false);
			}
			for (AkuGuiItem akuguiitem : new AkuGuiItem[]{	// show / hide menu
					AkuGuiItem.SHOW_RAIL_PROFILE, 
					AkuGuiItem.SHOW_SLIDING_INFO,
					AkuGuiItem.SHOW_DIMENSIONS_PANEL,
					AkuGuiItem.SHOW_PAN_TOOLBAR,
					AkuGuiItem.HIGH_QUALITY_RENDERING,
					AkuGuiItem.SHOW_BACKGROUND_PATTERN,
					AkuGuiItem.SHOW_BOARD_FILLED,
					AkuGuiItem.BACKGROUND_COLOR,
					AkuGuiItem.SHOW_FILE_MADE_POPUP,
					AkuGuiItem.FILENAME_VALIDITY_CHECK
			}	) {
				machParamsSet.put(akuguiitem, true);
			}
			return machParamsSet;
		}
		
		/**
		 * Every show/hide item is off and nothing else is put, so get throws for any other item on
		 * this panel.
		 */
		private static MenuEnabledSettings createBoardInfoPanelSettings() {
			MenuEnabledSettings boardInfoSet = new MenuEnabledSettings(MenuState.BOARDINFO_PANEL);
			for (AkuGuiItem akuguiitem : AkuGuiItem.getShowHideMenuItems) { // show - hide
				boardInfoSet.put(akuguiitem, false);
			}
			return boardInfoSet;
		}
	
	public MenuEnabledSettings(MenuState state) {
		this.state = state;
	}

	/**
	 * A null lookup can only mean the key was never put, because put takes a primitive boolean and
	 * so never stores null.
	 */
	public boolean get(AkuGuiItem akuguiitem) throws NoSuchGUIElementException {
		Boolean isOn = this.settings.get(akuguiitem);
		if (isOn == null) {
			throw new NoSuchGUIElementException("MenuItem not found: " + akuguiitem);
		}
		return isOn.booleanValue();
	}

	/**
	 * Iterates the live key set of a HashMap, so the order is unspecified, and putting a new key
	 * while iterating makes this iterator fail.
	 */
	public Iterator<AkuGuiItem> getIterator() {
		return settings.keySet().iterator();
	}

	public MenuState getState() {
		return this.state;
	}

	/**
	 * Replaces any earlier flag for the key, so each key appears once and size counts distinct
	 * items.
	 */
	public void put(AkuGuiItem akuguiitem, boolean isEnabled) {
		if (settings.containsKey(akuguiitem)) {
			settings.remove(akuguiitem);
		}
		settings.put(akuguiitem, isEnabled);
	}

	public int size() {
		return settings.size();
	}
}
