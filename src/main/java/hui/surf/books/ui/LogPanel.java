/*
 * Shows the production log as a table and lets the user open, print and delete the records in it.
 * The panel wraps the record list in a LogTableModel. An observer on the list fires a full
 * data-changed event whenever the list notifies it. The same events drive the Print button's
 * enabled state, and table selection drives the Delete button's. Mouse presses select a row; a
 * left double-click, or the context menu, opens that record's board file in the editor on the
 * machine-parameters tab. The buttons, table and model are shared fields, so init has to create
 * them before it attaches listeners.
 */
package hui.surf.books.ui;

import hui.surf.books.core.CutRecord;
import hui.surf.books.core.LogManager;
import hui.surf.books.core.RecordList;
import hui.surf.core.Aku;
import hui.surf.editor.IBoardEditor;
import hui.surf.editor.Shaper;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

public class LogPanel extends JPanel {

    /**
     * The list this panel displays; the table model reads rows from it by index.
     */
    private RecordList mLog      = null;
    private JTable                       mTable      = null;
    private LogTableModel                mTableModel = null;
    private JButton                      mDeleteButton = null;
    private JButton                      mPrintButton = null;

    private IBoardEditor mEditor = null;

    public LogPanel(IBoardEditor editor, RecordList log) {
        mEditor = editor;
        mLog    = log;
        init();
    }

    private void init() {
        // Order matters: the header creates the buttons and createTable creates the table and
        // model. Both have to exist before column sizing and listener setup touch them.
        setLayout(new BorderLayout());
        createHeader();
        createTable();
        initColumnSizes();
        initListeners();
    }

    private void createHeader() {
        JPanel p = new JPanel();

        mPrintButton = new JButton("Print");
        // Sets the initial state from LogManager's log; after that, the table-model listener keeps
        // it current.
        mPrintButton.setEnabled(LogManager.getLog().getRecordCount() > 0);
        mDeleteButton = new JButton("Delete selected");
        mDeleteButton.setEnabled(false);
        p.add(mPrintButton);
        p.add(mDeleteButton);

        add(p, BorderLayout.NORTH);
    }

    private void createTable() {
        mTableModel = new LogTableModel(mLog);
        mTable      = new JTable(mTableModel);

        // Any notification from the list redraws the whole table. That also re-runs the Print
        // button's row-count check.
        mLog.addObserver(new Observer() {
            public void update(Observable log, Object arg) {
                mTableModel.fireTableDataChanged();
            }
        });

        add(new JScrollPane(mTable), BorderLayout.CENTER);
    }

    /**
     * Sets preferred widths by column ordinal: 75 for ID, 200 for Board, Blank and Notes, 10 for
     * the cut-mark column, and 50 for the rest.
     */
    private void initColumnSizes() {
        TableColumn column = null;
        for (int i = 0; i < mTableModel.getColumnCount(); i++) {
            column = mTable.getColumnModel().getColumn(i);
            if (i == CutRecordRowModel.Columns.ID.ordinal()) {
                column.setPreferredWidth(75);
            } else if (i == CutRecordRowModel.Columns.BOARD.ordinal() ||
                    i == CutRecordRowModel.Columns.BLANK.ordinal()) {
                column.setPreferredWidth(200);
            } else if (i == CutRecordRowModel.Columns.CUT_MARKS.ordinal()) {
                column.setPreferredWidth(10);
            } else if (i == CutRecordRowModel.Columns.NOTES.ordinal()) {
                column.setPreferredWidth(200);
            } else {
                column.setPreferredWidth(50);
            }
        }
    }

    private void initListeners() {
        initTableListeners();
        initPrintButtonListeners();
        initDeleteButtonListeners();
    }

