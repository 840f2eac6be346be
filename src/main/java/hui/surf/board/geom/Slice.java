package hui.surf.board.geom;

import hui.surf.board.BadBoardException;
import hui.surf.board.BoardIO;
import hui.surf.board.BoardShape;
import hui.surf.core.Aku;
import hui.surf.geom.BSpline;
import hui.surf.geom.CurvePoint;
import hui.surf.geom.GuidePoint;
import hui.surf.geom.GuidePointSet;
import hui.surf.geom.ICurve;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * A <code>Slice</code> is a set of CurvePoints that are 
 * on a plane along the x axis of the board.  
 *
 * <p>The points are ordered from the bottom of the slice to the top,
 * with the width in the first coordinate and the height in the second.
 *
 * <p>A <code>Slice</code> may be singular: have only one point.
 *
 * <p> A <code>Slice</code> can save its points so a point can be moved
 * and the previous state restored later, for undo.
 */
public class Slice implements ICurve, Serializable {

    private static final long serialVersionUID = 1;

    /** The IntermediateSlice used to make this slice (maybe.) */
    public IntermediateSlice template;

    /** Used to do b-splining of the slice. */
    private BSpline spline;

    /** The first index into points replaced by spline. */
    private int splineFirstIndex = -1;

    /** The last index into points replaced by spline. */
    private int splineLastIndex = -1;

    /** Are we using the spline or the original slice. */
    private boolean useSpline = false;

    /* constants */
    private static final boolean debug = false;
    public static final AffineTransform X_FLIP = AffineTransform.getScaleInstance(-1, 1);

    /* fields */

    /** The x-coord of the plane this slice is on. */
    protected double x;

    /** The area of the slice, normalized so a rect has area 1.0. */
    protected double normalizedArea = 0.0;

    /** Cached version of the slice contour; see method doc. */
    private Contour contour;

    /** The top portion of the contour, a cache. */
    private Contour topContour;

    /** The bottom portion of the contour, a cache. */
    private Contour bottomContour;
 
    /** The set of CurvePoints, ordered bottom to top. */
    protected List<CurvePoint> points;

    /** 
     * The point on the Bezier that defines either the bottom rail position
     * (in conventional board) or the lower thickness line (in bottomless) 
     * on the board.
     */
    private CurvePoint bottomRailPoint;

    /** The stack of mementos used for save/restore; if empty nothing saved. */
    private Deque<Slice.Memento> mementos = new ArrayDeque<>();

    /** Maximum Y for this Slice. */
    protected double maxY;

    /** The Z coord of maxY. */
    protected double zMaxY;

    /** The distance from the first point to the last. */
    protected double stringerHeight;

    /** 
     * The 0-based index of the segment that contains the point
     * of maximum y-extent.
     */
    protected int indexMaxY = 1; // degenerate slices, non auto-compute

    /** The time parameter [0.1] of the segment point containing this slice. */
    protected double timeMaxY;

    /** Used to rescale: if points are shift by an adjustment these will be true. */
    protected double trueMaxY;

    /** Used to rescale: if points are shift by an adjustment these will be true. */
    protected double trueStringerHeight;

    /* The max and min z coords in this slice - for board volume etc */
    protected double maxZ;
    protected double minZ;

    /** The x-coord polys and their derivatives of each segment. */
    protected double[][] firstCoordPolys;
    protected double[][] firstCoordDerivs;

    /** The z-coord polys and their derivatives of each segment. */
    protected double[][] secondCoordPolys;
    protected double[][] secondCoordDerivs;

    /* Guide points to help fit splines. */
    protected GuidePointSet guidePoints;

    /** The fraction of width where we should join upper and lower splines. */
    public double railDividerPercentage = -1.0;

    /** Where to put rail line of conventional (vs. bottomless) board. */
    public double railLinePercentage = -1.0;


    /** Make an empty slice at the given x plane. */
    public Slice(double x) {
        this.x = x;
    }

    /** Make a slice with the given CurvePoints at the given x plane. */
    public Slice(double x, List points) {
        this.x = x;
        this.points = points;
        recalculate();
    }

    /** Make a slice with the given CurvePoints and GuidePoints. */
    public Slice(double x, List points, List guidePoints) {
        this(x, points);
        this.guidePoints = new GuidePointSet(guidePoints);
    }

    /** Do check and correct on all points in this slice. */
    public void correct() {
        for (CurvePoint p: points) p.correctDeadPoints();
    }

    /** Recalculate stuff after points changed. */
    public void recalculate() {
        zeroBottom();
        calculateMaxAndHeight();
    }

    /** Shallow clone, used to save/restore values during interactive changes. */
    public ICurve shallowClone() {
        ICurve c = new Slice(x, (List)((ArrayList) points).clone());
        if (spline != null) {
            c.setSpline((BSpline)spline.clone());
        }
        return c;
    }

    /** Deep clone; passes x and a copy of the curve point list. */
    public Object clone() {
        List pointsc = new ArrayList(points.size());
        for (CurvePoint p: points) pointsc.add(p.clone());
        Slice c = new Slice(x, pointsc);
        if (spline != null) {
            c.setSpline((BSpline)spline.clone());
        }
        c.trueMaxY = trueMaxY;
        c.trueStringerHeight = trueStringerHeight;
        c.railDividerPercentage = railDividerPercentage;
        c.railLinePercentage = railLinePercentage;
        return c;
    }

    /** A slice with one point at (0, 0); used at the nose. */
    public static Slice makeSingularSlice(double x) {
        List cps = new ArrayList();
        cps.add(new CurvePoint(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, false, false));
        return new Slice(x, cps);
    }

    /**
     * Add a point at the given Y along the bottom or top curve.
     */
    public void addPointAtY(double y, boolean top) {
        int i = (top) ? findTopIndex(y) : findBottomIndex(y);
        if (i < 0) {
          throw new IllegalArgumentException(
                    "addPointAtY: y = " + y + " out of range");
        }
        save();
        addPoint((i + 1), getPoint(i).subdivideAtX(y, getPoint(i+1)));
    }

