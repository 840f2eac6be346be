/*
 * Builds the "Show/Hide" menu: it creates check-box and plain items, registers each under an
 * AkuGuiItem key, and adds two submenus. Once every item exists, it attaches listeners that
 * repaint the current panel, reset tool state, or write a preference. Several items take their
 * first state from saved preferences, and the listeners write to those same keys, so those choices
 * carry over between runs. The nested listener classes open colour dialogs and store the picked
 * colour. They also keep the board-fill and background-pattern items in step with high-quality
 * rendering.
 */
package hui.surf.editor.menu;

import hui.surf.core.Aku;
import hui.surf.core.AkuPrefs;
import hui.surf.core.AkuPrefsEnum;
import hui.surf.editor.ShaperFrame2;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 *<pre>
 * This allows the user to turn on or off various parts of the GUI.
 *</pre>
 */
public class AkuOptionsMenu extends AkuMenu
{
    private static final long serialVersionUID = 1L;

    /**
     * All items are built and registered first and listeners are attached only afterwards, because
     * some listeners need references to items that are created later in the method.
     */
    public AkuOptionsMenu(ShaperFrame2.ShaperFrameProxy proxy, AkuShaperMenuBar parent) throws NoSuchGUIElementException
    {
        super("Show/Hide", proxy, parent);
        this.proxy = proxy;

        // These two listener instances are shared by several items below; a second pair is created
        // further down for another group of items.
        RepaintCurentPanelItemListener repainter = new RepaintCurentPanelItemListener(proxy);
        ResetToolStateItemListener reseter = new ResetToolStateItemListener(proxy);

        JCheckBoxMenuItem showPoints = new JCheckBoxMenuItem("Show Points", true);
        addMenuItem(AkuGuiItem.SHOW_POINTS, showPoints);
        JCheckBoxMenuItem showGuidePoints = new JCheckBoxMenuItem("Show Guide Points", true);
        addMenuItem(AkuGuiItem.SHOW_GUIDE_POINTS, showGuidePoints);
        // The initial state comes from the saved SHOW_ORIGINAL_BOARD preference and defaults to
        // true. Its listener below is given the same key and this item.
        JCheckBoxMenuItem showGhostLine = new JCheckBoxMenuItem("Show Original Board",
                                                                Aku.prefs.getBoolean(AkuPrefs.SHOW_ORIGINAL_BOARD,
                                                                                     true));
        addMenuItem(AkuGuiItem.GHOST_LINE, showGhostLine);
        JCheckBoxMenuItem showGhostBoard = new JCheckBoxMenuItem("Show Ghost Board", true);
        addMenuItem(AkuGuiItem.GHOST_BOARD, showGhostBoard);

        JCheckBoxMenuItem showFinsOption = new JCheckBoxMenuItem("Show Fins", true);
        addMenuItem(AkuGuiItem.SHOW_FINS, showFinsOption);
        JCheckBoxMenuItem showRailProfile = new JCheckBoxMenuItem("Show Rail Profile", false);
        addMenuItem(AkuGuiItem.SHOW_RAIL_PROFILE, showRailProfile);

        // The slice-area and foot-marks entries are submenus registered under their own keys
        // through registerMenu, not check items added through addMenuItem.
        SliceAreaProfileMenu sliceAreaProfileMenu = new SliceAreaProfileMenu(proxy);
        registerMenu(AkuGuiItem.SLICE_AREA_MENU, sliceAreaProfileMenu);

        JCheckBoxMenuItem showLine = new JCheckBoxMenuItem("Show Horizontal Line", false);
        addMenuItem(AkuGuiItem.SHOW_HORIZONTAL_LINE, showLine);
        JCheckBoxMenuItem showCenterOfMass = new JCheckBoxMenuItem("Show Center of Mass", false);
        addMenuItem(AkuGuiItem.SHOW_CENTER_OF_MASS, showCenterOfMass);
        JCheckBoxMenuItem showNoseslideValue = new JCheckBoxMenuItem("Show Sliding Info", true);
        addMenuItem(AkuGuiItem.SHOW_SLIDING_INFO, showNoseslideValue);
        FootMarksMenu footMarksMenu = new FootMarksMenu(proxy);
        registerMenu(AkuGuiItem.FOOT_MARKS_MENU, footMarksMenu);

        // The initial check and the visibility both follow the same Aku.enabled test. When it is
        // false the item is hidden and unchecked, but it is still registered and still gets a
        // listener.
        JCheckBoxMenuItem showRailThickness =
            new JCheckBoxMenuItem("Show Rail Thickness", Aku.enabled("7"));
        showRailThickness.setVisible(Aku.enabled("7"));
        addMenuItem(AkuGuiItem.SHOW_RAIL_THICKNESS, showRailThickness);

        JCheckBoxMenuItem showImageOption = new JCheckBoxMenuItem("Show Image Board", true);
        addMenuItem(AkuGuiItem.SHOW_IMAGE_BOARD, showImageOption);
        JCheckBoxMenuItem showDimensions = new JCheckBoxMenuItem("Show Dimensions Panel", true);
        addMenuItem(AkuGuiItem.SHOW_DIMENSIONS_PANEL, showDimensions);
        JCheckBoxMenuItem showPanToolBar = new JCheckBoxMenuItem("Show Pan ToolBar", true);
        addMenuItem(AkuGuiItem.SHOW_PAN_TOOLBAR, showPanToolBar);

        // new menu items for displaying outline stuff
        JCheckBoxMenuItem hideOutlineSliceLines = new JCheckBoxMenuItem("Show Slice Lines (Outline)", true);
        addMenuItem(AkuGuiItem.SHOW_OUTLINE_SLICE_LINES, hideOutlineSliceLines);
        JCheckBoxMenuItem hideOutlineCenterLine = new JCheckBoxMenuItem("Show Center Line (Outline)", true);
        addMenuItem(AkuGuiItem.SHOW_OUTLINE_CENTER_LINE, hideOutlineCenterLine);

        // Created in every case, but registered only in the machine version. Its state is read
        // from the ShowFileMadePopup preference, which is the key ShowFileMadeItemListener writes.
        JCheckBoxMenuItem showFileMade = new JCheckBoxMenuItem("Show File Made Popup",
                                                               proxy.getPrefs().getBoolean("ShowFileMadePopup",
                                                                                           true));
        
        // The same isMachineVersion check guards the listener further down, so outside the machine
        // version this item gets neither registration nor listener.
        if (proxy.isMachineVersion())
        {
            try
            {
                proxy.getPrefs().keys();
            }
            catch (BackingStoreException e)
            {
                // A BackingStoreException is only logged; the item is still registered on the next
                // line.
                Aku.log.severe("Error creating ShowFileMade Popup" + e.getLocalizedMessage());
            }
            addMenuItem(AkuGuiItem.SHOW_FILE_MADE_POPUP, showFileMade);
        }

        // The separator sits after everything added so far and divides the show/hide toggles from
        // the rendering and colour options.
        this.add(new JSeparator());

        // The HighQualityRendering preference (default true) seeds both this item and Show Board
        // Filled, which HighQualityRenderingMadeItemListener keeps in step. Show Background
        // Pattern starts unchecked whatever the preference says.
        boolean enabled = proxy.getPrefs().getBoolean("HighQualityRendering", true);
        JCheckBoxMenuItem highQualityRendering = new JCheckBoxMenuItem("High Quality Rendering", enabled);
        addMenuItem(AkuGuiItem.HIGH_QUALITY_RENDERING, highQualityRendering);

        JCheckBoxMenuItem showBackgroundPatternItem = new JCheckBoxMenuItem("Show Background Pattern", false);
        addMenuItem(AkuGuiItem.SHOW_BACKGROUND_PATTERN, showBackgroundPatternItem);
        JCheckBoxMenuItem showBoardFilledItem = new JCheckBoxMenuItem("Show Board Filled", enabled);
        addMenuItem(AkuGuiItem.SHOW_BOARD_FILLED, showBoardFilledItem);

        JMenuItem backColorOption = new JMenuItem("Background Color");
        addMenuItem(AkuGuiItem.BACKGROUND_COLOR, backColorOption);

        JMenuItem backColorOfBayOption = new JMenuItem("Background Color of Bay");
        addMenuItem(AkuGuiItem.BAY_BACKGROUND_COLOR, backColorOfBayOption);

        JMenuItem boardColorOption = new JMenuItem("Board Color");

        // The state is read from WARN_IF_INVALID_FILEPATH, the same key
        // CheckFileNameValidityItemListener writes, so the box shows the saved setting.
        boolean state = AkuPrefsEnum.WARN_IF_INVALID_FILEPATH.getBool(Aku.prefs);
        JCheckBoxMenuItem fileNameValidity = new JCheckBoxMenuItem("Validate File Names", state);
        addMenuItem(AkuGuiItem.FILENAME_VALIDITY_CHECK, fileNameValidity);

        // The modifier adds 1, the Swing Shift mask, to the platform shortcut mask, giving
        // Shift+shortcut with P, G and R.
        showPoints.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, 1 + Aku.SHORTCUT_MASK));
        showGuidePoints.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, 1 + Aku.SHORTCUT_MASK));
        showRailProfile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, 1 + Aku.SHORTCUT_MASK));

        showPoints.addItemListener(reseter);
        showGuidePoints.addItemListener(reseter);
        // This listener gets the preference key and the item it belongs to, unlike the shared
        // repaint and reset listeners.
        showGhostLine
                .addItemListener(new ResetToolStateSaveToPreferencesItemListener(proxy,
                                                                                 AkuPrefs.SHOW_ORIGINAL_BOARD,
                                                                                 showGhostLine));
        showGhostBoard.addItemListener(repainter);
        showFinsOption.addItemListener(repainter);
        showRailProfile.addItemListener(repainter);

        // This second pair of listener instances serves the next group of items. Show Rail
        // Thickness still uses the first reset listener.
        RepaintCurentPanelItemListener repainter2 = new RepaintCurentPanelItemListener(proxy);
        ResetToolStateItemListener reseter2 = new ResetToolStateItemListener(proxy);

        showLine.addItemListener(repainter2);
        showCenterOfMass.addItemListener(reseter2);
        showNoseslideValue.addItemListener(reseter2);
        showRailThickness.addItemListener(reseter);

        showImageOption.addItemListener(repainter2);
        showDimensions.addItemListener(new ResetToolStateShowHideDimPanelItemListener(proxy));
        showPanToolBar.addItemListener(new ResetToolStateShowHidePanToolBarlItemListener(proxy));
        // One listener instance is shared by both outline items.
        ResetToolStateIfBoardExistsItemListener outlineReseter = new ResetToolStateIfBoardExistsItemListener(proxy);
        hideOutlineSliceLines.addItemListener(outlineReseter);
        hideOutlineCenterLine.addItemListener(outlineReseter);

        if (proxy.isMachineVersion())
            showFileMade.addItemListener(new ShowFileMadeItemListener(proxy, showFileMade));

        // High-quality rendering has two listeners: the shared repaint listener, and one that
        // stores the preference and drives the fill and pattern items.
        highQualityRendering.addItemListener(repainter);
        highQualityRendering.addItemListener(new HighQualityRenderingMadeItemListener(proxy, showBoardFilledItem,
                                                                                      showBackgroundPatternItem));

        showBackgroundPatternItem.addItemListener(repainter);
        showBoardFilledItem.addItemListener(repainter);

        backColorOption.addActionListener(new BackgroundColorActionListener(proxy));

        backColorOfBayOption.addActionListener(new BayBackgroundColorActionListener(proxy));

        boardColorOption.addActionListener(new BoardColorActionListener(proxy));

        fileNameValidity.addItemListener(new CheckFileNameValidityItemListener());
    }

    /**
     * Looks up the check state of the Show Points item by its key through the inherited
     * getSelected.
     */
    public boolean showPoints()
    {
        return this.getSelected(AkuGuiItem.SHOW_POINTS);
    }

    public class BoardColorActionListener implements ActionListener
    {
        ShaperFrame2.ShaperFrameProxy proxy;

        public BoardColorActionListener(ShaperFrame2.ShaperFrameProxy proxy)
        {
            this.proxy = proxy;
        }

        /**
         * The dialog always opens at black, not at the current board colour. A null result means
         * the dialog was cancelled and nothing changes. Otherwise every preference from
         * getBoardColorPreferences gets the same colour, and the current panel is repainted.
         */
        public void actionPerformed(ActionEvent e)
        {
            Preferences prefs = Aku.prefs;
            Color oldColor = Color.BLACK;
            Color boardColor = JColorChooser.showDialog(proxy.getFrame(), "Choose Board Color", oldColor);
            if (boardColor != null)
            {
                for (AkuPrefsEnum p : AkuPrefsEnum.getBoardColorPreferences())
                    p.set(prefs, boardColor);
                proxy.getCurrentPanel().repaint();
            }
        }
    }

    public class BayBackgroundColorActionListener implements ActionListener
    {
        ShaperFrame2.ShaperFrameProxy proxy;

        public BayBackgroundColorActionListener(ShaperFrame2.ShaperFrameProxy proxy)
        {
            this.proxy = proxy;
        }

        public void actionPerformed(ActionEvent e)
        {
            // The dialog starts at white. A null result means cancel, which leaves both the
            // preference and the bay editor unchanged.
            Color backgroundColor =
                JColorChooser.showDialog(proxy.getFrame(), "Bay Background Color", Color.white);
            if (backgroundColor != null)
            {
                // The colour is stored under BAY_BACKGROUND_COLOR and then pushed straight to the
                // bay panel's editor.
                AkuPrefs.setColor(AkuPrefs.BAY_BACKGROUND_COLOR, backgroundColor);
                proxy.getBayPanel().getEditor().setBackgroundColor(backgroundColor);
            }
        }
    }

    public class BackgroundColorActionListener implements ActionListener
    {
        ShaperFrame2.ShaperFrameProxy proxy;

        public BackgroundColorActionListener(ShaperFrame2.ShaperFrameProxy proxy)
        {
            this.proxy = proxy;
        }

        public void actionPerformed(ActionEvent e)
        {
            Color backgroundColor =
                JColorChooser.showDialog(proxy.getFrame(), "Background Color", Color.white);
            // Only a chosen colour is stored under BACKGROUND_COLOR and applied through the proxy;
            // cancel returns null and skips both steps.
            if (backgroundColor != null)
            {
                AkuPrefs.setColor(AkuPrefs.BACKGROUND_COLOR, backgroundColor);
                proxy.setBackgroundColor(backgroundColor);
            }
        }
    }

    public class CheckFileNameValidityItemListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            // SELECTED maps to true and DESELECTED to false; the result is written under the key
            // the constructor reads for the initial state.
            Boolean newState = new Boolean(e.getStateChange() == ItemEvent.SELECTED);
            AkuPrefsEnum.WARN_IF_INVALID_FILEPATH.set(Aku.prefs, newState);
        }
    }

    /**
     * Ties the board-fill and background-pattern items to the high-quality rendering item and
     * saves that item's state under HighQualityRendering.
     */
    public class HighQualityRenderingMadeItemListener implements ItemListener
    {
        ShaperFrame2.ShaperFrameProxy proxy;
        JCheckBoxMenuItem showBoardFillMenuItem;
        JCheckBoxMenuItem showBackgroundPatternMenuItem;

        public HighQualityRenderingMadeItemListener(ShaperFrame2.ShaperFrameProxy proxy,
                                                    JCheckBoxMenuItem showBoardFillMenuItem,
                                                    JCheckBoxMenuItem showBackgroundPatternMenuItem)
        {
            this.proxy = proxy;
            this.showBoardFillMenuItem = showBoardFillMenuItem;
            this.showBackgroundPatternMenuItem = showBackgroundPatternMenuItem;
        }

        public void itemStateChanged(ItemEvent e)
        {
            boolean isSelected = e.getStateChange() == ItemEvent.SELECTED;
            proxy.getPrefs().putBoolean("HighQualityRendering", isSelected);
            // Swing fires an item event when setSelected actually changes the state, so each
            // item's own repaint listener runs too. For example, unchecking high quality stores
            // false and unchecks both items, and each of them repaints. Both can still be changed
            // by hand afterwards.
            showBoardFillMenuItem.setSelected(isSelected);
            showBackgroundPatternMenuItem.setSelected(isSelected);
        }
    }

    public class ShowFileMadeItemListener implements ItemListener
    {
        ShaperFrame2.ShaperFrameProxy proxy;
        JCheckBoxMenuItem menuItem;

        public ShowFileMadeItemListener(ShaperFrame2.ShaperFrameProxy proxy, JCheckBoxMenuItem menuItem)
        {
            this.proxy = proxy;
            this.menuItem = menuItem;
        }

        public void itemStateChanged(ItemEvent e)
        {
            boolean isSelected = e.getStateChange() == ItemEvent.SELECTED;
            // The state is stored under ShowFileMadePopup, the key the constructor reads when it
            // creates the item.
            proxy.getPrefs().putBoolean("ShowFileMadePopup", isSelected);
            // The event came from this same item, so it already holds this state, and setSelected
            // fires no further event.
            this.menuItem.setSelected(isSelected);
        }
    }
}
