/*
 * Holds the page width and height fields, which start at 8.5 by 11, and a unit combo box, all in
 * one flow-layout row. The getters parse the text on each call. The fields are package-private so
 * that PDFPage can embed the panel directly.
 */
package hui.surf.cad.pdf;

import hui.surf.cad.ExportUnit;
import hui.surf.cad.ui.UnitsComboBox;
import hui.surf.swing.JNumberTextField;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * PDFSize presentation of document size within export dialog.
 * 
 */
public class PDFSize {

     final JNumberTextField width = new JNumberTextField(true, "8.5");
     final JNumberTextField height = new JNumberTextField(true, "11");
     final UnitsComboBox units = new UnitsComboBox(ExportUnit.IN);
     final JPanel panel = new JPanel(new FlowLayout());

    public float getWidth() {
        // Throws NumberFormatException if the text is empty or not numeric; the value is in the
        // unit given by getUnits.
        return Float.parseFloat(width.getText());
    }

    public float getHeight() {
        return Float.parseFloat(height.getText());
    }

    public ExportUnit getUnits() {
        return units.getSelectedUnit();
    }

    public PDFSize() {
        // Make numbers narrower
        width.setColumns(4);
        height.setColumns(4);

        panel.add(width);
        panel.add(new JLabel("x"));
        panel.add(height);
        panel.add(units);
    }

}
