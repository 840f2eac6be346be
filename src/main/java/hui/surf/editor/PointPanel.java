/*
 * Shows and edits the point currently selected in the frame's active drawing panel. Each point has
 * a main position and two control positions, shown as horizontal and vertical text fields under
 * three coloured swatches. update() is the single refresh path: it reads the selection from the
 * current DrawPanel, enables or disables the controls and fills or clears the fields. It runs when
 * a new board is set, after a tab switch and after every edit. Each edit handler calls saveCurve
 * on the current panel before changing the CurvePoint, syncs profiles when that panel is a
 * ProfilePanel, then repaints and calls update().
 */
package hui.surf.editor;

import hui.surf.core.Aku;
import hui.surf.geom.CurvePoint;
import hui.surf.geom.ICurve;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Editor entry for editing points directly
 */
public class PointPanel extends JPanel {
    final ShaperFrame2 frame;
    /**
     * Read once when the class loads and shared with PointRectPanel, so both panels and swatches
     * use the same background.
     */
    static final Color bgcolor = Aku.style.pointBackgroundColor;

    /**
     * Static swatches, so every PointPanel instance uses the same three components: yellow sits
     * above control 1, blue above the main point, red above control 2.
     */
    static final PointRectPanel yellowPP = new PointRectPanel(Aku.style.controlPoint1Color);
    static final PointRectPanel bluePP = new PointRectPanel(Aku.style.mainControlPointColor);
    static final PointRectPanel redPP = new PointRectPanel(Aku.style.controlPoint2Color);


    /**
     * switchTab changes these texts to name the axes of the active view, for example Y and Z on
     * the slice tab.
     */
    private JLabel hLabel = new JLabel("X");
    private JLabel vLabel = new JLabel("Y");

    /**
     * Cached selection that update() overwrites from the current panel. Null means nothing is
     * selected, and every button and checkbox handler then does nothing.
     */
    DrawPanel.SelectedPoint selectedPoint;

    final JCheckBox contLockCB;
    final JButton removeButton;
    final JButton collapseLeftButton;
    final JButton collapseRightButton;

    JTextField horizMain;
    JTextField horizCntl1;
    JTextField horizCntl2;

    JTextField vertMain;
    JTextField vertCntl1;
    JTextField vertCntl2;


