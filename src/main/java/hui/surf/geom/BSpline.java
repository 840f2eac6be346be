/*
 * Converts between a list of apex points and a uniform cubic B-spline expressed as Bézier
 * segments. makeCurvePoints turns apexes into CurvePoints: each main point is the spline's value
 * at an apex, and the controls split the neighbouring legs in thirds. makeBSplineFromPoints goes
 * the other way, solving a tridiagonal system so that the resulting spline passes through the
 * given points. Curve points are built on first request and cached until makeCurvePoints runs
 * again.
 */
package hui.surf.geom;

import Jama.Matrix;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** 
 *	given a set of anchor points, return a BSpline 
 * using knot values to make a nice interpolating function
*/

public final class BSpline {

	// used to build the curvepoints
	public final static double ONE_THIRD=1.0/3.0;
	public final static double ONE_SIXTH=1.0/6.0;
	public final static double TWO_THIRDS=2.0/3.0;
	// the apexes of the spline
	private List apexes;
	private List curvePoints;
	private AffineTransform symmetryTransform;
	/**
	 * Taken from the apex list once, in the constructor, and used as the point count by every
	 * loop.
	 */
	private final int size;

	/**	create a BSpline from a list of apex points.
	*/
	public BSpline( List newApexes ) {
		apexes=newApexes;
		size=apexes.size();
	}
	public BSpline( List newApexes, AffineTransform aT) {
		this(newApexes);
		symmetryTransform=aT;
	}

	/**
	 * @return Returns the apexes.
	 */
	public List getApexes() {
		return apexes;
	}

	/**
	 * @return Returns the symmetryTransform.
	 */
	public AffineTransform getSymmetryTransform() {
		return symmetryTransform;
	}
	/**
	 * @param symmetryTransform The symmetryTransform to set.
	 */
	public void setSymmetryTransform(AffineTransform symmetryTransform) {
		this.symmetryTransform = symmetryTransform;
	}

	public List getTransformedPoints() {
		return null;
	}

	/**
	 * Builds the curve points first if needed, then hands the transform to each one.
	 */
	public void setTransformedPoints(AffineTransform at) {
		Iterator it=getCurvePoints().iterator();
		while (it.hasNext()) {
			CurvePoint cp=(CurvePoint)it.next();
			cp.setTransformedPoints(at);
		}
	}


	/** break down curvepoints to the main points,
	 * and make a new bspline.
	*/
	static public BSpline makeBSplineFromCurvePoints( List cpl ) {
		List xl=new ArrayList();
		Iterator it=cpl.iterator();
		while ( it.hasNext() ) {
			CurvePoint cp=(CurvePoint) it.next();
			xl.add(cp.getMain());
		}
		return( makeBSplineFromPoints( xl ) );
	}

	/**
	 * The interior apexes satisfy A(i-1)/6 + 2A(i)/3 + A(i+1)/6 = P(i), the same weights
	 * makeCurvePoints uses for main points. The end apexes equal the end points. Moving those
	 * known end apexes to the right side gives the first and last rows. The system is solved once
	 * for x and once for y.
	 */
	static public BSpline makeBSplineFromPoints( List points ) {
		int size = points.size();
		double[] coordX=new double[size];
		double[] coordY=new double[size]; //the Y coordinates.
		Iterator it=points.iterator();
		Point2D p2d;
		int cnt=0;
		// solve the tridiagonal system for X and Y separately
		while (it.hasNext()) {
			p2d=(Point2D)it.next();
			coordX[cnt] = p2d.getX();
			coordY[cnt++] = p2d.getY();
		}
		Matrix qX=new Matrix(size-2,1);
		Matrix qY=new Matrix(size-2,1);
		//qi[]={B2,B3...Bn-1}, B2=Y2-B1/6, Bn-1=Yn-1-Bn/6
		for (int c=1; c<size-3; c++) {
			qX.set(c,0,coordX[c+1]);
			qY.set(c,0,coordY[c+1]);
		}
		qX.set(0,0,coordX[1]-(coordX[0]/6));
		qY.set(0,0,coordY[1]-(coordY[0]/6));
		qX.set(size-3,0,coordX[size-2]-(coordX[size-1]/6));
		qY.set(size-3,0,coordY[size-2]-(coordY[size-1]/6));
		Matrix M=makeTriDiagonal(size-2,TWO_THIRDS,ONE_SIXTH);
		Matrix solvedX = M.solve(qX);
		Matrix solvedY = M.solve(qY);
		List result=new ArrayList();

		//first point appears followed by the solved list
		result.add(new Point2D.Double(coordX[0],coordY[0]));
		for (int i=1; i<size-1; i++) {
			Point2D mp2d = new Point2D.Double(solvedX.get(i-1,0),solvedY.get(i-1,0));
			result.add(mp2d);
		}
		//last point
		result.add(new Point2D.Double(coordX[size-1],coordY[size-1]));
		return new BSpline(result);
	}

