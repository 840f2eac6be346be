/*
 * Static helpers for Bézier curves and piecewise Bézier splines: count relations, the power-basis
 * matrix, de Casteljau evaluation, per-sample error, and chordal or centripetal sample parameters.
 * In a piecewise spline, consecutive segments share an end control point, and the knots mark the
 * segment boundaries.
 */
package hui.surf.cad.approx;

import java.util.Arrays;

import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;

public final class Bezier {
  public static int calcNumKnots(int npts, int degree) {
    return ((npts-1)/degree + 1);
  }
  
  /**
   * calcNumPoints(3, 2) is 5, the point count of two quadratic segments sharing a middle point;
   * calcDegree(3, 5) gives back 2.
   */
  public static int calcNumPoints(int numSegs, int degree) {
    return 1 + degree*(numSegs - 1);
  }
  
  public static int calcDegree(int nknots, int npoints) {
    return (npoints-nknots)/(nknots-1) + 1;
  }

  public static int calcNumSegs(int npoints) {
    return (npoints - 1); 
  }
  
  /**
   * Column i holds the signed coefficients for control point i, and rows run from the t^degree
   * coefficient down to the constant. For degree 2 the rows are [1,-2,1], [-2,2,0], [1,0,0],
   * giving t²(P0-2P1+P2) + t(-2P0+2P1) + P0. The three inner loops together just alternate the
   * sign across rem rows.
   */
  public static RealMatrix buildBezierMatrix(int degree){
    int order = degree + 1;    
    RealMatrix m = MatrixUtils.createRealMatrix(order, order);
    
    for (int i=0; i<order; i++) {
      int degRem = degree-i;
      int cnt = 0;
      int rem = order-i;
      boolean odd = (rem%2!=0); 
      int lim = odd ? (rem+1)/2 : rem/2;
      double d = binomial(degree, i)*Math.pow(-1, i+degree);
      int j;
            
      for (j=0; j<lim; j++) {
        m.setEntry((j), i, d*binomial(degRem, cnt++));
        d = -d;
      }
      
      if (odd && j<rem) {
        m.setEntry((j++), i, d*binomial(degRem, cnt++));
        d = -d;
      }
      
      for (; j<rem; j++) {
        m.setEntry((j), i, d*binomial(degRem, cnt++));
        d = -d;
      }
    }
  
    return m;
  }
 
  public static int factorial(final int n) {  
    if (n == 0) 
      return 1;  
    
    // Starts from n and multiplies by 1 through n-1; for 4 this gives 4·1·2·3 = 24.
    int f = n;  
    
    for (int i = 1; i < n; i++)  
      f *= i;  
    
    return f;  
  }  
    
  public static int binomial(final int n, final int k) {  
    return (factorial(n))/(factorial(k)*factorial(n - k));  
  }  
      
  public static double[] evalCurve(double[][] cpoints, double t) {
    // degree here is the number of control points. Working on a copy leaves the caller's rows
    // unchanged. Each pass replaces cp[j] with the blend of cp[j] and cp[j+1], so for three points
    // at t = 0.5 the result is (P0 + 2P1 + P2)/4.
    final int degree = cpoints.length;
    final int dim = cpoints[0].length;
    double[][] cp = new double[degree][dim];

    for (int i=0; i<degree; i++)
      System.arraycopy(cpoints[i], 0, cp[i], 0, dim);

    for (int i=1; i<degree; i++) 
      for (int j=0; j<degree-i; j++)
        for (int k=0; k<dim; k++)
          cp[j][k] = (1.0-t)*cp[j][k] + t*cp[j+1][k];

    return cp[0];
  }

  public static double[] evalSpline(double[][] cpoints, double[] knots, 
                                    double t) 
                                    throws IllegalArgumentException
  {
    if (t<0)
      throw new IllegalArgumentException("t cannot be negative");

    double[][] cps;

    int degree = calcDegree(knots.length, cpoints.length); 
    
    // Takes the first span whose closed range holds t, so t on an interior knot uses the earlier
    // segment. That segment starts at control point i*degree, and t is rescaled to [0,1] within
    // it. With knots 0, 0.5, 1 and five points, t = 0.75 uses points 2–4 at local t = 0.5.
    for (int i=0; i<knots.length-1; i++) {
      if (knots[i+0]<=t && knots[i+1]>=t) {
        cps = new double[degree+1][];
    
        for (int j=0; j<degree+1; j++) {
          cps[j] = cpoints[i*degree + j];
        }

        return evalCurve(cps, (t - knots[i])/(knots[i+1] - knots[i]));
      }
    }
    
    throw new IllegalArgumentException("No suitable curve found for the " +
      "range of t; t was "+t+" and the range is ["+knots[0]+
      ","+knots[knots.length-1]+"]");
  }