    /* get/set methods */

    public List<CurvePoint> getPoints() {
        return this.points;
    }
  
    public List getRailPoints() {
        double railX = getRailDividerLocation();
        ArrayList list = new ArrayList();
        for (CurvePoint p: points) {
            if (p.getMain().getX() > railX) list.add(p);
        }
        return list;
    }

    /** Get coords of center of rail line. */
    public Point2D getBottomRail() {
        return getRailLinePoint();
    }

    public CurvePoint getBottomRailPoint() {
        if (points.size() == 1) return points.get(0);
        return points.get(1);
    }

    public void setBottomRailPoint(Point2D.Double p) {
        points.get(1).setMain(p);
    }


    public GuidePointSet getGuidePointSet() {
        if (guidePoints == null) guidePoints = new GuidePointSet(new ArrayList());
        return guidePoints;
    }
    public void setPoints(List points) {
        this.points = points;
        this.normalizedArea = 0.0;
    }
    public void addPoint(int pos, CurvePoint point) {
        points.add(pos, point);
    }
    public void setPoint(int pos, CurvePoint point) {
        points.set(pos, point);
        this.normalizedArea = 0.0;
    }
    public CurvePoint getPoint(int pos) {
        return points.get(pos);
    }
    public void removePoint(int pos) {
        points.remove(pos);
    }
    public CurvePoint getFirstPoint() {
        return getPoint(0);
    }
    public CurvePoint getLastPoint() {
        return getPoint(points.size() - 1);
    }
    /** Return index of given point; true for points with same main and control coords. */
    public int getIndex(CurvePoint pt) {
        Point2D main = pt.getMain();
        Point2D c1 = pt.getControl1();
        Point2D c2 = pt.getControl2();
        int i = 0;
        for (CurvePoint p: points) {
            if (main.equals(p.getMain()) && c1.equals(p.getControl1()) 
                        && c2.equals(p.getControl2())) {
                break;
            }
            i++;
        }
        if (i < points.size()) return i;
        return -1;
    }
    public void addGuidePoint(double x, double y) {
        getGuidePointSet().add(new GuidePoint(new Point2D.Double(x, y)));
    }

    /*
     * Save/restore methods for interactive editing.
     */

    public void save() {
        mementos.push(saveToMemento());
    }
    public boolean restore() {
        if (mementos.isEmpty()) return false;
        restoreFromMemento(mementos.pop());
        return true;
    }
    public ICurve.Memento saveToMemento() {
        List pointsCopy = new ArrayList(points.size());
        for (CurvePoint p: points) {
            pointsCopy.add((CurvePoint) p.clone());
        }
        return new ICurve.Memento(pointsCopy);
    }
    public void restoreFromMemento(ICurve.Memento memento) {
        this.points = memento.getPoints();
    }
    public AffineTransform getSymmetryTransform() {
        return X_FLIP;
    }
    public int getType() {
        return 2;
    }

    public boolean singular() {
        return points.size() <= 1;
    }

    public boolean isSingular() {
        return points.size() <= 1;
    }

    /**
     * Not a profile or outline (the only two kinds that aren't slices).
     */
    public boolean isSlice() { 
        return true; 
    }
    public boolean isOutline() { 
        return false; 
    }
    public boolean isProfile() { 
        return false; 
    }

    /**
     * Set the bottom rail divider location
     */
    public void setRailDividerLocation(double loc) {
        DecimalFormat df = new DecimalFormat("#.#####", DecimalFormatSymbols.getInstance(Locale.ROOT));
        double percentage = loc/getWidth();
        railDividerPercentage = Double.parseDouble(df.format(percentage));
    }

    public void setRailDividerPercentage(double perc) {
        this.railDividerPercentage = perc;
    }

    /**
     * Set the rail line location: even though name is rail line
     * this is the coordinate of the bottom of the rail.
     */
    public void setRailLineLocation(double loc) {
        DecimalFormat df = new DecimalFormat("#.#####", DecimalFormatSymbols.getInstance(Locale.ROOT));
        double percentage = loc/getWidth();
        railLinePercentage = Double.parseDouble(df.format(percentage));
    }

    public void setRailLinePercentage(double perc) {
        this.railLinePercentage = perc;
    }

    /**
     * Return the location of the rail divider: the x-coord where we
     * should fit bottom and top splines.
     * 0.66 vs. 0.5 is arbitrary choice.
     */
    public double getRailDividerLocation() {
        if (railDividerPercentage == -1.0) return getDefaultRailDividerLocation();
        return railDividerPercentage * getWidth();
    }

    public double getRailDividerPercentage() {
        return railDividerPercentage;
    }

    /**
     * Return a point at the divider location
     */
    public Point2D getRailDividerPoint() {
        double x = getRailDividerLocation();
        return new Point2D.Double(x, bottom(x));
    }

    private double getDefaultRailDividerLocation() {
        double maxX = getWidth();
        return maxX * 0.66;
    }

    public double getRailLineLocation() {
        if (railLinePercentage == -1.0) return getDefaultRailLineLocation();
        return railLinePercentage * getWidth();
    }

    public double getRailLinePercentage() {
        return railLinePercentage;
    }

    /**
     * Return a point at the rail line location
     */
    public Point2D getRailLinePoint() {
        double x = getRailLineLocation();
        return new Point2D.Double(x, bottom(x));
    }

    /**
     * Return the location of the rail line: an X-coord along the
     * bottom of the slice. Uses the first point at or past 90% of
     * the width, otherwise 95% of the width.
     */
    private double getDefaultRailLineLocation() {
        double maxX = getWidth();
        for (CurvePoint p : points) {
            double x = p.getMain().getX();
            double frac = x/maxX;
            if (frac >= 0.9) return x;
        }

        // default to 95% of last X
        return 0.95 * maxX;
    }

