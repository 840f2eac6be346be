/*
 * Builds one page section of the export dialog for a fixed View. The section stacks an enable
 * checkbox, a PDFSize row, a PDFMargin block, a margin-unit combo and a fit-to-page checkbox in a
 * grid bag under a title. The view, set at construction, picks that title, and the getters read
 * live widget state on each call. The static setEnabledRecursive is shared with PDFGrid so that
 * either section can enable or disable its whole widget subtree at once.
 */
package hui.surf.cad.pdf;

import hui.surf.cad.ExportUnit;
import hui.surf.cad.ui.UnitsComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class PDFPage {

    private final View view;
    private final JLabel enabledLabel = new JLabel("Enabled:");
    private final JCheckBox enabled = new JCheckBox();
    private final PDFSize size = new PDFSize();
    private final PDFMargin margin = new PDFMargin();
    private final JCheckBox scaleToFit = new JCheckBox();
    private final UnitsComboBox marginUnits = new UnitsComboBox(ExportUnit.IN);

    private final JPanel panel = new JPanel(new BorderLayout());
    private final JPanel mainPanel = new JPanel(new GridBagLayout());

    /**
     * toString gives printout names, which differ from the dialog titles in initPanels: SLICES
     * prints "Slices" but is titled "Combined Slices", and INDV_SLICES prints "IndividualSlices"
     * with no space.
     */
    public enum View {
        OUTLINE, PROFILE, SLICES, INDV_SLICES, SAMPLER;

        /**
         * Returns string representation, suitable for printout.
         */
        @Override
        public String toString() {
            switch (this) {
                case OUTLINE:
                    return "Outline";
                case PROFILE:
                    return "Profile";
                case SLICES:
                    return "Slices";
                case INDV_SLICES:
                    return "IndividualSlices";
                case SAMPLER:
                    return "Sampler";
            }
            // Reached by none of the five constants; the return is needed because the switch has
            // no default.
            return "<null>";
        }
    }

    public View getView() {
        return view;
    }

    public PDFSize getSize() {
        return size;
    }

    public PDFMargin getMargin() {
        return margin;
    }

    public ExportUnit getMarginUnits() {
        return marginUnits.getSelectedUnit();
    }

    public boolean getScaleToFit() {
        return scaleToFit.isSelected();
    }

    /**
     * Reports the checkbox state, not the Swing enabled state of the panel.
     */
    public boolean isEnabled() {
        return enabled.isSelected();
    }

    protected JPanel getPanel() {
        return panel;
    }

    /**
     * Package-private, so sections are created only from within this package.
     */
    PDFPage(View view) {
        this.view = view;
        initPanels();
        initHandlers();
    }

    private void initPanels() {

        // mainPanel is a grid-bag
        JPanel westPanel = new JPanel();
        westPanel.add(mainPanel);
        mainPanel.setBorder(new EmptyBorder(4, 4, 4, 4));

        JPanel southPanel = new JPanel(new BorderLayout());
        southPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));
        southPanel.add(westPanel, BorderLayout.WEST);

        enabled.setSelected(true);
        scaleToFit.setSelected(true);

        // The default branch cannot be reached with the current constants and is kept only as a
        // fallback for the label.
        String label = null;
        switch (view) {
            case OUTLINE:
                label = "Outline";
                break;
            case PROFILE:
                label = "Profile";
                break;
            case SLICES:
                label = "Combined Slices";
                break;
            case INDV_SLICES:
                label = "Individual Slices";
                break;
            case SAMPLER:
                label = "Sampler";
                break;
            default:
                label = "<null>";
        }

        panel.add(new JLabel(label), BorderLayout.NORTH);
        panel.add(southPanel, BorderLayout.SOUTH);

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;

        // Column 0 and column 1 are two respective columns of widgets
        c.gridx = 0;
        c.gridy = 0;
        mainPanel.add(enabledLabel, c);
        c.gridx = 1;
        c.gridy = 0;
        mainPanel.add(enabled, c);

        c.gridx = 0;
        c.gridy = 1;
        mainPanel.add(new JLabel("Page Size:"), c);
        c.gridx = 1;
        c.gridy = 1;
        // Reads PDFSize's package-private panel field directly, while the margin block is reached
        // through getPanel.
        mainPanel.add(size.panel, c);

        c.gridx = 0;
        c.gridy = 2;
        mainPanel.add(new JLabel("Margins:"), c);
        c.gridx = 1;
        c.gridy = 2;
        // The margin fields are nested inside mainPanel, so they follow the enable checkbox
        // through the recursive toggle.
        mainPanel.add(margin.getPanel(), c);

        c.gridx = 0;
        c.gridy = 3;
        mainPanel.add(new JLabel("Margin Units: "), c);
        c.gridx = 1;
        c.gridy = 3;
        mainPanel.add(marginUnits, c);

        c.gridx = 0;
        c.gridy = 4;
        mainPanel.add(new JLabel("Fit to Page:"), c);
        c.gridx = 1;
        c.gridy = 4;
        mainPanel.add(scaleToFit, c);

    }

    /**
     * Sets the given component and its subComponents to the given enabled state.
     */
    public static void setEnabledRecursive(Component comp, boolean enabled) {
        // Sets the component before its children and then walks every descendant depth first. The
        // walk ends only at components that are not Containers, so it also reaches the internals
        // of nested Swing widgets such as combo boxes.
        comp.setEnabled(enabled);
        if (comp instanceof Container) {
            for (Component c : ((Container) comp).getComponents()) {
                setEnabledRecursive(c, enabled);
            }
        }
    }

    private void initHandlers() {

        enabled.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean value = enabled.isSelected();
                // The enable checkbox and its label are children of mainPanel, so unchecking
                // disables them too until they are restored below.
                setEnabledRecursive(mainPanel, value);
                // After setting others to disabled make sure enable not accidently disabled
                enabled.setEnabled(true);
                enabledLabel.setEnabled(true);
            }
        });
    }
}
