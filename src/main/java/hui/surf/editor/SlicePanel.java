/*
 * Draws one cross-section (slice) of the board in the upper part of the panel, with the board
 * outline and its slice markers below it, and lets the user edit that slice. Key, mouse and frame
 * property-change events choose the slice shown, move control points, rail points or rail markers,
 * pan and zoom, and add, remove or move slices. After each edit the board's outline width, volume
 * and dimension fields are refreshed and an undo state is recorded. undoRedoList and
 * originalCurves are kept parallel to the board's slice list, so an insertion or removal must be
 * made at the same index in all three. currentView and outlineView are built lazily when painting
 * or clicking and are set back to null when a new board is loaded or its length changes.
 */
package hui.surf.editor;

import hui.surf.board.BoardShape;
import hui.surf.board.geom.BadContourException;
import hui.surf.board.geom.Contour;
import hui.surf.board.geom.Slice;
import hui.surf.board.geom.TailNoseCurve;
import hui.surf.core.Aku;
import hui.surf.core.AkuPrefsEnum;
import hui.surf.geom.CurvePoint;
import hui.surf.geom.ICurve;
import hui.surf.util.Conversions;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * DrawPanel part in which a cross-section at a chord location along
 * the board is drawn.
 */
public class SlicePanel extends DrawPanel {
    /**
     * Edge the zoomed slice view is pinned to. alignmentAdjust applies it again after each zoom
     * step and slice change, and neutralizeZoomAlignment clears it.
     */
    ZoomAlignment zoomAlignment = ZoomAlignment.NEITHER;

    /** Portion of the height of the window used for cross-sections.
     * (.25 == 1/4)
     */
    public static final double SLICE_VERTICAL_FRAC = 0.25;

    /**
     * Colour of the selected ghost slice's line in the outline view, used in place of the normal
     * highlight.
     */
    public static final Color GHOST_HIGHLIGHT_COLOR = new Color(0, 0xff, 0xcc);

    public static final Color intermediateSliceColor =
            Aku.style.intermediateSliceColor;
    public static final Color interpretedSliceColor = Color.WHITE;

    /**
     * Built by setOutlineView the first time paint or a click needs it. Set back to null on a new
     * board or a length change, so it is rebuilt for the new size.
     */
    private View outlineView; // bottom view with outline
    /**
     * Index into the board's slice list, and also into undoRedoList and originalCurves. Stepping
     * with the keys keeps it within 1..size-2, so the first and last slices are skipped.
     */
    private int sliceIndex; // index into the array of Slice objects
    /**
     * Index into the second (ghost) board's slice list. It starts at 1 and wraps within 1..len-2
     * like sliceIndex when stepped in ghost mode.
     */
    private int ghostSliceIndex = 1;
    /**
     * One transform per ghost slice. getGhostTransform creates them lazily as identities, arrow
     * keys nudge them in ghost mode, and paint concatenates them after the view transform. The
     * array is dropped by the 0 key and by board or ghost changes.
     */
    private AffineTransform[] ghostTransformArray;
    /** interpolated slice between the slices at
     * intermediateSliceLeftIndex
     * and intermediateSliceLeftIndex+1
     */
    private Slice.IntermediateSlice intermediateSlice;
    /**
     * Left slice of the pair that brackets intermediateSlice. updateIntermediateSlice rebuilds the
     * shape from this slice and the next one after edits.
     */
    private int intermediateSliceLeftIndex;
    /**
     * Interpolated shape kept after addSlice(x, leftIndex, ...). It is painted only while
     * interpretedSliceIndex is the shown slice; -1 means no such slice.
     */
    private Slice.IntermediateSlice interpretedSlice;
    private int interpretedSliceIndex = -1;
    /**
     * lastX is the board x under a shift-drag in the outline view, and a value of zero or less
     * means the current slice's x is used instead. lastY is the horizontal slice coordinate under
     * the mouse and drives the slice info readout.
     */
    private double lastX, lastY;
    /**
     * Screen y of the mouse, used for the optional horizontal guide line.
     */
    private double rawLastY;
    private boolean drawArcs = false;
    private boolean drawBotBladeLines = false;
    private boolean drawTopBladeLines = false;
    /**
     * Clones of the slices taken the first time setOriginalCurves runs. Slices added afterwards
     * get a null entry.
     */
    private ArrayList originalCurves;
    /**
     * One UndoRedo per slice, at the same index as the slice list, so each slice has its own
     * history.
     */
    private java.util.List undoRedoList;
    private SlicePanelPicker picker;
    /**
     * What the picker found under the mouse at press time. Drag and release handlers read it.
     */
    private Pickable selection;
    /**
     * Rail points that move together during a rail drag or an up/down nudge. Null when no rail is
     * selected.
     */
    private List<CurvePoint> selectedPoints;
    /**
     * Screen positions for the current drag. dragDelta is the movement since the previous drag
     * event, not since the press.
     */
    private Point2D dragStart, dragDelta, dragEnd;

    /** Draw the inset blade lines */
    private boolean drawInside = false;

    /**
     * Prefix of the text built by getSliceInfoText.
     */
    final static String lookString =
            "Looking at slice number ";

    /**
     * Starts on slice 0, the first entry of the board's slice list.
     */
    public SlicePanel(ShaperFrame2 f) {
        this(f, 0);
    }

    /**
     * Change listeners and the undo list are set up before the picker and key handler, so the
     * first key or paint finds per-slice undo objects for the current board.
     */
    public SlicePanel(final ShaperFrame2 f, int startIndex) {
        super(f);

        sliceIndex = startIndex;
        setChangeListeners(f);
        makeUndoRedoList(f);

        picker = new SlicePanelPicker(this);

        // Key presses handle arrows and display toggles; key releases handle zoom, alignment,
        // point cycling and slice stepping.
        this.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                int code = e.getKeyCode();

                // Arrow keys act on one target, in this priority: the ghost transform while G is
                // held and a ghost is shown, then a single selected point, then selected rail
                // points (up and down only), and otherwise the view is panned.
                if (isArrowKey(code) && getBoard() != null) {
                    if (showGhostControlPts && getFrame().showGhostBoard()) {
                        setGhostTransform(code, getGhostTransform(),
                                currentView.getScreenToBoard());
                        repaint();
                    }
                    else if (selectedPoint != null) {
                        // The curve is saved only on the first nudge of a run, so one undo
                        // restores the shape from before the whole run. The flag is cleared on
                        // slice steps and mouse presses.
                        if (!smallMoveMade) {
                            smallMoveMade = true;
                            previousCurve = (ICurve) getCurve().clone();
                            getUndoRedo().saveCurve(previousCurve);
                        }
                        // move selected point
                        selectedPoint.smallMove(code, currentView);
                        getFrame().getPointPanel().update();
                        // Cached volume and normalized area are zeroed so they are computed again
                        // from the moved point.
                        getBoard().zeroOutVolume();
                        getCurve().zeroOutNormalizedArea();
                        repaint();
                    }
                    else if (selectedPoints != null) {
                        double amt = 0;
                        // Step in board units: 0.1 for ONE_MM, 0.01 for ONE_TENTH_MM, and
                        // otherwise one screen pixel. For example, a view scale of 4 gives a step
                        // of 0.25.
                        double scale;
                        if (getFrame().getPointMovementType() == PanToolBar.MovementType.ONE_MM)
                            scale = .1;
                        else if (getFrame().getPointMovementType() == PanToolBar.MovementType.ONE_TENTH_MM)
                            scale = .01;
                        else
                            scale = 1.0 / currentView.getScale();
                        // Only up and down move rail points. Left and right leave amt at 0, so
                        // nothing is saved or moved.
                        if (code == KeyEvent.VK_UP || code == KeyEvent.VK_KP_UP)
                            amt = scale;
                        else if (code == KeyEvent.VK_DOWN || code == KeyEvent.VK_KP_DOWN)
                            amt = -scale;
                        if (amt != 0) {
                            // Unlike single-point nudges, each rail nudge saves its own undo
                            // state.
                            saveCurve();
                            translateSelectedPoints(0, amt);
                            repaint();
                        }
                    }
                    else {
                        // move view
                        if (code == KeyEvent.VK_LEFT || code == KeyEvent.VK_KP_LEFT) {
                            // A horizontal pan always clears the alignment. A vertical pan clears
                            // it only when the view is still the default one.
                            neutralizeZoomAlignment(false);
                            currentView.moveHorizontal(false);
                        }
                        else if (code == KeyEvent.VK_RIGHT || code == KeyEvent.VK_KP_RIGHT) {
                            neutralizeZoomAlignment(false);
                            currentView.moveHorizontal(true);
                        }
                        else if (code == KeyEvent.VK_UP || code == KeyEvent.VK_KP_UP) {
                            neutralizeZoomAlignment(true);
                            currentView.moveVertical(true);
                        }
                        else if (code == KeyEvent.VK_DOWN || code == KeyEvent.VK_KP_DOWN) {
                            neutralizeZoomAlignment(true);
                            currentView.moveVertical(false);
                        }

                        repaint();
                    }
                }
                else {
                    // if GHOST_KEY, show ghost control points
                    if (code == KeyEvent.VK_G) {
                        showGhostControlPts = true;
                        repaint();
                    }

                    // if ZERO_KEY, reset the ghost slice transforms
                    else if (code == KeyEvent.VK_0) {
                        // Drops every ghost slice transform; getGhostTransform recreates them as
                        // identities on the next paint.
                        ghostTransformArray = null;
                        repaint();
                    }
                    // if "A" key toggle arcs
                    else if (code == KeyEvent.VK_A) {
                        drawArcs = !drawArcs;
                        repaint();
                    }
                    // if "B" key toggle bottom blade lines
                    else if (code == KeyEvent.VK_B) {
                        setDrawBotBladeLines(!isDrawBotBladeLines());
                        repaint();
                    }
                    // if "T" key toggle top blade lines
                    else if (code == KeyEvent.VK_T) {
                        setDrawTopBladeLines(!isDrawTopBladeLines());
                        repaint();
                    }
                    else if (code == KeyEvent.VK_P) {
                        // P and U toggle panning the same way Z does on release.
                        PanToolBar.panAction(PanToolBar.PanningType.PAN_ON_OFF,
                                SlicePanel.this);
                    }
                    else if (code == KeyEvent.VK_U) {
                        PanToolBar.panAction(PanToolBar.PanningType.PAN_ON_OFF,
                                SlicePanel.this);
                    }

                }
            }