    /** 
     * Return the maximum y coord among all the segments.
     */
    public double getMaxY() {
        return maxY;
    }

    /** 
     * Return the true maximum y coord, used to rescale.
     */
    public double getTrueMaxY() {
        return trueMaxY;
    }
    public double getWidth() {
        return this.trueMaxY;
    }


    /** 
     * Return the z coord at the maximum y coord.
     */
    public double getZMaxY() {
        return zMaxY;
    }

    /** 
     * Return the time parameter (0..1) where the maximum y coord 
     * occurs among all the segments. 
     */
    public double getTimeMaxY() {
        return timeMaxY;
    }

    /** 
     * Return the 0-indexed segment containing the maximum y coord.
     */
    public int getIndexMaxY() {
        return indexMaxY;
    }

    /**
     * Return the maximum z value in this slice - determined when 
     * maxY is calculated.
     */
    public double getMaxZ() {
        return maxZ;
    }
    /**
     * Return the minimum z value in this slice - determined when 
     * maxY is calculated.
     */
    public double getMinZ() {
        return minZ;
    }

    /**
     * Return the true max y coord. 
     */
    public double getLength() {
        return getTrueMaxY();
    }


    /**
     * Set the true maximum y coord and rescale.
     */
    public void setTrueMaxY(double val) {
        this.trueMaxY = val;
        rescale();
    }

    /**
     * Return the true stringer height.  Used because editing
     * changes the slice width.
     */
    public double getTrueStringerHeight() {
        return trueStringerHeight;
    }

    /**
     * Set the true stringer height and rescale.
     */
    public void setStringerHeight(double h) {
        trueStringerHeight = h;
        rescale();
    }


    /**
     * Set both the height (in z) and width (in y)
     */
    public void setHeightAndWidth(double h, double w) {
        trueStringerHeight = h;
        trueMaxY = w;
        rescale();
    }


    /**
     * Return the true x location of the slice
     */
    public double getX() {
        return  x;
    }

    /**
     * Set the x coordinate of the slice
     */
    public void setX(double x) {
        this.x = x;
    }

    /**
     * Set the X + Height + Width of the slice
     */
    public void setXAndHeightAndWidth(double x, double h, double w) {
        this.x = x;
        setHeightAndWidth(h, w);
    }

    /**
     * Fetch a poly with the given index. THROWS SINGULAR EXCEPTION
     */
    public double[] getFirstCoordPoly(int i) {
        if (singular()) throw new SingularSliceException();
        if (firstCoordPolys == null) setPolys();
        return firstCoordPolys[i];
    }

    /**
     * THROWS SINGULAR EXCEPTION
     */
    public double[] getSecondCoordPoly(int i) {
        if (singular()) throw new SingularSliceException();
        if (secondCoordPolys == null) setPolys();
        return secondCoordPolys[i];
    }

    public double[] getSecondCoordDeriv(int i) {
        if (singular()) throw new SingularSliceException();
        if (secondCoordDerivs == null) setPolys();
        return secondCoordDerivs[i];
    }

    public double[] getFirstCoordDeriv(int i) {
        if (singular()) throw new SingularSliceException();
        if (firstCoordDerivs == null) setPolys();
        return firstCoordDerivs[i];
    }

    private void setPolys() {
        int iend = points.size();
        firstCoordPolys = new double[iend][];
        secondCoordPolys = new double[iend][];
        firstCoordDerivs = new double[iend][];
        secondCoordDerivs = new double[iend][];
        Iterator it = points.iterator();
        CurvePoint cp1 = (CurvePoint) it.next();
        for (int i = 0; it.hasNext(); i++) {
            CurvePoint cp2 = (CurvePoint) it.next();
            double[] xpoly = cp1.getFirstCubic(cp2);
            firstCoordPolys[i] = xpoly;
            firstCoordDerivs[i] = CurvePoint.derivative(xpoly);
            double[] ypoly = cp1.getSecondCubic(cp2);
            secondCoordPolys[i] = ypoly;
            secondCoordDerivs[i] = CurvePoint.derivative(ypoly);
            cp1 = cp2;
        }
    }

    /**
     * Look for places with negative curvature greater than a limit.
     * Returns null for no such point in slice, otherwise a
     * double[4] containing x, y, t, and curvature for such a point.
     */
    public double[] checkCurvature(double mininum) {
        if (singular()) return null;
        double minCurv = -1.0 / mininum;
        Iterator it = getPoints().iterator();
        CurvePoint cp1 = (CurvePoint) it.next();
        for (int i = 0; it.hasNext(); i++) {
            CurvePoint cp2 = (CurvePoint) it.next();
            double[] curv = cp1.minCurvature(cp2);
            if (curv[1] < minCurv) {
                double x = CurvePoint.evalPoly(curv[0], cp1.getFirstCubic(cp2));
                double y = CurvePoint.evalPoly(curv[0], cp1.getSecondCubic(cp2));
                return new double[] {x, y, curv[0], curv[1]};
            }
            cp1 = cp2;
        }
        return null;
    }

    /**
     * Return the index of the control point preceeding the segment 
     * curve that contains the point on the bottom of the slice with
     * the given y value.
     */
    public int findBottomIndex(double y) {
        if (y > maxY) return -1;
        int i, iend = points.size();
        for (i = 1; i < iend; i++) {
            if (y <= points.get(i).getMain().getX()) break;
        }
        if (i == iend) {
            return indexMaxY;
        }else{
            return i - 1;
        }
    }

    /**
     * Return the index of the control point preceeding the segment curve 
     * that contains the point on the top of the slice with the given 
     * y value.
     */
    public int findTopIndex(double y) {
        if (y > maxY) return -1;
        int i, iend = points.size();
        for (i = iend - 1; i > 0;  i--) {
            if (y <= points.get(i - 1).getMain().getX()) break;
        }
        if (i == 0) {
            return indexMaxY;
        }
        return i - 1;
    }

