/*
 * Defines an editable curve made of CurvePoints, with optional guide points, spline backing and
 * snapshots. A helper turns any such curve into a Path2D of cubic Bézier segments. The integer
 * constants name the curve kinds, numbered like the CurveTypeEnum ordinals. The nested Memento is
 * a plain holder for a point list.
 */
package hui.surf.geom;

import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.List;

public interface ICurve extends Cloneable {

	public final static int OUTLINE=0;
	public final static int PROFILE=1;
	public final static int SLICE=2;
	public final static int BOTTOM_RAIL=3;

	public List<CurvePoint> getPoints();
	public CurvePoint getPoint(int index);
	public GuidePointSet getGuidePointSet();

	public ICurve shallowClone();
	public Object clone();
	
	public boolean isSlice();
	
	public boolean isOutline();
	
	public boolean isProfile();
	
	public void setPoints(List<CurvePoint> nL);

	public void addPoint( int index, CurvePoint cp);
	
	public void setPoint(int index, CurvePoint cp);

	public CurvePoint getFirstPoint();
	
	public CurvePoint getLastPoint();

	public int getIndex( CurvePoint cp );
	
	public void removePoint( int index );

	public void addGuidePoint( double newX, double newY);

	public void save();
	
	public boolean restore();

	public Memento saveToMemento();

	public void restoreFromMemento( Memento m);

	public static class Memento {

		private List<CurvePoint> points;

		/**
		 * Stores the given list itself, not a copy.
		 */
		public Memento( List<CurvePoint> newPoints ) {
			points=newPoints;
		}

		/**
		 * @return Returns the points.
		 */
		public List<CurvePoint> getPoints() {
			return points;
		}
		/**
		 * @param points The points to set.
		 */
		public void setPoints(List<CurvePoint> points) {
			this.points = points;
		}
	} // end Memento
	
	public double getLength();
	
	public void setTransformedPoints(AffineTransform aT);

	public int getType();

	public AffineTransform getSymmetryTransform();

	public BSpline getSpline();

	public void setSpline(BSpline s);

	public int getSplineFirstIndex();

	public void setSplineFirstIndex(int splineFirstIndex);

	public int getSplineLastIndex();

	public void setSplineLastIndex( int splineLastIndex);
	
	public boolean useSpline();
	
	public void setUseSpline(boolean newUseSpline);
	
	/**
	 * 
	 * builds controls and mains from spline
	 * 
	 */
	public void adjustFromSpline();
	
	/** 
	 * utility methods
	 */
	
	public static class Util {

		
		/**
		 * 
		 * builds a path through the curve points; if close is set,
		 * the horizontally mirrored half is appended in reverse.
		 * 
		 */
		
		public static Path2D toPathShape(ICurve c, AffineTransform at, boolean close) {
			// Needs at least one point: an empty list fails on get(0), and a single point yields
			// only a moveTo.
			Path2D.Double gp = new Path2D.Double();
			List points=c.getPoints();
			Point2D.Double firstPoint=new Point2D.Double();
			at.transform( ((CurvePoint)points.get(0)).getMain(), firstPoint );
			gp.moveTo(firstPoint.x, firstPoint.y);	 
			// Each segment from p1 to p2 uses p1's outgoing control2 and p2's incoming control1,
			// so n points give n-1 cubic segments.
			for (int c1=0; c1<points.size()-1; c1++) { //length-1 intervals
				CurvePoint p1=(CurvePoint)points.get(c1+0);
				CurvePoint p2=(CurvePoint)points.get(c1+1);
				Point2D curCtrl1= new Point2D.Double();
				Point2D curCtrl2= new Point2D.Double();
				Point2D curMain=new Point2D.Double();
				at.transform( p1.getControl2(), curCtrl1 );
				at.transform(p2.getControl1(), curCtrl2); 
				at.transform(p2.getMain(), curMain );
				gp.curveTo(curCtrl1.getX(), curCtrl1.getY(), 
						curCtrl2.getX(), curCtrl2.getY(), 
						curMain.getX(), curMain.getY());
			}
			if (close) {
				AffineTransform horizontalMirror=AffineTransform.getScaleInstance(-1,1);
				// preConcatenate makes the mirror apply before at, so x is negated in curve
				// coordinates and then mapped like the first half.
				horizontalMirror.preConcatenate(at);
				// length-1 intervals
				for (int c1=points.size()-1; c1>0; c1--) { 
					// Walking backwards reverses each segment, which swaps the roles of the
					// controls. The later point's control1 now leads out, and the earlier point's
					// control2 leads in.
					CurvePoint p1=(CurvePoint)points.get(c1-0);
					CurvePoint p2=(CurvePoint)points.get(c1-1);
					Point2D curCtrl1= new Point2D.Double();
					Point2D curCtrl2= new Point2D.Double();
					Point2D curMain=new Point2D.Double();
					horizontalMirror.transform( p1.getControl1(), curCtrl1 );
					horizontalMirror.transform(p2.getControl2(), curCtrl2); 
					horizontalMirror.transform(p2.getMain(), curMain );
					gp.curveTo(curCtrl1.getX(), curCtrl1.getY(), 
							curCtrl2.getX(), curCtrl2.getY(), 
							curMain.getX(), curMain.getY());
				}
			}
			// No closePath is issued. The path ends at the mirrored first main point, which meets
			// the start only when that point has x equal to 0.
			return gp;
		}
		
	}

}
