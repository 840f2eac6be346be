/*
 * Holds an ordered list of CurvePoints whose main x values run from 0 up to the curve's length. It
 * evaluates y, slope and normal at any x by finding the interval that contains x and letting the
 * interval's left CurvePoint evaluate toward its right neighbour. Changing the length rescales
 * every point in x, and arc length is found by summing 0.1-wide chords sampled through value.
 * Edits can be preceded by save, which pushes deep copies of the points onto an undo stack that
 * restore pops. A BSpline, together with a first index, can overwrite a run of points through
 * adjustFromSpline.
 */
package hui.surf.board.geom;

import hui.surf.geom.BSpline;
import hui.surf.geom.CurvePoint;
import hui.surf.geom.GuidePoint;
import hui.surf.geom.GuidePointSet;
import hui.surf.geom.ICurve;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

/**
 * Smallish class that pulls together ArrayList CurvePoints with
 * some utility methods.
 *
 */
public class TailNoseCurve implements ICurve, Serializable {

	private static final long serialVersionUID = 1L;

	//	Members for Spline Editting
	private BSpline spline;
	/**
	 * Starts at -1. adjustFromSpline writes spline points into points beginning at this index, so
	 * it must be set to a valid index before that call.
	 */
	private int splineFirstIndex = -1;
	private int splineLastIndex = -1;
	private boolean useSpline = false;

	/**
	 * Negates y and is returned as the symmetry transform for outline curves (type 0). It is a
	 * single non-final static instance shared by every curve, so changing it changes the mirroring
	 * of every outline.
	 */
	public static AffineTransform Y_FLIP = AffineTransform.getScaleInstance(1.0, -1.0);
	protected List<CurvePoint> points;
	/**
	 * Undo stack: save pushes and restore pops, so the most recent snapshot comes back first.
	 */
	private Deque<Memento> mementos = new ArrayDeque<Memento>();
	/**
	 * Straight length. setLength keeps it equal to the last point's x by rescaling, but the
	 * length-only constructors set it while no points exist.
	 */
	protected double length;
	/**
	 * Cached arc length. A value of 0 or less means it has not been computed yet.
	 * calcCurvilinearLength overwrites it, and setLength resets it.
	 */
	protected double curvilinearLength;
	/**
	 * isOutline treats 0 as outline and isProfile treats 1 as profile.
	 */
	protected int curveType;

	public GuidePointSet guidePoints;

	public TailNoseCurve(int curveType){
		this.curveType = curveType;
		points = new ArrayList<CurvePoint>();
	}

	/**
	 * curveType stays 0, so this curve reports itself as an outline. The given list is used as is.
	 */
	public TailNoseCurve(List<CurvePoint> points) {
		this.points = points;
	}

	public TailNoseCurve(List<CurvePoint> points, int curveType) {
		this.points = points;
		this.curveType = curveType;
	}

	/**
	 * setLength rescales the given points so the last main x becomes length. This needs a
	 * non-empty list whose last x is nonzero.
	 */
	public TailNoseCurve(double length, List<CurvePoint> points) {
        this.points = points;
        setLength(length);
	}

	/**
	 * Same rescaling as above, and the curve also starts with an empty guide point set.
	 */
	public TailNoseCurve(double length, List<CurvePoint> points, int curveType) {
        this.points = points;
        this.curveType = curveType;
        setLength(length);
        List<GuidePoint> gps = new ArrayList<GuidePoint>();
        this.guidePoints = new GuidePointSet(gps);
	}

	public TailNoseCurve(double length, List<CurvePoint> points, int curveType, List<GuidePoint> guidePoints) {
        this(length, points, curveType);	// Call the constructor that creates an empty GuidePoint Set
		// Replaces the empty set built by the delegated constructor with one over the given list.
		this.guidePoints = new GuidePointSet(guidePoints);
	}

	/**
	 * points stays null here, so point-based methods fail until setPoints is called.
	 */
	public TailNoseCurve(double length){
		this.length = length;
	}