    /**
     *  Return the [y,z] coord and normal that corresponds to the given x coord 
     * by finding the segment curve that contains it at the top of the slice. 
     * Also test for degenerate, vertical-edged case that findTopIndex might 
     *   have missed
     * @see CurvePoint#coordAndNormal
     */
    public double[] topAndNormal(double x) {
        if (points.size() < 2) return new double[] {0.0, 0.0, 1.0};
        if (x == maxY) return new double[] {zMaxY, 1.0, 0.0};
        int i = findTopIndex(x);
        if (i == -1) {
            Aku.log.warning("topAndNormal: index was -1; using z of maxY. " 
                            + "y was " + x 
                            + "\n    maxY and trueMaxY are " 
                            + maxY + " and " + trueMaxY);
            return new double[] {zMaxY, 1.0, 0.0};
        }
        return points.get(i).coordAndNormal(x, points.get(i+1), true);
    }

    /**
     * Return the [y,z] coord and normal that corresponds to the given x coord 
     * by finding the segment curve that contains it at the bottom of the slice.
     * @see CurvePoint#coordAndNormal
     */
    public double[] bottomAndNormal(double x) {
        if (points.size() < 2) return new double[] {0.0, 0.0, -1.0};
        if (x == maxY) return new double[] {zMaxY, 1.0, 0.0};
        int i = findBottomIndex(x);
        if (i == -1) {
            Aku.log.warning("botAndNormal: index was -1; using z of maxY. " 
                            + "y was " + x
                            + "\n    maxY and trueMaxY are " 
                            + maxY + " and " + trueMaxY);
            return new double[] {zMaxY, 1.0, 0.0};
        }
        return points.get(i).coordAndNormal(x, points.get(i+1), false);
    }

    /**
     * Return the z-coord that corresponds to the given x-coord by finding
     * the segment curve that contains it at the top of the slice.
     */
    public double top(double x) {
        if (points.size() < 2) return 0.0;
        int i = findTopIndex(x);
        if (i == -1) {
            Aku.log.warning("top: index was -1; using z of maxY. y was " + x);
            return zMaxY;
        }
        return points.get(i).coordEval(x, points.get(i+1), true);
    }

    /**
     * Return the z-coord that corresponds to the given x-coord by finding
     * the segment curve that contains it at the bottom of the slice.
     */
    public double bottom(double x) {
        if (points.size() < 2) return 0.0;
        if (findBottomIndex(x) == -1) return zMaxY;
        return points.get(findBottomIndex(x)).coordEval(x, points.get(findBottomIndex(x)+1));
    }

    /**
     * Return the board thickness at the given x-coord by finding
     * the segment curve that contains that x-coord.
     */
    public double thickness(double x) {
        return top(x) - bottom(x);
    }

    /**
     * Find the max x coordinate for this slice, kept in maxY, 
     * and the segment containing that point.  Do linear search, assumes 
     * max is near end, which is the case. Also calculate height.
     */
    public void calculateMaxAndHeight() {
        maxY = 0.0;
        timeMaxY = 0.0;
        indexMaxY = -1;

        Iterator it = points.iterator();
        CurvePoint cp1 = (CurvePoint) it.next();
        stringerHeight = points.get(points.size() - 1).getMain().getY() -
                       cp1.getMain().getY();
        minZ = 0.0;
        maxZ = stringerHeight;

        while (it.hasNext()) {
            CurvePoint cp2 = (CurvePoint) it.next();
            indexMaxY++;
            double[] newMax = cp1.findMaxFirstCoord(cp2);
            double[] newMaxZ = cp1.findMaxSecondCoord(cp2);
            double[] newMinZ = cp1.findMinSecondCoord(cp2);

            if (newMax[0] > maxY) {
                maxY = newMax[0];
                timeMaxY = newMax[2];
                zMaxY = newMax[1];
                if (newMaxZ[0] > maxZ) maxZ = newMaxZ[0];
                if (newMinZ[0] < minZ) minZ = newMinZ[0];
            }else{ 
                indexMaxY--;
                break;
            }
            cp1 = cp2;
        }
    }

    /**
     * For garbage collection, since these arrays take up a lot space. 
     * Also resets the cached contours.
     */
    public void nullOutPolys() {
        firstCoordPolys = null;
        firstCoordDerivs = null;
        secondCoordPolys = null;
        secondCoordDerivs = null;
        contour = null;
        topContour = null;
        bottomContour = null;
    }

    /** 
     * Auto-adjust; reset max values and rescale; call after load/edits.
     * Don't do zero since we'll do it only at the first build action.
     */
    public void adjustSlice() {
        nullOutPolys();
        calculateMaxAndHeight();
        rescale();
    }


    /**
     * Grow or shrink a copy of the slice; doHigher moves out, otherwise in.
     */
    public static Slice adjustSlice(Slice slice, double adj, boolean doHigher) {
        if (!doHigher) adj = -adj;
        Slice s = (Slice) slice.clone();
        // should also recalculate area
        List pts = s.getPoints();

        // operate on the shoulder points
        if (pts.size() > 3) {
            CurvePoint cp = (CurvePoint) pts.get(1);
            Point2D pt = cp.getMain();
            pt.setLocation(pt.getX() + adj, pt.getY() + adj);
            pt = cp.getControl1();
            pt.setLocation(pt.getX() + adj, pt.getY() + adj);
            pt = cp.getControl2();
            pt.setLocation(pt.getX() + adj, pt.getY() + adj);

            cp = (CurvePoint) pts.get(pts.size() - 2);
            pt = cp.getMain();
            pt.setLocation(pt.getX() - adj, pt.getY() - adj);
            pt = cp.getControl1();
            pt.setLocation(pt.getX() - adj, pt.getY() - adj);
            pt = cp.getControl2();
            pt.setLocation(pt.getX() - adj, pt.getY() - adj);
        }
        return s;
    }

