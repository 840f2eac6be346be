/*
 * Holds global boolean switches that turn optional editor features on or off. SCANNING and
 * RAIL_THICKNESS are not final, so other code may change them while running; every other switch is
 * a final constant that can only change by editing this class.
 */
package hui.surf.editor;

// Feature switches

public final class Experimental
{
    // 3D scanning?
    static public boolean SCANNING = false;

    // rail thickness?
    static public boolean RAIL_THICKNESS = true;

    // license testing
    static public final boolean LICENSE_TESTING = false;


    // file formats to read
    static public final boolean READ_SRF_FILES = true;
    /**
     * Unlike SRF reading above, DXF reading is off, and being final it stays off for the whole
     * run.
     */
    static public final boolean READ_DXF_FILES = false;

    // blank diff histogram analysis
    static public final boolean SHOW_BLANK_DIFF_HISTOGRAM = false;

    // show news feed pane
    static public final boolean SHOW_NEWS_FEED = false;

    // normals ...
    static public final boolean NORMALS = false;

    // guide points on added slice?
    static public final boolean GUIDE_PTS_ON_ADDED_SLICE = false;

    // start rail angle
    static public final boolean SHOW_START_RAIL_ANGLE_FIELD = true;

    // bottom panel for rails
    static public final boolean SHOW_BOTTOM_RAIL_PANEL = false;


    // bikini ...
    static public final boolean SHOW_BIKINI = true;

    // new tail chop ...
    static public final boolean NEW_TAIL_CHOP = false;

    // actuation/fins ...
    static public final boolean ACTUATORS = true;

    // board color selection ...
    static public final boolean ENABLE_BOARD_COLOR_SELECTION = false;

    // warn invalid filenames?
    static public final boolean WARN_ON_INVALID_FILENAMES = true;

}
