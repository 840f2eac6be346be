/*
 * The main window of the editor. It binds itself to Aku, loads the licence, builds the menus
 * (AkuShaperMenuBarFactory), the tool bars, the side and bottom panels and the tabbed Shaper, and
 * holds the board being edited with its file, its ghost board and its image boards. Every new board
 * gets the frame's ChangeSupport and is announced as "newBoardSet"; a new ghost board or image
 * board is announced as "ghostBoardChanged" or "imageBoardChanged". The menus reach the frame
 * through ShaperFrameProxy, and GUIManager enables the menu and tool bar items per tab.
 */
package hui.surf.editor;

import hui.surf.board.BadBoardException;
import hui.surf.board.BoardIO;
import hui.surf.board.BoardShape;
import hui.surf.board.ChangeSupport;
import hui.surf.board.ScanWriter;
import hui.surf.board.geom.BadContourException;
import hui.surf.board.geom.Slice;
import hui.surf.board.geom.TailNoseCurve;
import hui.surf.books.ui.ProductionFrame;
import hui.surf.cad.pdf.PDFBuilderWindow;
import hui.surf.cad.ui.ExportWindow;
import hui.surf.core.Aku;
import hui.surf.core.AkuPrefs;
import hui.surf.core.BoardSource;
import hui.surf.dm.ui.DesignManagerFrame;
import hui.surf.editor.menu.AkuGuiItem;
import hui.surf.editor.menu.AkuShaperMenuBar;
import hui.surf.editor.menu.AkuShaperMenuBarFactory;
import hui.surf.editor.menu.AkuToolBar;
import hui.surf.editor.menu.DuplicateAkuGuiItemException;
import hui.surf.editor.menu.MenuEnabledSettings;
import hui.surf.editor.menu.NoSuchGUIElementException;
import hui.surf.editor.menu.ToolBarButtonActionListener;
import hui.surf.editor3D.ThreeDEditorPanel;
import hui.surf.geom.CurveTypeEnum;
import hui.surf.geom.ICurve;
import hui.surf.io.BoardFile;
import hui.surf.io.format.BRXBoardFormat;
import hui.surf.io.format.BoardFormat;
import hui.surf.io.format.XMLBoardFormat;
import hui.surf.io.writers.BoardWriter;
import hui.surf.io.writers.UnsupportedBoardFormatException;
import hui.surf.lic.LicensePlan;
import hui.surf.logging.LogViewer;
import hui.surf.machine.CutInstruction;
import hui.surf.swing.ui.AkuFrame;
import hui.surf.swing.ui.JStatusBar;
import hui.surf.util.ui.FrameUtilities;
import hui.surf.util.ui.PrintUtilities;
import hui.surf.views.dialogs.AboutDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.Book;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

import org.apache.commons.io.FilenameUtils;

import co.pelviria.platform.Platform;

/**
 * The main window: the board editor with its menus, tool bars and tabbed panels.
 */
public class ShaperFrame2 extends AkuFrame implements IBoardEditor, BoardSource {

	private static final long serialVersionUID = 1L;

	/** Foot marks drawn on the panels: off, straight line or over the curve (preference "FootMarks" 0, 1, 2). */
	public enum FootMarksState { OFF, SL, OC }

	/**
	 * The preference key under which recent board paths are kept as one string joined by
	 * File.pathSeparator, newest first; MAX_RECENT_FILES caps that list at eight entries.
	 */
	private static final String RECENT_FILES_PREF = "recentFiles";
	private static final int MAX_RECENT_FILES = 8;

	/**
	 * Null until a board is opened or a new one is made; most actions warn and return while it is
	 * null.
	 */
	private BoardShape board;
	/**
	 * Null for a new board or one never saved; save then falls through to saveAs. It changes only
	 * after a successful read or write, so a failed open or save keeps the earlier file.
	 */
	private BoardFile currentBoardFile;
	/**
	 * Drives the " *" in the title and whether checkSaved asks before the board is replaced or the
	 * program quits.
	 */
	private boolean modified;
	/**
	 * Set only at the very end of the constructor, so code run while the frame is being built can
	 * tell it is not ready yet.
	 */
	private boolean initialized;

	/**
	 * One ChangeSupport shared by every board that setBoard installs, so listeners registered once
	 * on it hear each new board in turn, along with the frame's own "newBoardSet",
	 * "ghostBoardChanged" and "imageBoardChanged" events.
	 */
	private ChangeSupport changeSupport = new ChangeSupport(this);
	private ShaperFrameProxy proxy;
	private GUIManager guiManager;
	private Shaper shaper;

	private AkuShaperMenuBar menuBar;
	private AkuToolBar toolBar;
	/**
	 * Holds the mode toggle buttons so at most one is down at a time; resetToolState clears it.
	 * unitGroup does the same for the unit buttons.
	 */
	private ButtonGroup toolGroup = new ButtonGroup();
	private ButtonGroup unitGroup = new ButtonGroup();
	private JButton undoMoveButton;
	private JButton redoMoveButton;
	private JMenuItem undoMI;
	private JMenuItem redoMI;
	private PanToolBar panToolBar;
	private PointPanel pointPanel;
	private DimensionsPanel dimensionsPanel;
	private JStatusBar statusBar;
	private Image splashImage;

	/**
	 * The mode the panels read when the mouse is used; it stays NORMAL unless a tool button is
	 * pressed while a board is open.
	 */
	private EditorConstants.ToolState toolState = EditorConstants.ToolState.NORMAL;
	private EditorConstants.UnitType unitType;
	/**
	 * Set by the 1:1 toggle and read through isOneOne.
	 */
	private boolean oneOne;

	/**
	 * One picture per kind, null until importImage reads one; a new import of the same kind
	 * replaces the old picture.
	 */
	private ImageBoard outlineImage;
	private ImageBoard profileImage;
	/**
	 * At most one guide points dialog is kept; closeGuidePointsDialog disposes it and sets this
	 * back to null.
	 */
	private GuidePointsDialog guidePointsDialog;

	/**
	 * The PDF builder and export windows are made once in the constructor; the design manager and
	 * production frames are made on first request and then reused.
	 */
	private PDFBuilderWindow pdfBuilder;
	private ExportWindow exportWindow;
	private DesignManagerFrame designManagerFrame;
	private ProductionFrame productionFrame;