    /**
     * Rescale all the points so the maxY value matches the trueMaxY
     * and the stringer height matches the trueStringerHeight.
     */
    public void rescale() {
        if (trueMaxY != maxY || stringerHeight != trueStringerHeight) {
            // scale
            double yscale = (maxY == 0) ? trueMaxY : trueMaxY/maxY;
            double zscale = (stringerHeight == 0) ? 
                               trueStringerHeight : trueStringerHeight/stringerHeight;
            maxY = trueMaxY;
            maxZ *= zscale;
            minZ *= zscale;
            stringerHeight = trueStringerHeight;
            for (CurvePoint cp: points) {
                cp.scale(yscale, zscale);
            }
        }
    }

    /**
     * Translate this slice by the components of the given vector.
     */
    public void translate(double dx, double dy) {
        for (CurvePoint cp: points) {
            cp.translate(dx, dy);
        }
    }

    /**
     * Move lowest point to zero-Y.
     */
    public void zeroBottom() {
        Point2D p = points.get(0).getMain();
        double dy = -p.getY();
        if (dy != 0.0) translate(0.0, dy);
    }

    /**
     * Make the slice convex.
     * Replaces points in place in the points list.  
     */
    public void makeConvex() {
        if (points.size() < 2) return;
        int i = 0;
        Iterator it = points.iterator();
        CurvePoint last = ((CurvePoint) it.next()).getConvexPoint();
        points.set(i, last);
        CurvePoint cp1 = (CurvePoint) it.next();
        for (i++; it.hasNext(); i++) {
            CurvePoint cp2 = (CurvePoint) it.next();
            CurvePoint cpConvex = cp1.getConvexPoint(last, cp2);
            last = cpConvex;
            points.set(i, last);
            cp1 = cp2;
        }
        points.set(i, cp1.getConvexPoint());
    }

    /**
     * Return true if all curve points are convex.
     */
    public boolean isConvex() {
        if (points.size() < 2) return true;
        Iterator it = points.iterator();
        CurvePoint last = (CurvePoint) it.next();
        CurvePoint cpLast = last.getConvexPoint();
        if (!last.nearlyEquals(cpLast)) {
            Aku.log.info("first cp is bad: " + last + ", conv: " + cpLast);
            return false;
        }
        CurvePoint cp1 = (CurvePoint) it.next();
        for (int i = 1; it.hasNext(); i++) {
            CurvePoint cp2 = (CurvePoint) it.next();
            CurvePoint cpConvex = cp1.getConvexPoint(last, cp2);
            if (!cpConvex.nearlyEquals(cp1)) {
                Aku.log.info(i + "th cp is bad: " + cp1 + ", conv: " + cp1.getConvexPoint());
                return false;
            }
            last = cpConvex;
            cp1 = cp2;
        }
        return true;
    }

    /**
     * Return true if any point has a dead control arm.
     */
    public boolean hasDeadPoint() {
        if (points.size() < 2) return false;
        CurvePoint c = points.get(0);
        if (c.deadControl2()) return true;
        int iend = points.size() - 1;
        c = points.get(iend);
        if (c.deadControl1()) return true;
        for (int i = 1; i < iend; i++) {
            c = points.get(i);
            if (c.deadPoint()) return true;
        }
        return false;
    }


    /**
     * Apply the transform to every point.
     */
    public void setTransformedPoints(AffineTransform t) {
        for (CurvePoint cp: points) {
            cp.setTransformedPoints(t);
        }
    }

    /**
     * Print out points for easy vizualizing during debugging.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("[Slice (" + "x = " + getX() + "): ");
        Iterator it = points.iterator();
        while (it.hasNext()) {
            sb.append(it.next());
            if (it.hasNext()) sb.append(", ");
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Return the area of the slice.
     */
    public double getArea() {
        return getNormalizedArea() * getTrueStringerHeight() * getTrueMaxY();
    }



    public void zeroOutNormalizedArea() {
        normalizedArea = 0.0;
    }



    /**
     * Return the normalized area of the slice, i.e., for a slice
     * of maxY = 1 and stringerHeight = 1.
     */
    public double getNormalizedArea() {
        if (normalizedArea > 0.0) return normalizedArea;
        double dy = 0.05;
        double length = getTrueMaxY();
        double h = getTrueStringerHeight();
        double sum = h;
        double multiplier = 4.0;  // for Simpson's rule
        double y = dy;
        while (y < length) {
            sum += multiplier * (top(y) - bottom(y));
            multiplier = (multiplier == 4.0) ? 2 : 4;
            y += dy;
        }
        this.normalizedArea =  dy * sum / (1.5 * length * getTrueStringerHeight());
        return normalizedArea;
    }

    
    /* BOARD SHAPE METHODS */

    /**
     * Gets a contour of the default size, or creates such a contour.
     * The contour should be used and discarded - or nulled if the board shape
     * gets adjusted.
     */
    public Contour getContour(BoardShape b) throws BadContourException {
        if (contour == null) {
            contour = new Contours(b).makeContour(this);
        }
        return contour;
    }

    public Contour getTopContour(BoardShape b) throws BadContourException {
        if (topContour == null) {
            topContour = new Contours(b, b.getCutterDiam()/2.0).makeTopContour(this);
        }
        return topContour;
    }

    public Contour getBottomContour(BoardShape b) throws BadContourException {
        if (bottomContour == null) {
            bottomContour = new Contours(b, b.getCutterDiam()/2.0).makeBottomContour(this);
        }
        return bottomContour;
    }


    /**
     * Gets a contour of size ptCnt, or creates such a contour.
     * A non-positive ptCnt gives the default contour.
     * The contour should be used and discarded - or nulled if the board shape
     * gets adjusted.
     */
    public Contour getContour(BoardShape b, int ptCnt) throws BadContourException {
        if (ptCnt <= 0) return getContour(b);
        if (contour == null || contour.getSize() != ptCnt) {
            contour = new Contours(b).makeContour(this, ptCnt);
        }
        return contour;
    }

