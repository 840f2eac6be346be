/*
 * Builds a cubic interpolating curve through samples with ascending x and evaluates it as y =
 * f(x). The constructor solves two tridiagonal systems for B-spline control values, one for x and
 * one for y. It turns them into CurvePoints with handles and caches each segment's x and y cubics.
 * eval finds the segment holding x, solves its x cubic for a parameter in [0, 1] and evaluates the
 * y cubic there. All state is fixed by the constructor except tmp, a scratch buffer that every
 * eval call overwrites.
 */
package hui.surf.board.geom;

import Jama.Matrix;

import hui.surf.core.Aku;
import hui.surf.geom.CurvePoint;
import hui.surf.geom.ICurve;
import hui.surf.geom.Solver;
import hui.surf.util.ArrayString;

import java.util.ArrayList;
import java.util.List;

/**
 * Generate a function of x which returns interpolated values of y based on B-spline interpolation. The points must be supplied in series 
 * x must be ascending.
 */
public class BSplineFunction implements FunctionDouble {
	public static final double ONE_THIRD = 1.0/3.0;
	public static final double TWO_THIRDS = 2.0/3.0;
	
	/**
	 * One point per sample, holding the sample and its two handles; null when fewer than four
	 * samples were given.
	 */
	private CurvePoint[] curvePoints;
	private double[] args;
	private double[] entries;
	/**
	 * For segment i, between samples i and i+1, the coefficients of x as a cubic in the segment
	 * parameter; secondCubics holds y in the same parameter.
	 */
	private double[][] firstCubics;
	private double[][] secondCubics;
	private double[] tmp = new double[4];
	private final int size;
	
