/*
 * Options panel for STEP export. Three checkboxes choose outline, profile and slices, a fourth
 * sets whether Y is up, and a text field holds a comment. export reads these widgets at call time
 * and passes them, with assembly fixed to false, to a new STEPExporter that writes the board.
 */
package hui.surf.cad.ui;

import hui.surf.board.BoardShape;
import hui.surf.board.geom.BadContourException;
import hui.surf.cad.STEPExporter;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class STEPExportOptions extends ExportOptions {
    private static final long serialVersionUID = 1L;
    private final JCheckBox outline = new JCheckBox("Outline", true);
    private final JCheckBox profile = new JCheckBox("Profile", true);
    private final JCheckBox slices = new JCheckBox("Slices", true);
    private final JCheckBox yIsUp = new JCheckBox("Y is up", true);
    private final JTextField desc = new JTextField("");
    public boolean getOutline() {
        return outline.isSelected();
    }
    public boolean getProfile() {
        return profile.isSelected();
    }
    public boolean getSlices() {
        return slices.isSelected();
    }
    /**
     * Always false; no widget controls assembly output.
     */
    public boolean getAssembly() {
        return false;
    }

    public boolean getYIsUp() {
        return yIsUp.isSelected();
    }
    public String getDesc() {
        return desc.getText();
    }

    /**
     * A fresh exporter is built on each call, so widget changes apply to the next export.
     */
    void export(BoardShape board, File file) throws IOException,
            BadContourException {
        new STEPExporter(
                this.getOutline(),
                this.getProfile(),
                this.getSlices(),
                this.getAssembly(),
                this.getYIsUp(),
                this.getDesc()).export(board, file);
    }

    /**
     * Nothing to refresh, because the widgets are read directly at export time.
     */
    public void update() {
    }
    STEPExportOptions() {
        initPanels();
    }
    private void initPanels() {
        setLayout(new GridBagLayout());
        // With one row given, GridLayout derives the column count from the components added, so
        // the three boxes share a single row.
        JPanel topPanel = new JPanel(new GridLayout(1, 4));
        Border mb = BorderFactory.createMatteBorder(0, 0, 1, 0, Color.lightGray);
        topPanel.setBorder(mb);
        topPanel.add(outline);
        topPanel.add(profile);
        topPanel.add(slices);
        // One constraints object is reused for every cell, so anchor and insets carry over. Fields
        // changed for one cell must be reset before the next.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(4, 4, 4, 4);
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 3;
        c.ipady = 8;
        add(topPanel, c);
        // Reset so the later cells neither get extra height nor span three columns.
        c.ipady = 0;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 1;
        add(yIsUp, c);
        c.gridx = 0;
        c.gridy = 2;
        add(new JLabel("Comment:"), c);
        c.gridwidth = 3;
        // Only the comment field stretches horizontally, across columns 1 to 3.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridy = 2;
        add(desc, c);
    }
}
