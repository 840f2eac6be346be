/*
 * A window with two tabs, one for the production log and one for the cut queue. Each tab is a
 * panel built over the list it gets from LogManager or QueueManager. A header shows the log
 * directory and has a button for loading boards. The button lets the user pick a directory, reads
 * each board file in it that has the board-file extension, and adds a cut record to the log for
 * each board that reads successfully. The log tab then refreshes through its observer on that
 * list.
 */
package hui.surf.books.ui;

import hui.surf.board.BoardIO;
import hui.surf.board.BoardShape;
import hui.surf.books.core.LogManager;
import hui.surf.books.core.QueueManager;
import hui.surf.editor.IBoardEditor;
import hui.surf.io.FileTypes;
import hui.surf.io.FileTypesManager;
import hui.surf.swing.ui.AkuFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ProductionFrame extends AkuFrame {

    private JLabel  mDirLabel      = null;
    private JButton mBrowseButton  = null;
    private LogPanel    mLogPanel      = null;
    private QueuePanel    mQueuePanel      = null;

    private IBoardEditor mEditor = null;

    public ProductionFrame(IBoardEditor editor) {
        super("Production Log");
        mEditor = editor;
        init();
    }

    private void init() {
        buildUI();
        initListeners();
    }

    private void buildUI() {
        JTabbedPane tabs = new JTabbedPane();
        mLogPanel   = new LogPanel(mEditor, LogManager.getLog());
        mQueuePanel = new QueuePanel(mEditor, QueueManager.getQueue());
        tabs.addTab("Production log", mLogPanel);
        tabs.addTab("Cut queue", mQueuePanel);
        
        setLayout(new BorderLayout());
        add(createHeaderPanel(), BorderLayout.NORTH);
        add(tabs, BorderLayout.CENTER);
    }

    private JPanel createHeaderPanel() {
        JPanel p = new JPanel();

        mDirLabel = new JLabel();
        // Reads the directory once, when the frame is built; the label does not follow later
        // changes.
        mDirLabel.setText(LogManager.getLogDir());
        p.add(mDirLabel);
        
        mBrowseButton = new JButton();
        mBrowseButton.setText("Browse for boards");
        p.add(mBrowseButton);
        return p;
    }

    private void initListeners() {
        initBrowseButtonListeners();
    }

    private void initBrowseButtonListeners() {
        mBrowseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Opens at the log directory, and its accept override hides plain files, so only
                // folders are listed.
                JFileChooser dirDialog = new JFileChooser(LogManager.getLogDir()) {
                    @Override
                    public boolean accept(File f) {
                        return f.isDirectory();
                    }
                };
                dirDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                dirDialog.setDialogTitle("Select the directory containing the boards to load");
                if (JFileChooser.APPROVE_OPTION == dirDialog.showOpenDialog(ProductionFrame.this)) {
                    // Keeps only names ending in the board-file extension; the match is
                    // case-sensitive.
                    File[] files = dirDialog.getSelectedFile().listFiles(new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            return name.endsWith(FileTypesManager.getFormatExtension(FileTypes.AKUBRD));
                        }
                    });
                    // listFiles returns null when the path is not a directory or cannot be read,
                    // and nothing is loaded in that case.
                    if (files == null) {
                        // Not a readable directory
                        return;
                    }
                    for (int i = 0; i < files.length; i++) {
                        File f = files[i];
                        BoardShape bs = BoardIO.safeReadBoardFile(f);
                        // A file that fails to read gives null and is skipped, so one bad file
                        // does not stop the rest of the batch.
                        if (bs != null) {
                            LogManager.addCutRecordForBoard(f, bs);
                        }
                    }
                }
            }
        });
    }
}