	/**
	 * Copies each apex point, so editing the clone leaves this spline unchanged. The copy gets no
	 * symmetry transform and builds its own curve points afresh.
	 */
	public Object clone() {
		List newApexes=new ArrayList(size);
		Iterator it=apexes.iterator();
		while (it.hasNext()) {
			Point2D p2d=(Point2D) it.next();
			newApexes.add(p2d.clone());
		}
		return new BSpline(newApexes);
	}

	/** main points and control points for rendering.
	*/
	
	public List<CurvePoint> getCurvePoints() {
		if (curvePoints==null) {
			makeCurvePoints();
		}
		return curvePoints;
	}
		
	/**
	 * Needs at least two apexes. Example: apexes (0,0), (6,6), (12,0) give a first point (0,0)
	 * with control (4,4). The middle main point is (6,4), with controls (4,4) and (8,4). The last
	 * point is (12,0), with control (8,4).
	 */
	public void makeCurvePoints() {
		curvePoints=new ArrayList(size);

		// first control point
		Point2D point=(Point2D) apexes.get(0);
		double curX=point.getX();
		double curY=point.getY();
		point=(Point2D) apexes.get(1);
		double nextX=point.getX();
		double nextY=point.getY();
		double c1x=curX+(TWO_THIRDS*(nextX-curX));
		double c1y=curY+(TWO_THIRDS*(nextY-curY));
		curvePoints.add(new CurvePoint(curX, curY, curX, curY, c1x, c1y, true, false));
		for (int cc=1; cc<size-1; cc++) {
			point=(Point2D) apexes.get(cc+1);
			double nextNextX=point.getX();
			double nextNextY=point.getY();
			double mainX=(ONE_SIXTH)*(curX+(4*nextX)+nextNextX);
			double mainY=(ONE_SIXTH)*(curY+(4*nextY)+nextNextY);
			double control1X=(ONE_THIRD*curX)+(TWO_THIRDS*nextX);
			double control1Y=(ONE_THIRD*curY)+(TWO_THIRDS*nextY);
			double control2X=(ONE_THIRD*nextNextX)+(TWO_THIRDS*nextX);
			double control2Y=(ONE_THIRD*nextNextY)+(TWO_THIRDS*nextY);
			curvePoints.add(new CurvePoint(mainX, mainY, control1X, control1Y, control2X, control2Y, true, true));
			// Slide the three-apex window one step forward.
			curX=nextX;
			curY=nextY;
			nextX=nextNextX;
			nextY=nextNextY;
		}
		// final control point
		c1x=nextX+(TWO_THIRDS*(curX-nextX));
		c1y=nextY+(TWO_THIRDS*(curY-nextY));
		curvePoints.add(new CurvePoint(nextX, nextY, c1x, c1y, nextX, nextY, true, false));
	}

	/**
	 * Jama matrices start at zero, so only the three bands are set; for size 3 the result is
	 * [[m,a,0],[a,m,a],[0,a,m]].
	 */
	static public Matrix makeTriDiagonal(int size, double middle, double around) {
		Matrix D=new Matrix(size,size);
		for (int r=0; r<size; r++) {
			D.set(r,r,middle);
			if (r!=0) {
				D.set(r,r-1,around);
			}
			if (r!=size-1) {
				D.set(r,r+1,around);
			}
		}
		return D;
	}

	/** just a test
	*/

	public static void main(String []args) {
	}
}
