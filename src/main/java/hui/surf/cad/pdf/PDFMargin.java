/*
 * Lays out four number fields for the top, right, bottom and left margins in a two-column grid
 * bag, each starting at "1.0". Each getter parses its field's text when called. No unit is kept
 * here; PDFPage pairs this panel with its own margin-unit combo box.
 */
package hui.surf.cad.pdf;

import hui.surf.swing.JNumberTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * PDFMargin presentation of page margins within export dialog.
 * 
 */
public class PDFMargin {

    private final JPanel panel = new JPanel(new GridBagLayout());

    private final JNumberTextField top = new JNumberTextField(true, "1.0");
    private final JNumberTextField right = new JNumberTextField(true, "1.0");
    private final JNumberTextField bottom = new JNumberTextField(true, "1.0");
    private final JNumberTextField left = new JNumberTextField(true, "1.0");

    /**
     * Parses on every call; Float.parseFloat throws NumberFormatException if the text is empty or
     * not a number.
     */
    public float getTop() {
        return Float.parseFloat(top.getText());
    }

    public float getRight() {
        return Float.parseFloat(right.getText());
    }

    public float getBottom() {
        return Float.parseFloat(bottom.getText());
    }

    public float getLeft() {
        return Float.parseFloat(left.getText());
    }

    protected JPanel getPanel() {
        return panel;
    }

    PDFMargin() {

        // Make margin numbers narrower
        top.setColumns(4);
        right.setColumns(4);
        bottom.setColumns(4);
        left.setColumns(4);

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        // Adds 4 pixels of internal padding to each cell's component, widening and heightening
        // every label and field.
        c.ipady = 4;
        c.ipadx = 4;

        c.gridx = 0;
        c.gridy = 0;
        panel.add(new JLabel("Top:"), c);
        c.gridx = 1;
        c.gridy = 0;
        panel.add(top, c);

        c.gridx = 0;
        c.gridy = 1;
        panel.add(new JLabel("Right:"), c);
        c.gridx = 1;
        c.gridy = 1;
        panel.add(right, c);

        c.gridx = 0;
        c.gridy = 2;
        panel.add(new JLabel("Bottom:"), c);
        c.gridx = 1;
        c.gridy = 2;
        panel.add(bottom, c);

        c.gridx = 0;
        c.gridy = 3;
        panel.add(new JLabel("Left:"), c);
        c.gridx = 1;
        c.gridy = 3;
        panel.add(left, c);
    }

}