	public ShaperFrame2() {
		super(Aku.AkuProgramName);
		// The licence is loaded and the frame bound to Aku before anything else, since the menu
		// bar built below reads the licence state.
		Aku.getLicenseManager().load();
		Aku.bind(this);
		proxy = new ShaperFrameProxy();
		guiManager = new GUIManager();
		// The display unit comes from the preferences, feet and inches when none is stored.
		unitType = AkuPrefs.getUnitType(AkuPrefs.UNITS, EditorConstants.UnitType.FT_IN);

		// the panels below read these while they are built
		dimensionsPanel = new DimensionsPanel(this);
		dimensionsPanel.setUnitType(unitType);
		panToolBar = new PanToolBar(this);
		toolBar = new AkuToolBar(proxy);
		undoMoveButton = new JButton("Undo");
		redoMoveButton = new JButton("Redo");
		// OutlinePanel keeps these in step with the buttons; no menu holds them
		undoMI = new JMenuItem("Undo");
		redoMI = new JMenuItem("Redo");
		pointPanel = new PointPanel(this);
		statusBar = new JStatusBar();
		// The tabbed panels are built only after the tool bars, buttons, point panel and status
		// bar exist. The GUIManager is passed in so the Shaper can switch the enabled items as
		// tabs change.
		shaper = new Shaper(this, 1, guiManager);

		pdfBuilder = new PDFBuilderWindow();
		exportWindow = new ExportWindow(this);
		// The factory builds the bar, then the File menu, the extra menus and the download button,
		// all wired to the proxy, before setJMenuBar installs it.
		AkuShaperMenuBarFactory factory = new AkuShaperMenuBarFactory(proxy);
		menuBar = factory.buildMenuBar();
		factory.buildFileMenu();
		factory.addUnusedMenus();
		factory.addDownloadButton();
		setJMenuBar(menuBar);
		// The licence menu is filled now and again on every licence manager notification, so it
		// follows licence changes while the program runs.
		menuBar.updateLicenseMenu();
		Aku.getLicenseManager().addObserver(new Observer() {
			public void update(Observable o, Object arg) {
				menuBar.updateLicenseMenu();
			}
		});
		// Built after the menu bar exists, because selectUnitItems at its end also selects the
		// unit's Dimensions menu item.
		buildToolBar();

		// A vertical box stacks the two tool bars at the top; both are left aligned so BoxLayout
		// does not centre the narrower one.
		JPanel bars = new JPanel();
		bars.setLayout(new BoxLayout(bars, BoxLayout.Y_AXIS));
		bars.add(toolBar);
		bars.add(panToolBar);
		toolBar.setAlignmentX(LEFT_ALIGNMENT);
		panToolBar.setAlignmentX(LEFT_ALIGNMENT);
		JPanel south = new JPanel(new BorderLayout());
		south.add(dimensionsPanel, BorderLayout.CENTER);
		south.add(statusBar, BorderLayout.SOUTH);
		getContentPane().add(bars, BorderLayout.NORTH);
		getContentPane().add(shaper, BorderLayout.CENTER);
		getContentPane().add(pointPanel, BorderLayout.EAST);
		getContentPane().add(south, BorderLayout.SOUTH);

		// A stored background colour is applied to every tab; with none stored the look and feel
		// default stays.
		Color background = AkuPrefs.getColor(AkuPrefs.BACKGROUND_COLOR, null);
		if (background != null) {
			setBackgroundColor(background);
		}
		// With DO_NOTHING_ON_CLOSE the close box goes only through quit, which asks to save and
		// can be cancelled; the default would hide the frame whatever the user answered.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				quit();
			}
		});
		// On macOS the application events are handed to an adapter built on the proxy.
		if (Platform.isMac()) {
			com.apple.eawt.Application.getApplication().addApplicationListener(new OSXApplicationAdapter(proxy));
		}
		FrameUtilities.setStartupShaperFrameDimensions(this, 1280, 900, 0, 0);
		updateTitle();
		setVisible(true);

		// Once the frame is visible the panel menu state is set, and the dimensions panel and pan
		// tool bar are shown or hidden as their Show menu items stand, which default to shown.
		shaper.setPanelMenuState();
		showHideDimPanel(showDimPanel());
		showHidePanToolBar(showPanToolBar());
		new StartupImage().show(this);
		// The flag is raised before the open, so a board file set while the frame was being built
		// is opened now that everything exists.
		initialized = true;
		if (getCurrentFile() != null) {
			open(getCurrentFile());
		}
	}

	/**
	 * The system look and feel is set before the frame is built so every component takes it; a
	 * first argument is opened as a board file.
	 */
	public static void main(String[] args) throws ClassNotFoundException, InstantiationException,
			IllegalAccessException, UnsupportedLookAndFeelException {
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		ShaperFrame2 frame = new ShaperFrame2();
		if (args.length > 0) {
			frame.open(new File(args[0]));
		}
	}

	/** Who runs the program on what; used while Aku starts, so it uses nothing of Aku. */
	public static String getUserInfo() {
		return "User: " + System.getProperty("user.name") + ", OS: " + System.getProperty("os.name") + " "
				+ System.getProperty("os.version") + " (" + System.getProperty("os.arch") + "), Java: "
				+ System.getProperty("java.version");
	}

	private void buildToolBar() {
		// A fixed tool bar; buttons are added in order and a duplicate item stops the rest from
		// being added, the failure only logged.
		toolBar.setFloatable(false);
		try {
			toolButton("Zoom", EditorConstants.ToolState.ZOOM, AkuGuiItem.ZOOM_TOOLBAR_BUTTON,
					"Drag a box around the part to zoom in.");
			// Unzoom drops any active tool first, so a half-used zoom box does not carry over.
			JButton unzoom = new JButton("Unzoom");
			unzoom.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					resetToolState();
					shaper.getCurrentPanel().unzoom();
				}
			});
			addToolBarItem(AkuGuiItem.UNZOOM_TOOLBAR_BUTTON, unzoom);
			toolButton("Add Point", EditorConstants.ToolState.ADD_POINT, AkuGuiItem.ADD_POINT_TOOLBAR_BUTTON,
					"Click on the curve where the new point goes.");
			// Both start disabled, as nothing has been moved yet.
			undoMoveButton.setEnabled(false);
			redoMoveButton.setEnabled(false);
			// Undo and redo act on the panel of the tab shown and mark the board changed; with no
			// board they do nothing.
			ActionListener undo = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (board != null) {
						shaper.getCurrentPanel().undoLastMove();
						setModified(true);
					}
				}
			};
			ActionListener redo = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (board != null) {
						shaper.getCurrentPanel().redoLastMove();
						setModified(true);
					}
				}
			};
			undoMoveButton.addActionListener(undo);
			redoMoveButton.addActionListener(redo);
			addToolBarItem(AkuGuiItem.UNDOW_MOVE_TOOLBAR_BUTTON, undoMoveButton);
			addToolBarItem(AkuGuiItem.REDO_MOVE_TOOLBAR_BUTTON, redoMoveButton);
			toolButton("Add Guide Point", EditorConstants.ToolState.ADD_GUIDE_POINT,
					AkuGuiItem.ADD_GUIDEPOINT_TOOLBAR_BUTTON, "Click where the guide point goes.");
			toolButton("Nose Rocker", EditorConstants.ToolState.NOSE_ROCKER, AkuGuiItem.NOSE_ROCKER_TOOLBAR_BUTTON,
					"On the Top or Bottom tab, the up and down arrow keys change the nose rocker.");
			toolButton("Tail Rocker", EditorConstants.ToolState.TAIL_ROCKER, AkuGuiItem.TAIL_ROCKER_TOOLBAR_BUTTON,
					"On the Top or Bottom tab, the up and down arrow keys change the tail rocker.");
			// The 1:1 toggle is not in toolGroup, so it stays down while tool modes change; the
			// current panel is unzoomed so it redraws at the new scale.
			final JToggleButton oneToOne = new JToggleButton("1:1");
			oneToOne.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					oneOne = oneToOne.isSelected();
					shaper.getCurrentPanel().unzoom();
				}
			});
			addToolBarItem(AkuGuiItem.ONE_TO_ONE_TOOLBAR_BUTTON, oneToOne);
			toolBar.addSeparator();
			// Five unit buttons in one group, in the same order as the unit lists in
			// selectUnitItems.
			unitButton("ft in", EditorConstants.UnitType.FT_IN, AkuGuiItem.FEET_INCHES_TOOLBAR_BUTTON);
			unitButton("cm", EditorConstants.UnitType.CM, AkuGuiItem.CENTIMETERS_TOOLBAR_BUTTON);
			unitButton("mm", EditorConstants.UnitType.MM, AkuGuiItem.MILIMETERS_TOOLBAR_BUTTON);
			unitButton("ft in.dec", EditorConstants.UnitType.FT_IN_DEC, AkuGuiItem.FEET_IN_DECIMAL_TOOLBAR_BUTTON);
			unitButton("ft mm", EditorConstants.UnitType.FT_MM, AkuGuiItem.FEET_IN_MM_TOOLBAR_BUTTON);
		} catch (DuplicateAkuGuiItemException e) {
			Aku.log.severe("Unable to build the tool bar: " + e.getMessage());
		}
		// Runs even if building stopped early; a unit whose button was never added cannot be
		// selected on the tool bar.
		selectUnitItems(unitType);
	}

	private void addToolBarItem(AkuGuiItem item, AbstractButton button) throws DuplicateAkuGuiItemException {
		// the panels keep the keyboard focus for their arrow keys
		button.setFocusable(false);
		// The button is registered under its item, so GUIManager and the proxy can later enable or
		// select it by item alone.
		toolBar.addItem(item, button);
	}

	/**
	 * Pressing a tool button with a board open sets the mode and shows the hint in the status bar.
	 * Releasing it, or pressing it with no board, resets to NORMAL and clears the group, so the
	 * button pops back up.
	 */
	private void toolButton(String label, final EditorConstants.ToolState state, AkuGuiItem item,
			final String hint) throws DuplicateAkuGuiItemException {
		final JToggleButton button = new JToggleButton(label);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (button.isSelected() && board != null) {
					toolState = state;
					setUserMessage(hint);
				} else {
					resetToolState();
				}
			}
		});
		toolGroup.add(button);
		addToolBarItem(item, button);
	}

	/**
	 * The unit change itself is left to ToolBarButtonActionListener, built with the proxy and the
	 * unit.
	 */
	private void unitButton(String label, EditorConstants.UnitType type, AkuGuiItem item)
			throws DuplicateAkuGuiItemException {
		JToggleButton button = new JToggleButton(label);
		button.addActionListener(new ToolBarButtonActionListener(proxy, type));
		unitGroup.add(button);
		addToolBarItem(item, button);
	}

	/** Selects the tool bar button and the Dimensions menu item of the unit. */
	private void selectUnitItems(EditorConstants.UnitType type) {
		// Three parallel lists matched by index: CM is at index 1, so the
		// CENTIMETERS_TOOLBAR_BUTTON and the CENTIMETERS menu item are selected. A unit not in the
		// list returns with nothing changed; a missing menu item is only logged at fine level.
		AkuGuiItem[] buttons = { AkuGuiItem.FEET_INCHES_TOOLBAR_BUTTON, AkuGuiItem.CENTIMETERS_TOOLBAR_BUTTON,
				AkuGuiItem.MILIMETERS_TOOLBAR_BUTTON, AkuGuiItem.FEET_IN_DECIMAL_TOOLBAR_BUTTON,
				AkuGuiItem.FEET_IN_MM_TOOLBAR_BUTTON };
		AkuGuiItem[] items = { AkuGuiItem.FEET_INCHES, AkuGuiItem.CENTIMETERS, AkuGuiItem.MILLIMETERS,
				AkuGuiItem.FEET_DECIMAL, AkuGuiItem.FEET_INCHES_MILIMETERS };
		List<EditorConstants.UnitType> types = Arrays.asList(EditorConstants.UnitType.FT_IN,
				EditorConstants.UnitType.CM, EditorConstants.UnitType.MM, EditorConstants.UnitType.FT_IN_DEC,
				EditorConstants.UnitType.FT_MM);
		int i = types.indexOf(type);
		if (i < 0) {
			return;
		}
		toolBar.setSelected(buttons[i], true);
		try {
			menuBar.setSelected(items[i], true);
		} catch (NoSuchGUIElementException e) {
			Aku.log.fine(e.getMessage());
		}
	}

	// ------------------------------------------------------------------ board and files

	public BoardShape getBoard() {
		return board;
	}

	public BoardShape getCurrentBoard() {
		return board;
	}

	/** Makes the board the edited one, attaches the change support and announces it. */
	private void setBoard(BoardShape newBoard) {
		board = newBoard;
		board.setChangeSupport(changeSupport);
		resetToolState();
		closeGuidePointsDialog();
		changeSupport.firePropertyChange("newBoardSet", null, null);
		shaper.newBoard();
		shaper.getMachineParametersPanel().setTextFieldsFromCurrentBoard();
		dimensionsPanel.setTextFields();
	}

	public ChangeSupport getChangeSupport() {
		return changeSupport;
	}

	/**
	 * Asks to save the changed board first. If the shipped board cannot be read, the old board and
	 * file stay as they were; on success the file is cleared, so the next save asks for a name.
	 */
	public void openNewBoard() {
		if (!checkSaved()) {
			return;
		}
		// a new board starts from the plain-text board shipped with the program
		try {
			setBoard(BoardIO.readBoardFile(Aku.getResourceAsStream("boards/new.brd")));
		} catch (IOException | BadBoardException e) {
			Aku.trace(e);
			setUserWarning("Unable to make a new board.");
			return;
		}
		currentBoardFile = null;
		setModified(false);
		setUserMessage("New board.");
	}

	/**
	 * Both overloads only call open(File); like it, they do not ask to save the changed board
	 * first.
	 */
	public boolean openNewBoard(File file) {
		return open(file);
	}

	public boolean openNewBoard(File boardFile, String text) {
		return open(boardFile);
	}

	/** File > Open: chooses a board file and opens it. */
	public void open() {
		if (!checkSaved()) {
			return;
		}
		BoardFile boardFile = Aku.chooseFileToOpen();
		if (boardFile != null) {
			open(boardFile.getFile());
		}
	}

	/**
	 * The file is read before anything changes, so a failed read returns false and leaves the
	 * board, file and modified flag untouched. On success the board is unmodified and the file
	 * moves to the top of Recent Files.
	 */
	public boolean open(File file) {
		BoardFile boardFile = new BoardFile(file);
		BoardShape newBoard = readBoard(boardFile);
		if (newBoard == null) {
			return false;
		}
		currentBoardFile = boardFile;
		setBoard(newBoard);
		setModified(false);
		addRecentFile(file);
		setUserMessage("Opened " + file.getPath());
		return true;
	}

	public boolean open(File boardFile, String text) {
		return open(boardFile);
	}

	/** Reads a board file, telling the user when it cannot be read; null when nothing was read. */
	private BoardShape readBoard(BoardFile boardFile) {
		// Every exception from the read is caught, runtime ones too, so callers see only null and
		// the status bar carries the reason.
		BoardShape newBoard = null;
		try {
			newBoard = boardFile.read();
		} catch (Exception e) {
			Aku.trace(e);
			setUserWarning("Open Failed. Unable to read " + boardFile.getFile().getName() + ": " + e.getMessage());
		}
		return newBoard;
	}

	/**
	 * The ghost is kept on the edited board rather than on the frame, with its path. If the chosen
	 * file cannot be read, the current ghost stays.
	 */
	public void openGhostBoard() {
		if (board == null) {
			setUserWarning("Error 96734. You need have a board open.");
			return;
		}
		BoardFile boardFile = Aku.chooseFileToOpen();
		if (boardFile == null) {
			return;
		}
		BoardShape ghost = readBoard(boardFile);
		if (ghost != null) {
			board.setSecondBoard(ghost);
			board.setSecondBoardFile(boardFile.getPath());
			changeSupport.firePropertyChange("ghostBoardChanged", null, null);
			setUserMessage("Ghost board: " + boardFile.getPath());
			repaint();
		}
	}

	/**
	 * With no file yet, saving falls through to saveAs; otherwise it writes to the current file in
	 * its format.
	 */
	public boolean save() {
		if (board == null) {
			setUserWarning("Error 96734. You need have a board open.");
			return false;
		}
		if (currentBoardFile == null) {
			return saveAs();
		}
		return write(currentBoardFile);
	}

	/** Save As: the format is the one of the chosen filter, else the one the file name says. */
	public boolean saveAs() {
		if (board == null) {
			setUserWarning("Error 96734. You need have a board open.");
			return false;
		}
		File file = Aku.chooseFileToSave(getCurrentFile());
		if (file == null) {
			return false;
		}
		BoardFormat format = Aku.customFileDialog.getSaveFormat();
		if (format != null) {
			file = format.forFile(file);
		} else if (FilenameUtils.isExtension(file.getName().toLowerCase(), "xml")) {
			format = new XMLBoardFormat();
		} else {
			format = BoardFormat.identify(file);
		}
		AkuPrefs.setLastSaveDir(file.getParent());
		return write(new BoardFile(file, format));
	}

	/**
	 * Returns false when the write throws or leaves an empty file; only a successful write makes
	 * the file current, clears modified and adds it to Recent Files.
	 */
	private boolean write(BoardFile boardFile) {
		// the Board Info tab hands its fields to the board only when the tab changes
		shaper.getBoardInfoPanel().updateParameters();
		try {
			BoardWriter.write(board, boardFile);
		} catch (IOException | UnsupportedBoardFormatException e) {
			Aku.trace(e);
			setUserWarning("Error. File not saved: " + e.getMessage());
			return false;
		}
		// An empty file counts as not saved and is removed, so no zero-length board is left
		// behind.
		File file = boardFile.getFile();
		if (file.length() == 0) {
			// the BRX password was cancelled
			file.delete();
			setUserWarning("File not saved.");
			return false;
		}
		currentBoardFile = boardFile;
		setModified(false);
		addRecentFile(file);
		setUserMessage("Saved " + file.getPath());
		// The design manager is told only when it has been opened.
		if (designManagerFrame != null) {
			designManagerFrame.savePerformed(file);
		}
		return true;
	}

	/** Asks whether to save a changed board; false when the user cancels. */
	private boolean checkSaved() {
		// Nothing to ask when there is no board or it is unchanged.
		if (board == null || !modified) {
			return true;
		}
		int answer = JOptionPane.showConfirmDialog(this, "Save the changes to " + getTitleName() + "?",
				"Unsaved changes", JOptionPane.YES_NO_CANCEL_OPTION);
		// Yes saves and returns what save returns, so a failed or cancelled save also stops the
		// caller. No discards the changes. Cancel or closing the dialog returns false.
		if (answer == JOptionPane.YES_OPTION) {
			return save();
		}
		return answer == JOptionPane.NO_OPTION;
	}

	public boolean quit() {
		// Quitting stops when the user cancels the save question; otherwise the licence manager is
		// stopped before the frame is disposed and the JVM exits.
		if (!checkSaved()) {
			return false;
		}
		Aku.getLicenseManager().stop();
		dispose();
		System.exit(0);
		return true;
	}

	public boolean isModified() {
		return modified;
	}

	/**
	 * Every change of the flag also rewrites the title.
	 */
	public void setModified(boolean modified) {
		this.modified = modified;
		updateTitle();
	}

	public File getCurrentFile() {
		return currentBoardFile == null ? null : currentBoardFile.getFile();
	}

	public BoardFile getCurrentBoardFile() {
		return currentBoardFile;
	}

	public String getCurrentFileName() {
		return currentBoardFile == null ? null : currentBoardFile.getFile().getName();
	}

	/**
	 * Changes only which file the board is tied to and the title; the board and the modified flag
	 * stay as they are.
	 */
	public void setCurrentFile(BoardFile boardFile) {
		currentBoardFile = boardFile;
		updateTitle();
	}

	public void setCurrentFile(File file) {
		setCurrentFile(new BoardFile(file));
	}

	private String getTitleName() {
		return currentBoardFile == null ? "Untitled" : currentBoardFile.getFile().getName();
	}

	private void updateTitle() {
		// Example: a changed board read from fish.brd is titled with the program name, then " -
		// fish.brd *"; a new board shows "Untitled".
		setTitle(Aku.AkuProgramName + " - " + getTitleName() + (modified ? " *" : ""));
	}

	/**
	 * Empty pieces of the split are skipped, so an unset preference gives an empty list.
	 */
	private List<String> getRecentFiles() {
		List<String> files = new ArrayList<String>();
		for (String path : Aku.prefs.get(RECENT_FILES_PREF, "").split(File.pathSeparator)) {
			if (path.length() > 0) {
				files.add(path);
			}
		}
		return files;
	}

	/**
	 * Example: with [b, a] stored, opening a removes it and puts it first, giving [a, b]; a ninth
	 * entry falls off the end. Absolute paths keep one file from being listed twice under
	 * different relative names.
	 */
	private void addRecentFile(File file) {
		List<String> files = getRecentFiles();
		String path = file.getAbsolutePath();
		files.remove(path);
		files.add(0, path);
		while (files.size() > MAX_RECENT_FILES) {
			files.remove(files.size() - 1);
		}
		Aku.prefs.put(RECENT_FILES_PREF, String.join(File.pathSeparator, files));
		updateRecentFilesFromPrefs();
	}

	/** Fills File > Recent Files from the preferences. */
	public void updateRecentFilesFromPrefs() {
		// The menu is rebuilt from the preferences each time. Each item asks to save the changed
		// board before opening its file, and the menu is disabled when the list is empty.
		JMenu recent = menuBar.getRecentFilesMenu();
		recent.removeAll();
		for (final String path : getRecentFiles()) {
			JMenuItem item = recent.add(new JMenuItem(path));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (checkSaved()) {
						open(new File(path));
					}
				}
			});
		}
		recent.setEnabled(recent.getItemCount() > 0);
	}

	public int getSecurityLevel() {
		// 0 when no board is open.
		return board == null ? 0 : board.getSecurityLevel();
	}

	/** File > Make brx file: a password protected, cut-only copy beside the board file. */
	public void makeBrxFile() {
		// Needs a board tied to a file, since the BRX name is derived from that file's name by the
		// format.
		if (board == null || currentBoardFile == null) {
			setUserWarning("Open or save a board first.");
			return;
		}
		File brx = new BRXBoardFormat().forFile(getCurrentFile());
		// the BRX writer secures the board it writes; the open board stays as it was
		int securityLevel = board.getSecurityLevel();
		try {
			BoardWriter.write(board, new BoardFile(brx, new BRXBoardFormat()));
		} catch (IOException | UnsupportedBoardFormatException e) {
			Aku.trace(e);
			setUserWarning("IO Error. Unable to make brx file.");
			return;
		} finally {
			// In finally, so the board's level is put back even when writing fails.
			board.setSecurityLevel(securityLevel);
		}
		// An empty file is deleted without a message; a non-empty one is reported.
		if (brx.length() == 0) {
			brx.delete();
		} else {
			setUserMessage("BRX file made: " + brx.getPath());
		}
	}

	public void makeScanFile() {
		// Writes the board's length, width, first start position, both struts and regular speed to
		// the chosen file.
		if (board == null) {
			setUserWarning("Error 96734. You need have a board open.");
			return;
		}
		JFileChooser chooser = new JFileChooser(AkuPrefs.getLastSaveDir());
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			try {
				ScanWriter.writeScanFile(chooser.getSelectedFile(), board.getLength(), board.getWidth(),
						board.getBoardStartPos()[0], board.getStrut1(), board.getStrut2(), board.getRegularSpeed(), 10);
			} catch (IOException e) {
				Aku.trace(e);
				setUserWarning("Unable to write the scan file.");
			}
		}
	}

	/** File > Import > Outline (0), Profile (1) or Slice (2) into the current board. */
	public void importPart(int kind) throws IOException, BadBoardException {
		// kind indexes exts, so 0 picks the outline extension, 1 the profile one and 2 the slice
		// one; cancelling the chooser changes nothing.
		if (board == null) {
			setUserWarning("Error 96734. You need have a board open.");
			return;
		}
		String[] exts = { ExtFileFilter.OUTLINE_EXT, ExtFileFilter.PROFILE_EXT, ExtFileFilter.SLICE_EXT };
		JFileChooser chooser = new JFileChooser(AkuPrefs.getLastOpenDir());
		chooser.setFileFilter(new ExtFileFilter("Curve (*." + exts[kind] + ")", exts[kind]));
		chooser.setAccessory(new CurvePreviewer(this, chooser, kind));
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = chooser.getSelectedFile();
		if (kind == 0) {
			// The outline is read against the board's length and replaces the board's outline,
			// then the slices are adjusted to it; a file with no outline throws before the board
			// is changed.
			TailNoseCurve outline = BoardIO.readOutlineFile(file, board.getLength());
			if (outline == null) {
				throw new BadBoardException("No outline in " + file);
			}
			board.setOutline(outline);
			board.adjustSlices();
		} else if (kind == 1) {
			// Element 1 becomes the bottom profile and element 0 the top; both must be present,
			// else the board is left unchanged and the exception goes to the caller.
			TailNoseCurve[] profiles = BoardIO.readProfileFile(file, board.getLength());
			if (profiles[0] == null || profiles[1] == null) {
				throw new BadBoardException("No profiles in " + file);
			}
			board.setBottomProfile(profiles[1], false);
			board.setTopProfile(profiles[0]);
			board.adjustSlices();
		} else {
			Slice slice = BoardIO.readSliceFile(file);
			// A slice is not set directly; it goes through the Add Slice dialog opened on the
			// slice panel.
			new AddSliceDialog(this, getSlicePanel(), slice, unitType, true).setVisible(true);
		}
		// The volume is zeroed and "newBoardSet" fired even though the board object is the same,
		// so listeners refresh for the changed curves.
		board.zeroOutVolume();
		setModified(true);
		changeSupport.firePropertyChange("newBoardSet", null, null);
		dimensionsPanel.setTextFields();
		repaint();
	}

	/** File > Export > Outline, Profile or Slice (the current one) as a curve file. */
	public void export(CurveTypeEnum type) throws IOException {
		if (board == null) {
			Aku.notifyNoBaordToExport();
			return;
		}
		// The extension follows the type; any type other than OUTLINE or PROFILE exports the slice
		// shown on the slice panel.
		String ext = type == CurveTypeEnum.OUTLINE ? ExtFileFilter.OUTLINE_EXT
				: type == CurveTypeEnum.PROFILE ? ExtFileFilter.PROFILE_EXT : ExtFileFilter.SLICE_EXT;
		JFileChooser chooser = new JFileChooser(AkuPrefs.getLastSaveDir());
		chooser.setFileFilter(new ExtFileFilter("Curve (*." + ext + ")", ext));
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = chooser.getSelectedFile();
		// A name without the right extension gets it appended, e.g. "fish" becomes "fish." plus
		// the extension.
		if (!ext.equals(ExtFileFilter.getExtension(file))) {
			file = new File(file.getPath() + "." + ext);
		}
		if (type == CurveTypeEnum.OUTLINE) {
			BoardIO.writeOutlineFile(board.getOutline(), file);
		} else if (type == CurveTypeEnum.PROFILE) {
			BoardIO.writeProfileFile(board.getTopProfile(), board.getBottomProfile(), file);
		} else {
			BoardIO.writeSliceFile(getSlicePanel().getSlice(), file);
		}
		setUserMessage("Exported to " + file.getPath());
	}

	/** File > Image Board > Outline (0) or Profile (1): a picture to trace under the curves. */
	public void importImage(int kind) throws IOException {
		// Runs with or without an open board. If the chosen file is not an image, the ImageBoard
		// constructor throws and the current picture of that kind stays.
		JFileChooser chooser = new JFileChooser(AkuPrefs.getLastOpenDir());
		chooser.setFileFilter(new ExtFileFilter("Images", ExtFileFilter.IMAGE_EXTS));
		chooser.setAccessory(new ImagePreviewer(chooser));
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		// Kind 0 replaces the outline picture, any other kind the profile picture.
		if (kind == 0) {
			outlineImage = new ImageBoard(chooser.getSelectedFile());
		} else {
			profileImage = new ImageBoard(chooser.getSelectedFile());
		}
		changeSupport.firePropertyChange("imageBoardChanged", null, null);
		setUserMessage("Hold N or T and click to place the nose or the tail of the image.");
		repaint();
	}

	public ImageBoard getOutlineImage() {
		return outlineImage;
	}

	public ImageBoard getProfileImage() {
		return profileImage;
	}

	// ------------------------------------------------------------------ printing

	/** File > Print: the board info page, or the full sized slices one per page. */
	public void printToPrinter(boolean slices) {
		// One PrintUtilities printable prints the info page or, with slices set, the slices.
		print(new PrintUtilities(this, slices), null);
	}

	public void printToPrinter(List<File> boardFiles) {
		// Boards that cannot be read are skipped, so the book may have fewer pages than files.
		// This job supplies only the default page format; print gets a job of its own.
		Book book = new Book();
		PrinterJob job = getPrinterJob();
		for (File file : boardFiles) {
			BoardShape shape = BoardIO.safeReadBoardFile(file);
			if (shape != null) {
				PrintUtilities page = new PrintUtilities(this, shape, file.getName());
				// the book hands each printable its page number in the book; a board's info page is its page 0
				book.append((g, format, index) -> page.print(g, format, 0), job.defaultPage());
			}
		}
		print(null, book);
	}

	private void print(PrintUtilities printable, Book book) {
		// A book, when given, takes the place of the single printable; nothing prints if the print
		// dialog is cancelled.
		PrinterJob job = getPrinterJob();
		if (book != null) {
			job.setPageable(book);
		} else {
			job.setPrintable(printable);
		}
		if (job.printDialog()) {
			try {
				job.print();
			} catch (PrinterException e) {
				Aku.trace(e);
				setUserWarning("Unable to print: " + e.getMessage());
			}
		}
	}

	PrinterJob getPrinterJob() {
		return PrinterJob.getPrinterJob();
	}

	/** File > Print > Make a PDF file: the board info page as a PDF. */
	public void printToPDFFile() {
		JFileChooser chooser = new JFileChooser(AkuPrefs.getLastSaveDir());
		chooser.setFileFilter(new ExtFileFilter("PDF (*.pdf)", ExtFileFilter.PDF_EXT));
		// The suggested name is the board file's name with .pdf in place of its extension; a name
		// typed without .pdf gets it appended.
		if (currentBoardFile != null) {
			chooser.setSelectedFile(new File(FilenameUtils.removeExtension(getCurrentFileName()) + ".pdf"));
		}
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			if (!ExtFileFilter.PDF_EXT.equals(ExtFileFilter.getExtension(file))) {
				file = new File(file.getPath() + "." + ExtFileFilter.PDF_EXT);
			}
			printToPDFFile(board, file);
		}
	}

	public void printToPDFFile(BoardShape shape, String fileName) {
		printToPDFFile(shape, new File(fileName));
	}

	public void printToPDFFile(BoardShape shape, File file) {
		// The PDF is named after the current board file even when another board is passed in.
		try {
			new PrintUtilities(this, shape, getCurrentFileName()).writePdfFile(shape, file);
			setUserMessage("PDF file made: " + file.getPath());
		} catch (BadContourException e) {
			Aku.trace(e);
			setUserWarning("Unable to make the PDF file: " + e.getMessage());
		}
	}

	// ------------------------------------------------------------------ windows and dialogs

	public Shaper getShaper() {
		return shaper;
	}

	public PointPanel getPointPanel() {
		return pointPanel;
	}

	public DimensionsPanel getDimensionsPanel() {
		return dimensionsPanel;
	}

	public SlicePanel getSlicePanel() {
		return shaper.getSlicePanel();
	}

	public JButton getUndoMoveButton() {
		return undoMoveButton;
	}

	public JButton getRedoMoveButton() {
		return redoMoveButton;
	}

	public JMenuItem getUndoMI() {
		return undoMI;
	}

	public JMenuItem getRedoMI() {
		return redoMI;
	}

	public DesignManagerFrame getDesignManagerFrame() {
		// Built once on first request and then reused, placed over the main window.
		if (designManagerFrame == null) {
			designManagerFrame = new DesignManagerFrame(this, Aku.log, Aku.machine.isEnabled(), true, Aku.enabled("14"));
			designManagerFrame.setLocationRelativeTo(this);
		}
		return designManagerFrame;
	}

	public ProductionFrame getProductionFrame() {
		// Built once on first request, packed and centred on the main window, then reused.
		if (productionFrame == null) {
			productionFrame = new ProductionFrame(this);
			productionFrame.pack();
			productionFrame.setLocationRelativeTo(this);
		}
		return productionFrame;
	}

	public void bringToFront() {
		setVisible(true);
		toFront();
		requestFocus();
	}

	public void showAboutDialog() {
		Aku.openDialog(new AboutDialog());
	}

	public void showNoDeckS3dWarning() {
		JOptionPane.showMessageDialog(this, "This Shape3D file has no deck. Unable to open it.", "Open Failed",
				JOptionPane.WARNING_MESSAGE);
	}

	/** Lists the slices that are not convex or have dead points; with nulls, checks the board. */
	public void showCheckAnglesDialog(List concave, List deadPoints) {
		if (board == null) {
			return;
		}
		// With no list passed, both lists are worked out from the board and any deadPoints
		// argument is ignored; the lists are shown through their toString.
		if (concave == null) {
			concave = board.checkSlicesConvexity();
			deadPoints = board.checkSlicesDeadPoints();
		}
		String text;
		if (concave.isEmpty() && deadPoints.isEmpty()) {
			text = "All slices are convex and have no dead points.";
		} else {
			text = "Slices that are not convex: " + concave + "\nSlices with dead points: " + deadPoints
					+ "\n(Slice numbers count from 0, the tail.)";
		}
		JOptionPane.showMessageDialog(this, text, "Bad Points Check", JOptionPane.INFORMATION_MESSAGE);
	}

	public void showAddSliceDialog() {
		new AddSliceDialog(this, getSlicePanel(), null, unitType, false).setVisible(true);
	}

	public void showMoveSliceDialog() {
		SlicePanel slicePanel = getSlicePanel();
		// The slice's position is shown in the display unit and parsed back to centimetres;
		// cancelling gives null and does nothing. A refused move and text that is not a number
		// each give a warning.
		String x = JOptionPane.showInputDialog(this, "New X-coordinate of the slice (" + unitType.labelText() + ")",
				DimensionsPanel.cmToString(slicePanel.getSlice().getX(), unitType));
		if (x != null) {
			try {
				if (!slicePanel.moveSlice(DimensionsPanel.stringToCm(x, unitType))) {
					setUserWarning("The slice must stay between its neighbours.");
				}
			} catch (NumberFormatException e) {
				setUserWarning("Not a number: " + x);
			}
		}
	}

	public void editGuidePoints() {
		// Any open guide points dialog is replaced by one for the curve of the tab shown; a tab
		// with no curve only gets a message.
		ICurve curve = shaper.getDisplayedCurve();
		if (curve == null) {
			setUserMessage("There are no guide points in this tab.");
			return;
		}
		closeGuidePointsDialog();
		guidePointsDialog = new GuidePointsDialog(this, curve.getGuidePointSet());
		guidePointsDialog.update();
		guidePointsDialog.pack();
		guidePointsDialog.setLocationRelativeTo(this);
		guidePointsDialog.setVisible(true);
	}

	public void editNewGuidePoints() {
		GuidePointsDialog2 dialog = new GuidePointsDialog2(this);
		dialog.pack();
		dialog.setVisible(true);
	}

	public void updateGuidePointsDialog() {
		updateGuidePointsDialog(false);
	}

	public void updateGuidePointsDialog(boolean newButtonSetGuides) {
		if (guidePointsDialog != null) {
			guidePointsDialog.update(newButtonSetGuides);
		}
	}

	public void closeGuidePointsDialog() {
		if (guidePointsDialog != null) {
			guidePointsDialog.dispose();
			guidePointsDialog = null;
		}
	}

	/** The rows selected in the guide points dialog, which are indexes into the curve's guide points. */
	public int[] getSelectedGuidePoints() {
		// Empty when the dialog is closed or hidden, so callers can loop without checking.
		return guidePointsDialog == null || !guidePointsDialog.isVisible() ? new int[0]
				: guidePointsDialog.table.getSelectedRows();
	}

	/** The popup's "Add control point": adds a point to the shown curve where the mouse is. */
	public void addPoint(MouseEvent e) {
		DrawPanel panel = shaper.getCurrentPanel();
		ICurve curve = shaper.getDisplayedCurve();
		// Does nothing when the tab shows no curve or its panel has no current view; the last
		// argument tells the panel the curve is a slice.
		if (curve != null && panel.getCurrentView() != null) {
			panel.saveCurve();
			panel.addPoint(e.getPoint(), curve, panel.getCurrentView(), curve instanceof Slice);
		}
	}

	public void showHelpForm() {
		HelpDialog dialog = new HelpDialog(getCurrentFile());
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	public void showLog() {
		LogViewer viewer = new LogViewer();
		viewer.load();
		viewer.setLocationRelativeTo(this);
		viewer.setVisible(true);
	}

	public CutInstruction createCutInstruction() {
		return shaper.getMachineParametersPanel().createCutInstruction();
	}

	// ------------------------------------------------------------------ messages

	public void setUserMessage(String message) {
		setUserMessage(message, false);
	}

	/** With error set the message is shown in red; it may hold HTML. */
	public void setUserMessage(String message, boolean error) {
		// Component 0 of the status bar is recoloured: red for errors, black otherwise. Errors are
		// wrapped in html tags so markup in them renders; e.g. an empty plain message is shown as
		// " ".
		statusBar.getComponent(0).setForeground(error ? Color.RED : Color.BLACK);
		// a blank keeps the status line its height
		statusBar.setStatus(error ? "<html>" + message + "</html>" : message.isEmpty() ? " " : message);
	}

	public void setUserWarning(String message) {
		setUserWarning(message, true);
	}

	/**
	 * A warning is a red message, with a system beep unless beep is false.
	 */
	public void setUserWarning(String message, boolean beep) {
		setUserMessage(message, true);
		if (beep) {
			beep();
		}
	}

	/** Shows the message for a few seconds. */
	public void setTimedMessage(String message) {
		// The colour is set back to black first, as the last message may have been a red warning.
		statusBar.getComponent(0).setForeground(Color.BLACK);
		statusBar.flash(message);
	}

	public void clearUserMessage() {
		setUserMessage("");
	}

	public void beep() {
		Toolkit.getDefaultToolkit().beep();
	}

	public String getTime() {
		return DateFormat.getTimeInstance().format(new Date());
	}

	public Image getSplashImage() {
		return splashImage;
	}

	public void setSplashImage(Image image) {
		splashImage = image;
	}

	// ------------------------------------------------------------------ tools, units and view

	public EditorConstants.ToolState getToolState() {
		return toolState;
	}

	public boolean isToolState(EditorConstants.ToolState state) {
		return toolState == state;
	}

	public void resetToolState() {
		// Clearing the group also releases every tool button, so the buttons never show a mode
		// that is not active.
		toolState = EditorConstants.ToolState.NORMAL;
		toolGroup.clearSelection();
	}

	public EditorConstants.UnitType getUnitType() {
		return unitType;
	}

	/** The display unit, from the Dimensions menu or the tool bar; kept in the preferences and the board. */
	public void setUnitType(EditorConstants.UnitType type) {
		// The unit is stored in the preferences and on the open board, and the tool bar button,
		// Dimensions menu item and dimension fields are set to match, whichever of them started
		// the change.
		unitType = type;
		AkuPrefs.setUnitType(AkuPrefs.UNITS, type);
		if (board != null) {
			board.setCurrentUnits(type);
		}
		selectUnitItems(type);
		dimensionsPanel.setUnitType(type);
		shaper.getCurrentPanel().repaint();
	}

	/** A length as text drawn on a panel, in the display unit. */
	public String translateFromCM(double cm, boolean drawn) {
		// Uses the display unit chosen last.
		return DimensionsPanel.cmToString3(cm, unitType);
	}

	public boolean getNoseRight() {
		return panToolBar.getNoseRight();
	}

	public PanToolBar.MovementType getPointMovementType() {
		return panToolBar.getMovementType();
	}

	public boolean isOneOne() {
		return oneOne;
	}

	public boolean isCutTopFirst() {
		return true;
	}

	public boolean isFeatureEnabled(String feature) {
		return Aku.enabled(feature);
	}

	public boolean isMachineVersion() {
		return Aku.machine.isEnabled();
	}

	public boolean isInitialized() {
		return initialized;
	}

	public Preferences getPrefs() {
		return Aku.prefs;
	}

	public FootMarksState getFootMarksState() {
		// The stored number indexes the enum: the default 1 gives SL, 2 gives OC and 0 gives OFF.
		return FootMarksState.values()[Aku.prefs.getInt("FootMarks", 1)];
	}

	public void setRenderingHints(Graphics2D g2) {
		// High quality, the default until the menus exist, turns on antialiasing and quality
		// rendering; otherwise both favour speed.
		boolean high = isSelected(AkuGuiItem.HIGH_QUALITY_RENDERING, true);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				high ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING,
				high ? RenderingHints.VALUE_RENDER_QUALITY : RenderingHints.VALUE_RENDER_SPEED);
	}

	public void setBackgroundColor(Color color) {
		// Every tab gets the colour, not only the one shown.
		for (int i = 0; i < shaper.getTabCount(); i++) {
			shaper.getComponentAt(i).setBackground(color);
		}
		shaper.repaint();
	}

	/** The state of a Show/Hide item; the default until the menus exist. */
	private boolean isSelected(AkuGuiItem item, boolean dflt) {
		if (menuBar == null) {
			return dflt;
		}
		try {
			// An item the menu bar does not hold also gives the default.
			return menuBar.getSelected(item);
		} catch (NoSuchGUIElementException e) {
			return dflt;
		}
	}

	private void setSelected(AkuGuiItem item, boolean selected) {
		try {
			menuBar.setSelected(item, selected);
		} catch (NoSuchGUIElementException e) {
			Aku.log.fine(e.getMessage());
		}
	}

	public boolean showPoints() {
		return isSelected(AkuGuiItem.SHOW_POINTS, true);
	}

	public void setShowPoints(boolean show) {
		setSelected(AkuGuiItem.SHOW_POINTS, show);
	}

	public boolean showGuidePoints() {
		return isSelected(AkuGuiItem.SHOW_GUIDE_POINTS, true);
	}

	public void setShowGuidePoints(boolean show) {
		setSelected(AkuGuiItem.SHOW_GUIDE_POINTS, show);
	}

	public boolean showOriginalBoard() {
		// Until the menus exist, the stored preference decides, shown by default.
		return isSelected(AkuGuiItem.GHOST_LINE, Aku.prefs.getBoolean(AkuPrefs.SHOW_ORIGINAL_BOARD, true));
	}

	public boolean showGhostBoard() {
		return isSelected(AkuGuiItem.GHOST_BOARD, true);
	}

	public boolean showFins() {
		return isSelected(AkuGuiItem.SHOW_FINS, true);
	}

	public boolean showRailProfile() {
		return isSelected(AkuGuiItem.SHOW_RAIL_PROFILE, false);
	}

	public void setShowRailProfile(boolean show) {
		setSelected(AkuGuiItem.SHOW_RAIL_PROFILE, show);
	}

	public boolean showSliceAreaProfile() {
		return isSelected(AkuGuiItem.SLICE_AREA_PROFILE, false);
	}

	public boolean showSliceAreaProfileCenterOfMassLine() {
		return isSelected(AkuGuiItem.SLICE_AREA_CENTER_OF_MASS_LINE, true);
	}

	public boolean showSliceAreaProfileMaxAreaLine() {
		return isSelected(AkuGuiItem.SLICE_AREA_MAX_AREA_LINE, true);
	}

	public boolean showSliceAreaProfileLabels() {
		return isSelected(AkuGuiItem.SLICE_AREA_LABELS, true);
	}

	public boolean showHorizontalLine() {
		return isSelected(AkuGuiItem.SHOW_HORIZONTAL_LINE, false);
	}

	public boolean showCenterOfMass() {
		return isSelected(AkuGuiItem.SHOW_CENTER_OF_MASS, false);
	}

	public boolean showSlidingInfo() {
		return isSelected(AkuGuiItem.SHOW_SLIDING_INFO, true);
	}

	public boolean showRailThickness() {
		return isSelected(AkuGuiItem.SHOW_RAIL_THICKNESS, false);
	}

	public boolean showImageBoard() {
		return isSelected(AkuGuiItem.SHOW_IMAGE_BOARD, true);
	}

	public boolean showSliceLinesInOutline() {
		return isSelected(AkuGuiItem.SHOW_OUTLINE_SLICE_LINES, true);
	}

	public boolean showCenterLineInOutline() {
		return isSelected(AkuGuiItem.SHOW_OUTLINE_CENTER_LINE, true);
	}

	public boolean showFileMadePopup() {
		return isSelected(AkuGuiItem.SHOW_FILE_MADE_POPUP, Aku.prefs.getBoolean("ShowFileMadePopup", true));
	}

	public boolean showBackgroundPattern() {
		return isSelected(AkuGuiItem.SHOW_BACKGROUND_PATTERN, false);
	}

	public boolean showBoardFill() {
		return isSelected(AkuGuiItem.SHOW_BOARD_FILLED, true);
	}

	public boolean showDimPanel() {
		return isSelected(AkuGuiItem.SHOW_DIMENSIONS_PANEL, true);
	}

	public void showHideDimPanel(boolean show) {
		// validate lays the frame out again so the other panels take up or give back the space.
		dimensionsPanel.setVisible(show);
		validate();
	}

	public boolean showPanToolBar() {
		return isSelected(AkuGuiItem.SHOW_PAN_TOOLBAR, true);
	}

	public void showHidePanToolBar(boolean show) {
		panToolBar.setVisible(show);
		validate();
	}

	/**
	 * Enables the menu and tool bar items for the tab shown.
	 */
	public class GUIManager {

		/**
		 * Each item in the tab's settings is enabled or disabled on both the menu bar and the tool
		 * bar. An item missing from the menu bar is logged and then skipped on the tool bar as
		 * well; a panel not in the switch leaves every item as it is.
		 */
		public void setActivePanelState(AkuPanels panel) {
			MenuEnabledSettings settings;
			switch (panel) {
			case OUTLINE_PANEL:
				settings = MenuEnabledSettings.outlinePanel;
				break;
			case SLICE_PANEL:
				settings = MenuEnabledSettings.slicePanel;
				break;
			case TOP_PANEL:
				settings = MenuEnabledSettings.topPanel;
				break;
			case BOTTOM_PANEL:
				settings = MenuEnabledSettings.bottomPanel;
				break;
			case BAY_PANEL:
				settings = MenuEnabledSettings.bayPanel;
				break;
			case MACHINE_PANEL:
				settings = MenuEnabledSettings.machinePanel;
				break;
			case MACHINE_PARAMETERS_PANEL:
				settings = MenuEnabledSettings.machineParametersPanel;
				break;
			case BOARD_INFO_PANEL:
				settings = MenuEnabledSettings.boardInfoPanel;
				break;
			default:
				return;
			}
			for (Iterator<AkuGuiItem> it = settings.getIterator(); it.hasNext();) {
				AkuGuiItem item = it.next();
				try {
					boolean enabled = settings.get(item);
					menuBar.setEnabled(item, enabled);
					toolBar.setEnabled(item, enabled);
				} catch (NoSuchGUIElementException e) {
					Aku.log.fine(e.getMessage());
				}
			}
		}

		/**
		 * Only passes the flag on to the menu bar's slice menu.
		 */
		public void setSliceMenuEnabled(boolean enabled) {
			menuBar.setSliceMenuEnabled(enabled);
		}
	}

	/**
	 * What the menus, the tool bars and the macOS adapter may ask of the frame.
	 */
	public class ShaperFrameProxy {

		/**
		 * Gives callers the whole frame when the proxy's methods are not enough.
		 */
		public ShaperFrame2 getFrame() {
			return ShaperFrame2.this;
		}

		public BoardShape getBoard() {
			return board;
		}

		public File getCurrentFile() {
			return ShaperFrame2.this.getCurrentFile();
		}

		public void setCurrentFile(File file) {
			ShaperFrame2.this.setCurrentFile(file);
		}

		public Preferences getPrefs() {
			return ShaperFrame2.this.getPrefs();
		}

		public ClassLoader getClassLoader() {
			return ShaperFrame2.this.getClass().getClassLoader();
		}

		public LicensePlan getLicensePlan() {
			return Aku.getLicensePlan();
		}

		public boolean isMachineVersion() {
			return ShaperFrame2.this.isMachineVersion();
		}

		public boolean isInitialized() {
			return initialized;
		}

		public DimensionsPanel getDimensionsPanel() {
			return dimensionsPanel;
		}

		public DrawPanel getCurrentPanel() {
			return shaper.getCurrentPanel();
		}

		/**
		 * CURRENT_PANEL gives the panel of the tab shown; a value not listed gives null.
		 */
		public DrawPanel getPanel(AkuPanels panel) {
			switch (panel) {
			case OUTLINE_PANEL:
				return shaper.getOutlinePanel();
			case SLICE_PANEL:
				return shaper.getSlicePanel();
			case TOP_PANEL:
				return shaper.getTopProfilePanel();
			case BOTTOM_PANEL:
				return shaper.getBotProfilePanel();
			case BAY_PANEL:
				return shaper.getBayPanel();
			case MACHINE_PANEL:
				return shaper.getMachinePanel();
			case MACHINE_PARAMETERS_PANEL:
				return shaper.getMachineParametersPanel();
			case BOARD_INFO_PANEL:
				return shaper.getBoardInfoPanel();
			case CURRENT_PANEL:
				return shaper.getCurrentPanel();
			default:
				return null;
			}
		}

		public SlicePanel getSlicePanel() {
			return shaper.getSlicePanel();
		}

		public OutlinePanel getOutlinePanel() {
			return shaper.getOutlinePanel();
		}

		public ThreeDEditorPanel getBayPanel() {
			return shaper.getBayPanel();
		}

		public PDFBuilderWindow getPdfBuilder() {
			return pdfBuilder;
		}

		public ExportWindow getExportWindow() {
			return exportWindow;
		}

		public DesignManagerFrame getDesignManagerFrame() {
			return ShaperFrame2.this.getDesignManagerFrame();
		}

		public ProductionFrame getProductionFrame() {
			return ShaperFrame2.this.getProductionFrame();
		}

		public void openNewBoard() {
			ShaperFrame2.this.openNewBoard();
		}

		public void open() {
			ShaperFrame2.this.open();
		}

		/**
		 * The result of the open is dropped here, unlike in save and quit.
		 */
		public void open(File file) {
			ShaperFrame2.this.open(file);
		}

		public void openGhostBoard() {
			ShaperFrame2.this.openGhostBoard();
		}

		public boolean save() {
			return ShaperFrame2.this.save();
		}

		public boolean saveAs() {
			return ShaperFrame2.this.saveAs();
		}

		public void updateRecentFilesFromPrefs() {
			ShaperFrame2.this.updateRecentFilesFromPrefs();
		}

		public void makeBrxFile() {
			ShaperFrame2.this.makeBrxFile();
		}

		public void makeScanFile() {
			ShaperFrame2.this.makeScanFile();
		}

		public void importPart(int kind) throws IOException, BadBoardException {
			ShaperFrame2.this.importPart(kind);
		}

		public void importImage(int kind) throws IOException {
			ShaperFrame2.this.importImage(kind);
		}

		public void printToPrinter(boolean slices) {
			ShaperFrame2.this.printToPrinter(slices);
		}

		public void printToPDFFile() {
			ShaperFrame2.this.printToPDFFile();
		}

		public boolean quit() {
			return ShaperFrame2.this.quit();
		}

		public void resetToolState() {
			ShaperFrame2.this.resetToolState();
		}

		public void setUnitType(EditorConstants.UnitType type) {
			ShaperFrame2.this.setUnitType(type);
		}

		/**
		 * An item held by the tool bar is selected there; any other item goes to the menu bar,
		 * where a missing one is only logged.
		 */
		public void setSelected(AkuGuiItem item, boolean selected) {
			if (toolBar.hasAkuGuiItem(item)) {
				toolBar.setSelected(item, selected);
			} else {
				ShaperFrame2.this.setSelected(item, selected);
			}
		}

		public void setBackgroundColor(Color color) {
			ShaperFrame2.this.setBackgroundColor(color);
		}

		public boolean showDimPanel() {
			return ShaperFrame2.this.showDimPanel();
		}

		public void showHideDimPanel(boolean show) {
			ShaperFrame2.this.showHideDimPanel(show);
		}

		public boolean showPanToolBar() {
			return ShaperFrame2.this.showPanToolBar();
		}

		public void showHidePanToolBar(boolean show) {
			ShaperFrame2.this.showHidePanToolBar(show);
		}

		public void repaint() {
			ShaperFrame2.this.repaint();
		}

		public void validate() {
			ShaperFrame2.this.validate();
		}

		public void setUserMessage(String message) {
			ShaperFrame2.this.setUserMessage(message);
		}

		public void setUserWarning(String message) {
			ShaperFrame2.this.setUserWarning(message);
		}

		public void showAboutDialog() {
			ShaperFrame2.this.showAboutDialog();
		}

		public void showHelpForm() {
			ShaperFrame2.this.showHelpForm();
		}

		public void showLog() {
			ShaperFrame2.this.showLog();
		}

		public void showAddSliceDialog() {
			ShaperFrame2.this.showAddSliceDialog();
		}

		public void showMoveSliceDialog() {
			ShaperFrame2.this.showMoveSliceDialog();
		}

		public void showCheckAnglesDialog(List concave, List deadPoints) {
			ShaperFrame2.this.showCheckAnglesDialog(concave, deadPoints);
		}

		public void editGuidePoints() {
			ShaperFrame2.this.editGuidePoints();
		}

		public void editNewGuidePoints() {
			ShaperFrame2.this.editNewGuidePoints();
		}
	}
}
