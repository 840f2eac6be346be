/*
 * Swing window that lists the board files found by a DesignManager in a sortable table, previews
 * the selected file and offers open, edit, print, cut, log, export and delete actions through
 * right-click menus. The frame creates the DesignManager itself and hands it all file work, then
 * rebuilds the table from the manager's filtered board list. A reload runs on a background thread
 * that calls the manager's load method and then, back on the event thread, refilters by the text
 * in the filter field. The reloadRunning flag, guarded by the frame's monitor, lets only one
 * reload run at a time. The editor's "newBoardSet" event keeps the table's current-file marking in
 * step with the editor.
 */
package hui.surf.dm.ui;

import ext.autocomplete.ui.AutoCompleteTextField;
import ext.ui.SpringUtilities;

import hui.surf.board.BoardIO;
import hui.surf.board.BoardShape;
import hui.surf.books.core.LogManager;
import hui.surf.books.core.QueueManager;
import hui.surf.books.core.QueueRecord;
import hui.surf.dm.core.BoardInfo;
import hui.surf.dm.core.DesignManager;
import hui.surf.dm.core.ManagedBoard;
import hui.surf.editor.IBoardEditor;
import hui.surf.swing.BoardFileChooser;
import hui.surf.swing.ui.JStatusBar;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DesignManagerFrame extends JFrame {

  private static final long serialVersionUID = 1L;
  /**
   * Receives the filter counts and index errors from filterManagedBoards, and the menu action that
   * sets the shaper.
   */
  private Logger logger;
  /**
   * Both this flag and multipleCuttingFiles must be true for either context menu to offer the
   * cutting-file items.
   */
  private boolean machineIsEnabled = false;
  private JSplitPane mBoardSplitPane;
  /**
   * Rebuilt inside by updateTableModel on each filter pass. Its model is always a TableSorter
   * around a ManagedBoardTableModel, and getSelectedBoard and getSelectedBoards cast to those two
   * types.
   */
  private ManagedBoardTable mBoardTable;
  private JDialog mBusyDialog;

  private File mCurrentFile;
  private DesignManager mDesignManager;
  private JTextField mFilterTextField;
  private JCheckBox mIncludeSubfoldersCheckBox;
  private JLabel mManagedDirLabel;
  /**
   * The shaper, rider and model fields are replaced each time createShaperRiderModelPanel builds a
   * dialog. getBoardInfoFromDialog therefore reads whichever dialog was built last, which works
   * because each dialog is modal and only one is open at a time.
   */
  private AutoCompleteTextField mModelTextField;
  private FilePreviewPanel mPreviewPanel;
  private AutoCompleteTextField mRiderTextField;
  private AutoCompleteTextField mShaperTextField;
  private JStatusBar mStatusBar;

  private boolean multipleCuttingFiles = false;

  /**
   * Only the single-selection menu checks this flag. The multi-selection menu adds "Add to log"
   * whatever its value.
   */
  private boolean productionWindowIsEnabled = false;
  /**
   * True from the moment a reload thread is started until that thread's last event-thread task
   * clears it. It is read and written only under the frame's monitor, through the synchronized
   * reload methods or the synchronized block inside each thread.
   */
  private boolean reloadRunning = false;

  /**
   * Instantiates a new DesignManagerFrame and sets up the GUI.
   *
   * @param editor the editor responsible for the chosen directory
   * @param logger logger
   * @param machineIsEnabled if true, the machine functions are offered
   * @param multipleCuttingFiles together with machineIsEnabled, decides whether the context menus
   * offer making cutting files
   * @param productionWindowIsEnabled if true, the context menu offers adding to the log
   */
  public DesignManagerFrame(IBoardEditor editor, Logger logger, boolean machineIsEnabled,
      boolean multipleCuttingFiles, boolean productionWindowIsEnabled) {
    this.logger = logger;
    this.productionWindowIsEnabled = productionWindowIsEnabled;
    this.machineIsEnabled = machineIsEnabled;
    this.multipleCuttingFiles = multipleCuttingFiles;

    // The manager must exist before initComponents, because createBrowsePanel reads its
    // include-subfolders setting and the autocomplete fields read its dictionaries.
    mDesignManager = new DesignManager(editor, this, logger);
    initComponents();
    setChangeListeners(editor);
    String dir = mDesignManager.getManagedDir();
    // A null or empty managed directory is shown as the placeholder "(Not set)" rather than as a
    // blank label.
    if (dir == null || dir.equals("")) {
      dir = "(Not set)";
    }
    mManagedDirLabel.setText(dir);
    // Filling the field does not filter the table by itself, because the filter runs only on a key
    // release or at the end of a reload.
    setFilter(mDesignManager.getFilter());
  }

  /**
   * Instantiates a new DesignManagerFrame for the given managed directory and sets up the GUI.
   *
   * @param editor The editor responsible for the chosen directory
   * @param logger logger
   * @param machineIsEnabled if true, the machine functions are offered
   * @param multipleCuttingFiles together with machineIsEnabled, decides whether the context menus
   * offer making cutting files
   * @param productionWindowIsEnabled if true, the context menu offers adding to the log
   * @param managedDir the managed directory; ignored if null or empty
   */
  public DesignManagerFrame(IBoardEditor editor, Logger logger, boolean machineIsEnabled,
      boolean multipleCuttingFiles, boolean productionWindowIsEnabled, String managedDir) {
    this.logger = logger;
    this.productionWindowIsEnabled = productionWindowIsEnabled;
    this.machineIsEnabled = machineIsEnabled;
    this.multipleCuttingFiles = multipleCuttingFiles;

    mDesignManager = new DesignManager(editor, this, logger);
    initComponents();
    setChangeListeners(editor);
    // Only a non-empty managedDir is passed to the manager, shown in the label and followed by
    // loading the manager's filter. For null or empty input, the label and filter field keep their
    // initial contents.
    String dir = managedDir;
    if (dir == null || dir.equals("")) {
      dir = "(Not set)";
    } else {

      mDesignManager.setManagedDir(dir, true, false);
      mManagedDirLabel.setText(dir);
      setFilter(mDesignManager.getFilter());
    }
  }

  /**
   * This method Adds a board to the production log.
   *
   * @param board ManagedBoard
   */
  private void addBoardToLog(ManagedBoard board) {
    // safeReadBoardFile returns null when the file cannot be read as a board. In that case no cut
    // record is added and no message is shown.
    BoardShape shape = BoardIO.safeReadBoardFile(board.getFile());
    if (shape != null) {
      LogManager.addCutRecordForBoard(board.getFile(), shape);
    }
  }

  /**
   * This method adds the Managed Board to the Queue
   *
   * @param board ManagedBoard
   */
  private void addBoardToQueue(ManagedBoard board) {
    QueueRecord rec = new QueueRecord(board.getFile().getAbsolutePath());
    QueueManager.getQueue().addRecord(rec);
  }




  /**
   * presents an alert (message dialog).
   *
   * @param msg message text
   */
  private void alert(String msg) {
    JOptionPane.showMessageDialog(this, msg);
  }

  /**
   * The dialog is modal, so setVisible(true) blocks here until OK or Cancel hides it. On OK the
   * edit has already been applied by the dialog's listener.
   */
  private void beginEditBoardInfo(ManagedBoard board) {
    JDialog d = createEditBoardDialog(board);
    d.setVisible(true);
  }

  /**
   * Select a new directory in which to list boards.
   */
  public void chooseManagedDirectory() {
    // The chooser opens at whatever the label shows, which may be the "(Not set)" placeholder.
    // Overriding accept keeps plain files out of the listing as well as out of the selection.
    JFileChooser fc = new JFileChooser(mManagedDirLabel.getText()) {
      private static final long serialVersionUID = 1L;

      public boolean accept(File f) {
        return f.isDirectory();
      }
    };
    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    fc.setDialogTitle("Select the directory to search");
    int result = fc.showOpenDialog(this);
    // Cancelling or closing the chooser leaves the managed directory and the table untouched.
    if (JFileChooser.APPROVE_OPTION == result) {
      setManagedDirectory(fc.getSelectedFile().getAbsolutePath());
    }
  }

  private boolean confirmDelete(String msg) {
    String choices[] = {"Yes", "No", "Cancel"};
    String defaultChoice = choices[0];
    // The option dialog returns the index of the pressed button, or -1 if it is closed. Only index
    // 0 ("Yes") confirms, so No, Cancel and closing all mean "do not delete".
    int choice = JOptionPane.showOptionDialog(this, msg, "Confirm delete",
        JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, choices,
        defaultChoice);
    return choice == 0;
  }

  private boolean confirmOverwriteIfExists(File file) {
    String choices[] = {"Yes", "No", "Cancel"};
    String defaultChoice = choices[0];
    // A target that does not exist yet needs no question and counts as confirmed. An existing one
    // is overwritten only on "Yes", index 0.
    if (file.exists()) {
      int choice = JOptionPane.showOptionDialog(this, "File exists. Overwrite it?", "File exists",
          JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, choices,
          defaultChoice);
      return choice == 0;
    }
    return true;
  }

  private JDialog createBoardDialog(String title, String okText, ManagedBoard board,
      ActionListener listener) {
    return createBoardDialog(title, okText, new BoardInfo(board), listener);
  }

  /**
   * Creates a modal dialog with fields for the passed in boardInfo.
   *
   * @param title - the title of the dialog.
   * @param okText - the text on the button that submits the changes
   * @param boardInfo - the information from the board itself.
   * @param listener - called when the user submits the changes.
   * @return - the dialog containing the fields for the passed in boardInfo.
   */
  private JDialog createBoardDialog(String title, String okText, BoardInfo boardInfo,
      ActionListener listener) {
    // The third argument makes the dialog modal, which the shared text fields depend on.
    final JDialog d = new JDialog(this, title, true);
    JPanel buttonPanel = new JPanel();
    JButton cancelButton = new JButton("Cancel");
    final JButton okButton = new JButton(okText);
    d.getRootPane().setDefaultButton(okButton);
    buttonPanel.setLayout(new FlowLayout());
    buttonPanel.add(cancelButton);
    buttonPanel.add(okButton);
    cancelButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        d.setVisible(false);
      }
    });
    okButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        // The OK button disables itself and hides the dialog before calling the listener. A second
        // click cannot submit twice, and the dialog is gone before any reload the listener starts.
        // The text fields keep their values after hiding, so the listener can still read them.
        okButton.setEnabled(false);
        d.setVisible(false);
        listener.actionPerformed(e);
      }
    });

    d.setLayout(new BorderLayout());
    d.add(createShaperRiderModelPanel(boardInfo), BorderLayout.CENTER);
    d.add(buttonPanel, BorderLayout.SOUTH);
    d.pack();
    d.setLocationRelativeTo(this);
    return d;
  }

  private JPanel createBoardTablePanel() {
    JPanel panel = new JPanel();
    JScrollPane scrollPane = new JScrollPane();
    mBoardTable = new ManagedBoardTable();
    mBoardTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    // A double left click opens the current selection. A right click opens the single or multiple
    // menu according to how many rows are selected, and does nothing when none is selected.
    mBoardTable.addMouseListener(new MouseAdapter() {

      public void mousePressed(MouseEvent event) {
        boolean left = SwingUtilities.isLeftMouseButton(event);
        boolean right = SwingUtilities.isRightMouseButton(event);

        boolean isMultiple = (mBoardTable.getSelectedRowCount() > 1);
        if (event.getClickCount() == 2 && left) {
          openBoard(getSelectedBoard());
        } else if (right && mBoardTable.getSelectedRowCount() > 0) {
          JPopupMenu menu = null;
          // shift the context menu a little to the right of the click
          Point point = new Point(event.getX() + 10, event.getY());
          if (isMultiple) {

            menu = getMultipleBoardContextMenu();
          } else {
            menu = getSingleBoardContextMenu();
          }
          menu.show(DesignManagerFrame.this.mBoardTable, (int) point.getX(),
              (int) point.getY());

        }
      }
    });
    mBoardTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

      public void valueChanged(ListSelectionEvent event) {
        // Waiting until the selection stops adjusting loads the preview once per gesture instead
        // of once per row crossed while dragging. A cleared selection gives null and leaves the
        // last preview in place.
        if (!event.getValueIsAdjusting()) {
          ManagedBoard mb = getSelectedBoard();
          if (mb != null) {
            mPreviewPanel.setFile(mb.getFile());
          }
        }
      }
    });
    scrollPane.setViewportView(mBoardTable);

    panel.setLayout(new BorderLayout());
    panel.add(scrollPane, BorderLayout.CENTER);

    return panel;
  }

  private JPanel createBottomPanel() {
    JPanel panel = new JPanel();
    mStatusBar = new JStatusBar();
    panel.setLayout(new BorderLayout());
    panel.add(createBrowsePanel(), BorderLayout.CENTER);
    panel.add(mStatusBar, BorderLayout.SOUTH);
    return panel;
  }

  private JPanel createBrowsePanel() {
    JPanel p = new JPanel();
    JLabel dirLbl = new JLabel();
    dirLbl.setText("Directory to search:");
    JButton chooseDirBtn = new JButton();
    chooseDirBtn.setText("Browse");
    chooseDirBtn.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent event) {
        chooseManagedDirectory();
      }
    });
    mManagedDirLabel = new JLabel();

    mIncludeSubfoldersCheckBox = new JCheckBox("Include subfolders?");
    // The checkbox starts from the manager's stored setting. Toggling it saves the new value and
    // starts a full reload, because the set of files found depends on it.
    mIncludeSubfoldersCheckBox.setSelected(mDesignManager.includeSubfolders());
    mIncludeSubfoldersCheckBox.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent event) {
        mDesignManager.setIncludeSubfolders(mIncludeSubfoldersCheckBox.isSelected());
        reloadManagedBoards();
      }
    });

    p.setLayout(new FlowLayout());
    p.add(dirLbl);
    p.add(mManagedDirLabel);
    p.add(chooseDirBtn);
    p.add(mIncludeSubfoldersCheckBox);
    return p;
  }

  private JComponent createCenterPanel() {
    mPreviewPanel = new FilePreviewPanel();
    mBoardSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, createBoardTablePanel(),
        mPreviewPanel);
    mBoardSplitPane.setOneTouchExpandable(true);
    // This proportional location is set again to .5 in initComponents after pack has given the
    // pane its size.
    mBoardSplitPane.setDividerLocation(.4);
    return mBoardSplitPane;
  }

  /**
   * Creates the Edit board info dialog
   */
  private JDialog createEditBoardDialog(final ManagedBoard board) {
    return createBoardDialog("Edit board info", "Edit board info", board, new ActionListener() {

      public void actionPerformed(ActionEvent event) {
        // Runs after the OK button has hidden the dialog and reads the values typed into the
        // shared fields. The two-argument editBoardInfo then reloads the table.
        editBoardInfo(board, getBoardInfoFromDialog());
      }
    });
  }

  private JPanel createFilterPanel() {
    JPanel filterPanel = new JPanel();
    JLabel filterLabel = new JLabel();
    filterLabel.setText("Filter");
    mFilterTextField = new JTextField(20);

    // Each key release refilters the whole board list with the field's full text and installs a
    // new table model.
    mFilterTextField.addKeyListener(new KeyAdapter() {

      public void keyReleased(KeyEvent event) {
        filterChanged(event);
      }
    });

    filterPanel.setLayout(new FlowLayout());
    filterPanel.add(filterLabel);
    filterPanel.add(mFilterTextField);
    return filterPanel;
  }

  private JPanel createMainPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.add(createTopPanel(), BorderLayout.NORTH);
    panel.add(createCenterPanel(), BorderLayout.CENTER);
    panel.add(createBottomPanel(), BorderLayout.SOUTH);
    return panel;
  }

  /**
   * Creates the PDF file of the board.
   *
   * @param board The board to create the PDF file for.
   */
  private void createPDF(ManagedBoard board) {
    mDesignManager.createPDF(board);
  }

  private void createSendable(ManagedBoard board) {
    String sendableFilename = board.getSendableName("brd");

    // The sendable folder sits beside the managed directory, in its parent. For a managed
    // directory /x/boards, the default target is /x/sendable_boards/ followed by the board's
    // sendable name.
    File sendableDir = new File(mDesignManager.getManagedDirFile().getParentFile(),
        "sendable_boards");
    if (!sendableDir.exists()) {
      sendableDir.mkdir();
    }
    File sendableFile = new File(sendableDir, sendableFilename);
    BoardFileChooser fc = new BoardFileChooser("Save sendable board", false);
    fc.setSelectedFile(sendableFile);
    int result = fc.showSaveDialog(this);
    // The file is written only when the dialog is approved and any existing file may be
    // overwritten. The status bar reports success only when the manager returns true.
    if (JFileChooser.APPROVE_OPTION == result) {
      File target = fc.getSelectedFile();
      if (confirmOverwriteIfExists(target)) {
        if (mDesignManager.createSendable(target, board)) {
          flashStatus("Sendable file created");
        }
      }
    }
  }

  private JPanel createShaperRiderModelPanel(BoardInfo info) {
    JPanel p = new JPanel();
    JLabel shaperLabel = new JLabel("Shaper");
    JLabel riderLabel = new JLabel("Rider");
    JLabel modelLabel = new JLabel("Model");

    // A null info starts every field empty. Each field suggests completions from the manager's
    // dictionary for that attribute.
    mShaperTextField = new AutoCompleteTextField((info == null) ? "" : info.shaper, 30,
        mDesignManager.getShaperDict());

    mRiderTextField = new AutoCompleteTextField((info == null) ? "" : info.rider, 30,
        mDesignManager.getRiderDict());

    mModelTextField = new AutoCompleteTextField((info == null) ? "" : info.modelName, 30,
        mDesignManager.getModelDict());

    p.setLayout(new SpringLayout());
    p.add(shaperLabel);
    p.add(mShaperTextField);
    p.add(riderLabel);
    p.add(mRiderTextField);
    p.add(modelLabel);
    p.add(mModelTextField);

    // Lays the six components out as 3 rows by 2 columns, labels on the left, with 5-pixel offsets
    // and padding.
    SpringUtilities.makeCompactGrid(p, 3, 2, 5, 5, 5, 5);
    return p;
  }

  private JPanel createTopButtonPanel() {
    JPanel buttonPanel = new JPanel();

    JButton refreshButton = new JButton("Refresh");
    buttonPanel.add(refreshButton);

    refreshButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent event) {
        reloadManagedBoards();
      }
    });
    return buttonPanel;
  }

  private JPanel createTopPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new FlowLayout());
    panel.add(createFilterPanel());
    panel.add(createTopButtonPanel());
    return panel;
  }

  /**
   * For all boards selected in the table print them and make cutting files.
   */
  private void cutAndPrintFiles(ManagedBoard[] boards) {
    // Printing is started before the cutting files, and both get the same board list in the same
    // order.
    printBoards(boards);
    makeCuttingFiles(boards);
  }

  private void deleteBoard(ManagedBoard board) {
    if (confirmDelete("Are you sure you want to delete this board?")) {
      // After deleting, the table is reloaded from disk so the deleted row disappears, and the
      // file name is then reported in a dialog.
      mDesignManager.deleteBoard(board);
      reloadManagedBoards();
      alert(board.getFilename() + " deleted");
    } else {
      alert("Delete cancelled");
    }
  }

  private void deleteBoards(ManagedBoard[] boards) {
    if (confirmDelete("Are you sure you want to delete these boards?")) {
      // All boards are deleted before a single reload. A reload per board would have been ignored
      // anyway while the first one was still running.
      for (int i = 0; i < boards.length; i++) {
        mDesignManager.deleteBoard(boards[i]);
      }
      reloadManagedBoards();
      flashStatus(boards.length + " board(s) deleted");
    } else {
      flashStatus("Delete cancelled");
    }
  }

  private void editBoardInfo(ManagedBoard board, BoardInfo info) {
    editBoardInfo(board, info, true);
  }

  /**
   * Edits the board and passes the new information to the DesignManager
   *
   * @param board The board to edit.
   * @param info The new BoardInfo Class.
   * @param reloadBoards if true, the managed boards are reloaded afterwards.
   */
  private void editBoardInfo(ManagedBoard board, BoardInfo info, boolean reloadBoards) {
    // The manager applies the new info. The reload is left out when the caller is about to edit
    // more boards and reloads once at the end.
    mDesignManager.setBoardInfo(board, info);
    if (reloadBoards) {
      reloadManagedBoards();
    }
  }

  private void filterChanged(KeyEvent event) {
    filterManagedBoards(mFilterTextField.getText());
  }

  /**
   * Displays only the boards that meet the filter criteria
   *
   * @param filter String
   */
  private synchronized void filterManagedBoards(String filter) {
    // Reload threads and other callers may come from any thread, so the call is re-posted to the
    // event thread and the table is only rebuilt there.
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(() -> filterManagedBoards(filter));
      return;
    }
    // The count is taken after filtering. With 40 managed boards and 7 matching the text, the log
    // and status bar show "Filtered 7 managed boards".
    List<ManagedBoard> managedBoardList = mDesignManager.getFilteredManagedBoards(filter);
    int result = managedBoardList.size();
    String message = "" + "Filtered " + Integer.toString(result) + " managed boards";
    logger.info(message);
    flashStatus(message);
    ManagedBoardTableModel model = null;
    // log index errors while building and installing the table model, then rethrow
    try {
      model = new ManagedBoardTableModel(managedBoardList);
    } catch (ArrayIndexOutOfBoundsException ex) {
      logger.fine("ArrayIndex exception in ManagedBoardTablemodel" + ex.getLocalizedMessage());
      throw ex;
    }
    try {
      updateTableModel(model);
    } catch (ArrayIndexOutOfBoundsException ex) {
      logger.fine("ArrayIndex exception in updateTableModel" + ex.getLocalizedMessage());
      throw ex;
    }
  }

  /**
   * Method sends a brief message to the application window
   *
   * @param message Status message to send to the window
   */
  public void flashStatus(String message) {
    // mStatusBar is created by initComponents, so this must not be called before construction has
    // finished.
    mStatusBar.flash(message);
  }

  private BoardInfo getBoardInfoFromDialog() {
    String shaper = mShaperTextField.getText();
    String rider = mRiderTextField.getText();
    String model = mModelTextField.getText();
    return new BoardInfo(shaper, rider, model);
  }

  public DesignManager getDesignManager() {
    return mDesignManager;
  }

  /**
   * Popup menu used for multiple selection
   */
  private JPopupMenu getMultipleBoardContextMenu() {
    JPopupMenu contextMenu = new JPopupMenu();

    JMenuItem addToLogItem = new JMenuItem("Add to log");
    addToLogItem.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent event) {
        // Each selected board is read and logged separately. An unreadable board is skipped
        // without stopping the others.
        ManagedBoard[] boards = getSelectedBoards();
        for (int i = 0; i < boards.length; i++) {
          addBoardToLog(boards[i]);
        }
      }
    });

    JMenuItem setShaper = new JMenuItem("Set shaper");
    setShaper.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        logger.info("setting shaper");
        setShaper(getSelectedBoards());
      }
    });

    JMenuItem setRider = new JMenuItem("Set rider");
    setRider.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent event) {
        setRider(getSelectedBoards());
      }
    });

    JMenuItem printItem = new JMenuItem("Print boards");
    printItem.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent event) {
        printBoards(getSelectedBoards());
      }
    });

    JMenuItem makeCuttingFileItem = new JMenuItem("Make cutting files");
    makeCuttingFileItem.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent event) {
        makeCuttingFiles(getSelectedBoards());
      }
    });

    JMenuItem cutAndPrintFileItem = new JMenuItem("Make cutting and printing files");
    cutAndPrintFileItem.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent event) {
        cutAndPrintFiles(getSelectedBoards());
      }
    });

    JMenuItem deleteItem = new JMenuItem("Delete selected");
    deleteItem.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent event) {
        deleteBoards(getSelectedBoards());
      }
    });

    contextMenu.add(addToLogItem);
    contextMenu.add(new JSeparator());
    contextMenu.add(setShaper);
    contextMenu.add(setRider);
    contextMenu.add(new JSeparator());
    contextMenu.add(printItem);

    // The cutting items need both the machine and the multiple-cutting-files options. Without them
    // the menu ends with the print item.
    if (machineIsEnabled == true && multipleCuttingFiles == true) {
      contextMenu.add(makeCuttingFileItem);
      contextMenu.add(cutAndPrintFileItem);
    }
    return contextMenu;
  }

  /**
   * Returns the ManagedBoard object associated with the selected row on the JTable
   */
  private ManagedBoard getSelectedBoard() {
    ManagedBoard mb = null;
    // Table rows are in sorted view order. modelIndex maps the selected view row back to the
    // underlying list: if sorting puts model row 4 at view row 0, selecting row 0 returns board 4.
    // With no selection, row is -1 and the result is null.
    TableSorter sorter = (TableSorter) mBoardTable.getModel();
    int row = mBoardTable.getSelectedRow();
    if (row >= 0) {
      int modelIndex = sorter.modelIndex(row);
      ManagedBoardTableModel m = (ManagedBoardTableModel) sorter.getTableModel();
      mb = m.getBoardAt(modelIndex);
    }
    return mb;
  }

  private ManagedBoard[] getSelectedBoards() {
    ManagedBoard[] boards = null;
    TableSorter sorter = (TableSorter) mBoardTable.getModel();
    int[] rows = mBoardTable.getSelectedRows();
    // The result has one entry per selected row, in view order, with each view row mapped to its
    // model index the same way getSelectedBoard does.
    boards = new ManagedBoard[rows.length];
    for (int n = 0; n < rows.length; n++) {
      int row = rows[n];
      if (row >= 0) {
        int modelIndex = sorter.modelIndex(row);
        ManagedBoardTableModel m = (ManagedBoardTableModel) sorter.getTableModel();
        boards[n] = m.getBoardAt(modelIndex);
      }
    }
    return boards;
  }

  /**
   * Popup menu used for single selection
   *
   */
  private JPopupMenu getSingleBoardContextMenu() {
    JPopupMenu contextMenu = new JPopupMenu();

    JMenuItem openItem = new JMenuItem("Open");
    openItem.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent event) {
        openBoard(getSelectedBoard());
      }
    });

    JMenuItem addToLogItem = new JMenuItem("Add to log");
    addToLogItem.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent event) {
        addBoardToLog(getSelectedBoard());
      }
    });

    JMenuItem editInfoItem = new JMenuItem("Edit board info");
    editInfoItem.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        beginEditBoardInfo(getSelectedBoard());
      }
    });

    JMenu exportMenu = new JMenu("Export");
    JMenuItem sendableItem = new JMenuItem("Create sendable .brd file");
    sendableItem.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent event) {
        createSendable(getSelectedBoard());
      }
    });
    JMenuItem makePDFItem = new JMenuItem("Create PDF file");
    makePDFItem.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent event) {
        createPDF(getSelectedBoard());
      }
    });

    JMenuItem printItem = new JMenuItem("Print Board Info");
    printItem.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent event) {
        // The single board is wrapped in a one-element array so the same print, cut and
        // cut-and-print methods serve both menus.
        ManagedBoard[] boards = new ManagedBoard[]{getSelectedBoard()};
        printBoards(boards);
      }
    });

    JMenuItem makeCuttingFileItem = new JMenuItem("Make cutting files");
    makeCuttingFileItem.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent event) {
        ManagedBoard[] boards = new ManagedBoard[]{getSelectedBoard()};
        makeCuttingFiles(boards);
      }
    });

    JMenuItem cutAndPrintFileItem = new JMenuItem("Make cutting file and print");
    cutAndPrintFileItem.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent event) {
        ManagedBoard[] boards = new ManagedBoard[]{getSelectedBoard()};
        cutAndPrintFiles(boards);
      }
    });

    JMenuItem deleteItem = new JMenuItem("Delete");
    deleteItem.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent event) {
        deleteBoard(getSelectedBoard());
      }
    });
    // the add to log item is only shown if the production window is enabled
    if (productionWindowIsEnabled == true) {
      contextMenu.add(addToLogItem);
      contextMenu.add(new JSeparator());
    }

    contextMenu.add(openItem);
    contextMenu.add(editInfoItem);
    contextMenu.add(makePDFItem);
    contextMenu.add(printItem);

    if (machineIsEnabled == true && multipleCuttingFiles == true) {
      contextMenu.add(makeCuttingFileItem);
      contextMenu.add(cutAndPrintFileItem);
    }

    return contextMenu;
  }

  private void initComponents() {
    setLayout(new BorderLayout());
    setTitle("Aku Shaper Board Manager");
    add(createMainPanel(), BorderLayout.CENTER);
    // After pack has sized the window, the proportional divider location can be worked out, and it
    // splits table and preview evenly.
    pack();
    mBoardSplitPane.setDividerLocation(.5);
  }

  /**
   * This method makes one or more cutting files
   *
   * @param boards ManagedBoard[]
   */
  private void makeCuttingFiles(ManagedBoard[] boards) {
    List<File> paths = makeFileList(boards);
    // The paths go to the machine parameters panel of the editor's shaper, which receives all
    // selected files in one call.
    mDesignManager.getBoardEditor().getShaper().getMachineParametersPanel()
        .makeMultipleCuttingFiles(paths);
  }

  /**
   * creates a list of files for a set of ManagedBoards
   *
   * @param boards ManagedBoard[]
   */
  private List<File> makeFileList(ManagedBoard[] boards) {
    // The list keeps the order of the array and holds one file per board.
    List<File> paths = new ArrayList<File>(boards.length);
    for (int i = 0; i < boards.length; i++) {
      paths.add(boards[i].getFile());
    }
    return paths;
  }

  /**
   * Opens a board in the designated board editor.
   *
   * @param board ManagedBoard
   */
  private void openBoard(ManagedBoard board) {
    boolean result = mDesignManager.openBoard(board);
    // On failure the frame is brought forward so the error dialog is seen on top of it. On success
    // the frame hides itself, and reloadAndShow brings it back.
    if (!result) {
      requestFocus();
      toFront();
      alert("Error opening " + board.getFilename());
    } else {
      setVisible(false);
      // Marks the opened file as current in the table so it is still shown as current when the
      // frame is shown again.
      mBoardTable.setCurrentFile(board.getFile());
      String status = "Opened " + board.getFilename();
      mStatusBar.flash(status);
    }
  }

  /**
   * Makes one or more reports and prints them
   *
   * @param boards ManagedBoard[]
   */
  private void printBoards(ManagedBoard[] boards) {
    List<File> paths = makeFileList(boards);
    mDesignManager.getBoardEditor().printToPrinter(paths);
  }

  public void reloadAndShow() {
    // Starts a reload of only the changed boards in the background and shows the frame at once.
    // The table refreshes when the reload finishes on the event thread.
    reloadChangedManagedBoards();
    setVisible(true);
    requestFocus();
  }

  /**
   * Gets the changed files in the managed directory.
   */
  public synchronized void reloadChangedManagedBoards() {
    // If a reload is already running, no second one is queued. The wait cursor is shown instead,
    // and the running reload restores the normal cursor when it finishes.
    if (!reloadRunning) {
      reloadRunning = true;
      ReloadRecentlyChangedManagedBoardsThread thread = new ReloadRecentlyChangedManagedBoardsThread();
      new Thread(thread).start();
    } else {
      // a reload is already running
      showWaitCursor();

    }
  }

  /**
   * Gets the files in the managed directory and puts them into the table.
   */
  public synchronized void reloadManagedBoards() {
    // Same single-reload rule as reloadChangedManagedBoards: a call made while any reload runs
    // changes only the cursor. That call's request is covered only if the running reload picks up
    // its changes.
    if (!reloadRunning) {
      reloadRunning = true;
      ReloadManagedBoardsThread thread = new ReloadManagedBoardsThread();
      new Thread(thread).start();
    } else {
      // a reload is already running
      showWaitCursor();
    }
  }

  /**
   * The file has been saved in the editor; passes it to the design manager and reloads the
   * managed boards.
   *
   * @param file the saved file
   */
  public void savePerformed(File file) {
    // The manager handles the saved file first, so the reload that follows lists the board as it
    // now is on disk.
    mDesignManager.savePerformed(file);
    reloadManagedBoards();
  }

  private void setChangeListeners(final IBoardEditor editor) {
    // When the editor switches boards, the table's selected-board renderer is reset and the
    // editor's current file is marked in the table.
    editor.getChangeSupport().addPropertyChangeListener("newBoardSet",
        new PropertyChangeListener() {

          public void propertyChange(PropertyChangeEvent e) {
            mBoardTable.nullOutSelectedBoardRenderer();
            mBoardTable.setCurrentFile(editor.getCurrentFile());
          }
        });
  }

  public void setCurrentFile(File f) {
    mCurrentFile = f;
  }

  /**
   * sets the text filter
   *
   * @param filterPattern String
   */
  public void setFilter(String filterPattern) {
    mFilterTextField.setText(filterPattern);
  }

  public void setManagedDirectory(String dir) {
    mManagedDirLabel.setText(dir);
    // Unlike the constructor, this also starts a full reload so the table lists the new
    // directory's boards.
    mDesignManager.setManagedDir(dir, false, true);
    reloadManagedBoards();
  }

  private void setRider(ManagedBoard[] boards) {
    // showInputDialog returns null when cancelled, and that null is what is stored as the rider
    // for every selected board.
    String rider = JOptionPane.showInputDialog("Enter the new rider name");
    // The BoardInfo carries only the rider value set here, and the same object is passed for every
    // selected board.
    BoardInfo boardInfo = new BoardInfo();
    boardInfo.rider = rider;
    for (int i = 0; i < boards.length; i++) {
      ManagedBoard board = boards[i];
      editBoardInfo(board, boardInfo, false);
    }

    reloadManagedBoards();
  }

  private void setShaper(ManagedBoard[] boards) {
    String shaper = JOptionPane.showInputDialog("Enter the new shaper name");
    BoardInfo boardInfo = new BoardInfo();
    boardInfo.shaper = shaper;
    for (int i = 0; i < boards.length; i++) {
      ManagedBoard board = boards[i];
      // Each board is edited without a reload, and one reload follows the loop.
      editBoardInfo(board, boardInfo, false);
    }
    reloadManagedBoards();
  }

  private void showNormalCursor() {
    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

  private void showWaitCursor() {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  /**
   * Updates the Design Manager table with all the managed boards.
   */
  private void updateTableModel(ManagedBoardTableModel boardModel) {

    // The sorter is bound to the table header so clicking a header sorts the rows.
    // getSelectedBoard relies on this wrapper type.
    TableSorter sorter = new TableSorter(boardModel, mBoardTable.getTableHeader());
    mBoardTable.setModel(sorter);
    // Renderers and widths are set after setModel because installing a new model can rebuild the
    // table's columns and drop earlier settings.
    mBoardTable.setRenderers();

    // Column indices 7, 3 and 2 require the model to have at least eight columns.
    mBoardTable.getColumnModel().getColumn(7).setPreferredWidth(160);
    mBoardTable.getColumnModel().getColumn(3).setPreferredWidth(150);
    mBoardTable.getColumnModel().getColumn(2).setPreferredWidth(150);
  }


  private class ReloadRecentlyChangedManagedBoardsThread implements Runnable {

    public void run() {
      // Status and cursor changes are posted to the event thread, while the slow load below runs
      // on this background thread.
      SwingUtilities.invokeLater(() -> {
        flashStatus("Reloading Changed Managed Boards, please wait...");
        showWaitCursor();
      });
      mDesignManager.loadChangedManagedBoards(true);
      SwingUtilities.invokeLater(() -> {
        flashStatus("Reload complete...");
        // The filter runs inside the event-thread task, so filterManagedBoards rebuilds the table
        // directly without re-posting.
        filterManagedBoards(mFilterTextField.getText());
        showNormalCursor();
        // The flag is cleared only after the table has been rebuilt, so a new reload cannot start
        // in the middle of this update.
        synchronized (DesignManagerFrame.this) {
          reloadRunning = false;
        }
      });
    }
  }


  private class ReloadManagedBoardsThread implements Runnable {

    private long changedSince = 0L;

    public ReloadManagedBoardsThread() {

    }

    public void run() {
      SwingUtilities.invokeLater(() -> {
        flashStatus("Reloading Managed Boards, please wait...");
        showWaitCursor();
      });
      // Loads the full board list from the managed directory. The event-thread task that follows
      // refilters it and ends the reload in the same order as the changed-boards reload.
      mDesignManager.loadManagedBoards(true);
      SwingUtilities.invokeLater(() -> {
        flashStatus("Reload complete...");
        filterManagedBoards(mFilterTextField.getText());
        showNormalCursor();
        synchronized (DesignManagerFrame.this) {
          reloadRunning = false;
        }
      });
    }
  }
}