            public void keyReleased(KeyEvent e) {
                // Releases are ignored until a board is loaded.
                if (getBoard() != null) {
                    int code = e.getKeyCode();


                    if (code == KeyEvent.VK_Z) {
                        PanToolBar.panAction(PanToolBar.PanningType.PAN_ON_OFF,
                                SlicePanel.this);
                    }
                    else if (code == KeyEvent.VK_EQUALS) {
                        if (specialZoom) {
                            // In special zoom, = narrows the window: by 0.025 with any modifier
                            // held, otherwise by 0.005, and never below 0.5. For example, 0.6 with
                            // shift held becomes 0.575.
                            if (e.getModifiersEx() > 0) {
                                specialZoomFactor -= 0.025;
                            } else {
                                specialZoomFactor -= 0.005;
                            }
                            if (specialZoomFactor < 0.5)
                                specialZoomFactor = 0.5;
                            setSpecialSliceView();
                            repaint();
                        } else {
                            // In normal zoom the alignment is cleared only at the default view.
                            // After the zoom step, alignmentAdjust pins the view again to the
                            // chosen edge.
                            neutralizeZoomAlignment(true);
                            PanToolBar.panAction(PanToolBar.PanningType.IN,
                                    SlicePanel.this);
                            alignmentAdjust();
                            repaint();
                        }
                    }
                    else if (code == KeyEvent.VK_MINUS) {
                        if (specialZoom) {
                            if (e.getModifiersEx() > 0) {
                                // Minus widens the special zoom window with the same steps as =,
                                // but has no upper limit.
                                specialZoomFactor += 0.025;
                            } else {
                                specialZoomFactor += 0.005;
                            }
                            setSpecialSliceView();
                            repaint();
                        } else {
                            neutralizeZoomAlignment(true);
                            PanToolBar.panAction(PanToolBar.PanningType.OUT,
                                    SlicePanel.this);
                            alignmentAdjust();
                            repaint();
                        }
                    }
                    else if (code == KeyEvent.VK_R) {
                        if (specialZoom) {
                            // In special zoom, R and L switch which end of the slice the window
                            // covers instead of aligning the normal view.
                            specialZoomRight = true;
                            setSpecialSliceView();
                            repaint();
                        } else {
                            zoomAlignment = ZoomAlignment.RIGHT;
                            PanToolBar.panAction(PanToolBar.PanningType.ALIGN_RIGHT, SlicePanel.this);
                            repaint();
                        }
                    }
                    else if (code == KeyEvent.VK_L) {
                        if (specialZoom) {
                            specialZoomRight = false;
                            setSpecialSliceView();
                            repaint();
                        } else {
                            zoomAlignment = ZoomAlignment.LEFT;
                            PanToolBar.panAction(PanToolBar.PanningType.ALIGN_LEFT, SlicePanel.this);
                            repaint();
                        }
                    }
                    else if (code == KeyEvent.VK_G) {	// if GHOST_KEY, hide ghost control points
                        showGhostControlPts = false;
                        repaint();
                    }
                    // A and D also step through points on release; A has already toggled arcs on
                    // press.
                    if (code == KeyEvent.VK_A) {
                        rollThroughBluePoints(true);
                    }
                    if (code == KeyEvent.VK_D) {
                        rollThroughBluePoints(false);
                    }
                    // S and W cycle the selected control point. This else-chain is separate from
                    // the zoom chain above, so it runs for every key that reaches it.
                    if ((code == KeyEvent.VK_S || code == KeyEvent.VK_W)
                            && selectedPoint != null) {
                        rollThroughControlPoints();
                        repaint();
                    }

                    else if (selectedPoint != null
                            && code > 36 && code < 41) {
                        // redraw slice after arrow key release
                        getBoard().setOutlineWidth();
                        getSlice().adjustSlice();
                        updateIntermediateSlice();
                        frame.getDimensionsPanel().setTextFields();
                        repaint();
                    }

                    // if SPACE or TAB, step to the next (or, with a modifier, previous) slice
                    else if (code == KeyEvent.VK_SPACE || code == KeyEvent.VK_TAB) {
                        smallMoveMade = false;
                        // Resets the readout so it follows the newly shown slice instead of the
                        // last mouse position.
                        lastX = -1.0;
                        lastY = -10000.0;
                        // Any modifier steps backward; without one the index steps forward. Both
                        // wrap within 1..size-2.
                        if (e.getModifiers() > 0) {
                            decrementSliceIndex();
                            getFrame().getDimensionsPanel().setInfoDialogText(getSliceInfoText(getSliceIndex()));
                            unselectPoint();
                            repaint();
                        } else {
                            incrementSliceIndex();
                            getFrame().getDimensionsPanel().setInfoDialogText(getSliceInfoText(getSliceIndex()));
                            unselectPoint();
                            repaint();
                        }
                    }

                    else {
                        // VK_1 to VK_9 equal the characters '1' to '9', so code - '0' gives the
                        // digit. A slice is chosen only if n <= len-2; with 6 slices, keys 1 to 4
                        // work. Through setSliceIndex(int), this also unzooms.
                        int len = getBoard().getSlices().size();
                        if (code >= KeyEvent.VK_1 && code <= KeyEvent.VK_9) {
                            int n = code - '0';
                            if (n <= len - 2) {
                                setSliceIndex(n);
                                getFrame().getDimensionsPanel().setInfoDialogText(getSliceInfoText(getSliceIndex()));
                                unselectPoint();
                                repaint();
                            }
                        }
                    }
                }
            }
        });

    }



    /**
     * Horizontal moves always clear the alignment. Vertical moves clear it only at the default
     * view, so a zoomed view keeps its edge pinning across zoom steps.
     */
    @Override
    public void neutralizeZoomAlignment(boolean vertical) {
        if (vertical && !getCurrentView().equals(getDefaultView())) return;
        zoomAlignment = ZoomAlignment.NEITHER;
    }

    /**
     * Does nothing at the default view. Otherwise it pans to the edge stored in zoomAlignment.
     */
    private void alignmentAdjust() {
        if (getCurrentView().equals(getDefaultView())) return;
        if (zoomAlignment == ZoomAlignment.RIGHT) {
            PanToolBar.panAction(PanToolBar.PanningType.ALIGN_RIGHT, SlicePanel.this);
        } else if (zoomAlignment == ZoomAlignment.LEFT) {
            PanToolBar.panAction(PanToolBar.PanningType.ALIGN_LEFT, SlicePanel.this);
        }
    }

    /**
     * Subscribes to frame property changes by name. A new board clears selections, cached curves,
     * views, special zoom and ghost state, and rebuilds the undo list for the new slice count. A
     * length change keeps the selection and original curves and rebuilds only the undo list and
     * views.
     */
    private void setChangeListeners(final ShaperFrame2 f) {
        f.getChangeSupport().addPropertyChangeListener(
                "newBoardSet",
                new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent e) {
                        selectedPoint = null;
                        selectedApex = null;
                        selectedGuidePoint = null;
                        smallMoveMade = false;
                        previousCurve = null;
                        originalCurves = null;
                        makeUndoRedoList();
                        outlineView = null;
                        currentView = null;
                        interpretedSlice = null;
                        intermediateSlice = null;
                        specialZoom = false;
                        specialZoomRight = false;
                        ghostSliceIndex = 1;
                        ghostTransformArray = null;
                    }
                });

        f.getChangeSupport().addPropertyChangeListener(
                "boardLengthModified",
                new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent e) {
                        smallMoveMade = false;
                        makeUndoRedoList();
                        outlineView = null;
                        currentView = null;
                    }
                });

        // A new ghost board may have a different slice count, so its index goes back to 1 and its
        // transforms are rebuilt lazily.
        f.getChangeSupport().addPropertyChangeListener(
                "ghostBoardChanged",
                new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent e) {
                        ghostSliceIndex = 1;
                        ghostTransformArray = null;
                    }
                });
        f.getChangeSupport().addPropertyChangeListener(
                "noseDirectionChanged",
                new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent e) {
                        Aku.log.info("Not implemented");
                    }
                });
    }

    @Override
    public View getDefaultView() {
        return getDefaultSliceView();
    }

    @Override
    public View getCurrentView() {
        return currentView;
    }

    @Override
    public int getPanelType() {
        return 2;
    }

    /** Give every slice a new UndoRedo object. */
    private void makeUndoRedoList() {
        makeUndoRedoList(getFrame());
    }

    /** Set all slices to point to a new undo/redo object. */
    private void makeUndoRedoList(final ShaperFrame2 f) {
        if (f.getBoard() != null) {
            int len = f.getBoard().getSlices().size();
            undoRedoList = new ArrayList(len);
            for (int i = 0; i < len; i++) {
                undoRedoList.add(i, new UndoRedo(f));
            }
        }
    }

    /**
     * The array is sized to the ghost board's slice count when it is created and keeps that size
     * until it is set back to null. ghostSliceIndex must lie within that count.
     */
    private AffineTransform getGhostTransform() {
        if (ghostTransformArray == null) {
            int len = getBoard().getSecondBoard().getSlices().size();
            ghostTransformArray = new AffineTransform[len];
            for (int i = 0; i < len; i++) {
                ghostTransformArray[i] = new AffineTransform();
            }
        }
        return ghostTransformArray[getGhostSliceIndex()];
    }

    /**
     * Painting order matters because later items are drawn over earlier ones. If there is no
     * slice, only the mouse coordinates are shown; if the frame security level is above 0, only a
     * message is shown. Otherwise the fills, info and rail markers are drawn, then the original,
     * ghost, template and current slice curves, then points and overlays, and last the outline
     * view with slice lines, interpolated slices and blades.
     */
    public void paint(Graphics gIn) {
        Graphics2D g = (Graphics2D) gIn;

        frame.setRenderingHints(g);

        paintBackground(g);

        paintArrows(g, 2);

        if (getFrame().showHorizontalLine()) paintHorizontalLine(rawLastY, g);

        EditorConstants.UnitType unitType = frame.getUnitType();

        if (getSlice() == null) {
            paintMouseCoords(g);
            return;
        }
        if (getFrame().getSecurityLevel() > 0) {
            paintBrxMessage(g);
            return;
        }

        // The x readout always shows the slice's position along the board, not the mouse.
        if (unitType == EditorConstants.UnitType.FT_IN ||
                unitType == EditorConstants.UnitType.FT_IN_DEC) {
            xMouse = Conversions.displayLengthFeet(getSlice().getX());
            xMouseIN = Conversions.displayLengthInchesDecimal(getSlice().getX());

        } else {
            xMouse = DimensionsPanel.cmToString(getSlice().getX(), unitType);
        }
        paintMouseCoords(g);

        // Views are created here because they depend on the board, which may have been replaced
        // since the last paint.
        if (outlineView == null) {
            setOutlineView();
        }
        if (currentView == null) {
            setSliceView();
        }

        if (frame.showBoardFill()) {
            paintShape(currentView.getBoardToScreen(getWidth(), getHeight()).createTransformedShape(getSliceShape(getSlice())), g);

            paintShape(outlineView.getBoardToScreen(getWidth(), getHeight()).createTransformedShape(getOutlineShape()), g);
        }

        drawSplashScreen(g);

        /* lastX is set while shift-dragging over the outline.  Otherwise,
        * the cross-section x-value is taken from the current slice */
        if (lastX > 0.0) {
            paintInfoAtX(lastX, g, outlineView.getBoardToScreen(getWidth(), getHeight()), 2);
        } else {
            // Without a shift-drag position, the outline info is shown at the current slice, but
            // only when sliceIndex is above 0.
            if (0 < sliceIndex && sliceIndex < getBoard().getSlices().size()) {
                paintInfoAtX(getSlice().getX(), g, outlineView.getBoardToScreen(getWidth(), getHeight()), 2);
            }
        }

        if (frame.showRailThickness()) {
            currentView.getBoardToScreen(getWidth(), getHeight());
            paintRailThicknesses(g);
        }

        // A failure in the info readout is logged so the rest of the panel still paints.
        try {
            paintSliceInfoAtY(lastY, getSlice(), g,
                    currentView.getBoardToScreen(getWidth(), getHeight()));
        } catch (Exception e) {
            Aku.log.warning("Error printing slice info at y=" + lastY);
            Aku.trace(e);
            e.printStackTrace();
        }

        paintRailDivider(g);
        paintRailLineMarker(g);
        paintRailSelectionLabel(g);

        // The first paint after a board loads takes the snapshot used for "show original board".
        setOriginalCurves();

        if (frame.isOneOne()) {
            paintRuler(g, currentView.getBoardToScreen(getWidth(), getHeight()).getScaleX());
        }

        if (getFrame().showOriginalBoard()) {
            ICurve orig = getOriginalCurve();
            if (orig != null) {
                paintCurveTest(orig, currentView.getBoardToScreen(getWidth(), getHeight()),
                        g, false, PREVIOUS_CURVE_COLOR);
            }
        }

        if (getBoard().getSecondBoard() != null
                && getFrame().showGhostBoard()) {
            // The ghost slice uses the view transform followed by its own ghost transform, so
            // arrow nudges in G mode shift only the ghost.
            AffineTransform at = currentView.getBoardToScreen(getWidth(), getHeight());
            at.concatenate(getGhostTransform());
            paintCurveTest(getGhostSlice(), at, g, showGhostControlPts,
                    GHOST_CURVE_COLOR);
        }

        paintSliceTemplate(g);

        // Control points of the current slice are hidden while G is held, so the ghost's points
        // can be seen.
        paintCurveTest(getSlice(), currentView.getBoardToScreen(getWidth(), getHeight()),
                g, !showGhostControlPts && getFrame().showPoints());

        if (!showGhostControlPts) paintSelectedPoint(g);

        // paint guide points
        paintGuidePoints(getCurve().getGuidePointSet(), currentView.getBoardToScreen(), g);

        paintOverlays(g);

        // return if there are no subsequent points to paint on the lower left view
        if (getBoard().getOutline() == null) return;

        TailNoseCurve outline = getBoard().getOutline();

        // paint the outline view
        if (outlineView == null) {
            setOutlineView();
        }
        paintCurveTest(outline, outlineView.getBoardToScreen(getWidth(), getHeight()),
                g, false);
        if (getBoard().getSecondBoard() != null
                && getFrame().showGhostBoard())
            paintCurveTest(getBoard().getSecondBoard().getOutline(),
                    outlineView.getBoardToScreen(getWidth(), getHeight()),
                    g, false, GHOST_CURVE_COLOR);

        paintSliceLines(g);

        paintCenterOfMass(g, outlineView.getBoardToScreen());

        // paint interpolated slice
        if (intermediateSlice != null) {
            // The intermediate slice is drawn whenever it exists; the interpreted slice is drawn
            // only under the conditions below.
            paintInterpretedSlice(intermediateSlice, g,
                    currentView.getBoardToScreen(getWidth(), getHeight()),
                    intermediateSliceColor);
        }
        // The interpreted slice is only shown while its slice is selected.
        if (interpretedSlice != null
                && sliceIndex == interpretedSliceIndex
                && getFrame().showOriginalBoard()) {
            paintInterpretedSlice(interpretedSlice, g,
                    currentView.getBoardToScreen(getWidth(), getHeight()),
                    interpretedSliceColor);
        }

        // Blade geometry is drawn when arcs or either blade-line toggle is on.
        if (this.drawArcs || isDrawTopBladeLines() || isDrawBotBladeLines())
            paintBlades(g, currentView.getBoardToScreen(getWidth(), getHeight()));
    }


    /**
     * Draws the slice's template shape, if it has one, in the template colour. addSlice(double)
     * sets it.
     */
    private void paintSliceTemplate(Graphics2D g) {
        Slice slice = getSlice();
        if (slice.template != null)
            paintInterpretedSlice(slice.template, g,
                    currentView.getBoardToScreen(getWidth(), getHeight()),
                    Aku.style.templateSliceColor);
    }

    private void paintRailSelectionLabel(Graphics2D g) {
    }

    private void paintRailDivider(Graphics2D g) {
        paintRailMarker(g, Pickable.RAIL_DIVIDER,
                getSlice().getRailDividerLocation(), true);
    }

    private void paintRailLineMarker(Graphics2D g) {
        paintRailMarker(g, Pickable.RAIL_LINE,
                getSlice().getRailLineLocation(), false);
    }

    /**
     * Draws a line from a round handle HANDLE_OFFSET pixels below the slice's minimum-z point at x
     * up to the bottom curve, and on to the top curve when paintTop is set. It is black while the
     * picker targets this marker and light gray otherwise. The handle position must match
     * SlicePanelPicker.getRailMarkerHandle so that clicks hit what is drawn.
     */
    private void paintRailMarker(Graphics2D g, Pickable type, double x,
            boolean paintTop) {
        Slice s = getSlice();
        Point2D sp = currentView.toScreen(x, s.bottom(x));
        Point2D hp = currentView.toScreen(x, s.getMinZ());

        hp.setLocation(hp.getX(), hp.getY() + SlicePanelPicker.HANDLE_OFFSET);

        GeneralPath gp = new GeneralPath();
        gp.moveTo(hp.getX(), hp.getY());
        gp.lineTo(sp.getX(), sp.getY());

        if (paintTop) {
            Point2D tp = currentView.toScreen(x, s.top(x));
            gp.lineTo(tp.getX(), tp.getY());
        }

        g.setColor((picker.getTarget() == type) ? Color.BLACK : Color.LIGHT_GRAY);
        g.draw(gp);

        g.fillOval((int) hp.getX() - SlicePanelPicker.HANDLE_RADIUS, (int) hp.getY() - SlicePanelPicker.HANDLE_RADIUS,
                2 * SlicePanelPicker.HANDLE_RADIUS, 2 * SlicePanelPicker.HANDLE_RADIUS);
    }

    /**
     * Labels the vertical gap between top and bottom at three fixed offsets in from getTrueMaxY,
     * skipping offsets that would fall below 0. For example, with maxZ 3 the positions are 1.73
     * and 0.46, and the third (-2.08) is skipped.
     */
    private void paintRailThicknesses(Graphics2D g) {
        Slice s = getSlice();
        double[] locs = new double[]{1.27, 2.54, 5.08};
        double maxZ = s.getTrueMaxY();
        for (int i = 0; i < locs.length; i++) {
            double thickness = locs[i];
            double z = maxZ - thickness;
            if (z >= 0) {
                paintRailThicknessAt(g, thickness, z, s.top(z), s.bottom(z), i);
            }
        }
    }

    /**
     * Draws a leader up and right from the top point. Its height is 20, 40 or 60 pixels by spacing
     * index, so the three labels do not overlap. The gap is written in red, with the smaller black
     * "@ offset" text below it; a copy of the Graphics is used so the smaller font does not carry
     * over.
     */
    private void paintRailThicknessAt(Graphics2D g, double thickness, double z, double top,
            double bottom, int spacing) {
        double len = 10;
        double vert = 20 * (spacing + 1);
        String ftStr, ftInches;



        Point2D tp = currentView.toScreen(z, top);
        Point2D bp = currentView.toScreen(z, bottom);

        ftStr = frame.translateFromCM(top - bottom, true);
        ftInches = "@ " + frame.translateFromCM(thickness, true);

        GeneralPath hTick = new GeneralPath();
        hTick.moveTo(bp.getX(), bp.getY());
        hTick.lineTo(tp.getX(), tp.getY());

        GeneralPath path = new GeneralPath();
        path.moveTo(tp.getX(), tp.getY());
        path.lineTo(tp.getX(), tp.getY() - vert);
        path.lineTo(tp.getX() + len, tp.getY() - vert);

        g.setColor(Color.BLACK);
        g.draw(path);
        g.setColor(Color.RED);
        g.drawString(ftStr, (int) path.getCurrentPoint().getX() + 5, (int) path.getCurrentPoint().getY()
                + 5);
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(Color.BLACK);
        g2.setFont(g.getFont().deriveFont(9f));
        g2.drawString(ftInches, (int) path.getCurrentPoint().getX() + 5, (int) path.getCurrentPoint()
                .getY() + 16);
        g2.dispose();
    }

    /**
     * Marks the bottom curve with small circles at every whole unit from 0 up to the slice's true
     * max.
     */
    private void paintSliceNormals(Graphics2D g) {
        int size = 5; // diameter
        int r = (int) (size / 2.0); // radius
        double delta = 1.0;
        Slice s = getSlice();
        for (double z = 0; z < s.getTrueMaxY(); z += delta) {
            s.bottomAndNormal(z);
            Point2D p = currentView.toScreen(z, s.bottom(z));
            g.drawOval((int) (p.getX() - r), (int) (p.getY() - r), size, size);
        }
    }

    /**
     * In G mode the current board's lines use red and gray, and the ghost's lines are drawn after
     * them. Otherwise the ghost's lines are drawn first and the current board uses the preference
     * colours, so its lines lie on top.
     */
    private void paintSliceLines(Graphics2D g) {
        TailNoseCurve outline = getBoard().getOutline();
        AffineTransform at = outlineView.getBoardToScreen();

        if (showGhostControlPts) {
            paintSliceLinesAux(g, getBoard().getSlices(), outline,
                    getSliceIndex(), Color.red, Color.GRAY);
            if (getBoard().getSecondBoard() != null
                    && getFrame().showGhostBoard()) {
                paintSliceLinesAux(g, getBoard().getSecondBoard().getSlices(),
                        getBoard().getSecondBoard().getOutline(),
                        getGhostSliceIndex(), GHOST_HIGHLIGHT_COLOR,
                        GHOST_CURVE_COLOR);
            }
        } else {
            if (getBoard().getSecondBoard() != null
                    && getFrame().showGhostBoard())
                paintSliceLinesAux(g, getBoard().getSecondBoard().getSlices(),
                        getBoard().getSecondBoard().getOutline(),
                        getGhostSliceIndex(), GHOST_HIGHLIGHT_COLOR,
                        GHOST_CURVE_COLOR);
            Color c = AkuPrefsEnum.BOARD_SLICE_COLOR.getColor(Aku.prefs);
            Color h = AkuPrefsEnum.BOARD_SLICE_HIGHLIGHT_COLOR.getColor(Aku.prefs);
            paintSliceLinesAux(g, getBoard().getSlices(), outline,
                    getSliceIndex(), h, c);
        }
        if (intermediateSlice != null) {
            g.setColor(intermediateSliceColor);
            // The intermediate slice's line spans from +h to -h, where h is the outline value at
            // its x.
            double h = outline.value(intermediateSlice.getX());
            Point2D.Double p1 = new Point2D.Double(intermediateSlice.getX(), h);
            Point2D.Double p2 = new Point2D.Double(intermediateSlice.getX(), -h);
            at.transform(p1, p1);
            at.transform(p2, p2);
            g.draw(new Line2D.Double(p1, p2));
        }
    }

    /**
     * Draws a line at each slice except the first and last. Each line spans plus and minus the
     * outline value at the slice's x, and the slice at index is drawn in hCol.
     */
    private void paintSliceLinesAux(Graphics2D g, List slices,
            TailNoseCurve outline, int index, Color hCol, Color regCol) {
        AffineTransform at = outlineView.getBoardToScreen();
        int len = slices.size();
        for (int i = 1; i < len - 1; i++) {
            if (i == index) {
                g.setColor(hCol);
            } else {
                g.setColor(regCol);
            }
            double x = ((Slice) slices.get(i)).getX();
            double h = outline.value(x);
            Point2D.Double p1 = new Point2D.Double(x, h);
            Point2D.Double p2 = new Point2D.Double(x, -h);
            at.transform(p1, p1);
            at.transform(p2, p2);
            g.draw(new Line2D.Double(p1, p2));
        }
    }

    /**
     * Draws the same kind of line at any x, using half of the shape's width as its half-length.
     */
    public static void paintSliceLineAt(Graphics2D g, double x,
            BoardShape shape, AffineTransform at) {
        double h = shape.width(x) / 2.0;
        Point2D.Double p1 = new Point2D.Double(x, h);
        Point2D.Double p2 = new Point2D.Double(x, -h);
        at.transform(p1, p1);
        at.transform(p2, p2);
        g.draw(new Line2D.Double(p1, p2));
    }

    /**
     * Draws a vertical line at the slice centre from 0 up to the board thickness at the slice's x.
     */
    public static void paintStringer(Graphics2D g, BoardShape board,
            Slice slice, AffineTransform at) {
        g.setColor(Color.GRAY);

        Point2D.Double bot = new Point2D.Double(0.0, 0.0);
        Point2D.Double top = new Point2D.Double(0.0,
                board.thickness(slice.getX()));

        at.transform(bot, bot);
        at.transform(top, top);
        g.draw(new Line2D.Double(bot, top));
    }

    /**
     * The point array holds one half of the shape, so each segment is drawn twice, once as given
     * and once mirrored by negating x. The array must hold at least one point. A red X of
     * half-size 3 then marks the bottom rail point, and the caller's colour is restored
     * afterwards.
     */
    public static void paintInterpretedSlice(Slice.IntermediateSlice slice,
            Graphics2D g, AffineTransform at, Color color) {
        g.setColor(color);
        double[][] pts = slice.getPoints();
        int len = pts.length;
        Line2D l = new Line2D.Double();
        Point2D right = new Point2D.Double(pts[0][0], pts[0][1]);
        Point2D left = new Point2D.Double(-pts[0][0], pts[0][1]);
        at.transform(right, right);
        at.transform(left, left);
        Point2D nextRight = new Point2D.Double(0.0, 0.0);
        Point2D nextLeft = new Point2D.Double(0.0, 0.0);
        for (int i = 1; i < len; i++) {
            nextRight.setLocation(pts[i][0], pts[i][1]);
            nextLeft.setLocation(-pts[i][0], pts[i][1]);
            at.transform(nextRight, nextRight);
            at.transform(nextLeft, nextLeft);
            l.setLine(right.getX(), right.getY(), nextRight.getX(),
                    nextRight.getY());
            g.draw(l);
            l.setLine(left.getX(), left.getY(), nextLeft.getX(),
                    nextLeft.getY());
            g.draw(l);
            right.setLocation(nextRight.getX(), nextRight.getY());
            left.setLocation(nextLeft.getX(), nextLeft.getY());
        }
        int size = 3;
        Point2D raPt = slice.getBottomRail();
        at.transform(raPt, raPt);
        int raX = (int) raPt.getX();
        int raY = (int) raPt.getY();
        g.setColor(Color.RED);
        g.drawLine(raX - size, raY - size, raX + size, raY + size);
        g.drawLine(raX + size, raY - size, raX - size, raY + size);
        // reset the color for the other rails
        g.setColor(color);
    }

    /**
     * Ignored until a board and slice view exist. Otherwise it updates the readouts and re-picks
     * so the hover highlight of rail markers follows the mouse.
     */
    public void mouseMoved(MouseEvent e) {
        if (frame.getBoard() == null || currentView == null) return;

        updateMouseLocation(e);

        picker.pick(e);
        repaint();
    }

    /**
     * Uses the view's cached transform when it has one, and otherwise builds one from the panel
     * size. lastY receives the board x (across the slice); the y and z readouts come from the
     * board x and y.
     */
    private void updateMouseLocation(MouseEvent e) {
        AffineTransform screenToBoard = (currentView.getBoardToScreen() != null) ? currentView.getScreenToBoard() :
        currentView.getScreenToBoard(getWidth(), getHeight());

        rawLastY = e.getY();
        Point2D p = screenToBoard.transform(e.getPoint(), null);
        lastY = p.getX();

        EditorConstants.UnitType units = frame.getUnitType();

        // set mouse x and y coordinates
        if (units == EditorConstants.UnitType.FT_IN ||
                units == EditorConstants.UnitType.FT_IN_DEC) {
            xMouse = Conversions.displayLengthFeet(getSlice().getX());
            xMouseIN = Conversions.displayLengthInchesDecimal(getSlice().getX());
            yMouse = Conversions.displayInchesDecimal(p.getX());
            zMouse = Conversions.displayInchesDecimal(p.getY());
        } else {
            xMouse = DimensionsPanel.cmToString(getSlice().getX(), units);
            yMouse = DimensionsPanel.cmToString(p.getX(), units);
            zMouse = DimensionsPanel.cmToString(p.getY(), units);
        }
    }

    /**
     * Relies on currentView having a cached screen-to-board transform.
     */
    private Point2D toBoard(Point2D sp) {
        Point2D.Double bp = new Point2D.Double();
        currentView.getScreenToBoard().transform(sp, bp);
        return bp;
    }

    /**
     * Converts a screen displacement rather than a position: subtracting the image of the screen
     * origin removes the translation. For example, with 10 pixels per unit and no flip, (0, 5)
     * becomes (0, 0.5).
     */
    private Point2D toBoardOffset(Point2D sp) {
        Point2D origin = toBoard(new Point2D.Double(0, 0));
        Point2D p = toBoard(sp);
        return new Point2D.Double(p.getX() - origin.getX(), p.getY() - origin.getY());
    }

    private Point2D toScreen(Point2D bp) {
        Point2D.Double sp = new Point2D.Double();
        currentView.getBoardToScreen().transform(bp, sp);
        return sp;
    }

    /**
     * Ignored with no board or when security level is above 0. Every press records the drag start
     * and end so that mouseDragged can compute deltas.
     */
    public void mousePressed(MouseEvent e) {
        if (getBoard() == null ||
                getBoard().getSecurityLevel() > 0) {
            return;
        }

        dragStart = e.getPoint();
        dragEnd = e.getPoint();

        switch (frame.getToolState()) {
        case NORMAL:
            if (currentView == null) setSliceView();

            // BUTTON2_DOWN_MASK is 2048, so this is true when the middle button is held together
            // with control.
            boolean command =
                    ((e.getModifiersEx() & InputEvent.BUTTON2_DOWN_MASK) == 2048
                    && e.isControlDown());
            boolean slicePick =
                    (e.isShiftDown() || e.isControlDown() || command);

            // Shift or control alone asks for an intermediate slice at the pointer. A plain click
            // or the middle+control combination picks an existing marker; only a plain click also
            // resets the readout and deselects the point.
            if (setSliceIndex(e.getPoint(), slicePick && !command)) {
                // might have clicked on a slice location...
                if (!slicePick) {
                    lastX = -1.0;
                    lastY = -1.0;
                    getFrame().getDimensionsPanel().setInfoDialogText(getSliceInfoText(getSliceIndex()));
                    unselectPoint();
                }
                repaint();
            } else {
                smallMoveMade = false;
                selectedGuidePoint = null;
                // If the click misses the outline's slice area, selection is tried in order:
                // control point, then guide point, then whatever the picker targets.
                selectedPointFromMouse(e, getCurve(), selectedPoint);

                if (selectedPoint == null)
                    selectedGuidePointFromMouse(e, getCurve(), currentView);

                if (selectedPoint == null) {
                    selection = picker.getTarget();
                    if (selection == Pickable.RAIL) {
                        // The shape is cloned before a rail drag so mouseReleased can save it as
                        // the undo state.
                        previousCurve = (ICurve) getCurve().clone();
                        selectedPoints = getSlice().getRailPoints();
                    }
                    else
                        selectedPoints = null;
                }
                else {
                    selection = null;
                    selectedPoints = null;
                }

                repaint();
            }
            break;

        // The zoom rectangle starts here; mouseReleased uses this corner and the last drag point.
        case ZOOM:
            mousePressedPoint = e.getPoint();
            break;
        case ADD_GUIDE_POINT:
            if (currentView != null) {
                addGuidePoint(e.getPoint(), getCurve(), currentView);
                repaint();
            }
            break;
        }
    }

    /**
     * Ignored with no board or when security level is above 0. dragDelta is measured from the
     * previous drag event, so rail points move by small steps that add up.
     */
    public void mouseDragged(MouseEvent e) {
        if (getBoard() == null
                || getBoard().getSecurityLevel() > 0) {
            return;
        }

        updateMouseLocation(e);

        Point2D p = e.getPoint();
        dragDelta = new Point2D.Double(p.getX() - dragEnd.getX(), p.getY() - dragEnd.getY());
        dragEnd = p;

        switch (frame.getToolState()) {
        case NORMAL:
            // BUTTON1_DOWN_MASK is 1024, so drags continue only while the primary button is held.
            if ((e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 1024) {
                //mouse button 1 is not down; exit.
                return;
            }
            // if shift is down, set slice handle index
            if (e.isShiftDown()) {
                // Moves the intermediate slice with the pointer and stores its board x for the
                // outline readout.
                setSliceIndex(e.getPoint(), true);
                lastX = outlineView.getScreenToBoard().transform(e.getPoint(), null).getX();
                repaint();
                break;
            } else if (selectedGuidePoint != null) {
                if (currentView == null) setSliceView();
                selectedGuidePoint.getPoint().setLocation(currentView.getScreenToBoard().transform(e.getPoint(), null));
                getFrame().updateGuidePointsDialog();
                repaint();
                break;
            } else if (selectedPoint != null) {
                mouseDragged = true;
                // drag selected point
                selectedPoint.setLocation(e.getPoint(), currentView);
                // The moved point supplies the curve from before the drag, which mouseReleased
                // saves for undo.
                previousCurve = selectedPoint.getPreviousCurve();

                p = currentView.getScreenToBoard().transform(e.getPoint(), null);
                EditorConstants.UnitType units = frame.getUnitType();
                xMouse = DimensionsPanel.cmToString(p.getX(), units);
                yMouse = DimensionsPanel.cmToString(p.getY(), units);
                zMouse = "0";
                getFrame().getPointPanel().update();
                repaint();
            }
            // Marker positions are clamped to [0, slice width]; for example, width 25 with the
            // pointer at 30 gives 25. Rail drags move only vertically, by the board equivalent of
            // the pixel delta.
            if (selection != null) {
                mouseDragged = true;
                Slice s = getSlice();
                double x = Math.max(0, Math.min(toBoard(e.getPoint()).getX(),
                        s.getWidth()));

                if (selection == Pickable.RAIL_DIVIDER)
                    s.setRailDividerLocation(x);
                else if (selection == Pickable.RAIL_LINE) {
                    s.setRailLineLocation(x);
                } else if (selection == Pickable.RAIL) {
                    translateSelectedPoints(0, toBoardOffset(dragDelta).getY());
                }

                repaint();
            }
            break;

        case ZOOM:
            mouseDraggedPoint = e.getPoint();
            repaint();
            break;
        }
    }

    private void translateSelectedPoints(Point2D p) {
        translateSelectedPoints(p.getX(), p.getY());
    }

    /**
     * Moves every selected point by the same offset; selectedPoints must not be null.
     */
    private void translateSelectedPoints(double dx, double dy) {
        for (CurvePoint p : selectedPoints) {
            p.translate(dx, dy);
        }
    }

    /**
     * Ignored with no board or when security level is above 0. In normal mode, after any drag, the
     * drag is finalised: undo is saved, and outline width, slice, intermediate slice, cached
     * volume and area, and fields are recomputed.
     */
    public void mouseReleased(MouseEvent e) {
        if (getBoard() == null
                || getBoard().getSecurityLevel() > 0) {
            return;
        }

        switch (frame.getToolState()) {
        case NORMAL:
            if (selection != null || selectedGuidePoint != null) {
                getFrame().updateGuidePointsDialog();

                getFrame().setModified(true);
            }

            selection = null;

            if (mouseDragged) {
                mouseDragged = false;
                boolean complete = true; // did the MouseDrag complete
                Slice c = getCurve();
                if (selectedPoints != null) complete = true;
                // A point released within one pixel of the panel edge is treated as dropped
                // off-screen. Its curve is restored from previousCurve, the point is deselected
                // and no undo step is saved.
                if (selectedPoint != null) {
                    /* check to see if the point is outside of the slice canvas
                    * if it is, reset it to its last position and unselect the point
                    */
                    if (1 >= e.getX()
                            || e.getX() >= getWidth() - 1
                            || 1 >= e.getY()
                            || e.getY() >= getHeight() - 1) {
                        complete = false;
                        if (previousCurve != null)
                            getCurve().setPoints(previousCurve.getPoints());
                        unselectPoint();	// don't leave point selected if its off the screen
                    }

                    updateIntermediateSlice();
                }

                // The state is saved only for a drag that completed, so a cancelled drag adds no
                // undo step.
                if (complete && previousCurve != null)
                    getUndoRedo().saveCurve(previousCurve);
                getBoard().setOutlineWidth();
                c.adjustSlice();
                updateIntermediateSlice();
                c.zeroOutNormalizedArea();
                getBoard().zeroOutVolume();
                frame.getDimensionsPanel().setTextFields();

                repaint();
            }
            break;
        // The corners are converted to board coordinates, and the new view spans the rectangle's
        // board x range, centred on the mean of its y. For example, corners (2,1) and (10,3) give
        // the range [2,10] centred at 2.
        case ZOOM:
            if (mouseDraggedPoint != null) {
                if (currentView == null) setSliceView();
                if (currentView != null) {
                    Rectangle2D r = calcZoomRectangleWithCorrectAspectRatio(
                            mousePressedPoint.getX(), mousePressedPoint.getY(),
                            mouseDraggedPoint.getX(), mouseDraggedPoint.getY(),
                            getWidth(), getHeight());
                    double[] pts = new double[]{r.getX(), r.getY(),
                            r.getX() + r.getWidth(), r.getY() + r.getHeight()};
                    currentView.getScreenToBoard().transform(pts, 0, pts, 0, 2);
                    currentView = new View(0, new double[]{pts[0], pts[2]},
                            (pts[1] + pts[3]) / 2, true, 0.0);
                }
            }

            mouseDragged = false;
            mouseDraggedPoint = null;
            // The zoom tool acts once; the frame returns to its normal tool after each rectangle.
            frame.resetToolState();
            repaint();
            break;
        // The curve is saved before the point is added, so undo removes it. This tool also acts
        // once.
        case ADD_POINT:
            if (getCurve() != null) {
                saveCurve();
                addPoint(e.getPoint(), getCurve(), currentView, true);
            }
            frame.resetToolState();
            break;
        }
    }

    /**
     * Logs a key's character, code and modifiers. Control characters are reported as unprintable
     * instead of being printed.
     */
    protected void displayInfo(KeyEvent e, String keyStatus) {
        char keyChar = e.getKeyChar();
        int keyCode = e.getKeyCode();
        int modifiers = e.getModifiers();

        String charString;
        if (Character.isISOControl(keyChar)) {
            charString = "key character = (an unprintable control character)";
        } else {
            charString = "key character = '" + keyChar + "'";
        }

        String codeString = "key code = " + keyCode
        + " (" + KeyEvent.getKeyText(keyCode) + ")";

        String modString = "modifiers = " + modifiers;
        String tmpString = KeyEvent.getKeyModifiersText(modifiers);

        if (tmpString.length() > 0) {
            modString += " (" + tmpString + ")";
        } else {
            modString += " (no modifiers)";
        }

        Aku.log.info(keyStatus + "\n"
                + "    " + charString + "\n"
                + "    " + codeString + "\n"
                + "    " + modString + "\n");
    }

    /** @return Current slice index UndoRedo object */
    public UndoRedo getUndoRedo() {
        if (undoRedoList == null) {
            makeUndoRedoList();
        }
        if (undoRedoList == null) return null;
        return (UndoRedo) undoRedoList.get(sliceIndex);
    }

    /** @return Current slice index original curve */
    public ICurve getOriginalCurve() {
        setOriginalCurves();
        return (ICurve) originalCurves.get(sliceIndex);
    }

    /** Keep a copy of every slice as it was when first needed. */
    public void setOriginalCurves() {
        if (originalCurves == null) {
            BoardShape board = getBoard();
            originalCurves = new ArrayList(board.getSlices().size());

            for (Iterator i = board.getSlices().iterator(); i.hasNext();) {
                originalCurves.add(((ICurve) i.next()).clone());
            }
        }
    }

    /** @return Ghost board slice for current slice index */
    public Slice getGhostSlice() {
        return getBoard().getSecondBoard().getSlices().get(
                getGhostSliceIndex());
    }

    public int getGhostSliceIndex() {
        return this.ghostSliceIndex;
    }

    public void setGhostSliceIndex(int i) {
        this.ghostSliceIndex = i;
    }

    /** @return Current slice */
    public Slice getCurve() {
        return getSlice();
    }

    /** @return Current slice */
    public Slice getSlice() {
        BoardShape board = getBoard();
        if (board == null) {
            return null;
        } else {
            return board.getSlices().get(sliceIndex);
        }
    }

    /** @return List of slices */
    public List getSlices() {
        return getBoard().getSlices();
    }

    /** @return current slice index */
    public int getSliceIndex() {
        return sliceIndex;
    }

    /** Set slice index */
    public void setSliceIndex(int index) {
        setSliceIndex(index, true);
    }

    /** Set slice index
     * @param index New slice index						 */
    public void setSliceIndex(int index, boolean neutralizeZoom) {
        sliceIndex = index;
        if (neutralizeZoom) {
            unzoom();
        }
        previousCurve = null;
        getUndoRedo().setButtons();
        getFrame().closeGuidePointsDialog();
    }

    /** Try to set slice index given a mouse point
     * @param screenPoint Mouse point
     * <BR>POST: Slice index = cross-section marker nearest to mouse point
     */
    public boolean setSliceIndex(Point2D screenPoint) {
        return setSliceIndex(screenPoint, false);
    }

    /** Try to set slice index given a mouse point
     * @param screenPoint Mouse point
     * @param getIntermediate To get a slice in between existing ones
     * at the location of the mouse, set to true.
     * <BR>POST: Slice index = cross-section marker nearest to mouse point
     * if not(interpolated), else an interpolated cross-section
     * is made with the nearest bracketing slices.
     */
    public boolean setSliceIndex(Point2D screenPoint, boolean getIntermediate) {
        if (getBoard() == null) {
            return false;
        }
        if (getBoard().getSecurityLevel() > 0) {
            return false;
        }
        double x = screenPoint.getX();
        double y = screenPoint.getY();
        // set the outline view transform
        if (outlineView == null) {
            setOutlineView();
        }
        AffineTransform boardToScreen = outlineView.getBoardToScreen();
        List slices = getBoard().getSlices();
        double maxHt = getBoard().getWidth();

        Point2D.Double p = new Point2D.Double(0.0, 0.6 * maxHt);
        boardToScreen.transform(p, p);
        // ignore points outside the outline's slice area
        if (y > p.getY()) return false;

        int len = slices.size();
        int lastLessThanX = -1;
        for (int i = 0; i < len - 1; i++) {
            if (i != 0 || getIntermediate) {
                double curX = ((Slice) slices.get(i)).getX();
                p = new Point2D.Double(curX, 0.0);
                boardToScreen.transform(p, p);
                if (!getIntermediate) {
                    if (p.getX() - 6.0 < x && x < p.getX() + 6.0) {
                        setSliceIndex(i, true);
                        return true;
                    }
                } else {
                    // Slices are assumed to be ordered by x, so the scan stops at the first marker
                    // to the right.
                    if (p.getX() <= x) lastLessThanX = i;
                    else break;
                }
            }
        }
        // no slice to the left of the point: clear the intermediate slice,
        // otherwise interpolate between the bracketing slice pair
        if (getIntermediate && lastLessThanX == -1) {
            // With no slice left of the pointer there is nothing to interpolate, so any earlier
            // intermediate slice is cleared.
            intermediateSlice = null;
        }
        if (getIntermediate && lastLessThanX > -1) {
            intermediateSliceLeftIndex = lastLessThanX;
            outlineView.getScreenToBoard().transform(screenPoint, p);
            double newX = p.getX();
            // The board x is clamped to [0, board length] before interpolating.
            if (newX < 0) newX = 0;
            double newWidth = getBoard().getLength();
            if (newX > newWidth) newX = newWidth;
            try {
                intermediateSlice =
                        Slice.makeIntermediateSlice((Slice) slices.get(lastLessThanX),
                        (Slice) slices.get(lastLessThanX + 1),
                        getBoard(), newX);
                return true;
            } catch (BadContourException e) {
                // If interpolation fails, the dialog listing slices with convexity or dead-point
                // problems is shown when there are any.
                List biggest = getBoard().checkSlicesConvexity();
                List bpoints = getBoard().checkSlicesDeadPoints();
                if (biggest.size() > 0 || bpoints.size() > 0) {
                    getFrame().showCheckAnglesDialog(biggest, bpoints);
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Makes the current intermediate slice permanent; intermediateSlice must not be null.
     */
    private void addSlice() {
        addSlice(intermediateSlice.getX(), intermediateSliceLeftIndex, intermediateSlice);
    }

    /** Make a new cloned cross-section from nearest existing cross-section,
     * and add near x-coordinate.
     */
    public void addSlice(double x) {
        if (x <= 0.5 || x >= getBoard().getLength() - 0.5) {
            getFrame().setUserWarning("Could not make new Slice. X-coordinate may not be within the board length.");
            return;
        }
        int ll = -1;
        List slices = getBoard().getSlices();
        for (Iterator i = slices.iterator(); i.hasNext();) {
            Slice s = (Slice) i.next();
            Aku.log.info("Slice x: " + s.getX());
            if (s.getX() < x) ll++;
            else break;
        }

        int len = slices.size();

        int clonedSliceIndex = ll;
        if (ll == 0) {
            clonedSliceIndex = 1;
        }
        Slice clonedSlice = (Slice) slices.get(ll);
        if (ll == 0) {
            clonedSlice = (Slice) slices.get(1);
        } else if (ll == len - 2) {
            clonedSlice = (Slice) slices.get(len - 2);
        } else {
            Slice sRight = (Slice) slices.get(ll + 1);
            double frontDist = sRight.getX() - x;
            double backDist = x - clonedSlice.getX();
            if (frontDist < backDist) {
                clonedSlice = sRight;
                clonedSliceIndex++;
            }
        }

        double coordX = clonedSlice.getX();
        Slice newSlice = (Slice) clonedSlice.clone();
        newSlice.setX(x);
        // The clone is resized to the board's thickness and half width at x, so it fits the
        // outline there.
        newSlice.setHeightAndWidth(getBoard().thickness(x),getBoard().halfWidth(x));
        newSlice.rescale();

        try {
            newSlice.template = Slice.makeIntermediateSlice(
                    getBoard(), x,-1);
        } catch (Exception ex) {
            Aku.trace(ex, "Unable to create slice template");
        }
        // The shown slice becomes ll+1, which after the insertion is the new slice. The three
        // parallel lists get entries at the same index.
        sliceIndex = ll + 1;
        slices.add(ll + 1, newSlice);
        undoRedoList.add(ll + 1, new UndoRedo(getFrame()));
        setOriginalCurves();
        originalCurves.add(ll + 1, null);
        getFrame().setModified(true);
        getFrame().setUserMessage("Added slice at x = " + x
                + " which is a clone of slice at " + coordX);
        // null the contours since we now have a new slice
        for (Iterator i = getBoard().getSlices().iterator();
                i.hasNext();) {
            ((Slice) i.next()).nullOutContour();
        }
    }

    /** Add a copy of the given cross-section at the x-coordinate.
    */
    public void addSlice(double x, Slice clonedBox) {
        if (x <= 0.5 || x >= getBoard().getLength() - 0.5) {
            getFrame().setUserWarning("Could not make new Slice. X-coordinate may not be within the board length.");
            return;
        }
        int ll = -1;
        List slices = getBoard().getSlices();
        for (Iterator i = slices.iterator(); i.hasNext();) {
            Slice s = (Slice) i.next();
            if (s.getX() < x) ll++;
            else break;
        }
        Slice newSlice = (Slice) clonedBox.clone();
        newSlice.setX(x);
        newSlice.setHeightAndWidth(getBoard().thickness(x),getBoard().halfWidth(x));
        newSlice.rescale();

        sliceIndex = ll + 1;
        slices.add(ll + 1, newSlice);
        undoRedoList.add(ll + 1, new UndoRedo(getFrame()));
        setOriginalCurves();
        originalCurves.add(ll + 1, null);
        getFrame().setModified(true);
        getFrame().setUserMessage("Added slice at x = " + x);
        this.repaint();
    }

    /** Make a new interpolated cross-section from bracketing cross-section pair.
     */
    public void addSlice(double x, int leftIndex, Slice.IntermediateSlice interpretedSlice) {
        List slices = getBoard().getSlices();
        Slice newSlice = Slice.makeSlice ((Slice) slices.get(leftIndex), (Slice) slices.get(leftIndex+1), interpretedSlice,getBoard(), x);

        if (newSlice == null) Aku.log.warning("Could not make new Slice.");
        this.interpretedSlice = interpretedSlice;
        intermediateSlice = null;
        sliceIndex = leftIndex+1;
        interpretedSliceIndex = sliceIndex;
        slices.add(sliceIndex, newSlice);
        undoRedoList.add(sliceIndex, new UndoRedo(getFrame()));
        setOriginalCurves();
        originalCurves.add(sliceIndex, null);
        this.getFrame().setModified(true);
    }

    /** Remove the current cross-section. */
    public void removeSlice() {
        if (getBoard().getSlices().size() < 4) {
            return;
        }
        getBoard().getSlices().remove(sliceIndex);
        undoRedoList.remove(sliceIndex);
        setOriginalCurves();
        originalCurves.remove(sliceIndex);
        interpretedSlice = null;
        intermediateSlice = null;
        this.sliceIndex = 0;
        this.getFrame().setModified(true);
        repaint();
    }

    /** Move slice along x-coordinate.
     * @param x new x-coordinate of the slice
     */
    public boolean moveSlice(double x) {
        int index = getSliceIndex();
        Slice s = getSlice();
        BoardShape board = getBoard();
        List slices = board.getSlices();

        // if the slice index is 0 or the end, then return
        if (index <= 0 || index >= slices.size()) return false;

        // if the new x value is less than the previous, or greater than the next
        // slice, do not continue
        if (x <= ((Slice) slices.get(index - 1)).getX()
                || x >= ((Slice) slices.get(index + 1)).getX()) {
            return false;
        }

        getUndoRedo().saveCurve((ICurve) s.clone());

        s.setXAndHeightAndWidth(x, board.thickness(x), board.getOutline().value(x));
        s.rescale();
        getFrame().setModified(true);
        repaint();
        return true;
    }

    /** infinite wrap around from last to first slice */
    public void incrementSliceIndex() {
        // if showing ghost board, set ghost slice index
        if (getBoard().getSecondBoard() != null
                && getFrame().showGhostBoard()
                && showGhostControlPts) {
            int len = getBoard().getSecondBoard().getSlices().size();
            if (ghostSliceIndex >= len - 2) {
                ghostSliceIndex = 1;
            } else {
                ghostSliceIndex++;
            }
        } else {
            if (sliceIndex >= getSlices().size() - 2) {
                sliceIndex = 1;
            } else {
                sliceIndex++;
            }
            alignmentAdjust();
            previousCurve = null;
            getUndoRedo().setButtons();
            getFrame().closeGuidePointsDialog();
        }
    }

    /** Infinite wrap around from first slice to last. */
    public void decrementSliceIndex() {
        if (getBoard().getSecondBoard() != null
                && getFrame().showGhostBoard()
                && showGhostControlPts) {
            int len = getBoard().getSecondBoard().getSlices().size();
            if (ghostSliceIndex <= 1) {
                ghostSliceIndex = len - 2;
            } else {
                ghostSliceIndex--;
            }
        } else {
            if (sliceIndex <= 1) {
                sliceIndex = getSlices().size() - 2;
            } else {
                sliceIndex--;
            }
            alignmentAdjust();
            previousCurve = null;
            getUndoRedo().setButtons();
            getFrame().closeGuidePointsDialog();
        }
    }

    /** Update the temporary cross-section slice created from a mouse click. */
    public void updateIntermediateSlice() {
        // do we need to update the intermediate slice?
        if (intermediateSlice == null) return;
        List slices = getBoard().getSlices();
        try {
            intermediateSlice =
                    Slice.makeIntermediateSlice((Slice) slices.get(intermediateSliceLeftIndex),
                    (Slice) slices.get(intermediateSliceLeftIndex + 1),
                    getBoard(), intermediateSlice.getX());
        } catch (BadContourException e) {
            List biggest = getBoard().checkSlicesConvexity();
            List bpoints = getBoard().checkSlicesDeadPoints();
            if (biggest.size() > 0 || bpoints.size() > 0) {
                getFrame().showCheckAnglesDialog(biggest, bpoints);
            }
        }
    }

    /**
     * In one-to-one mode, the margin makes the horizontal span 330 units whatever the length; for
     * example, length 200 gives margin 65 and the range [-65, 265]. Otherwise the span is 0.4
     * length beyond each end; for example, length 200 gives [-80, 280].
     */
    void setOutlineView() {
        if (getBoard() == null) {
            return;
        }
        double width = getBoard().getLength();
        double margin;
        if (getFrame().isOneOne()) {
            margin = (300 - width)/2.0 + 15;
            outlineView = new View(0, new double[] {-margin, width+margin}, 0.0,
                    false, -0.25);
        } else {
            outlineView = new View(0, new double[]{ -.4 * width, 1.4 * width},
                    0.0, false, -0.3);
        }
    }

    /**
     * One-to-one mode uses a fixed span of [-165, 165], the same 330-unit width as the outline
     * view.
     */
    public void setSliceView() {
        if (getSlice() == null)
            return;
        double ctrY = getBoard().getWidth()/2.0;
        if (getFrame().isOneOne()) {
            currentView = new View(0, new double[]{-165,165},0,true,0.25);
        } else if (specialZoom) {
            setSpecialSliceView();
        } else {
            currentView = getDefaultSliceView();
        }
    }

    /**
     * Right mode spans from s.getLength() - f*ctrY to s.getLength() + 0.02*ctrY, where ctrY is
     * half the board width. For example, ctrY 25, length 20 and f 0.6 give [5, 20.5]. Left mode
     * spans [-0.02*ctrY, f*ctrY], here [-0.5, 15]. A smaller factor narrows the window and so
     * zooms in.
     */
    private void setSpecialSliceView() {
        Slice s = getSlice();
        if (s == null)
            return;
        double ctrY = getBoard().getWidth()/2.0;
        double height;
        if (specialZoomRight) {
            height = 1.0 - s.getLength()/ctrY;
            currentView = new View(0,new double[]{ctrY*((1.0-specialZoomFactor)-height),
                    ctrY*((1.02-height))}, 0.0,true, 0.25);
        } else {
            currentView = new View(0,new double[]{-.02*ctrY,ctrY*specialZoomFactor},0,true,0.25);
        }
    }

    /**
     * With empty traversal key sets, TAB and shift-TAB reach the key listener instead of moving
     * focus, which the TAB slice stepping needs.
     */
    public void setFocusPolicy() {
        this.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
                Collections.EMPTY_SET);
        this.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
                Collections.EMPTY_SET);
        this.setFocusTraversalKeys(KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS,
                Collections.EMPTY_SET);
    }

    /**
     * Leaves special zoom, keeps the previous view in panView, and rebuilds the normal slice view.
     */
    public void unzoom() {
        specialZoom = false;
        specialZoomRight = false;
        panView = currentView;
        setSliceView();
        repaint();
    }


    /**
     * Replaces the slice's points with the undo state and recomputes the derived values. The
     * intermediate slice is dropped rather than rebuilt.
     */
    public void undoLastMove() {
        ICurve undo = getUndoRedo().getUndoCurve(getCurve());
        getCurve().setPoints(undo.getPoints());
        unselectPoint();
        previousCurve = null;
        getBoard().setOutlineWidth();
        getSlice().adjustSlice();
        getBoard().zeroOutVolume();
        getCurve().zeroOutNormalizedArea();
        frame.getDimensionsPanel().setTextFields();
        intermediateSlice = null;
        repaint();
    }

    /**
     * Mirror of undoLastMove, using the redo state.
     */
    public void redoLastMove() {
        ICurve redo = getUndoRedo().getRedoCurve(getCurve());
        getCurve().setPoints(redo.getPoints());
        unselectPoint();
        previousCurve = null;
        getBoard().setOutlineWidth();
        getSlice().adjustSlice();
        getBoard().zeroOutVolume();
        getCurve().zeroOutNormalizedArea();
        frame.getDimensionsPanel().setTextFields();
        intermediateSlice = null;
        repaint();
    }

    /**
     * The cutter radius is converted to pixels by transforming (r, 0) and the origin and taking
     * the x difference; for example, diameter 10 at 4 pixels per unit gives 20. A contour that
     * cannot be built shows a warning instead of blades.
     */
    public void paintBlades(Graphics2D g, AffineTransform boardToScreen) {
        double r = getBoard().getCutterDiam() / 2.0;
        Point2D.Double pp = new Point2D.Double(r, 0.0);
        Point2D.Double cp = new Point2D.Double(0.0, 0.0);
        Point2D sp = boardToScreen.transform(pp, pp);
        Point2D sc = boardToScreen.transform(cp, cp);
        double rad = sp.getX() - sc.getX();
        // Blade Line Test
        if (isDrawTopBladeLines()) {
            Contour cont = null;
            try {
                cont = getSlice().getTopContour(getBoard());
            } catch (BadContourException e) {
                getFrame().setUserWarning("Check slices for convexity and dead points",false);
            }
            if (cont != null) {
                paintBlades(g,boardToScreen,cont,0,cont.getSize(),rad,true);
            }
        }
        if (isDrawBotBladeLines()) {
            Contour cont = null;
            try {
                cont = getSlice().getBottomContour(getBoard());
            } catch (BadContourException e) {
                getFrame().setUserWarning("Check slices for convexity and dead points",false);
            }
            if (cont != null) {
                paintBlades(g,boardToScreen,cont,0,cont.getSize(),rad,false);
            }
        }
    }

    /**
     * For each contour index in [from, from+n), a line is drawn from blade centre to slice point.
     * The inset point lies beyond the slice point along that direction by 0.4 times the thickness
     * at the slice's x; for example, thickness 6 with distance 4 gives fr 0.6, so it lies 2.4
     * further out. The first and last lines use yellow and red, swapped between top and bottom,
     * the index equal to flags[0] is cyan, and the rest are blue.
     */
    public void paintBlades(Graphics2D g, AffineTransform boardToScreen,
            Contour cont, int from, int n, double rad, boolean isTop) {
        //	draw the contour blade lines (flag test)
        boolean draw = isTop && isDrawTopBladeLines() || !isTop
        && isDrawBotBladeLines();
        for (int i = from; i < n + from; i++) {
            Point2D cc = cont.getBladeCenter(i);
            Point2D sp = cont.getSlicePoint(i);
            double dist = sp.distance(cc);
            double fr = 0.4 * getBoard().thickness(getSlice().getX()) / dist;
            Point2D.Double insp = new Point2D.Double(sp.getX() + fr
                    * (sp.getX() - cc.getX()), sp.getY() + fr
                    * (sp.getY() - cc.getY()));
            boardToScreen.transform(cc, cc);
            boardToScreen.transform(sp, sp);
            boardToScreen.transform(insp, insp);
            g.setColor(Color.RED);
            if (this.drawArcs) {
                g.draw(boardArc(cc, sp, rad));
            }
            if (draw) {
                int[] flags = null;
                if (isTop) flags = cont.getContours().getTopCounts();
                else flags = cont.getContours().getBottomCounts();
                if (i == from) {
                    g.setColor((isTop) ? Color.YELLOW : Color.RED);
                } else if (i == flags[0]) {
                    g.setColor(Color.CYAN);
                } else if (i == n + from - 1) {
                    g.setColor((isTop) ? Color.RED : Color.YELLOW);
                } else {
                    g.setColor(Color.BLUE);
                }
                g.draw(new Line2D.Double(cc, sp));
                // draw inset blade lines
                if (this.drawInside) {
                    g.setColor(Color.MAGENTA);
                    g.draw(new Line2D.Double(insp,sp));
                }
            }
        }
    }

    /**
     * Returns a 40-degree open arc of radius rad centred on the direction from center to inPoint.
     * The y difference is negated because Arc2D angles run counterclockwise on a y-down screen;
     * for example, a point straight above the centre gives 90 degrees and an arc from 70 to 110.
     */
    public Arc2D boardArc(Point2D center, Point2D inPoint, double rad) {
        double tan = (inPoint.getX() - center.getX());
        double ang = (Math.atan2(-(inPoint.getY() - center.getY()),
                tan) / Math.PI) * 180;
        int amt = 20;
        Arc2D a = new Arc2D.Double(center.getX() - rad, center.getY() - rad,
                2 * rad, 2 * rad, ang - amt, 2 * amt, Arc2D.OPEN);
        return a;
    }

    /** Save the current cross-section. */
    public void saveCurve() {
        getUndoRedo().saveCurve((ICurve) getCurve().clone());
    }

    /**
     * Writes the position in feet and inches for the imperial units, with an "mm" suffix for MM
     * and a "cm" suffix otherwise, after lookString and the index.
     */
    public String getSliceInfoText(int sliceIndex) {
        Slice slice = getBoard().getSlices().get(sliceIndex);
        String res;

        EditorConstants.UnitType u = getFrame().getUnitType();
        if (u == EditorConstants.UnitType.FT_IN || u == EditorConstants.UnitType.FT_IN_DEC) {
            res = Conversions.displayLengthFeet(slice.getX()) + "' " + Conversions.displayLengthInchesDecimal(slice.getX());
        }
        else if (u == EditorConstants.UnitType.MM) {
            res = getFrame().getDimensionsPanel().cmToString(slice.getX(),u)+" mm";
        }
        else {
            res = getFrame().getDimensionsPanel().cmToString(slice.getX(),u)+" cm";
        }
        return lookString + sliceIndex + " at x = " + res;
    }

    public void setDrawTopBladeLines(boolean drawTopBladeLines) {
        this.drawTopBladeLines = drawTopBladeLines;
    }

    public boolean isDrawTopBladeLines() {
        return drawTopBladeLines;
    }

    public void setDrawBotBladeLines(boolean drawBotBladeLines) {
        this.drawBotBladeLines = drawBotBladeLines;
    }

    public boolean isDrawBotBladeLines() {
        return drawBotBladeLines;
    }

    /**
     * Kinds of editable items the picker can report under the mouse.
     */
    public enum Pickable { POINT, RAIL, RAIL_DIVIDER, RAIL_LINE };

    /**
     * Hit-tests the mouse in the slice view. The target found is kept until the next pick and is
     * read by paintRailMarker for highlighting and by mousePressed for selection.
     */
    private class SlicePanelPicker {
        private SlicePanel panel;
        private Pickable target = null;
        private Object object = null;

        /**
         * The handle offset (pixels below the minimum-z point) and radius are shared by painting
         * and picking, so both agree.
         */
        public static final int HANDLE_OFFSET = 30;
        public static final int HANDLE_RADIUS = 4;

        public SlicePanelPicker(SlicePanel panel) {
            this.panel = panel;
        }

        /**
         * Look through elements on the cross-section panel at the mouse's location.
         */
        public boolean pick(MouseEvent me) {
            Slice s = getSlice();
            Point2D divider = s.getRailDividerPoint();

            Point2D p = me.getPoint();
            Point2D bp = toBoard(p);
            double x = bp.getX(), y = bp.getY();

            double width = s.getWidth();

            reset();

            if (x > 0 && x < width) {
                double top = s.top(x);
                double bot = s.bottom(x);

                if (y <= bot) {
                    Point2D rdp = getRailMarkerHandle(Pickable.RAIL_DIVIDER);
                    Point2D rlp = getRailMarkerHandle(Pickable.RAIL_LINE);

                    if (p.distance(rdp) <= HANDLE_RADIUS)
                        target = Pickable.RAIL_DIVIDER;
                    else if (p.distance(rlp) <= HANDLE_RADIUS)
                        target = Pickable.RAIL_LINE;
                } else if (x > divider.getX() && bot < y && y < top) {
                    // must be on the rail
                    target = Pickable.RAIL;
                }
            }

            return target != null;
        }

        /**
         * Computes the handle position the same way paintRailMarker draws it.
         */
        private Point2D getRailMarkerHandle(Pickable rm) {
            Slice s = getSlice();
            double minZ = s.getMinZ();
            double x = (rm == Pickable.RAIL_DIVIDER) ?
                    s.getRailDividerLocation() : s.getRailLineLocation();
                Point2D hp = toScreen(new Point2D.Double(x, minZ));
                hp.setLocation(hp.getX(), hp.getY() + HANDLE_OFFSET);
                return hp;
        }

        public Pickable getTarget() {
            return target;
        }

        public Object getTargetObject() {
            return object;
        }

        private void reset() {
            target = null;
            object = null;
        }
    }
    /**
     * Edge the zoomed slice view is pinned to, or NEITHER.
     */
    public enum ZoomAlignment {LEFT,RIGHT,NEITHER};
}
