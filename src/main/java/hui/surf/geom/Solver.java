/*
 * Finds the real roots of polynomials up to degree three, with coefficients stored from the
 * constant term upward. solveCubic passes near-zero leading coefficients to solveQuadratic.
 * Otherwise it uses the trigonometric form when there are three real roots, or Cardano's formula
 * for one. Roots lying within 1e-5 of 0 or 1 are then refined by the Newton search in findZero.
 * Both solvers may write their results into the coefficient array itself.
 */
package hui.surf.geom;

import hui.surf.core.Aku;

/** 
 *	solves quadratics and cubics.
*/

public class Solver {
	
	/**
	 * Position codes from getTag: below or above a range, on its low or high edge, or strictly
	 * inside.
	 */
	private final static int BELOW = -2;
	private final static int LOWEDGE = -1;
	private final static int INSIDE = 0;
	private final static int HIGHEDGE = 1;
	private final static int ABOVE = 2;
	
	private Solver() {
		
	}
	/**
	 * Solve the cubic whose coefficients are in the eqn array and place the
	 * non-complex roots into the res array, returning the number of roots.
	 * The equation should have the following form:
	 *
	 *	 3	   2
	 *	eqn[3] x  +	 eqn[2] x  +  eqn[1] x  +  eqn[0]  =  0
	 *
	 */
	  public static int solveCubic(double eqn[]) {
		return solveCubic(eqn, eqn);
	}
	public static int solveCubic (double eqn[], double res[]) {
	    double a,b,c,q,r;
	    int rts = 0;

	    a = eqn[3];
	    // Below 1e-9 the cubic term is dropped, and the first three coefficients are solved as a
	    // quadratic.
	    if (Math.abs (a) < 1.0e-9) {
			return solveQuadratic (eqn, res);
		}

	    b = eqn[2] / a;
	    c = eqn[1] / a;
	    a = eqn[0] / a;

	    q = (b * b - 3.0 * c) / 9.0;
	    r = (2.0 * b * b * b - 9.0 * b * c +
		 27.0 * a) / 54.0;

		/*
		 * Now we have r^2 - q^3 <= 0 if there are three real roots
		 */

	    double r2 = r * r;
	    double q3 = q * q * q;
	    // Example from main: -2x³+3x²-1 normalises to b=-1.5, c=0, a=0.5, giving q=0.25 and
	    // r=0.125. Here r² equals q³, so theta is 0 and factor is -1. The roots come out as -0.5,
	    // then 1 twice.
	    if (r2 <= q3 && q != 0.0) {
		double theta = Math.acos (r / Math.sqrt (q3));
		double factor = -2.0 * Math.sqrt (q);
		// keep the coefficients when the result array overwrites them
		if (res == eqn) {
			eqn = new double[4];
			System.arraycopy (res, 0, eqn, 0, 4);
		}
		res[rts++] = factor * Math.cos (theta / 3) - b / 3;
		res[rts++] = factor * Math.cos ((theta + Math.PI * 2.0) / 3) - b / 3;
		res[rts++] = factor * Math.cos ((theta - Math.PI * 2.0) / 3) - b / 3;
		// Equal values mean a repeated root, so the count drops to 2, though the third value is
		// still written to res.
		if (r2 == q3) {
			rts--;
		}
		fixRoots (res, eqn);
	    } else {
		boolean neg = (r < 0.0);
		double s;

		// One real root. The cube root is taken of the non-negative sum |r|+s and given the sign
		// opposite to r; q/r is skipped when r is 0.
		s = Math.sqrt (r2 - q3);
		if (neg) {
			r = -r;
		}
		r = Math.pow (r + s, 1.0 / 3.0);
		if (!neg) {
			r = -r;
		}
		res[rts++] = r + (r == 0.0 ? 0.0 : q / r) - b / 3;
	    }
	    return rts;
	}

	private static void fixRoots (double res[], double eqn[]) {
		double t;

		for (int i = 0; i < 3; i++) {
			t = res[i];
			if (Math.abs (t) < 1.0e-5) {
				res[i] = findZero (t, 0.0, eqn);
			} else if (Math.abs (t - 1.0) < 1.0e-5) {
				res[i] = findZero (t, 1.0, eqn);
			}
		}
	}

	private static double solveEqn (double eqn[], int order, double t) {
		// Horner evaluation: for {-1,0,3,-2} at t=1 the value steps -2, 1, 1, 0.
		double v = eqn[order];
		
		while (--order >= 0) {
			v = v * t + eqn[order];
		}
		return v;
	}

	/**
	 * Newton steps on the cubic toward the edge tgt, with derivative coefficients in deqn. It
	 * stops when the slope or value is zero, when a step points away from tgt, or when t stops
	 * changing. If a step's sign differs from the first step, it returns the midpoint of the start
	 * and the current t. When tgt lies strictly between those two, it restarts at tgt instead.
	 */
	private static double findZero (double t, double tgt, double eqn[]) {
		double deqn[] = new double[3];

		deqn[0] = eqn[1];
		deqn[1] = 2 * eqn[2];
		deqn[2] = 3 * eqn[3];
		double oldt = 0;
		double origt = t;
		while (true) {
			double v2 = solveEqn (deqn, 2, t);
			if (v2 == 0.0) {
				return t;
			}
			double v1 = solveEqn (eqn, 3, t);
			if (v1 == 0.0) {
				return t;
			}
			double newt = -(v1 / v2);
			if (oldt == 0.0) {
				oldt = newt;
			}
			if (t < tgt) {
				if (newt < 0.0) {
					// the step leads away from the target edge
					return t;
				}
			} else if (t > tgt) {
				if (newt > 0.0) {
					// the step leads away from the target edge
					return t;
				}
			} else {
				// on the target: move just past it in the step direction
				return (newt > 0.0 ? tgt + Double.MIN_VALUE : tgt - Double.MIN_VALUE);
			}
			double nextt = t + newt;
			if (t == nextt) {
				return t;
			}
			if (newt * oldt < 0.0) {
				int rtag = (origt < t ? getTag (tgt, origt, t) : getTag (tgt, t, origt));
				if (rtag != 0) {
					return (origt + t) / 2.0;
				}
				// restart from the target
				t = tgt;
			} else {
				t = nextt;
			}
		}
	}

