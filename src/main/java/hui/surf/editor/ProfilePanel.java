/*
 * Shows and edits one side profile of a surfboard, either the top or the bottom, depending on the
 * kind passed in. The bottom panel keeps no view of its own and reads and writes the top panel's
 * current and pan views, so both panels always share the same zoom and scroll. Edits to points and
 * apexes arrive from arrow keys or mouse drags. Before the first change, both profiles are cloned
 * into previousTopCurve and previousBottomCurve. A drag is saved to the two undo stacks, which
 * stay in step, only when it is released, and it is rolled back instead if it was invalid. After
 * an edit, the board's derived outline width, thickness, slices and dimension fields are
 * recomputed, and undo and redo swap whole point lists on both profiles at once.
 */
package hui.surf.editor;

import hui.surf.board.BoardShape;
import hui.surf.board.geom.BadContourException;
import hui.surf.board.geom.TailNoseCurve;
import hui.surf.core.Aku;
import hui.surf.geom.BSpline;
import hui.surf.geom.ICurve;
import hui.surf.util.Conversions;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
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
import java.util.Iterator;

/**
 * Implements a panel that will display and allow changes to the top
 * or bottom profile of a surfboard.
 */
public class ProfilePanel extends DrawPanel {

    /**
     * Values for kind: they choose which profile getCurve and getOppositeCurve return and whether
     * the view fields are local or delegated to the top panel.
     */
    public static final int BOTTOM = 0;
    public static final int TOP = 1;
    
    
    /**
     * Set only in the constructor, so a panel edits the same profile for its whole life.
     */
    private int kind = BOTTOM;
    //indicates if we should show the thickness curve
    private boolean showThickness = false;

    /**
     * Board x of the last mouse move, used by paint to show the values at that station; rawLastY
     * is the raw screen y in pixels, used for the horizontal guide line.
     */
    private double lastX;
    private double rawLastY;
    
    /**
     * The classes that manage undo redo for changes to the top and bottom curves.
     */
    private UndoRedo topUndoRedo;
    /**
     * Top and bottom are always pushed together (saveCurve, key moves, drag release), so the nth
     * entry of one stack matches the nth entry of the other.
     */
    private UndoRedo bottomUndoRedo;
    
    /**
     * Snapshots of both profiles taken at the first step of a drag or key move; a failed drag
     * restores them, a good release pushes them to undo, and a new board, length change, undo or
     * redo clears them.
     */
    ICurve previousTopCurve;
    ICurve previousBottomCurve;
    

