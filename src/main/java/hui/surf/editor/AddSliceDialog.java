/*
 * A modal dialog that asks for an X position in the editor's current unit and adds a slice there
 * to the given SlicePanel. The constructor stores its inputs and builds the form;
 * makeAddSliceDialog picks the entry fields that match the unit. Pressing Enter in a field, or
 * clicking Ok, turns the text into centimetres with DimensionsPanel.stringToCm, calls
 * slicePanel.addSlice and disposes the dialog. The importSlice flag, fixed at construction,
 * chooses between adding a new slice and adding the supplied importedSlice. The constructor never
 * shows the dialog, so the caller has to make it visible.
 */
package hui.surf.editor;

import hui.surf.board.geom.Slice;
import hui.surf.core.Aku;
import hui.surf.editor.EditorConstants.UnitType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class AddSliceDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    Frame frame;
    SlicePanel slicePanel;
    /**
     * Slice handed to addSlice as its second argument; it is read only when importSlice is true.
     */
    Slice importedSlice;
    UnitType unitType;
    /**
     * Chooses the title and which addSlice overload every listener calls.
     */
    final boolean importSlice;

    public AddSliceDialog(final Frame aFrame, final SlicePanel aSlicePanel, final Slice importSlice, final UnitType aUnit, final boolean isImportingSlice) {
        // The true argument makes the dialog modal, so showing it blocks input to the owner frame
        // until dispose is called.
        super(aFrame, true);
        slicePanel = aSlicePanel;
        frame = aFrame;
        importedSlice = importSlice; // may be null when not importing
        unitType = aUnit;
        this.importSlice = isImportingSlice;
        // Runs after the fields are assigned but before any UI is built, so an import with no
        // slice fails before the dialog has any components.
        if (isImportingSlice && importSlice == null) {
            throw new IllegalStateException("Imported Slice may not be null");
        }

        makeAddSliceDialog();
    }

    private void makeAddSliceDialog() {

        if (importSlice) {
            setTitle("Import a Slice ?");
        } else {
            setTitle("Add a Slice ?");
        }
        getContentPane().setLayout(new BorderLayout());
        // Closing the window this way adds nothing, the same as Cancel.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        final JPanel focusPanel = new JPanel();
        final JPanel southPanel = new JPanel();

        // Both panels use a flow layout
        focusPanel.setLayout(new FlowLayout());
        southPanel.setLayout(new FlowLayout());

        final JLabel txLabel = new JLabel("Type X-coordinate?", SwingConstants.CENTER);
        // All three fields are created whatever the unit, so OKActionListener can always take
        // them. Only the fields that match the unit are added to the panel; the rest stay hidden
        // and empty.
        final JTextField feetField = new JTextField(2);
        final JTextField inchesField = new JTextField(4);
        final JTextField metricField = new JTextField(6);
        metricField.setBackground(Color.ORANGE);

        Aku.log.fine("Add Slice Dialog Units = " + unitType);
        // FT_IN and FT_IN_DEC share the feet/inches pair. One listener is attached to both fields,
        // so Enter in either one reads both fields together.
        if (unitType == UnitType.FT_IN || unitType == UnitType.FT_IN_DEC) {
            final JLabel feetLabel = new JLabel("ft");
            final JLabel inchesLabel = new JLabel("in");
            focusPanel.add(feetField);
            focusPanel.add(feetLabel);
            focusPanel.add(inchesField);
            focusPanel.add(inchesLabel);
            final SlicePositionFeetInchesActionEvent ae = new SlicePositionFeetInchesActionEvent(feetField, inchesField);
            feetField.addActionListener(ae);
            inchesField.addActionListener(ae);
        } else if (unitType == UnitType.MM) {
            final JLabel metricLabel = new JLabel(unitType.labelText());
            focusPanel.add(metricField);
            focusPanel.add(metricLabel);
            // MM uses the unit's own labelText; the branches below use fixed "mm" and "cm" labels.
            metricField.addActionListener(new SlicePositionMMActionEvent(metricField));
        } else if (unitType == UnitType.FT_MM) {
            // mm in both cases
            final JLabel metricLabel = new JLabel("mm");
            focusPanel.add(metricField);
            focusPanel.add(metricLabel);
            metricField.addActionListener(new SlicePositionMMActionEvent(metricField));
        } else if (unitType == UnitType.CM) {
            final JLabel metricLabel = new JLabel("cm");
            focusPanel.add(metricField);
            focusPanel.add(metricLabel);
            metricField.addActionListener(new SlicePositionCMActionEvent(metricField));
        }

        final JButton okButton = new JButton("Ok");
        final JButton cancelButton = new JButton("Cancel");

        okButton.addActionListener(new OKActionListener(feetField, inchesField, metricField));
        cancelButton.addActionListener(new CancelActionListener());

        southPanel.add(okButton);
        southPanel.add(cancelButton);

        // The string constraint names BorderLayout regions: the prompt on top, the fields in the
        // middle, the buttons at the bottom.
        getContentPane().add("North", txLabel);
        getContentPane().add("Center", focusPanel);
        getContentPane().add("South", southPanel);

        final Toolkit kit = Toolkit.getDefaultToolkit();
        final Dimension screenSize = kit.getScreenSize();
        // Puts the top-left corner at one fifteenth of the screen width and two fifths of the
        // height; on a 1920x1080 screen that is (128, 432).
        setLocation(1 * screenSize.width / 15, 2 * screenSize.height / 5);

        // pack sizes the dialog to its components' preferred sizes, so its size changes with the
        // set of fields chosen above.
        this.pack();
        this.validate();
    }

    /**
     * Enter handler for the feet/inches fields. It always calls the two-argument stringToCm, with
     * no unit, for both FT_IN and FT_IN_DEC.
     */
    private final class SlicePositionFeetInchesActionEvent implements ActionListener {
        private final JTextField in_tf;
        private final JTextField ft_tf;

        private SlicePositionFeetInchesActionEvent(final JTextField aFt_tf, final JTextField aIn_tf) {
            this.in_tf = aIn_tf;
            this.ft_tf = aFt_tf;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Both fields are read only when Enter is pressed, so whatever was typed in the other
            // field is used too, even if it is empty.
            if (importSlice) {
                // add the imported slice
                slicePanel.addSlice(DimensionsPanel.stringToCm(ft_tf.getText(), in_tf.getText()), importedSlice);
                // Disposing right after adding means each dialog adds at most one slice.
                dispose();
            } else {
                // add a new slice
                slicePanel.addSlice(DimensionsPanel.stringToCm(ft_tf.getText(), in_tf.getText()));
                dispose();
            }
        }
    }

    /**
     * Enter handler for the millimetre field, used by both MM and FT_MM.
     */
    private final class SlicePositionMMActionEvent implements ActionListener {
        private final JTextField metric_tf;

        private SlicePositionMMActionEvent(final JTextField aMetric_tf) {
            this.metric_tf = aMetric_tf;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            if (importSlice) {
                // add the imported slice
                slicePanel.addSlice(DimensionsPanel.stringToCm(metric_tf.getText(), UnitType.MM), importedSlice);
                dispose();
            } else {
                // add a new slice
                slicePanel.addSlice(DimensionsPanel.stringToCm(metric_tf.getText(), UnitType.MM));
                dispose();
            }
        }
    }

    /**
     * Enter handler for the centimetre field; the same as the millimetre handler, but the text is
     * converted as UnitType.CM.
     */
    private final class SlicePositionCMActionEvent implements ActionListener {
        private final JTextField metric_tf;

        private SlicePositionCMActionEvent(final JTextField aMetric_tf) {
            this.metric_tf = aMetric_tf;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            if (importSlice) {
                // add the imported slice
                slicePanel.addSlice(DimensionsPanel.stringToCm(metric_tf.getText(), UnitType.CM), importedSlice);
                dispose();
            } else {
                // add a new slice
                slicePanel.addSlice(DimensionsPanel.stringToCm(metric_tf.getText(), UnitType.CM));
                dispose();
            }
        }
    }

    /**
     * Ok button handler. It reads whichever fields match unitType at click time and does the same
     * conversion as the Enter handlers, except that FT_IN_DEC passes unitType to the
     * three-argument stringToCm.
     */
    private final class OKActionListener implements ActionListener {
        private final JTextField ft_tf;
        private final JTextField in_tf;
        private final JTextField metric_tf;

        private OKActionListener(final JTextField aFt_tf, final JTextField anIn_tf, final JTextField aMetric_tf) {
            this.ft_tf = aFt_tf;
            this.in_tf = anIn_tf;
            this.metric_tf = aMetric_tf;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Units are checked one by one; only the five listed here add a slice.
            if (unitType == UnitType.FT_IN) {
                final String feetS = ft_tf.getText();
                final String inchS = in_tf.getText();

                if (importSlice) {
                    // add the imported slice
                    slicePanel.addSlice(DimensionsPanel.stringToCm(feetS, inchS), importedSlice);
                } else {
                    // add a new slice
                    slicePanel.addSlice(DimensionsPanel.stringToCm(feetS, inchS));
                }
            } else if (unitType == UnitType.FT_IN_DEC) {
                final String feetS = ft_tf.getText();
                final String inchS = in_tf.getText();

                if (importSlice) {
                    // add the imported slice
                    slicePanel.addSlice(DimensionsPanel.stringToCm(feetS, inchS, unitType), importedSlice);
                } else {
                    // add a new slice
                    slicePanel.addSlice(DimensionsPanel.stringToCm(feetS, inchS, unitType));
                }
            } else if (unitType == UnitType.CM) {
                final String metricS = metric_tf.getText();

                if (importSlice) {
                    // add the imported slice
                    slicePanel.addSlice(DimensionsPanel.stringToCm(metricS, UnitType.CM), importedSlice);
                } else {
                    // add a new slice
                    slicePanel.addSlice(DimensionsPanel.stringToCm(metricS, UnitType.CM));
                }
            } else if (unitType == UnitType.MM) {
                final String metricS = metric_tf.getText();

                if (importSlice) {
                    // add the imported slice
                    slicePanel.addSlice(DimensionsPanel.stringToCm(metricS, UnitType.MM), importedSlice);
                } else {
                    // add a new slice
                    slicePanel.addSlice(DimensionsPanel.stringToCm(metricS, UnitType.MM));
                }
            } else if (unitType == UnitType.FT_MM) {
                // FT_MM reads the millimetre field, so its text is converted as MM, not as feet.
                final String metricS = metric_tf.getText();

                if (importSlice) {
                    // add the imported slice
                    slicePanel.addSlice(DimensionsPanel.stringToCm(metricS, UnitType.MM), importedSlice);
                } else {
                    // add a new slice
                    slicePanel.addSlice(DimensionsPanel.stringToCm(metricS, UnitType.MM));
                }
            } else {
                // An unlisted unit adds nothing and only logs, because makeAddSliceDialog added no
                // field for it either.
                Aku.log.severe("Unsupported Type in AddSliceDialog: " + unitType.toString());
            }
            // Runs after every branch, the unsupported one included, so Ok always closes the
            // dialog.
            dispose();
        }
    }

    /**
     * Closes the dialog without reading any field or changing the SlicePanel.
     */
    private final class CancelActionListener implements ActionListener {
        @Override
        public void actionPerformed(final ActionEvent e) {
            dispose();
        }
    }
}