	/**
	 *  kind of interesting math here. 
	 *  
	 *  B(xn) = an * (1-s)^3 + bn * 3 * s(1-s)^2 + cn * 3 * s^2 * (1-s) + dn * s^3, 0 <= s <= 1
	 *  S(x) = B(xn), xn <= x <= xn+1
	 *  
	 *  Also B(x) has the property that
	 *  B(xn-1) (1 - s) + B (xn) * s 
	 *  = dn-1 * (1-s)^4 + 4 * cn-1 * s(1-s)^3
	 *  +6 * bn-1 * s^2 * (1-s)^2
	 *  + 4 * an-1 * s^3 * (1-s)^4
	 *  + b-1 * s^4 
	 *  B is continuous and differentiable along the way + 0 and - 0, b0 = a0, bn = dn-1, bN+1 = dN
	 *  
	 *  so we get
	 *  for interior points bn-1 + 4*bn + bn+1 = an-1 + 2* an + cn
	 *  and for the end points a0-b0 = (b1-a0)/6 
	 *  and an-bn = (dn-cn-1)/6
	 *  
	 * @param args
	 * @param entries
	 */
	public BSplineFunction (double[] args, double[] entries) {
		this.args = args;
		this.entries = entries;
		this.size = args.length;
		// need a minimum of 4 points because a, b parameters are based on first and last points, so need at least 2 in between.
		if (this.size > 3) {		
			this.firstCubics = new double[size-1][];
			this.secondCubics = new double[size-1][];
			// Unknowns are the control values of interior samples 1..size-2, and row r of each
			// system belongs to sample r+1.
			Matrix baRHS = new Matrix(size-2,1);
			Matrix cdRHS = new Matrix(size-2,1);
			for (int i=1; i<size-3; i++) {
				baRHS.set(i, 0, args[i+1]);
				cdRHS.set(i, 0, entries[i+1]);
			}
			// End control values are pinned to the end samples, so their 1/6 share moves to the
			// right-hand side. For x = 0,1,2,3 the rows become 1 - 0/6 = 1 and 2 - 3/6 = 1.5.
			// Solving 4b1 + b2 = 6 and b1 + 4b2 = 9 gives b1 = 1 and b2 = 2.
			baRHS.set(0, 0, args[1] - args[0]/6.0);
			cdRHS.set(0, 0, entries[1] - entries[0]/6.0);
			baRHS.set(size-3,  0, args[size-2] - args[size-1]/6.0);
			cdRHS.set(size-3,  0, entries[size-2] - entries[size-1]/6.0);
			// Diagonal 2/3 with 1/6 on either side. One matrix serves both x and y because it
			// depends only on the point count.
			Matrix vandermonde = makeTriDiagonal(size-2,  TWO_THIRDS, ONE_THIRD/2.0);
			Matrix cb = vandermonde.solve(baRHS);
			Matrix db = vandermonde.solve(cdRHS);
			double[] bcs = new double[size];
			double[] cds = new double[size];
			bcs[0] = args[0];
			cds[0] = entries[0];
			bcs[size-1] = args[size-1];
			cds[size-1] = entries[size-1];
			for (int i=1; i<size-1; i++) {
				bcs[i] = cb.get(i-1, 0);
				cds[i] = db.get(i-1, 0);
			}
			curvePoints = new CurvePoint[size];
			// End handles are mirrored about the end sample, each offset by 1/3 of the gap to the
			// neighbouring control value.
			curvePoints[0] = new CurvePoint(args[0], entries[0],
					args[0] - ONE_THIRD * (bcs[1] - bcs[0]), entries[0] - ONE_THIRD * (cds[1] - cds[0]),
					args[0] + ONE_THIRD * (bcs[1] - bcs[0]), entries[0] + ONE_THIRD * (cds[1] -cds[0]),
					true, true);
			// Interior handles sit a third of the way from this control value toward each
			// neighbour. With control x values 0,1,2,3, sample 1 gets handle x values 2/3 and 4/3.
			for (int i=1; i<size-1; i++) {
				curvePoints[i] = new CurvePoint(args[i], entries[i],
						ONE_THIRD * bcs[i-1] + TWO_THIRDS * bcs[i],
						ONE_THIRD * cds[i-1] + TWO_THIRDS * cds[i],
						ONE_THIRD * bcs[i+1] + TWO_THIRDS * bcs[i],
						ONE_THIRD * cds[i+1] + TWO_THIRDS * cds[i],
						true, true);
			}
			curvePoints[size-1] = new CurvePoint(args[size-1], entries[size-1],
					args[size-1] + ONE_THIRD * (bcs[size-2] - bcs[size-1]), entries[size-1] + ONE_THIRD * (cds[size-2] - cds[size-1]),
					args[size-1] - ONE_THIRD * (bcs[size-2] - bcs[size-1]), entries[size-1] - ONE_THIRD * (cds[size-2] -cds[size-1]),
					true, true);
			for (int i=0; i<size-1; i++) {
				firstCubics[i] = curvePoints[i].getFirstCubic(curvePoints[i+1]);
				secondCubics[i] = curvePoints[i].getSecondCubic(curvePoints[i+1]);
			}
		}
	}
	
	@Override
	public double eval(double x) {
		if (x < args[0]) {
			throw new IllegalArgumentException("x = " + x + " is too small");
		}
		if (x > args[size-1]) {
			throw new IllegalArgumentException("x = " + x + " is too big");
		}
		// With exactly three samples no curve was built, and the middle entry is returned for
		// every x.
		if (size == 3) {
			return entries[1];
		} else if (x == args[size-1]) {
			return entries[size-1];
		} else {
			// Since args ascend, the first i with x < args[i+1] is the segment holding x. An exact
			// hit on args[i] returns that sample without solving.
			for (int i=0; i<size-1; i++) {
				if (x < args[i+1]) {
					if (x == args[i]) {
						return entries[i];
					}
					// The copy keeps the cached coefficients intact. Shifting coefficient 0 by x
					// turns x(s) = x into a root search, and solveCubic leaves the roots in tmp
					// and returns how many there are.
					System.arraycopy(firstCubics[i], 0, tmp, 0, 4);
					tmp[0] = tmp[0]-x;
					int nbSols = Solver.solveCubic(tmp);
					if (nbSols == 0) {
						Aku.log.warning("no solution in BSpineFunction");
						throw new RuntimeException();
					}
					boolean solvedValid = false;
					double solvedD = 0;
					// Only a root in [0, 1] lies on this segment, and the first one found is used.
					for (int j=0; j<nbSols; j++) {
						solvedD = tmp[j];
						if (solvedD >= 0.0 && solvedD <= 1.0) {
							solvedValid = true;
							break;
						}
					}
					if (!solvedValid) {
						Aku.log.warning("no solution in range in BSpineFunction. x = " + x + ", args: " + ArrayString.toString(args));
						throw new RuntimeException();						
					}
					return CurvePoint.evalPoly(solvedD, secondCubics[i]);
				}
			}
			Aku.log.warning("no solution in BSpineFunction");
			throw new RuntimeException();
		}
	}
	
