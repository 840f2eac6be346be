/*
 * Lets the user pick an output file and one of the enabled 3D formats, then writes the board from
 * a BoardSource through that format's options panel. At startup, three parallel lists are filled
 * together: combo-box names, ExportOptions panels and extension arrays, so one selected index
 * picks the matching panel and extensions. Changing the format swaps the visible options panel and
 * rewrites the path's extension through updatePath. Export reads the path text field and asks
 * before overwriting. It hides the window on success or shows the error in a dialog. The window
 * also acts as a BoardSource by delegating to the one it wraps.
 */
package hui.surf.cad.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import hui.surf.board.BadBoardException;
import hui.surf.board.BoardShape;
import hui.surf.board.geom.BadContourException;
import hui.surf.core.Aku;
import hui.surf.core.BoardSource;
import hui.surf.io.FileTypes;
import hui.surf.io.FileTypesManager;
import hui.surf.swing.ui.AkuFrame;
import hui.surf.swing.ui.SimpleGridLayout;
import hui.surf.util.ui.AkuResources;
import hui.surf.util.ui.DialogPreferences;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class ExportWindow extends AkuFrame implements BoardSource {
    private static final String OUTPUT_FILE_LABEL_TEXT = "Output file:";
    private static final String OPTIONS_LABEL_TEXT = "Options";
    private static final String FORMAT_LABEL_TEXT = "Format:";
    private static final long serialVersionUID = 1L;
    // This is a place where it is hard coded that the
    // export window will take this much width of the display.
    private static final double PERCENT_OF_DISPLAY_WIDTH = 0.4;
    private static final String EXPORT_WINDOW_TITLE = "Export";
    /**
     * Parallel to the combo-box items and to extensions: entry i is the options panel for format
     * i.
     */
    private List<ExportOptions> panels = new ArrayList<ExportOptions>();
    /**
     * Entry i holds the extensions of format i. Element 0 is the one updatePath appends, and every
     * entry of every format is stripped from a path's end.
     */
    private List<String[]> extensions = new ArrayList<String[]>();
    private BoardSource boardSource;
    private JComboBox formats;
    private final JTextField path = new JTextField();
    private final JButton pickFile = new JButton("Browse");
    private final JPanel options = new JPanel(new BorderLayout());
    private final JButton export = new JButton("Export");
    private final JButton cancel = new JButton("Cancel");
    /**
     * Last path chosen by the user or a caller, before extension rewriting; the text field holds
     * the rewritten form.
     */
    private String outputPath = "";
    /**
     * Stores the raw path and rewrites the text field to end in the selected format's extension,
     * so a format must already be selected.
     */
    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
        updatePath();
    }
    public ExportWindow(BoardSource boardSource) {
        this.boardSource = boardSource;
        boardSource.getCurrentBoard();
        setTitle(EXPORT_WINDOW_TITLE);
        // initPanels must run before initHandlers, because the handlers attach to the formats
        // combo box that initPanels creates.
        initPanels();
        initHandlers();
        // When there are at least two formats, moving the selection to the last item and then back
        // to the first fires item events. The listener then installs the first format's options
        // panel and path. With no formats the index becomes -1, which clears the selection.
        int index = formats.getItemCount();
        formats.setSelectedIndex(index-1);
        if (index > 0)
            formats.setSelectedIndex(0);
        // Sizing comes after the selection above because the item listener packs the frame, and
        // this size replaces the packed one. The 500 by 450 default and the width fraction go to
        // DialogPreferences.
        Dimension newSz = DialogPreferences
        .getExportWindowDialogDimensions(
                new Dimension(500, 450),
                PERCENT_OF_DISPLAY_WIDTH );
        ExportWindow.this.setSize(newSz);
        DialogPreferences
        .centerFrame(ExportWindow.this);
    }
    /**
     * Forwards update to every options panel, including those not currently shown.
     */
    public void update() {
        for (ExportOptions o : panels)
            o.update();
    }
    /**
     * Strips any known extension of any format from the end, repeating until none matches, then
     * appends the selected format's first extension. For example, with lists {".stl"} and {".stp",
     * ".step"} and the second selected, "deck.stl.step" loses ".step", then ".stl", and becomes
     * "deck.stp". Matching is case-sensitive, so "deck.STL" keeps its ending.
     */
    private void updatePath() {
        String path = this.outputPath;
        // An unset or empty path leaves the text field as it was.
        if (null == path || path.isEmpty())
            return;
        boolean extFound = false;
        do {
            extFound = false;
            for (int i=0; i<extensions.size(); i++) {
                String[] aExts = extensions.get(i);
                for (String ext : aExts) {
                    int n = path.endsWith(ext) ? path.length() - ext.length() : -1;
                    if (-1 != n) {
                        extFound = true;
                        path = path.substring(0, n);
                        // The scan restarts from the first format after each strip, so stacked
                        // extensions are peeled off one at a time from the right.
                        break;
                    }
                }
                if (extFound)
                    break;
            }
        } while (extFound);
        // Relies on a selected format; an index of -1 would make this get throw.
        String[] a = extensions.get(formats.getSelectedIndex());
        String s = a[0];
        String pathDotExt = path + s;
        this.path.setToolTipText(pathDotExt);
        this.path.setText(pathDotExt);
    }
    /**
     * Writes the current board to the file named in the text field, so hand edits there take
     * precedence over outputPath. The options panel at the selected index does the writing.
     */
    private void export() throws IOException, BadContourException,
            BadBoardException {
        BoardShape board = boardSource.getCurrentBoard();
        // A null board is reported as a BadContourException, which the export handler shows in an
        // error dialog.
        if (null == board)
            throw new BadContourException("Empty Board may not be exported.");
        File f = new File(path.getText());
        f.canWrite();
        panels.get(formats.getSelectedIndex()).export(
            board, f);
    }
    public BoardShape getCurrentBoard() {
        return boardSource.getCurrentBoard();
    }
    /**
     * Fills the format lists, then lays out the form with a JGoodies FormLayout of nine columns
     * (walls, label, field, a growing gap, button columns) and nine rows.
     */
    private void initPanels() {
        List<String> formatNames = new ArrayList<String>();
        addSupportedOutputFormats(formatNames);
        formats = new JComboBox(formatNames.toArray());
        // col spec
        FormLayout layout = new FormLayout(
                  "10dlu," // left wall
                + "pref, 8dlu," // text label
                + "left:min(220;p), 8dlu:grow," // textfield
                + " 8dlu, 8dlu, 8dlu," // button col
                + "10dlu", // right wall,
                // row spec
                  "20dlu,"  // top wall
                + " pref," // outputFile and Browse
                + " pref,"  // format
                + " top:pref,"  // options
                + " 20dlu, pref," // spacing
                + " fill:8dlu:grow," // yes, it can expand
                + " pref," // buttons
                + " 20dlu");  // bottom wall
        // groups
        layout.setColumnGroups(new int[][] { { 2, 6, 8}  });
        // Grouped columns 2, 6 and 8 share one width, the widest of their preferred sizes, so the
        // Cancel button's column matches the label column. Grouped rows 2, 3, 5 and 7 likewise
        // share one height.
        layout.setRowGroups(new int[][] {{ 2, 3, 5, 7 }});
        // panel
        JPanel pnl = new JPanel( layout );
        // constraints
        CellConstraints cc = new CellConstraints();
        // add out put widgets
        int row = 2;
        pnl.add(new JLabel(
                OUTPUT_FILE_LABEL_TEXT), cc.xy(2,row));
        // The path field spans columns 4 to 6, stopping before the Browse button in column 8.
        pnl.add(path, cc.xyw(4,row,3));
        pnl.add(pickFile, cc.xy(8,row));
        // add format wigets
        row = 3;
        pnl.add(new JLabel(
                FORMAT_LABEL_TEXT), cc.xy(2,row));
        pnl.add(formats, cc.xyw(4,row,1));
        // add options panel
        row = 4;
        pnl.add(new JLabel(
                OPTIONS_LABEL_TEXT), cc.xy(2,row));
        // The options holder spans columns 3 to 7, and the format listener swaps its content.
        pnl.add(options, cc.xyw(3,row,5));
        // add export & cancel buttons
        row = 8;
        // Export sits in column 6 and Cancel in column 8, both in row 8, below the growing row 7.
        pnl.add(export, cc.xy(6,row));
        pnl.add(cancel, cc.xy(8,row));
        add(pnl);
    }
    /**
     * Builds the same widgets with SimpleGridLayout: a two-column grid of labels and fields, the
     * options holder below it, and the buttons right-aligned at the bottom.
     */
    private void initPanelsOld() {
        List<String> formatNames = new ArrayList<String>();

        addSupportedOutputFormats(formatNames);
        formats = new JComboBox(formatNames.toArray());

        JPanel content = new JPanel();
        SimpleGridLayout layout = new SimpleGridLayout(content, 1);
        add(content);

        JPanel columns = new JPanel();
        SimpleGridLayout columnLayout = new SimpleGridLayout(columns, 2);
        layout.add(columns);

        columnLayout.add(new JLabel(
                OUTPUT_FILE_LABEL_TEXT));
        JPanel filePickerPanel = new JPanel(new BorderLayout());
        filePickerPanel.add(path, BorderLayout.CENTER);
        filePickerPanel.add(pickFile, BorderLayout.EAST);
        columnLayout.add(filePickerPanel);

        columnLayout.add(new JLabel(
        		FORMAT_LABEL_TEXT));
        columnLayout.add(formats);
        columnLayout.add(new JLabel("Options:"));
        JPanel optionPanel = new JPanel(new BorderLayout());
        optionPanel.add(options, BorderLayout.CENTER);
        layout.add(optionPanel);
        options.setBorder(new EmptyBorder(0, 24, 4, 4));
        // Shows the first format's panel directly, so at least one format must be enabled or
        // get(0) throws.
        options.add(panels.get(0), BorderLayout.CENTER);

        JPanel buttons = new JPanel(new BorderLayout());
        JPanel bp = new JPanel(new FlowLayout());
        buttons.add(bp, BorderLayout.EAST);
        bp.add(export);
        bp.add(cancel);

        layout.add(buttons);
    }

    /**
     * Adds each format only when Aku.enabled returns true for its key. The name, panel and
     * extensions are appended in the same order, which keeps the three lists aligned by index.
     */
    private void addSupportedOutputFormats(List<String> formatNames) {
        if (Aku.enabled("10")) {
            formatNames.add(new String("STereoLithography (.stl)"));
            // The STL panel is the only one handed this window.
            panels.add(new STLExportOptions(this));
            String[] exts = FileTypesManager
                    .getFormatExtensions(FileTypes.STL);
            extensions.add(exts);
        }
        if (Aku.enabled("43")) {
            formatNames.add(new String("Wavefront OBJ (.obj)"));
            panels.add(new Wavefront_OBJExportOptions());
            String[] exts = FileTypesManager
                    .getFormatExtensions(FileTypes.WAVEFRONT_OBJ);
            extensions.add(exts);
        }
        if (Aku.enabled("41")) {
            formatNames.add(new String("STEP ISO 10303-21 (.stp)"));
            panels.add(new STEPExportOptions());
            String[] exts = FileTypesManager
                    .getFormatExtensions(FileTypes.STEP);
            extensions.add(exts);
        }
    }

    /**
     * Opens a modal save dialog. setVisible blocks until it closes, and a null file name means the
     * user cancelled, leaving the path unchanged.
     */
    private void doPickFile() {
        FileDialog fd = new FileDialog(this,
                "Choose Directory and File Name", FileDialog.SAVE);
        fd.setIconImage(AkuResources.getIcon(1001));
        fd.setVisible(true);
        if (null == fd.getFile())
            return;
        String dir = fd.getDirectory();
        String f = fd.getFile();
        // updatePath then replaces or adds the selected format's extension on the chosen name.
        outputPath = dir + f;
        updatePath();
    }
    private void initHandlers() {
        final ExportWindow self = this;
        export.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // check the file that will actually be written
                    String target = path.getText();
                    File file = new File(target);
                    if (file.exists()) {
                        String msg = "File '"
                            + target
                            + "' exists, overwrite?";
                        // showConfirmDialog returns 0 only for Yes; No, Cancel or closing the
                        // dialog returns without writing.
                        if ( JOptionPane.showConfirmDialog(
                                self, msg) != 0)
                            return;
                    }
                    self.export();
                    // On success the window is hidden rather than disposed, so it can be shown
                    // again with its settings intact.
                    self.setVisible(false);
                } catch (BadBoardException ex) {
                    // Each failure shows its message and leaves the window open for another
                    // attempt.
                    JOptionPane.showMessageDialog(
                            self, ex.getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE);
                } catch (BadContourException ex) {
                    JOptionPane.showMessageDialog(
                            self, ex.getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE);
                } catch (IOException ex) {
                    JOptionPane.showMessageDialog(
                            self, ex.getMessage(),
                            "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                self.setVisible(false);
            }
        });
        pickFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doPickFile();
            }
        });
        formats.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Runs for both the deselect and the select event of a single change. Each run
                // reads the current selection, so both install the same panel.
                JPanel pnl = panels.get(formats.getSelectedIndex());
                options.removeAll();
                options.add(pnl);
                options.revalidate();
                // pack resizes the frame to fit the new panel's preferred size.
                self.pack();
                updatePath();
            }
        });
    }
}