  /**
   * Gives one distance per parameter, between pts[i] and the single Bézier curve at param[i].
   */
  public static double[] errorCurve(double pts[][], double param[], 
      double curve[][]) {
    double[] output = new double[param.length];

    for (int i = 0; i < param.length; i++) {
      double[] p1 = pts[i];
      double[] p2 = evalCurve(curve, param[i]);
      
      double a = 0;
      for (int j = 0; j < p1.length; j++) {
        double d = p2[j] - p1[j];        
        a += d*d;
      }
      
      output[i] = Math.sqrt(a);
    }
    
    return output;
  }
  
  public static double[] errorSpline(double pts[][], double param[], 
      double[][] cpoints, double[] knots) 
  {
    int incr = 0;
    double[] output = new double[param.length];
    int degree = calcDegree(knots.length, cpoints.length);
    double[][] curve = new double[degree+1][];
    double t1, t2;
    double[][] pnts = new double[pts.length][];
    double[] param2 = new double[param.length];

    for (int i = 0; i < knots.length - 1; i++) {

      for (int j = 0; j < degree + 1; j++)
        curve[j] = cpoints[i*degree + j];
    
      t1 = knots[i + 0];
      t2 = knots[i + 1];
      
      int counter = 0;
      
      for (int j=0; j<param.length; j++) {
        // a sample on a knot belongs to the earlier segment, and one at the first knot to the first, as in evalSpline
        if ((t1<param[j] || (i == 0 && t1 == param[j])) && t2 >= param[j]) {
          pnts[counter] = pts[j];
          param2[counter] = (param[j] - t1)/(t2 - t1);
          counter++;
        }
      }
      
      double temp[] = errorCurve(Arrays.copyOf(pnts, counter), 
          Arrays.copyOf(param2, counter), curve);

      for (int j = 0; j < temp.length; j++)
        output[incr++] = temp[j];
    }

    return output;
  }
  
  public static double[] calculateChordalIntervals(double[][] pts, 
                                                   boolean normalize) 
  {
    // Each entry is the running chord length up to that point: (0,0), (3,4), (6,8) give 0, 5, 10,
    // normalized to 0, 0.5, 1. The last entry is set to exactly 1 rather than divided; with a
    // single point, that entry is index 0.
    double ux[] = new double[pts.length];
    ux[0] = 0;
    double d = 0;
    
    for (int i = 1; i < pts.length; i++) {
      double[] m = pts[i - 1];
      double[] n = pts[i];
      
      double a = 0;
      for (int j = 0; j < m.length; j++) {
        double c = n[j] - m[j];        
        a += c*c;
      }
      
      d += Math.sqrt(a);
      ux[i] = d;
    }
    
    if (normalize) {
      double ux_top = ux[ux.length - 1];
      for (int i=1; i<ux.length-1; i++)
        ux[i] /= ux_top;

      ux[ux.length - 1] = 1;
    }

    return ux;
  }

  public static double[] calculateCentripetalIntervals(double[][] pts, 
                                                       boolean normalize) 
  {
    int dimensions = pts[0].length;
    double norm = 0;
    double[] ux = new double[pts.length];
    ux[0] = 0;
    
    for (int i = 1; i < pts.length; i++) {
      double[] m = pts[i - 1];
      double[] n = pts[i - 0];
      
      double a = 0;
      for (int j = 0; j < dimensions; j++) {
        double d = m[j] - n[j];        
        a += d*d;
      }
      
      // Each entry is the running sum of step lengths raised to 1/2, which norm holds. Steps of
      // length 4 and 9 give 2 and 5 with norm 5, so the middle value normalizes to 0.4 and the
      // last is set to 1.
      double b = Math.sqrt(Math.sqrt(a));
      norm += b;
      ux[i] = norm;
    }
    
    if (normalize) {
      for (int i = 1; i < ux.length - 1; i++)
        ux[i] = ux[i] / norm;
  
      ux[ux.length - 1] = 1;
    }

    return ux;
  }

  public static double[] deCasteljau(double[][] cpoints, double t) {
  final int degree = cpoints.length;
  final int dim = cpoints[0].length;
  double[][] cp = new double[degree][dim];

  for (int i=0; i<degree; i++)
    for (int j=0; j<dim; j++)
      cp[i][j] = cpoints[i][j];

  for (int i=1; i<degree; i++) 
    for (int j=0; j<degree-i; j++)
      for (int k=0; k<dim; k++)
        cp[j][k] = (1-t)*cp[j][k] + t*cp[j+1][k];

  return cp[0];
}

  /**
   * Evaluates each row at v, then blends the resulting points at u.
   */
  public static double[] deCasteljau(double[][][] cpoints, 
                                     double u, double v) {
    double[][] cp = new double[cpoints.length][];
  
    for (int i=0; i<cpoints.length; i++)
      cp[i] = deCasteljau(cpoints[i], v);
    
    return deCasteljau(cp, u);
  }
}