    /**
     * Listeners are registered before the view is reset; for the bottom panel the reset writes
     * into the top panel, and setCurrentView skips the write if no shaper is available yet.
     */
    public ProfilePanel(ShaperFrame2 frame, int kind, UndoRedo topUndoRedo, UndoRedo bottomUndoRedo) {
        super(frame);
        this.kind = kind;
        this.topUndoRedo = topUndoRedo;
        this.bottomUndoRedo = bottomUndoRedo;
        setChangeListeners(frame);
        resetCurrentView(frame);
        
        // The key listener is used to move control points using the arrow keys.
        // Press one of the arrow keys and the selected point moves.
        this.addKeyListener(new KeyAdapter() {
            // Arrow keys are dispatched in a fixed order of precedence: the ghost board while G is
            // held, then the selected point, then the rocker tools, and otherwise panning the
            // view.
            public void keyPressed(KeyEvent e) {
                int code = e.getKeyCode();
                
                //arrows keys for small move
                if(isArrowKey(code) && getBoard() != null) {
                    //only go in here if key ghost control points and ghost board
                    if(showGhostControlPts && getFrame().showGhostBoard()) {
                        // Only the ghost overlay's own transform is shifted; the board's curves
                        // are not touched.
                        setGhostTransform(code, getGhostTransform(), getCurrentView().getScreenToBoard());
                        repaint();
                    }
                    else if(selectedPoint != null) {
                        //for undo redo
                        if(!smallMoveMade) {
                            // smallMoveMade limits a run of arrow presses to one undo snapshot; a
                            // mouse press or unsetSmallMoveMade clears it, so the next run
                            // snapshots again.
                            smallMoveMade = true;
                            previousTopCurve = (ICurve) getTop().clone();
                            previousBottomCurve = (ICurve) getBottom().clone();
                            topUndoRedo.saveCurve(previousTopCurve);
                            bottomUndoRedo.saveCurve(previousBottomCurve);
                        }
                        // Moving the point changes only this panel's curve, so syncProfiles
                        // follows to bring the opposite profile in line before the point panel and
                        // the screen refresh.
                        selectedPoint.smallMove(code, getCurrentView());
                        syncProfiles();
                        getFrame().getPointPanel().update();
                        repaint();
                    } else { 
                        if(frame.getToolState() == EditorConstants.ToolState.NOSE_ROCKER || frame.getToolState() == EditorConstants.ToolState.TAIL_ROCKER){          
                            //only up and down change the rocker
                            if(code == KeyEvent.VK_UP || code == KeyEvent.VK_KP_UP
                                    || code == KeyEvent.VK_DOWN || code == KeyEvent.VK_KP_DOWN) {
                                // The snapshot is taken only for up or down keys, so left and
                                // right in a rocker tool neither save an undo step nor change the
                                // curve.
                                if(!smallMoveMade && (frame.getToolState() == EditorConstants.ToolState.NOSE_ROCKER || frame.getToolState() == EditorConstants.ToolState.TAIL_ROCKER)) {
                                    smallMoveMade = true;
                                    previousTopCurve = (ICurve) getTop().clone();
                                    previousBottomCurve = (ICurve) getBottom().clone();
                                    //Only take the snapshot if we are going to modify the curve.                          
                                    topUndoRedo.saveCurve(previousTopCurve);
                                    bottomUndoRedo.saveCurve(previousBottomCurve);
                                }
                                
                                if(frame.getToolState() == EditorConstants.ToolState.NOSE_ROCKER) {
                                    if(code == KeyEvent.VK_UP || code == KeyEvent.VK_KP_UP) {
                                        // Each press scales the nose rocker by 1% up (1.01) or
                                        // down (0.99); the nose tool passes true and the tail tool
                                        // passes false, so three up presses give about 1.01^3 =
                                        // 1.0303.
                                        getBoard().smallRockerChange(1.01, true);
                                    } else { getBoard().smallRockerChange(0.99, true);}
                                    // The frame is marked modified and the dimension fields
                                    // refresh on every press, not only on release.
                                    frame.setModified(true);
                                    frame.getDimensionsPanel().setTextFields();
                                    repaint();
                                }
                                if(frame.getToolState() == EditorConstants.ToolState.TAIL_ROCKER) {
                                    if(code == KeyEvent.VK_UP || code == KeyEvent.VK_KP_UP) {
                                        getBoard().smallRockerChange(1.01, false);
                                    } else { getBoard().smallRockerChange(0.99, false);}
                                    frame.setModified(true);
                                    frame.getDimensionsPanel().setTextFields();
                                    repaint();
                                }
                            }
                            
                        }
                        else {
                        //move left or right
                        if(code == KeyEvent.VK_LEFT || code == KeyEvent.VK_KP_LEFT) {
                            // With no selection and no rocker tool, the arrows pan the shared
                            // view; for the bottom panel this moves the top panel's view too.
                            getCurrentView().moveHorizontal(false);
                        }
                        else if(code == KeyEvent.VK_RIGHT || code == KeyEvent.VK_KP_RIGHT) {
                            getCurrentView().moveHorizontal(true);
                        }
                        else if(code == KeyEvent.VK_UP || code == KeyEvent.VK_KP_UP) {
                            getCurrentView().moveVertical(true);
                        }
                        else if(code == KeyEvent.VK_DOWN || code == KeyEvent.VK_KP_DOWN) {
                            getCurrentView().moveVertical(false);
                        }
                        //redraw
                        repaint();
                        } 
                    }
                }
                //ghost board toggle with G
                else if(code == KeyEvent.VK_G) {
                    // G is a hold key: keyReleased clears this flag, and while it is set arrow
                    // keys move the ghost board and paint shows ghost control points instead of
                    // the board's own.
                    showGhostControlPts = true;
                    repaint();
                }
                //image board with N
                else if(code == KeyEvent.VK_N) {
                    noseImageKeyPressed = true;
                }
                //image board with T
                else if(code == KeyEvent.VK_T) {
                    tailImageKeyPressed = true;
                }
                //image image board with I
                else if(code == KeyEvent.VK_I) {
                    imageKeyPressed = true;
                }
                //reset ghost board transform
                else if(code == KeyEvent.VK_0) {
                    // Setting the field to null resets the ghost offset, because getGhostTransform
                    // lazily recreates it as an identity transform.
                    ghostTransform = null;
                    repaint();
                }
            }
            // Key release handles zoom, alignment, point cycling and panning toggles, and finishes
            // arrow-key moves of a selected point.
            public void keyReleased(KeyEvent e) {
                int code = e.getKeyCode();
                char keyChar = e.getKeyChar();
                //toggle panning
                if(code == KeyEvent.VK_Z) {
                    PanToolBar.panAction(PanToolBar.PanningType.PAN_ON_OFF,  ProfilePanel.this);
                }
                //zoom out
                else if(keyChar == '-' || keyChar == '_') {
                    // In special zoom the factor is the fraction of the board length shown, so
                    // minus widens it; any modifier gives a step of .025 instead of .005, e.g.
                    // 0.30 becomes 0.305, or 0.325 with shift.
                    if(specialZoom) {
                        if(e.getModifiersEx() > 0) {
                            specialZoomFactor += .025;
                        } else {
                        specialZoomFactor += .005;
                        }
                        setSpecialView();
                        repaint();
                    } else {
                    PanToolBar.panAction(PanToolBar.PanningType.OUT, ProfilePanel.this);
                    repaint();
                    }
                }
                //zoom in
                else if(keyChar == '+' || keyChar == '=') {
                    if(specialZoom) {
                        if(e.getModifiersEx() > 0) {
                            specialZoomFactor -= .025;
                        }
                        else {
                        specialZoomFactor -= .005;
                        }
                        // Plus narrows the shown fraction, but never below 5% of the length; minus
                        // has no upper limit.
                        if(specialZoomFactor < .05) {
                            specialZoomFactor = .05;
                        }
                        setSpecialView();
                        repaint();
                    } else {
                    PanToolBar.panAction(PanToolBar.PanningType.IN, ProfilePanel.this);
                    repaint();
                    }
                }
                // align right
                else if(code == KeyEvent.VK_R) {
                    // Ctrl+Shift+R is deliberately left unhandled here so that combination does
                    // nothing in this panel.
                    if(e.isShiftDown() && e.isControlDown()) {
                        return;
                    }
                    if(specialZoom) {
                        // R and L choose which end special zoom pins to, and setSpecialView
                        // rebuilds the view at once.
                        specialZoomRight = true;
                        setSpecialView();
                    } else {
                    PanToolBar.panAction(PanToolBar.PanningType.ALIGN_RIGHT, ProfilePanel.this);
                    repaint();
                    }
                }
                //align left
                else if(code == KeyEvent.VK_L) {
                    if(specialZoom) {
                        specialZoomRight = false;
                        setSpecialView();
                        repaint();
                    } else {
                    PanToolBar.panAction(PanToolBar.PanningType.ALIGN_LEFT, ProfilePanel.this);
                    repaint();
                    }
                }
                //roll through blue points
                else if(code == KeyEvent.VK_A) {
                    // A and D step through the blue points in opposite directions.
                    rollThroughBluePoints(true);
                }
                //roll through blue points
                else if(code == KeyEvent.VK_D) {
                    rollThroughBluePoints(false);
                }
                //Roll through the local control points.
                else if((code == KeyEvent.VK_S ||code == KeyEvent.VK_W)
                        && selectedPoint != null) {
                    // S and W act only with a point selected, cycling among that point's local
                    // control points.
                    rollThroughControlPoints();
                    repaint();
                }
                //release show ghost control points
                else if(code == KeyEvent.VK_G) {
                    showGhostControlPts = false;
                    repaint();
                }
                //release image board. n key
                else if(code == KeyEvent.VK_N) {
                    noseImageKeyPressed = false;
                }
                //t key
                else if(code == KeyEvent.VK_T) {
                    tailImageKeyPressed = false;
                }
                //just a I
                else if(code == KeyEvent.VK_I) {
                    imageKeyPressed = false;
                }
                //key p toggles panning
                else if(code == KeyEvent.VK_P) {
                    PanToolBar.panAction(PanToolBar.PanningType.PAN_ON_OFF,  ProfilePanel.this);
                }
                //key u toggles panning
                else if(code == KeyEvent.VK_U) {
                    PanToolBar.panAction(PanToolBar.PanningType.PAN_ON_OFF,  ProfilePanel.this);
                }
                //arrow key released after moving a point
                else if(selectedPoint != null) {
                    // Key codes 37 to 40 are the four AWT arrow keys; releasing one after moving a
                    // point triggers the expensive recomputation once, instead of on every
                    // repeated press.
                    if(code > 36 && code < 41) {
                        getBoard().setOutlineWidth();
                        getBoard().calcThickness();
                        // Slices are adjusted before the intermediate slice view refreshes and
                        // before the bottom is adjusted, the same order used after a mouse drag.
                        getBoard().adjustSlices();
                        getFrame().getShaper().getSlicePanel().updateIntermediateSlice();
                        getBoard().adjustBottom();
                        frame.getDimensionsPanel().setTextFields();
                        repaint();
                    }
                }               
            }
        });

    }
    