	public TailNoseCurve(double length, int curveType){
		this.length = length;
		this.curveType = curveType;
	}

	public void correct(){
		// Each point corrects its dead points in place. No undo snapshot is taken first.
		for ( CurvePoint cnp : points){
			cnp.correctDeadPoints();
		}
	}

	@Override
	public ICurve shallowClone() {
		// The list is copied but the CurvePoint objects are shared, so editing a point through
		// either curve shows in both. The constructor then rescales by length over the last x,
		// which is a factor of 1 when that x already equals length.
		ICurve clone = new TailNoseCurve(length, (List)((ArrayList)points).clone(), curveType);
		if (spline != null){
			clone.setSpline((BSpline)spline.clone());
		}
		return clone;
	}

	@Override
	public Object clone(){
		// Deep copy: every CurvePoint is cloned, so the copy can be edited independently. The
		// spline, guide points and undo history are not carried over.
		List<CurvePoint> newPoints = new ArrayList<CurvePoint>(points.size());
		for ( CurvePoint cp : points){
			newPoints.add((CurvePoint)cp.clone());
		}
		ICurve clone = new TailNoseCurve(length, newPoints, curveType);
		if (clone.getSpline() != null){
			clone.setSpline((BSpline)clone.getSpline().clone());
		}
		return clone;
	}

	public void addPointAtX(double x)throws BoardCoordException {
		// Requires 0 < x < length and x at least 1 away from both ends of the interval found by
		// findIndex. Example: with points at x 0, 10 and 20, x = 10.5 falls in interval 1 (10 to
		// 20) and is rejected as within 1 of 10. x = 15 passes, and the new point is inserted at
		// index 2.
		if (!(x > 0 && x < getLength())){
			throw new IllegalArgumentException("addPointAtX: x = " + x + " out of range");
		}
		int index = findIndex(x);
		double xLeft = getPoint(index).getMain().getX();
		if ((xLeft - 1) < x && x < (xLeft + 1)){
			throw new IllegalArgumentException("addPointAtX: x = " + x + " too close to another");
		}
		double xRight = getPoint(index+1).getMain().getX();
		if ((xRight - 1) < x && x < (xRight + 1)){
			throw new IllegalArgumentException("addPointAtX: x = " + x + " too close to another");
		}
		// The snapshot is taken only after every check passes, so a rejected call leaves no undo
		// entry.
		save();
		// The left point splits its segment toward its right neighbour at x. Inserting the result
		// between them keeps x order.
		CurvePoint newPoint = getPoint(index).subdivideAtX(x, getPoint(index+1));
		addPoint(index+1, newPoint);

	}

//  Methods to implement ICurve
	@Override
	public List<CurvePoint> getPoints() {
		// Returns the live list, so changes made through it affect this curve.
		return points;
	}

	@Override
	public GuidePointSet getGuidePointSet() {
		// Created lazily because several constructors leave guidePoints null.
		if(guidePoints == null) {
			guidePoints = new GuidePointSet(new ArrayList<GuidePoint>());
		}
		return guidePoints;
	}

	@Override
	public void setPoints(List points) {
		// Replaces the list without rescaling or checking order, and length is left unchanged.
		this.points = points;
	}

	@Override
	public CurvePoint getPoint(int indx){
		return points.get(indx);
	}

	@Override
	public void addPoint(int indx, CurvePoint cp){
		points.add(indx, cp);
	}

	@Override
	public void setPoint(int indx, CurvePoint cp){
		points.set(indx, cp);
	}

	@Override
	public void removePoint(int indx){
		points.remove(indx);
	}

	@Override
	public CurvePoint getFirstPoint(){
		return getPoint(0);
	}

	@Override
	public CurvePoint getLastPoint(){
		return getPoint(points.size() - 1);
	}

