/*
 * Draws a surfboard's curves and measurements in Swing and turns mouse and key input into edits of
 * those curves; it is the shared abstract base of the editor's outline, profile, slice and machine
 * panels. Each painter takes an AffineTransform from board units to screen pixels, usually from a
 * View, and draws Bézier curves, labels, guide points, an area profile and a cached checkerboard
 * background. Hit tests compare mouse pixels with the curves' cached transformed points, which the
 * paint methods refresh, and store the result in selectedPoint, selectedApex or
 * selectedGuidePoint. The inner SelectedPoint and SelectedApex classes map a dragged screen
 * position back to board units, clamp it per curve and write it into the curve.
 */
package hui.surf.editor;

import hui.surf.board.BoardShape;
import hui.surf.board.geom.BottomRailContour;
import hui.surf.board.geom.BottomRailCurve;
import hui.surf.board.geom.Contours;
import hui.surf.board.geom.ProfileContour;
import hui.surf.board.geom.Slice;
import hui.surf.board.geom.TailNoseCurve;
import hui.surf.core.Aku;
import hui.surf.core.AkuPrefsEnum;
import hui.surf.geom.BSpline;
import hui.surf.geom.CurvePoint;
import hui.surf.geom.GuidePoint;
import hui.surf.geom.GuidePointSet;
import hui.surf.geom.ICurve;
import hui.surf.util.ControlPoint;
import hui.surf.util.Conversions;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.VolatileImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;

/**
 * Subclasses must supply setFocusPolicy, which the constructor calls, and may override the empty
 * hooks (mouse handlers, undo, zoom, rulers). The Printable implementation reports no pages.
 */
public abstract class DrawPanel extends JPanel implements MouseListener, MouseMotionListener, Printable {
    JLabel x, y, z;
    JTextField xVal, yVal, zVal;
    /**
     * Panel and orientation codes. They are passed as the type or orientation argument to
     * setPanLeftRight, getShape, paintFootMarkInfo and paintInfoAtX, which branch on them;
     * getPanelType returns -1 in this class, which matches none of them.
     */
    public static final int OUTLINE = 0;
    public static final int PROFILE = 1;
    public static final int SLICES = 2;
    public static final int MACHINE = 3;
    /**
     * The mouse coordinate strings are tested against this constant with ==, so clearing them must
     * assign this constant or another literal "" (literals are interned); an empty string built at
     * run time would not count as empty.
     */
    public static final String EMPTY_STRING = "";
    /**
     * These colours are static final, so they are read from Aku.style once, when the class loads,
     * and later style changes do not reach them.
     */
    public static final Color MAIN_COLOR = Aku.style.mainControlPointColor;
    public static final Color CONTROL1_COLOR = Aku.style.controlPoint1Color;
    public static final Color CONTROL2_COLOR = Aku.style.controlPoint2Color;
    public static final Color APEX_COLOR = Color.CYAN;
    public static final Color PREVIOUS_CURVE_COLOR = Aku.style.previousCurveColor;
    public static final Color GHOST_CURVE_COLOR = Aku.style.ghostCurveColor;
    public static final Color CENTER_OF_MASS_COLOR = Aku.style.centerOfMassColor;
    /**
     * Factor handed to Utils.adjustColor to make the darker checkerboard tiles from the panel
     * background.
     */
    float backgroundPatternDarkenFactor = 0.95f;
    /**
     * Side of one checkerboard tile in pixels.
     */
    final int backgroundPatternTileSize = 10;


    protected ShaperFrame2 frame;
    protected double windowHeight;
    protected double windowWidth;
    /**
     * View whose board-to-screen transform the hit tests and point-adding code use;
     * nullCurrentView clears it.
     */
    protected View currentView;
    protected View fullView;
    protected View panView;
    /**
     * Mouse position texts shown by paintMouseCoords. All three of xMouse, yMouse and zMouse must
     * be non-empty for anything to be shown; xMouseIN holds the inches part of X and is appended
     * only for units that are not metric.
     */
    String xMouse = EMPTY_STRING;
    String xMouseIN = EMPTY_STRING;
    String yMouse = EMPTY_STRING;
    String zMouse = EMPTY_STRING;
    protected double windowWidthBoardUnits;
    protected double scaleFactor;
    protected double xTranslate, yTranslate;
    /**
     * Point picked by selectedPointFromMouse, rollThroughControlPoints, rollThroughBluePoints or
     * selectPoint. It is cleared by unselectPoint and by paintMouseCoords when no board is loaded.
     */
    protected SelectedPoint selectedPoint;
    /**
     * Apex found by the last selectedApexFromMouse call, or null.
     */
    protected SelectedApex selectedApex;
    /**
     * Guide point found by the last selectedGuidePointFromMouse call; the "Flip guide point" menu
     * item acts on whatever this holds when the item is chosen.
     */
    protected GuidePoint selectedGuidePoint;
    protected boolean smallMoveMade;
    protected ICurve previousCurve;
    protected ICurve originalCurve;
    protected UndoRedo undoRedo;

    /**
     * Screen-space corners of a zoom drag. paintZoomRect needs both to be non-null, and
     * calcZoomRectangle reads both without a null check.
     */
    protected boolean mouseDragged;
    protected Point2D mousePressedPoint;
    protected Point2D mouseDraggedPoint;
    protected Rectangle boundsRectangle = new Rectangle();
    protected boolean specialZoom = false;
    protected boolean specialZoomRight = false;
    /**
     * Default for specialZoomFactor, which starts at the same 1.02.
     */
    protected static final double defaultSpecialZoomFactor = 1.02;
    protected double specialZoomFactor = 1.02;
    protected boolean showGhostControlPts = false;
    protected boolean imageKeyPressed = false;
    protected boolean noseImageKeyPressed = false;
    protected boolean tailImageKeyPressed = false;
    protected boolean showDimensionPanel = true;
    protected boolean showBackgroundPattern = true;
    protected AffineTransform imageBoardTransform;


    // holds only the changes, like translations, relative to the board transform
    protected AffineTransform ghostTransform;
    protected Point2D ghostTransformPt;

    float boardGradientStartFraction = 1f / 6f;
    float boardGradientEndFraction = 5f / 6f;
    float boardGradientStartColorFactor = 0.85f;
    float boardGradientEndColorFactor = 1.05f;

    // generated lazily and regenerated when lost, too small or the background changes
    private VolatileImage backgroundPattern;
    /**
     * One transform shared by every DrawPanel and by the static painters. Each use first
     * overwrites it with setTransform and then concatenates the curve's symmetry, so it carries no
     * state from one call to the next.
     */
    private static AffineTransform symmetry = new AffineTransform();

    /**
     * The background is set before the listeners are added. setFocusPolicy is then called from
     * this constructor, so a subclass's version runs before that subclass's own field initialisers
     * and must not depend on them.
     */
    public DrawPanel(ShaperFrame2 frame) {
        this.frame = frame;
        selectedPoint = null;
        setBackground(Aku.style.drawPanelBackgroundColor);
        addMouseListener(this);
        addMouseMotionListener(this);
        setFocusable(true);
        setFocusPolicy();
    }

    /**
     * Called once from the constructor; see the note there about initialisation order.
     */
    public abstract void setFocusPolicy();

    public View getCurrentView() {
        return currentView;
    }

    public void setCurrentView(View view) {
        currentView = view;
    }

    public View getPanView() {
        return panView;
    }

    public void setPanView(View view) {
        panView = view;
    }

    /**
     * -1 matches none of OUTLINE, PROFILE, SLICES or MACHINE.
     */
    public int getPanelType() {
        return -1;
    }

    public boolean isShowDimensionPanel() {
        return showDimensionPanel;
    }

    public void setShowDimensionPanel(boolean showDimensionPanel) {
        this.showDimensionPanel = showDimensionPanel;
    }

    public void setShowBackgroundPattern(boolean showBackgroundPattern) {
        this.showBackgroundPattern = showBackgroundPattern;
    }

    public boolean getShowBackgroundPattern() {
        return showBackgroundPattern;
    }

    /**
     * Centres the splash image on the panel; for example an 800-pixel-wide panel and a 200-pixel
     * image give a left edge of 400 - 100 = 300. Nothing is drawn when the frame has no image.
     */
    protected void drawSplashScreen(Graphics2D g2D) {
        Image img = getFrame().getSplashImage();
        if (img != null) {
            g2D.drawImage(img, getWidth() / 2 - img.getWidth(null) / 2, getHeight() / 2 - img.getHeight(null) / 2, null);
        }
    }

    public void nullCurrentView() {
        currentView = null;
    }

    /**
     * Refreshes the point panel so it no longer shows the values of the old selection.
     */
    public void unselectPoint() {
        selectedPoint = null;
        getFrame().getPointPanel().update();
    }

    public SelectedPoint getSelectedPoint() {
        return selectedPoint;
    }

    public ShaperFrame2 getFrame() {
        return frame;
    }

    public Shaper getShaper() {
        return frame.getShaper();
    }

    public BoardShape getBoard() {
        return frame.getBoard();
    }

    public double getScaleFactor() {
        return scaleFactor;
    }

    public double getWindowWidthBoardUnits() {
        return windowWidthBoardUnits;
    }

    public void setWindowWidthBoardUnits(double windowWidthBoardUnits) {
        this.windowWidthBoardUnits = windowWidthBoardUnits;
    }

    /**
     * Empty hook; this class does nothing with the value.
     */
    public void neutralizeZoomAlignment(boolean value) {
    }

    // Panning keeps the span of the current view and moves it to one end of the board.
    // screenLeft is flipped when the nose is not on the right.
    protected View setPanLeftRight(boolean screenLeft, View currentView, int type) {
        // Returns null when there is no view, no board, or, for SLICES, no current slice, so
        // callers must handle a missing view.
        if (currentView == null) return null;
        BoardShape board = getFrame().getBoard();
        if (board == null) return null;

        // Turning the direction round when the nose is on the left makes "screen left" always mean
        // the same board end on screen.
        if (!currentView.getNoseRight()) screenLeft = !screenLeft;
        // Only the outline view is rebuilt without keeping zoom. The machine view passes 0.25 as
        // View's vertical argument; every other type passes 0.
        boolean keepZoom = true;
        if (type == DrawPanel.OUTLINE) keepZoom = false;
        double vertical = 0;
        if (type == DrawPanel.MACHINE) vertical = 0.25;
        // The new view keeps this span and only moves it to one end. For example, a range of 20 to
        // 80 gives dx = 60.
        double dx = currentView.range[1] - currentView.range[0];
        // Slices are panned across the slice rather than along the board. The margin is 2% of the
        // half width: with half width 28, slice length 28 and dx 20, screen left gives 8.56 to
        // 28.56 and the other side gives -0.56 to 19.44. This branch builds its View without the
        // noseRight argument.
        if (type == DrawPanel.SLICES) {
            Slice slice = getFrame().getShaper().getSlicePanel().getSlice();
            if (slice == null) return null;
            double halfWidth = board.getWidth() / 2.;
            if (screenLeft) {
                double xHi = 0.02 * halfWidth + slice.getLength();
                double xLow = xHi - dx;
                return new View(0, new double[]{xLow, xHi}, currentView.value, true, 0.25);
            } else {
                double xLow = -0.02 * halfWidth;
                double xHi = xLow + dx;
                return new View(0, new double[]{xLow, xHi}, currentView.value, true, 0.25);
            }
        }

        // The board margin is 2% of its length. With length 180 and dx 60, screen left gives xHi =
        // 183.6 and xLow = 123.6; the other side gives -3.6 to 56.4.
        double length = board.getLength();
        if (screenLeft) {
            double xHi = 1.02 * length;
            double xLow = xHi - dx;
            return new View(0, new double[]{xLow, xHi}, currentView.value, keepZoom, vertical, currentView.getNoseRight());
        } else {
            double xLow = -0.02 * length;
            double xHi = xLow + dx;
            return new View(0, new double[]{xLow, xHi}, currentView.value, keepZoom, vertical, currentView.getNoseRight());
        }
    }

    public View getDefaultView() {
        return getDefaultView(false, false);
    }

    public View getDefaultView(boolean fix) {
        return getDefaultView(fix, false);
    }

    /**
     * Returns null without a board. The range runs from 5% before the tail to 5% past the nose, so
     * a 200-long board gives -10 to 210. The nose is placed right unless alignAccordingToFrame
     * asks the frame, and fix is passed to View unchanged.
     */
    public View getDefaultView(boolean fix, boolean alignAccordingToFrame) {
        if (getBoard() == null) return null;
        boolean noseRight = true;

        if (alignAccordingToFrame) noseRight = frame.getNoseRight();
        double length = getBoard().getLength();
        return new View(0, new double[]{-0.05 * length, length * 1.05}, 0, fix, noseRight);
    }

    /**
     * Spans 1.2 half-widths on each side of the centre, so a width of 56 gives -33.6 to 33.6; this
     * leaves room for the slice and its mirrored half.
     */
    public View getDefaultSliceView() {
        if (getBoard() == null) return null;
        double width = getBoard().getWidth() / 2.;
        return new View(0, new double[]{-1.2 * width, width * 1.2}, 0, true, 0.25);
    }

    /**
     * Uses the blank's length when a blank is set, otherwise the board's, with 10% margins: length
     * 200 gives -20 to 220.
     */
    public View getDefaultMachineView() {
        BoardShape board = getBoard();
        if (board == null) return null;
        double length;
        if (board.getBlank() == null) length = board.getLength();
        else length = board.getBlank().getLength();
        return new View(0, new double[]{-0.1 * length, length * 1.1}, 0, true, 0.25);
    }


    /**
     * Builds one path: the top list is traced forward, then the bottom list, which callers pass
     * already reversed. Each forward segment from point k to k+1 uses k's control2 and k+1's
     * control1; in the reversed list, previous is the later original point, so the segment uses
     * its control1 and the current point's control2. Both lists must be non-empty, since get(0) is
     * read.
     */
    private Shape getShape(List<CurvePoint> topPts, List<CurvePoint> bottomPts, int type) {
        GeneralPath path = new GeneralPath();
        int yFactor = 1;
        int xFactor = 1;
        // OUTLINE mirrors the return pass across the x axis so the half-outline becomes the full
        // plan shape. SLICES mirrors across the y axis, giving the other half of the slice.
        // PROFILE draws the separate bottom profile as it is.
        if (type == OUTLINE) yFactor = -1;
        if (type == SLICES) xFactor = -1;

        // The path has a single moveTo and is never closed. Graphics2D.fill closes it implicitly,
        // and the return pass starts from wherever the top pass ended, because no line is drawn to
        // bottomPts' first point.
        CurvePoint previous = topPts.get(0);
        path.moveTo((float) previous.getMain().getX(), (float) previous.getMain().getY());

        int length = topPts.size();
        for (int i = 1; i < length; i++) {
            CurvePoint current = topPts.get(i);
            path.curveTo(
                    (float) previous.getControl2().getX(), (float) previous.getControl2().getY(),
                    (float) current.getControl1().getX(), (float) current.getControl1().getY(),
                    (float) current.getMain().getX(), (float) current.getMain().getY());
            previous = current;
        }

        // For outline and slice the first return point is the mirror of the last top point; for
        // profile it is the bottom profile's last point, and the curves are expected to meet
        // there.
        previous = bottomPts.get(0);
        length = bottomPts.size();
        for (int i = 1; i < length; i++) {
            CurvePoint current = bottomPts.get(i);
            path.curveTo(
                    xFactor * (float) previous.getControl1().getX(), yFactor * (float) previous.getControl1().getY(),
                    xFactor * (float) current.getControl2().getX(), yFactor * (float) current.getControl2().getY(),
                    xFactor * (float) current.getMain().getX(), yFactor * (float) current.getMain().getY());
            previous = current;
        }
        return path;
    }

    public Shape getOutlineShape() {
        List<CurvePoint> topPts = getBoard().getOutline().getPoints();
        List<CurvePoint> bottomPts = new ArrayList<>(topPts); // topPts is used again so make a copy of it
        Collections.reverse(bottomPts);
        return getShape(topPts, bottomPts, OUTLINE);
    }

