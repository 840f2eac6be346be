package hui.surf.core;

public final class Enabled {
	/**
	 * Enable traditional zoom in/out behavior using mouse wheel. 
	 */
	public static final boolean TRADITIONAL_ZOOM = false;
	
	/**
	 * If true, the tool bar shows a pan tool.
	 */
	public static final boolean PAN_TOOL_BAR = true;
	
	/**
	 * If true, DesignManager enables a generic popup menu while in Record Panel.
	 */
	public static final boolean GENERAL_POPUP_MENU = false;
	
	/**
	 * Enables the use of the new GuidePoints object in place of previous GuideGroup.
	 */
	public static final boolean NEW_GUIDE_POINTS = false;
	
	/**
	 * Enables the loading of Design Manager in a worker.
	 */
	public static final boolean CONCURRENT_DESIGN_MANAGER_LOADING = true;

}