	@Override
	public int getIndex(CurvePoint cp){
		// Matches by value on the main point and both control points, not by identity, and returns
		// the first match or -1. The argument's control points must be non-null because equals is
		// called on them.
		Point2D main = cp.getMain();
		Point2D c1 = cp.getControl1();
		Point2D c2 = cp.getControl2();

		int indx = 0;

		for (CurvePoint ptcp : points) {
			if (main.equals(ptcp.getMain()) && c1.equals(ptcp.getControl1()) && c2.equals(ptcp.getControl2())) {
				break;
			}
			indx++;
		}

		// indx equals size only when the loop ran to the end without a match.
		if (indx < points.size()) {
			return indx;
		}
		else{
			return -1;
		}
	}

	@Override
	public void addGuidePoint(double x, double y){
		getGuidePointSet().add(new GuidePoint(new Point2D.Double(x, y)));
	}

	/**  Methods for Undo   */
	@Override
	public void save(){
		// Pushes a deep copy, so later edits to the live points leave the snapshot unchanged.
		mementos.push(saveToMemento());
	}

	@Override
	public boolean restore(){
		// Returns false when nothing is saved, leaving the points as they are.
		if (mementos.isEmpty())
			return false;

		Memento memento = mementos.pop();
		restoreFromMemento(memento);
        return true;
	}

	@Override
    public Memento saveToMemento(){
		int npoints = points.size();
		List<CurvePoint> savePoints = new ArrayList<CurvePoint>(npoints);
		for (CurvePoint cnp : points){
			savePoints.add((CurvePoint)cnp.clone());
		}
        return new Memento(savePoints);
    }

	@Override
    public void restoreFromMemento(Memento memento){
		// Adopts the memento's list directly. length is not recomputed, and the cached arc length is cleared.
		points = memento.getPoints();
		curvilinearLength = 0;
    }

	@Override
	public int getType(){
		return curveType;
	}

	public void setType(int type){
		curveType = type;
	}

	@Override
	public boolean isSlice(){
		return false;
	}

	@Override
	public boolean isOutline(){
		return getType() == 0;	// outline type
	}

	@Override
	public boolean isProfile(){
		return getType() == 1;	// profile type
	}


	@Override
	public AffineTransform getSymmetryTransform(){
		// Only outlines are mirrored. Every other type gets null, which callers must handle.
		AffineTransform symmetryTransform = null;
		if (curveType == 0) {	// outline is mirrored about the x axis
			symmetryTransform = Y_FLIP;
		}
		return symmetryTransform;
	}
// end implementation of ICurve


	/*   Some length methods   */

	@Override
	public double getLength(){
		return length;
	}

	/**
	 * Straight length based on x-coords of first and last points.
	 * "Exact"
	 */
	public double calcLength(){
		// Ignores the length field. Example: a first main x of 0 and a last of 180 give 180.
		CurvePoint cp = getFirstPoint();
		double x0 = cp.getMain().x;
		cp = getLastPoint();
		double xn = cp.getMain().x;
		double l = xn - x0;
		return l;
	}

	/**
	 * Cached Curvilinear length
	 * "Exact"
	 */
	public double getCurvilinearLength() throws BoardCoordException{
		if (curvilinearLength <= 0){
			curvilinearLength = calcCurvilinearLength();
		}
		return curvilinearLength;
	}

	/**
	 * Calculates Curvilinear length by integrating length of segments drawn
	 * every 0.1 inch.
	 * "Inxact"
	 */
	public double calcCurvilinearLength() throws BoardCoordException{
		// Measures from 0 to the full length, so the cache always reflects the current points.
		curvilinearLength = straightToCurvilinear(getLength());
		return curvilinearLength;
	}