    public Shape getSliceShape(Slice currentSlice) {
        List<CurvePoint> topPts = currentSlice.getPoints();
        List<CurvePoint> bottomPts = new ArrayList<>(topPts); // topPts is used again so make a copy of it
        Collections.reverse(bottomPts);
        return getShape(topPts, bottomPts, SLICES);
    }

    public Shape getProfileShape() {
        List<CurvePoint> topPts = getBoard().getTopProfile().getPoints();
        // The profile shape joins two curves, the top profile and the reversed bottom profile, and
        // neither is mirrored.
        List<CurvePoint> bottomPts = new ArrayList<>(getBoard().getBottomProfile().getPoints());
        Collections.reverse(bottomPts);
        return getShape(topPts, bottomPts, PROFILE);
    }

    /**
     * The fill colour is read from the preferences on every call, so a preference change shows at
     * the next repaint.
     */
    public void paintShape(Shape shape, Graphics2D g2D) {
        g2D.setColor(AkuPrefsEnum.BOARD_FILL_COLOR.getColor(Aku.prefs));
        g2D.fill(shape);
    }

    // This is needed for Printable
    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
        return Printable.NO_SUCH_PAGE;
    }


    /**
     * Draws the selection only while the frame shows control points, the same switch that enables
     * picking in selectedPointFromMouse.
     */
    protected void paintSelectedPoint(Graphics2D g2D) {
        if (getFrame().showPoints() && selectedPoint != null)
            selectedPoint.paint(g2D);
    }


    /**
     * The centre of mass is a length position, so it is drawn on the stringer line (board y = 0)
     * as a dot 6 pixels across.
     */
    protected void paintCenterOfMass(Graphics2D g2D, AffineTransform boardToScreen) {
        if (!getFrame().showCenterOfMass()) return;
        Point2D screenPt = boardToScreen.transform(new Point2D.Double(getBoard().getCenterOfMass(), 0), null);
        int size = 3;
        int x = (int) screenPt.getX();
        int y = (int) screenPt.getY();
        g2D.setColor(CENTER_OF_MASS_COLOR);
        g2D.fillArc(x - size, y - size, 2 * size, 2 * size, 0, 360);
    }

    /**
     * y is already a screen coordinate; the line spans the whole panel width.
     */
    public void paintHorizontalLine(double y, Graphics2D g2D) {
        g2D.setColor(Color.RED);
        double x1 = 0;
        double x2 = getWidth();
        Point2D.Double p1 = new Point2D.Double(x1, y);
        Point2D.Double p2 = new Point2D.Double(x2, y);
        Line2D.Double line = new Line2D.Double(p1, p2);
        g2D.draw(line);
    }


    /**
     * stringWidth is an int, so the half width is rounded down: a 41-pixel text is shifted left by
     * 20.
     */
    protected void drawStringCentered(String text, Graphics2D g2D, FontMetrics fontMetrics,
                                      float x, float y) {
        g2D.drawString(text, x - fontMetrics.stringWidth(text) / 2, y);
    }


    /**
     * These four methods read or write the switches held by the slice panel, so every panel sees
     * the same blade-line settings.
     */
    public boolean drawTopNormals() {
        return getFrame().getShaper().getSlicePanel().isDrawTopBladeLines();
    }


    public boolean drawBotNormals() {
        return getFrame().getShaper().getSlicePanel().isDrawBotBladeLines();
    }


    public void setDrawTopNormals(boolean drawTopNormals) {
        getFrame().getShaper().getSlicePanel().setDrawTopNormals(drawTopNormals);
    }


    public void setDrawBotNormals(boolean drawBotNormals) {
        getFrame().getShaper().getSlicePanel().setDrawBotNormals(drawBotNormals);
    }

    public void paintNormalsTailNoseCurve(Graphics2D g2D, AffineTransform boardToScreen, ICurve curve, boolean top) {
        paintNormalsTailNoseCurve(g2D, boardToScreen, curve, top, false);
    }

    /**
     * Empty in this class; the five-argument overload above forwards here.
     */
    public void paintNormalsTailNoseCurve(Graphics2D g2D, AffineTransform boardToScreen, ICurve curve, boolean top, boolean addColor) {
    }


    /**
     * Writes the measurements at the fixed stations (1 and 2 feet from each end, the tail and
     * nose, and on the outline one more station) in four text rows along the bottom of the panel,
     * and joins each station to its column with a leader line. It returns early when foot marks
     * are OFF, when there is no transform, or when the orientation is neither PROFILE nor OUTLINE.
     */
    public void paintFootMarkInfo(Graphics2D g2D,
                                  AffineTransform boardToScreen,
                                  int orientation) {
        ShaperFrame2.FootMarksState state = getFrame().getFootMarksState();
        if (state.equals(ShaperFrame2.FootMarksState.OFF)) return;
        if (boardToScreen == null) return;
        if (orientation != PROFILE && orientation != OUTLINE) return;

        // In SL mode the stations are straight-line distances along the length axis. Otherwise
        // they are distances along the curve, which curvilinearToStraight turns into length
        // positions.
        boolean straightLineMeasure = ShaperFrame2.FootMarksState.SL.equals(state);
        BoardShape board = getBoard();
        // actual foot marks
        double feetCentimeters = Conversions.convertFTToCM(1.0);
        double oneFootSL = (straightLineMeasure) ? feetCentimeters : board.curvilinearToStraight(feetCentimeters);
        double twoFootSL = (straightLineMeasure) ? 2 * feetCentimeters : board.curvilinearToStraight(2 * feetCentimeters);

        // Extra station taken from the second entry of getOutlineWidthArray; it is labelled "x:"
        // and drawn only on the outline.
        double west = board.getOutlineWidthArray()[1];
        // Stations measured from the nose end. In SL mode on a 182.88 board they fall at 152.4 and
        // 121.92. Otherwise the curve length (getCurvLength(true)) minus one or two feet is
        // converted back to a length position.
        double fromEastOne = (straightLineMeasure) ? board.getLength() - feetCentimeters : board.curvilinearToStraight(board.getCurvLength(true) - feetCentimeters);
        double fromEastTwo = (straightLineMeasure) ? board.getLength() - 2 * feetCentimeters : board.curvilinearToStraight(board.getCurvLength(true) - 2 * feetCentimeters);

        double length = board.getLength();
        Point2D.Double pt = new Point2D.Double(0, 0);
        // Only the screen x of each station is needed; one scratch point is reused and overwritten
        // by every transform call.
        double originX = boardToScreen.transform(pt, pt).getX();
        pt.setLocation(length, 0);
        double endX = boardToScreen.transform(pt, pt).getX();
        pt.setLocation(oneFootSL, 0);
        double oneFootSLX = boardToScreen.transform(pt, pt).getX();
        pt.setLocation(twoFootSL, 0);
        double twoFootSLX = boardToScreen.transform(pt, pt).getX();
        pt.setLocation(west, 0);
        double westX = boardToScreen.transform(pt, pt).getX();
        pt.setLocation(fromEastOne, 0);
        double fromEastOneX = boardToScreen.transform(pt, pt).getX();
        pt.setLocation(fromEastTwo, 0);
        double fromEastTwoX = boardToScreen.transform(pt, pt).getX();


        Color elsColor = Aku.style.lengthColor;
        Color etsColor = Aku.style.thicknessColor;
        Color ewsColor = Aku.style.widthColor;
        Color ersColor = Aku.style.rockerColor;

        // Rows are one font height apart and start 2 + 4 rows above the bottom edge. With height
        // 600 and font height 15, fvs = 538 and the rows sit at 538, 553, 568 and 583. small, one
        // row higher at 523, is where the leader lines end.
        FontMetrics metrics = g2D.getFontMetrics();
        float fontH = (float) metrics.getHeight();
        float fvs = (float) getHeight() - (2 + 4 * fontH);
        float small = fvs - fontH;

        EditorConstants.UnitType units = frame.getDimensionsPanel().getUnitType();
        g2D.setColor(elsColor);

        // Kept empty, so every value is drawn with no prefix.
        String etText = "";
        drawStringCentered("1' " + (straightLineMeasure ? "SL" : "OC"), g2D, metrics, (float) oneFootSLX, fvs);
        drawStringCentered("2' " + (straightLineMeasure ? "SL" : "OC"), g2D, metrics, (float) twoFootSLX, fvs);
        if (orientation == OUTLINE) drawStringCentered("x: " + DimensionsPanel.cmToString3(west, units), g2D, metrics, (float) westX, fvs);
        drawStringCentered("-1' " + (straightLineMeasure ? "SL" : "OC"), g2D, metrics, (float) fromEastOneX, fvs);
        drawStringCentered("-2' " + (straightLineMeasure ? "SL" : "OC"), g2D, metrics, (float) fromEastTwoX, fvs);

        // widths
        g2D.setColor(ewsColor);
        // The tail-end width is taken 0.2 in from the tail rather than at 0. The tail and nose
        // values are drawn one row above the row used for the same quantity at the foot stations.
        drawStringCentered(etText + DimensionsPanel.cmToString3(board.width(0.2), units), g2D, metrics, (float) originX, fvs);
        // The nose-end width and thickness are taken at the x of the second-to-last top profile
        // point, capped just short of the length. The profile therefore needs at least two points.
        List<CurvePoint> pts = board.getTopProfile().getPoints();
        int size = pts.size();
        double xp = pts.get(size - 2).getMain().getX();
        double wAtXp = Math.min(board.getLength() - .0004, xp);
        drawStringCentered(etText + DimensionsPanel.cmToString3(board.width(wAtXp), units), g2D, metrics, (float) endX, fvs);

        // The second row holds the widths at the stations and the thickness at the tail and nose.
        fvs += fontH;
        drawStringCentered(etText + DimensionsPanel.cmToString3(board.width(oneFootSL), units), g2D, metrics, (float) oneFootSLX, fvs);
        drawStringCentered(etText + DimensionsPanel.cmToString3(board.width(twoFootSL), units), g2D, metrics, (float) twoFootSLX, fvs);
        if (orientation == OUTLINE) drawStringCentered(etText + DimensionsPanel.cmToString3(board.width(west), units), g2D, metrics, (float) westX, fvs);
        drawStringCentered(etText + DimensionsPanel.cmToString3(board.width(fromEastTwo), units), g2D, metrics, (float) fromEastTwoX, fvs);
        drawStringCentered(etText + DimensionsPanel.cmToString3(board.width(fromEastOne), units), g2D, metrics, (float) fromEastOneX, fvs);

        // The tail thickness is read at the second top profile point's x.
        xp = pts.get(1).getMain().getX();
        xp = Math.max(4e-5, xp); // otherwise thickness is zero
        g2D.setColor(etsColor);
        drawStringCentered(etText + DimensionsPanel.cmToString3(board.thickness(xp), units), g2D, metrics, (float) originX, fvs);
        drawStringCentered(etText + DimensionsPanel.cmToString3(board.thickness(wAtXp), units), g2D, metrics, (float) endX, fvs);

        fvs += fontH;
        drawStringCentered(etText + DimensionsPanel.cmToString3(board.thickness(oneFootSL), units), g2D, metrics, (float) oneFootSLX, fvs);
        drawStringCentered(etText + DimensionsPanel.cmToString3(board.thickness(twoFootSL), units), g2D, metrics, (float) twoFootSLX, fvs);
        if (orientation == OUTLINE) drawStringCentered(etText + DimensionsPanel.cmToString3(board.thickness(west), units), g2D, metrics, (float) westX, fvs);
        drawStringCentered(etText + DimensionsPanel.cmToString3(board.thickness(fromEastTwo), units), g2D, metrics, (float) fromEastTwoX, fvs);
        drawStringCentered(etText + DimensionsPanel.cmToString3(board.thickness(fromEastOne), units), g2D, metrics, (float) fromEastOneX, fvs);

        g2D.setColor(ersColor);

        // The third row ends with the rocker at the tail (x = 0) and at the nose (x = length); the
        // fourth row holds the rocker at the stations.
        drawStringCentered(etText + DimensionsPanel.cmToString3(board.rocker(0), units), g2D, metrics, (float) originX, fvs);
        drawStringCentered(etText + DimensionsPanel.cmToString3(board.rocker(board.getLength()), units), g2D, metrics, (float) endX, fvs);

        fvs += fontH;
        drawStringCentered(etText + DimensionsPanel.cmToString3(board.rocker(oneFootSL), units), g2D, metrics, (float) oneFootSLX, fvs);
        drawStringCentered(etText + DimensionsPanel.cmToString3(board.rocker(twoFootSL), units), g2D, metrics, (float) twoFootSLX, fvs);
        if (orientation == OUTLINE) drawStringCentered(etText + DimensionsPanel.cmToString3(board.rocker(west), units), g2D, metrics, (float) westX, fvs);
        drawStringCentered(etText + DimensionsPanel.cmToString3(board.rocker(fromEastTwo), units), g2D, metrics, (float) fromEastTwoX, fvs);
        drawStringCentered(etText + DimensionsPanel.cmToString3(board.rocker(fromEastOne), units), g2D, metrics, (float) fromEastOneX, fvs);


        // Outline leader lines run in the length colour from the rail point at +halfWidth down to
        // the text rows. The width colour set before each of them is replaced at once by the
        // length colour.
        if (orientation == OUTLINE) {
            Point2D.Double origin = new Point2D.Double(0, 0);
            boardToScreen.transform(origin, origin);
            g2D.setColor(elsColor);
            g2D.draw(new Line2D.Double(origin, new Point2D.Double(originX, small)));
            Point2D.Double end = new Point2D.Double(board.getLength(), 0);
            boardToScreen.transform(end, end);
            g2D.setColor(elsColor);
            g2D.draw(new Line2D.Double(end, new Point2D.Double(endX, small)));

            // halfWidth is the distance from the stringer to the rail, so (x, ±halfWidth) are the
            // two rail points at that station.
            double width1 = board.halfWidth(oneFootSL);
            Point2D.Double p1 = new Point2D.Double(oneFootSL, width1);
            Point2D.Double p2 = new Point2D.Double(oneFootSL, -width1);
            boardToScreen.transform(p1, p1);
            boardToScreen.transform(p2, p2);
            g2D.setColor(ewsColor);
            g2D.setColor(elsColor);
            g2D.draw(new Line2D.Double(p1, new Point2D.Double(oneFootSLX, small)));
            double width2 = board.halfWidth(twoFootSL);
            p1 = new Point2D.Double(twoFootSL, width2);
            p2 = new Point2D.Double(twoFootSL, -width2);
            boardToScreen.transform(p1, p1);
            boardToScreen.transform(p2, p2);
            g2D.setColor(ewsColor);
            g2D.setColor(elsColor);
            g2D.draw(new Line2D.Double(p1, new Point2D.Double(twoFootSLX, small)));
            width1 = board.halfWidth(west);
            p1 = new Point2D.Double(west, width1);
            p2 = new Point2D.Double(west, -width1);
            boardToScreen.transform(p1, p1);
            boardToScreen.transform(p2, p2);
            g2D.setColor(ewsColor);
            g2D.setColor(elsColor);
            g2D.draw(new Line2D.Double(p1, new Point2D.Double(westX, small)));
            width2 = board.halfWidth(fromEastTwo);
            p1 = new Point2D.Double(fromEastTwo, width2);
            p2 = new Point2D.Double(fromEastTwo, -width2);
            boardToScreen.transform(p1, p1);
            boardToScreen.transform(p2, p2);
            g2D.setColor(ewsColor);
            g2D.setColor(elsColor);
            g2D.draw(new Line2D.Double(p1, new Point2D.Double(fromEastTwoX, small)));
            width2 = board.halfWidth(fromEastOne);
            p1 = new Point2D.Double(fromEastOne, width2);
            p2 = new Point2D.Double(fromEastOne, -width2);
            boardToScreen.transform(p1, p1);
            boardToScreen.transform(p2, p2);
            g2D.setColor(ewsColor);
            g2D.setColor(elsColor);
            g2D.draw(new Line2D.Double(p1, new Point2D.Double(fromEastOneX, small)));

        } else {
            // 0 case
            double x = 0;
            // At the tail and nose only the rocker line (from y = 0 up to the rocker) and the
            // leader are drawn; the stations also get a thickness line from the rocker up to
            // height(x).
            Point2D.Double p = new Point2D.Double(x, board.rocker(x));
            Point2D.Double q = new Point2D.Double(x, 0);
            boardToScreen.transform(p, p);
            boardToScreen.transform(q, q);
            g2D.setColor(elsColor);
            g2D.draw(new Line2D.Double(q, new Point2D.Double(originX, small)));
            g2D.setColor(ersColor);
            g2D.draw(new Line2D.Double(q, p));
            // board length
            x = board.getLength();
            p = new Point2D.Double(x, board.rocker(x));
            q = new Point2D.Double(x, 0);
            boardToScreen.transform(p, p);
            boardToScreen.transform(q, q);
            g2D.setColor(elsColor);
            g2D.draw(new Line2D.Double(q, new Point2D.Double(endX, small)));
            g2D.setColor(ersColor);
            g2D.draw(new Line2D.Double(q, p));
            // oneFootSL
            x = oneFootSL;
            p = new Point2D.Double(x, board.rocker(x));
            // height(x) is taken as the deck height at x, so the rocker-to-height segment shows
            // the thickness at that station.
            Point2D.Double p2 = new Point2D.Double(x, board.height(x));
            q = new Point2D.Double(x, 0);
            boardToScreen.transform(p, p);
            boardToScreen.transform(p2, p2);
            boardToScreen.transform(q, q);
            g2D.setColor(elsColor);
            g2D.draw(new Line2D.Double(q, new Point2D.Double(oneFootSLX, small)));
            g2D.setColor(etsColor);
            g2D.draw(new Line2D.Double(p, p2));
            g2D.setColor(ersColor);
            g2D.draw(new Line2D.Double(q, p));
            // twoFootSL
            x = twoFootSL;
            p = new Point2D.Double(x, board.rocker(x));
            p2 = new Point2D.Double(x, board.height(x));
            q = new Point2D.Double(x, 0);
            boardToScreen.transform(p, p);
            boardToScreen.transform(p2, p2);
            boardToScreen.transform(q, q);
            g2D.setColor(elsColor);
            g2D.draw(new Line2D.Double(q, new Point2D.Double(twoFootSLX, small)));
            g2D.setColor(etsColor);
            g2D.draw(new Line2D.Double(p, p2));
            g2D.setColor(ersColor);
            g2D.draw(new Line2D.Double(q, p));
            // fromEastTwo
            x = fromEastTwo;
            p = new Point2D.Double(x, board.rocker(x));
            p2 = new Point2D.Double(x, board.height(x));
            q = new Point2D.Double(x, 0);
            boardToScreen.transform(p, p);
            boardToScreen.transform(p2, p2);
            boardToScreen.transform(q, q);
            g2D.setColor(elsColor);
            g2D.draw(new Line2D.Double(q, new Point2D.Double(fromEastTwoX, small)));
            g2D.setColor(etsColor);
            g2D.draw(new Line2D.Double(p, p2));
            g2D.setColor(ersColor);
            g2D.draw(new Line2D.Double(q, p));
            // fromEastOne
            x = fromEastOne;
            p = new Point2D.Double(x, board.rocker(x));
            p2 = new Point2D.Double(x, board.height(x));
            q = new Point2D.Double(x, 0);
            boardToScreen.transform(p, p);
            boardToScreen.transform(p2, p2);
            boardToScreen.transform(q, q);
            g2D.setColor(elsColor);
            g2D.draw(new Line2D.Double(q, new Point2D.Double(fromEastOneX, small)));
            g2D.setColor(etsColor);
            g2D.draw(new Line2D.Double(p, p2));
            g2D.setColor(ersColor);
            g2D.draw(new Line2D.Double(q, p));


        }

    }

    /**
     * Shortcut with no curve-length distance; it forwards a 0 for ocDistance.
     */
    public void paintInfoAtX(double selectedValue,
                             Graphics2D g2D,
                             AffineTransform boardToScreen,
                             int orientation) {
        paintInfoAtX(selectedValue, 0, g2D, boardToScreen, orientation);
    }

    /**
     * Shortcut for panels without a range or machine differences; every extra value is 0 and
     * showRange is false.
     */
    public void paintInfoAtX(double selectedValue, double ocDistance,
                             Graphics2D g2D,
                             AffineTransform boardToScreen,
                             int orientation) {
        paintInfoAtX(selectedValue, false, 0, ocDistance, 0, 0, 0, 0, 0, g2D, boardToScreen, orientation);
    }

    /**
     * Writes a column of values at a chosen length position, just right of the marker, and draws
     * the marker lines on the board. The foot marks are painted first and do not depend on the
     * sliding-info setting that follows.
     */
    public void paintInfoAtX(double selectedValue,
                             boolean showRange,
                             double selectedRange,
                             double ocDistance,
                             double topDiffRawValue,
                             double botDiffRawValue,
                             double outlineDiffRawValue,
                             double topDiffRail,
                             double botDiffRail,
                             Graphics2D g2D,
                             AffineTransform boardToScreen,
                             int orientation) {

        // The foot marks are drawn only when the "3" feature check in Aku.enabled passes.
        if (Aku.enabled("3")) paintFootMarkInfo(g2D, boardToScreen, orientation);

        // Everything after this point is the sliding readout, which the frame can switch off.
        if (!getFrame().showSlidingInfo()) return;

        BoardShape board = getBoard();
        BoardShape blank = board.getBlank();

        // Positions must be strictly inside the piece: the machine view measures against the blank
        // when one exists, every other view against the board. A position of exactly 0 or of the
        // full length shows nothing.
        if (orientation == MACHINE && blank != null) {
            if (selectedValue <= 0 || selectedValue >= blank.getLength()) return;
        } else if (selectedValue <= 0 || selectedValue >= board.getLength()) return;

        Color elsColor = Aku.style.lengthColor;
        Color etsColor = Aku.style.thicknessColor;
        Color eas = Aku.style.areaColor;
        Color ewsColor = Aku.style.widthColor;
        Color ersColor = Aku.style.rockerColor;

        FontMetrics metrics = g2D.getFontMetrics();

        // For screen drawing of value
        float lineH = metrics.getHeight();
        // Without a transform the column's x defaults to the width of "Thickness: ", so the
        // longest label still starts at the left edge.
        double valueMarkerX = metrics.stringWidth("Thickness: ");
        Point2D.Double valueMarker = new Point2D.Double(selectedValue, 0);
        // valueMarker is transformed in place, so from here on it holds the screen position of
        // (selectedValue, 0); the MACHINE and PROFILE marker lines below draw from it.
        if (boardToScreen != null) valueMarkerX = boardToScreen.transform(valueMarker, valueMarker).getX();
        float stringX = (float) valueMarkerX;
        // Each later row is placed with yPos += lineH inside the drawString call, so a row is
        // added only for the values this orientation shows.
        float yPos = 2 + lineH;

        EditorConstants.UnitType units = frame.getDimensionsPanel().getUnitType();
        g2D.setColor(elsColor);
        // Feet-and-inches units show feet and decimal inches, plus the same for the curve distance
        // when ocDistance is positive and for the end of the range when showRange is set.
        if (units.equals(EditorConstants.UnitType.FT_IN) || units.equals(EditorConstants.UnitType.FT_IN_DEC)) {
            String ocString = "";
            if (ocDistance > 0) ocString = " (" + Conversions.displayLengthFeet(ocDistance) + "' " + Conversions.displayLengthInchesDecimal(ocDistance) + " oc)";
            String toDraw = "X: " + Conversions.displayLengthFeet(selectedValue) + "' " + Conversions.displayLengthInchesDecimal(selectedValue) + ocString;
            if (showRange) toDraw = toDraw + " (" + Conversions.displayLengthFeet(selectedValue + selectedRange) + "' " + Conversions.displayLengthInchesDecimal(selectedValue + selectedRange) + ")";
            // The machine view shifts the text left by one "X: " width, the other views by four.
            g2D.drawString(toDraw, stringX - ((orientation == MACHINE) ? 1 : 4) * metrics.stringWidth("X: "), yPos);


        } else {
            String ocString = "";
            // A positive ocDistance appends the distance measured along the curve, marked "oc".
            if (ocDistance > 0) ocString = " (" + DimensionsPanel.cmToString3(ocDistance, units) + " oc)";
            g2D.drawString("X: " + DimensionsPanel.cmToString3(selectedValue, units) + ocString, stringX - 4 * metrics.stringWidth("X: "), yPos);
            String toDraw = "X: " + DimensionsPanel.cmToString3(selectedValue, units) + ocString;
            if (showRange) toDraw = toDraw + " (" + DimensionsPanel.cmToString3(selectedValue + selectedRange, units) + ")";
            g2D.drawString(toDraw, stringX - 4 * metrics.stringWidth("X: "), yPos);
        }

        // Width is shown on the outline and slice views only.
        if (orientation != PROFILE && orientation != MACHINE) {
            g2D.setColor(ewsColor);
            g2D.drawString("Width: " + DimensionsPanel.cmToString3(board.width(selectedValue), units), stringX - metrics.stringWidth("Width: "), yPos += lineH);
        }

        // Thickness is shown on the slice view and the profile view only.
        if (orientation != OUTLINE && orientation != MACHINE) {
            g2D.setColor(etsColor);
            g2D.drawString("Thickness: " + DimensionsPanel.cmToString3(board.thickness(selectedValue), units), stringX - metrics.stringWidth("Thickness: "), yPos += lineH);
        }
        // Area appears only on the slice view, and only when the "6" feature check passes.
        if (Aku.enabled("6") && orientation == SLICES) {
            g2D.setColor(eas);
            g2D.drawString("Area: " + DimensionsPanel.squareCMToString(board.getAreaAtX(selectedValue), units), stringX - metrics.stringWidth("Area: "), yPos += lineH);
        }

        // Rocker appears only on the profile view.
        if (orientation == PROFILE) {
            g2D.setColor(ersColor);
            g2D.drawString("Rocker: " + DimensionsPanel.cmToString3(board.rocker(selectedValue), units), stringX - metrics.stringWidth("Rocker: "), yPos += lineH);
        }

        // Machine differences: a negative rail difference adds a "rail:" value, the raw difference
        // plus the rail difference. The line turns red when that sum is below zero.
        if (orientation == MACHINE) {
            String railAnnotation = "";
            if (topDiffRail < 0) railAnnotation = " (rail: " + DimensionsPanel.cmToString3(topDiffRawValue + topDiffRail, units) + ")";
            // The top line is blue and the bottom line black unless their sums are negative.
            g2D.setColor((topDiffRawValue + topDiffRail) < 0 ? Color.RED : Color.BLUE);
            g2D.drawString("Diff Top: " + DimensionsPanel.cmToString3(topDiffRawValue, units) + railAnnotation, stringX - metrics.stringWidth("Diff Top: "), yPos += lineH);
            railAnnotation = "";
            if (botDiffRail < 0) railAnnotation = " (rail: " + DimensionsPanel.cmToString3(botDiffRawValue + botDiffRail, units) + ")";
            g2D.setColor((botDiffRawValue + botDiffRail) < 0 ? Color.RED : Color.BLACK);
            g2D.drawString("Diff Bot: " + DimensionsPanel.cmToString3(botDiffRawValue, units) + railAnnotation, stringX - metrics.stringWidth("Diff Bot: "), yPos += lineH);
            // The outline difference is shown halved, so a raw 1.0 is shown as 0.5; the colour
            // goes red only when the raw value is negative.
            g2D.setColor(outlineDiffRawValue < 0 ? Color.red : Color.BLUE);
            g2D.drawString("Diff Outline: " + DimensionsPanel.cmToString3(outlineDiffRawValue / 2., units), stringX - metrics.stringWidth("Diff Outline: "), yPos += lineH);
        }


        // Marker lines are drawn only when there is a transform, because they need screen
        // positions.
        if (boardToScreen != null) {
            switch (orientation) {
                case OUTLINE:
                    // On the outline the width line spans rail to rail, and the leader runs from
                    // the lower rail point p2 up to the last text row.
                    double width = board.halfWidth(selectedValue);
                    Point2D.Double p1 = new Point2D.Double(selectedValue, width);
                    Point2D.Double p2 = new Point2D.Double(selectedValue, -width);
                    boardToScreen.transform(p1, p1);
                    boardToScreen.transform(p2, p2);
                    g2D.setColor(ewsColor);
                    g2D.draw(new Line2D.Double(p1, p2));
                    g2D.setColor(elsColor);
                    g2D.draw(new Line2D.Double(p2, new Point2D.Double(valueMarkerX, yPos)));
                    break;
                case MACHINE:
                    g2D.setColor(elsColor);
                    // The machine marker is a single leader from the board's axis point to the
                    // text.
                    g2D.draw(new Line2D.Double(valueMarker, new Point2D.Double(valueMarkerX, yPos)));
                    break;
                case PROFILE:
                    // On the profile, the rocker line runs from the axis to p, the thickness line
                    // from p to q, and the leader from q to the text.
                    Point2D.Double p = new Point2D.Double(selectedValue, board.rocker(selectedValue));
                    Point2D.Double q = new Point2D.Double(selectedValue, board.height(selectedValue));
                    boardToScreen.transform(p, p);
                    boardToScreen.transform(q, q);
                    g2D.setColor(elsColor);
                    g2D.draw(new Line2D.Double(q, new Point2D.Double(valueMarkerX, yPos)));
                    g2D.setColor(etsColor);
                    g2D.draw(new Line2D.Double(p, q));
                    g2D.setColor(ersColor);
                    g2D.draw(new Line2D.Double(valueMarker, p));
                    break;
            }
        }
    }


    /**
     * Slice readout at a horizontal position across the slice. Positions at or beyond ±halfWidth
     * show nothing.
     */
    public void paintSliceInfoAtY(double heightValue,
                                  Slice slice,
                                  Graphics2D g2D,
                                  AffineTransform boardToScreen) {
        if (!getFrame().showSlidingInfo()) return;

        // The half width comes from the board at the slice's length position, so it matches the
        // outline rather than the slice points.
        double width = getBoard().halfWidth(slice.getX());
        if (heightValue <= -width || heightValue >= width) return;
        // Only one half of the slice is stored, so a position on the mirrored half reads the same
        // |y| values; -5 and 5 give the same thickness.
        double absHeight = Math.abs(heightValue);
        double yLow = slice.bottom(absHeight);
        double yHi = slice.top(absHeight);

        Color ewsColor = Aku.style.widthColor;
        Color etsColor = Aku.style.thicknessColor;
        Color aboveZero = Aku.style.rockerColor;

        FontMetrics metrics = g2D.getFontMetrics();

        // For screen drawing of value
        float lineH = metrics.getHeight();
        double valueMarkerX = metrics.stringWidth("Thickness: ");
        Point2D.Double valueMarker = new Point2D.Double(heightValue, 0);
        if (boardToScreen != null) valueMarkerX = boardToScreen.transform(valueMarker, valueMarker).getX();
        float stringX = (float) valueMarkerX;
        // The text sits 52 pixels plus two rows above the bottom edge.
        float yPos = getHeight() - (52 + 2 * lineH);


        EditorConstants.UnitType units = frame.getDimensionsPanel().getUnitType();
        g2D.setColor(ewsColor);
        // Only FT_IN_DEC shows feet and inches here; FT_IN and metric units both use cmToString3.
        if (units == EditorConstants.UnitType.FT_IN_DEC) {
            g2D.drawString("Y: " + Conversions.displayLengthFeet(heightValue) + "' " + Conversions.displayLengthInchesDecimal(heightValue), stringX - metrics.stringWidth("Y: "), yPos);
        } else {
            g2D.drawString("Y: " + DimensionsPanel.cmToString3(heightValue, units), stringX - metrics.stringWidth("Y: "), yPos);
        }
        g2D.setColor(etsColor);
        // Thickness is top minus bottom at that position, and "Above 0" is the bottom's height.
        g2D.drawString("Thickness: " + DimensionsPanel.cmToString3(yHi - yLow, units), stringX - metrics.stringWidth("Thickness: "), yPos += lineH);

        g2D.setColor(aboveZero);
        g2D.drawString("Above 0: " + DimensionsPanel.cmToString3(yLow, units), stringX - metrics.stringWidth("Above 0: "), yPos += lineH);

        if (boardToScreen != null) {
            Point2D.Double heightPt = new Point2D.Double(heightValue, yLow);
            Point2D.Double depthPt = new Point2D.Double(heightValue, yHi);
            boardToScreen.transform(heightPt, heightPt);
            boardToScreen.transform(depthPt, depthPt);
            g2D.setColor(etsColor);
            g2D.draw(new Line2D.Double(heightPt, depthPt));
        }
    }

    /**
     * Samples the cross-section area along the board and draws it as a translucent filled profile,
     * scaled so the largest area reaches 20 pixels below the panel top. Optional lines mark the
     * maximum area and the centre of mass.
     */
    public void paintAreaProfile(Graphics2D g2D, int orientation) {
        View view = getCurrentView();
        BoardShape board = getBoard();

        // copy graphics so we can set anti-aliasing and such
        Graphics2D copy = (Graphics2D) g2D.create();
        // The hints and the 60% alpha are set on a copy, which is disposed at the end, so the
        // caller's Graphics2D keeps its own settings.
        frame.setRenderingHints(copy);
        // This transform is for the current panel size; screenToBoard comes from the same View and
        // is used to find the board height of the top margin.
        AffineTransform boardToScreen = view.getBoardToScreen(getWidth(), getHeight());

        copy.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
        copy.setColor(Color.LIGHT_GRAY);
        AffineTransform screenToBoard = view.getScreenToBoard();
        // yMax.y is the board y of the pixel row 20 below the top; a sample with area equal to the
        // maximum is plotted at that height.
        Point2D.Double yMax = new Point2D.Double();
        screenToBoard.transform(new Point2D.Double(0, 20), yMax);

        // area profile computations section
        List<Float> areaValues = new ArrayList<>();
        double max = 0.0;
        double maxX = 0.0;
        // Samples are taken every 0.1 board units, so a 180-long board gives about 1800 samples,
        // each a getAreaAtX call.
        double dx = 0.1;
        double x;

        // Tracks the largest area and where it occurs for the maximum-area line.
        for (x = 0; x < board.getLength(); x += dx) {
            double value = board.getAreaAtX(x);
            areaValues.add((float) value);
            if (value > max) {
                max = value;
                maxX = x;
            }
        }
        // rotor is the screen image of the board origin; its y is the baseline the vertical lines
        // rise from.
        Point2D.Double rotor = new Point2D.Double();
        boardToScreen.transform(new Point2D.Double(0, 0), rotor);

        Path2D areaProfile = new Path2D.Float();
        // The path starts at the origin, which stands in for the first sample, so that sample is
        // skipped below.
        areaProfile.moveTo(0.0, 0.0);

        // This loop repeats the sampling loop's x += dx sequence exactly, so i indexes the same
        // sample as x even with floating-point drift. i starts at -1 so the first pass, at x = 0,
        // is skipped.
        int i = -1;
        x = 0;
        while (x < board.getLength()) {
            if (++i != 0) {
                double value = areaValues.get(i) / max;
                areaProfile.lineTo(x, value * yMax.y);
            }
            x += dx;
        }

        // Dropping to (length, 0) and closing the path makes the fill sit on the stringer axis.
        areaProfile.lineTo(board.getLength(), 0.0);
        areaProfile.closePath();
        Shape sshape = boardToScreen.createTransformedShape(areaProfile);
        copy.fill(sshape);
        copy.setColor(Color.BLUE);
        copy.draw(sshape);

        // The maximum-area line's height is max / max, so it always reaches the top margin.
        if (frame.showSliceAreaProfileMaxAreaLine()) {
            copy.setColor(Color.DARK_GRAY);
            paintAreaProfileLine(copy, boardToScreen, maxX, max, max, yMax.y, rotor.y, 1);
        }

        if (frame.showSliceAreaProfileCenterOfMassLine()) {
            copy.setColor(CENTER_OF_MASS_COLOR);
            double comX = board.getCenterOfMass();
            paintAreaProfileLine(copy, boardToScreen, comX, board.getAreaAtX(comX), max, yMax.y, rotor.y, 2);
        }

        if (frame.showSliceAreaProfileLabels()) {
            Point2D.Double p = new Point2D.Double();
            boardToScreen.transform(new Point2D.Double(maxX, yMax.y / 2), p);
            copy.setColor(Color.WHITE);
            copy.drawString("Slice Area Profile", (float) p.x - 50, (float) p.y);
        }

        // Disposes only the copy made above.
        copy.dispose();
    }

    // area / maxArea * height gives the line height in board units
    // rotorY is the y value of the rotor in screen coordinates
    // line: 1 labels the max area line, 2 the center of mass line
    private void paintAreaProfileLine(Graphics2D g2D, AffineTransform boardToScreen, double areaLineAtX, double area, double maxArea, double height, double rotorY, int line) {
        // A NaN area becomes 0, which gives a line of zero height at that x.
        if (Double.isNaN(area)) area = 0;
        Point2D.Double p = new Point2D.Double();
        // The height in board units is area / maxArea * height. Example: area 300, maxArea 600 and
        // height 10 give 5. The line is drawn from the rotor baseline up to that point.
        boardToScreen.transform(new Point2D.Double(areaLineAtX, area / maxArea * height), p);
        g2D.drawLine((int) p.x, (int) rotorY, (int) p.x, (int) p.y);
        if (frame.showSliceAreaProfileLabels() && line != 0) {
            if (line == 1) {
                g2D.setColor(Color.DARK_GRAY);
                g2D.drawString("Max Area Point", (float) p.x - 50, (float) p.y - 5);
            } else if (line == 2) {
                g2D.setColor(CENTER_OF_MASS_COLOR);
                g2D.drawString("Center of Mass", (float) p.x - 45, (float) rotorY + 15);
            }
        }
    }

    /**
     * Draws a small axis glyph in the bottom-left corner: arms 25 pixels long, 10 pixels from the
     * left and bottom edges.
     */
    public void paintArrows(Graphics2D g, int orientation) {
        // x holds the arm length and y the margin; in the calls below, y is also the glyph's left
        // edge.
        int x = 25;
        int y = 10;
        int yPos = getHeight() - y;
        g.setColor(Color.BLACK);
        // The outline glyph is drawn 9 pixels higher. Its corner is at the top, with the x arrow
        // pointing right and the y arrow pointing down; the other views use an upward z arrow from
        // a bottom-left corner.
        if (orientation == OUTLINE) {
            // arrows
            g.drawLine(y, yPos - 9, y, yPos - x - 9);
            g.drawLine(y, yPos - x - 9, y + x, yPos - x - 9);
            g.drawLine(y, yPos - 9, y - 3, yPos - 5 - 9);
            g.drawLine(y, yPos - 9, y + 3, yPos - 5 - 9);
            g.drawLine(y + x, yPos - x - 9, y + x - 5, yPos - 3 - x - 9);
            g.drawLine(y + x, yPos - x - 9, y + x - 5, yPos + 3 - x - 9);
            // labels
            g.drawString("y", y - 3, yPos);
            g.drawString("x", y + x + 3, yPos + 4 - x - 9);
        } else if (orientation == SLICES) {
            // arrows
            g.drawLine(y, yPos, y, yPos - x);
            g.drawLine(y, yPos, y + x, yPos);
            g.drawLine(y, yPos - x, y - 3, yPos - x + 5);
            g.drawLine(y, yPos - x, y + 3, yPos - x + 5);
            g.drawLine(y + x, yPos, y + x - 5, yPos - 3);
            g.drawLine(y + x, yPos, y + x - 5, yPos + 3);
            // labels
            g.drawString("z", y - 3, yPos - x - 3);
            g.drawString("y", y + x + 3, yPos + 4);
        } else {
            // arrows
            g.drawLine(y, yPos, y, yPos - x);
            g.drawLine(y, yPos, y + x, yPos);
            g.drawLine(y, yPos - x, y - 3, yPos - x + 5);
            g.drawLine(y, yPos - x, y + 3, yPos - x + 5);
            g.drawLine(y + x, yPos, y + x - 5, yPos - 3);
            g.drawLine(y + x, yPos, y + x - 5, yPos + 3);
            // labels
            g.drawString("z", y - 3, yPos - x - 3);
            g.drawString("x", y + x + 3, yPos + 4);
        }
    }

    /**
     * Scale bar near the top. The margin is 5/110 of the width, so 1100 pixels give 50. There are
     * 4 tall ticks every 100 * factor pixels and 30 short ticks every 10 * factor pixels, all
     * starting at the margin.
     */
    protected void paintRuler(Graphics2D g2D, double rulerScalefactor) {
        double pWidth = getWidth();

        double offset = 5 * pWidth / 110;

        Point2D.Double p1 = new Point2D.Double(offset, 10);
        Point2D.Double p2 = new Point2D.Double(pWidth - offset, 10);

        g2D.draw(new Line2D.Double(p1, p2));

        for (int i = 0; i < 4; i++) {
            p1.setLocation(offset + i * rulerScalefactor * 100, 2);
            p2.setLocation(offset + i * rulerScalefactor * 100, 18);
            g2D.draw(new Line2D.Double(p1, p2));
        }

        for (int i = 0; i < 30; i++) {
            p1.setLocation(offset + i * rulerScalefactor * 10, 7);
            p2.setLocation(offset + i * rulerScalefactor * 10, 13);
            g2D.draw(new Line2D.Double(p1, p2));
        }
    }

    /**
     * Draws the coordinate text right-aligned in the bottom-right corner in a 14-point monospaced
     * font, 3 pixels from the right edge and 6 from the bottom; the padded, fixed-width text keeps
     * the numbers from jumping.
     */
    protected void paintMouseCoords(Graphics2D g) {
        final String msg = getMouseCoordsString();
        // Reference comparison with the shared empty constant; getMouseCoordsString returns
        // exactly that object when any coordinate is missing.
        if (msg == EMPTY_STRING) {
            return;
        }

        final Font backupFont = g.getFont();
        final Font font = new Font("Monospaced", Font.PLAIN, 14);
        final FontMetrics metrics = getFontMetrics(font);
        final int mWidth = metrics.stringWidth(msg);
        final int xOffset = 3;
        final int yOffset = 6;
        final int x = getWidth() - mWidth - xOffset;
        final int y = getHeight() - yOffset;

        g.setFont(font);
        g.setColor(Aku.style.coordinatesFontColor);
        g.drawString(msg, x, y);

        // With no board loaded the selection and stored coordinates are dropped, so the next paint
        // shows nothing.
        if (getBoard() == null) {
            selectedPoint = null;
            clearMouseCoords(g);
        }
        // Restores the caller's font; the colour set above is left changed.
        g.setFont(backupFont);
    }

    /**
     * Overlay hook; the only overlay here is the zoom rectangle.
     */
    protected void paintOverlays(Graphics2D g2D) {
        paintToolOverlays(g2D);
    }

    protected void paintToolOverlays(Graphics2D g2D) {
        // The rectangle is drawn only while the zoom tool is active.
        if (frame.getToolState() == EditorConstants.ToolState.ZOOM) paintZoomRect(g2D);
    }

    protected void paintZoomRect(Graphics2D g2D) {
        // Nothing is drawn until a press and a drag have both been recorded.
        if (mousePressedPoint == null || mouseDraggedPoint == null) return;

        g2D.setColor(Aku.style.zoomRectColor);
        g2D.setStroke(Aku.style.dashedStroke);
        Rectangle2D zoomRect = calcZoomRectangle();
        g2D.draw(zoomRect);
    }

    /**
     * Builds the bottom-right readout, or returns the empty constant when any of X, Y or Z is
     * missing.
     */
    protected String getMouseCoordsString() {
        if (xMouse == EMPTY_STRING || yMouse == EMPTY_STRING || zMouse == EMPTY_STRING) {
            return EMPTY_STRING;
        }
        String msgX, msgY, msgZ;
        msgX = xMouse;
        msgY = yMouse;
        msgZ = zMouse;

        EditorConstants.UnitType units = frame.getUnitType();
        // For units that are not metric, X gets a feet mark and the inches part, and Y and Z get
        // inch marks. For example "5" and "10.2" give 5' 10.2".
        if (!units.metricBased()) {
            msgX += "' " + xMouseIN + "\"";
            msgY += "\"";
            msgZ += "\"";
        }
        // Padding X to 9 characters and Y and Z to 6 keeps the columns fixed while the values
        // change length.
        return "  X: " + StringUtils.leftPad(msgX, 9) + "  Y: " + StringUtils.leftPad(msgY, 6) + "  Z: " + StringUtils.leftPad(msgZ, 6);
    }

    /**
     * Resets all four strings to the shared constant, which is required for the == emptiness
     * checks, and then draws the labels with empty values at fixed offsets from the right edge.
     */
    public void clearMouseCoords(Graphics2D g2D) {
        xMouse = EMPTY_STRING;
        xMouseIN = EMPTY_STRING;
        yMouse = EMPTY_STRING;
        zMouse = EMPTY_STRING;

        final int lineHeight = 26;
        final int xSize = 218;
        final int ySize = 137;
        final int zSize = 71;

        final int topInsetY = lineHeight / 2;
        final int yPos = getHeight() - topInsetY + 2;

        g2D.drawString("X: " + xMouse, getWidth() - xSize + 3, yPos);
        g2D.drawString("Y: " + yMouse, getWidth() - ySize, yPos);
        g2D.drawString("Z: " + zMouse, getWidth() - zSize, yPos);
    }

    /**
     * active must list indices in ascending order: one pass walks the set while j moves through
     * active. With {1, 3}, points 1 and 3 are blue; with {3, 1}, only point 3 would match.
     */
    public void paintGuidePoints(GuidePointSet guidePointSet, AffineTransform boardToScreen, Graphics2D g2D) {
        if (guidePointSet == null || !getFrame().showGuidePoints()) {
            return;
        }

        // Indices of the guide points selected in the frame.
        int[] active = getFrame().getSelectedGuidePoints();
        int j = 0;
        int i = 0;
        for (final GuidePoint guidePoint : guidePointSet) {
            boolean isActive = false;
            // Only the next expected index is compared, which is why the ordering matters.
            if (j < active.length && active[j] == i) {
                isActive = true;
                ++j;
            }
            paintGuidePoint(guidePoint, boardToScreen, g2D, isActive);
            ++i;
        }
    }

    /**
     * Each guide point is a plus sign 11 pixels across, blue when selected and red otherwise.
     */
    public void paintGuidePoint(GuidePoint guidePoint, AffineTransform boardToScreen, Graphics2D g2D, boolean isActive) {
        Point2D screenPoint = boardToScreen.transform(guidePoint.getPoint(), null);
        final int gpSize = 5;
        final int x = (int) screenPoint.getX();
        final int y = (int) screenPoint.getY();

        if (isActive) {
            g2D.setColor(Color.BLUE);
        } else {
            g2D.setColor(Color.RED);
        }

        g2D.drawLine(x - gpSize, y, x + gpSize, y);
        g2D.drawLine(x, y - gpSize, x, y + gpSize);
    }

    /**
     * Polyline through the contour's points using entries 0 and 2 of each point as plotted x and
     * y. The current colour is used. An empty array draws an empty path.
     */
    protected void paintBottomRailContour(Graphics2D g2D, AffineTransform boardToScreen, BottomRailContour bottomRailContour) {


        double[][] points = bottomRailContour.getPoints();
        Path2D.Double path = new Path2D.Double();
        for (int i = 0; i < points.length; i++) {
            double[] p = points[i];
            double x = p[0];
            // Entry 1 is not used by this view.
            double y = p[2];
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        // The path is built in board units and transformed as a whole before drawing.
        path.transform(boardToScreen);
        g2D.draw(path);
    }


    /**
     * Draws two red polylines over the same x values, one through entry 1 of each point and one
     * through entry 2. The array must hold at least one point, since the first point seeds both
     * lines.
     */
    protected void paintRailContour(ProfileContour profileContour, AffineTransform boardToScreen, Graphics2D g2D) {
        g2D.setColor(Color.RED);
        double[][] points = profileContour.getPoints();
        int length = points.length;

        Point2D p1 = new Point2D.Double(points[0][0], points[0][1]);
        Point2D p2 = new Point2D.Double();
        Point2D p3 = new Point2D.Double(points[0][0], points[0][2]);
        Point2D p4 = new Point2D.Double();

        Line2D line = new Line2D.Double();


        // p1 and p3 are kept in screen coordinates from here on, so each loop step transforms only
        // the new points.
        boardToScreen.transform(p1, p1);
        boardToScreen.transform(p3, p3);

        // Each step draws from the previous screen point to the new one and then rolls the new
        // point back into p1 or p3.
        for (int i = 1; i < length; i++) {
            p2.setLocation(points[i][0], points[i][1]);
            p4.setLocation(points[i][0], points[i][2]);

            boardToScreen.transform(p2, p2);
            boardToScreen.transform(p4, p4);

            line.setLine(p1.getX(), p1.getY(), p2.getX(), p2.getY());
            g2D.draw(line);
            line.setLine(p3.getX(), p3.getY(), p4.getX(), p4.getY());
            g2D.draw(line);

            // Copying the coordinates keeps p1 and p2 as separate objects for the next step.
            p1.setLocation(p2.getX(), p2.getY());
            p3.setLocation(p4.getX(), p4.getY());
        }
    }

    /**
     * Red polyline of the bottom rail path built by Contours from the slices' bottom-rail points,
     * plotted from entries 0 and 2. The list must not be empty.
     */
    protected void paintBottomRailContour(BottomRailCurve bottomRailCurve, AffineTransform boardToScreen, Graphics2D g2D) {
        g2D.setColor(Color.RED);
        // The path is rebuilt from the board on every paint.
        List<double[]> contour = Contours.makeBottomRailPath(bottomRailCurve.getSliceBottomRailPoints(), getBoard());
        int length = contour.size();

        Point2D p1 = new Point2D.Double(contour.get(0)[0], contour.get(0)[2]);
        Point2D p2 = new Point2D.Double();

        Line2D line = new Line2D.Double();


        boardToScreen.transform(p1, p1);

        for (int i = 1; i < length; i++) {
            p2.setLocation(contour.get(i)[0], contour.get(i)[2]);

            boardToScreen.transform(p2, p2);

            line.setLine(p1.getX(), p1.getY(), p2.getX(), p2.getY());
            g2D.draw(line);

            p1.setLocation(p2.getX(), p2.getY());
        }
    }

    /**
     * Draws the "not available" image with its left edge 171 pixels left of the centre and its top
     * at the vertical centre.
     */
    public void paintBrxMessage(Graphics g) {
        ClassLoader cl = this.getClass().getClassLoader();
        final int size = 171;
        ImageIcon imageIcon = new ImageIcon(cl.getResource("images/not_available.png"));
        // The image is loaded through the class loader on every call.
        imageIcon.paintIcon(this, g, getWidth() / 2 - size, getHeight() / 2);
    }

    /**
     * Draws control handles only while the frame shows points.
     */
    public void paintCurve(ICurve curve, AffineTransform at, Graphics2D g2D) {
        paintCurve(curve, at, g2D, getFrame().showPoints());
    }

    /**
     * Draws the curve in black through drawBezier, then its mirror when the curve has a symmetry
     * transform. Nothing is drawn for a null or empty curve.
     */
    public void paintCurve(ICurve curve, AffineTransform at, Graphics2D g2D, boolean drawControls) {
        g2D.setColor(Color.BLUE);
        if (curve == null) {
            return;
        }

        // Caches each point's screen position for this transform. onPoint and SelectedPoint.paint
        // read these cached positions, so hit testing follows the latest paint.
        curve.setTransformedPoints(at);
        Iterator<CurvePoint> i = curve.getPoints().iterator();
        CurvePoint p1;
        if (i.hasNext()) {
            p1 = i.next();
        } else {
            return;
        }

        CurvePoint p2, p3;
        final Point2D.Double[] pts = new Point2D.Double[4];
        while (i.hasNext()) {
            p3 = i.next();

            // Segment from p1 to p3: p1's main and control2, then p3's control1 and main.
            pts[0] = p1.getTransformedMain();
            pts[1] = p1.getTransformedControl2();
            pts[2] = p3.getTransformedControl1();
            pts[3] = p3.getTransformedMain();

            drawBezier(pts, drawControls, g2D);
            p1 = p3;
        }


        // draw the curve mirrored by its symmetry transform
        if (curve.getSymmetryTransform() != null) {
            // The symmetry transform here is applied to points already in screen space, after at.
            // The mirrored copy never shows handles, so only the real half can be picked.
            Iterator<CurvePoint> i2 = curve.getPoints().iterator();
            Point2D.Double[] symmetryPts = new Point2D.Double[4];

            p1 = i2.next(); // the curve is known to be non-empty here
            while (i2.hasNext()) {
                p2 = i2.next();
                pts[0] = p1.getTransformedMain();
                pts[1] = p1.getTransformedControl2();
                pts[2] = p2.getTransformedControl1();
                pts[3] = p2.getTransformedMain();
                // Writes into a separate array so pts, the cached point objects, are not changed.
                curve.getSymmetryTransform().transform(pts, 0, symmetryPts, 0, 4);
                drawBezier(symmetryPts, false, g2D);
                p1 = p2;
            }
        }
    }


    public void paintCurveTest(ICurve curve, AffineTransform at, Graphics2D g2D) {
        paintCurveTest(curve, at, g2D, getFrame().showPoints());
    }


    /**
     * Uses the board outline colour from the preferences.
     */
    public static void paintCurveTest(ICurve curve, AffineTransform at, Graphics2D g2D, boolean drawControls) {
        paintCurveTest(curve, at, g2D, drawControls, AkuPrefsEnum.BOARD_OUTLINE_COLOR.getColor(Aku.prefs)); // outline color
    }

    /**
     * Draws the mirror first and the real curve second. Both passes call setTransformedPoints, and
     * the second call leaves the cached screen positions on the visible, unmirrored points, which
     * the hit tests rely on.
     */
    public static void paintCurveTest(ICurve curve, AffineTransform at, Graphics2D g2D, boolean drawControls, Color theColor) {
        if (curve == null) return;
        g2D.setStroke(Aku.style.plainStroke);
        Iterator<CurvePoint> i = curve.getPoints().iterator();
        CurvePoint p1, p2, p3;
        if (i.hasNext()) p1 = i.next();
        else return;
        Point2D.Double[] symmetryPts = new Point2D.Double[4];

        // Here the symmetry is applied in board units before at, by concatenating it onto the
        // shared scratch transform.
        if (curve.getSymmetryTransform() != null) {
            // symmetry is first reset to at, so no earlier call's transform remains.
            symmetry.setTransform(at);
            symmetry.concatenate(curve.getSymmetryTransform());
            curve.setTransformedPoints(symmetry);

            Iterator<CurvePoint> i2 = curve.getPoints().iterator();
            p1 = i2.next(); // the curve is known to be non-empty here
            while (i2.hasNext()) {
                p2 = i2.next();
                symmetryPts[0] = p1.getTransformedMain();
                symmetryPts[1] = p1.getTransformedControl2();
                symmetryPts[2] = p2.getTransformedControl1();
                symmetryPts[3] = p2.getTransformedMain();
                drawBezier(symmetryPts, false, g2D, theColor);
                p1 = p2;
            }
        }

        // This re-caches unmirrored positions, undoing the mirror pass's caching.
        curve.setTransformedPoints(at);
        int size = curve.getPoints().size();
        p1 = curve.getPoints().get(0);
        boolean drawPoints;
        final Point2D.Double[] pts = new Point2D.Double[4];

        for (int index = 1; index < size; index++) {
            p3 = curve.getPoints().get(index);

            pts[0] = p1.getTransformedMain();
            pts[1] = p1.getTransformedControl2();
            pts[2] = p3.getTransformedControl1();
            pts[3] = p3.getTransformedMain();

            drawPoints = (drawControls); // draw points unless in spline
            // In spline mode, segments ending at indices after the spline's first index, up to its
            // last, are drawn without handles. With first 2 and last 5, the segments ending at 3,
            // 4 and 5 lose them. Either index at -1 turns this off.
            if (drawControls && curve.useSpline()) {
                int firstIndex = curve.getSplineFirstIndex(),
                    lastIndex = curve.getSplineLastIndex();
                if (firstIndex != -1 && lastIndex != -1 && index > firstIndex && index <= lastIndex) {
                    drawPoints = false; // turn drawing of spline control points off
                }
            }
            drawBezier(pts, drawPoints, g2D, theColor);

            p1 = p3;
        }

        // draw spline apexes
        if (!curve.useSpline()) return;
        // Apexes are drawn only in spline mode with controls shown; they are the handles that
        // replace the hidden ones.
        if (!drawControls) return;
        paintApexes(curve, at, g2D, Color.CYAN);
    }

    /**
     * Each apex is a 6-pixel square outline centred on its screen position.
     */
    public static void paintApexes(ICurve curve, AffineTransform at, Graphics2D g2D, Color theColor) {
        List<Point2D> apexes = curve.getSpline().getApexes();
        for (Point2D apex : apexes) {
            g2D.setColor(theColor);
            g2D.draw(getMedRect(at.transform(apex, null)));
        }
    }

    /**
     * Same two-pass scheme as paintCurveTest, using the spline's own curve points. Apexes are
     * always drawn in cyan whatever theColor and drawControls are.
     */
    public void paintSpline(BSpline spline, AffineTransform at, Graphics2D g2D, boolean drawControls, Color theColor) {
        if (spline == null) return;
        Iterator<CurvePoint> i = spline.getCurvePoints().iterator();
        CurvePoint p1, p2;
        if (i.hasNext()) p1 = i.next();
        else return;
        Point2D.Double[] symmetryPts = new Point2D.Double[4];
        // The mirror uses at concatenated with the spline's symmetry, and is drawn without
        // handles.
        if (spline.getSymmetryTransform() != null) {
            symmetry.setTransform(at);
            symmetry.concatenate(spline.getSymmetryTransform());
            spline.setTransformedPoints(symmetry);
            Iterator<CurvePoint> i2 = spline.getCurvePoints().iterator();
            p1 = i2.next(); // the spline is known to be non-empty here
            while (i2.hasNext()) {
                p2 = i2.next();
                symmetryPts[0] = p1.getTransformedMain();
                symmetryPts[1] = p1.getTransformedControl2();
                symmetryPts[2] = p2.getTransformedControl1();
                symmetryPts[3] = p2.getTransformedMain();
                drawBezier(symmetryPts, false, g2D, theColor);
                p1 = p2;
            }
        }


        // This re-caches the unmirrored positions last, as in paintCurveTest.
        spline.setTransformedPoints(at);
        i = spline.getCurvePoints().iterator();
        if (i.hasNext()) p1 = i.next();
        else return;
        final Point2D.Double[] pts = new Point2D.Double[4];
        while (i.hasNext()) {
            p2 = i.next();

            pts[0] = p1.getTransformedMain();
            pts[1] = p1.getTransformedControl2();
            pts[2] = p2.getTransformedControl1();
            pts[3] = p2.getTransformedMain();

            drawBezier(pts, drawControls, g2D, theColor);
            p1 = p2;
        }
        // Apexes are drawn even when drawControls is false.
        List<Point2D> apexes = spline.getApexes();
        for (Point2D apex : apexes) {
            g2D.setColor(Color.CYAN);
            g2D.draw(getMedRect(at.transform(apex, null)));
        }
    }

    // checkerboard of background colored and slightly darker tiles
    private VolatileImage generateBackgroundPattern(final int screenWidth, final int screenHeight) {
        // The image matches the panel's current size and the default screen's configuration.
        VolatileImage image = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration().createCompatibleVolatileImage(screenWidth, screenHeight);
        // Priority 1 is the highest acceleration priority the API accepts.
        image.setAccelerationPriority(1);
        Graphics2D bufferGraphics = image.createGraphics();
        bufferGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Color background = getBackground();
        Color darkened = Utils.adjustColor(background, backgroundPatternDarkenFactor);
        // evenSquare flips on every tile, and each column starts from evenColumn, which flips on
        // every column, so neighbours differ both ways: column 0 starts with the background colour
        // and column 1 with the darker one.
        boolean evenColumn = true;
        boolean evenSquare = true;
        for (int x = 0; x <= screenWidth; x += backgroundPatternTileSize) {
            for (int y = 0; y <= screenHeight; y += backgroundPatternTileSize) {
                bufferGraphics.setPaint(evenSquare ? background : darkened);
                bufferGraphics.fillRect(x, y, backgroundPatternTileSize, backgroundPatternTileSize);
                evenSquare = !evenSquare;
            }
            evenColumn = !evenColumn;
            // The loops use <=, so a partial tile is also painted at the right and bottom edges.
            evenSquare = evenColumn;
        }
        bufferGraphics.dispose();
        return image;
    }

    /**
     * Fills the panel either with the cached checkerboard or with the plain background colour.
     */
    public void paintBackground(Graphics2D g2D) {
        int screenWidth = getWidth();
        int screenHeight = getHeight();

        // Whether to draw the pattern is decided by the frame, not by this panel's
        // showBackgroundPattern field.
        if (frame.showBackgroundPattern()) {
            // The cache is rebuilt when missing, when its contents were lost, or when the panel
            // has grown past it. A larger cached image is kept when the panel shrinks, and
            // setBackground clears it.
            if (backgroundPattern == null || backgroundPattern.contentsLost() ||
                backgroundPattern.getWidth() < screenWidth || backgroundPattern.getHeight() < screenHeight) {
                backgroundPattern = generateBackgroundPattern(screenWidth, screenHeight);
            }
            g2D.drawImage(backgroundPattern, 0, 0, null);
        } else {
            // just fill background color as image isn't required
            g2D.setColor(getBackground());
            g2D.fillRect(0, 0, getWidth(), getHeight());
        }

    }

    /**
     * Black curve with the handle colours from the style.
     */
    protected void drawBezier(Point2D.Double[] pts, boolean drawPoints, Graphics2D g2D) {
        drawBezier(pts, drawPoints, g2D, Color.BLACK);
    }

    /**
     * Draws one cubic segment and, on request, its two handle lines and its four points.
     */
    protected static void drawBezier(Point2D.Double[] pts, boolean drawPoints, Graphics2D g2D,Color theColor) {
        CubicCurve2D.Double bezier = new CubicCurve2D.Double();
        bezier.setCurve(pts[0], pts[1], pts[2], pts[3]);
        g2D.setPaint(theColor);
        g2D.draw(bezier);

        // pts[0]–pts[1] is the start point's control2 handle and pts[2]–pts[3] is the end point's
        // control1 handle.
        if (drawPoints) {
            g2D.setPaint(Aku.style.lineColor);
            g2D.draw(new Line2D.Double(pts[0], pts[1]));
            g2D.draw(new Line2D.Double(pts[2], pts[3]));

            // Controls are drawn before the main points, so the main points end up on top where
            // they overlap.
            drawPoint(g2D, pts[1], ControlPoint.TWO);
            drawPoint(g2D, pts[2], ControlPoint.ONE);

            // i takes only the values 0 and 3, the segment's two end points.
            for (int i = 0; i < 4; i += 3) {
                drawPoint(g2D, pts[i], ControlPoint.MAIN);
            }
        }
    }

    protected static void drawPoint(Graphics2D g2d, Point2D pt, ControlPoint type) {
        drawPoint(g2d, pt, type, false);
    }

    /**
     * The point is filled with the style colour for its type and outlined with a stroke that is
     * thicker when active; selected points also get the larger size.
     */
    protected static void drawPoint(Graphics2D g2d, Point2D pt, ControlPoint type, boolean active) {
        final double radius = (active) ? Aku.style.pointRadiusSelected : Aku.style.pointRadius;
        final Color color = Aku.style.getControlPointColor(type);

        // The radius is used as the full side length, so radius 6 at (100, 100) covers 97 to 103.
        Shape circle = getPointShape(pt, radius);
        // The stroke is set on a copy, which is disposed afterwards, so the caller's stroke is
        // left alone.
        Graphics2D g = (Graphics2D) g2d.create();

        g.setColor(color);
        g.fill(circle);

        g.setStroke(new BasicStroke((active) ? Aku.style.activePointStrokeWidth : Aku.style.pointStrokeWidth));
        g.setColor(Aku.style.pointStrokeColor);
        g.draw(circle);
        g.dispose();
    }

    protected static Shape getPointShape(Point2D pt, double radius) {
        // currently only supports rectangle points
        return getRect(pt, radius);
    }

    /**
     * Like getRect, this takes radius as the full diameter.
     */
    protected static Shape getCircle(Point2D pt, double radius) {
        double diameter = radius;
        double x = pt.getX() - diameter / 2;
        double y = pt.getY() - diameter / 2;
        return new Ellipse2D.Double(x, y, diameter, diameter);
    }

    /**
     * Square of side radius centred on pt.
     */
    protected static Shape getRect(Point2D pt, double radius) {
        double width = radius;
        double height = radius;
        double x = pt.getX() - width / 2;
        double y = pt.getY() - height / 2;
        return new Rectangle2D.Double(x, y, width, height);
    }

    /**
     * Four-pixel square centred on pt.
     */
    protected static Shape getSmallRect(Point2D pt) {
        return new Rectangle2D.Double(pt.getX() - 2, pt.getY() - 2, 4, 4);
    }

    /**
     * Six-pixel square used for apex markers.
     */
    protected static Shape getMedRect(Point2D pt) {
        return new Rectangle2D.Double(pt.getX() - 3, pt.getY() - 3, 6, 6);
    }

    /**
     * Ten-pixel square, so points count as hit within 5 pixels each way. The point, apex and
     * guide-point hit tests and overlaps all use it.
     */
    protected static Shape getBigRect(Point2D pt) {
        return new Rectangle2D.Double(pt.getX() - 5, pt.getY() - 5, 10, 10);
    }


    protected void drawRulers(Graphics2D g) {
    }

    /**
     * A click takes keyboard focus so key handling reaches this panel.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        grabFocus();
    }

    @Override
    public void mousePressed(MouseEvent event) {
    }

    /**
     * The edit item opens the frame's guide point editor. The flip item is added only when the
     * shown curve is a slice or an outline.
     */
    protected void showEditGuidePointPopupMenu(MouseEvent mouseEvt) {
        JPopupMenu popup = new JPopupMenu();
        JMenuItem item = new JMenuItem("Edit guide point");
        JMenuItem flipItem = new JMenuItem("Flip guide point");
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                getShaper().getFrame().editGuidePoints();
            }
        });
        flipItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Flips whatever selectedGuidePoint holds when the item is chosen, set by the hit
                // test in showPopupMenu.
                flipGuidePoint(selectedGuidePoint);
            }
        });
        popup.add(item);
        ICurve displayedCurve = getShaper().getDisplayedCurve();
        boolean isSlice = displayedCurve instanceof Slice;
        boolean isOutline = displayedCurve instanceof TailNoseCurve && ((TailNoseCurve) displayedCurve).isOutline();
        if (isSlice || isOutline) {
            popup.add(flipItem);
        }
        popup.show(this, mouseEvt.getX(), mouseEvt.getY());
    }

    /**
     * Deletion reuses the point panel's remove button, so it follows the same path as clicking
     * that button.
     */
    protected void showEditControlPointMenu(MouseEvent mouseEvt) {
        JPopupMenu popup = new JPopupMenu();
        JMenuItem item = new JMenuItem("Delete point");
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // doClick fires the button's listeners as if it had been clicked.
                getFrame().getPointPanel().removeButton.doClick();
            }
        });
        popup.add(item);
        popup.show(this, mouseEvt.getX(), mouseEvt.getY());
    }

    /**
     * Offers to add a guide point or a control point at the clicked spot. The menu opens 10 pixels
     * right of and below the click.
     */
    protected void showGeneralPopupMenu(final MouseEvent mouseEvt) {
        JPopupMenu popup = new JPopupMenu();
        JMenuItem item = new JMenuItem("Add guide point");
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The screen point is captured from the original mouse event, so the guide point
                // goes where the menu was opened, not where the item is chosen.
                Point2D.Double p = new Point2D.Double(mouseEvt.getPoint().getX(), mouseEvt.getPoint().getY());
                addGuidePoint(p);
            }
        });
        JMenuItem item2 = new JMenuItem("Add control point");
        item2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                getShaper().getFrame().addPoint(mouseEvt);
            }
        });
        popup.add(item);
        popup.add(item2);
        popup.show(this, mouseEvt.getX() + 10, mouseEvt.getY() + 10);
    }

    /**
     * Both hit tests run for their side effects as well. The guide point test sets
     * selectedGuidePoint, which the flip item needs; the control point test replaces selectedPoint
     * and refreshes the point panel.
     */
    protected void showPopupMenu(MouseEvent mouseEvt) {
        // Both tests use the curve the shaper is showing and this panel's current view.
        boolean onGuidePoint = selectedGuidePointFromMouse(mouseEvt, getShaper().getDisplayedCurve(), currentView) != null;
        boolean onControlPoint = selectedPointFromMouse(mouseEvt, getShaper().getDisplayedCurve(), selectedPoint, getShaper().getCurrentPanel() instanceof ProfilePanel) != null;
        // A guide point takes priority. When only a control point is under the mouse, no menu is
        // shown here.
        if (onGuidePoint) {
            showEditGuidePointPopupMenu(mouseEvt);
        } else if (!onControlPoint) {
            showGeneralPopupMenu(mouseEvt);
        }
    }


    /**
     * Adds the guide point to the shown curve and repaints so it appears.
     */
    protected void addGuidePoint(Point2D.Double screenPt) {
        addGuidePoint(screenPt, getShaper().getDisplayedCurve(), currentView);
        repaint();
    }

    /**
     * Mirrors the guide point in place: across the centre (x negated) on a slice, across the
     * stringer (y negated) elsewhere. Null does nothing.
     */
    protected void flipGuidePoint(GuidePoint gp) {
        if (gp == null) return;
        ICurve displayedCurve = getShaper().getDisplayedCurve();
        // The point must be a Point2D.Double; the cast fails for other Point2D types.
        Point2D.Double pt = (Point2D.Double) gp.getPoint();
        if (displayedCurve instanceof Slice) {
            pt.setLocation(-pt.getX(), pt.getY());
        } else {
            pt.setLocation(pt.getX(), -pt.getY());
        }
        gp.setPoint(pt);
        repaint();
    }

    /**
     * Returns the guide point of curve under the mouse, or null. Where several overlap, the last
     * one in the set wins because the loop does not stop at the first hit.
     */
    protected GuidePoint selectedGuidePointFromMouse(MouseEvent mouseEvt, ICurve curve, View view) {
        selectedGuidePoint = null;
        if (!getFrame().showGuidePoints()) {
            return null;
        }

        if (curve == null || view == null) {
            return null;
        }

        if (!getFrame().showGuidePoints()) {
            return null;
        }

        AffineTransform boardToScreen = view.getBoardToScreen();

        Point mousePt = mouseEvt.getPoint();
        Point2D guidePointScreenPt;

        // Each guide point is projected to the screen here; no cached positions are used.
        for (GuidePoint guidePoint : curve.getGuidePointSet().getPoints()) {
            guidePointScreenPt = boardToScreen.transform(guidePoint.getPoint(), null);
            if (DrawPanel.getBigRect(guidePointScreenPt).contains(mousePt)) {
                selectedGuidePoint = guidePoint;
            }
        }
        return selectedGuidePoint;
    }


    /**
     * Returns the first apex whose 10-pixel square holds the mouse, or null. i counts apexes so
     * SelectedApex can tell whether it is the spline's first or last apex.
     */
    protected SelectedApex selectedApexFromMouse(MouseEvent mouseEvt, ICurve curve, View view, boolean isProfile) {
        selectedApex = null;
        if (curve == null || view == null || curve.getSpline() == null) {
            return null;
        }

        BSpline spline = curve.getSpline();
        AffineTransform boardToScreen = view.getBoardToScreen();
        Point mousePt = mouseEvt.getPoint();
        Point2D.Double screenPt = new Point2D.Double();
        List<Point2D> apexes = spline.getApexes();
        int i = 0;
        for (Point2D apex : apexes) {
            boardToScreen.transform(apex, screenPt);
            if (getBigRect(screenPt).contains(mousePt)) {
                // The slice flag comes from the curve's class; the profile flag comes from the
                // caller.
                selectedApex = new SelectedApex(screenPt, apex, curve, i, isProfile, curve instanceof Slice);
                break;
            }
            i++;
        }
        return selectedApex;
    }


    protected SelectedPoint selectedPointFromMouse(MouseEvent mouseEvt, ICurve curve, SelectedPoint previouslySelectedPoint) {
        return selectedPointFromMouse(mouseEvt, curve, previouslySelectedPoint, false);
    }

    /**
     * Finds the control point or handle under the mouse, cycles between overlapping ones on right
     * click, and stores the result in selectedPoint as well as returning it.
     */
    protected SelectedPoint selectedPointFromMouse(MouseEvent mouseEvt, ICurve displayedCurve, SelectedPoint previouslySelectedPoint, boolean isProfile) {
        // The old selection is dropped first, so a miss leaves nothing selected.
        selectedPoint = null;
        if (displayedCurve == null || !getFrame().showPoints()) return null;

        // On a left click that is still on the previous point, the previous point is kept, so the
        // other points stacked under it are not picked instead.
        final boolean isRightClick = SwingUtilities.isRightMouseButton(mouseEvt);
        // keep the previously selected point if the mouse is still on it
        if (previouslySelectedPoint != null && onPoint(mouseEvt, previouslySelectedPoint) && !isRightClick) {
            selectedPoint = previouslySelectedPoint;
        } else {
            // i is the index of the current curve point and length the index of the last one.
            int i = 0;
            int size = displayedCurve.getPoints().size();
            int length = size - 1;
            int[] types = {SelectedPoint.MAIN, SelectedPoint.CONTROL1, SelectedPoint.CONTROL2};
            for (CurvePoint cp : displayedCurve.getPoints()) {
                for (int type : types) {
                    // The first point has no control1 and the last has no control2, so those
                    // handles are never picked.
                    if ((i == 0 && type == SelectedPoint.CONTROL1) || (i == length && type == SelectedPoint.CONTROL2)) continue;  // skip

                    if (onPoint(mouseEvt, cp, type)) {
                        // A point chosen through selectPoint has index -1 and so never matches
                        // here.
                        boolean matchesPrevious = (previouslySelectedPoint != null && i == previouslySelectedPoint.index);
                        Point2D.Double screenPt = cp.getTransformedPoint(type);
                        selectedPoint = new SelectedPoint(screenPt, cp, type, displayedCurve, i, isProfile);
                        // On a right click over a point that is already selected and stacked with
                        // another handle, the handles are cycled instead of taking the first hit.
                        if (isRightClick && matchesPrevious && selectedPoint.overlaps()) {
                            boolean h1 = onPoint(mouseEvt, cp, SelectedPoint.MAIN);
                            boolean h2 = onPoint(mouseEvt, cp, SelectedPoint.CONTROL1);
                            boolean h3 = onPoint(mouseEvt, cp, SelectedPoint.CONTROL2);
                            boolean queryMade;
                            // When all three overlap, the next in the order MAIN, CONTROL1,
                            // CONTROL2, MAIN is taken: a previous CONTROL2 gives MAIN and a
                            // previous MAIN gives CONTROL1.
                            if (h1 && h2 && h3) {
                                queryMade = (type == SelectedPoint.MAIN && previouslySelectedPoint.type == SelectedPoint.CONTROL2) ||
                                            (type == SelectedPoint.CONTROL1 && previouslySelectedPoint.type == SelectedPoint.MAIN) ||
                                            (type == SelectedPoint.CONTROL2 && previouslySelectedPoint.type == SelectedPoint.CONTROL1);
                            } else {
                                // With only two overlapping, whichever differs from the previous
                                // type is taken.
                                queryMade = type != previouslySelectedPoint.type;
                            }
                            if (queryMade) {
                                break;
                            } else {
                                continue;
                            }
                        }
                        // Only the loop over types ends here, so a later curve point with a hit
                        // replaces this one; the last hit point wins.
                        break; // break only out of the types loop
                    }
                }
                // The index moves on even after a hit, keeping it aligned with the loop.
                ++i;
            }
        }
        // Tells the user how to reach the points underneath a stacked selection.
        if (selectedPoint != null && selectedPoint.overlaps()) {
            getFrame().setTimedMessage("The 's' key or right click shows points below the selected point.");
        }
        getFrame().getPointPanel().update();
        return selectedPoint;
    }

    /**
     * Hit test against the cached screen position of the selected element.
     */
    private boolean onPoint(MouseEvent mouseEvt, SelectedPoint selectedPoint) {
        return onPoint(mouseEvt, selectedPoint.getCurvePoint(), selectedPoint.getType());
    }

    /**
     * Uses the screen positions cached by the last paint, with a 5-pixel margin each way.
     */
    private boolean onPoint(MouseEvent mouseEvt, CurvePoint curvePoint, int type) {
        return getBigRect(curvePoint.getTransformedPoint(type)).contains(mouseEvt.getPoint());
    }

    /**
     * Moves the selection to the next handle of the same curve point. A middle point cycles MAIN,
     * CONTROL2, CONTROL1, MAIN. The first point alternates between MAIN and CONTROL2, and the last
     * between MAIN and CONTROL1. No repaint or panel update is made here.
     */
    public void rollThroughControlPoints() {
        SelectedPoint p = getSelectedPoint();
        if (p == null) return;
        CurvePoint cp = getSelectedPoint().getCurvePoint();
        Point2D.Double pt = cp.getTransformedMain();
        // pt starts at the main position, which is the target when CONTROL1 goes back to MAIN.
        if (p.getType() == SelectedPoint.CONTROL1) {
            selectedPoint = new SelectedPoint(pt, cp, SelectedPoint.MAIN, getSelectedPoint().getCurve(), getSelectedPoint().getIndex(), getSelectedPoint().isProfile());
        } else if (p.getType() == SelectedPoint.MAIN) {
            pt = p.isLast() ? cp.getTransformedControl1() : cp.getTransformedControl2();
            int newType = p.isLast() ? SelectedPoint.CONTROL1 : SelectedPoint.CONTROL2;
            selectedPoint = new SelectedPoint(pt, cp, newType, getSelectedPoint().getCurve(), getSelectedPoint().getIndex(), getSelectedPoint().isProfile());
        } else { // control 2
            // The first point has no control1, so its CONTROL2 goes back to MAIN and pt stays on
            // main.
            if (!p.isFirst()) pt = cp.getTransformedControl1();
            int newType = p.isFirst() ? SelectedPoint.MAIN : SelectedPoint.CONTROL1;
            selectedPoint = new SelectedPoint(pt, cp, newType, getSelectedPoint().getCurve(), getSelectedPoint().getIndex(), getSelectedPoint().isProfile());
        }
    }


    /**
     * Steps the selection to the next or previous main point along the shown curve, wrapping at
     * either end. The top profile's direction is reversed. With nothing selected, forward picks
     * the first point and backward the last.
     */
    public void rollThroughBluePoints(boolean forward) {
        CurvePoint cp = null;
        SelectedPoint p = getSelectedPoint();
        BoardShape board = getShaper().getBoard();
        ICurve curve = getShaper().getDisplayedCurve();
        // The curve is compared with the top profile by identity.
        if (curve == board.getTopProfile()) forward = !forward;

        if (p != null) {
            List<CurvePoint> cps = curve.getPoints();
            int currentIndex = cps.indexOf(p.getCurvePoint());
            int size = cps.size();
            int newIndex = currentIndex + ((forward) ? 1 : -1);
            // Wraps: stepping back from index 0 goes to size - 1, and stepping past the end goes
            // to 0. If the selected point is not found, indexOf gives -1, so forward lands on 0
            // and backward wraps to the last point.
            if (newIndex < 0) newIndex = size - 1;
            else if (newIndex == size) newIndex = 0;
            cp = cps.get(newIndex);
        } else {
            // Either end point may be returned null by the curve; selectPoint then clears the
            // selection.
            cp = (forward) ? curve.getFirstPoint() : curve.getLastPoint();
        }
        selectPoint(cp);
    }

    /**
     * Selects the main point of cp on the shown curve, or clears the selection for null, then
     * repaints and refreshes the point panel.
     */
    public void selectPoint(CurvePoint cp) {
        if (cp == null) {
            selectedPoint = null;
        } else {
            // 0 is SelectedPoint.MAIN. The short constructor leaves the index at -1.
            int type = 0;
            Point2D.Double pt = cp.getTransformedMain();
            selectedPoint = new SelectedPoint(pt, cp, type, getShaper().getDisplayedCurve());
        }
        repaint();
        getFrame().getPointPanel().update();
    }


    @Override
    public void mouseReleased(MouseEvent e) {
    }


    /**
     * Turns the press and drag points into a rectangle with positive width and height, whatever
     * the drag direction. Example: press (100, 50), drag (40, 80) gives x 40, y 50, width 60,
     * height 30. If either delta is 0, no branch matches and an empty rectangle at (0, 0) is
     * returned.
     */
    public Rectangle2D calcZoomRectangle() {
        final double x1 = mousePressedPoint.getX();
        final double y1 = mousePressedPoint.getY();
        final double x2 = mouseDraggedPoint.getX();
        final double y2 = mouseDraggedPoint.getY();
        final double deltaX = x2 - x1;
        final double deltaY = y2 - y1;
        double x = 0;
        double y = 0;
        double width = 0;
        double height = 0;

        if (deltaX > 0 && deltaY > 0) {
            x = x1;
            y = y1;
            width = x2 - x1;
            height = y2 - y1;
        } else if (deltaX < 0 && deltaY < 0) {
            x = x2;
            y = y2;
            width = x1 - x2;
            height = y1 - y2;
        } else if (deltaX < 0 && deltaY > 0) {
            x = x2;
            y = y1;
            width = x1 - x2;
            height = y2 - y1;
        } else if (deltaX > 0 && deltaY < 0) {
            x = x1;
            y = y2;
            width = x2 - x1;
            height = y1 - y2;
        }
        return new Rectangle2D.Double(x, y, width, height);
    }

    /**
     * Normalises the drag rectangle first, then widens it to the requested aspect ratio.
     */
    public Rectangle2D calcZoomRectangleWithCorrectAspectRatio(double ratioX, double ratioY) {
        final Rectangle2D rect = calcZoomRectangle();
        final double x1 = rect.getX();
        final double y1 = rect.getY();
        final double x2 = x1 + rect.getWidth();
        final double y2 = y1 + rect.getHeight();
        return calcZoomRectangleWithCorrectAspectRatio(x1, y1, x2, y2, ratioX, ratioY);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }


    @Override
    public void mouseDragged(MouseEvent e) {
    }


    @Override
    public void mouseEntered(MouseEvent e) {
        // Focus follows the pointer into the panel.
        requestFocusInWindow();
    }


    @Override
    public void mouseExited(MouseEvent e) {
    }


    /**
     * Puts originalCurvePoint back in place of the first point equal to modifiedCurvePoint.
     * Nothing changes when no point matches.
     */
    public static void restoreCurve(CurvePoint originalCurvePoint, CurvePoint modifiedCurvePoint, ICurve modifiedCurve) {
        int i = 0;
        for (CurvePoint cp : modifiedCurve.getPoints()) {
            // Matching uses CurvePoint.equals, and the position i is where the replacement goes.
            if (cp.equals(modifiedCurvePoint)) {
                modifiedCurve.setPoint(i, originalCurvePoint);
                break;
            }
            i++;
        }
    }


    public void unzoom() {
    }


    /**
     * Widens the rectangle in the dimension that is too small, keeping it centred. For example 30
     * x 60 at 2:1 becomes 120 wide with x1 moved left by 45, and 100 x 20 at 4:3 becomes 75 high
     * with y1 moved up by 27.5. A zero height gives an infinite ratio, so the height is rebuilt
     * from the width.
     */
    public Rectangle2D calcZoomRectangleWithCorrectAspectRatio(double x1, double y1, double x2, double y2, double ratioX, double ratioY) {
        double width = x2 - x1;
        double height = y2 - y1;
        double originalWidth = width;
        double originalHeight = height;
        double desiredRatio = ratioX / ratioY;
        double actualRatio = width / height;
        if (actualRatio < desiredRatio) {
            // recalculate width to match desiredRatio
            width = height * desiredRatio;
            x1 -= (width - originalWidth) / 2;
        } else if (actualRatio > desiredRatio) {
            // recalculate height to match desiredRatio
            height = width / desiredRatio;
            y1 -= (height - originalHeight) / 2;
        }
        // Negative sizes are flipped so the rectangle is always non-negative.
        if (width < 0) {
            width = -width;
            x1 -= width;
        }
        if (height < 0) {
            height = -height;
            y1 -= height;
        }

        return new Rectangle2D.Double(x1, y1, width, height);
    }


    /**
     * Does nothing without a board. Otherwise it marks the design modified, converts the screen
     * point to board units, adds the guide point to curve and refreshes the guide point dialog.
     */
    public void addGuidePoint(Point2D screenPt, ICurve curve, View view) {
        if (getBoard() == null) {
            return;
        }
        getFrame().setModified(true);
        Point2D boardPt = view.getScreenToBoard().transform(screenPt, null);
        curve.addGuidePoint(boardPt.getX(), boardPt.getY());
        getFrame().updateGuidePointsDialog(true);
    }

    /**
     * The hint depends on the current panel: outline, slice and top profile have their own, and
     * any other panel gets the bottom-half hint.
     */
    public void addPointFailMessage() {
        if (getShaper().getCurrentPanel() == getShaper().getOutlinePanel()) {
            getFrame().setTimedMessage("Click on the lower half of the curve to add your point.");
        } else if (getShaper().getCurrentPanel() == getShaper().getSlicePanel()) {
            getFrame().setTimedMessage("Click on the right half of the slice to add your point.");
        } else if (getShaper().getCurrentPanel() == getShaper().getTopProfilePanel()) {
            getFrame().setTimedMessage("Click on the top half of the curve to add your point.");
        } else {
            getFrame().setTimedMessage("Click on the bottom half of the curve to add your point.");
        }
    }

    /**
     * Adds a control point where the user clicked, if the click is inside the curve's length and
     * close to it; otherwise it beeps and shows a hint. The design is marked modified before the
     * checks, so a rejected click still sets the flag.
     */
    public void addPoint(Point2D screenPt, ICurve curve, View view, boolean isSlice) {
        // if the action fails a beep is produced
        getFrame().setModified(true);

        // Non-slice curves must be TailNoseCurve for this cast.
        if (!isSlice) {
            TailNoseCurve tnCurve = (TailNoseCurve) curve;
            // Written as !(x > 0) so that NaN is also rejected; points exactly at the tail (0) or
            // nose (length) are refused.
            double x = view.getScreenToBoard().transform(screenPt, null).getX();
            // don't add point at a nose or tail
            if (!(x > 0) || !(x < tnCurve.getLength())) {
                getFrame().beep();
                addPointFailMessage();
                return;
            }
            // The curve's value at the clicked x is projected back to the screen so the closeness
            // check works in pixels.
            double y = tnCurve.value(x);
            Point2D p = new Point2D.Double(x, y);
            // The click counts when it lies within 15 pixels above or below the curve.
            view.getBoardToScreen().transform(p, p);
            // the click must be close to the curve
            if (p.getY() - 15 < screenPt.getY() && screenPt.getY() < p.getY() + 15) {
                // A refusal from addPointAtX, thrown as IllegalArgumentException, becomes a beep
                // and a hint.
                try {
                    tnCurve.addPointAtX(x);
                    repaint();
                } catch (IllegalArgumentException iae) {
                    getFrame().beep();
                    addPointFailMessage();
                }
            } else {
                getFrame().beep();
                addPointFailMessage();
            }
        } else {  // slice case
            Slice slice = (Slice) curve;
            Point2D boardPt = view.getScreenToBoard().transform(screenPt, null);

            double x = boardPt.getX();
            // Slices accept x from just above 0 up to and including the slice length.
            if (!(x > 0) || !(x <= slice.getLength())) {
                getFrame().beep();
                getFrame().setUserMessage("Click the right half of the curve. Also click close to the black line.");
                return;
            }
            // top and bottom are the slice's two surfaces at x; the click must be within 0.2 board
            // units of one of them.
            double top = slice.top(x);
            double bottom = slice.bottom(x);

            boolean selectHi = false;
            // Top is checked first, so when both are close, as where top is 3.0, bottom 2.9 and
            // the click 2.95, the point goes on the top.
            if (top - 0.2 < boardPt.getY() && boardPt.getY() < top + 0.2) {
                selectHi = true;
            } else if (bottom - 0.2 < boardPt.getY() && boardPt.getY() < bottom + 0.2) {
                selectHi = false;
            } else {
                // clicked away from both top and bottom
                getFrame().beep();
                getFrame().setUserMessage("click the right half of the curve");
                return;
            }
            // selectHi chooses which surface gets the new point; a refused point beeps.
            try {
                slice.addPointAtY(x, selectHi);
                repaint();
            } catch (IllegalArgumentException iae) {
                getFrame().beep();
                getFrame().setUserMessage("click the right half of the curve");
            }
        }
    }

    /**
     * Adds one step to ghostTransform: the screen offset produced by moving one board unit in the
     * arrow's direction. The offset is the image of the unit vector minus the image of the origin,
     * which strips out the board transform's translation.
     */
    protected void setGhostTransform(int key, AffineTransform ghostTransform, AffineTransform boardTransform) {
        Point2D.Double p1 = new Point2D.Double(0, 1);
        Point2D.Double p2 = new Point2D.Double(0, -1);
        Point2D.Double p3 = new Point2D.Double(1, 0);
        Point2D.Double p4 = new Point2D.Double(-1, 0);

        // p0 is the screen position of the board origin. For example, a transform scaling by 5 and
        // shifting by 100 maps the origin to (100, 100) and (1, 0) to (105, 100), giving a step of
        // (5, 0).
        Point2D.Double p0 = new Point2D.Double();
        boardTransform.transform(p0, p0);
        Point2D.Double p5 = new Point2D.Double();

        // Only the four arrow keys, main or keypad, choose a direction. Up uses (0, -1) and down
        // (0, 1) in board units.
        if (key == KeyEvent.VK_LEFT || key == KeyEvent.VK_KP_LEFT) {
            boardTransform.transform(p4, p5);
        } else if (key == KeyEvent.VK_UP || key == KeyEvent.VK_KP_UP) {
            boardTransform.transform(p2, p5);
        } else if (key == KeyEvent.VK_RIGHT || key == KeyEvent.VK_KP_RIGHT) {
            boardTransform.transform(p3, p5);
        } else if (key == KeyEvent.VK_DOWN || key == KeyEvent.VK_KP_DOWN) {
            boardTransform.transform(p1, p5);
        }

        // The translation is concatenated, so it takes effect before any offsets already in
        // ghostTransform.
        ghostTransform.concatenate(AffineTransform.getTranslateInstance(p5.getX() - p0.getX(), p5.getY() - p0.getY()));
    }


    public void undoLastMove() {
    }

    public void redoLastMove() {
    }

    public UndoRedo getUndoRedo() {
        return null;
    }

    public void saveCurve() {
    }


    /**
     * True for the four arrow keys, on both the main keys and the keypad.
     */
    public boolean isArrowKey(int keyCode) {
        if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_KP_LEFT ||
            keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_KP_RIGHT ||
            keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_KP_UP ||
            keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_KP_DOWN) {
            return true;
        }
        return false;
    }

    /**
     * Changing the colour drops the cached checkerboard so it is rebuilt in the new colour at the
     * next paint.
     */
    @Override
    public void setBackground(Color bg) {
        super.setBackground(bg);
        backgroundPattern = null;
    }


    /**
     * Spline apex the user picked, with its screen location and its board position. The class is
     * an inner class, so moves go through the enclosing panel's board and frame.
     */
    public class SelectedApex {
        /**
         * Each arrow key press moves the apex by one screen pixel.
         */
        private static final double delta = 1.;
        Point2D location;
        Point2D apex;   // location in board coordinates
        int index;
        boolean first;
        boolean last;
        boolean profile;  // is profile curve
        boolean slice;
        ICurve curve;
        ICurve previousCurve;
        BSpline spline;

        public SelectedApex(Point2D location, Point2D apex, ICurve curve) {
            this(location, apex, curve, -1);
        }

        public SelectedApex(Point2D location, Point2D apex, ICurve curve, int index) {
            this(location, apex, curve, index, false, false);
        }

        /**
         * The first flag is set for index 0 when the spline starts at curve point 0. The last flag
         * is set when the index equals size - firstIndex - 1 and the spline ends there; with 8
         * points and firstIndex 0 that is index 7.
         */
        public SelectedApex(Point2D location, Point2D apex, ICurve curve, int index, boolean isProfile, boolean isSlice) {
            this.index = index;
            this.profile = isProfile;
            this.slice = isSlice;

            this.location = location;
            this.apex = apex;
            this.curve = curve;
            this.spline = curve.getSpline();
            // Index 0 only ever tests as first, never as last.
            if (this.index == 0 && curve.getSplineFirstIndex() == 0) {
                first = true;
            } else {
                // This assumes apex indices are counted from the spline's first curve index.
                int lastIndex = curve.getPoints().size() - curve.getSplineFirstIndex() - 1;
                if (this.index == lastIndex && curve.getSplineLastIndex() == lastIndex) {
                    last = true;
                }
            }
        }

        /**
         * The copy uses the short constructor, so it has index -1, is neither first nor last, and
         * has both flags false.
         */
        @Override
        public Object clone() {
            return new SelectedApex((Point2D) location.clone(), (Point2D) apex.clone(), curve);
        }

        public Point2D getLocation() {
            return location;
        }

        /**
         * Moves the apex to a screen position, snaps it to the rules for its place on the curve,
         * stores the board position in apex and re-fits the curve from the spline. End apexes are
         * refused unless the curve is a profile.
         */
        public void setLocation(Point2D screenPt, View view) {
            // Past this guard every first or last apex is on a profile, so a first apex always
            // snaps to x = 0 and a last one, unless it is on a slice, keeps its x.
            if (!(first || last) || profile) {
                // The stored volume is cleared and the design marked modified before the shape
                // changes.
                getBoard().zeroOutVolume();
                getFrame().setModified(true);


                location.setLocation(screenPt);

                Point2D.Double boardPt = new Point2D.Double();
                view.getScreenToBoard().transform(screenPt, boardPt);
                double x = boardPt.getX();
                double y = boardPt.getY();
                boolean changed = false;

                // When a value is clamped, the corrected board point is mapped back to the screen.
                // This overwrites the caller's screenPt and location so they show the snapped
                // spot.
                if (first) {
                    if (profile || boardPt.getX() < 0) {
                        changed = true;
                        x = 0;
                    }
                    if (slice) {
                        changed = true;
                        y = apex.getY();
                    }
                    if (changed) {
                        boardPt.setLocation(x, y);
                        view.getBoardToScreen().transform(boardPt, screenPt);
                        location.setLocation(screenPt);
                    }
                } else if (last) {
                    // A slice's last apex keeps its y and only has x kept at 0 or more.
                    if (slice) {
                        // slice motion only in y value
                        changed = true;
                        y = apex.getY();
                        if (boardPt.getX() < 0) x = 0;

                    } else if (profile || boardPt.getX() > apex.getX()) {
                        // last apex can only move along length axis
                        changed = true;
                        x = apex.getX();
                    }
                    if (changed) {
                        boardPt.setLocation(x, y);
                        view.getBoardToScreen().transform(boardPt, screenPt);
                        location.setLocation(screenPt);
                    }
                } else { // middle point
                    // Apexes in between stay within 0 to length on every curve but slices, which
                    // are left unclamped.
                    if (!slice) {
                        if (boardPt.getX() < 0) {
                            changed = true;
                            x = 0;
                        } else {
                            double length = getBoard().getLength();
                            if (boardPt.getX() > length) {
                                changed = true;
                                x = length;
                            }
                        }
                    }

                    if (changed) {
                        boardPt.setLocation(x, y);
                        view.getBoardToScreen().transform(boardPt, screenPt);
                        location.setLocation(screenPt);
                    }
                }
                // The apex point passed to the constructor is changed in place.
                apex.setLocation(boardPt);
                // Re-derives the curve's control points from the spline so the drawn curve follows
                // the apex.
                curve.adjustFromSpline();
            } else {
                getFrame().setTimedMessage("Can't move this point");
            }
        }

        /**
         * Accepts only the main arrow keys, not the keypad ones; for other keys newPt stays null.
         */
        public void smallMove(int key, View view) {
            Point2D.Double newPt = null;
            if (key == KeyEvent.VK_LEFT) newPt = new Point2D.Double(location.getX() - delta, location.getY());
            if (key == KeyEvent.VK_UP) newPt = new Point2D.Double(location.getX(), location.getY() - delta);
            if (key == KeyEvent.VK_RIGHT) newPt = new Point2D.Double(location.getX() + delta, location.getY());
            if (key == KeyEvent.VK_DOWN) newPt = new Point2D.Double(location.getX(), location.getY() + delta);
            setLocation(newPt, view);
        }

        /**
         * A 10-pixel black square with a 6-pixel cyan square inside, leaving a 2-pixel black
         * border.
         */
        public void paint(Graphics2D g2D) {
            // draw on screen
            g2D.setPaint(Color.BLACK);
            g2D.fill(getBigRect(location));
            g2D.setPaint(APEX_COLOR);
            g2D.fill(getMedRect(location));
        }

        public Point2D getApex() {
            return apex;
        }

        public BSpline getSpline() {
            return spline;
        }


        public int getIndex() {
            return index;
        }

        @Override
        public String toString() {
            return "SelectedApex: " + location;
        }
    }

    /**
     * One control point or handle the user picked, with its screen location, its place on the
     * curve, and the snapshot of the curve taken before the first move.
     */
    public class SelectedPoint {
        public static final int NONE = -1;
        public static final int MAIN = 0;
        public static final int CONTROL1 = 1;
        public static final int CONTROL2 = 2;
        /**
         * Not read in this class; smallMove computes its own step.
         */
        private static final double delta = 1.;
        Point2D location; // location stored in screen coordinates
        CurvePoint cp;
        int type; // MAIN: main control point, CONTROL1: control1, CONTROL2: control2
        int index;
        boolean first, last, profile;
        ICurve curve;
        /**
         * Copy of the curve taken before the first edit through setLocation or saveCurve. Once
         * set, setLocation does not replace it.
         */
        ICurve previousCurve;


        public SelectedPoint(Point2D location, CurvePoint cp, int type, ICurve curve) {
            this(location, cp, type, curve, -1);
        }

        public SelectedPoint(Point2D location, CurvePoint cp, int type, ICurve curve, int index) {
            this(location, cp, type, curve, index, false);
        }

        /**
         * first and last are found by comparing cp with the curve's end points using equals. For a
         * one-point curve, only first is set.
         */
        public SelectedPoint(Point2D location, CurvePoint cp, int type, ICurve curve, int index, boolean isProfile) {
            this.index = index;
            this.profile = isProfile;
            this.location = location;
            this.cp = cp;
            this.type = type;
            this.curve = curve;

            // The curve must have at least one point.
            List<CurvePoint> points = this.curve.getPoints();

            // Only one of first or last can be set, because of the else.
            if (cp.equals(points.get(0))) {
                first = true;
            } else if (cp.equals(points.get(points.size() - 1))) {
                last = true;
            }
        }

        /**
         * The copy calls cp.clone() but keeps the same curve, and it has index -1 and profile
         * false.
         */
        @Override
        public Object clone() {
            return new SelectedPoint((Point2D) location.clone(), (CurvePoint) cp.clone(), type, curve);
        }

        public Point2D getLocation() {
            return location;
        }

        // screenPt is on screen with respect to the top left corner
        public void setLocation(Point2D screenPt, View view) {
            // Apart from that refusal, every move clears the board's stored volume and marks the
            // design modified.
            if (type == MAIN && (first || last) && !profile) { // main end points can't move except on profiles
                getFrame().setTimedMessage("Can't move this point");
                return;
            }

            // Done before the move, so stale volume figures are never shown for the new shape.
            getBoard().zeroOutVolume();
            getFrame().setModified(true);


            // Only the first move takes a snapshot; later moves keep the pre-drag copy.
            if (previousCurve == null) {
                previousCurve = (ICurve) curve.clone();
            }

            Point2D.Double boardPt = new Point2D.Double();
            view.getScreenToBoard().transform(screenPt, boardPt);
            // Constrained in board units before writing into the curve, so the curve never holds
            // an out-of-range value.
            constrain(boardPt);

            if (type == SelectedPoint.MAIN) {
                cp.translateTo(boardPt);
            } else if (type == SelectedPoint.CONTROL1) {
                cp.setControl1(boardPt);
            } else if (type == SelectedPoint.CONTROL2) {
                cp.setControl2(boardPt);
            }
            // Mapping the constrained point back overwrites the caller's screenPt and sets
            // location to the snapped spot.
            view.getBoardToScreen().transform(boardPt, screenPt);
            location.setLocation(screenPt);
        }


        // pt passed in board coordinates
        public void constrain(Point2D.Double pt) {
            // The general snap runs first. Then the curve is compared by identity with the board's
            // outline, top profile and bottom profile, and slices are recognised through isSlice.
            // Any other curve gets only the general snap.
            BoardShape board = getBoard();
            constrainGeneral(pt);
            if (curve == board.getOutline()) {
                constrainOutline(pt);
            } else if (curve == board.getTopProfile()) {
                constrainTopProfile(pt);
            } else if (curve == board.getBottomProfile()) {
                constrainBottomProfile(pt);
            } else if (curve.isSlice()) {
                constrainSlice(pt);
            }
        }

        /**
         * A handle dragged within 0.05 board units of its main point snaps onto it exactly. For
         * example, main (10, 2) and drag (10.03, 2.02) are 0.036 apart and snap.
         */
        private void constrainGeneral(Point2D.Double pt) {
            if (type != SelectedPoint.MAIN && pt.distance(cp.getMain()) < 5e-2) {
                pt.x = cp.getMain().x;
                pt.y = cp.getMain().y;
            }
        }

        private void constrainOutline(Point2D.Double pt) {
            // The outline is kept to the upper half-plane and to x of 0 or more.
            pt.x = Math.max(pt.x, 0);
            pt.y = Math.max(pt.y, 0);
            // The first main point is pinned to the origin and the last to (length, 0); end
            // handles stay within 0 to length.
            if (first) {
                if (type == SelectedPoint.MAIN) {
                    pt.y = 0;
                    pt.x = 0;
                } else {
                    pt.x = Math.max(pt.x, 0);
                }
            } else if (last) {
                // This clamp to the length applies only to the last point; middle outline points
                // are not limited at the nose.
                if (type == SelectedPoint.MAIN) {
                    pt.x = getLength();
                    pt.y = 0;
                } else {
                    pt.x = Math.min(pt.x, getLength());
                }
            }
        }

        /**
         * The top profile's end main points cannot move. End handles stay inside 0 to length and
         * at or above their main point, and middle points stay within 0 to length.
         */
        private void constrainTopProfile(Point2D.Double pt) {
            if (first) {
                if (type == SelectedPoint.MAIN) {
                    pt.x = cp.getMain().getX();
                    pt.y = cp.getMain().getY();
                } else {
                    pt.x = Math.max(pt.x, 0);
                    pt.y = Math.max(pt.y, cp.getMain().getY());
                }
            } else if (last) {
                if (type == SelectedPoint.MAIN) {
                    pt.x = cp.getMain().getX();
                    pt.y = cp.getMain().getY();
                } else {
                    pt.x = Math.min(pt.x, getLength());
                    pt.y = Math.max(pt.y, cp.getMain().getY());
                }
            } else {
                pt.x = constrainToLength(pt.x);
            }
        }

        /**
         * Bottom profile: the end main points keep x at 0 or at the length but can move up and
         * down. End handles stay at or below their main point.
         */
        private void constrainBottomProfile(Point2D.Double pt) {
            if (first) {
                if (type == SelectedPoint.MAIN) {
                    // Only x is fixed here, so the tail point can still slide vertically.
                    pt.x = 0;
                } else {
                    pt.x = Math.max(pt.x, 0);
                    pt.y = Math.min(pt.y, cp.getMain().getY());
                }
            } else if (last) {
                if (type == SelectedPoint.MAIN) {
                    pt.x = getLength();
                } else {
                    pt.x = Math.min(pt.x, getLength());
                    pt.y = Math.min(pt.y, cp.getMain().getY());
                }
            } else {
                pt.x = constrainToLength(pt.x);
            }
        }

        /**
         * Slice: the first main point is fixed at (0, 0) and its handle is kept at or above it.
         * The last main point can only slide along y = main's y at x = 0, and its handle stays
         * level with it. Middle points keep x at 0 or more.
         */
        private void constrainSlice(Point2D.Double pt) {
            if (first) {
                if (type == SelectedPoint.MAIN) {
                    pt.y = 0;
                    pt.x = 0;
                } else {
                    pt.x = Math.max(pt.x, 0);
                    pt.y = Math.max(pt.y, cp.getMain().getY());
                }
            } else if (last) {
                if (type == SelectedPoint.MAIN) {
                    pt.x = 0;
                    pt.y = cp.getMain().getY();
                } else {
                    // The last point's handle is forced level with its main point.
                    pt.x = Math.max(pt.x, 0);
                    pt.y = cp.getMain().getY();
                }
            } else {
                // Middle slice points are only kept on the non-negative half.
                pt.x = Math.max(pt.x, 0);
            }
        }

        /**
         * Clamps to 0 to length: with length 180, -3 gives 0 and 200 gives 180.
         */
        private double constrainToLength(double d) {
            return Math.max(0, Math.min(getLength(), d));
        }

        private double getLength() {
            return getBoard().getLength();
        }

        /**
         * Moves the selection a step with the arrow keys, main or keypad, through setLocation, so
         * all the constraints still apply.
         */
        public void smallMove(int key, View view) {
            // The step is in screen pixels. It is 1 by default, scale / 10 or scale / 100 for the
            // two fine movement types, and scale * 0.05 + 1 for a handle sitting on its point:
            // with scale 40, that gives 4, 0.4 and 3.
            double d = 1.;
            if ((type == CONTROL1 && cp.deadControl1())
                || (type == CONTROL2 && cp.deadControl2())) d = view.getScale() * 0.05 + 1.; // so they can be seen
            else if (getFrame().getPointMovementType() == PanToolBar.MovementType.ONE_MM) d = view.getScale() / 10.;
            else if (getFrame().getPointMovementType() == PanToolBar.MovementType.ONE_TENTH_MM) d = view.getScale() / 100.;
            Point2D.Double newPt = null;
            // For keys other than the arrows, newPt stays null.
            if (key == KeyEvent.VK_LEFT || key == KeyEvent.VK_KP_LEFT) newPt = new Point2D.Double(location.getX() - d, location.getY());
            if (key == KeyEvent.VK_UP || key == KeyEvent.VK_KP_UP) newPt = new Point2D.Double(location.getX(), location.getY() - d);
            if (key == KeyEvent.VK_RIGHT || key == KeyEvent.VK_KP_RIGHT) newPt = new Point2D.Double(location.getX() + d, location.getY());
            if (key == KeyEvent.VK_DOWN || key == KeyEvent.VK_KP_DOWN) newPt = new Point2D.Double(location.getX(), location.getY() + d);
            setLocation(newPt, view);
        }


        public void paint(Graphics2D g2D) {
            // draw on screen
            Point2D.Double main = cp.getTransformedMain();
            // Uses the screen positions cached by the last paint.
            Point2D.Double control1 = cp.getTransformedControl1();
            Point2D.Double control2 = cp.getTransformedControl2();
            // The active line colour marks which curve point is being edited.
            g2D.setPaint(Aku.style.lineColorActive);
            // The first point has no control1 line and the last has no control2 line, matching the
            // handles that can be picked.
            if (!first) g2D.draw(new Line2D.Double(main, control1));
            if (!last) g2D.draw(new Line2D.Double(main, control2));
            ControlPoint lastPoint;
            Point2D.Double lastPointLocation;
            if (type == CONTROL1) {
                lastPoint = ControlPoint.ONE;
                lastPointLocation = control1;
            } else if (type == CONTROL2) {
                lastPoint = ControlPoint.TWO;
                lastPointLocation = control2;
            } else {
                lastPoint = ControlPoint.MAIN;
                lastPointLocation = main;
            }
            // Only the selected element is drawn here, in the larger active style.
            drawPoint(g2D, lastPointLocation, lastPoint, true);
        }


        /**
         * True when another handle of the same curve point lies in the 10-pixel square around the
         * selected one. This triggers the hint and the right-click cycling in
         * selectedPointFromMouse.
         */
        public boolean overlaps() {
            Shape rect = null;
            switch (getType()) {
                case MAIN:
                    rect = getBigRect(cp.getTransformedMain());
                    return rect.contains(cp.getTransformedControl1()) || rect.contains(cp.getTransformedControl2());
                case CONTROL1:
                    rect = getBigRect(cp.getTransformedControl1());
                    return rect.contains(cp.getTransformedMain()) || rect.contains(cp.getTransformedControl2());
                default: // control2
                    rect = getBigRect(cp.getTransformedControl2());
                    return rect.contains(cp.getTransformedMain()) || rect.contains(cp.getTransformedControl1());
            }
        }

        public CurvePoint getCurvePoint() {
            return cp;
        }

        public ICurve getCurve() {
            return curve;
        }

        /**
         * Replaces previousCurve with a fresh copy and hands it to the panel's undo history.
         * getUndoRedo must return an UndoRedo here; the base implementation returns null.
         */
        public ICurve saveCurve() {
            previousCurve = (ICurve) getCurve().clone();
            // The same copy is stored and returned, so setLocation will not take another snapshot.
            getUndoRedo().saveCurve(previousCurve);
            return previousCurve;
        }

        public int getType() {
            return type;
        }

        public int getIndex() {
            return index;
        }


        public boolean isProfile() {
            return profile;
        }


        public ICurve getPreviousCurve() {
            return previousCurve;
        }

        public boolean isFirst() {
            return first;
        }

        public boolean isLast() {
            return last;
        }

        public boolean isEndPoint() {
            return first || last;
        }

        @Override
        public String toString() {
            return "SelectedPoint: " + location;
        }
    }


}
