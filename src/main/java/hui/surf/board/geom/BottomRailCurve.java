/*
 * Holds a bottom-rail curve as an editable list of CurvePoints, with an undo stack and an optional
 * BSpline that can overwrite a run of those points. It also derives bottom-rail points from the
 * board's slices and turns them into a contour path, which needs the board given to the
 * constructor. save pushes a deep copy of the points and restore pops the most recent copy back.
 */
package hui.surf.board.geom;

import hui.surf.board.BoardShape;
import hui.surf.geom.BSpline;
import hui.surf.geom.BottomRailPoint;
import hui.surf.geom.CurvePoint;
import hui.surf.geom.GuidePoint;
import hui.surf.geom.GuidePointSet;
import hui.surf.geom.ICurve;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class BottomRailCurve implements ICurve, Serializable {
	
	/**
	 * Live list: setPoints and restoreFromMemento install lists without copying them, and every
	 * edit goes straight into this list.
	 */
	private List<CurvePoint> points;
	
	private GuidePointSet guidePoints = new GuidePointSet();
	/**
	 * Undo stack with the newest memento first.
	 */
	private Deque<Memento> mementos = new ArrayDeque<Memento>();
	
	private int splineFirstIndex = -1;
	private int splineLastIndex = -1;
	
	private BSpline spline;	
	private boolean useSpline;
	
	
	private BoardShape board;
	
	private List<CurvePoint> sliceBottomRailPoints;
	
	public BottomRailCurve() {
		
	}

	/**
	 * Only this constructor sets the board, and getContour and the slice rail points depend on it.
	 */
	public BottomRailCurve(BoardShape b) {
		super();
		board = b;
	}
	
	public List<double[]> getContour() {
		return Contours.makeBottomRailPath(this.getSliceBottomRailPoints(), board);
	}
	
	/**
	 * One BottomRailPoint per slice, in board order, built from that slice's main bottom-rail
	 * point.
	 */
	private void makeSliceRailPoints() {
		List<Slice> slices = board.getSlices();
		this.sliceBottomRailPoints = new ArrayList<CurvePoint>(slices.size());
		for(Slice s: slices) {
			BottomRailPoint p = new BottomRailPoint(s.getBottomRailPoint().getMain(), s);
			sliceBottomRailPoints.add(p);
		}
	}
	
	public List<CurvePoint> getSliceBottomRailPoints() {
		return getSliceBottomRailPoints(true);
	}
	
	/**
	 * true rebuilds from the slices on every call. false reuses the cached list once it exists, so
	 * that list may miss later slice edits.
	 */
	public List<CurvePoint> getSliceBottomRailPoints(boolean constraining) {
		if (constraining || (sliceBottomRailPoints == null)) {
			this.makeSliceRailPoints();
		}
		return sliceBottomRailPoints;		
	}
	
	/* (non-Javadoc)
	 * @see hui.surf.geom.ICurve#getPoints()
	 */
	@Override
	public List<CurvePoint> getPoints() {
		return points;
	}
	
	public CurvePoint getPoint(int i) {
		return points.get(i);
	}
	
	public GuidePointSet getGuidePointSet() {
		return null;
	}
	
	/**
	 * The new list holds the same CurvePoint objects, so moving a point moves it in both curves.
	 * No board, spline or undo history is carried over.
	 */
	public ICurve shallowClone() {
		ICurve nu = new BottomRailCurve();
		List<CurvePoint> points2 = new ArrayList<CurvePoint>(points.size());
		points2.addAll(points);
		nu.setPoints(points2);

		// magic - clones spline!
		if (nu.getSpline() != null) {
			nu.setSpline((BSpline)nu.getSpline().clone());
		}
		return nu;
	}
	
	/**
	 * Object.clone copies fields by reference, so the copy shares the board, guide points, undo
	 * stack and slice cache. Only the points, and a spline if one is set, are cloned.
	 */
	public Object clone() {
		try {
			ICurve nu = (ICurve) super.clone();
			List<CurvePoint> points2 = new ArrayList<CurvePoint>(points.size());
			for (CurvePoint p: points) {
				CurvePoint p2 = (CurvePoint)p.clone();
				points2.add(p2);
			}
			nu.setPoints(points2);

			// magic - clones spline!
			if (nu.getSpline() != null) {
				nu.setSpline((BSpline)nu.getSpline().clone());
			}
			return nu;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
	
	public boolean isSlice() {return false;}

	public boolean isOutline() {return false;}

	public boolean isProfile() {return false;}

	public void setPoints(List<CurvePoint> points) {
		this.points = points;
	}
	
	public void addPoint(int i, CurvePoint p) {
		points.add(i, p);
	}
	
	public void setPoint(int i, CurvePoint p) {
		points.set(i, p);
	}
	
	public CurvePoint getFirstPoint() {
		return points.get(0);
	}
	
	public CurvePoint getLastPoint() {
		return points.get(points.size()-1);
	}
	
	public int getIndex(CurvePoint p) {
		return points.indexOf(p);
	}
	
	public void removePoint(int i) {
		points.remove(i);
	}
	
	public void addGuidePoint(double x, double y) {
		GuidePoint q = new GuidePoint(new Point2D.Double(x, y));
		guidePoints.add(q);
	}
	
	public void save() {
		Memento m = this.saveToMemento();
		mementos.push(m);
	}
	
	/**
	 * Returns false and leaves the points untouched when nothing was saved.
	 */
	public boolean restore() {
		if (mementos.isEmpty()) {
			return false;		
		} else {
			this.restoreFromMemento(mementos.pop());	
			return true;
		}		
	}
	
	public Memento saveToMemento() {
		List<CurvePoint> originalPoints = points;
		// must clone the points themselves because they can change
		List<CurvePoint> clonedPoints = new ArrayList<CurvePoint>(originalPoints.size());
		for (CurvePoint c: originalPoints) {
			CurvePoint cp = (CurvePoint)c.clone();
			clonedPoints.add(cp);
		}
		Memento m = new Memento(clonedPoints);
		return m;	
	}
	
	public void restoreFromMemento(Memento m) {
		// The memento's own list becomes the live list.
		points = m.getPoints();
	}
	
	public double getLength() {
		return 0;
	}

	
	public void setTransformedPoints(AffineTransform at) {
		// caclulate transforms for all points
		for (CurvePoint p: points) {
			p.setTransformedPoints(at);
		}
	}
	
	public int getType() {
		return 3;
	}


	public AffineTransform getSymmetryTransform() {
		return null;
	}

	public BSpline getSpline() {
		return spline;
	}
	
	public void setSpline(BSpline spline) {
		this.spline = spline;
	}

	public int getSplineFirstIndex() {
		return splineFirstIndex;
	}


	public void setSplineFirstIndex(int splineFirstIndex) {
		this.splineFirstIndex = splineFirstIndex;
	}

	public int getSplineLastIndex() {
		return splineLastIndex;
	}

	/**
	 * @param splineLastIndex the splineLastIndex to set
	 */
	public void setSplineLastIndex(int splineLastIndex) {
		this.splineLastIndex = splineLastIndex;
	}
	
	
	public boolean useSpline() {
		return useSpline;
	}
	
	public void setUseSpline(boolean useSpline) {
		this.useSpline = useSpline;
	}
	
	/**
	 * Requires a spline. Each regenerated spline point replaces points in turn from
	 * splineFirstIndex onward, and List.set throws if they run past the end. splineLastIndex is
	 * not consulted here.
	 */
	public void adjustFromSpline() {
		spline.makeCurvePoints();
		int i = splineFirstIndex;
		List<CurvePoint> nuPoints = spline.getCurvePoints();
		for (CurvePoint np: nuPoints) {
			points.set(i++, np);
		}
		
		
	}

}
