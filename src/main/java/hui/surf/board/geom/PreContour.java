/*
 * Samples a slice spline into points, each holding an offset of blade radius along the curve
 * normal plus the slice point, spaced by a board-scaled distance. All sampling happens once, in
 * the constructor. It walks each spline segment by bisection on the parameter, and where the
 * normal turns between segments it inserts an arc of rotated offsets. getLengths caches the gaps
 * between neighbouring points on its first call. The angle-index methods search the offsets for
 * where they cross given edge angles, and bottomRailStartIndexAsArray uses them to pick one index.
 */
package hui.surf.board.geom;

import hui.surf.board.BoardShape;
import hui.surf.geom.CurvePoint;

import java.util.ArrayList;
import java.util.List;

public final class PreContour {

    /**
     * Rows are {offset x, offset y, slice x, slice y}; the offset is the unit normal already
     * scaled by bladeRadius.
     */
    final List<double[]> points = new ArrayList();
    /**
     * Null until the first getLengths call, which fills it.
     */
    double[] lengths;
    final Slice slice;
    final BoardShape board;
    private final double bladeRadius, wdAtX, htAtX;
    static final int botStart = 0;
    

    int botLength = -1;

    int botRailStart = -1;
    int botRailLength = -1;
    
    int topRailStart = -1;
    int topRailLength = -1;

    int topShoulderStart = -1;
    int topShoulderLength = -1;

    int topStart = -1;
    int topLength = -1;

    public PreContour(Slice slice, BoardShape board, double wdAtX, double htAtX) {

        this.slice = slice;
        this.board = board;
        // Half the cutter diameter, or 25.4 when the board reports a diameter of zero or less.
        bladeRadius = (board.getCutterDiam() > 0) ? board.getCutterDiam() / 2.0 : 25.4;

        this.wdAtX = wdAtX;
        this.htAtX = htAtX;

        // Sampling reads board and bladeRadius, so both must be assigned before this call.
        setPoints(slice, wdAtX, htAtX);

    }