	/**
	 * Square matrix with centerCoeff on the diagonal, sideCoeff directly above and below it, and
	 * zeros elsewhere. The first and last rows get a single side entry.
	 */
	public static Matrix makeTriDiagonal(int orderN, double centerCoeff, double sideCoeff) {
		Matrix outMatrix = new Matrix(orderN, orderN);
		for (int i=0; i<orderN; i++) {
			outMatrix.set(i,  i, centerCoeff);
			if (i != 0) {
				outMatrix.set(i,  i-1,  sideCoeff);
			}
			if (i != orderN-1) {
				outMatrix.set(i,  i+1, sideCoeff);
			}
		}
		return outMatrix;
	}
	
	/** Vandermonde matrices are the successive powers of roots.
	 * 
	 * @param roots
	 * @return
	 */
	public static Matrix makeVandermonde(double[] roots) {
		// Row r holds 1, roots[r], roots[r]^2 and so on; roots {2, 3} give rows [1, 2] and [1, 3].
		int order = roots.length;
		Matrix outMatrix = new Matrix(roots.length, roots.length);
		for (int row = 0; row < order; row++) {
			double term = 1;
			for (int col=0; col<order; col++) {
				outMatrix.set(row, col, term);
				// multiply up. one least multiplication than power function.
				term = term * roots[row];
			}
		}
		return outMatrix;
	}
	
	public ICurve makeCurve() {
		// The last x becomes the curve length. This needs the curve points built from four or more
		// samples.
		double length = args[args.length-1];
		List<CurvePoint> curvePointList = new ArrayList<CurvePoint>(curvePoints.length);
		for (int i=0; i<curvePoints.length; i++) {
			curvePointList.add(curvePoints[i]);
		}
		return new TailNoseCurve(length, curvePointList);
	}
	
	public static void main(String[] argv) {
		double[] origArgs = new double[4];
		double[] origEntries = new double[4];
		for (int i=0; i<origArgs.length; i++) {
			origArgs[i] = (double) i;
		}
		origEntries[0] = 0.32;
		origEntries[1] = 0.32;
		origEntries[2] = 0.2;
		origEntries[3] = 0.25;
		
		double[] arxs  = {
				0.0, 0.1, 0.2, 0.5, 0.9653954417933618};
		double[] arys = {
				0.16155665769862554, 0.16155665769862554, 0.18695128247713297, 0.22377916998019456, 0.2502339325252084};
		
		double[] args = {
				0.0, 0.1, 0.2, 0.5, 0.9653954417933618, 28.961567382058714, 85.92019431960922, 144.7763764402703, 169.7022778785133, 172.08499999999998};
		double[] ents = {
				0.16155665769862554, 0.16155665769862554, 0.18695128247713297, 0.22377916998019456, 0.2502339325252084,
				-0.08365524010591137, -0.0384370592315227, -0.03286134579999789, -0.032914361693212144, -0.032914361693212144
				};

		BSplineFunction f = new BSplineFunction(args, ents);
		int layout = 10 * (args.length-1);
		for (double x=0; x <= 172.0; x += 0.5) {
			System.out.print("" + x);
			Aku.log.info("," + f.eval(x));
		}
		
	}
}
