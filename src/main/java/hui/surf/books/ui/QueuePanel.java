/*
 * Shows a queue of board records in a one-column Swing table, with a Print button and a Delete
 * selected button above it. The panel and its QueueTableModel share the same RecordList, and an
 * observer on that list calls fireTableDataChanged, so the table always reads the list's current
 * contents. Double-clicking a row, or choosing the single-row context menu item, opens the board
 * file in the editor with the machine parameters tab selected. Button enablement follows
 * listeners: Print tracks the row count, and Delete tracks whether any row is selected.
 */
package hui.surf.books.ui;

import hui.surf.books.core.QueueManager;
import hui.surf.books.core.QueueRecord;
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

public class QueuePanel extends JPanel {

    /**
     * Backs both the table model and the row lookups in getSelectedRecord, so a table row index is
     * used directly as an index into this list.
     */
    private RecordList mQueue = null;

    private JTable mTable = null;
    private QueueTableModel mTableModel = null;

    private JButton mDeleteButton = null;
    private JButton mPrintButton = null;

    private IBoardEditor mEditor = null;

    public QueuePanel(IBoardEditor editor, RecordList queue) {
        mEditor = editor;
        mQueue = queue;
        init();
    }

    /**
     * The order matters: initListeners attaches to mPrintButton, mDeleteButton, mTableModel and
     * mTable, so both create methods must run before it.
     */
    private void init() {
        this.setLayout(new BorderLayout());
        createHeader();
        createTable();
        initColumnSizes();
        initListeners();
    }

    private void createHeader() {
        JPanel headerPanel = new JPanel();
        mPrintButton = new JButton("Print");
        // Sets only the starting state; after this the table model listener set up in
        // initPrintButtonListeners keeps it in step with the row count.
        mPrintButton.setEnabled(mQueue.getRecordCount() > 0);
        mDeleteButton = new JButton("Delete selected");
        // Stays disabled until the selection listener sees at least one selected row.
        mDeleteButton.setEnabled(false);

        headerPanel.add(mPrintButton);
        headerPanel.add(mDeleteButton);
        this.add(headerPanel, BorderLayout.NORTH);
    }

