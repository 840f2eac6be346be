/*
 * Builds the grid section of the export dialog and hands the widgets' current values to the caller
 * through getters. The section has an enable checkbox, a color picker, a line weight field, a cell
 * size field and an origin choice. The constructor lays out the widgets, then attaches a listener
 * that uses PDFPage.setEnabledRecursive to turn the rest of the section on or off with the
 * checkbox. Each getter reads live widget state, so it returns whatever the user has set when it
 * is called.
 */
package hui.surf.cad.pdf;

import hui.surf.cad.ExportUnit;
import hui.surf.cad.ui.UnitsTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * PDFGrid presentation of grid settings within export dialog.
 * 
 */
public class PDFGrid {

    /**
     * Outer container returned by getPanel, with the title label on top and the bordered settings
     * grid below.
     */
    private final JPanel panel = new JPanel(new BorderLayout());
    private final JPanel mainPanel = new JPanel(new GridBagLayout());

    private final JLabel gridEnabledLabel = new JLabel("Grid Enabled:");
    private final JCheckBox gridEnabled = new JCheckBox();
    private final ColorPickerButton gridColor = new ColorPickerButton("Grid Color", Color.lightGray);
    private final UnitsTextField gridWeight = new UnitsTextField(1f, ExportUnit.MM);
    private final UnitsTextField gridSize = new UnitsTextField(12f, ExportUnit.IN);

    /**
     * Order matters: getOriginFromTail treats index 1 as the tail origin, so reordering these
     * entries flips its result.
     */
    private static final String[] origins = new String[] { "Center of page", "Tail of board" };
    private JComboBox origin = new JComboBox(origins);

    public Color getColor() {
        return gridColor.getCurrentColor();
    }

    /**
     * Returns the field itself rather than a number, so the caller reads the weight and its own
     * unit from it.
     */
    public UnitsTextField getWeight() {
        return gridWeight;
    }

    /**
     * A disabled grid is reported as size 0 instead of through a separate flag, so unchecked with
     * 12 entered gives 0.
     */
    public float getSize() {
        return gridEnabled.isSelected() ? gridSize.getValue() : 0;
    }

    /**
     * Only the size field's unit is reported here; the weight field keeps its unit separately.
     */
    public ExportUnit getUnits() {
        return gridSize.getSelectedUnit();
    }

    public boolean getOriginFromTail() {
        return origin.getSelectedIndex() == 1;
    }

    protected JPanel getPanel() {
        return panel;
    }

    PDFGrid() {
        initPanels();
        initHandlers();
    }

    private void initPanels() {

        // Starts checked so all fields open enabled and getSize returns the entered size by
        // default.
        gridEnabled.setSelected(true);
        panel.add(new JLabel("Grid Settings"), BorderLayout.NORTH);

        JPanel southPanel = new JPanel(new BorderLayout());
        panel.add(southPanel, BorderLayout.SOUTH);
        southPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));
        // The FlowLayout wrapper keeps mainPanel at its preferred size instead of letting the
        // BorderLayout stretch it.
        JPanel westPanel = new JPanel();
        westPanel.add(mainPanel);
        mainPanel.setBorder(new EmptyBorder(4, 4, 4, 4));
        southPanel.add(westPanel, BorderLayout.WEST);

        // mainPanel is a grid-bag
        GridBagConstraints c = new GridBagConstraints();
        // Each row puts a label in column 0 and its widget in column 1; one constraints object is
        // reused because GridBagLayout copies the constraints on each add.
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        mainPanel.add(gridEnabledLabel, c);
        c.gridx = 1;
        c.gridy = 0;
        mainPanel.add(gridEnabled, c);

        c.gridx = 0;
        c.gridy = 1;
        mainPanel.add(new JLabel("Grid Color:"), c);
        c.gridx = 1;
        c.gridy = 1;
        mainPanel.add(gridColor, c);

        c.gridx = 0;
        c.gridy = 2;
        mainPanel.add(new JLabel("Grid Weight:"), c);
        c.gridx = 1;
        c.gridy = 2;
        mainPanel.add(gridWeight, c);

        c.gridx = 0;
        c.gridy = 3;
        mainPanel.add(new JLabel("Grid Size:"), c);
        c.gridx = 1;
        c.gridy = 3;
        mainPanel.add(gridSize, c);

        c.gridx = 0;
        c.gridy = 4;
        mainPanel.add(new JLabel("Grid Origin:"), c);
        c.gridx = 1;
        c.gridy = 4;
        mainPanel.add(origin, c);
    }

    private void initHandlers() {
        gridEnabled.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean value = gridEnabled.isSelected();
                // The checkbox and its label sit inside mainPanel, so this call also turns them
                // off when unchecking; the next lines turn them back on.
                PDFPage.setEnabledRecursive(mainPanel, value);
                // After setting others to disabled, make sure disable isn't accidental
                gridEnabled.setEnabled(true);
                gridEnabledLabel.setEnabled(true);
            }
        });
    }
}