	/**
	 * Rescales the curve so its curvilinear length approaches targetLength,
	 * then returns the resulting straight length.
	 */
	public double setCurvilinearLength(double targetLength) throws BoardCoordException{
		// Works in two phases. First it shortens the straight length by 1 at a time, starting from
		// targetLength - 1, until the arc length is no longer above the target, keeping the last
		// too-long length in upperLength. Then it bisects between that length and the current one
		// until they are within 0.01. Example: for target 100, suppose the arc length is 100.4 at
		// straight length 98 and 99.3 at 97. The first phase stops with upper 98 and lower 97, and
		// bisection then tries 97.5. Each step rescales the points.
		double upperLength = targetLength;
		setLength(upperLength - 1);
		//	shorten by 1 until the curve is no longer too long
		for (double clength = calcCurvilinearLength(); clength > targetLength; clength = calcCurvilinearLength()){
			upperLength = length;
			setLength(upperLength - 1);
		}
		//	bisect between the last too-long and the current length
		double lowerLength = length;
		while ((upperLength - lowerLength) > 0.01){
			setLength((upperLength + lowerLength)/2.0);
			if (calcCurvilinearLength() > targetLength){
				upperLength = length;
			}
			else{
				lowerLength = length;
			}
		}
		return length;
	}

	/**
	 * Scales every point's x by length over the last main x, so the last point lands exactly on
	 * length. Example: a last x of 90 and a length of 100 give a scale of 1.111. The points must
	 * be non-empty.
	 */
	public void setLength(double length) {
		this.length = length;
		curvilinearLength = 0;
		double scale = length/points.get(points.size() - 1).getMain().getX();
		scale(scale, 1);
	}

	/**
	 * Integrate along the curve
	 */
	public double straightToCurvilinear(double x) throws BoardCoordException{
		// Returns -1 outside 0 to length instead of throwing.
		if (x > getLength() || x < 0){
			return -1;
		}
		else{
			return straightToCurvilinear(0, x);
		}
	}

	/**
	 * Integrate along the curve from x0 to x1; returns -1 when out of bounds
	 */
	public double straightToCurvilinear(double x0, double x1) throws BoardCoordException{
		if (x1 > getLength() || x0 < 0){
			return -1;
		}
		else{
			double length = 0;
			double y0 = value(x0);
			// Samples y every 0.1 in x and sums chord lengths. The loop stops at the last sample
			// that is not past x1.
			double x = x0 + 0.1;
			double y = y0;
			while (x <= x1){
				y = value(x);
				length += Math.sqrt(0.1*0.1 + (y - y0)*(y - y0));
				x += 0.1;
				y0 = y;
			}
			// Adds the partial chord from the last sampled x to x1. Example: x0 0 and x1 0.25
			// sample at 0.1 and 0.2, x ends near 0.3, and the final chord has width 0.25 - 0.2 =
			// 0.05.
			x = x1 - (x - 0.1);
			y = y - value(x1);
			length += Math.sqrt(x*x + y*y);

			return length;
		}
	}

	public double curvilinearToStraight(double length) throws BoardCoordException{
		// Lengths beyond the total arc length clamp to the straight length.
		if (length > getCurvilinearLength()){
			return getLength();
		}
		else{
			// An arc is never shorter than its straight span, so the answer cannot exceed the
			// requested length. This caps the upper bound.
			double xh = Math.min(length, getLength());
			double xl = 0;
			double length0 = 0;
			straightToCurvilinear(xh);
			double x = (xh + xl)/2.;

			// Bisects on x. It integrates only from xl to the midpoint and keeps the arc length up
			// to xl in length0, so each step measures a shrinking span instead of restarting at 0.
			// It stops early once the arc length is within 0.01 of the target.
			while ((xh - xl) > 0.01){
				double c = straightToCurvilinear(xl, x);
				double clength = length0 + c;
				if (Math.abs(length - clength) < 0.01){
					break;
				}
				if (clength > length){
					xh = x;
				}
				else{
					xl = x;
					length0 = clength;
				}
				x = (xh + xl)/2;
			}

			// Interpolates linearly across the final xl to xh span, using that span's arc length.
			x = xl + (xh - xl)*(length - length0)/(length0 + straightToCurvilinear(xl, xh) - length0);
			return x;
		}
	}