    private void createTable() {
        mTableModel = new QueueTableModel(mQueue);

        mTable = new JTable(mTableModel);
        // The model keeps no copy of the rows, so telling the table its data changed is enough for
        // it to re-read counts and values from mQueue.
        mQueue.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object arg) {
                mTableModel.fireTableDataChanged();
            }
        });

        mTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {

                boolean isLeft = SwingUtilities.isLeftMouseButton(e);
                boolean isRight = SwingUtilities.isRightMouseButton(e);

                // A selection of more than one row is noted before the pressed row can replace it.
                boolean isMultispoardSelect = false;
                if (mTable.getSelectedRowCount() > 1) {
                    isMultispoardSelect = true;
                }

                int row = mTable.rowAtPoint(e.getPoint());
                // A left press always selects just the pressed row, and so does a right press when
                // at most one row was selected; a right press on a multi-row selection keeps it so
                // that selection survives.
                if (!isMultispoardSelect || isLeft)
                    mTable.changeSelection(row, 0, false, false);

                // The selection has just been moved to the pressed row, so getSelectedRecord
                // returns the double-clicked record.
                if (e.getClickCount() == 2 && isLeft) {
                    openRecordForCutting(getSelectedRecord());

                } else if (isRight) {
                    JPopupMenu pop = null;
                    // pop stays null for a multi-row selection, so no menu is shown in that case.
                    if (!isMultispoardSelect)
                        pop = getSingleBoardContextMenu();

                    // there is no context menu for a multi-row selection
                    if (pop != null)
                        pop.show(mTable, e.getX() + 10, e.getY());
                }
            }
        });
        // Wrapping the table in a scroll pane also makes its column header visible.
        this.add(new JScrollPane(mTable), BorderLayout.CENTER);
    }

    private JPopupMenu getSingleBoardContextMenu() {
        JPopupMenu pop = new JPopupMenu();
        JMenuItem mi = null;

        mi = new JMenuItem("Open for cutting");
        mi.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openRecordForCutting(getSelectedRecord());
            }
        });
        pop.add(mi);
        return pop;
    }

    /**
     * Treats r.board as a file path. The shaper tab is switched before the file is opened, and the
     * editor window is raised only after the file is open.
     */
    private void openRecordForCutting(QueueRecord r) {
        File f = new File(r.board);

        mEditor.getShaper().setCurrentPanelIndex(
                Shaper.MACHINE_PARAMETERS_PANEL_TAB_INDEX);

        mEditor.open(f);

        mEditor.bringToFront();
    }

    private QueueRecord getSelectedRecord() {
        // Uses the view's selected row as a list index, which relies on the model mapping row n to
        // record n and on no row sorter being installed on mTable.
        return (QueueRecord) mQueue.getRecord(mTable.getSelectedRow());
    }

    private void initColumnSizes() {
    }

    /**
     * Both methods depend on buttons and a model that already exist, which init guarantees by
     * calling this last.
     */
    private void initListeners() {
        initPrintButtonListeners();
        initDeleteButtonListeners();
    }

    private void initPrintButtonListeners() {
        mPrintButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                try {
                    JTable.PrintMode mode = JTable.PrintMode.FIT_WIDTH;

                    // Stamps the printed header with the time Print was pressed; it is rebuilt on
                    // every click.
                    SimpleDateFormat formatter = new SimpleDateFormat(
                            "EEE, d MMM yyyy HH:mm:ss");
                    String s = formatter.format(Calendar.getInstance()
                            .getTime());

                    String tokenKey = QueueRecordRowModel.COLUMN_NAME_KEY;

                    // define the header used for printing the table
                    MessageFormat headerFormat = new MessageFormat(
                            "Cut queue as of " + s + ". Page {0}");
                    // the key text
                    MessageFormat footerFormat = new MessageFormat("KEY: "
                            + tokenKey);

                    // JTable fills the {0} in the header with the page number on each printed
                    // page, and FIT_WIDTH scales the table so all columns fit across the page.
                    Printable printable = mTable.getPrintable(mode,
                            headerFormat, footerFormat);

                    PrinterJob job = PrinterJob.getPrinterJob();

                    PageFormat pf = job.defaultPage();

                    // The default page is changed to landscape before the page dialog, so the user
                    // starts from landscape and may still change it.
                    pf.setOrientation(PageFormat.LANDSCAPE);

                    // pageDialog returns the user's edited format, or the format passed in if the
                    // dialog is cancelled, and the printable is bound to whichever one is
                    // returned.
                    job.setPrintable(printable, job.pageDialog(pf));
                    job.setJobName("Cut queue");

                    // Nothing is printed unless the user confirms the print dialog.
                    if (job.printDialog()) {
                        job.print();
                    }
                } catch (PrinterException pe) {
                    // A printing failure is logged and then dropped, so the panel stays usable.
                    Aku.trace(pe);
                    pe.printStackTrace();
                    Aku.log.warning("Unable to print table contents");
                }
            }
        });

        // enable the print button only while the queue has rows
        mTableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent evt) {
                // Runs after every model change event, including those fired by the list observer,
                // so Print is disabled while the queue is empty.
                mPrintButton.setEnabled(mTableModel.getRowCount() > 0);
            }
        });
    }

    private void initDeleteButtonListeners() {
        mDeleteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {

                // Records are collected first and removed afterwards, because removing while still
                // reading would shift the positions that later selected indices point at.
                int[] rows = mTable.getSelectedRows();
                RecordList q = QueueManager.getQueue();
                ArrayList<QueueRecord> toDelete = new ArrayList<QueueRecord>();

                for (int i = 0; i < rows.length; i++) {
                    Aku.log.info("delete row " + rows[i]);
                    toDelete.add(mTableModel.getRow(rows[i]));
                }

                for (int i = 0; i < toDelete.size(); i++) {
                    // Removes from the list returned by QueueManager.getQueue(), by record rather
                    // than by index.
                    q.removeRecord(toDelete.get(i));
                }
            }
        });

        mTable.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    @Override
                    public void valueChanged(ListSelectionEvent e) {
                        // Enabled for any non-empty selection, whether one row or several.
                        mDeleteButton.setEnabled(mTable.getSelectedRowCount() > 0);
                    }
                });
    }
}