    public int getPanelType() {
        return 1;
    }
    
    public View getDefaultView() {
        return getDefaultView(true);
    }
    
    /* 
     * These methods direct the processing to the top profile panel if this is the bottom
     * profile panel.
     * 
     */
    
    public View getCurrentView() {
        // The bottom panel returns the top panel's view, so every zoom, pan or reset through
        // either panel changes the view both panels draw with.
        if(kind == TOP) {
            return currentView;
        } else {
             return getShaper().getTopProfilePanel().currentView;
        }
    }
    
    public void setCurrentView(View currentView) {
        if(kind == TOP) {
            this.currentView = currentView;
        } else {
            // Only the setter guards against a missing shaper; when there is none, the bottom
            // panel's new view is simply not stored.
            if(getShaper() != null )
            getShaper().getTopProfilePanel().currentView = currentView;
        }
    }
    
    public View getPanView() {
        if(kind == TOP) {
            return panView;
        } else {
             return getShaper().getTopProfilePanel().panView;
        }
    }
    
    /**
     * Pan views are shared the same way as current views, through the top panel.
     */
    public void setPanView(View panView) {
        if(kind == TOP) {
            this.panView = panView;
        } else {
            getShaper().getTopProfilePanel().panView = panView;
        }
    }
    
    /**
     * Clears the flag that marks a small move as already saved for undo.
     */
    public void unsetSmallMoveMade() {
        // Clearing the flag makes the next arrow-key move save a fresh undo snapshot.
        smallMoveMade = false;
    }
    
    /**
     * Sets specialZoom Left or right determined by specialZoomRight.
     * specialZoomFactor determines the amount of length to show.
     */
    void setSpecialView() {
        // The view spans specialZoomFactor of the length plus a 2% margin past the chosen end; for
        // length 200 and factor 0.3, right gives x from 140 to 204 and left gives x from -4 to 60.
        BoardShape surf = getFrame().getBoard();
        if(surf == null) return;
        double noseX = surf.getLength();
        if(specialZoomRight) {
            setCurrentView(new View(0, new double[]{(1 - specialZoomFactor) * noseX, noseX * 1.02},
                    0, true, frame.getNoseRight()));
        } else {
            setCurrentView(new View(0, new double[]{-noseX * .02, noseX * specialZoomFactor},
                    0, true, frame.getNoseRight()));
        }
    }
    
    void resetCurrentView() {
        resetCurrentView(getFrame());
    }
    