    /**
     * Zero the stored contours; call after slice edited (change point, deadPoint) 
     * or thickness change.
     */
    public void nullOutContour() {
        contour = null;
        topContour = null;
        bottomContour = null;
    }


    /**
     * Make an intermediate slice. This is public so we can make tunnel
     * support slice and manipulate it on the backside.
     * 
     * MAY THROW BAD CONTOUR EXCEPTION IF SLICE AREAS TOO DISMILAR
     */
    public static IntermediateSlice makeIntermediateSlice(Slice s0, 
                                           Slice s1, BoardShape board, double x) 
                                         throws BadContourException {
        return new IntermediateSlice(s0, s1, board, x);
    }

    /**
     * Make an intermediate slice with the given contour size.
     * STILL THROWS BAD CONTOUR EXCEPTION FOR CALLING CODES
     */
    public static IntermediateSlice makeIntermediateSlice(Slice s0, 
                             Slice s1, BoardShape board, double x, 
                             int contourSize) throws BadContourException {
        return new IntermediateSlice(s0, s1, board, x, contourSize);
    }

    /**
     * Make an intermediate slice at x between the board's slices that bound it.
     * Returns null if no slice is at or past x.
     */
    public static IntermediateSlice makeIntermediateSlice(BoardShape board, double x, int contourSize)
                                         throws BadContourException {
        List slices = board.getSlices();
        int last = slices.size();
        int i = -1;
        for (int k = 0; k < last; k++) {
            if (x <= ((Slice) slices.get(k)).getX()) {
                i = k;
                break;
            }
        }
   
        Slice s0, s1;
        if (i != -1 && i < last) {  // between x<i-1> and x<i>
            if (i == 0){
                s1 = s0 = (Slice) slices.get(i);
            }
            else{
               s0 = (Slice) slices.get(i-1);
               s1 = (Slice) slices.get(i);
            }
            return new IntermediateSlice(s0, s1, board, x, contourSize); 
        }
        Aku.log.warning("makeIntermediateSlice failed to find x = " + x);
        return null;
    }

    /**
     * Given two slices that bound the given distance x of another 
     * plane, make up and return an intermediate slice at that plane.
     * <p>The width and thickness of the new slice are taken from the
     * board shape's outline and thickness at x.
     *
     * Cardinal function weights:
     *
     * <pre>
     * A weight of one is given to the slice when the intermediate x is one
     * of its nodes, and zero is given when the intermediate x is the other
     * x node of its edge. Intermediate weights are linear. The new x gives 
     * new value = a0 * nv0 + a1 * nv1 where a0 = t/outline(x0) and 
     * a1 = (1-t)/outline(x1), with t = (x1 - x) / (x1 - x0).
     * </pre>
     */
    public static Slice makeSlice(Slice s0, Slice s1, IntermediateSlice mid, 
                         BoardShape bs, double x) {

        if (s0.singular()) return makeSliceSingular(s1, mid, bs, x);  // slice to right
        if (s1.singular()) return makeSliceSingular(s0, mid, bs, x);
         
        double x0 = s0.getX();
        double x1 = s1.getX();

        if (x0 < x || x < x1) {
            double t = (x1 - x) / (x1 - x0);

            double w0 = t / bs.getOutline().value(x0);   // weights for binding polys
            double w1 = (1 - t) / bs.getOutline().value(x1);
            double tw0 = t / bs.thickness(x0);
            double tw1 = (1 - t) / bs.thickness(x1);
            double newMaxY = bs.getOutline().value(x);
            double newHeight = bs.thickness(x);
            List newpoints = new ArrayList(5);

            // bottom of slice - just binds two points - first handle control prev and next
            CurvePoint p0 = s0.getPoints().get(0);
            CurvePoint p1 = s1.getPoints().get(0);
            double bridge = w0 * p0.getControl2().getX() + w1 * p1.getControl2().getX(); //gives "slack" to shaper
            double dx = bridge * newMaxY;  // bridge times width of new slice
            newpoints.add(new CurvePoint(0.0, 0.0, -dx, 0.0, dx, 0.0, true, true));

            // bottom shoulder: cardinal bind of bottom shoulders
            p0 = s0.findBotShoulder();
            p1 = s1.findBotShoulder();
            newpoints.add(weightedAve(p0, p1, newMaxY, newHeight, w0, w1, tw0, tw1));

            // point at the full width, halfway up to the intermediate top shoulder
            double[] ymid = mid.getTopShoulder();
            double x2 = newMaxY;
            double z2 = ymid[1];
            newpoints.add(new CurvePoint(x2, z2 / 2, x2, 3*z2/8, x2, 5*z2/8, true, false));

            // top shoulder; the arm toward the top is scaled by 0.8
            double dx1 = (x2 - ymid[0]);  // change in x from middle to new top 
            double dz2 = (newHeight - ymid[1]) * 0.8;  // change in z from middle to new top
            newpoints.add(new CurvePoint(ymid[0], ymid[1], ymid[0] + dx1, ymid[1] - dx1,
                                         ymid[0] - dz2, ymid[1] + dz2, true, false));

            // top of slice
            p0 = s0.getPoints().get(s0.getPoints().size() - 1);
            p1 = s1.getPoints().get(s1.getPoints().size() - 1);
            bridge = w0 * p0.getControl2().getX() + w1 * p1.getControl2().getX(); //gives "slack"
            dx = bridge * newMaxY; 
            newpoints.add(new CurvePoint(0.0, newHeight, -dx, newHeight, dx, newHeight, true, true));

            Slice newslice = new Slice(x, newpoints);  // irregularly spaced bezier
            newslice.trueMaxY = newMaxY;
            newslice.trueStringerHeight = newHeight;
            return newslice;
        }else {
            throw new IllegalArgumentException("x0 (= " + x0 + ") < x (" 
                                             + "= " + x + ") < x1 (= " + x1 + ") failed");
        }

    }