    public PointPanel(ShaperFrame2 frame) {
        this.frame = frame;

        // Refreshes on a new board so the fields do not keep showing a point from the board that
        // was replaced.
        frame.getChangeSupport().addPropertyChangeListener("newBoardSet", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                update();
            }
        });
        // Icons are resolved as classpath resources through this class's loader.
        ClassLoader loader = this.getClass().getClassLoader();


        ImageIcon removeIcon = new ImageIcon(loader.getResource("images/glyphicons_207_remove_2.png"));
        removeButton = new JButton(removeIcon);
        removeButton.setBorder(null);
        removeButton.setPreferredSize(new Dimension(20, 20));
        removeButton.setToolTipText("Remove this point");
        // Stays disabled until update() finds a selected point that is not an end point.
        removeButton.setEnabled(false);


        ImageIcon collapseLeftIcon = new ImageIcon(loader.getResource("images/glyphicons_223_thin_right_arrow.png"));
        collapseLeftButton = new JButton(collapseLeftIcon);
        collapseLeftButton.setBorder(null);
        collapseLeftButton.setPreferredSize(new Dimension(20, 20));
        collapseLeftButton.setToolTipText("Collapse the yellow point to the blue");

        ImageIcon collapseRightIcon = new ImageIcon(loader.getResource("images/glyphicons_224_thin_arrow_left.png"));
        collapseRightButton = new JButton(collapseRightIcon);
        collapseRightButton.setBorder(null);
        collapseRightButton.setPreferredSize(new Dimension(20, 20));
        collapseRightButton.setToolTipText("Collapse the red point to the blue");

        contLockCB = new JCheckBox();
        contLockCB.setToolTipText("Makes the point continuous");
        contLockCB.setEnabled(false);

        // The setSelected calls in update() and setSelectedPoint also fire this listener when the
        // box changes state. They set the box to the point's own flag, so the nested update()
        // finds nothing new and the recursion stops after one level.
        contLockCB.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (selectedPoint != null) {
                    DrawPanel dp = frame.getShaper().getCurrentPanel();
                    if (contLockCB.isSelected()) {
                        // The undo snapshot and modified flag are taken only when the flatness
                        // magnitude is above 1e-12. setContinuous(true) is applied either way.
                        if (Math.abs(selectedPoint.getCurvePoint().getFlatness()) > 1e-12) {
                            dp.saveCurve();
                            getFrame().setModified(true);
                        }
                        selectedPoint.getCurvePoint().setContinuous(true);
                    }
                    else if (selectedPoint.getCurvePoint().isContinuous()) {
                        getFrame().setModified(true);
                        selectedPoint.getCurvePoint().setContinuous(false);
                    }

                    // Profile panels keep their related profiles in step after a point changes.
                    if ( dp instanceof ProfilePanel) {
                        ((ProfilePanel)dp).syncProfiles();
                    }

                    update();

                    // The current panel is fetched again here instead of reusing dp.
                    getFrame().getShaper().getCurrentPanel().repaint();
                }
            }
        });
        Font smallVDPFont = new Font("Helvetica", Font.PLAIN, 12);

        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        this.setLayout(gb);

        int hCol;
        int vCol;
        int yr = 0;

        // Uses a 3-pixel vertical and 2-pixel horizontal gap around every cell, because the same
        // constraints object is reused for all components.
        gbc.insets = new Insets(3, 2, 3, 2);


        int col;
        yr = 0;
        col = 0;
        gbc.gridx = col++;
        // gridy takes 0 and yr moves to 1, so the swatch row below lands on grid row 1 and nothing
        // is added to row 0.
        gbc.gridy = yr++;
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        gbc.gridwidth = 1;
        gbc.gridx = col++;
        gbc.gridy = yr;
        // Swatch row, traced: yellow at column 1, left collapse button at 2, blue at 3, right
        // collapse button at 4, red at 5. Each swatch lines up over the text field column of its
        // point.
        gb.setConstraints(yellowPP, gbc);
        this.add(yellowPP);

        gbc.gridx = col++;
        gbc.gridy = yr;
        gb.setConstraints(collapseLeftButton, gbc);
        this.add(collapseLeftButton);

        gbc.gridx = col++;
        gbc.gridy = yr;
        gb.setConstraints(bluePP, gbc);
        this.add(bluePP);

        gbc.gridx = col++;
        gbc.gridy = yr;
        gb.setConstraints(collapseRightButton, gbc);
        this.add(collapseRightButton);


        gbc.gridx = col++;
        gbc.gridy = yr;
        gb.setConstraints(redPP, gbc);
        this.add(redPP);



        yr++;

        hCol = 0;
        gbc.gridx = hCol++;
        gbc.gridy = yr;
        gbc.anchor = GridBagConstraints.EAST;
        hLabel.setFont(smallVDPFont);
        vLabel.setFont(smallVDPFont);
        gb.setConstraints(hLabel, gbc);
        this.add(hLabel);
        gbc.anchor = GridBagConstraints.CENTER;

        gbc.gridx = hCol++;
        gbc.gridy = yr;
        horizCntl1 = new JTextField(6);
        horizCntl1.setBackground(Color.WHITE);
        gb.setConstraints(horizCntl1, gbc);
        this.add(horizCntl1);
        // Skips column 2, which belongs to the collapse button above, so horizMain lands in column
        // 3 under the blue swatch.
        hCol++;

        gbc.gridx = hCol++;
        gbc.gridy = yr;
        horizMain = new JTextField(6);
        horizMain.setBackground(Color.WHITE);
        gb.setConstraints(horizMain, gbc);
        this.add(horizMain);
        // Skips column 4 so horizCntl2 lands in column 5 under the red swatch, and the remove
        // button then takes column 6.
        hCol++;

        gbc.gridx = hCol++;
        gbc.gridy = yr;
        horizCntl2 = new JTextField(6);
        horizCntl2.setBackground(Color.WHITE);
        gb.setConstraints(horizCntl2, gbc);
        this.add(horizCntl2);


        gbc.gridx = hCol++;
        gbc.gridy = yr;
        gb.setConstraints(removeButton, gbc);
        this.add(removeButton);
        JCheckBox filletCheck = null;


        yr++;
        vCol = 0;
        gbc.gridx = vCol++;
        gbc.gridy = yr;
        gbc.anchor = GridBagConstraints.EAST;
        gb.setConstraints(vLabel, gbc);
        this.add(vLabel);
        gbc.anchor = GridBagConstraints.CENTER;

        gbc.gridx = vCol++;
        gbc.gridy = yr;
        vertCntl1 = new JTextField(6);
        vertCntl1.setBackground(Color.WHITE);
        gb.setConstraints(vertCntl1, gbc);
        this.add(vertCntl1);
        // The vertical row repeats the horizontal column layout: control 1 in column 1, main in 3,
        // control 2 in 5.
        vCol++;

        gbc.gridx = vCol++;
        gbc.gridy = yr;
        vertMain = new JTextField(6);
        vertMain.setBackground(Color.WHITE);
        gb.setConstraints(vertMain, gbc);
        this.add(vertMain);
        vCol++;

        gbc.gridx = vCol++;
        gbc.gridy = yr;
        vertCntl2 = new JTextField(6);
        vertCntl2.setBackground(Color.WHITE);
        gb.setConstraints(vertCntl2, gbc);
        this.add(vertCntl2);

        gbc.gridx = vCol++;
        gbc.gridy = yr;
        // WEST is not reset afterwards, so the "Cont" label in column 7 is also left-anchored.
        gbc.anchor = GridBagConstraints.WEST;
        contLockCB.setBackground(Color.WHITE);
        gb.setConstraints(contLockCB, gbc);
        this.add(contLockCB);

        gbc.gridx = vCol++;
        gbc.gridy = yr;
        JLabel cl = new JLabel("Cont");
        cl.setToolTipText("Makes the point continuous");
        cl.setFont(smallVDPFont);
        gb.setConstraints(cl, gbc);
        this.add(cl);

        // Moves control 1 onto the main point only when they differ by more than 1e-12 in x or y.
        // This way a click with no effect takes no undo snapshot and causes no repaint.
        collapseLeftButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (selectedPoint != null) {
                    CurvePoint pt = selectedPoint.getCurvePoint();
                    if (Math.abs(pt.getMain().getX() - pt.getControl1().getX()) > 1e-12 ||
                            Math.abs(pt.getMain().getY() - pt.getControl1().getY()) > 1e-12) {
                        DrawPanel in = frame.getShaper().getCurrentPanel();
                        in.saveCurve();
                        frame.setModified(true);
                        // The clone gives control 1 its own Point2D object, so a later move of the
                        // main point does not also drag control 1.
                        pt.setControl1((Point2D.Double) pt.getMain().clone());

                        if (in instanceof ProfilePanel) {
                            ((ProfilePanel)in).syncProfiles();
                        }
                        in.repaint();
                        update();
                    }
                }
            }
        });

        // Mirror of the left collapse, acting on control 2 instead of control 1.
        collapseRightButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (selectedPoint != null) {
                    CurvePoint pt = selectedPoint.getCurvePoint();
                    if (Math.abs(pt.getMain().getX() - pt.getControl2().getX()) > 1e-12 ||
                            Math.abs(pt.getMain().getY() - pt.getControl2().getY()) > 1e-12) {
                        DrawPanel in = frame.getShaper().getCurrentPanel();
                        in.saveCurve();
                        frame.setModified(true);
                        pt.setControl2((Point2D.Double) pt.getMain().clone());

                        if (in instanceof ProfilePanel) {
                            ((ProfilePanel)in).syncProfiles();
                        }
                        in.repaint();
                        update();
                    }
                }
            }
        });


        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (selectedPoint != null) {
                    CurvePoint pt = selectedPoint.getCurvePoint();
                    ICurve dispCurve = frame.getShaper().getDisplayedCurve();
                    // The index comes from the displayed curve. For a curve of 5 points only
                    // indexes 1 to 3 pass the check below, and an index below 1, such as -1, is
                    // rejected too.
                    int index = dispCurve.getIndex(pt);
                    // end points of the curve cannot be removed
                    if (index > 0 && index < dispCurve.getPoints().size() - 1) {
                        frame.setModified(true);
                        DrawPanel dp = frame.getShaper().getCurrentPanel();
                        dp.saveCurve();
                        dispCurve.removePoint(index);
                        if (dp instanceof ProfilePanel) {
                            ((ProfilePanel) dp).syncProfiles();
                        }
                        // A slice view adjusts only its own slice. Any other view adjusts every
                        // slice of the board, since those curves can affect them.
                        if (dp instanceof SlicePanel) {
                            ((SlicePanel) dp).getSlice().adjustSlice();
                        }
                        else {
                            frame.getBoard().adjustSlices();
                        }
                        // The selection is cleared both in the panel and here, so the update()
                        // call below shows the empty, disabled state.
                        frame.getShaper().getCurrentPanel().unselectPoint();
                        selectedPoint = null;

                        dp.repaint();
                        update();
                    }
                    else {
                        frame.beep();
                    }

                }
            }
        });

        this.setBackground(bgcolor);
        // Sizes the panel to its layout's preferred size now that all components are added.
        this.setSize(getPreferredSize());
    }

    /** set the labels depending on the tab
     * @param tabIndex the tab index
     */
    public void switchTab(int tabIndex) {
        // Tab indexes not listed here leave the labels unchanged, but update() still runs.
        if (tabIndex == Shaper.OUTLINE_PANEL_TAB_INDEX) {
            hLabel.setText("X");
            vLabel.setText("Y");
        }
        else if (tabIndex == Shaper.SLICE_PANEL_TAB_INDEX) {
            hLabel.setText("Y");
            vLabel.setText("Z");
        }
        else if (tabIndex == Shaper.TOP_PANEL_TAB_INDEX || tabIndex == Shaper.BOTTOM_PANEL_TAB_INDEX) {
            hLabel.setText("X");
            vLabel.setText("Z");
        }
        update();
    }

    /**
     * Null text empties each field, and disabling them shows there is no point to edit.
     */
    private void clearTextFields() {

        horizMain.setText(null);
        horizMain.setEnabled(false);
        horizCntl1.setText(null);
        horizCntl1.setEnabled(false);
        horizCntl2.setText(null);
        horizCntl2.setEnabled(false);
        vertMain.setText(null);
        vertMain.setEnabled(false);
        vertCntl1.setText(null);
        vertCntl1.setEnabled(false);
        vertCntl2.setText(null);
        vertCntl2.setEnabled(false);
    }

    /**
     * Requires selectedPoint to be non-null, as it is dereferenced below; update() calls this only
     * after that check. Coordinates are formatted using the frame's current unit type.
     */
    private void setTextFields(CurvePoint pt) {
        horizMain.setEnabled(true);
        horizCntl1.setEnabled(true);
        horizCntl2.setEnabled(true);
        vertMain.setEnabled(true);
        vertCntl1.setEnabled(true);
        vertCntl2.setEnabled(true);
        EditorConstants.UnitType u = getFrame().getUnitType();
        horizMain.setText(DimensionsPanel.cmToString(pt.getMain().getX(), u));
        vertMain.setText(DimensionsPanel.cmToString(pt.getMain().getY(), u));
        // The first point has no control 1 and the last point has no control 2, so their fields
        // are blanked but left enabled.
        if (selectedPoint.isFirst()) {
            horizCntl1.setText(null);
            vertCntl1.setText(null);
        }
        else {
            horizCntl1.setText(DimensionsPanel.cmToString(pt.getControl1().getX(), u));
            vertCntl1.setText(DimensionsPanel.cmToString(pt.getControl1().getY(), u));
        }
        if (selectedPoint.isLast()) {
            horizCntl2.setText(null);
            vertCntl2.setText(null);
        }
        else {
            horizCntl2.setText(DimensionsPanel.cmToString(pt.getControl2().getX(), u));
            vertCntl2.setText(DimensionsPanel.cmToString(pt.getControl2().getY(), u));
        }
    }

    public ShaperFrame2 getFrame() {
        return frame;
    }

    public DrawPanel.SelectedPoint getSelectedPoint() {
        return selectedPoint;
    }

    /**
     * Syncs only the checkbox, which may fire its listener; the text fields wait for update(). A
     * null argument fails on the dereference below.
     */
    public void setSelectedPoint(DrawPanel.SelectedPoint selectedPoint) {
        this.selectedPoint = selectedPoint;
        contLockCB.setSelected(selectedPoint.getCurvePoint().isContinuous());

    }


    /**
     * Always reads the selection from the frame's current panel, so the cached selectedPoint
     * cannot go out of step with the view.
     */
    public void update() {
        selectedPoint = frame.getShaper().getCurrentPanel().getSelectedPoint();
        if (selectedPoint != null) {
            contLockCB.setEnabled(true);
            // Matches the remove handler's index check: end points cannot be removed, so the
            // button is disabled for them.
            removeButton.setEnabled(!selectedPoint.isEndPoint());

            CurvePoint pt = selectedPoint.getCurvePoint();
            contLockCB.setSelected(pt.isContinuous());
            setTextFields(pt);
        }
        else {
            contLockCB.setSelected(false);
            contLockCB.setEnabled(false);
            removeButton.setEnabled(false);
            clearTextFields();
        }

        repaint();
    }


    /**
     * Small swatch that identifies one of the three point roles by colour.
     */
    static class PointRectPanel extends JPanel {

        Color color;

        PointRectPanel(Color color) {
            this.color = color;
            setBackground(bgcolor);

            setPreferredSize(new Dimension(20,20));
        }

        /**
         * Draws a black square with a coloured square inside it, both centred. In a 20×20 panel
         * the black square spans 4 to 16 and the coloured one spans 6 to 14, leaving a 2-pixel
         * black border.
         */
        public void paint(Graphics g) {
            Graphics2D g2 = (Graphics2D)g;

            double x = getWidth()/2.0;
            double y = getHeight()/2.0;
            double r = 4.0;

            Rectangle2D.Double rect = new Rectangle2D.Double(x-r, y-r, 2*r, 2*r);
            double bigR = r + 2.0;

            Rectangle2D.Double bigRect = new Rectangle2D.Double(x-bigR, y-bigR, 2*bigR, 2*bigR);

            g2.setColor(Color.BLACK);
            g2.fill(bigRect);

            g2.setColor(color);

            g2.fill(rect);
        }
    }
}
