/*
 * Builds the editor's tabbed set of drawing panels for one frame, and writes the frame's board to
 * a text file or a serialized file. The constructor creates every panel and adds the tabs in a
 * fixed order, whose positions must equal the tab index constants. It also registers a
 * shortcut-mask+Shift+Alt+digit keystroke for each tab on the frame's root pane. Two change
 * listeners react to tab switches: one turns the 3D panel on or off, and the other resets tools,
 * the dimension panel, undo buttons, the user message and the menus for the new panel. Callers
 * reach the shown panel and its curve through getCurrentPanel and getDisplayedCurve, which cast
 * the selected tab to a DrawPanel.
 */
package hui.surf.editor;

import hui.surf.board.BoardShape;
import hui.surf.board.geom.Slice;
import hui.surf.core.Aku;
import hui.surf.editor3D.ThreeDEditorPanel;
import hui.surf.geom.CurvePoint;
import hui.surf.geom.ICurve;

import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The main container of all the panels or canvasses that do the 3D to 2D representation. Panels are implemented as tabs.
 * 
 * @see SlicePanel
 * @see OutlinePanel
 * @see ProfilePanel
 * @see BottomRailPanel
 * @see MachinePanel
 * @see MachineParametersPanel
 * @see BoardInfoPanel
 * @see ThreeDEditorPanel
 */

public class Shaper extends JTabbedPane {
	static Color backgroundColor;
	/**
	 * The tab index constants must match the order in which the constructor adds tabs, since
	 * getDisplayedCurve, the listeners and tabIndexToAkuPanelsMap all compare them with
	 * getSelectedIndex.
	 */
	public static final int OUTLINE_PANEL_TAB_INDEX = 0;
	public static final int SLICE_PANEL_TAB_INDEX = 1;
	public static final int TOP_PANEL_TAB_INDEX = 2;
	public static final int BOTTOM_PANEL_TAB_INDEX = 3;
	/**
	 * Negative, since the bottom rail panel has no tab.
	 */
	public static final int BOTTOM_RAIL_PANEL_TAB_INDEX = -1;
	public static final int THREE_D_PANEL_TAB_INDEX = 4;
	public static final int MACHINE_PANEL_TAB_INDEX = 5;
	public static final int MACHINE_PARAMETERS_PANEL_TAB_INDEX = 6;
	public static final int BOARD_INFO_PANEL_TAB_INDEX = 7;
    /**
     * Each tab's tooltip starts with this text, followed by the Shift, Alt and digit part built in
     * addShortcutKeyTab.
     */
    private static final String PANEL_TOOL_TIP_PREFIX = "Select this panel by pressing Command+"; 
	
    private BoardInfoPanel boardInfoPanel;
	private hui.surf.editor.ProfilePanel botProfilePanel;
	private hui.surf.editor.BottomRailPanel botRailPanel;
	// Convenience reference, since getParent() cast gets called over and over.
	private ShaperFrame2 frame;
	private MachinePanel machinePanel;
	private MachineParametersPanel machineParametersPanel;

	protected hui.surf.editor.ShaperFrame2.GUIManager menuManager;
	
	/**
	 * Indexed by digit, so entry n is the key code of number key n, used when building a tab's
	 * accelerator.
	 */
	private int[] numberKeyEventCodes = {KeyEvent.VK_0, KeyEvent.VK_1, KeyEvent.VK_2, KeyEvent.VK_3, KeyEvent.VK_4,
			KeyEvent.VK_5, KeyEvent.VK_6, KeyEvent.VK_7, KeyEvent.VK_8, KeyEvent.VK_9};
	private OutlinePanel outlinePanel;
	private String PANE_TITLE_KEY_SUFFIX = null;
	private JCheckBoxMenuItem showPointsCB;
	private hui.surf.editor.SlicePanel slicesPanel;
	/**
	 * Maps each tab index constant, including the tab-less bottom rail value -1, to the AkuPanels
	 * id that setPanelMenuState passes to the menu manager.
	 */
	private HashMap<Integer, AkuPanels> tabIndexToAkuPanelsMap;
	private ThreeDEditorPanel threeDPanel;
	private hui.surf.editor.ProfilePanel topProfilePanel;

