/*
 * Shows the board's bottom rail line and lets the user edit it. makeRailProfile builds a curve
 * with one point per inner slice: the slice's bottom rail height plus the bottom profile's value
 * at that slice's x. Dragging or arrow-nudging those points changes the curve. On mouse release,
 * savePoint subtracts the bottom profile again and writes the result back into the slice. The key
 * and mouse handlers share the selection fields, the smallMoveMade and mouseDragged flags and the
 * previousCurve snapshot, and a snapshot goes to undoRedo before a gesture's changes are kept.
 * Frame property events reset the view, selection and undo history when the board is replaced or
 * its length changes.
 */
package hui.surf.editor;

import hui.surf.board.BoardShape;
import hui.surf.board.geom.BottomRailCurve;
import hui.surf.board.geom.Slice;
import hui.surf.board.geom.TailNoseCurve;
import hui.surf.core.Aku;
import hui.surf.geom.BSpline;
import hui.surf.geom.BottomRailPoint;
import hui.surf.geom.CurvePoint;
import hui.surf.geom.ICurve;
import hui.surf.util.Conversions;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Side-profile editor panel whose editable curve is rebuilt from the board's slices on every view
 * reset rather than stored with the board.
 */
public class BottomRailPanel extends DrawPanel {
    /**
     * Rebuilt by makeRailProfile on each resetCurrentView, holding a BottomRailPoint for every
     * slice except the first and last; it stays null until a board with a bottom profile is
     * present.
     */
    private ICurve railProfile;

    /**
     * Toggled by the B key; when false, paint skips the gray bottom profile.
     */
    private boolean paintBot = true;

    /**
     * When true, paint traces the bottom profile plus the thickness profile as a gray polyline.
     */
    private boolean showThickness = false;

    /**
     * lastX is the board x of the last mouse move and feeds paintInfoAtX; rawLastY is kept in
     * screen pixels, not board units, for the horizontal guide line.
     */
    private double lastX, rawLastY;

    /**
     * Holds curve snapshots for undo and redo; it is reset when a new board is set or the board
     * length changes.
     */
    private UndoRedo undoRedo;

    private ICurve previousProfile;