	/** find the index of the interval we're in */
	public int findIndex(double x) throws BoardCoordException{

		// Throws BoardCoordException when x is outside 0 to length.
		if (x > length || x < 0) {
			NumberFormat nf = NumberFormat.getNumberInstance();
			nf.setMaximumFractionDigits(2);
			String err = "Board Coordinate Error: X= " + nf.format(x)
							+ " must be between 0 and current board length of "
							+ nf.format(length);
			throw new BoardCoordException(err);
		}
		else {
			// Needs at least two points, because callers read indices i and i + 1.
			int size = points.size();
			// find the next point !!
			for (int i = 1; i < size; i++) {
				if (x <= points.get(i).getMain().getX()) {
					return i - 1;
				}
			}
			// Past the last point: use the last interval
			return size - 2;
		}
	}

	public double value(double x) throws BoardCoordException{
		// The left point of the enclosing interval evaluates its segment toward its right
		// neighbour.
		int indx = findIndex(x);
		CurvePoint cpl = points.get(indx);
		CurvePoint cpr = points.get(indx + 1);
		return cpl.coordEval(x, cpr);
	}

	/**
	 * Find a slope given an x coordinate
	 */
	public double slope(double x) throws BoardCoordException{
		int indx = findIndex(x);
		CurvePoint cpl = points.get(indx);
		CurvePoint cpr = points.get(indx + 1);
		return cpl.slopeEval(x, cpr);
	}

	/**
	 * Coordinate and normal at x, as computed by CurvePoint.coordAndNormal.
	 */
	public double[] coordAndNormal(double x) throws BoardCoordException{
		int indx = findIndex(x);
		CurvePoint cpl = points.get(indx);
		CurvePoint cpr = points.get(indx + 1);
		return cpl.coordAndNormal(x, cpr, true);
	}

	//	Check that x-values never decrease along the curve
	public boolean increasingX(){
		// Equal x values pass, and only a strict decrease fails. An empty list throws
		// NoSuchElementException from it.next().
		Iterator<CurvePoint> it = points.iterator();
		CurvePoint firstPt = it.next();
		double lastX = firstPt.getMain().getX();
		while (it.hasNext()){
			CurvePoint pt = it.next();
			double xnow = pt.getMain().getX();
			if (xnow < lastX){
				return false;
			}
			lastX = xnow;
		}
		return true;
	}

	@Override
	public void setTransformedPoints(AffineTransform trans){
		for ( CurvePoint cp : points){
			cp.setTransformedPoints(trans);
		}
	}

	public void scale(double sx, double sy){
		// Scales in place. setLength passes sy = 1, so only x changes there.
		for ( CurvePoint cp : points){
			cp.scale(sx, sy);
		}
	}

//	Spline Editing

	@Override
	public BSpline getSpline(){
		return spline;
	}

	@Override
	public void setSpline(BSpline spline){
		this.spline = spline;
	}

	@Override
	public int getSplineFirstIndex(){
		return splineFirstIndex;
	}

	@Override
	public void setSplineFirstIndex(int indx){
		splineFirstIndex = indx;
	}

	@Override
	public int getSplineLastIndex(){
		return splineLastIndex;
	}

	@Override
	public void setSplineLastIndex(int indx){
		splineLastIndex = indx;
	}

	@Override
	public boolean useSpline(){
		return useSpline;
	}

	@Override
	public void setUseSpline(boolean useSpline){
		this.useSpline = useSpline;
	}

	@Override
	public void adjustFromSpline(){
		// Regenerates the spline's curve points, then overwrites points from splineFirstIndex
		// onward, one per spline point. The list never grows, so the first index plus the spline
		// point count must not exceed points.size(), and spline must be set.
		spline.makeCurvePoints();
		int indx = splineFirstIndex;
		int lastIndx = spline.getCurvePoints().size() - 1;
		Iterator<CurvePoint> it = spline.getCurvePoints().iterator();
		while (it.hasNext()){
			CurvePoint cp = it.next();
			points.set(indx, cp);
			indx++;
		}
	}
}