    /**
     * Make a new slice from a singular slice by scaling a copy of the other slice.
     */
    private static Slice makeSliceSingular(Slice noseslice, IntermediateSlice midslice, 
                                                                  BoardShape bs, double x) {
        Slice newslice = (Slice) noseslice.clone();
        newslice.setX(x);
        double newHeight = bs.thickness(x);
        double newMaxY = bs.getOutline().value(x);
        newslice.setHeightAndWidth(newHeight, newMaxY);
        return newslice;
    }

    // these fail is slice is singular

    /** 
     * Return the second point, taken as the bottom shoulder. 
     */
    private CurvePoint findBotShoulder() {
        return points.get(1);
    }

 
    /** 
     * Return the next-to-last point, taken as the top shoulder. 
     */
    private CurvePoint findTopShoulder() {
        return points.get(points.size() - 2);
    }

    /** Interpolate with cardinal function weights. */
    private static CurvePoint weightedAve(CurvePoint p0, CurvePoint p1, 
                      double newMaxY, double newHeight, double w0, double w1, double tw0, double tw1) {
            double bx = w0 * p0.getMain().getX() + w1 * p1.getMain().getX();
            double nx = bx * newMaxY;
            double by = tw0 * p0.getMain().getY() + tw1 * p1.getMain().getY();
            double ny = by * newHeight;

            double ntx = nx + (w0 * (p0.getControl1().getX() - p0.getMain().getX())
                       + w1 * (p1.getControl1().getX() - p1.getMain().getX())) * newMaxY;
            double nty = ny + (tw0 * (p0.getControl1().getY() - p0.getMain().getY())
                       + tw1 * (p1.getControl1().getY() - p1.getMain().getY())) * newHeight;
            double ntx2 = nx + (w0 * (p0.getControl2().getX() - p0.getMain().getX())
                       + w1 * (p1.getControl2().getX() - p1.getMain().getX())) * newMaxY;
            double nty2 = ny + (tw0 * (p0.getControl2().getY() - p0.getMain().getY())
                       + tw1 * (p1.getControl2().getY() - p1.getMain().getY())) * newHeight;
            boolean newCont = p0.isContinuous() && p1.isContinuous();
            return new CurvePoint(nx, ny, ntx, nty, ntx2, nty2, newCont, false);
    }

    /**
     * Return a normal to the given poly
     */
    private double[] normal(double t, double[] px, double[] py) {
       double dxdt = CurvePoint.evalPoly(t, px);
       double dydt = CurvePoint.evalPoly(t, py);
       double len = Math.sqrt(dxdt*dxdt + dydt*dydt);
       if (len != 0.0) return new double[] {dydt/len, -dxdt/len};
       else return normal(t, CurvePoint.derivative(px), CurvePoint.derivative(py));
    }

    // Points on a half circle of radius r, from -pi/2 to pi/2
    private double[][] makeSingularContour(Slice s, int ptCnt, double r) {
        double dltheta = Math.PI / ptCnt;
        double theta = -Math.PI/2.0;
        double[][] newPts = new double[ptCnt + 1][];
        for (int i = 0; i <= ptCnt;  i++) { 
            newPts[i] = new double[] {r * Math.cos(theta), r * Math.sin(theta), 0.0, 0.0};
            theta += dltheta;
        }
        return newPts;
    }
 

    /** SPLINE SUPPORT METHODS **/
    

    /** 
     * Return the current b-spline or null if none is set.
     */
    public BSpline getSpline() {
        return spline;
    }

    /**
     * Add the BSpline to this slice.
     */
    public void setSpline(BSpline s) {
        this.spline = s;
    }


    /** 
     * Return the index in points of the first segment with a spline_control point.
     */
    public int getSplineFirstIndex() {
        return splineFirstIndex;
    }

    /**
     * Set the index in points of the first segment with a spline_control point.
     */
    public void setSplineFirstIndex(int i) {
        this.splineFirstIndex = i;
    }

    /** 
     * Return the index in points of the last segment with a spline_control point.
     */
    public int getSplineLastIndex() {
        return splineLastIndex;
    }

    /**
     * Set the index in points of the last segment with a spline_control point.
     */
    public void setSplineLastIndex(int i) {
        this.splineLastIndex = i;
    }

    public boolean useSpline() {
        return useSpline;
    }

    public void setUseSpline(boolean b) {
        this.useSpline = b;
    }


    /**
     * Update slice points w/ new b-spline points: no check.
     */
    public void adjustFromSpline() {
        spline.makeCurvePoints();
        int splinePos = splineFirstIndex;
        for (CurvePoint cp: spline.getCurvePoints()) {
            points.set(splinePos++, cp);
        }
    }


    /* INNER CLASSES */


    /**
     * An intermediate slice is created with cardinal spline weights,
     * with weights (1-t)/v(x0) and t/v(x1).
     * Arrayed as (y, z) pairs over the contour locations.
     */
    public static class IntermediateSlice {

        private double[][] points;
        private double x;
        private int topShoulderIndex = -1;
        private int botShoulderIndex = -1;
        private double maxZ, minZ;

        private Point2D bottomRail;

        private IntermediateSlice(Slice s0, Slice s1, BoardShape bs, double x) 
                                                                 throws BadContourException {
            this.x = x;
            makeIntermediateSlice(s0, s1, bs, x, -1);
        }

        private IntermediateSlice(Slice s0, Slice s1, BoardShape bs, double x, 
                               int ptCnt) throws BadContourException {
            this.x = x;
            makeIntermediateSlice(s0, s1, bs, x, ptCnt);
        }

        public double getX() {
            return x;
        }

        public double[][] getPoints() {
            return points;
        }

        public int getTopShoulderIndex() {
            return topShoulderIndex;
        }

        public double[] getTopShoulder() {
            return points[topShoulderIndex];
        }