    private void setPoints(Slice slice, final double wdAtX, final double htAtX) {
        
        // The target spacing is the slice length divided by 5000, and points are accepted up to
        // twice that: a length of 500 gives 0.1 and 0.2. distance measures in board-scaled units.
        double pointSep = slice.getLength()/5000.0;
        double maxPointSep = 2.0*pointSep;

        final int cnt = slice.getPoints().size();
        double[] normal0 = null;

        slice.nullOutPolys();

        // Runs once per pair of neighbouring slice points, and each segment is evaluated for t
        // from 0 to 1.
        for (int i = 0; i < cnt - 1; i++) {

            final double[] polyX = slice.getFirstCoordPoly(i);
            final double[] polyY = slice.getSecondCoordPoly(i);

            final double[] dPolyX = slice.getFirstCoordDeriv(i);
            final double[] dPolyY = slice.getSecondCoordDeriv(i);

            // fill in skipped over points if needed 
            if (i > 0) {
                double[] normal0_0 = normal(0.0, dPolyX, dPolyY);
                double[] last = points.get(points.size() - 1);
                // Cosine of the angle between this segment's start normal and the last stored
                // offset. Dividing by bladeRadius makes that offset a unit vector, and arccos
                // clamps rounding beyond ±1.
                double arg = (normal0_0[0] * last[0] + normal0_0[1] * last[1]) / bladeRadius;
                double theta = arccos(arg);

                if (theta != 0.0) {
                    // The angle is measured in steps of π/2000, truncated, then times 20. θ = 0.01
                    // gives (int)6.37 = 6, so n = 120. A θ below π/2000 gives n = 0, and no points
                    // are added.
                    int n = (int) (((theta * 2000) / Math.PI)) * 20;

                    double dTheta = theta / n;
                    double x = last[0];
                    double y = last[1];

                    // Each step turns the previous offset counterclockwise by dTheta, keeping its
                    // length, while the slice point stays fixed. Only n − 1 steps are stored; the
                    // segment's start point added next completes the arc.
                    double cs = Math.cos(dTheta);
                    double sn = Math.sin(dTheta);

                    for (int j = 1; j < n; j++) {
                        double x1 = cs * x - sn * y;
                        double y1 = sn * x + cs * y;
                        points.add(
                            new double[]{x1, y1, last[2], last[3]});
                        x = x1;
                        y = y1;
                    }

                }
            }

            // add the point at the start,

            double[] normal = normal(0.0, dPolyX, dPolyY);

            // The segment's start: the offset along the normal at t = 0, plus the spline position
            // there.
            points.add(
                new double[]{bladeRadius * normal[0], bladeRadius * normal[1],
                            CurvePoint.evalPoly(0.0, polyX),
                            CurvePoint.evalPoly(0.0, polyY)
                    });

            // then automatically add points along the spline 
            double t = 0.0;

            // tBot is the parameter of the last accepted point; tTop is the upper end of the
            // current bisection bracket.
            double tBot = 0.0, tTop = 1.0;

            while (t < (1 - 1.0e-12)) {

                // Once the bracket reaches the segment end, the end point is taken if it is
                // already closer than pointSep, and that finishes the segment.
                if (tTop > (1 - 1.0e-12)) {

                    final double[] normalEnd = normal(1.0, dPolyX, dPolyY);
                    final double[] pointEnd = new double[]{
                            bladeRadius * normalEnd[0],
                            bladeRadius * normalEnd[1],
                            CurvePoint.evalPoly(1.0, polyX),
                            CurvePoint.evalPoly(1.0, polyY)
                        };
                    final double dVal = distance(pointEnd,
                            points.get(points.size() - 1),
                            wdAtX,
                            htAtX);

                    if (dVal < pointSep) {
                        points.add(pointEnd);
                        break;
                    }
                }

                // bisect for the next t whose point lies within the wanted spacing

                final double tMid = tBot + (tTop - tBot) / 2.0;
                final double[] normalMid = normal(tMid, dPolyX, dPolyY);

                final double[] point = new double[]{
                    bladeRadius * normalMid[0], bladeRadius * normalMid[1],
                        CurvePoint.evalPoly(tMid, polyX),
                        CurvePoint.evalPoly(tMid, polyY)
                };
                final double dVal = distance(point,
                        points.get(points.size() - 1),
                        wdAtX,
                        htAtX);

                // If the point is too close, the lower end moves to tMid. If it is too far, the
                // upper end moves to tMid. If it is in range, the point is kept and the bracket
                // resets to [tMid, 1].
                if (dVal < pointSep) {
                    t = tBot = tMid;
                }
                else if (dVal > maxPointSep) {
                    tTop = tMid;
                }
                else {

                    points.add(point);

                    t = tBot = tMid;
                    tTop = 1.0;
                }
                
            }
            
        }
    }

    public double[] getLengths() {

        // Entry i is the weighted distance from point i−1 to point i, and entry 0 is 0. There must
        // be at least one point.
        if (lengths == null) {

            int size = points.size();
            lengths = new double[size];
            lengths[0] = 0;
            for (int i = 1; i < size; i++) {
                lengths[i] = distance(points.get(i - 1), points.get(i), wdAtX, htAtX);
            }
        }
        return lengths;
    }

    /**
     * Unit normal at t, found by turning the derivative (dx, dy) clockwise to (dy, −dx). If the
     * derivative is zero at t, it retries with the next derivative.
     */
    private double[] normal(final double t, final double[] xPoly, final double[] yPoly) {

        final double dx = CurvePoint.evalPoly(t, xPoly);
        final double dy = CurvePoint.evalPoly(t, yPoly);

        final double dist = Math.sqrt(dx * dx + dy * dy);
        
        if (dist != 0.0) return new double[]{dy / dist, -dx / dist};
        
        return normal(t,
                        CurvePoint.derivative(xPoly),
                        CurvePoint.derivative(yPoly));
    }

