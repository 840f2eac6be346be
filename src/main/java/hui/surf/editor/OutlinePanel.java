/*
 * Draws and edits the top-view outline of the current board, painting every layer through the
 * current View's board-to-screen transform. Key and mouse handlers share selection state
 * (selectedPoint, selectedGuidePoint), drag flags and key-held flags, so state set by a press is
 * read by the matching release. Each accepted edit puts a cloned curve into UndoRedo. It then
 * recomputes the outline width, adjusted slices, the intermediate slice and the dimension fields.
 * Property-change listeners on the frame drop selections, cached transforms and undo history when
 * the board is replaced or its length, ghost, image or nose direction changes.
 */
package hui.surf.editor;

import hui.surf.board.BoardShape;
import hui.surf.board.Fins;
import hui.surf.board.geom.Slice;
import hui.surf.board.geom.TailNoseCurve;
import hui.surf.core.Aku;
import hui.surf.core.AkuPrefsEnum;
import hui.surf.geom.ICurve;
import hui.surf.util.Conversions;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 *  OutlinePanel is the drawing area in the main JFrame which contains the
 *  top view of the current surfboard and holds all of the functionality
 *  for creating and modifying outlines.
 */
public class OutlinePanel extends DrawPanel {

    /**
     * Board x of the last mouse position, converted through the screen-to-board transform; paint
     * passes it to the info display at that station.
     */
    private double lastX;
    /**
     * Screen y of the last mouse position, left in pixels rather than board units because paint
     * uses it for the horizontal levelling line.
     */
    private double lastY;

    /**
     *  Constructor for the OutlinePanel object.
     *
     * @param  frame  the ShaperFrame2 (which is the main JFrame for the editor)
     */
    public OutlinePanel(ShaperFrame2 frame) {
        super(frame);
        // The listeners reach undoRedo only when a board event fires, not while they are being
        // registered.
        setChangeListeners(frame);
        // Fits the initial view to the frame's current board, or leaves it null when there is
        // none; later handlers rebuild a null view on demand.
        resetCurrentView(frame);
        undoRedo = new UndoRedo(frame);

        // keyboard shortcuts for zooming, panning, point selection and image placement
        addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent e) {
                int keyCode = e.getKeyCode();
                char keyChar = e.getKeyChar();
                if (keyCode == KeyEvent.VK_Z) {
                    PanToolBar.panAction(PanToolBar.PanningType.PAN_ON_OFF, OutlinePanel.this);
                    return;
                }
                else if (keyChar == '+' || keyChar == '=') {
                    // In special zoom, plus shrinks specialZoomFactor, the fraction of the board
                    // length shown at one end. It drops by 0.025 with any modifier held, otherwise
                    // by 0.005, with 0.05 as its floor; e.g. 0.30 becomes 0.295, and
                    // setSpecialView then narrows the range so the end appears larger.
                    if (specialZoom) {
                        if (e.getModifiersEx() > 0) {
                            specialZoomFactor -= 0.025;
                        } else {
                            specialZoomFactor -= 0.005;
                        }
                        if (specialZoomFactor < 0.05) {
                            specialZoomFactor = 0.05;
                        }
                        setSpecialView();
                        repaint();
                    } else {
                        PanToolBar.panAction(PanToolBar.PanningType.IN, OutlinePanel.this);
                        repaint();
                    }
                    return;
                }
                else if (keyChar == '-' || keyChar == '_') {
                    // Minus raises specialZoomFactor by the same 0.025 or 0.005 steps, so the
                    // end-zoom range widens and shows more of the board.
                    if (specialZoom) {
                        if (e.getModifiersEx() > 0) {
                            specialZoomFactor += 0.025;
                        } else {
                            specialZoomFactor += 0.005;
                        }
                        setSpecialView();
                        repaint();
                    } else {
                        PanToolBar.panAction(PanToolBar.PanningType.OUT, OutlinePanel.this);
                        repaint();
                    }
                    return;
                }
                else if (keyCode == KeyEvent.VK_R) {
                    // In special zoom, R and L choose which board end is shown; otherwise they ask
                    // PanToolBar to align the view right or left.
                    if (specialZoom) {
                        specialZoomRight = true;
                        setSpecialView();
                        repaint();
                    } else {
                        PanToolBar.panAction(PanToolBar.PanningType.ALIGN_RIGHT, OutlinePanel.this);
                        repaint();
                    }
                    return;
                }
                else if (keyCode == KeyEvent.VK_A) {
                    // A and D call rollThroughBluePoints with opposite flags.
                    rollThroughBluePoints(true);
                }
                else if (keyCode == KeyEvent.VK_D) {
                    rollThroughBluePoints(false);
                }
                else if ((keyCode == KeyEvent.VK_S) || (keyCode == KeyEvent.VK_W)) {
                    // S and W both cycle through control points, and only while a point is already
                    // selected.
                    if (selectedPoint != null) {
                        rollThroughControlPoints();
                        repaint();
                    }
                }
                else if (keyCode == KeyEvent.VK_L) {
                    if (specialZoom) {
                        specialZoomRight = false;
                        setSpecialView();
                        repaint();
                    } else {
                        PanToolBar.panAction(PanToolBar.PanningType.ALIGN_LEFT, OutlinePanel.this);
                        repaint();
                    }
                    return;
                }
                else if (keyCode == KeyEvent.VK_G) {
                    // Releasing G hides the ghost control points, so arrow keys return to moving
                    // the selected point or panning.
                    showGhostControlPts = false;
                    repaint();
                }
                else if (keyCode == KeyEvent.VK_N) {
                    // Clearing these flags ends image placement; mouseReleased repositions the
                    // image only while one of them is still set.
                    noseImageKeyPressed = false;
                }
                else if (keyCode == KeyEvent.VK_T) {
                    tailImageKeyPressed = false;
                }
                else if (keyCode == KeyEvent.VK_I) {
                    imageKeyPressed = false;
                }
                else if (keyCode == KeyEvent.VK_P) {
                    PanToolBar.panAction(PanToolBar.PanningType.PAN_ON_OFF, OutlinePanel.this);
                }
                else if (keyCode == KeyEvent.VK_U) {
                    PanToolBar.panAction(PanToolBar.PanningType.PAN_ON_OFF, OutlinePanel.this);
                }
                // VK_LEFT to VK_DOWN are the four contiguous arrow key codes. Any arrow release
                // with a point selected recomputes the derived board data once, after keyPressed
                // moved the point without doing so. Keypad arrow codes fall outside this range.
                if (selectedPoint != null &&
                        (keyCode > KeyEvent.VK_LEFT - 1 && keyCode < KeyEvent.VK_DOWN + 1)) {

                    // update the outline width
                    getBoard().setOutlineWidth();

                    // update the outline adjusted slices
                    getBoard().adjustSlices();

                    // update the intermediate slice
                    getFrame().getShaper().getSlicePanel().updateIntermediateSlice();

                    // update the measurements in the DimensionsPanel
                    frame.getDimensionsPanel().setTextFields();
                }
            }