        public double getMaxZ() {
            return maxZ;
        }

        public double getMinZ() {
            return minZ;
        }

        public Point2D getBottomRail() {
            return bottomRail;
        }


        /** 
         * Build the contour of 2D points by weighting the contours of the
         * two bounding slices.
         * THROWS ILLEGAL ARGUMENT EXCEPTION IF x IS NOT BETWEEN THE SLICES
         */
        private void makeIntermediateSlice(Slice s0, Slice s1, BoardShape bs, double x, 
                                                              int ptCnt) throws BadContourException {
            // check it slice is singular
            if (s0.singular()) {
                makeIntermediateSliceSingular(s1, bs, x, ptCnt); // slice to right 
                return;
            }
            if (s1.singular()) {
                makeIntermediateSliceSingular(s0, bs, x, ptCnt);
                return;
            }
         
            double x0 = s0.getX();
            double x1 = s1.getX();
    
            if (x0 <= x && x <= x1) {
                double t = (x1 == x0) ? 0.0 : (x - x0) / (x1 - x0);
                double u = 1.0 - t;  // so  f(t) = u*f0 + t*f1
                double[][] p0 = s0.getContour(bs, ptCnt).getPoints();
                double[][] p1 = s1.getContour(bs, ptCnt).getPoints();
                int ptsPerSide = p0.length;   
                double x1bar = bs.getOutline().value(x);   // outside scale factor
                double z2bar = bs.thickness(x);  // inside scale factor

                // weights for points based on distance to nodes
                double w0 = u / bs.getOutline().value(x0);
                double w1 = t / bs.getOutline().value(x1);
                double z0 = u / bs.thickness(x0);
                double z1 = t / bs.thickness(x1);
                double[][] newpoints = new double[ptsPerSide][2];

                // pick point in this contour representing user's bottom rail;
                // get or get closest to rail location
                double railLocation = x1bar * (w0 * s0.getRailLineLocation() + w1 * s1.getRailLineLocation());
                // detect first point over that x


                for (int i = 0; i < ptsPerSide; i++) {
                    if (p0[i] !=  null && p1[i] != null) {
                        newpoints[i][0] = x1bar * (w0 * p0[i][2] + w1 * p1[i][2]);  // y then z
                        newpoints[i][1] = z2bar * (z0 * p0[i][3] + z1 * p1[i][3]);

                        if (newpoints[i][1] < minZ) {
                            minZ = newpoints[i][1];
                        }
                        if (newpoints[i][1] > maxZ) {
                            maxZ = newpoints[i][1];
                        }

                        // can get bogus zero and pi/2.0 vector
                        double t0 = Math.atan2(p0[i][1], p0[i][0]);
                        double t1 = Math.atan2(p1[i][1], p1[i][0]);
                        if (t0 + t1 < Math.PI/2.0) {
                            topShoulderIndex = i;
                        }

                        //get close to bottom rail location
                        if (bottomRail == null && ( Math.abs(railLocation - newpoints[i][0]) < 0.05 
                                                       || (newpoints[i][0] >= railLocation )) ) {
                            double xr, yr;
                            if (i == 0) {
                                xr = newpoints[i][0];
                                yr = newpoints[i][1];
                            }
                            else { // between the previous and this point
                                double w0min = (railLocation - newpoints[i-1][0]) /
                                                    (newpoints[i][0] - newpoints[i-1][0]);
                                double w1min = 1.0 - w0min;
                                xr = w0min * newpoints[i][0] + w1min * newpoints[i-1][0];
                                yr = w0min * newpoints[i][1] + w1min * newpoints[i-1][1];
                            }
                            bottomRail = new Point2D.Double(xr, yr);
                        }
                    }
                }
                points = newpoints;
            }else {
                throw new IllegalArgumentException("x = " + x 
                              + " is not between the slices (" + x0 + ", " + x1);
            }

        }

        private void makeIntermediateSliceSingular(Slice s, BoardShape bs,
                                                      double x, int ptCnt) throws BadContourException {
           
            double x0 = s.getX();
            double[][] p0 = s.getContour(bs, ptCnt).getPoints();
            int ptsPerSide = p0.length;
            bs.getOutline().value(x);
            bs.thickness(x);
            double w0 = bs.getOutline().value(x) / bs.getOutline().value(x0);
            double z0 = bs.thickness(x) / bs.thickness(x0);
            double[][] newpoints = new double[ptsPerSide][2];

            for (int i = 0; i < ptsPerSide; i++) {
                newpoints[i][0] = w0 * p0[i][2];
                newpoints[i][1] = z0 * p0[i][3];
                if (newpoints[i][1] < minZ) {
                    minZ = newpoints[i][1];
                }
                if (newpoints[i][1] > maxZ) {
                    maxZ = newpoints[i][1];
                }
                // can get bogus zero and pi/2.0 vector
                double t0 = Math.atan2(p0[i][1], p0[i][0]);
                if (t0 < Math.PI/4.0) {
                    topShoulderIndex = i;
                }
            }
            points = newpoints;
            Point2D p = s.getBottomRail();
            double xr = w0 * p.getX();
            double yr = z0 * p.getY();
            bottomRail = new Point2D.Double(xr, yr);
        }


    }

    /**
     * Exception made when a singular slice is operated on.
     */
    public static class SingularSliceException extends RuntimeException {
    }


    /** DEBUGGING **/

    public static void main(String argv[]) throws IOException, BadBoardException {
        if (argv.length == 0) return;
 
        Slice s = BoardIO.readSliceFile(new File(argv[0]));
        double[] tc = s.checkCurvature(12.7);
        if (tc != null) {
            Aku.log.info("x is " + tc[0]);
            Aku.log.info("y is " + tc[1]);
            Aku.log.info("t is " + tc[2]);
            Aku.log.info("curvature is " + tc[3]);
            return;
        }else {
            Aku.log.info("slice ok");
            return;
        }
    }

}