    void resetCurrentView(ShaperFrame2 frame) {
        // With no board the shared view is cleared, and paint and the mouse handlers re-create it
        // later through resetCurrentView.
        if(frame.getBoard() == null) {setCurrentView(null); return;}
        //resets to right position for 1/1 sizing
        if(frame.isOneOne()) {
            double length = frame.getBoard().getLength();
            // One-to-one mode centres the board in a 300-unit span with 15 more on each side, so
            // the window is always 330 wide; for length 240, delta = 30 + 15 = 45 and x runs from
            // -45 to 285.
            double delta = (300.0 - length)/2.0 + 15.0;
            setCurrentView(new View(0, new double[]{-delta, length + delta},
                    0,  true, frame.getNoseRight()));
            
        return;
        }
        setCurrentView(getDefaultView(true));
    }
    
    private void setChangeListeners(final ShaperFrame2 shaperFrame) {
        // A new board discards every selection, both snapshots, the image transform and both undo
        // histories, and records the new curve as originalCurve for the original-board overlay.
        shaperFrame.getChangeSupport().addPropertyChangeListener("newBoardSet", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent data) {
                selectedPoint = null;
                selectedApex = null;
                selectedGuidePoint = null;
             
                smallMoveMade = false;
                previousTopCurve = null;
                originalCurve = (ICurve) getCurve().clone();
                previousBottomCurve = null;
                imageBoardTransform = null;
            
                topUndoRedo.reset();
                bottomUndoRedo.reset();
                
                resetCurrentView();
            }
        });
        
        // A length change keeps the selection and originalCurve but drops the undo histories and
        // snapshots, since saved point lists would belong to the old length.
        shaperFrame.getChangeSupport().addPropertyChangeListener("boardLengthModified", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent data) {              
                smallMoveMade = false;
                previousTopCurve = null;
                previousBottomCurve = null;
                imageBoardTransform = null;
                
                topUndoRedo.reset();
                bottomUndoRedo.reset();
                
                resetCurrentView();
            }
        });
        
        shaperFrame.getChangeSupport().addPropertyChangeListener("ghostBoardChanged", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent data) {
                // A different ghost board starts with no offset.
                ghostTransform = null;
            }
        });
        
        //clear image board transform when the image board changes
        shaperFrame.getChangeSupport().addPropertyChangeListener("imageBoardChanged", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent data) {
                imageBoardTransform = null;
            }
        });
        // The view may not exist yet, so it is created first, and the method returns quietly if
        // there is still no board to build one from.
        shaperFrame.getChangeSupport().addPropertyChangeListener("noseDirectionChanged", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent data) {
                if (getCurrentView() == null) {
                    resetCurrentView();
                }
                if (getCurrentView() == null) {
                    return;
                }
                getCurrentView().setNoseRight(shaperFrame.getNoseRight());
                repaint();
            }
        });
    }
    
    /**
     * Turns the curve into a spline.
     */
    public void setSpline() {
        // Fits a B-spline through the profile's points and switches the curve to use it.
        setSpline(getFrame(), kind);
    }
    
    public void setSpline(IBoardEditor editor, int kind) {
        if(editor.getBoard() == null) return;
        
        if(kind == TOP) {
            ICurve topCurve = editor.getBoard().getTopProfile();
            int size = topCurve.getPoints().size();
            // The top spline is built from every point except the first and last; with 10 points
            // it uses indices 1 to 8, and those become the first and last spline indices.
            topCurve.setSpline(
                    BSpline.makeBSplineFromCurvePoints(
                            topCurve.getPoints().subList(1, size-1)));

            topCurve.setSplineFirstIndex(1);
            topCurve.setSplineLastIndex(size-2);
            topCurve.setUseSpline(true);
            for(Iterator it = topCurve.getSpline().getApexes().iterator(); it.hasNext();) {
                Aku.log.info("" + it.next());
            }
        } else {
            ICurve bottomCurve = editor.getBoard().getBottomProfile();
            // The bottom spline uses every point, from index 0 to size - 1.
            bottomCurve.setSpline(
                    
                    BSpline.makeBSplineFromCurvePoints(bottomCurve.getPoints()));
            bottomCurve.setSplineFirstIndex(0);
            bottomCurve.setSplineLastIndex(bottomCurve.getPoints().size() - 1);
            bottomCurve.setUseSpline(true);
            for(Iterator it = bottomCurve.getSpline().getApexes().iterator(); it.hasNext();) {
                Aku.log.info("" + it.next());
            }
        }
        // Afterwards the curve returned by getCurve, chosen by this panel's kind, recomputes its
        // points from its spline.
        getCurve().adjustFromSpline();
    }
    
    /**
     * Returns null when no board is loaded; most callers check this before drawing or editing.
     */
    public ICurve getCurve() {
        if(getBoard() == null) {
            return null;
        }
        if(kind == TOP) {
            return getBoard().getTopProfile();
        }
        else {
            return getBoard().getBottomProfile();
        }
    }
    
    public ICurve getOppositeCurve() {
        if(getBoard() == null) return null;
        if(kind == BOTTOM) {
            return getBoard().getTopProfile();
        }
        else {
            return getBoard().getBottomProfile();
        }
    }
    

    public double getDrawLength() {
        return getCurve().getLength();
    }
    
    
    private AffineTransform getGhostTransform() {
        // The ghost offset is created lazily as identity and is shared by the arrow-key handler
        // and paint; the 0 key and ghostBoardChanged reset it.
        if(ghostTransform == null) {
            ghostTransform = new AffineTransform();
        }
        return ghostTransform;
    }
    
    /**
     * Layers are painted back to front: background, guides and mouse text first, then the image,
     * fill, original and ghost curves, the edited curve with its points, the axis, thickness,
     * opposite curve, normals and rail, and finally the overlays and centre of mass.
     */
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        
        if(getCurrentView() == null) return;
        
        AffineTransform boardToScreen;
        // The board-to-screen transform is computed once per paint from the current panel size,
        // and every later layer uses it.
        boardToScreen = getCurrentView().getBoardToScreen(getWidth(), getHeight());
        
        frame.setRenderingHints(g2);
        
        paintBackground(g2);
        
        if(getFrame().showHorizontalLine()) {
            paintHorizontalLine(rawLastY, g2);
        }
        //paint image board if it exists and is checked
        if(getCurve() == null && getFrame().showImageBoard() && this.getFrame().getProfileImage() != null) {
            // With no board curve the profile image is drawn untransformed, at its pixel size from
            // the top-left corner.
            g2.drawImage(getFrame().getProfileImage().getImage(),
                    new AffineTransform(1f, 0f, 0f, 1f, 0f, 0f), null);
        }
        paintMouseCoords(g2);
        paintArrows(g2, 1);
        
        drawSplashScreen(g2);
        if(getCurve() == null) return;
        // Above security level 0 only a message is drawn, after the splash screen and before any
        // board geometry.
        if(getFrame().getSecurityLevel() > 0) {
            paintBrxMessage(g2);
            return;
        }
        
        if(getCurrentView() == null) {
            resetCurrentView();
        }
        
        if(getFrame().showImageBoard() && getFrame().getProfileImage() != null) {
            g2.drawImage(getFrame().getProfileImage().getImage(),
                    getImageBoardTransform(), null);
        }
        
        if(Aku.enabled("6") && frame.showSliceAreaProfile()) {
            paintAreaProfile(g2, 1);
        }
        
        if(frame.showBoardFill()) {
            paintShape(boardToScreen.createTransformedShape(this.getProfileShape()), g2);
        }
        
        paintInfoAtX(lastX, getBoard().straightToCurvilinear(lastX), g2, boardToScreen, 1);
        
        // If no new-board event recorded the original curve, the first paint captures it.
        if(originalCurve == null) {
            originalCurve = (ICurve) getCurve().clone();
        }
        if(frame.isOneOne()) {
            paintRuler(g2, boardToScreen.getScaleX());
        }
        
        //previous curve
        if(getFrame().showOriginalBoard()) {
            paintCurveTest(originalCurve, boardToScreen, g2, false, PREVIOUS_CURVE_COLOR);
        }
        
        //ghost board
        if(getBoard().getSecondBoard() != null && getFrame().showGhostBoard()) {
            BoardShape surf = getBoard();
            // Ghost geometry is first moved by the ghost offset in board units and then mapped to
            // screen, because concatenate applies the ghost transform before board-to-screen.
            AffineTransform ghostTransform = (AffineTransform) boardToScreen.clone();
            ghostTransform.concatenate(getGhostTransform());
            paintCurveTest(surf.getSecondBoard().getTopProfile(), ghostTransform, g2, showGhostControlPts, GHOST_CURVE_COLOR);
            paintCurveTest(surf.getSecondBoard().getBottomProfile(), ghostTransform, g2, showGhostControlPts, GHOST_CURVE_COLOR);     
        }
     
         //paint curve
         paintCurveTest(getCurve(), boardToScreen, g2, !showGhostControlPts && getFrame().showPoints());
         
         paintSelectedPoint(g2);
         
         //Paint the guide points in yellow.
         paintGuidePoints(getCurve().getGuidePointSet(), boardToScreen, g2);
         
        //draws alignment line
        g2.setColor(Color.GRAY);
        BoardShape surf = getBoard();
        // Grey reference line along y = 0 from the tail at x = 0 to the nose at the board length.
        Point2D.Double start  = new Point2D.Double(0, 0);
        Point2D.Double middle = new Point2D.Double(surf.getLength(), 0);
        start = (Point2D.Double)boardToScreen.transform(start, null);
        middle = (Point2D.Double)boardToScreen.transform(middle, null);
        g2.draw(new Line2D.Double(start, middle));
       
        //add thickness curve for eye check
      TailNoseCurve profile = getBoard().getThicknessProfile();
      // Plots bottom height plus thickness every 0.2 units from x = 0 until just short of the
      // length; where the thickness data matches the profiles, this line lies on the top curve.
      if(showThickness && profile != null) {
    	  TailNoseCurve profileBottom = getBoard().getBottomProfile();
    	  double  x = 0.0;
    	  double[] pointTransformed = new double[2];
    	  double[] point = new double[]{x, profile.value(x) + profileBottom.value(x)};
    	  // Each point is transformed in place, and the previous screen point is kept as the start
    	  // of the next segment.
    	  boardToScreen.transform(point, 0, point, 0, 1);
    	  for(x = 0.2; x < getBoard().getLength(); x += .2) {
    		  double[] lastPoint = point;
    		  point = new double[]{x, profile.value(x) + profileBottom.value(x)};
    		  boardToScreen.transform(point, 0, point, 0, 1);
    		  g2.draw(new Line2D.Double(lastPoint[0], lastPoint[1], point[0], point[1]));
    	  }
  
      }
      
        //opposite Curve
        paintCurveTest(getOppositeCurve(), boardToScreen, g2, false);
        
        if(drawBotNormals()) {
            paintNormalsTailNoseCurve(g2, boardToScreen, getBottom(), true);
        }
        
        if(drawTopNormals()) {
            paintNormalsTailNoseCurve(g2, boardToScreen, getTop(), false);
        }
  
        //rail profile
        if(getFrame().showRailProfile()) {
            // A bad rail contour turns the rail display off, so later paints do not hit the same
            // exception; the user gets two beeps and a message.
            try {
                g2.setColor(Aku.style.railCurveColor);
                paintRailContour(getBoard().getRailContour(), boardToScreen, g2);
            } catch (BadContourException e) {
                //dealing with crash of bad contours
                getFrame().setShowRailProfile(false);
                getFrame().beep();
                getFrame().beep();
                getFrame().setUserMessage("Bad slices. Use the Slices menu (Bad Pints Check) to fix them");
            }
        }
        paintOverlays(g2);
        paintCenterOfMass(g2, getCurrentView().getBoardToScreen());
    }
    
    /**
     * Passes this panel's curve first and the opposite curve second, so the opposite profile
     * follows whichever one was just edited.
     */
    public void syncProfiles() {
        getBoard().syncProfiles(getCurve(), getOppositeCurve());
    }
    
    /**
     * Stores the board position under the mouse for the status fields and the info readout, then
     * repaints.
     */
    public void mouseMoved(MouseEvent e) {
        
        if(frame.getBoard() == null) return;
        
        if(getCurrentView() == null) {
            resetCurrentView();
        }
        AffineTransform screenToBoard;
        // A cached screen-to-board transform is used once a board-to-screen transform exists;
        // otherwise one is built from the panel size.
        if(getCurrentView().getBoardToScreen() != null) {
            screenToBoard = getCurrentView().getScreenToBoard();
        }
        //just in case
        else {
            screenToBoard =
                getCurrentView().getScreenToBoard(getWidth(), getHeight());
        }
        
        rawLastY = e.getY();
        Point2D boardPoint = screenToBoard.transform(e.getPoint(), null);
        lastX = boardPoint.getX();
        //update status panel
        EditorConstants.UnitType unitType = frame.getUnitType();
        // Feet-and-inches units show x both in feet and in decimal inches; other units go through
        // cmToString. The vertical board value is shown as z, and y is fixed at "0".
        if(unitType == EditorConstants.UnitType.FT_IN || unitType == EditorConstants.UnitType.FT_IN_DEC) {
            xMouse = Conversions.displayLengthFeet(boardPoint.getX());
            xMouseIN = Conversions.displayLengthInchesDecimal(boardPoint.getX());
            zMouse = Conversions.displayInchesDecimal(boardPoint.getY());
        } else {
            xMouse = DimensionsPanel.cmToString(boardPoint.getX(), unitType);
            zMouse = DimensionsPanel.cmToString(boardPoint.getY(), unitType);
        }      
        yMouse = "0";
        repaint();
    }

    public void mousePressed(MouseEvent e) {
        
        // In the normal tool a press clears the key-move flag and any guide point, then selects a
        // point, or else an apex, or else a guide point, whichever is found first.
        switch(frame.getToolState()) {
        case NORMAL:
            if(getCurrentView() == null) {
                resetCurrentView();
            }
            smallMoveMade = false;
            selectedGuidePoint = null;
            selectedPointFromMouse(e, getCurve(), selectedPoint, true);
            if(selectedPoint == null) {
                selectedApexFromMouse(e, getCurve(), getCurrentView(), false);
                if(selectedApex == null) {
                    selectedGuidePointFromMouse(e, getCurve(), getCurrentView());
                }
            }
            //just in case we need to repaint
            repaint();
            break;
        case ZOOM:
            // Zoom records the first corner; mouseDragged tracks the second and mouseReleased
            // applies the rectangle.
            mousePressedPoint = e.getPoint();
            break;
        case ADD_GUIDE_POINT:
            if(getCurrentView() == null) {
                resetCurrentView();
            }
            addGuidePoint(e.getPoint(), getCurve(), getCurrentView());
            repaint();
            break;
        default:
            break;
        }
    }

    /**
     * Drags act only while button 1 is held, and a guide point has priority over a control point,
     * which has priority over an apex.
     */
    public void mouseDragged(MouseEvent e) {
        switch(frame.getToolState()) {
        case NORMAL:
            
            if((e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != MouseEvent.BUTTON1_DOWN_MASK){
                return;
            }
            if(selectedGuidePoint != null) {
                if(getCurrentView() == null) {
                    resetCurrentView();
                }
                //move point
                selectedGuidePoint.getPoint().setLocation(getCurrentView().getScreenToBoard().transform(e.getPoint(), null));
                getFrame().updateGuidePointsDialog();
                repaint();
            }
            else if(selectedPoint != null) {
                if(getCurrentView() == null) {
                    resetCurrentView();
                }
                if(!mouseDragged) {
                    // The snapshot is taken on the first drag event only, and it reaches the undo
                    // stacks only when a valid release happens.
                    mouseDragged = true;
                    previousTopCurve = (ICurve) getTop().clone();
                    previousBottomCurve = (ICurve) getBottom().clone();
                }
                selectedPoint.setLocation(e.getPoint(), getCurrentView());
                syncProfiles();
                //mouse coords
                Point2D boardPoint = getCurrentView().getScreenToBoard().transform(e.getPoint(), null);
                EditorConstants.UnitType unitType = frame.getUnitType();
                xMouse = DimensionsPanel.cmToString(boardPoint.getX(), unitType);
                yMouse = DimensionsPanel.cmToString(boardPoint.getY(), unitType);
                zMouse = "0";
                getFrame().getPointPanel().update();
                repaint();
            }
            else if(selectedApex != null) {
                if(getCurrentView() == null) {
                    resetCurrentView();
                }
                if(!mouseDragged) {
                    mouseDragged = true;
                    previousTopCurve = (ICurve) getTop().clone();
                    previousBottomCurve = (ICurve) getBottom().clone();
                }
                // Apex drags follow the same snapshot and sync steps as point drags.
                selectedApex.setLocation(e.getPoint(), getCurrentView());
                syncProfiles();
                //mouse coords for apex point
                Point2D boardPoint = getCurrentView().getScreenToBoard().transform(e.getPoint(), null);
                EditorConstants.UnitType unitType = frame.getUnitType();
                xMouse = DimensionsPanel.cmToString(boardPoint.getX(), unitType);
                yMouse = DimensionsPanel.cmToString(boardPoint.getY(), unitType);
                zMouse = "0";
                getFrame().getPointPanel().update();
                repaint();
            }
            break;
        case ZOOM:
            mouseDraggedPoint = e.getPoint();
            repaint();
            break;
        default: break;
        }
    }
    
    public void mouseReleased(MouseEvent e) {
        //if clicking while the nose image key is pressed
        if(noseImageKeyPressed && getFrame().getProfileImage() != null && getCurve() != null) {
            if(getCurrentView() == null) {
                resetCurrentView();
            }
            try {
                getFrame().getProfileImage().setNosePosition(
                        getImageBoardTransform().inverseTransform(e.getPoint(), null));
            } catch (NoninvertibleTransformException e1) {}
            setImageBoardTransform();
            repaint();
            return;
        }
          //if clicking while the tail image key is pressed
        if(tailImageKeyPressed && getFrame().getProfileImage() != null && getCurve() != null) {
              if(getCurrentView() == null) {
                  resetCurrentView();
              }
              try {
              getFrame().getProfileImage().setTailPosition(
                      getImageBoardTransform().inverseTransform(e.getPoint(), null));
              } catch(NoninvertibleTransformException me) {
                  
              }
              setImageBoardTransform();
              repaint();
              return;
          }
        //if clicking while the image key is pressed
        if(imageKeyPressed && getFrame().getProfileImage() != null && getCurve() != null) {
        	if(getCurrentView() == null) {
        		resetCurrentView();
        	}
        	try {
        		if(e.getModifiersEx() > 0) {
        			getFrame().getProfileImage().setNosePosition(
                          getImageBoardTransform().inverseTransform(e.getPoint(), null));
        		} else {
        			getFrame().getProfileImage().setTailPosition(
                          getImageBoardTransform().inverseTransform(e.getPoint(), null));
        		}
        	} catch (NoninvertibleTransformException me) {}
        	setImageBoardTransform();
        	repaint();
        	return;
        }
        switch(frame.getToolState()) {
        case NORMAL:
            // Releasing a guide point refreshes its dialog and marks the board modified.
            if(selectedGuidePoint != null) {
                getFrame().updateGuidePointsDialog();
                getFrame().setModified(true);
            }
            if(mouseDragged) {
                mouseDragged = false;
                boolean success = true;
                //roll back if the user folded the curve or dragged off the panel
                if(selectedPoint != null && (!((TailNoseCurve)getCurve()).increasingX() ||
                        1 >= e.getX() || e.getX() >= getWidth() - 1 ||
                        1 >= e.getY() || e.getY() >= getHeight() - 1)) {
                    success = false;
                    if(previousTopCurve != null) {
                        getTop().setPoints(previousTopCurve.getPoints());
                        getBottom().setPoints(previousBottomCurve.getPoints());
                    }
                    unselectPoint();
                    repaint();
                    break;
                }
                //undo redo log
                if(success && previousTopCurve != null) {
                    // Only a valid drag pushes its snapshot, so undo returns to the state before
                    // the whole drag rather than before its last step.
                    topUndoRedo.saveCurve(previousTopCurve);
                    bottomUndoRedo.saveCurve(previousBottomCurve);
                }
                getBoard().setOutlineWidth();
                getBoard().calcThickness();
                getBoard().adjustSlices();
                getFrame().getShaper().getSlicePanel().updateIntermediateSlice();
                // The profiles are synced again after the slices are adjusted and before the
                // bottom is adjusted.
                syncProfiles();
                getBoard().adjustBottom();
                frame.getDimensionsPanel().setTextFields();
            }
            break;
        case ZOOM:
            if(mouseDraggedPoint != null) {
                if(getCurrentView() == null) {
                    resetCurrentView();
                }
                if(getCurrentView() != null) {
                    //keep the aspect ratio of the panel
                    AffineTransform screenToBoard = null;

                    // The dragged rectangle is widened to the panel's aspect ratio, its corners
                    // are mapped to board coordinates, and the new view spans their x values,
                    // centred on the average of their y values.
                    Rectangle2D screenRect = calcZoomRectangleWithCorrectAspectRatio(
                            mousePressedPoint.getX(), mousePressedPoint.getY(),
                            mouseDraggedPoint.getX(), mouseDraggedPoint.getY(),
                            getWidth(), getHeight());
                    double [] startEndPoints = new double[]{screenRect.getX(),
                            screenRect.getY(), screenRect.getX() + screenRect.getWidth(),
                            screenRect.getY() + screenRect.getHeight()};
                    getCurrentView().getScreenToBoard().transform(startEndPoints, 0, startEndPoints, 0, 2);
                    setCurrentView(new View(0, new double[]{startEndPoints[0], startEndPoints[2]}, 
                            (startEndPoints[1] + startEndPoints[3])/2.0, true, frame.getNoseRight()));
                }
            }
            mouseDragged = false;
            mouseDraggedPoint = null;
            // Zoom is a one-shot tool: the tool state returns to its default after each release,
            // whether or not a rectangle was dragged.
            frame.resetToolState();
            repaint();
            break;
        case ADD_POINT:
            if(getCurve() != null) { 
                // The undo snapshot is saved before the point is added, so undo removes it.
                saveCurve();
                addPoint(e.getPoint(), getCurve(), getCurrentView(), false);
            }
            frame.resetToolState();
            break;
        default: break;
        }
    }
    
    AffineTransform getImageBoardTransform() {
        // Rebuilt on every call so it follows the current view and panel size.
        setImageBoardTransform();
       
        return imageBoardTransform;
    }
    
    /**
     * Combines the profile image transform with the current board to screen transform.
     */
    void setImageBoardTransform() {
    	if (getFrame().getProfileImage() != null && getCurve() != null) {
            if(getCurrentView() == null) {
                resetCurrentView();
            }      
           // Works on a clone, so the transform object returned by the image is left unchanged.
           AffineTransform im = (AffineTransform)getFrame().getProfileImage().getTransform(getBoard(), 1).clone();
           
           // Because this is a pre-concatenation, image coordinates are first mapped to board
           // coordinates and then to the screen.
           im.preConcatenate(getCurrentView().getBoardToScreen(getWidth(), getHeight()));
           imageBoardTransform = im;
          } else {
              imageBoardTransform = null;
          }
    }
    
    /**
     * Turns off special zoom, saves the current view as the pan view, then restores the default
     * view.
     */
    public void unzoom() {
        specialZoom = false;
        specialZoomRight = false;
        setPanView(getCurrentView());
        resetCurrentView();
        repaint();
    }
    
    public void saveCurve() {
        // Pushes clones of both profiles together, keeping the two stacks the same depth.
        if(getTop() != null) {
            topUndoRedo.saveCurve((ICurve) getTop().clone());
            bottomUndoRedo.saveCurve((ICurve) getBottom().clone());
        }
    }
    
    public void setFocusPolicy() {
        
    }
    
    public UndoRedo getTopUndoRedo() {
        return topUndoRedo;
    }
    
    public UndoRedo getBottomUndoRedo() {
        return bottomUndoRedo;
    }
    
    /**
     * Returns the top profile of the board.
     */
    public final TailNoseCurve getTop() {
        // Both accessors expect a loaded board.
        return getBoard().getTopProfile();
    }
    
    /**
     * Returns the bottom profile of the board.
     */
    public final TailNoseCurve getBottom() {
        return getBoard().getBottomProfile();
    }
    
    /**
     * Move to the previous state of the top and bottom curves and make
     * sure the other drawing panels are also update.
     */
    public void undoLastMove() {
        // Each stack is given the current curve and returns the curve to restore, whose points are
        // copied into both profiles, so top and bottom step back together. Selection and snapshots
        // are cleared so a stale drag state cannot be restored.
        ICurve topCurve = topUndoRedo.getUndoCurve(getTop());
        ICurve bottomCurve = bottomUndoRedo.getUndoCurve(getBottom());
        getTop().setPoints(topCurve.getPoints());
        getBottom().setPoints(bottomCurve.getPoints());
        unselectPoint();
        previousTopCurve = null;
        previousBottomCurve = null;
        getBoard().setOutlineWidth();
        getBoard().adjustSlices();
        getFrame().getShaper().getSlicePanel().updateIntermediateSlice();
        getBoard().calcThickness();
        // After the points change, the derived data is rebuilt and the volume is zeroed.
        getBoard().zeroOutVolume();
        frame.getDimensionsPanel().setTextFields();
        repaint();
        
    }
    /**
     * Move to the next state of the top and bottom curves and make
     * sure the other drawing panels are also update.
     */
    public void redoLastMove() {
        // Mirrors undoLastMove using the redo side of both stacks, with the same clearing and
        // rebuilding afterwards.
        ICurve topCurve = topUndoRedo.getRedoCurve(getTop());
        ICurve bottomCurve = bottomUndoRedo.getRedoCurve(getBottom());
        getTop().setPoints(topCurve.getPoints());
        getBottom().setPoints(bottomCurve.getPoints());
        unselectPoint();
        previousTopCurve = null;
        previousBottomCurve = null;
        
        getBoard().setOutlineWidth();
        getBoard().adjustSlices();
        getFrame().getShaper().getSlicePanel().updateIntermediateSlice();
        getBoard().calcThickness();
        getBoard().zeroOutVolume();
        frame.getDimensionsPanel().setTextFields();
        repaint();
        }
}