            // Arrow keys act on one target in priority order: first the ghost board's offset while
            // G is held and the ghost is shown, then the selected control point, otherwise the
            // view itself.
            public void keyPressed(KeyEvent e) {
                int keyCode = e.getKeyCode();
                if (isArrowKey(keyCode) && getBoard() != null) {

                    if (showGhostControlPts && getFrame().showGhostBoard()) {
                        // The key and the current screen-to-board transform go to
                        // setGhostTransform together with the shared ghost transform that paint
                        // concatenates onto the board-to-screen transform.
                        setGhostTransform(keyCode, getGhostTransform(), getCurrentView().getScreenToBoard());
                        repaint();
                    }
                    else if (selectedPoint != null) {
                        // Only the first arrow nudge after a mouse press or a board reset saves
                        // the curve to UndoRedo. smallMoveMade then stays true, so a run of nudges
                        // undoes as a single step.
                        if (smallMoveMade == false) {
                            smallMoveMade = true;

                            // clone the current curve so we can send the previous curve to UndoRedo
                            previousCurve = (ICurve)getCurve().clone();
                            undoRedo.saveCurve(previousCurve);
                        }

                        // move the selected point in a direction depending on the Arrow key
                        selectedPoint.smallMove(keyCode, currentView);

                        // update the points table in the PointPanel
                        getFrame().getPointPanel().update();
                        repaint();
                    }
                    else {
                        // With nothing selected, arrows pan the view: left and right shift it
                        // horizontally, up and down vertically, and keypad arrows act the same.
                        switch (keyCode) {

                            // pan the view left
                            case KeyEvent.VK_LEFT:
                            case KeyEvent.VK_KP_LEFT:
                                currentView.moveHorizontal(false);
                                break;

                            // pan the view right
                            case KeyEvent.VK_RIGHT:
                            case KeyEvent.VK_KP_RIGHT:
                                currentView.moveHorizontal(true);
                                break;

                            // pan the view up
                            case KeyEvent.VK_UP:
                            case KeyEvent.VK_KP_UP:
                                currentView.moveVertical(true);
                                break;

                            // pan the view down
                            case KeyEvent.VK_DOWN:
                            case KeyEvent.VK_KP_DOWN:
                                currentView.moveVertical(false);
                                break;

                        }
                        repaint();
                    }
                    return;
                }
                else if (keyCode == KeyEvent.VK_N) {        // move nose image
                    noseImageKeyPressed = true;
                }
                else if (keyCode == KeyEvent.VK_T) {        // move tail image
                    tailImageKeyPressed = true;
                }
                else if (keyCode == KeyEvent.VK_I) {        // set the image position
                    imageKeyPressed = true;
                }
                else if (keyCode == KeyEvent.VK_G) {        // set the ghost position
                    // G repaints only on its first press, so key auto-repeat does not cause
                    // repeated repaints.
                    if (!showGhostControlPts) {
                        showGhostControlPts = true;
                        repaint();
                    }
                }
                else if (keyCode == KeyEvent.VK_0) {
                    // Zero discards the ghost offset; getGhostTransform recreates it as the
                    // identity, so the ghost draws over the main board again.
                    ghostTransform = null;
                    repaint();
                }
                return;
            }
        });
    }

    /**
     *  Sets the special zoom view at the right or left end of the board.
     */
    void setSpecialView() {
        // Replaces the view with one spanning an end of the board: right uses [(1 - factor) *
        // length, 1.02 * length] and left uses [-0.02 * length, factor * length]. For a board 200
        // long with factor 0.3 that gives [140, 204] or [-4, 60], each with a 2 percent margin
        // past the board end. With no board the view is left unchanged.
        BoardShape board = getFrame().getBoard();
        if (board == null) {
            return;
        }
        double l = board.getLength();
        if (specialZoomRight) {
            currentView = new View(0,
                    new double[] {(1.0 - specialZoomFactor) * l, 1.02 * l}, 0,
                    false, frame.getNoseRight());
        } else {
            currentView = new View(0,
                    new double[] {-0.02 * l, l * specialZoomFactor}, 0,
                    false, frame.getNoseRight());
        }
    }

    /**
     *  Returns the default View of the current board.
     *
     * @return    View that shows the current board
     */
    public View getDefaultView() {
        return getDefaultView(false);
    }

    void resetCurrentView() {
        // Uses the panel's own frame, so listeners and mouse handlers can rebuild the view without
        // passing one in.
        resetCurrentView(getFrame());
    }

    /**
     *  Sets the view to display the entire current board.
     *
     * @param  frame  the principal JFrame
     */
    void resetCurrentView(ShaperFrame2 frame) {
        // With no board the view becomes null, which paint and the mouse handlers take as the cue
        // to rebuild it.
        if (frame.getBoard() == null) {
            currentView = null;
            return;
        }
        // Use 1:1 ruler?
        if (frame.isOneOne()) {
            // center the board in a fixed 300 wide range plus a margin of 15
            double l = frame.getBoard().getLength();
            // In 1:1 mode the board is centred in a span 300 wide plus 15 on each side. For length
            // 200, a = (300 - 200) / 2 + 15 = 65, giving [-65, 265], a span 330 wide.
            double a = (300 - l) / 2 + 15;

            double[] points = new double[]{-a, l + a};
            currentView = new View(0, points, 0, false, this.frame.getNoseRight());
        }
        else {
            double l = frame.getBoard().getLength();
            // Otherwise the view fits the board with 5 percent margins at each end: length 200
            // gives [-10, 210].
            double[] points = new double[]{-0.05 * l, l * 1.05};
            currentView = new View(0, points, 0, false, this.frame.getNoseRight());
        }
    }

    /**
     *  Adds listeners for new board, length, ghost board, image board and nose direction changes.
     * @param  shaperFrame  the frame whose change support is observed
     */
    private void setChangeListeners(final ShaperFrame2 shaperFrame) {

        // A new board invalidates everything tied to the old one: selections, the pending previous
        // curve, ghost and image transforms and the undo history. originalCurve is recloned from
        // the new outline, so the comparison curve starts out equal to it.
        shaperFrame.getChangeSupport().addPropertyChangeListener("newBoardSet", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                selectedPoint = null;
                selectedApex = null;
                selectedGuidePoint = null;
                smallMoveMade = false;
                previousCurve = null;
                ghostTransform = null;
                imageBoardTransform = null;

                // reset the original curve (used to show the original curve while editing)
                originalCurve = (ICurve)getCurve().clone();
                undoRedo.reset();
                resetCurrentView();
            }
        });

        // A length change keeps the selections and the comparison curve. It drops the undo
        // history, the pending previous curve and the cached image transform, and refits the view
        // to the new length.
        shaperFrame.getChangeSupport().addPropertyChangeListener("boardLengthModified", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                smallMoveMade = false;
                previousCurve = null;
                imageBoardTransform = null;
                undoRedo.reset();
                resetCurrentView();
            }
        });

        shaperFrame.getChangeSupport().addPropertyChangeListener("ghostBoardChanged", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // getGhostTransform recreates this as the identity on next use, so a new ghost
                // board starts aligned with the main board.
                ghostTransform = null;
            }
        });

        shaperFrame.getChangeSupport().addPropertyChangeListener("imageBoardChanged", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // The next getImageBoardTransform call rebuilds this for the new image board.
                imageBoardTransform = null;
            }
        });
        shaperFrame.getChangeSupport().addPropertyChangeListener("noseDirectionChanged", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // A nose-direction change only flips the orientation of the existing view, keeping
                // its zoom and pan.
                if (currentView == null) {
                    resetCurrentView();
                }
                if (currentView != null) {
                    currentView.setNoseRight(shaperFrame.getNoseRight());
                }
                repaint();
            }
        });
    }

    /**
     *  Returns the type of panel (OUTLINE == 0).
     *
     * @return    0
     */
    public int getPanelType() {
        return 0;
    }

    /**
     *  Retrieves the curve currently being viewed.
     *
     * @return    ICurve (Outline)
     */
    public ICurve getCurve() {
        // Returns null when there is no board; paint and the mouse handlers check for this before
        // using the curve.
        if (getBoard() == null) {
            return null;
        }
        return getBoard().getOutline();
    }

    /**
     *  Retrieves the length of the current curve being viewed.
     *
     * @return    double length of the outline
     */
    public double getDrawLength() {
        return this.getCurve().getLength();
    }

    /**
     *  Gets the GhostTransform
     *
     * @return    AffineTransform
     */
    private AffineTransform getGhostTransform() {
        // Lazily creates an identity transform, so the ghost draws exactly over the main board
        // until moved. This one instance is what arrow presses pass to setGhostTransform and what
        // paint concatenates.
        if (ghostTransform == null) {
            ghostTransform = new AffineTransform();
        }
        return ghostTransform;
    }

    /**
     * Layers are drawn back to front, so later calls cover earlier ones. The background, mouse
     * coordinates, levelling line, arrows and splash are drawn even with no board. A security
     * level above zero shows a message instead of the board.
     */
    public void paint(Graphics g) {

        Graphics2D g2 = (Graphics2D)g;
        frame.setRenderingHints(g2);

        // paint the background
        paintBackground(g2);
        // paint the mouse coordinates in the upper left corner
        paintMouseCoords(g2);

        // draw the horizontal to help with leveling up the board
        if (getFrame().showHorizontalLine()) {
            paintHorizontalLine(lastY, g2);
        }
        // draw arrows
        paintArrows(g2, 0);

        // optional splash screen
        drawSplashScreen(g2);

        // don't paint anything if we have nothing to paint
        if (getCurve() == null) {
            return;
        }

        // show a message instead of the board when restricted
        if (getFrame().getSecurityLevel() > 0) {
            paintBrxMessage(g2);
            return;
        }

        if (currentView == null) {
            resetCurrentView();
        }

        // paint a scanned in image of the board
        if (getFrame().showImageBoard() && getFrame().getOutlineImage() != null) {
            g2.drawImage(getFrame().getOutlineImage().getImage(), getImageBoardTransform(), null);
        }

        // Computed once for the panel's current size and shared by the fill, info display, ruler
        // and curve layers below.
        AffineTransform boardToScreen = currentView.getBoardToScreen(getWidth(), getHeight());

        // optional area + fill
        if (frame.showBoardFill()) {
            Shape s = getOutlineShape();
            s = boardToScreen.createTransformedShape(s);
            s.getBounds();
            paintShape(s, g2);
        }
        // Slice area profile
        if (Aku.enabled("6") && frame.showSliceAreaProfile()) {
            paintAreaProfile(g2, 0);
        }

        // optional info display
        paintInfoAtX(lastX, getBoard().straightToCurvilinear(lastX), g2, boardToScreen, 0);
        // The comparison curve is cloned lazily on the first paint that has a curve, so later
        // edits to the live outline leave it unchanged.
        if (originalCurve == null) {
            originalCurve = (ICurve)getCurve().clone();
        }
        if (frame.isOneOne()) {
            paintRuler(g2, boardToScreen.getScaleX());
        }
        // original curve for comparison
        if (getFrame().showOriginalBoard()) {
            paintCurveTest(originalCurve, boardToScreen, g2, false, PREVIOUS_CURVE_COLOR);
        }
        // ghost board option, with optional ghost control points
        if ((getBoard().getSecondBoard() != null) && getFrame().showGhostBoard()) {
            // concatenate changes boardToScreen in place, so the transform is fetched again from
            // the view after the ghost outline is drawn. Without that, every later layer would be
            // shifted by the ghost offset.
            boardToScreen.concatenate(getGhostTransform());
            paintCurveTest(getBoard().getSecondBoard().getOutline(), boardToScreen, g2, showGhostControlPts, GHOST_CURVE_COLOR);

            // reset boardToScreen after applying the ghost transform
            boardToScreen = getCurrentView().getBoardToScreen(getWidth(), getHeight());
        }
        // main outline curve
        paintCurveTest(getCurve(), boardToScreen, g2, !showGhostControlPts && getFrame().showPoints());

        // optional display of outline normals
        if (drawBotNormals()) {
            paintNormalsTailNoseCurve(g2, boardToScreen, getCurve(), false, false);
        }
        if (drawTopNormals()) {
            paintNormalsTailNoseCurve(g2, boardToScreen, getCurve(), false, true);
        }
        // Nose-->Tail slice lines
        if (getFrame().showSliceLinesInOutline()) {
            paintSliceLines(g2);
        }
        // Nose<-->Tail stringer.
        if (getFrame().showCenterLineInOutline()) {
            paintStringer(g2);
        }
        // Fins
        if (frame.showFins()) {
            paintFins(g2, getBoard().getFins(), boardToScreen);
        }
        // Selected point and associated slopes
        if (!showGhostControlPts) {
            // The selected point and its slopes are hidden while ghost control points are shown,
            // as are the main outline's control points.
            paintSelectedPoint(g2);
        }
        // GuidePoints
        paintGuidePoints(getCurve().getGuidePointSet(), currentView.getBoardToScreen(), g2);

        // CM
        paintCenterOfMass(g2, currentView.getBoardToScreen());

        // optional overlay
        paintOverlays(g2);
    }


    /**
     * Displays Nose-->Tail slice lines in outline panel.
     */
    private void paintSliceLines(Graphics2D g2) {
        // Uses the view's transform for the panel's current size.
        paintSliceLines(g2, getBoard(), currentView.getBoardToScreen(getWidth(), getHeight()));
    }

    /**
     * Displays Nose-->Tail slice lines in outline panel.
     */
    public static void paintSliceLines(Graphics2D g2, BoardShape brd, AffineTransform atr) {

        // Draws one line per slice across the outline at the slice's x, from y = value(x) to -y,
        // mirrored about the stringer. The first and last slices are skipped, so nothing is drawn
        // with fewer than three slices. E.g. a slice at x = 50 where the outline gives 9 draws
        // from (50, 9) to (50, -9) in board units before transforming.
        g2.setColor(AkuPrefsEnum.BOARD_SLICE_COLOR.getColor(Aku.prefs));

        TailNoseCurve tn = brd.getOutline();
        List slices = brd.getSlices();
        int sz = slices.size();
        for (int j = 1; j < sz - 1; j++) {
            Slice sc = (Slice)slices.get(j);
            double x = sc.getX();
            double y = tn.value(x);
            Point2D.Double p1 = new Point2D.Double(x, y);
            Point2D.Double p2 = new Point2D.Double(x, -y);
            // Transforms in place, reusing each point as its own destination.
            atr.transform(p1, p1);
            atr.transform(p2, p2);
            Line2D.Double line = new Line2D.Double(p1, p2);
            g2.draw(line);
        }
    }

    /**
     * Displays Nose<-->Tail stringer in outline panel.
     */
    private void paintStringer(Graphics2D g2) {
        paintStringer(g2, getBoard(), currentView.getBoardToScreen(getWidth(), getHeight()));
    }


    /**
     * Displays Nose<-->Tail stringer in outline panel.
     */
    public static void paintStringer(Graphics2D g2, BoardShape brd, AffineTransform atr) {
        // The stringer runs along y = 0 from x = 0 to the board length, the centre line between
        // the mirrored outline halves.
        g2.setColor(AkuPrefsEnum.BOARD_STRINGER_COLOR.getColor(Aku.prefs));

        double y = 0;
        double l = brd.getLength();
        Point2D.Double p1 = new Point2D.Double(0, y);
        Point2D.Double p2 = new Point2D.Double(l, y);
        atr.transform(p1, p1);
        atr.transform(p2, p2);
        Line2D.Double line = new Line2D.Double(p1, p2);
        g2.draw(line);
    }

    /**
     *  Displays Fins
     *
     * @param  g2              Graphics2D
     * @param  fin             Fins
     * @param  boardToScreen  AffineTransform (Board To Screen)
     */
    public static void paintFins(Graphics2D g2, Fins fin, AffineTransform boardToScreen) {
        g2.getColor();
        g2.setColor(Color.RED);

        // The centre fin is drawn along the centre line only when its back x is smaller than its
        // front x; equal or reversed positions draw nothing.
        double c1x = fin.getCenterFinBack();
        double c2x = fin.getCenterFinFront();

        Point2D.Double p1 = new Point2D.Double();
        Point2D.Double p2 = new Point2D.Double();

        if (c1x < c2x) {
            boardToScreen.transform(new Point2D.Double(c1x, 0), p1);
            boardToScreen.transform(new Point2D.Double(c2x, 0), p2);
            Line2D.Double line = new Line2D.Double(p1, p2);
            g2.draw(line);
        }
        // don't paint zeroed out side fins.
        if ( !fin.getSideFinBack().equals(fin.getSideFinFront())) {
            Point2D d1 = new Point2D.Double();
            Point2D d2 = new Point2D.Double();

            // Copying into local points lets the mirror negate y without changing the points held
            // by Fins.
            d1.setLocation(fin.getSideFinBack());
            d2.setLocation(fin.getSideFinFront());
            boardToScreen.transform(d1, p1);
            boardToScreen.transform(d2, p2);
            Line2D.Double line = new Line2D.Double(p1, p2);
            g2.draw(line);

            d1.setLocation(d1.getX(), -d1.getY());
            d2.setLocation(d2.getX(), -d2.getY());
            boardToScreen.transform(d1, p1);
            boardToScreen.transform(d2, p2);
            line = new Line2D.Double(p1, p2);
            g2.draw(line);
        }
    }

    /**
     *  Returns the View that is currently in use.
     *
     * @return    the currently used View
     */
    public View getCurrentView() {
        return this.currentView;
    }

    /**
     *  Sets the currentView View.
     *
     * @param  currentView  the currentView View
     */
    public void setCurrentView(View currentView) {
        this.currentView = currentView;
    }

    public void setFocusPolicy() {
    }


    public View getPanView() {
        return panView;
    }

    public void setPanView(View panView) {
        this.panView = panView;
    }

    /**
     *  Turns off special zoom and resets the view to show the whole board.
     */
    public void unzoom() {
        specialZoom = false;
        specialZoomRight = false;
        // The current view is stored as the pan view before the full-board view replaces it.
        setPanView(getCurrentView());
        resetCurrentView();
        repaint();
    }

    private void setUndoMI(boolean ena) {
        // Undo and redo enabling each keep the toolbar button and the menu item in step.
        frame.getUndoMoveButton().setEnabled(ena);
        frame.getUndoMI().setEnabled(ena);
    }

    private void setRedoMI(boolean ena) {
        frame.getRedoMoveButton().setEnabled(ena);
        frame.getRedoMI().setEnabled(ena);
    }

    public UndoRedo getUndoRedo() {
        return this.undoRedo;
    }

    public void undoLastMove() {
        // Copies the undo curve's points into the existing outline instead of replacing the curve
        // object, so the board keeps the same outline instance. The selection and pending previous
        // curve are cleared because they describe the state before the undo. The volume is zeroed
        // before the dimension fields are refreshed.
        ICurve curve = undoRedo.getUndoCurve(getCurve());
        getCurve().setPoints(curve.getPoints());
        unselectPoint();
        previousCurve = null;

        // update the outline width
        getBoard().setOutlineWidth();

        // update the outline adjusted slices
        getBoard().adjustSlices();

        // update the intermediate slice
        getFrame().getShaper().getSlicePanel().updateIntermediateSlice();

        // update the measurements in the DimensionsPanel
        getBoard().zeroOutVolume();
        frame.getDimensionsPanel().setTextFields();
        repaint();
    }

    public void redoLastMove() {
        // Follows the same steps as undoLastMove, with the curve taken from the redo side of
        // UndoRedo.
        ICurve curve = undoRedo.getRedoCurve(getCurve());
        getCurve().setPoints(curve.getPoints());
        unselectPoint();
        previousCurve = null;

        // update the outline width
        getBoard().setOutlineWidth();

        // update the outline adjusted slices
        getBoard().adjustSlices();

        // update the intermediate slice
        getFrame().getShaper().getSlicePanel().updateIntermediateSlice();

        // update the measurements in the DimensionsPanel
        getBoard().zeroOutVolume();
        frame.getDimensionsPanel().setTextFields();
        repaint();
    }

    public void saveCurve() {
        // Stores a clone, so later edits to the live outline leave the saved undo state unchanged;
        // the ADD_POINT release calls this before inserting a point.
        undoRedo.saveCurve((ICurve)getCurve().clone());
    }

    /**
     *  {@inheritDoc}
     */
    public void mouseMoved(MouseEvent evt){
        // With no board there is nothing to measure, so coordinates are left as they were.
        if (frame.getBoard() == null) {
            return;
        }

        // set the viewport if we did not set it already
        if (currentView == null) {
            resetCurrentView();
        }
        AffineTransform at = null;
        // When the view has no board-to-screen transform yet, the screen-to-board transform is
        // built from the panel size instead.
        if (currentView.getBoardToScreen() != null) {
            at = currentView.getScreenToBoard();
        } else {
            at = currentView.getScreenToBoard(getWidth(), getHeight());
        }

        // lastY stays in screen pixels while lastX is converted to board units.
        lastY = evt.getY();
        Point2D click = evt.getPoint();
        click = at.transform(click, null);
        lastX = click.getX();

        EditorConstants.UnitType umode = frame.getUnitType();

        // Feet-and-inches modes show x as feet plus a decimal-inch string and y in decimal inches;
        // other modes format both through cmToString. The outline view has no depth, so z is
        // always shown as 0.
        if ((umode == EditorConstants.UnitType.FT_IN) || (umode == EditorConstants.UnitType.FT_IN_DEC)) {
            xMouse = Conversions.displayLengthFeet(click.getX());
            xMouseIN = Conversions.displayLengthInchesDecimal(click.getX());
            yMouse = Conversions.displayInchesDecimal(click.getY());
        }
        else {
            xMouse = DimensionsPanel.cmToString(click.getX(), umode);
            yMouse = DimensionsPanel.cmToString(click.getY(), umode);
        }
        zMouse = "0";

        repaint();
    }


    /**
     *  {@inheritDoc}
     */
    public void mouseDragged(MouseEvent evt){
        switch (frame.getToolState()) {
            case NORMAL:
                // Masking with BUTTON1_DOWN_MASK leaves 1024 only while the left button is held,
                // so drags with other buttons are ignored.
                if ( (evt.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 1024 ) {
                    return;
                }
                // A selected guide point takes precedence: its point is set to the board position
                // under the cursor, the guide point dialog is refreshed and the control point
                // branch is skipped.
                if (selectedGuidePoint != null) {
                    if (currentView == null) {
                        resetCurrentView();
                    }

                    Point2D dragPoint = selectedGuidePoint.getPoint();
                    dragPoint.setLocation(currentView.getScreenToBoard().transform(evt.getPoint(), null));
                    getFrame().updateGuidePointsDialog();

                    EditorConstants.UnitType umode = frame.getUnitType();

                    if ((umode == EditorConstants.UnitType.FT_IN) || (umode == EditorConstants.UnitType.FT_IN_DEC)) {
                        xMouse = Conversions.displayLengthFeet(dragPoint.getX());
                        xMouseIN = Conversions.displayLengthInchesDecimal(dragPoint.getX());
                        yMouse = Conversions.displayInchesDecimal(dragPoint.getY());
                    }
                    else {
                        xMouse = DimensionsPanel.cmToString(dragPoint.getX(), umode);
                        yMouse = DimensionsPanel.cmToString(dragPoint.getY(), umode);
                    }
                    zMouse = "0";
                    repaint();
                    return;
                }
                if (selectedPoint == null) {
                    return;
                }
                if (currentView == null) {
                    resetCurrentView();
                }
                // Marks the drag so mouseReleased validates the move and records the undo step.
                mouseDragged = true;

                selectedPoint.setLocation(evt.getPoint(), currentView);
                // previousCurve comes from the selected point; mouseReleased either restores it or
                // saves it to UndoRedo.
                previousCurve = selectedPoint.getPreviousCurve();

                Point2D inPt = evt.getPoint();
                Point2D outPt = currentView.getScreenToBoard().transform(inPt, null);

                EditorConstants.UnitType umode = frame.getUnitType();

                if ((umode == EditorConstants.UnitType.FT_IN) || (umode == EditorConstants.UnitType.FT_IN_DEC)) {
                    xMouse = Conversions.displayLengthFeet(outPt.getX());
                    xMouseIN = Conversions.displayLengthInchesDecimal(outPt.getX());
                    yMouse = Conversions.displayInchesDecimal(outPt.getY());
                }
                else {
                    xMouse = DimensionsPanel.cmToString(outPt.getX(), umode);
                    yMouse = DimensionsPanel.cmToString(outPt.getY(), umode);
                }
                zMouse = "0";
                // update the points table in the PointPanel
                this.getFrame().getPointPanel().update();
                repaint();
                break;
            case ADD_GUIDE_POINT:
                break;
            case ZOOM:
                // In ZOOM the drag only records the current corner of the zoom box; the view
                // changes on release.
                mouseDraggedPoint = evt.getPoint();
                repaint();
                break;
            default:
                break;
        }
    }


    /**
     *  {@inheritDoc}
     */
    public void mousePressed(MouseEvent evt){
        switch (frame.getToolState()) {
            case NORMAL:
                if (currentView == null) {
                    resetCurrentView();
                }
                // A press starts a new edit, so the next arrow nudge saves its own undo step.
                smallMoveMade = false;
                selectedGuidePoint = null;

                // select the main control point closest to the click
                selectedPointFromMouse(evt, getCurve(), selectedPoint);
                // A guide point is looked for only when the press picked no control point.
                if (selectedPoint == null) {
                    selectedGuidePointFromMouse(evt, getCurve(), currentView);
                }
                repaint();
                break;
            case ADD_GUIDE_POINT:
                if (currentView == null) {
                    resetCurrentView();
                }
                // In ADD_GUIDE_POINT the press adds a guide point at the click position.
                addGuidePoint(evt.getPoint(), getCurve(), currentView);
                repaint();
                break;
            case ZOOM:
                // A ZOOM press records the first corner of the zoom box.
                mousePressedPoint = evt.getPoint();
                break;
            default:
                break;
        }

    }


    /**
     *  {@inheritDoc}
     */
    public void mouseReleased(MouseEvent evt){
        // set the image position if we're using this image
        if (noseImageKeyPressed && getFrame().getOutlineImage() != null && getCurve() != null) {
            if (currentView == null) {
                resetCurrentView();
            }
            try {
                // inverseTransform maps the screen click into image coordinates. If the transform
                // cannot be inverted, the exception is swallowed and the position stays as it was.
                getFrame().getOutlineImage().setNosePosition(getImageBoardTransform().inverseTransform(evt.getPoint(), null));
            } catch (NoninvertibleTransformException e) {
            }
            // required since we've moved the image
            setImageBoardTransform();
            repaint();
            return;
        }
        if (tailImageKeyPressed && getFrame().getOutlineImage() != null && getCurve() != null) {
            if (currentView == null) {
                resetCurrentView();
            }
            try {
                getFrame().getOutlineImage().setTailPosition(getImageBoardTransform().inverseTransform(evt.getPoint(), null));
            } catch (NoninvertibleTransformException e) {
            }
            // required since we've moved the image
            setImageBoardTransform();
            repaint();
            return;
        }
        if (imageKeyPressed && getFrame().getOutlineImage() != null && getCurve() != null) {
            if (currentView == null) {
                resetCurrentView();
            }
            if (evt.getModifiersEx() > 0) {
                try {
                    getFrame().getOutlineImage().setNosePosition(getImageBoardTransform().inverseTransform(evt.getPoint(), null));
                } catch (NoninvertibleTransformException e) {
                }
            } else {
                try {
                    getFrame().getOutlineImage().setTailPosition(getImageBoardTransform().inverseTransform(evt.getPoint(), null));
                } catch (NoninvertibleTransformException e) {
                }
            }
            // required since we've moved the image
            setImageBoardTransform();
            repaint();
            return;
        }
        switch (frame.getToolState()) {
            case NORMAL:
                // After a guide point drag the dialog is refreshed and the board marked modified.
                if (selectedGuidePoint != null) {
                    getFrame().updateGuidePointsDialog();
                    getFrame().setModified(true);
                }
                // check if we're still on the board
                if (mouseDragged) {
                    mouseDragged = false;
                    boolean stillOnBoard = true;
                    // A control point move is rejected when the outline's x values stop increasing
                    // or the release lands within one pixel of a panel edge; e.g. on a panel 800
                    // wide, x = 0.5 or 799.5 rejects. The points are then restored from
                    // previousCurve and the point is unselected.
                    if (selectedPoint != null) {
                        // reject the move if the outline no longer increases in x or the mouse left the window
                        if (!((TailNoseCurve)getCurve()).increasingX() ||
                                evt.getX() <= 1.0 || evt.getX() >= getWidth() - 1.0 ||
                                evt.getY() <= 1.0 || evt.getY() >= getHeight() - 1.0) {
                            stillOnBoard = false;
                            if (previousCurve != null) {
                                getCurve().setPoints(previousCurve.getPoints());
                            }
                            unselectPoint();
                            repaint();
                        }
                    }
                    // don't add an undo step for a rejected move
                    if (stillOnBoard && (previousCurve != null)) {
                        // Only accepted moves that have a previous curve add an undo step.
                        undoRedo.saveCurve(previousCurve);

                    }
                    // update the outline and slice width
                    getBoard().setOutlineWidth();
                    // Widths, adjusted slices, the intermediate slice and the dimension fields are
                    // recomputed after every drag, whether the move was accepted or restored.
                    getBoard().adjustSlices();
                    getFrame().getShaper().getSlicePanel().updateIntermediateSlice();
                    frame.getDimensionsPanel().setTextFields();
                }
                break;
            case ZOOM:
                // Without a drag no zoom is applied, but the tool state is still reset below.
                if (mouseDraggedPoint != null) {
                    if (currentView == null) {
                        resetCurrentView();
                    }
                    if (currentView != null) {
                        double x1 = mousePressedPoint.getX();
                        double y1 = mousePressedPoint.getY();
                        double x2 = mouseDraggedPoint.getX();
                        double y2 = mouseDraggedPoint.getY();
                        // The box is adjusted to the panel's aspect ratio. Its two screen corners
                        // are then mapped to board coordinates in place, as two x,y pairs in one
                        // array.
                        Rectangle2D bounds = calcZoomRectangleWithCorrectAspectRatio(x1, y1, x2, y2, getWidth(), getHeight());
                        double[] pts = new double[]{bounds.getX(), bounds.getY(),
                                bounds.getX() + bounds.getWidth(),
                                bounds.getY() + bounds.getHeight()};
                        AffineTransform transform = currentView.getScreenToBoard();
                        transform.transform(pts, 0, pts, 0, 2);

                        // The new view spans the box's board x range and is centred on the mean of
                        // its two board y values.
                        currentView = new View(0, new double[]{pts[0], pts[2]}, (pts[1] + pts[3]) / 2.0,
                                false, frame.getNoseRight());
                    }
                }
                mouseDragged = false;
                mouseDraggedPoint = null;
                frame.resetToolState();
                repaint();

                break;
            case ADD_POINT:
                if (getCurve() != null) {
                    // The outline is saved for undo before the point is inserted, and the tool
                    // state is reset afterward.
                    saveCurve();
                    this.addPoint(evt.getPoint(), getCurve(), currentView, false);
                }
                frame.resetToolState();
                break;
            default:
                break;
        }

    }

    AffineTransform getImageBoardTransform() {
        // Recomputed on every call, so the image follows the current view and panel size.
        setImageBoardTransform();
        return imageBoardTransform;
    }

    void setImageBoardTransform() {
        if (getFrame().getOutlineImage() != null && getCurve() != null) {
            if (currentView == null) {
                resetCurrentView();
            }
            // drawImage applies the combined transform to image pixels, so the image's own
            // transform here maps image space to board space. It is cloned because preConcatenate
            // changes its receiver. The result applies it first and then board-to-screen.
            AffineTransform boardToOutlineImage = (AffineTransform)getFrame().getOutlineImage().getTransform(getBoard(), 0).clone();
            boardToOutlineImage.preConcatenate(currentView.getBoardToScreen(getWidth(), getHeight()));
            imageBoardTransform = boardToOutlineImage;
        } else {
            // With no image or no curve the cached transform is cleared.
            imageBoardTransform = null;
        }
    }

}
