/*
 * Export frame that receives its board through setBoard rather than from a BoardSource, and
 * hard-codes each format's extensions. Format names, options panels and extension arrays are built
 * in step, so one combo-box index selects all three. Changing the format swaps the options panel
 * and rewrites the path's extension. Panels get raised bevel borders through dbgBorder, the export
 * handler reports any exception in one dialog, and main opens the frame on its own.
 */
package hui.surf.cad.ui;

import hui.surf.board.BoardShape;
import hui.surf.board.geom.BadContourException;
import hui.surf.core.Aku;
import hui.surf.swing.ui.AkuFrame;
import hui.surf.swing.ui.SimpleGridLayout;
import hui.surf.util.ui.AkuResources;
import hui.surf.util.ui.DialogPreferences;

import java.awt.BorderLayout;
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
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

public class ExportWindow_V2_2_3 extends AkuFrame {
    private static final long serialVersionUID = 1L;
    /**
     * While this is non-null, dbgBorder gives each panel passed to it a raised bevel.
     */
    private BevelBorder dbgBdr = new BevelBorder(BevelBorder.RAISED);
    private static final double PERCENT_OF_DISPLAY_WIDTH = 0.6;
    private static final String EXPORT_WINDOW_TITLE = "Export";
    private List<ExportOptions> panels = new ArrayList<ExportOptions>();
    private List<String[]> extensions = new ArrayList<String[]>();
    /**
     * Set by setBoard and passed to the exporter exactly as stored; it stays null until setBoard
     * is called.
     */
    private BoardShape board;
    private JComboBox formats;
    private final JTextField path = new JTextField();
    private final JButton pickFile = new JButton("Browse");
    private final JPanel options = new JPanel(new BorderLayout());
    private final JButton export = new JButton("Export");
    private final JButton cancel = new JButton("Cancel");
    private String outputPath = "";
    public void setBoard(BoardShape board) {
        this.board = board;
    }
    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
        updatePath();
    }
    public ExportWindow_V2_2_3() {
        setTitle(EXPORT_WINDOW_TITLE);
        // The bevel set on options here is later replaced by the EmptyBorder that initPanels gives
        // it.
        dbgBorder(options);
        initPanels();
        initHandlers();
        // pack computes a preferred size first, then setSize replaces it with DialogPreferences'
        // size for a 0.6 width fraction.
        pack();
        setSize(DialogPreferences
                .getExportWindowDialogDimensions(
                PERCENT_OF_DISPLAY_WIDTH));
        DialogPreferences
        .centerFrame(ExportWindow_V2_2_3.this);
    }
    private void dbgBorder(JPanel p) {
        if (null == dbgBdr)
            return;
        p.setBorder(dbgBdr);
    }
    /**
     * Removes trailing known extensions, rescanning from the first format after each removal, then
     * appends the selected format's first extension. With all three formats enabled and STEP
     * selected, "hull.step.stl" loses ".stl", then ".step", and ends as "hull.stp".
     */
    private void updatePath() {
        String path = this.outputPath;
        // A null path leaves the text field unchanged.
        if (null == path || path == "")
            return;
        boolean extFound;
        do {
            extFound = false;
            for (int i=0; i<extensions.size(); i++) {
                String[] aExts = extensions.get(i);
                for (String ext : aExts) {
                    int n = path.endsWith(ext) ? path.length() - ext.length() : -1;
                    if (-1 != n) {
                        extFound = true;
                        path = path.substring(0, n);
                        break;
                    }
                }
                if (extFound)
                    break;
            }
        } while (extFound);
        // Needs a selected index; -1 would make this get throw.
        String[] a = extensions.get(formats.getSelectedIndex());
        String s = a[0];
        String pathDotExt = path + s;
        this.path.setToolTipText(pathDotExt);
        this.path.setText(pathDotExt);
    }
    /**
     * Writes to the path in the text field, so hand edits are honoured, using the options panel at
     * the selected index.
     */
    private void export() throws IOException, BadContourException {
        panels
        .get(formats.getSelectedIndex())
        .export(board, new File(path.getText()));
    }
    /**
     * Each enabled format adds its name, panel and extension array in the same order. The STEP
     * entry lists ".stp" first, so that is the extension updatePath appends, while ".step" is only
     * ever stripped.
     */
    private void initPanels() {
        List<String> formatNames = new ArrayList<String>();
        if (Aku.enabled("10")) {
            formatNames.add(new String("STereoLithography (.stl)"));
            panels.add(new STLExportOptions_V2_2_3());
            String[] exts = {".stl"};
            extensions.add(exts);
        }
        if (Aku.enabled("43")) {
            formatNames.add(new String("Wavefront OBJ (.obj)"));
            panels.add(new Wavefront_OBJExportOptions());
            String[] exts = {".obj"};
            extensions.add(exts);
        }
        if (Aku.enabled("41")) {
            formatNames.add(new String("STEP ISO 10303-21 (.stp)"));
            panels.add(new STEPExportOptions());
            String[] exts = {".stp", ".step"};
            extensions.add(exts);
        }
        // The combo box selects its first name by default, which matches the panel placed in
        // options below.
        formats = new JComboBox(formatNames.toArray());

        JPanel content = new JPanel();
        dbgBorder(content);
        SimpleGridLayout layout = new SimpleGridLayout(content, 1);
        add(content);

        JPanel columns = new JPanel();
        dbgBorder(columns);
        SimpleGridLayout columnLayout = new SimpleGridLayout(columns, 2);
        layout.add(columns);

        columnLayout.add(new JLabel("Output file:"));
        JPanel filePickerPanel = new JPanel(new BorderLayout());
        dbgBorder(filePickerPanel);
        filePickerPanel.add(path, BorderLayout.CENTER);
        filePickerPanel.add(pickFile, BorderLayout.EAST);
        columnLayout.add(filePickerPanel);

        columnLayout.add(new JLabel("Format:"));
        columnLayout.add(formats);
        columnLayout.add(new JLabel("Options:"));
        JPanel optionPanel = new JPanel(new BorderLayout());
        dbgBorder(optionPanel);
        optionPanel.add(options, BorderLayout.CENTER);
        layout.add(optionPanel);
        options.setBorder(new EmptyBorder(0, 24, 4, 4));
        // Requires at least one enabled format, or get(0) throws.
        options.add(panels.get(0), BorderLayout.CENTER);

        JPanel buttons = new JPanel(new BorderLayout());
        dbgBorder(buttons);
        JPanel bp = new JPanel(new FlowLayout());
        dbgBorder(bp);
        buttons.add(bp, BorderLayout.EAST);
        bp.add(export);
        bp.add(cancel);

        layout.add(buttons);
    }

    /**
     * Blocks in the modal save dialog. A null file name means it was cancelled, and the path is
     * left alone.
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
        outputPath = dir + f;
        updatePath();
    }
    private void initHandlers() {
        final ExportWindow_V2_2_3 self = this;
        export.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // check the file that will actually be written
                    String target = path.getText();
                    File file = new File(target);
                    if (file.exists()) {
                        String msg = "File '" + target + "' exists, overwrite?";
                        // Only 0, the Yes answer, continues; No, Cancel or closing the dialog
                        // aborts.
                        if ( JOptionPane.showConfirmDialog( self, msg ) != 0)
                            return;
                    }
                    self.export();
                    self.setVisible(false);
                } catch (Exception ex) {
                    // Any exception, checked or not, is traced, printed and shown with an "Export
                    // failed" prefix, and the window stays open.
                    Aku.trace(ex);
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(self, "Export failed: " + ex.getMessage(),
                            EXPORT_WINDOW_TITLE, JOptionPane.ERROR_MESSAGE);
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
                // Fires for both the deselect and the select of one change. Both runs read the
                // current index and install the same panel.
                JPanel pnl = panels.get(formats.getSelectedIndex());
                options.removeAll();
                options.add(pnl);
                options.revalidate();
                // Repacks so the frame fits the new options panel.
                self.pack();
                updatePath();
            }
        });
    }
    /**
     * Opens the frame on its own with no board set.
     */
    public static void main(String[] args) {
        new ExportWindow_V2_2_3()
                .setVisible(true);
    }
}