    /**
     * Slice steps are scaled to board units: x by half the board width over wd, y by thickness
     * over ht. With equal offsets and scaled steps of 0.3 and 0.4, both distances are 0.5 and the
     * result is 0.5.
     */
    private double distance(double[] pt1, double[] pt2, double wd, double ht) {

        // weighted mix of the scaled slice point distance and the distance
        // including the offset along the normals
        final double deltaX = (pt2[2] - pt1[2]) / wd * 0.5 * board.getWidth(),
            deltaY = (pt2[3] - pt1[3]) / ht * board.getThickness(),
           sDist1 = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        
        final double deltaBoardX = deltaX + pt2[0] - pt1[0],
            deltaBoardY = deltaY + pt2[1] - pt1[1],
            sDist2 = Math.sqrt(deltaBoardX * deltaBoardX + deltaBoardY * deltaBoardY);

        return 0.3 * sDist2 + 0.7 * sDist1;
    }

    /**
     * An argument above 1 gives 0 and one below −1 gives π, so rounding never produces NaN.
     */
    public static double arccos(double arg) {
        if (arg > 1.0) {
            return 0.0;
        }
        if (arg < -1.0) {
            return Math.PI;
        }

        return Math.acos(arg);

    }

    public List<double[]> getPoints() {
        return points;
    }

    public Slice getSlice() {
        return slice;
    }

    public int getSize() {
        return points.size();
    }

    public int[] angleIndicesTop(double[] yOnEdge) {
        return angleIndices(yOnEdge, true);
    }

    public int[] angleIndicesBottom(double[] yOnEdge) {
        return angleIndices(yOnEdge, false);
    }

    /**
     * For each angle in degrees, finds the first point whose offset passes the line through the
     * origin with slope cot(angle). Each search resumes where the previous angle stopped, so the
     * angles must be given in the order their matches occur along the points. The top search
     * counts back from the last point. The bottom search counts forward and also needs slice x
     * above 0.8 × wdAtX. An angle with no match leaves its entry at 0.
     */
    public int[] angleIndices(double[] edgeAngles, boolean forTop) {

        final int[] indices = new int[edgeAngles.length];

        int start = points.size() - 1;
        double startAngle = -1.0;
        int index = 0;

        for (int i = 0; i < edgeAngles.length; i++) {

            final double edgeAngle = edgeAngles[i];

            if (i == 0) startAngle = edgeAngle;

            // For example, 135° gives cot = −1.
            final double slope = 1.0 / Math.tan(Math.PI * edgeAngle / 180.0);

            for (; index < points.size(); index++) {

                final double[] pt = points.get(forTop ? (start - index) : (index));

                // The top matches when offset y falls below slope × offset x.
                if (forTop && slope * pt[0] > pt[1]) {
                    indices[i] = index;
                    
                    break;
                } 
                else if (!forTop &&  -pt[1] < slope * pt[0] && pt[2] > 0.8 *wdAtX){
                    indices[i] = index;
                    break;
                }

            }
        }

        return indices;

    }
    
    /**
     * Defaults to the 174° match. Each of two checks, the slice x at 135° exceeding that at 174°
     * (then at 169°) by more than 7% of slice length, steps one angle back. With length 600 (range
     * 42), x0 = 300, x3 = 250 and x2 = 270, only the first check passes, so 169° is chosen.
     */
    public int[] bottomRailStartIndexAsArray() {
        
        int[] indices = angleIndicesTop(new double[]{135.0, 162.0, 169.0, 174.0});
        
        // angleIndicesTop counts from the end, so each index is turned back into a list position
        // to read slice x.
        double x0 = points.get(points.size() - 1 - indices[0])[2];
        double x1 = points.get(points.size() - 1 - indices[1])[2];
        double x2 = points.get(points.size() - 1 - indices[2])[2];
        double x3 = points.get(points.size() - 1 - indices[3])[2];
        
        int index = 3;
        
        final double xRange = 0.07* getSlice().getLength();
        
        if ((x0 - x3) > xRange) {
            index--;
        } 
        if ((x0 - x2) > xRange) {
            index--;
        } 

        
        return new int[] {getSize() - 1 - indices[index]};
    }
    
}