    /**
	 * @param frame the frame holding this pane
	 * @param slicePanelIndex the initial slice index of the slice panel, used only when the frame has a board
	 * @param menuManager manages the menu state of the active panel
	 */
	public Shaper(ShaperFrame2 frame, int slicePanelIndex, hui.surf.editor.ShaperFrame2.GUIManager menuManager) {
		this.frame = frame;
		this.menuManager = menuManager;
		BoardShape board = frame.getBoard();
		
		// The map must be filled before setPanelMenuState can run, since getCurrentPanelID throws
		// for any index it lacks.
		initTabIndexToAkuPanelMap();
		
		// Whenever the frame gains focus, the selected panel takes it, so input goes to the shown
		// panel rather than to the frame.
		frame.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				getCurrentPanel().grabFocus();
			}
		});
		
		// Determine the appropriate slice index
		if (board == null) {
			// Without a board the caller's slice index is ignored and the slice panel starts at 0.
			slicePanelIndex = 0;
		}
		
		createPanels(frame, slicePanelIndex);
		// Board Info is a tab of its own, so it opts out of the frame's dimension panel;
		// PanelChangeListener checks isShowDimensionPanel on every switch.
		boardInfoPanel.setShowDimensionPanel(false);
        // Key numbers start at 1 and rise by one per tab, so Outline gets digit 1 and Board Info
        // digit 8, while tab indexes start at 0; the key listener keeps the tab index, so the
        // digit only picks the keystroke.
        int panelTabNumber = 1;
		String keySuffix = PANEL_TOOL_TIP_PREFIX; 
		addShortcutKeyTab("Outline", PANE_TITLE_KEY_SUFFIX, outlinePanel,   OUTLINE_PANEL_TAB_INDEX,   panelTabNumber++, keySuffix);
		addShortcutKeyTab("Slices",  PANE_TITLE_KEY_SUFFIX, slicesPanel,    SLICE_PANEL_TAB_INDEX,     panelTabNumber++, keySuffix);
		addShortcutKeyTab("Top",     PANE_TITLE_KEY_SUFFIX, topProfilePanel, TOP_PANEL_TAB_INDEX,      panelTabNumber++, keySuffix);
		addShortcutKeyTab("Bottom",  PANE_TITLE_KEY_SUFFIX, botProfilePanel, BOTTOM_PANEL_TAB_INDEX,   panelTabNumber++, keySuffix);
		addShortcutKeyTab("The Bay", PANE_TITLE_KEY_SUFFIX, threeDPanel,  THREE_D_PANEL_TAB_INDEX,  panelTabNumber++, keySuffix);
		addChangeListener(new ChangeListener() {
			// Activate the 3D panel when its tab is selected, deactivate it otherwise.
			public void stateChanged(ChangeEvent ev) {
				JTabbedPane tabbedPane = (JTabbedPane) ev.getSource();
				// Any tab other than index 4 deactivates the 3D panel, including a switch between
				// two non-3D tabs, so onPanelDeactivated can be called many times in a row.
				if (THREE_D_PANEL_TAB_INDEX == tabbedPane.getSelectedIndex()) {
					threeDPanel.onPanelActivated();
				} else {
					threeDPanel.onPanelDeactivated();
				}
			}
		});
		addShortcutKeyTab("Machine", PANE_TITLE_KEY_SUFFIX, machinePanel, MACHINE_PANEL_TAB_INDEX, panelTabNumber++, keySuffix);
		addShortcutKeyTab("Machine Parameters", PANE_TITLE_KEY_SUFFIX, machineParametersPanel, MACHINE_PARAMETERS_PANEL_TAB_INDEX, panelTabNumber++, keySuffix);
		addShortcutKeyTab("Board Info", PANE_TITLE_KEY_SUFFIX, boardInfoPanel, BOARD_INFO_PANEL_TAB_INDEX, panelTabNumber++, keySuffix);
		// Registered only after all tabs are added, so the change event fired when the first tab
		// becomes selected does not reach it, and it never sees a half-built pane.
		addChangeListener(new PanelChangeListener());
	}

	/**
	 * Add a tab to this tabbed pane. Since there are only 10 number keys, only key indexes 0 to 9 get a shortcut.
	 * A PanelKeyActionListener catches and responds to the shortcut keystroke.
	 * 
	 * @param displayStr the tab's title
	 * @param panelName Used as a suffix to the displayStr.  Can be null.
	 * @param component the component shown when the tab is selected
	 * @param panelTabIndex an int defined by a constant defining the tab
	 * @param keyIndex used to assign the right mnemonic key 
	 * @param keySuffix what precedes the shortcut key for the alternative of clicking the tab.  Normally just the Command key but can be more.
	 */
	private void addShortcutKeyTab(String displayStr, String panelName, DrawPanel component, int panelTabIndex, int keyIndex, String keySuffix) {
		// An out-of-range index still gets a tab, with the plain prefix as tooltip, but gets no
		// title suffix and no keystroke, since there is no key code to look up.
		if (keyIndex < 0 || keyIndex > numberKeyEventCodes.length-1) {
			addTab(displayStr, null, component, keySuffix);
			return;
		}
		if (panelName != null) {
			// For example, title "Outline" with panelName " Panel" and keyIndex 1 would become
			// "Outline Panel1".
			displayStr = displayStr + panelName + Integer.toString(keyIndex);
		}
		String accelGetKey = "Shift+Alt+" + Integer.toString(keyIndex);
		// The tooltip is the caller's prefix followed by the Shift, Alt and digit part of the
		// keystroke.
		String panelTabKey = keySuffix + accelGetKey;
		addTab(displayStr, null, component, panelTabKey);
		// The keystroke is registered on the frame's root pane so it works anywhere in the window.
		JRootPane rootPane = getFrame().getRootPane();
		// The platform shortcut mask plus Shift and Alt is combined with the digit key, so
		// keyIndex 3 binds shortcut+Shift+Alt+3 to select the Top tab at tab index 2.
		final int kMask = Aku.SHORTCUT_MASK | InputEvent.SHIFT_MASK | InputEvent.ALT_DOWN_MASK;
		KeyStroke accelerator = KeyStroke.getKeyStroke(numberKeyEventCodes[keyIndex], kMask);
		rootPane.registerKeyboardAction(new PanelKeyActionListener(this, panelTabIndex), // retains the panel's numeric index
				accelerator, JComponent.WHEN_IN_FOCUSED_WINDOW);
	}
	
	// Round to three places after the decimal point, for readability of text files.
	// Warning answer is still a double but should be treated as having only three places after the decimal point.
	private double convert(double d) {
		// Math.round gives a long, which is cast back to double before dividing so that the
		// division is not integer division; for example, 12.34567 becomes 12345.67, rounds to
		// 12346 and yields 12.346.
		return ((double) Math.round(d * 1000) / 1000);
	}

	/**
	 * Every panel gets the frame so it can reach the board; both profile panels receive the same
	 * top and bottom UndoRedo pair, which is why PanelChangeListener refreshes both sets of
	 * buttons for either profile tab.
	 */
	private void createPanels(ShaperFrame2 frame, int sliceIndex) {
		outlinePanel = new OutlinePanel(frame);
		slicesPanel = new SlicePanel(frame, sliceIndex);
		hui.surf.editor.UndoRedo topUndoRedo = new hui.surf.editor.UndoRedo(frame);
		hui.surf.editor.UndoRedo bottomUndoRedo = new hui.surf.editor.UndoRedo(frame);
		topProfilePanel = new hui.surf.editor.ProfilePanel(frame, 1, topUndoRedo, bottomUndoRedo);
		botProfilePanel = new hui.surf.editor.ProfilePanel(frame, 0, topUndoRedo, bottomUndoRedo);
		// The bottom rail panel is never added as a tab here, hence its index of -1; its listener
		// resets its view every time it becomes visible.
		botRailPanel = new hui.surf.editor.BottomRailPanel(frame);

        botRailPanel.addComponentListener( new ComponentListener() {
			public void componentHidden(ComponentEvent arg0) {
			}
			public void componentMoved(ComponentEvent arg0) {
			}
			public void componentResized(ComponentEvent arg0) {
			}
			public void componentShown(ComponentEvent arg0) {
				// Reset the view whenever the panel is shown.
				botRailPanel.resetCurrentView();
			}
		});
		
        machinePanel = new MachinePanel(frame);
        machineParametersPanel = new MachineParametersPanel(frame);
        boardInfoPanel = new BoardInfoPanel(frame);

		threeDPanel = new ThreeDEditorPanel(frame);
	}

    /**
     * @return the 3D panel
     */
    public ThreeDEditorPanel getBayPanel() {
        return threeDPanel;
    }

    public BoardShape getBoard() {
		return getFrame().getBoard();
	}

    public BoardInfoPanel getBoardInfoPanel() {
		return boardInfoPanel;
	}

    public ProfilePanel getBotProfilePanel() {
		return botProfilePanel;
	}

    public hui.surf.editor.DrawPanel getCurrentPanel() {
		// Every tab added in the constructor is a DrawPanel, so the cast holds; with no tab
		// selected this returns null.
		return (DrawPanel) getSelectedComponent();
	}

	private AkuPanels getCurrentPanelID(int tabIndex) {
        AkuPanels panelId = null;
		// An unmapped index, such as that of a tab added after Board Info, throws rather than
		// passing a null id on to the menu manager.
		if (tabIndexToAkuPanelsMap.containsKey(tabIndex)) {
			panelId = tabIndexToAkuPanelsMap.get(tabIndex);
		} else {
			throw new IllegalArgumentException("Unsupported tab index " + tabIndex + " in Shaper::getCurrentPanelID ");
		}
		return panelId;
	}

    public ICurve getDisplayedCurve() {
		// Assumes the selected component is always an instance of a DrawPanel.
		int index = getSelectedIndex();
        DrawPanel panel = (DrawPanel) getSelectedComponent();
		// Dispatch is by tab index and each cast relies on the tab order fixed in the constructor;
		// Machine Parameters and Board Info, indexes 6 and 7, fall through to the last branch and
		// give null.
		if (index == OUTLINE_PANEL_TAB_INDEX) {
			return ((OutlinePanel) panel).getCurve();
		} else if (index == SLICE_PANEL_TAB_INDEX) {
			return ((SlicePanel) panel).getCurve();
		} else if (index == TOP_PANEL_TAB_INDEX || index == BOTTOM_PANEL_TAB_INDEX) {
			return ((ProfilePanel) panel).getCurve();
		} else if (index == BOTTOM_RAIL_PANEL_TAB_INDEX) {
			return ((BottomRailPanel) panel).getCurve();
		} else if (index == THREE_D_PANEL_TAB_INDEX) {
			return ((ThreeDEditorPanel) panel).getCurve();
		} else if (index == MACHINE_PANEL_TAB_INDEX) {
			return ((MachinePanel) panel).getCurve();
		} else {
			return null;
		}
	}

	public ShaperFrame2 getFrame() {
		return frame;
	}

    public MachinePanel getMachinePanel() {
        return machinePanel;
    }

	public MachineParametersPanel getMachineParametersPanel() {
		return machineParametersPanel;
	}

	public hui.surf.editor.OutlinePanel getOutlinePanel() {
		return outlinePanel;
	}

    public SlicePanel getSlicePanel() {
		return slicesPanel;
	}

    public ProfilePanel getTopProfilePanel() {
		return topProfilePanel;
	}

	private void initTabIndexToAkuPanelMap() {
		// The map is only created when absent, so a second call refills the same map, and the
		// repeated puts overwrite the same keys.
		if (tabIndexToAkuPanelsMap == null) {
			tabIndexToAkuPanelsMap = new HashMap<Integer, AkuPanels>(); 
		}
		tabIndexToAkuPanelsMap.put(Shaper.OUTLINE_PANEL_TAB_INDEX, AkuPanels.OUTLINE_PANEL);
		tabIndexToAkuPanelsMap.put(Shaper.SLICE_PANEL_TAB_INDEX, AkuPanels.SLICE_PANEL);
		tabIndexToAkuPanelsMap.put(Shaper.TOP_PANEL_TAB_INDEX, AkuPanels.TOP_PANEL);
		tabIndexToAkuPanelsMap.put(Shaper.BOTTOM_PANEL_TAB_INDEX, AkuPanels.BOTTOM_PANEL);
		tabIndexToAkuPanelsMap.put(Shaper.BOTTOM_RAIL_PANEL_TAB_INDEX, AkuPanels.BOTTOM_RAIL_PANEL);
		tabIndexToAkuPanelsMap.put(Shaper.THREE_D_PANEL_TAB_INDEX, AkuPanels.BAY_PANEL);
		tabIndexToAkuPanelsMap.put(Shaper.MACHINE_PANEL_TAB_INDEX, AkuPanels.MACHINE_PANEL);
		tabIndexToAkuPanelsMap.put(Shaper.MACHINE_PARAMETERS_PANEL_TAB_INDEX, AkuPanels.MACHINE_PARAMETERS_PANEL);
		tabIndexToAkuPanelsMap.put(Shaper.BOARD_INFO_PANEL_TAB_INDEX, AkuPanels.BOARD_INFO_PANEL);
	}

	public void newBoard() {
		// Resets the slice panel to slice 1 and clears the selected point on whichever panel is
		// showing, then repaints.
		getSlicePanel().setSliceIndex(1);
		getCurrentPanel().unselectPoint();
		repaint();
	}

    public void print() {
		PrinterJob printerJob = PrinterJob.getPrinterJob();
		// The current panel is the Printable, so only the visible tab is printed; a cancelled
		// dialog skips printing, and a PrinterException is logged rather than rethrown.
		printerJob.setPrintable(getCurrentPanel());
		if (printerJob.printDialog()) {
			try {
				printerJob.print();
			} catch (PrinterException e) {
				Aku.log.info("Couldn't print: " + e.getMessage());
			}
		}
	}

	public void setBoardInfoPanel(BoardInfoPanel boardInfoPanel) {
		this.boardInfoPanel = boardInfoPanel;
	}

	public void setBotProfilePanel(ProfilePanel botProfilePanel) {
		this.botProfilePanel = botProfilePanel;
	}

	public void setCurrentPanelIndex(int index) {
		setSelectedIndex(index);
	}

	public void setFrame(ShaperFrame2 frame) {
		this.frame = frame;
	}

    public void setMachinePanel(MachinePanel machinePanel) {
        this.machinePanel = machinePanel;
    }

	public void setMachineParametersPanel(MachineParametersPanel machineParametersPanel) {
		this.machineParametersPanel = machineParametersPanel;
	}

	public void setOutlinePanel(OutlinePanel outlinePanel) {
        this.outlinePanel = outlinePanel;
	}

    public void setPanelMenuState() {
		// Resolves the selected tab to its AkuPanels id so the menus match that panel; a tab index
		// missing from the map throws IllegalArgumentException.
		AkuPanels ap = getCurrentPanelID(getSelectedIndex());
		menuManager.setActivePanelState(ap);
	}

	/**
	 * @param showPointsCB the menu item that tells whether points are shown.
	 */
	public void setShowPointsCB(JCheckBoxMenuItem showPointsCB) {
		this.showPointsCB = showPointsCB;
	}

    public void setSlicePanel(SlicePanel slicesPanel) {
		this.slicesPanel = slicesPanel;
	}

    public void setTopProfilePanel(ProfilePanel topProfilePanel) {
		this.topProfilePanel = topProfilePanel;
	}

	public boolean showPoints() {
		// setShowPointsCB must have been called first; until then showPointsCB is null and this
		// throws NullPointerException.
		return showPointsCB.isSelected();
	}

	public void writeBoardAsciiFile(File file) throws IOException {
        // PrintWriter reports write errors through checkError instead of throwing, so the declared
        // IOException can only come from opening the FileWriter.
        PrintWriter boardWriter = new PrintWriter(new BufferedWriter(new FileWriter(file)));
		// The frame must hold a board, because board is dereferenced below with no null check.
		BoardShape board = frame.getBoard();
		try {
			// Each header value passes through convert, so every dimension is written with at most
			// three decimal places, after a tab that follows its label.
			boardWriter.println("ICurve Length = \t" + convert(board.getLength()));
			boardWriter.println("Width = \t" + convert(board.getWidth()));
			boardWriter.println("Thickness = \t" + convert(board.getThickness()));
			boardWriter.println("Nose Rocker = \t" + convert(board.getNoseRocker()));
			boardWriter.println("Tail Rocker = \t" + convert(board.getTailRocker()));
			boardWriter.println();
			// After the point count the outline takes six tab-separated rows: X then Y for the
			// main points, then X and Y for control1, then for control2; with three points, every
			// row holds three values.
			List<CurvePoint> points = board.getOutline().getPoints();
			boardWriter.println("Outline Points: " + points.size());
			boardWriter.print("\tX:");
			for (int i = 0; i < points.size(); i++) {
                Point2D.Double xy = points.get(i).getMain();
				boardWriter.print("\t" + convert(xy.getX()));
			}
			boardWriter.println();
			boardWriter.print("\tY:");
			for (int i = 0; i < points.size(); i++) {
                Point2D.Double xy = points.get(i).getMain();
				boardWriter.print("\t" + convert(xy.getY()));
			}
			boardWriter.println();
			boardWriter.print("\tX:");
			for (int i = 0; i < points.size(); i++) {
                Point2D.Double xy = points.get(i).getControl1();
				boardWriter.print("\t" + convert(xy.getX()));
			}
			boardWriter.println();
			boardWriter.print("\tY:");
			for (int i = 0; i < points.size(); i++) {
                Point2D.Double xy = points.get(i).getControl1();
				boardWriter.print("\t" + convert(xy.getY()));
			}
			boardWriter.println();
			boardWriter.print("\tX:");
			for (int i = 0; i < points.size(); i++) {
                Point2D.Double xy = points.get(i).getControl2();
				boardWriter.print("\t" + convert(xy.getX()));
			}
			boardWriter.println();
			boardWriter.print("\tY:");
			for (int i = 0; i < points.size(); i++) {
                Point2D.Double xy = points.get(i).getControl2();
				boardWriter.print("\t" + convert(xy.getY()));
			}
			boardWriter.println();
			boardWriter.println();
			// Each slice uses the same six-row layout, but a point's x is written under the label
			// Y and its y under Z; an empty slice list writes only the count line.
			List<Slice> slices = board.getSlices();
			boardWriter.println("Number of Slices: " + slices.size());
            int numSlices = slices.size();
			for (int i = 0; i < numSlices; i++) {
				boardWriter.println("\tSlice " + i + ":");
				points = slices.get(i).getPoints();
				boardWriter.print("\t  Y:");
                int numPoints = points.size();
				for (int j = 0; j < numPoints; j++) {
                    Point2D.Double xy = points.get(j).getMain();
					boardWriter.print("\t" + convert(xy.getX()));
				}
				boardWriter.println();
				boardWriter.print("\t  Z:");
				for (int j = 0; j < numPoints; j++) {
                    Point2D.Double xy = points.get(j).getMain();
					boardWriter.print("\t" + convert(xy.getY()));
				}
				boardWriter.println();
				boardWriter.print("\t  Y:");
				for (int j = 0; j < numPoints; j++) {
                    Point2D.Double xy = points.get(j).getControl1();
					boardWriter.print("\t" + convert(xy.getX()));
				}
				boardWriter.println();
				boardWriter.print("\t  Z:");
				for (int j = 0; j < numPoints; j++) {
                    Point2D.Double xy = points.get(j).getControl1();
					boardWriter.print("\t" + convert(xy.getY()));
				}
				boardWriter.println();
				boardWriter.print("\t  Y:");
				for (int j = 0; j < numPoints; j++) {
                    Point2D.Double xy = points.get(j).getControl2();
					boardWriter.print("\t" + convert(xy.getX()));
				}
				boardWriter.println();
				boardWriter.print("\t  Z:");
				for (int j = 0; j < numPoints; j++) {
                    Point2D.Double xy = points.get(j).getControl2();
					boardWriter.print("\t" + convert(xy.getY()));
				}
				boardWriter.println();
			}
		} finally {
			// Closing in finally flushes the buffered text and releases the file even when a board
			// getter throws partway through.
			if (boardWriter != null) {
				boardWriter.close();
			}
		}
	}

	public void writeBoardObjectFile(File file) throws IOException {
        ObjectOutputStream aStream = null;
		try {
			// Writes the whole board with Java serialization, so BoardShape and everything it
			// references must be Serializable, or writeObject throws NotSerializableException.
			aStream = new ObjectOutputStream(new FileOutputStream(file));
			aStream.writeObject(frame.getBoard());
			aStream.close();
		} finally {
			if (aStream != null) {
				aStream.close();
			}
		}
	}

	//---------------
	// Listeners
	//---------------
	
	protected class PanelChangeListener implements ChangeListener {
		
		/**
		 * Runs on every tab switch and resets frame-wide state for the new panel in a fixed order;
		 * setPanelMenuState comes last, so the menus follow the new panel once everything else is
		 * updated.
		 */
		public void stateChanged(ChangeEvent event) {
            getBoardInfoPanel().updateParameters();
			getFrame().resetToolState();
			getFrame().closeGuidePointsDialog();
			// The point panel is switched by the same index, so its tabs must use the same
			// numbering as this pane.
			getFrame().getPointPanel().switchTab(getSelectedIndex());
            hui.surf.editor.DrawPanel panel = getCurrentPanel();
			// The dimension panel is shown only when the panel allows it and the frame's setting
			// is on; in every other case it is hidden.
			if (panel.isShowDimensionPanel()) {
				if (getFrame().showDimPanel()) {
					getFrame().showHideDimPanel(true);
				} else {
					getFrame().showHideDimPanel(false);
				}		
			} else {
				getFrame().showHideDimPanel(false);	
			}
			if (getBoard() != null) {
				// The rail contour is reset on every switch while a board is loaded; with no board
				// the step is skipped.
				getBoard().resetRailContour();
			}
			if (panel instanceof BoardInfoPanel) {
				getBoardInfoPanel().setTextFields();
			}
			// Profile panels share both undo stacks, so both sets of buttons are refreshed; when a
			// panel has no UndoRedo, the frame's undo and redo buttons are disabled rather than
			// left in the state of the last panel.
			if (panel instanceof ProfilePanel) {
                hui.surf.editor.ProfilePanel pPanel = (ProfilePanel) panel;
				if (pPanel.getTopUndoRedo() != null) {
					pPanel.getTopUndoRedo().setButtons();
					pPanel.getBottomUndoRedo().setButtons();
				} else {
					getFrame().getUndoMoveButton().setEnabled(false);
					getFrame().getRedoMoveButton().setEnabled(false);
				}
			} else {
				if (getCurrentPanel().getUndoRedo() != null) {
					getCurrentPanel().getUndoRedo().setButtons();
				} else {
					getFrame().getUndoMoveButton().setEnabled(false);
					getFrame().getRedoMoveButton().setEnabled(false);
				}
			}
			// The slice tab also sets the slice view and enables the slice menu; tabs other than
			// slice and 3D disable that menu, and each tab sets its own hint, which is empty for
			// the rest.
			if (getSelectedIndex() == SLICE_PANEL_TAB_INDEX) {
				((SlicePanel) getCurrentPanel()).setSliceView();
				menuManager.setSliceMenuEnabled(true);
				getFrame().setUserMessage("Click on Slice or use space Bar, tab or number keys moves between slices.");
			} else if (getSelectedIndex() == THREE_D_PANEL_TAB_INDEX) {
				getFrame().setUserMessage("Hit the 'h' key for the popup help window.");
			} else {
				menuManager.setSliceMenuEnabled(false);
				if (getSelectedIndex() == MACHINE_PANEL_TAB_INDEX) {
					getFrame().setUserMessage("Press arrow keys to move board. To tilt hold Shift and press arrows keys.");
				} else if(getSelectedIndex() == MACHINE_PARAMETERS_PANEL_TAB_INDEX) {
					getFrame().setUserMessage("Millimeters are used for setting up the machine parameters.");
				} else {
					getFrame().setUserMessage(""); 
				}
			}
			setPanelMenuState();
		}

	}

}