    private void initTableListeners() {
        mTable.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                boolean isLeft         = SwingUtilities.isLeftMouseButton(e);
                boolean isRight        = SwingUtilities.isRightMouseButton(e);
                boolean isMultiSelect  = mTable.getSelectedRowCount() > 1;
                int     selectedRowIdx = mTable.rowAtPoint(e.getPoint());

                // A left press always collapses the selection to the row under the cursor. A right
                // press keeps an existing multi-row selection, so the user can still act on it.
                if (!isMultiSelect || isLeft) {
                    mTable.changeSelection(selectedRowIdx, 0, false, false);
                }
                // Runs after the selection change above, so a double-click opens the row that was
                // just clicked.
                if (e.getClickCount() == 2 && isLeft) {
                    openRecordForCutting(getSelectedRecord());
                } else if (isRight) {
                    JPopupMenu m = null;
                    // With several rows selected, no menu is built, and a right-click shows
                    // nothing.
                    if (!isMultiSelect) {
                        m = getSingleBoardContextMenu();
                    }
                    if (m != null) {
                        // Shows the menu 10 pixels to the right of the click point.
                        m.show(mTable, e.getX() + 10, e.getY());
                    }
                }
            }
        });
    }

    private JPopupMenu getSingleBoardContextMenu() {
        JPopupMenu m = new JPopupMenu();
        JMenuItem item = new JMenuItem("Open for cutting");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openRecordForCutting(getSelectedRecord());
            }
        });
        m.add(item);
        return m;
    }

    private void openRecordForCutting(CutRecord cr) {
        if (cr == null) {
            return;
        }
        // Opens nothing when the record's board file no longer exists on disk.
        File f = new File(cr.boardPath);
        if (f != null && f.exists()) {
            // Switches the shaper tab before opening, so the board shows up on the
            // machine-parameters panel.
            mEditor.getShaper().setCurrentPanelIndex(Shaper.MACHINE_PARAMETERS_PANEL_TAB_INDEX);
            mEditor.open(f);
            mEditor.bringToFront();
        }
    }
    
    private CutRecord getSelectedRecord() {
        // A selected row of -1 means no selection. Otherwise the view row is used as the record's
        // index in the list.
        int row = mTable.getSelectedRow();
        if (row < 0) {
            return null;
        }
        return (CutRecord)mLog.getRecord(row);
    }

    private void initPrintButtonListeners() {
        mPrintButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    JTable.PrintMode mode = JTable.PrintMode.FIT_WIDTH;
                    
                    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
                    String timestamp = dateFormat.format(Calendar.getInstance().getTime());
                    String key = CutRecordRowModel.COLUMN_NAME_KEY;
                    // The timestamp is fixed when Print is pressed, and {0} is the page number the
                    // table printer fills in.
                    MessageFormat headerFormat = new MessageFormat("Production logs as of " + timestamp + ". Page {0}");
                    MessageFormat footerFormat = new MessageFormat("KEY: " + key);
                    
                    Printable printable = mTable.getPrintable(mode, headerFormat, footerFormat);
                    PrinterJob job = PrinterJob.getPrinterJob();
                    PageFormat pageFormat = job.defaultPage();
                    // Starts from landscape, but the page dialog that follows may return a
                    // different format, and that result is what gets used.
                    pageFormat.setOrientation(PageFormat.LANDSCAPE);
                    pageFormat = job.pageDialog(pageFormat);
                    job.setPrintable(printable, pageFormat);
                    job.setJobName("Production logs");
                    // Cancelling the print dialog skips printing without any error.
                    if (job.printDialog()) {
                        job.print();
                    }
                } catch (PrinterException ex) {
                    Aku.trace(ex);
                    ex.printStackTrace();
                    Aku.log.warning("Unable to print table contents");
                }
            }
        });
        // Any table change turns Print on or off by row count, so an emptied log cannot be
        // printed.
        mTableModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                mPrintButton.setEnabled(mTableModel.getRowCount() > 0);
            }
        });
    }

    private void initDeleteButtonListeners() {
        mDeleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int[] selectedRowIdxs = mTable.getSelectedRows();
                RecordList log = LogManager.getLog();
                // Records are collected before any removal because removal shifts indexes: with
                // rows 1 and 3 selected, deleting row 1 first would move the old row 3 to index 2.
                List<CutRecord> recordsToDelete = new ArrayList<CutRecord>();
                for (int i = 0; i < selectedRowIdxs.length; i++) {
                    Aku.log.info("delete row " + selectedRowIdxs[i]);
                    recordsToDelete.add(mTableModel.getRow(selectedRowIdxs[i]));
                }
                for (int i = 0; i < recordsToDelete.size(); i++) {
                    // Removes the records from LogManager's log rather than from mLog.
                    log.removeRecord(recordsToDelete.get(i));
                }
            }
        });
        mTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Enabled only while at least one row is selected.
                mDeleteButton.setEnabled(mTable.getSelectedRowCount() > 0);
            }
        });
    }
}