    public BottomRailPanel(ShaperFrame2 frame) {
        super(frame);
        // The undo history must exist before the listeners and the first resetCurrentView, because
        // the property listeners call undoRedo.reset().
        undoRedo = new UndoRedo(frame);
        setChangeListeners(frame);
        resetCurrentView(frame);
        // keyPressed handles arrow moves and latches the held modifier keys G, N, T and I;
        // keyReleased handles zoom, pan and toggles, clears those latches and finishes arrow
        // nudges.
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                int keyCode = e.getKeyCode();
                // Arrow keys are tried in priority order: move the ghost board while G is held,
                // nudge the selected point, scroll the view unless a rocker tool is active, and
                // otherwise change the rocker. The return at the end keeps arrows out of the
                // letter checks below.
                if (isArrowKey(keyCode) && getBoard() != null) {
                    if (showGhostControlPts && getFrame().showGhostBoard()) {
                        // move the ghost board
                        setGhostTransform(keyCode, getGhostTransform(), getCurrentView().getScreenToBoard());
                        repaint();
                    } else if (selectedPoint != null) {
                        // Only the first nudge of a run snapshots the curve, so a run of presses
                        // undoes as one step. The run ends when unsetSmallMoveMade, a mouse press
                        // or a board event clears smallMoveMade.
                        if (!smallMoveMade) {
                            smallMoveMade = true;
                            previousCurve = (ICurve) railProfile.clone();
                            undoRedo.saveCurve(previousCurve);
                        }
                        selectedPoint.smallMove(keyCode, getCurrentView());
                        getFrame().getPointPanel().update();
                        repaint();
                    } else if (frame.getToolState() != EditorConstants.ToolState.NOSE_ROCKER
                            && frame.getToolState() != EditorConstants.ToolState.TAIL_ROCKER) {
                        // no point selected: scroll the view
                        if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_KP_LEFT) {
                            getCurrentView().moveHorizontal(false);
                        } else if (keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_KP_RIGHT) {
                            getCurrentView().moveHorizontal(true);
                        } else if (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_KP_UP) {
                            getCurrentView().moveVertical(true);
                        } else if (keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_KP_DOWN) {
                            getCurrentView().moveVertical(false);
                        }
                        repaint();
                    } else if (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_KP_UP
                            || keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_KP_DOWN) {
                        // rocker tools: up raises, down lowers the rocker
                        boolean up = keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_KP_UP;
                        if (!smallMoveMade) {
                            smallMoveMade = true;
                            previousCurve = (ICurve) railProfile.clone();
                            undoRedo.saveCurve(previousCurve);
                        }
                        // The factor is 1.01 for up and 0.99 for down; the nose tool passes true
                        // and the tail tool passes false to smallRockerChange.
                        if (frame.getToolState() == EditorConstants.ToolState.NOSE_ROCKER) {
                            getBoard().smallRockerChange(up ? 1.01 : 0.99, true);
                            frame.setModified(true);
                            frame.getDimensionsPanel().setTextFields();
                            repaint();
                        }
                        if (frame.getToolState() == EditorConstants.ToolState.TAIL_ROCKER) {
                            getBoard().smallRockerChange(up ? 1.01 : 0.99, false);
                            frame.setModified(true);
                            frame.getDimensionsPanel().setTextFields();
                            repaint();
                        }
                    }
                    return;
                }
                if (keyCode == KeyEvent.VK_G) {
                    showGhostControlPts = true;
                    repaint();
                    return;
                }
                if (keyCode == KeyEvent.VK_N) {
                    noseImageKeyPressed = true;
                    return;
                }
                if (keyCode == KeyEvent.VK_T) {
                    tailImageKeyPressed = true;
                    return;
                }
                if (keyCode == KeyEvent.VK_I) {
                    imageKeyPressed = true;
                    return;
                }
                // 0 resets the ghost board transform
                if (keyCode == KeyEvent.VK_0) {
                    ghostTransform = null;
                    repaint();
                    return;
                }
            }// keyPressed(KeyEvent)

            public void keyReleased(KeyEvent e) {
                int keyCode = e.getKeyCode();
                char keyChar = e.getKeyChar();
                if (keyCode == KeyEvent.VK_Z) {
                    PanToolBar.panAction(PanToolBar.PanningType.PAN_ON_OFF, BottomRailPanel.this);
                    return;
                }
                // Plus zooms in. In special zoom it shrinks specialZoomFactor, the share of board
                // length shown, by 0.025 with any modifier held or by 0.005 otherwise, with a
                // floor of 0.05. For example, 0.3 with Shift becomes 0.275, and 0.052 without a
                // modifier would become 0.047 and is clamped to 0.05.
                if (keyChar == '+' || keyChar == '=')
                {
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
                        PanToolBar.panAction(PanToolBar.PanningType.IN, BottomRailPanel.this);
                        repaint();
                    }
                } else if (keyChar == '-' || keyChar == '_')
                {
                    // Minus widens the special-zoom share by the same steps; no upper limit is
                    // applied here.
                    if (specialZoom) {
                        if (e.getModifiersEx() > 0) {
                            specialZoomFactor += 0.025;
                        } else {
                            specialZoomFactor += 0.005;
                        }
                        setSpecialView();
                        repaint();
                    } else {
                        PanToolBar.panAction(PanToolBar.PanningType.OUT, BottomRailPanel.this);
                        repaint();
                    }
                } else if (keyCode == KeyEvent.VK_R) // lock to right side
                {
                    // With both Ctrl and Shift held, R returns without aligning or changing the
                    // special zoom side.
                    if (e.isShiftDown() && e.isControlDown()) {
                        return;
                    }
                    if (specialZoom) {
                        specialZoomRight = true;
                        setSpecialView();
                        repaint();
                    } else {
                        PanToolBar.panAction(PanToolBar.PanningType.ALIGN_RIGHT, BottomRailPanel.this);
                        repaint();
                    }
                } else if (keyCode == KeyEvent.VK_L) // lock to left side
                {
                    if (specialZoom) {
                        specialZoomRight = false;
                        setSpecialView();
                        repaint();
                    } else {
                        PanToolBar.panAction(PanToolBar.PanningType.ALIGN_LEFT, BottomRailPanel.this);
                        repaint();
                    }
                } else if (keyCode == KeyEvent.VK_A) {
                    rollThroughBluePoints(true);
                }
                if (keyCode == KeyEvent.VK_D) {
                    rollThroughBluePoints(false);
                }
                if ((keyCode == KeyEvent.VK_S || keyCode == KeyEvent.VK_W) && selectedPoint != null) {
                    rollThroughControlPoints();
                    repaint();
                } else if (keyCode == KeyEvent.VK_G) {
                    showGhostControlPts = false;
                    repaint();
                } else if (keyCode == KeyEvent.VK_N) {
                    noseImageKeyPressed = false;
                } else if (keyCode == KeyEvent.VK_T) {
                    tailImageKeyPressed = false;
                } else if (keyCode == KeyEvent.VK_I) {
                    imageKeyPressed = false;
                } else if (keyCode == KeyEvent.VK_P) // pan
                {
                    PanToolBar.panAction(PanToolBar.PanningType.PAN_ON_OFF, BottomRailPanel.this);
                } else if (keyCode == KeyEvent.VK_U) {
                    PanToolBar.panAction(PanToolBar.PanningType.PAN_ON_OFF, BottomRailPanel.this);
                } else if (keyCode == KeyEvent.VK_B) {
                    paintBot = !paintBot;
                    repaint();
                }
                // The range from VK_HOME exclusive to VK_DOWN inclusive covers the four main arrow
                // codes. Board data is recomputed only on release, so a held arrow repeats the
                // nudge many times but updates outline, thickness, slices and bottom once.
                if (selectedPoint != null && keyCode > KeyEvent.VK_HOME && keyCode <= KeyEvent.VK_DOWN) {
                    // a point was moved with the arrow keys
                    if (selectedPoint.cp instanceof BottomRailPoint) {
                        savePoint((BottomRailPoint) selectedPoint.cp);
                    }
                    getBoard().setOutlineWidth();
                    getBoard().calcThickness();
                    getBoard().adjustSlices();
                    getFrame().getShaper().getSlicePanel().updateIntermediateSlice();
                    getBoard().adjustBottom();
                    frame.getDimensionsPanel().setTextFields();
                    repaint();
                }
            }// keyReleased(KeyEvent)
        });// for key listener
    }

    /* core methods can/should differ among subclasses of DrawPanel */
    public int getPanelType() {
        // Identifies this panel as type 1, the same value the paint helpers and the profile image
        // transform receive here.
        return 1;
    }

    public View getDefaultView() {
        return getDefaultView(true);
    }

    public View getCurrentView() {
        return currentView;
    }

    public void setCurrentView(View currentView) {
        this.currentView = currentView;
    }

    public View getPanView() {
        return panView;
    }

    public void setPanView(View panView) {
        this.panView = panView;
    }

    /**
     * Ends the current arrow-nudge run, so the next nudge takes a fresh undo snapshot.
     */
    public void unsetSmallMoveMade() {
        smallMoveMade = false;
    }

    /**
     * The view depends only on board length and specialZoomFactor, so it stays fixed while curves
     * are edited. For length 200 and factor 0.3, the right-locked view spans x 140 to 204 and the
     * left-locked view spans −4 to 60, each with a 2% margin past the board end.
     */
    void setSpecialView() {
        // this is a special zoom, set ones that will not change if forms are
        // edited
        BoardShape board = getFrame().getBoard();
        if (board == null) {
            return;
        }
        double blen = board.getLength();
        if (specialZoomRight) {
            setCurrentView(new View(0, new double[] { blen * (1.0 - specialZoomFactor), blen * 1.02 }, 0.0, true, frame.getNoseRight()));
        } else {
            setCurrentView(new View(0, new double[] { blen * -0.02, blen * specialZoomFactor }, 0.0, true, frame.getNoseRight()));
        }
    }

    public void resetCurrentView() {
        resetCurrentView(getFrame());
    }

    /**
     * With no board, the view is cleared and the method returns before makeRailProfile, so
     * railProfile keeps its previous curve.
     */
    void resetCurrentView(ShaperFrame2 frame) {
        if (frame.getBoard() == null) {
            setCurrentView(null);
            return;
        }
        if (frame.isOneOne()) {
            double length = frame.getBoard().getLength();
            // The one-to-one view is always length + 2·borderX = 330 units wide, centred on the
            // board. For length 200, borderX is 65 and the view spans −65 to 265.
            double borderX = (300 - length) / 2 + 15;
            setCurrentView(new View(0, new double[] { -borderX, length + borderX }, 0.0, true, frame.getNoseRight()));
        } else {
            setCurrentView(getDefaultView(true));
        }
        // Rebuilding here picks up slice or bottom-profile changes made in other panels each time
        // the view is reset.
        makeRailProfile();
        repaint();
    }

    /**
     * These listen for global events that effect this panel.
     */
    private void setChangeListeners(final ShaperFrame2 sf) {
        sf.getChangeSupport().addPropertyChangeListener("newBoardSet", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                selectedPoint = null;
                selectedApex = null;
                selectedGuidePoint = null;
                smallMoveMade = false;
                previousCurve = null;
                resetCurrentView();
                // Cloned after resetCurrentView because that call rebuilds railProfile; the clone
                // is the reference curve drawn when the original board is shown.
                originalCurve = (ICurve) railProfile.clone();
                imageBoardTransform = null;
                undoRedo.reset();
                return;
            }
        });
        sf.getChangeSupport().addPropertyChangeListener("boardLengthModified", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                smallMoveMade = false;
                previousCurve = null;
                imageBoardTransform = null;
                undoRedo.reset();
                // Undo history is dropped before the profile is rebuilt against the new length,
                // since old snapshots no longer match the slices.
                resetCurrentView();
                return;
            }
        });
        sf.getChangeSupport().addPropertyChangeListener("ghostBoardChanged", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                ghostTransform = null;
                return;
            }
        });
        sf.getChangeSupport().addPropertyChangeListener("imageBoardChanged", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                imageBoardTransform = null;
                return;
            }
        });
        sf.getChangeSupport().addPropertyChangeListener("noseDirectionChanged", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                // A view is created first if none exists, so setNoseRight has a target.
                if (getCurrentView() == null) {
                    resetCurrentView();
                }
                if (getCurrentView() == null) {
                    return;
                }
                getCurrentView().setNoseRight(sf.getNoseRight());
                repaint();
                return;
            }
        });
    }

    /**
     * The CURVE this panel displays as a B-Spline.
     */
    public void setSpline() {
        setSpline(getFrame());
    }

    /**
     * The spline is built from the points excluding the first and last, and the first and last
     * indices record that range. With 7 points it uses points 1–5 and stores indices 1 and 5.
     * Fewer than two points make the subList bounds invalid.
     */
    public void setSpline(IBoardEditor editor) {
        if (editor.getBoard() == null) {
            return;
        }
        ICurve curve = railProfile;
        int numPoints = curve.getPoints().size();
        curve.setSpline(BSpline.makeBSplineFromCurvePoints(curve.getPoints().subList(1, numPoints - 1)));
        curve.setSplineFirstIndex(1);
        curve.setSplineLastIndex(numPoints - 2);
        curve.setUseSpline(true);
        // Logs every spline apex at info level before the curve is adjusted to follow the spline.
        Iterator it = curve.getSpline().getApexes().iterator();
        while (it.hasNext()) {
            Aku.log.info("" + it.next());
        }
        getCurve().adjustFromSpline();
    }

    public ICurve getCurve() {
        // Without a board this returns null even if railProfile still holds an old curve; callers
        // treat null as nothing to draw or edit.
        if (getBoard() == null) {
            return null;
        }
        return railProfile;
    }

    public double getDrawLength() {
        // Requires a board, since getCurve returns null without one.
        return getCurve().getLength();
    }

    /**
     * Lazily creates an identity transform. Key 0 and the ghostBoardChanged event null it, so the
     * next call restarts from identity.
     */
    private AffineTransform getGhostTransform() {
        if (ghostTransform == null) {
            ghostTransform = new AffineTransform();
        }
        return ghostTransform;
    }

    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        frame.setRenderingHints(g2);
        // always paint background, even if there is not board
        paintBackground(g2);
        if (getFrame().showHorizontalLine()) {
            paintHorizontalLine(rawLastY, g2);
        }
        if (getFrame().showImageBoard() && getFrame().getProfileImage() != null) {
            g2.drawImage(getFrame().getProfileImage().getImage(), new AffineTransform(1f, 0f, 0f, 1f, 0, 0), null);
        }
        paintMouseCoords(g2);
        paintArrows(g2, 1);
        drawSplashScreen(g2);
        if (getCurve() == null) {
            return;
        }
        // A nonzero security level replaces the whole board drawing with a message.
        if (getFrame().getSecurityLevel() > 0) {
            paintBrxMessage(g2);
            return;
        }
        if (getCurrentView() == null) {
            resetCurrentView();
        }
        if (getFrame().showImageBoard() && getFrame().getProfileImage() != null) {
            g2.drawImage(getFrame().getProfileImage().getImage(), getImageBoardTransform(), null);
        }
        if (Aku.enabled("6")) {
            if (frame.showSliceAreaProfile()) {
                paintAreaProfile(g2, 1);
            }
        }
        if (frame.showBoardFill()) {
            paintShape(getCurrentView().getBoardToScreen(getWidth(), getHeight()).createTransformedShape(getProfileShape()), g2);
        }
        paintInfoAtX(lastX, getBoard().straightToCurvilinear(lastX), g2, getCurrentView().getBoardToScreen(getWidth(), getHeight()), 1);
        // Captured lazily on the first paint if the newBoardSet listener has not already set it.
        if (originalCurve == null) {
            originalCurve = (ICurve) getCurve().clone();
        }
        // coordinate system
        if (frame.isOneOne()) {
            paintRuler(g2, getCurrentView().getBoardToScreen(getWidth(), getHeight()).getScaleX());
        }
        // original
        if (getFrame().showOriginalBoard()) {
            paintCurveTest(originalCurve, getCurrentView().getBoardToScreen(getWidth(), getHeight()), g2, false, PREVIOUS_CURVE_COLOR);
        }
        // ghost board
        if (getBoard().getSecondBoard() != null && getFrame().showGhostBoard()) {
            AffineTransform boardToScreen = getCurrentView().getBoardToScreen(getWidth(), getHeight());
            // Concatenating applies the ghost offset in board coordinates before the view maps
            // them to the screen.
            boardToScreen.concatenate(getGhostTransform());
            paintCurveTest(getBoard().getSecondBoard().getTopProfile(), boardToScreen, g2, showGhostControlPts, GHOST_CURVE_COLOR);
            paintCurveTest(getBoard().getSecondBoard().getBottomProfile(), boardToScreen, g2, showGhostControlPts, GHOST_CURVE_COLOR);
        }
        AffineTransform boardToScreen = getCurrentView().getBoardToScreen(getWidth(), getHeight());
        // A new BottomRailCurve is built from the board on every paint, so the contour reflects
        // the current slices.
        paintBottomRailContour(new BottomRailCurve(getBoard()), boardToScreen, g2);
        paintSelectedPoint(g2);
        g2.setColor(Color.GRAY);
        BoardShape board = getBoard();
        // center line
        Line2D centerLine = new Line2D.Double(boardToScreen.transform(new Point2D.Double(0.0, 0.0), null), boardToScreen.transform(new Point2D.Double(board.getLength(), 0.0), null));
        g2.draw(centerLine);
        TailNoseCurve thicknessProfile = board.getThicknessProfile();
        if (showThickness && thicknessProfile != null) {
            final TailNoseCurve profile = board.getBottomProfile();
            // Steps x by 0.2 from 0 while x is below the length, joining each screen point to the
            // previous one. Each height is the bottom profile plus the thickness profile at that
            // x.
            double[] A = new double[] { 0.0, thicknessProfile.value(0.0) + profile.value(0.0) };
            boardToScreen.transform(A, 0, A, 0, 1);
            for (double x = 0.2; x < board.getLength(); x += 0.2) {
                double[] C = new double[] { x, thicknessProfile.value(x) + profile.value(x) };
                boardToScreen.transform(C, 0, C, 0, 1);
                g2.draw(new Line2D.Double(A[0], A[1], C[0], C[1]));
                A = C;
            }
        }
        // The gray top and bottom profiles are drawn after the contour and selection, so they sit
        // above them, with overlays and the centre of mass on top.
        paintCurveTest(getBoard().getTopProfile(), boardToScreen, g2, false, Color.GRAY);
        if (paintBot) {
            paintCurveTest(getBoard().getBottomProfile(), boardToScreen, g2, false, Color.GRAY);
        }
        paintOverlays(g2);
        paintCenterOfMass(g2, getCurrentView().getBoardToScreen());
    }// paint

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
     */
    /**
     * Track the mouse move so that status message can be displayed
     */
    public void mouseMoved(MouseEvent e) {
        if (frame.getBoard() == null) {
            return;
        }
        if (getCurrentView() == null) {
            resetCurrentView();
        }
        // Uses the view's cached transform when it has one; otherwise it derives one from the
        // panel size.
        AffineTransform screenToBoard = null;
        if (getCurrentView().getBoardToScreen() != null) {
            screenToBoard = getCurrentView().getScreenToBoard();
        } else {
            screenToBoard = getCurrentView().getScreenToBoard(getWidth(), getHeight());
        }
        rawLastY = e.getY();
        Point2D P = screenToBoard.transform(e.getPoint(), null);
        lastX = P.getX();
        final EditorConstants.UnitType unit = frame.getUnitType();
        // Feet units fill xMouse, xMouseIN and zMouse; other units fill only xMouse and zMouse, so
        // xMouseIN keeps its last value. The vertical board coordinate is reported as z, and y is
        // fixed at "0".
        if (unit == EditorConstants.UnitType.FT_IN || unit == EditorConstants.UnitType.FT_IN_DEC) {
            xMouse = Conversions.displayLengthFeet(P.getX());
            xMouseIN = Conversions.displayLengthInchesDecimal(P.getX());
            zMouse = Conversions.displayInchesDecimal(P.getY());
        } else {
            xMouse = DimensionsPanel.cmToString(P.getX(), unit);
            zMouse = DimensionsPanel.cmToString(P.getY(), unit);
        }
        yMouse = "0";
        repaint();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    public void mousePressed(MouseEvent e) {
        // The tool state decides what a press does: select in NORMAL, record the first corner in
        // ZOOM, or add a guide point immediately.
        switch(frame.getToolState()) {
        case NORMAL:
            if (getCurrentView() == null) {
                resetCurrentView();
            }
            // Clearing smallMoveMade makes the next arrow nudge after a click take a fresh undo
            // snapshot.
            smallMoveMade = false;
            selectedGuidePoint = null;
            // Selection priority is a rail control point, then a spline apex, then a guide point;
            // each later search runs only when the earlier one found nothing.
            selectedPointFromMouse(e, railProfile, selectedPoint, true);
            if (selectedPoint == null) {
                selectedApexFromMouse(e, getCurve(), getCurrentView(), false);
                if (selectedApex == null) {
                    selectedGuidePointFromMouse(e, getCurve(), getCurrentView());
                }
            }
            repaint();
            break;
        case ZOOM:
            mousePressedPoint = e.getPoint();
            break;
        case ADD_GUIDE_POINT:
            if (getCurrentView() == null) {
                resetCurrentView();
            }
            addGuidePoint(e.getPoint(), getCurve(), getCurrentView());
            repaint();
             break;
        default:
            break;
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
     */
    public void mouseDragged(MouseEvent e) {
        switch(frame.getToolState()) {
        case NORMAL:
            // do nothing if Button1 was not dragged
            if ((e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != InputEvent.BUTTON1_DOWN_MASK) {
                return;
            }
            if (selectedGuidePoint != null) {
                if (getCurrentView() == null) {
                    resetCurrentView();
                }
                // Guide points move straight to the board position with no undo snapshot and
                // without setting mouseDragged, so release skips the recompute block for them.
                selectedGuidePoint.getPoint().setLocation(getCurrentView().getScreenToBoard().transform(e.getPoint(), null));
                getFrame().updateGuidePointsDialog();
                repaint();
            } else if (selectedPoint != null) {
                if (getCurrentView() == null) {
                    resetCurrentView();
                }
                // The first drag event of a gesture clones the curve before any change;
                // mouseDragged stays true until release, so later events keep that snapshot.
                if (!mouseDragged) {
                    mouseDragged = true;
                    previousCurve = (ICurve) railProfile.clone();
                }
                selectedPoint.setLocation(e.getPoint(), getCurrentView());
                double x = getCurrentView().getScreenToBoard().transform(e.getPoint(), null).getX();
                final EditorConstants.UnitType unit = frame.getUnitType();
                xMouse = DimensionsPanel.cmToString(x, unit);
                yMouse = DimensionsPanel.cmToString(getCurrentView().getScreenToBoard().transform(e.getPoint(), null).getY(), unit);
                zMouse = "0";
                getFrame().getPointPanel().update();
                repaint();
            } else if (selectedApex != null) {
                if (getCurrentView() == null) {
                    resetCurrentView();
                }
                if (!mouseDragged) {
                    mouseDragged = true;
                    previousCurve = (ICurve) railProfile.clone();
                }
                selectedApex.setLocation(e.getPoint(), getCurrentView());
                Point2D P = getCurrentView().getScreenToBoard().transform(e.getPoint(), null);
                final EditorConstants.UnitType unit = frame.getUnitType();
                xMouse = DimensionsPanel.cmToString(P.getX(), unit);
                yMouse = DimensionsPanel.cmToString(P.getY(), unit);
                zMouse = "0";
                getFrame().getPointPanel().update();
                repaint();
            }
            break;
        case ZOOM:
            // Stores the moving corner so paint can draw the rubber-band rectangle.
            mouseDraggedPoint = e.getPoint();
            repaint();
            break;
        default:    
            break;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    /**
     * Places the profile image ends, finishes point drags and zooms, and adds points.
     */
    public void mouseReleased(MouseEvent e) {
        // The image-placement keys take priority over the tool state. The click is mapped back
        // through the inverse image transform into image coordinates, and the transform is
        // recomputed even when inversion fails and no position was stored.
        if (noseImageKeyPressed && getFrame().getProfileImage() != null && getCurve() != null) {
            if (getCurrentView() == null) {
                resetCurrentView();
            }
            try {
                getFrame().getProfileImage().setNosePosition(getImageBoardTransform().inverseTransform(e.getPoint(), null));
            } catch (NoninvertibleTransformException ex) {
            }
            setImageBoardTransform();
            repaint();
            return;
        }
        if (tailImageKeyPressed && getFrame().getProfileImage() != null && getCurve() != null) {
            if (getCurrentView() == null) {
                resetCurrentView();
            }
            try {
                getFrame().getProfileImage().setTailPosition(getImageBoardTransform().inverseTransform(e.getPoint(), null));
            } catch (NoninvertibleTransformException ex) {
            }
            setImageBoardTransform();
            repaint();
            return;
        }
        if (imageKeyPressed && getFrame().getProfileImage() != null && getCurve() != null) {
            if (getCurrentView() == null) {
                resetCurrentView();
            }
            try {
                if (e.getModifiersEx() > 0) {
                    getFrame().getProfileImage().setNosePosition(getImageBoardTransform().inverseTransform(e.getPoint(), null));
                } else {
                    getFrame().getProfileImage().setTailPosition(getImageBoardTransform().inverseTransform(e.getPoint(), null));
                }
            } catch (NoninvertibleTransformException ex) {
            }
            setImageBoardTransform();
            repaint();
            return;
        }
        switch(frame.getToolState()) { 
        case NORMAL:
            // isMoved starts true so apex drags, which have no selectedPoint, are always accepted.
            // A point drag is accepted only if the curve still has increasing x and the release
            // lies more than 1 pixel inside every panel edge. For an 800-pixel-wide panel, a
            // release at x 799 fails because 799 < 799 is false.
            boolean isMoved = true;
            if (selectedGuidePoint != null) {
                getFrame().updateGuidePointsDialog();
                getFrame().setModified(true);
            }
            if (mouseDragged) {
                mouseDragged = false;
                if (selectedPoint != null) {
                    isMoved = false;
                    TailNoseCurve curve = (TailNoseCurve) getCurve();
                    if (curve.increasingX() && 1 < e.getX() && e.getX() < getWidth() - 1 && 1 < e.getY() && e.getY() < getHeight() - 1) {
                        isMoved = true;
                    }
                    CurvePoint cp = selectedPoint.cp;
                    if (isMoved && cp != null && cp instanceof BottomRailPoint) {
                        // Writes the moved point's height back into its slice as a height above
                        // the bottom profile.
                        savePoint((BottomRailPoint) cp);
                    }
                }
                if (isMoved) {
                    // The pre-drag snapshot goes to undo only when the drag is accepted.
                    if (previousCurve != null) {
                        undoRedo.saveCurve(previousCurve);
                    }
                    // This is the same recompute sequence as after an arrow nudge.
                    getBoard().setOutlineWidth();
                    getBoard().calcThickness();
                    getBoard().adjustSlices();
                    getFrame().getShaper().getSlicePanel().updateIntermediateSlice();
                    getBoard().adjustBottom();
                    frame.getDimensionsPanel().setTextFields();
                } else {
                    // bad point position - don't allow it
                    if (previousCurve != null) {
                        // A rejected drag restores the points captured at the start of the drag
                        // and drops the selection.
                        railProfile.setPoints(previousCurve.getPoints());
                    }
                    unselectPoint();
                    repaint();
                }
            }
            break;
        case ZOOM:
            if (mouseDraggedPoint != null) {
                if (getCurrentView() == null) {
                    resetCurrentView();
                }
                if (getCurrentView() != null) {
                    Line2D line = null;
                    // The rectangle is fitted to the panel's aspect ratio, and its two corners are
                    // mapped to board coordinates. The new view spans the corners' x values and
                    // centres on their mean y. For corners mapping to (50, 2) and (90, 6), the
                    // view spans 50 to 90 centred at y 4.
                    Rectangle2D zoomRect = calcZoomRectangleWithCorrectAspectRatio(mousePressedPoint.getX(), mousePressedPoint.getY(), mouseDraggedPoint.getX(),
                            mouseDraggedPoint.getY(), getWidth(), getHeight());
                    double[] pts = { zoomRect.getX(), zoomRect.getY(), zoomRect.getX() + zoomRect.getWidth(), zoomRect.getY() + zoomRect.getHeight() };
                    getCurrentView().getScreenToBoard().transform(pts, 0, pts, 0, 2);
                    setCurrentView(new View(0, new double[] { pts[0], pts[2] }, (pts[1] + pts[3]) / 2, true, frame.getNoseRight()));
                }
            }
            mouseDragged = false;
            mouseDraggedPoint = null;
            // The tool returns to normal after any zoom release, even if no rectangle was dragged.
            frame.resetToolState();
            repaint();
            break;
        case ADD_POINT:
            // add a point on the curve
            if (getCurve() != null) {
                // Snapshot before inserting, so one undo removes the added point.
                saveCurve();
                addPoint(e.getPoint(), getCurve(), getCurrentView(), false);
            }
            frame.resetToolState();
            break;
        default:
            break;
        }//switch
    }

    /**
     * This is the transform used to paint the image.
     */
    AffineTransform getImageBoardTransform() {
        setImageBoardTransform();
        return imageBoardTransform;
    }

    /**
     * Recomputes the image-to-screen transform from the profile image and the current view.
     */
    void setImageBoardTransform() {
        if (getFrame().getProfileImage() != null && getCurve() != null) {
            if (getCurrentView() == null) {
                resetCurrentView();
            }
            // The clone keeps preConcatenate from altering the image's own transform. Image
            // coordinates pass through that transform first and then the board-to-screen mapping.
            AffineTransform transform = (AffineTransform) getFrame().getProfileImage().getTransform(getBoard(), 1).clone();
            transform.preConcatenate(getCurrentView().getBoardToScreen(getWidth(), getHeight()));
            imageBoardTransform = transform;
        } else {
            imageBoardTransform = null;
        }
    }

    /**
     * Unzoom and pan.
     */
    public void unzoom() {
        // Leaves special zoom and keeps the view being left as the pan view before resetting.
        specialZoom = false;
        specialZoomRight = false;
        setPanView(getCurrentView());
        resetCurrentView();
        repaint();
    }

    /**
     * Save current rail profile curve.
     */
    public void saveCurve() {
        if (railProfile != null) {
            undoRedo.saveCurve((ICurve) railProfile.clone());
        }
    }

    public void setFocusPolicy() {
    }

    public void undoLastMove() {
        // The current profile is handed to undoRedo along with the request. The restored points
        // replace the profile's points, and the selection and previousCurve are cleared so a stale
        // snapshot is not reused by the next drag.
        final ICurve undoCurve = undoRedo.getUndoCurve(railProfile);
        railProfile.setPoints(undoCurve.getPoints());
        unselectPoint();
        previousCurve = null;
        getBoard().setOutlineWidth();
        getBoard().adjustSlices();
        getFrame().getShaper().getSlicePanel().updateIntermediateSlice();
        getBoard().calcThickness();
        // After the outline, slices and thickness are recomputed from the restored points, the
        // board volume is zeroed.
        getBoard().zeroOutVolume();
        frame.getDimensionsPanel().setTextFields();
        repaint();
    }

    public void redoLastMove() {
        // Mirrors undoLastMove with the redo curve and the same recompute order.
        final ICurve redoCurve = undoRedo.getRedoCurve(railProfile);
        railProfile.setPoints(redoCurve.getPoints());
        unselectPoint();
        previousCurve = null;
        getBoard().setOutlineWidth();
        getBoard().adjustSlices();
        getFrame().getShaper().getSlicePanel().updateIntermediateSlice();
        getBoard().calcThickness();
        getBoard().zeroOutVolume();
        frame.getDimensionsPanel().setTextFields();
        repaint();
    }

    /**
     * Makes the rail profile from the board profile.
     */
    public void makeRailProfile() {
        if (getBoard() == null || getBoard().getBottomProfile() == null) {
            return;
        }
        final TailNoseCurve boardCurve = getBoard().getBottomProfile();
        final TailNoseCurve curve = new TailNoseCurve(boardCurve.getLength(), 3);
        final List slices = getBoard().getSlices();
        final List points = new ArrayList(5);
        // The first and last slices are skipped, so fewer than three slices give an empty curve.
        // Each point is the slice's bottom rail height plus the bottom profile at the slice x: a
        // rail height of 1.5 over a bottom value of 3.0 at x 100 gives (100, 4.5).
        for (int i = 1; i < slices.size() - 1; i++) {
            final Slice slice = (Slice) slices.get(i);
            final double yWidth = slice.getBottomRailPoint().getMain().getY();
            final double x = slice.getX();
            final double y = yWidth + boardCurve.value(slice.getX());
            final Point2D.Double point = new Point2D.Double(x, y);
            points.add(new BottomRailPoint(point, slice));
        }
        curve.setPoints(points);
        railProfile = curve;
    }

    /**
     * Put a new cp in a the bottom rail point position for a slice.
     */
    private void savePoint(BottomRailPoint cp) {
        final Slice slice = cp.getSlice();
        final double bottomDisplay = cp.getMain().getY();
        final TailNoseCurve bottomCurve = getBoard().getBottomProfile();
        final double bottomCurve_Y = bottomCurve.value(slice.getX());
        final double bottom = bottomDisplay - bottomCurve_Y;
        final CurvePoint brp = (CurvePoint) slice.getBottomRailPoint().clone();
        slice.setBottomRailPoint(new Point2D.Double(brp.getMain().getX(), bottom));
    }
}// BottomRailPanel