	private static int evalCubic (double vals[], int num,
			 boolean include0, boolean include1,
			 double deqn[],
			 double a, double b, double c, double d) {
		int ret = 0;
		for (int i = 0; i < num; i++) {
			double t = vals[i];
			if (!(include0 ? t >= 0.0 : t > 0.0)) {
				continue;
			}
			if (!(include1 ? t <= 1.0 : t < 1.0)) {
				continue;
			}
			if (deqn != null) {
				double slope = deqn[1] + (2 * deqn[2] + 3 *deqn[3] * t) * t;
				if (slope == 0.0) {
					continue;
				}
			}
			// evaluate the Bezier form at t
			double u = 1.0 - t;
			double v1 =
			a * u * u * u + 3 * b * t * u * u + 3 * c * t * t * u + d * t * t * t;
			vals[ret++] = v1;
		}
		return ret;
	}
	
	
	/**
	 * Example: coord 1.0 against [0.5, 1.0] gives HIGHEDGE, and against [0.5, 2.0] gives INSIDE.
	 */
	private static int getTag (double coord, double low, double high) {
		if (coord <= low) {
			return (coord < low ? BELOW : LOWEDGE);
		}
		if (coord >= high) {
			return (coord > high ? ABOVE : HIGHEDGE);
		}
		return INSIDE;
	}

	private static boolean inwards (int pttag, int opEquationtag1, int opEquationtag2) {
		switch (pttag) {
			default:
			case BELOW:
			case ABOVE:
				return false;
			case LOWEDGE:
				return (opEquationtag1 >= 0 || opEquationtag2 >= 0);
			case HIGHEDGE:
				return (opEquationtag1 <= 0 || opEquationtag2 <= 0);
			case INSIDE:
				return true;
		}
	}
	/**
	 * Solve the quadratic whose coefficients are in the eqn array and
	 * place the non-imaginary roots into the res array, returning the
	 * number of roots.  The quadratic solved is represented by the
	 * equation:
	 *	eqn = {C, B, A};
	 *	ax^2 + bx + c = 0
	 * A return value of -1 is used to distinguish a constant equation
	 * that might be always 0 or never 0 from an equation that has no
	 * real roots.
	 */
	
	public static int solveQuadratic(double[] eqn) {
		return solveQuadratic(eqn, eqn);
	}
	/**
	 * Example: x²-3x+2 is stored as {2,-3,1}. d is 1, made -1 to share b's sign, so q=2, and the
	 * roots are q/a=2 and c/q=1. Taking c/q avoids subtracting nearly equal values; when q is 0,
	 * only one root is stored.
	 */
	public static int solveQuadratic (double eqn[], double res[]) {
	    double a = eqn[2];
	    double b = eqn[1];
	    double c = eqn[0];
	    int rts = 0;
		// Linear equation?
	    if (a == 0.0) {
			if (b == 0.0) {
				// Degenerate?
				return -1;
			}
			double t=-c / b;
			res[rts++] = t;
		} else {
			double d = b * b - 4.0 * a * c;
			if (d < 0.0) {
				return 0;
			}
			d = Math.sqrt (d);
			if (b < 0.0) {
				d = -d;
			}
			double q = -(b + d) / 2.0;
			double t = q / a; 
			res[rts++] = t;
			if (q != 0.0) {
				t = c / q;
				res[rts++] = t;
			}
	    }
	    return rts;
	}

	/** just a test
	*/
	
	public static void main(String []args) {
		double[] t0={-1,0,3,-2};
		double[] t1=new double[4];
		int x=solveCubic(t0,t1);
		double x0=t1[0];
		double x1=t1[1];
		double x2=t1[2];
		Aku.log.info("number solutions is "+x);
		Aku.log.info("solutions are "+x0+", "+x1+", "+x2);
		t0=new double[]{0, 0, 1, 1};
		x=solveCubic(t0,t1);
		x0=t1[0];
		x1=t1[1];
		x2=t1[2];
		Aku.log.info("number solutions is "+x);
		Aku.log.info("solutions are "+x0+", "+x1+", "+x2);
		Aku.log.info("Using original:");
		t1[1]=-1;
		x=solveCubic(t0,t1);
		x0=t1[0];
		x1=t1[1];
		x2=t1[2];
		Aku.log.info("number solutions is "+x);
		Aku.log.info("solutions are "+x0+", "+x1+", "+x2);
		// bezier x coefficients, shifted by 300
		double p0=300.0;
		double p1=166.6666717529297;
		double p2=456.66668701171875;
		double p3=300.0;
		// Power-basis form of the Bézier: p0 minus the shift, then 3(p1-p0), 3(p0-2p1+p2) and
		// -p0+3p1-3p2+p3. The roots are the parameters where the curve's x equals 300.
		t0[0]=p0-300.0;
		t0[1]=-3*p0+3*p1;
		t0[2]=3*p0-6*p1+3*p2;
		t0[3]=-1*p0+3*p1-3*p2+p3;
		x=solveCubic(t0,t1);
		x0=t1[0];
		x1=t1[1];
		x2=t1[2];
		Aku.log.info("number solutions is "+x);
		Aku.log.info("solutions are "+x0+", "+x1+", "+x2);
	}
}
