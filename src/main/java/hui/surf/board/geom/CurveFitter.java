/*
 * Fits cubic Bezier curves, x = f(t) and y = g(t) for t in [0, 1], to sampled (x, y) points by
 * least squares, with the end control values pinned to the first and last data values. FitData
 * holds one fit. Its times start as x normalised to [0, 1]; the two middle control values come
 * from findMiddlePoints, findThirdPoint or findSecondPoint as the Restriction picks. improve then
 * alternates a per-point time search with a refit. DoubleFitData and twoSpline split the data at
 * its y extreme into two fits that are flat there, and BezierFitter does gradient descent on the
 * control values instead. dataFromFunction and dataFromRawData resample a dense curve to points
 * spaced roughly evenly by arc length.
 */
package hui.surf.board.geom;

import hui.surf.core.Aku;
import hui.surf.geom.CurvePoint;
import hui.surf.util.ArrayString;

import java.util.ArrayList;
import java.util.List;

/**
 * Interpolates a curve for a sequence of (x,y) data points.  Uses Bezier splines
 * of degree 3 and the simple formula x = f(t), y = g(t) for 0 <= t <= 1.
 */
@Deprecated
public final class CurveFitter {

  /**
   * Each list entry supplies x at index 0 and y at index 1.
   */
  public static FitData getFitData(List<double[]> data) {
    return getFitData(data, Restriction.NONE);
  }

  /**
   * The columns are copied into separate arrays, and the FitData constructor runs the first fit at
   * once. It reads the first and last x, so the list must not be empty.
   */
  public static FitData getFitData(List<double[]> data, Restriction restriction) {
    int size = data.size();
    double[] x = new double[size - 0];
    double[] y = new double[size - 0];
    for (int i = 0; i < size; ++i) {
      x[i - 0] = data.get(i)[0];
      y[i - 0] = data.get(i)[1];
    }
    return new FitData(x, y, restriction);
  }

  /**
   * Copies points from lowerIndex (inclusive) to higherIndex (exclusive); for example, 2 and 5
   * give three points. DoubleFitData then splits them at the y extreme.
   */
  public static DoubleFitData getDoubleFitData(
      List<double[]> data,
      boolean doMax,
      int lowerIndex,
      int higherIndex) {
    double[] x = new double[higherIndex - lowerIndex];
    double[] y = new double[higherIndex - lowerIndex];
    for(int i = lowerIndex; i < higherIndex; ++i) {
      x[i-lowerIndex] = data.get(i)[0];
      y[i-lowerIndex] = data.get(i)[1];
    }
    return new DoubleFitData(x, y, doMax);
  }

  public static DoubleFitData getDoubleFitData(
      List<double[]> data,
      boolean doMax,
      int lowerIndex) {
    return getDoubleFitData(data, doMax, lowerIndex, data.size());
  }
  
  public static DoubleFitData getDoubleFitData(List<double[]> data, boolean doMax) {
    return getDoubleFitData(data, doMax, 0, data.size());
  }


  // Fits the data with two single Bezier splines as follows:
  // i = index of max or min of data points
  //
  // points 0 to i:
  //
  // f(t) = (1-t)^3 * x1 + 3 * t * (1-t)^2 * x2 + 3 * t^2 (1-t) * x3 + t^3 * x4
  //
  // f(0) = x1, f(1) = x4
  //
  // g(t) = ((1-t)^3 * y1 + 3 * t * (1-t)^2 * y2 + 3 * t^2 (1-t) * y3 + t^3 * y4
  //
  // g(0) = y1, g(1) = y4, y3 = y4
  //
  // points i to N:
  //
  // h(s) = (1-s)^3 * x5 + 3 * s * (1-s)^2 * x6 + 3 * s^2 (1-s) * x7 + s^3 * x8
  //
  // h(0) = x5, h(1) = x8
  //
  // k(s) = (1-s)^3 * y5 + 3 * s * (1-s)^2 * y6 + 3 * s^2 (1-s) * y7 + s^3 * y8
  //
  // k(0) = y5, k(1) = y8, y6 = y5
  //
  // The returned array holds the 4 control points of the first spline followed by
  // the last 3 control points of the second (its first equals the last of the first).
  public static double[][] twoSpline(double[][] data, boolean doMax) {
    // first index for max or min
    int size = data.length;
    // Strict comparisons keep the earliest extreme on ties; for example, y = 3, 7, 7, 2 with doMax
    // gives firstIndex 1.
    int firstIndex = 0;
    double[] best = data[0];
    for(int i = 1; i < size; ++i) {
      if(doMax) {
        if(data[i][1] > best[1]) {
          best = data[i];
          firstIndex = i;
        }
      }
      else {
        if(data[i][1] < best[1]) {
          best = data[i];
          firstIndex = i;
        }
      }
    }
    // The first half's x values are fitted freely, while its y values go through findSecondPoint,
    // which sets the third control value to the extreme y so the curve arrives flat.
    double[] tmp = new double[firstIndex+1];
    for(int i = 0; i <= firstIndex; ++i) {
      tmp[i] = data[i][0];
    }
    double[] xSpline1 = findMiddlePoints(tmp);
    for(int i = 0; i <= firstIndex; ++i) {
      tmp[i] = data[i][1];
    }
    double[] ySpline1 = findSecondPoint(tmp, null);
    // The second half starts at the extreme point itself, so both splines share it as an end
    // point.
    tmp = new double[size - firstIndex];
    for(int i = 0; i < tmp.length; ++i) {
      tmp[i] = data[i + firstIndex][0];
    }
    double[] xSpline2 = findMiddlePoints(tmp);
    for(int i = 0; i < tmp.length; ++i) {
      tmp[i] = data[i + firstIndex][1];
    }
    // findThirdPoint sets the second control value to the extreme y, so the second spline leaves
    // the extreme flat.
    double[] ySpline2 = findThirdPoint(tmp, null);
    // Slot 3 holds the shared extreme point; the second loop starts at 1 so that point is not
    // stored twice.
    double[][] ans = new double[7][];
    for(int i = 0; i < 4; ++i) {
      ans[i] = new double[]{xSpline1[i], ySpline1[i]}; 
    }
    for(int i = 1; i < 4; ++i) {
      ans[i+3] = new double[]{xSpline2[i], ySpline2[i]};
    }
    return ans;
  }
  
  public static double[][] twoSpline(
      FunctionDouble fun, 
      double maxTime, 
      int size, 
      boolean doMax) {
    // Samples the function densely, reduces it to size + 1 points by arc length, then fits.
    double[][] data = dataFromFunction(fun, maxTime, size);
    return twoSpline(data, doMax);
  }
 
  /**
   * Local search on t with steps of 0.001. It tries one step up and keeps walking up while the
   * squared distance strictly drops; otherwise it tries one step down. If neither neighbour is
   * better, t is returned unchanged. For example, starting at 0.5 with the nearest curve point at
   * 0.503 gives 0.503 after three up steps. t is not clamped to [0, 1].
   */
  private static double findBestTime(
      double x,
      double y,
      double t,
      FunctionDouble xOfT,
      FunctionDouble yOfT) {
    double error = power(x - xOfT.eval(t), 2) + power(y - yOfT.eval(t), 2);  
    double t2 = t + 0.001;
    double error2 = power(x - xOfT.eval(t2), 2) + power(y - yOfT.eval(t2), 2);
    if(error2 < error) {
      return findBestTime(x, y, t2, error2, xOfT, yOfT, true);
    }
    t2 = t - 0.001;
    error2 = power(x - xOfT.eval(t2), 2) + power(y - yOfT.eval(t2), 2);
    if(error2 < error) {
      return findBestTime(x, y, t2, error2, xOfT, yOfT, false);
    }
    return t;
  }
  
  /**
   * Keeps stepping in one direction and returns the last t before the first step that fails to
   * lower the error.
   */
  private static double findBestTime(
      double x, 
      double y, 
      double t, 
      double error,
      FunctionDouble xOfT,
      FunctionDouble yOfT,
      boolean up) {
    double t2 = up? t + 0.001 : t - 0.001;
    double error2 = power(x - xOfT.eval(t2), 2) + power(y - yOfT.eval(t2), 2);
    if(error2 < error) {
      return findBestTime(x, y, t2, error2, xOfT, yOfT, up);
    }
    return t;
  }
  
  /**
   * Brute-force scan of the 1001 times 0, 0.001, ..., 1. It returns {smallest squared distance,
   * time of that minimum}. Strict < keeps the earliest time on ties, and t = 0 is the starting
   * candidate.
   */
  private static double[] findDistanceSquared(double[] point, FunctionDouble xOfT, FunctionDouble yOfT) {
    double dataX = point[0];
    double dataY = point[1];
    double minDist = 0.0;
    double error = power(xOfT.eval(0.0) - dataX, 2) + power(yOfT.eval(0.0) - dataY, 2);
    for(double i = 1.0; i <= 1000.0; i += 1.0) {
      double t = i  / 1000.0;
      double curX = xOfT.eval(t);
      double curY = yOfT.eval(t);
      double curError = power(curX - dataX, 2) + power(curY - dataY, 2);
      if(curError < error) {
        error = curError;
        minDist = t;
      }
    }
    return new double[]{error, minDist};
  }
  
  /**
   * Uses Math.sqrt
   * 
   * Throws IllegalArgumentException if data is "bad": a "bad" curve has points
   * that are not ordered by the mapping of t to (x.eval(t), y.eval(t)).  That is
   * if t0 < t1 < ... < tn when we map the data points to "time".
   */
  private static double findDistance(
      List<double[]> data,
      FunctionDouble xOfT,
      FunctionDouble yOfT) {
    // Sums each point's smallest squared distance, so the square root is the Euclidean length of
    // the residual vector. Each point's nearest time must not be less than the previous one's;
    // equal times pass.
    double error = 0.0;
    double lastTime = 0.0;
    for(double[] point : data) {
      double[] res = findDistanceSquared(point, xOfT, yOfT);
      if(res[1] < lastTime) {
        throw new IllegalArgumentException("Bad Curve");
      }
      lastTime = res[1];
      error += res[0];
    }
    return Math.sqrt(error);
  }
  
  /**
   * One fixed-step descent move (step 0.3) on the middle control values. ans[0] holds the x
   * control values and ans[1] the y values. The end values are copied unchanged, and new arrays
   * are returned.
   */
  public static double[][] improveBeziers(
      double[][] ans,
      List<double[]> data,
      Restriction restriction) {
    double[][] ans2 = new double[2][4];
    double[] grad = gradient(data, ans[0], ans[1], restriction);
    ans2[0][0] = ans[0][0];
    ans2[0][1] = ans[0][1] - 0.3 * grad[0];
    ans2[0][2] = ans[0][2] - 0.3 * grad[1];
    ans2[0][3] = ans[0][3];
    ans2[1][0] = ans[1][0];
    ans2[1][1] = ans[1][1] - 0.3 * grad[2];
    ans2[1][2] = ans[1][2] - 0.3 * grad[3];
    ans2[1][3] = ans[1][3];
    return ans2;
  }
  
  public static double[] gradient(
  			List<double[]> data, 
  			double[] xBez, 
  			double[] yBez, 
  			Restriction restriction) {
    // Forward differences of findDistance with step h = 0.001.
    double h = 0.001;
    double root2 = Math.sqrt(2.0);
    FunctionDouble xOfT = makeFunctionDouble(xBez);
    FunctionDouble yOfT = makeFunctionDouble(yBez);
    double error = findDistance(data, xOfT, yOfT);
    // try to judge the numerical derivatives separately
    double g11 = -1.0;
    double g12 = -1.0;
    double g21 = -1.0;
    double g22 = -1.0;
    switch (restriction) {
      // can calculate 2 values below in these cases:
      case X1_EQ_Y1:
        {
          double[] xBez2 = new double[] {xBez[0], xBez[1] + h, xBez[2], xBez[3]};
          double[] yBez2 = new double[] {yBez[0], yBez[1] + h, yBez[2], yBez[3]};
          FunctionDouble xOfT2 = makeFunctionDouble(xBez2);
          FunctionDouble yOfT2 = makeFunctionDouble(yBez2);
          double error2 = findDistance(data, xOfT2, yOfT2);
          g11 = (error2 - error) / (root2 * h);
          g12 = g11;
        }
        break; 
      // The move is (h, -h), so the y component is the negated slope.
      case X1_EQ_NEG_Y1:
        {
          double[] xBez2 = new double[] {xBez[0], xBez[1] + h, xBez[2], xBez[3]};
          double[] yBez2 = new double[] {yBez[0], yBez[1] - h, yBez[2], yBez[3]};
          FunctionDouble xOfT2 = makeFunctionDouble(xBez2);
          FunctionDouble yOfT2 = makeFunctionDouble(yBez2);
          double error2 = findDistance(data, xOfT2, yOfT2);
          g11 = (error2 - error) / (root2 * h);
          g12 = - g11;
        }
        break;
      // Same as the X1_EQ_Y1 case, but for the index-2 control values.
      case X2_EQ_Y2:
      {
        double[] xBez2 = new double[] {xBez[0], xBez[1], xBez[2] + h, xBez[3]};
        double[] yBez2 = new double[] {yBez[0], yBez[1], yBez[2] + h, yBez[3]};
        FunctionDouble xOfT2 = makeFunctionDouble(xBez2);
        FunctionDouble yOfT2 = makeFunctionDouble(yBez2);
        double error2 = findDistance(data, xOfT2, yOfT2);
        g21 = (error2 - error) / (root2 * h);
        g22 = g21;
      }
      break;
      // Same as the X1_EQ_NEG_Y1 case, but for the index-2 control values.
      case X2_EQ_NEG_Y2:
      {
        double[] xBez2 = new double[] {xBez[0], xBez[1], xBez[2] + h, xBez[3]};
        double[] yBez2 = new double[] {yBez[0], yBez[1], yBez[2] - h, yBez[3]};
        FunctionDouble xOfT2 = makeFunctionDouble(xBez2);
        FunctionDouble yOfT2 = makeFunctionDouble(yBez2);
        double error2 = findDistance(data, xOfT2, yOfT2);
        g21 = (error2 - error) / (root2 * h);
        g22 = - g21;
      }
      break;
      default:
    }
    // A fixed component gets gradient 0, so descent leaves it where it is. Otherwise only that one
    // x value is perturbed while yOfT stays the same.
    if(g11 == -1.0) {
      if(Restriction.X1_FIXED.equals(restriction) || 
      		Restriction.X1_AND_Y2_FIXED.equals(restriction)) {
        g11 = 0.0;
      }
      else {
        double[] xBez2 = new double[] {xBez[0], xBez[1] + h, xBez[2], xBez[3]};
        FunctionDouble xOfT2 = makeFunctionDouble(xBez2);
        double error2 = findDistance(data, xOfT2, yOfT);
        g11 = (error2 - error) / h;
      }
    }
    // X2_FIXED zeroes the index-2 x component; otherwise only x2 is perturbed.
    if(g21 == -1) {
      if(Restriction.X2_FIXED.equals(restriction)) {
        g21 = 0.0;
      }
      else {
        double[] xBez2 = new double[] {xBez[0], xBez[1], xBez[2] + h, xBez[3]};
        FunctionDouble xOfT2 = makeFunctionDouble(xBez2);
        double error2 = findDistance(data, xOfT2, yOfT);
        g21 = (error2 - error) / h;
      }
    }
    // Y1_FIXED zeroes the index-1 y component; otherwise only y1 is perturbed, with xOfT held.
    if(g12 == -1) {
      if(Restriction.Y1_FIXED.equals(restriction)) {
        g12 = 0.0;
      }
      else {
        double[] yBez2 = new double[] {yBez[0], yBez[1] + h, yBez[2], yBez[3]};
        FunctionDouble yOfT2 = makeFunctionDouble(yBez2);
        double error2 = findDistance(data, xOfT, yOfT2);
        g12 = (error2 - error) / h;
      }
    }
    // Y2_FIXED and X1_AND_Y2_FIXED zero the index-2 y component.
    if(g22 == -1) {
      if(Restriction.Y2_FIXED.equals(restriction) ||
      		Restriction.X1_AND_Y2_FIXED.equals(restriction)) {
        g22 = 0.0;
      }
      else {
        double[] yBez2 = new double[] {yBez[0], yBez[1], yBez[2] + h, yBez[3]};
        FunctionDouble yOfT2 = makeFunctionDouble(yBez2);
        double error2 = findDistance(data, xOfT, yOfT2);
        g22 = (error2 - error) / h;
      }
    }
    // The order is {x1, x2, y1, y2}, which improveBeziers and BezierFitter rely on.
    return new double[]{g11, g21, g12, g22};
  }
  
    /**
     * Builds the cubic once via CurvePoint.getCubic from the four control values and captures it,
     * so later changes to xy1 do not affect the returned function.
     */
    static FunctionDouble makeFunctionDouble(double[] xy1) {
        final double[] cubic = CurvePoint.getCubic(xy1[0], xy1[1], xy1[2], xy1[3]);
        return new FunctionDouble() {
            @Override
            public double eval(double t) {
                return CurvePoint.evalPoly(t, cubic);
            }
        };
    }

  /**
   * Finds a, b such that 
   * x = (1-t)^3 * z[0] + 3 * t * (1-t)^2 * a + 3 * t^2 * (1-t) * b + t^3 z[z.length-1]
   * fits the data of x contained in z (least squares).
   *  
   * Assumes the times are uniformly spaced as z.length - 1 equal divisions of [0, 1].
   * 
   * @return {z[0], a, b, z[z.length-1]}
   */
  public static double[] findMiddlePoints(double[] z) {
    // Solves the 2x2 normal equations for least squares. The interior points 1..size sit at t =
    // i/(size+1). c is each value minus the fixed end terms, a1, m13 and b1 form the matrix
    // (scaled by 3), and a2 and b2 form the right side. For example, 4 values give interior t =
    // 1/3 and 2/3: two equations for two unknowns, so the curve passes through all four. With
    // fewer than two interior points, var is 0.
    int size = z.length - 2;
    int sizePlus = size + 1;
    double a1 = 0.0;
    double a2 = 0.0;
    double b1 = 0.0;
    double b2 = 0.0;
    double m13 = 0.0;
    for(int i = 1; i <= size; ++i) {
        double t = i/((double) sizePlus);
        a1 += power(t, 2) * power(1 - t, 4);
        b1 += power(t, 4) * power(1 - t, 2);
        m13 += power(t, 3) * power(1 - t, 3);
        double c = z[i] - power(1-t, 3)*z[0] - power(t, 3)*z[sizePlus];
        a2 += t*(1-t)*(1-t)*c;
        b2 += t*t*(1-t)*c;
    }
    a1 *= 3;
    b1 *= 3;
    m13 *= 3;
    double var = a1 * b1 - m13 * m13;
    // Cramer's rule applied to the system above.
    double a = (b1 * a2 - m13 * b2) / var;
    double b = (a1 * b2 - m13 * a2) / var;
    return new double[] {z[0], a, b, z[sizePlus]};
  }

  /**
    * Same as above, but uses double[] times to get time values.
    */
  public static double[] findMiddlePoints(double[] z, double[] times) {
    // Only times[1..size] are read, so the end times have no effect; the times must line up index
    // by index with z.
    int size = z.length - 2;
    int sizePlus = size + 1;
    double a1 = 0.0;
    double a2 = 0.0;
    double b1 = 0.0;
    double b2 = 0.0;
    double m13 = 0.0;
    for(int i = 1; i <= size; ++i) {
      double t = times[i];
      a1 += power(t, 2) * power(1 - t, 4);
      b1 += power(t, 4) * power(1 - t, 2);
      m13 += power(t, 3) * power(1 - t, 3);
      double c = z[i] - power(1-t, 3)*z[0] - power(t, 3)*z[sizePlus];
      a2 += t*(1-t)*(1-t)*c;
      b2 += t*t*(1-t)*c;
    }
    a1 *= 3;
    b1 *= 3;
    m13 *= 3;
    double var = a1 * b1 - m13 * m13;
    double a = (b1 * a2 - m13 * b2) / var;
    double b = (a1 * b2 - m13 * a2) / var;
    return new double[] {z[0], a, b, z[sizePlus]};
  }
  
  // second control point fixed to the first (z[0]); fits only the third.
  // Null times means uniformly spaced times.
  public static double[] findThirdPoint(double[] z, double[] times) {
    // With the second control value equal to z[0], both leading terms move into c, leaving one
    // unknown. Setting the derivative of the sum of (3t^2(1-t)b - c)^2 to zero gives b =
    // sum(t^2(1-t)c) / (3 * sum(t^4(1-t)^2)). With no interior points this is 0/0.
    int size = z.length - 2;
    int sizePlus = size + 1;
    double a1 = 0.0;
    double b = 0.0;
    for(int i = 1; i <= size; ++i) {
      double t = null == times? i / ((double) sizePlus) : times[i];
      a1 += power(t, 4) * power(1 - t, 2);
      double c = z[i] 
      							- power(1-t, 3)*z[0] 
      							- 3*t*(1-t)*(1-t)*z[0] 
      							- power(t, 3)*z[sizePlus];
      b += t*t*(1-t)*c;
    }
    return new double[]{z[0], z[0], b/(a1 * 3.0), z[sizePlus]};
  }

  // third control point fixed to the last; fits only the second
  // (findThirdPoint applied to the reversed data).
  public static double[] findSecondPoint(double[] x, double[] times) {
    // Reverses the values (and the times, when given) and fits with findThirdPoint. That ties the
    // reversed second control value to the original last value; the result is then reversed back
    // to {x[0], fitted, x[last], x[last]}.
    double[] y = new double[x.length];
    double[] t = null;
    int size = x.length;
    for(int i = 0; i < size; ++i) {
      y[i] = x[size - i - 1];
    }
    if(times != null) {
      t = new double[size];
      for(int i = 0; i < size; ++i) {
        t[i] = times[size - i - 1];
      }
    }
    double[] z = findThirdPoint(y, t);
    return new double[]{z[3], z[2], z[1], z[0]};
  }
  
  public static double[][] dataFromFunction(
      FunctionDouble fun,
      double maxX,
      int size) {
    // Takes 100*size + 1 evenly spaced samples from 0 to maxX; for example, size 10 and maxX 5
    // give 1001 samples 0.005 apart. The last sample is set to maxX exactly rather than computed
    // as i * delta.
    int smallSize = 100 * size;
    double delta = maxX / ((double) smallSize);
    double[][] ans = new double[smallSize+1][];
    ans[0] = new double[]{0.0, fun.eval(0.0)};
    for(int i = 1; i < smallSize; ++i) {
      double t = i * delta;
      ans[i] = new double[]{t, fun.eval(t)};
    }
    ans[smallSize] = new double[]{maxX, fun.eval(maxX)};
    return dataFromRawData(ans , size);
  }
 
  /**
   * Picks size + 1 points from data, spaced roughly evenly by arc length, keeping the
   * first and last points.  Returns fewer points if not enough could be picked up.
   */
  public static double[][] dataFromRawData(double[][] data, int size) {
    // The first and last raw points are placed first; distBtwn[i] is the chord length from point
    // i-1 to point i.
    int length = data.length;
    double[][] ans = new double[size + 1][];
    
    ans[0] = data[0];
    ans[size] = data[length - 1];

    double[] distBtwn = new double[length];
    distBtwn[0] = 0.0;
    double arcLength = 0;

    for(int i = 1; i < length; ++i) {
      double diff = Math.sqrt(power(data[i][0] - data[i-1][0], 2) 
          + power(data[i][1] - data[i-1][1], 2));
      arcLength += diff;
      distBtwn[i] = diff;
    }

    // Target spacing is arcLength/size. The accumulator resets to zero, dropping any overshoot,
    // whenever a point is taken. For example, ten unit segments with size 5 give a target of 2 and
    // take points 2, 4, 6, 8 and 10. If k reaches size inside the loop, the taken point replaces
    // the preset last point.
    double minDist = arcLength / size;
    double accum = 0.0;
    int k = 1;
    for(int i = 1; i < length && k <= size; ++i) {
      accum += distBtwn[i];
      if(accum >= minDist) {
        accum = 0.0;
        ans[k++] = data[i];
      }
    }
    Aku.log.info("k = " + k + ", size = " + size + ", last = " + ArrayString.toString(ans[ans.length - 1]));
    // Too few picks: returns the k points taken plus the last raw point, k + 1 in all.
    if(k < size) {
      double[][] ans2 = new double[k+1][];
      for(int i = 0; i < k; ++i) ans2[i] = ans[i];
      ans2[k] = data[length-1];
      return ans2;
    }

    for(int i = 0; i < ans.length; ++i) {
      Aku.log.info("i = " + i + ": " + ans[i][0] + ", " + ans[i][1]);
    }
    Aku.log.info("rawData last: " + ArrayString.toString(data[data.length - 1]));
    Aku.log.info("size: " + size + ", arcLength: " + arcLength);
    
    return ans;
  }
  
  /**
   * returns {0.0, 1.0 / size, 2.0 / size, ..., (size-1) / size, 1.0} with size + 1
   * entries
   */
  private double[] uniformData(int size) {
    double[] ans = new double[size + 1];
    for(int i = 0; i <= size; ++i) {
      ans[i] = i / ((double) size);
    }
    return ans;
  }
 
  /**
   * Repeated multiplication; n of 0 or less returns 1.
   */
  private static double power(double x, int n) {
    double ans = 1.0;
    for(int i = 0; i < n; ++i) {
      ans *= x;
    }
    return ans;
  }
  
  /**
   * Euclidean length; BezierFitter stops when this falls below 0.02.
   */
  public static final double norm(double[] x) {
    double ans = 0.0;
    for(int i = 0; i < x.length; ++i) {
      ans += x[i] * x[i];
    }
    return Math.sqrt(ans);
  }
  
  /**
   * Fits one profile with a single FitData, then two profiles split at their minimum with
   * DoubleFitData, logging the control values before and after improve.
   */
  public static void main(String[] args) {
    double[] x1 = {0, 15, 30, 60, 90, 120, 150, 180.7};
    double[] y1 = {6, 12.7, 17.2, 22.0, 23, 21, 14.2, 0.5};
    FitData data = new FitData(x1, y1);
    Aku.log.info("orig times: " + ArrayString.toString(data.times));
    
    data.printBeziers();
    data.improve();
    data.printBeziers();
    
    double[] x2 = {0, 5, 15, 30, 60, 90, 120, 150, 170, 180.7};
    double[] y2 = {6.4, 6.2, 5.9, 5.5, 5.2, 5.3, 6.1, 7.9, 11.9, 15.9};
    
    DoubleFitData dData2 = new DoubleFitData(x2, y2, false);
    dData2.printBeziers();
    dData2.improve();
    dData2.printBeziers();
    
    double[] x3 = {0, 5, 15, 30, 60, 90, 120, 150, 170, 180.7};
    double[] y3 = {5.3, 4.5, 3.1, 1.9, 0.3, 0.0, 1.3, 4.8, 10.1, 15.4};
    
    DoubleFitData dData3 = new DoubleFitData(x3, y3, false);
    dData3.printBeziers();
    dData3.improve();
    dData3.printBeziers();
  }
 
  /**
   * Digits name control-value indices. A 1 means index 1, tied to the start value through
   * findThirdPoint; a 2 means index 2, tied to the end value through findSecondPoint. gradient
   * zeroes fixed components, and the EQ kinds tie x and y moves in gradient only.
   */
  public static enum Restriction {
    NONE, X1_FIXED, Y1_FIXED, X2_FIXED, 
    Y2_FIXED, X1_EQ_Y1, X1_EQ_NEG_Y1, X2_EQ_Y2, 
    X2_EQ_NEG_Y2, X1_AND_Y2_FIXED
  }
  // tail types supported
  public static enum TailType {
    PIN,
    ROUND,
    SQUARE
  }

  /**
   * Splits at the y extreme like twoSpline, but each half is a FitData with times from x. The
   * first half uses Y2_FIXED (flat into the extreme) and the second uses Y1_FIXED (flat out of
   * it).
   */
  public static class DoubleFitData {
    FitData firstHalf, secondHalf;
    
    /**
     * Strict comparisons keep the earliest extreme on ties; both halves include the extreme point.
     */
    DoubleFitData(double[] x, double[] y, boolean doMax) {
      int size = x.length;
      int firstIndex = 0;
      double best = y[0];
      for(int i = 1; i < size; ++i) {
         if(doMax) {
           if(y[i] > best) {
             best = y[i];
             firstIndex = i;
           }
         }
         else {
           if(y[i] < best) {
             best = y[i];
             firstIndex = i;
           }
         }
       }
      double[] tmpX = new double[firstIndex+1];
      double[] tmpY = new double[firstIndex+1];
      for(int i = 0; i <= firstIndex; ++i) {
        tmpX[i] = x[i];
        tmpY[i] = y[i];
      }
      double[] xSpline2 = new double[size - firstIndex];
      double[] ySpline2 = new double[size - firstIndex];
      for(int i = 0; i < xSpline2.length; ++i) {
        xSpline2[i] = x[i + firstIndex];
        ySpline2[i] = y[i + firstIndex];
      }
      firstHalf = new FitData(tmpX, tmpY, Restriction.Y2_FIXED);
      secondHalf = new FitData(xSpline2, ySpline2, Restriction.Y1_FIXED);
    }
    
    public FitData getFirstHalf() {
      return firstHalf;
    }
    
    public FitData getSecondHalf() {
      return secondHalf;
    }
    
    /**
     * Each half runs its own convergence loop. They share only the extreme data point, which stays
     * an end value of both.
     */
    public void improve() {
      firstHalf.improve();
      secondHalf.improve();
    }
    
    /**
     * Runs a fixed number of rounds with no convergence test, alternating between the halves.
     */
    public void improve(int times) {
      for(int i = 0; i < times; ++i) {
        firstHalf.improveOnce();
        secondHalf.improveOnce();
      }
    }
    
    public void printBeziers() {
      Aku.log.info("first half:");
      firstHalf.printBeziers();
      Aku.log.info("second half:");
      secondHalf.printBeziers();
    }
    
  }
 
  /**
   * Keeps the given arrays by reference. times, bezX, bezY, xOfT and yOfT depend on each other and
   * are rebuilt in that order.
   */
  public static class FitData {
    Restriction restriction;
    final int dataLength;
    double[] xData, yData;
    double[] times, bezX, bezY;
    FunctionDouble xOfT, yOfT;
    /**
     * Never reset, so the 200-round cap in improve covers every improve call on this object.
     */
    int count = 0;
    public FitData(double[] x, double[] y) {
      this(x, y, Restriction.NONE);
    }
    public FitData(double[] x, double[] y, Restriction restriction) {
      xData = x;
      yData = y;
      this.restriction = restriction;
      dataLength = x.length;
      setup();
    }
    
    /**
     * Times are needed by the fit, and the functions are built from the control values, so this
     * order matters. The null checks mean only missing pieces are filled.
     */
    void setup() {
      if(null == times) setTimesFromX();
      if(null == bezX) resetBeziers();
      if(null == xOfT) resetFunctions();
    }
    public double[] getXData() {
      return xData;
    }
    public double[] getYData() {
      return yData;
    }
    public List<double[]> getData() {
      List<double[]> ans = new ArrayList<double[]>(dataLength);
      for(int i = 0; i < dataLength; ++i) {
        ans.add(new double[]{xData[i], yData[i]});
      }
      return ans;
    }
    public double[] getBezX() {
      return bezX;
    }
    public double[] getBezY() {
      return bezY;
    }
    /**
     * Maps x linearly to [0, 1]; for example, x = 0, 15, ..., 180.7 gives times 0, 0.0830, ... A
     * zero range gives non-finite times.
     */
    void setTimesFromX() {
      double origin = xData[0];
      double range = xData[dataLength - 1] - origin;
      times = new double[dataLength];
      for(int i = 0; i < dataLength; ++i) {
        times[i] = (xData[i] - origin) / range;
      }
    }
    /**
     * Each case pins one control value of one coordinate and fits the other coordinate freely,
     * using the current times.
     */
    public void resetBeziers() {
      switch (restriction) {
        case NONE:
          bezX = CurveFitter.findMiddlePoints(xData, times);
          bezY = CurveFitter.findMiddlePoints(yData, times);
          break;
        case X1_AND_Y2_FIXED:
          bezX = CurveFitter.findThirdPoint(xData, times);
          bezY = CurveFitter.findSecondPoint(yData, times);
          break;
        case Y1_FIXED:
          bezY = CurveFitter.findThirdPoint(yData, times);
          bezX = CurveFitter.findMiddlePoints(xData, times);
          break;
        case Y2_FIXED:
          bezY = CurveFitter.findSecondPoint(yData, times);
          bezX = CurveFitter.findMiddlePoints(xData, times);
          break;
        case X1_FIXED:
          bezX = CurveFitter.findThirdPoint(xData, times);
          bezY = CurveFitter.findMiddlePoints(yData, times);
          break;
        case X2_FIXED:
          bezX = CurveFitter.findSecondPoint(xData, times);
          bezY = CurveFitter.findMiddlePoints(yData, times);
          break;
        default:
          // need function that finds one of the first two points and
          // one of the last two points (don't both have to be in *Data)
          break;
      }
    }
    /**
     * Must follow resetBeziers, since it captures the current control values.
     */
    void resetFunctions() {
      final double[] xCubic = CurvePoint.getCubic(bezX[0], bezX[1], bezX[2], bezX[3]);
      xOfT = new FunctionDouble() {
        @Override
        public double eval(double t) {
          return CurvePoint.evalPoly(t, xCubic);
        }
      };
      final double[] yCubic = CurvePoint.getCubic(bezY[0], bezY[1], bezY[2], bezY[3]);
      yOfT = new FunctionDouble() {
        @Override
        public double eval(double t) {
          return CurvePoint.evalPoly(t, yCubic);
        }
      };
    }
    /**
     * Snapshots the middle values, runs a round and measures squared movement. It stops below 0.01
     * or once count exceeds 200, and otherwise recurses. For example, a move of 0.05 in each of
     * the four values gives exactly 0.01, so it continues.
     */
    public void improve() {
      double bezX1 = bezX[1];
      double bezX2 = bezX[2];
      double bezY1 = bezY[1];
      double bezY2 = bezY[2];
      improveOnce();
      double dist = power(bezX[1] - bezX1, 2) + power(bezX[2] - bezX2, 2) 
          + power(bezY[1] - bezY1, 2) + power(bezY[2] - bezY2, 2);
      if(dist < 0.01 || count > 200) {
        return;
      }
      ++count;
      improve();
    }
    /**
     * Re-times the points against the current curve, refits with those times, then rebuilds the
     * functions for the next round.
     */
    public void improveOnce() {
      improveTimes();
      resetBeziers();
      resetFunctions();
    }
    /**
     * The loop searches every point except the last, starting the first from 0. The last time is
     * set to 1 afterwards.
     */
    void improveTimes() {
      times[0] = 0.0;
      for(int i = 0; i < dataLength - 1; ++i) {
        double bestTime = findBestTime(
            xData[i],
            yData[i],
            times[i],
            xOfT,
            yOfT);
        times[i] = bestTime;
      }
      times[dataLength-1] = 1.0;
    }

    public void printBeziers() {
      Aku.log.info("bezX: " + ArrayString.toString(bezX));
      Aku.log.info("bezY: " + ArrayString.toString(bezY));
    }
  }

  /**
   * Gradient descent on the caller's own control-value arrays, which are changed in place.
   */
  public static class BezierFitter {
    final List<double[]> data;
    final double[] bezX; 
    final double[] bezY;
    final double distEndEnd;
    double[] lastGradient = null;
    int count = 0;
    final Restriction restriction;
    double gradNorm = -1.0;
    
    public BezierFitter(
        List<double[]> data,
        double[] bezX,
        double[] bezY,
        Restriction restriction) {
      this.data = data;
      this.bezX = bezX;
      this.bezY = bezY;
      // The chord between the end points scales the step: lambda = 0.005 * distEndEnd, so a chord
      // of 200 gives 1.0.
      distEndEnd = Math.sqrt(power(bezX[0] - bezX[3], 2) + power(bezY[0] - bezY[3], 2));
      this.restriction = restriction;
    }
    
    public void improveBeziersOnce() {
      double[] grad = gradient(data, bezX, bezY, restriction);
      adjustGrad(grad);
      // Stores the adjusted gradient, so a component zeroed now is divided by 10 on the next step.
      lastGradient = grad;
      gradNorm = norm(grad);
      double lambda = 0.005 * distEndEnd;
      bezX[1] = bezX[1] - lambda * grad[0];
      bezX[2] = bezX[2] - lambda * grad[1];
      bezY[1] = bezY[1] - lambda * grad[2];
      bezY[2] = bezY[2] - lambda * grad[3];
      ++count;
    }
    
    /**
     * Damps oscillation. A previously zero component is divided by 10, and a sign change zeroes
     * the component; signum of 0 is 0, so a current 0 after a nonzero also counts as a change. For
     * example, last {0.4, -0.2, 0, 0.1} and current {0.3, 0.1, 0.5, 0.2} give {0.3, 0, 0.05, 0.2}.
     */
    private void adjustGrad(double[] grad) {
      if(null == lastGradient) {
        return;
      }
      for(int i = 0; i < 4; ++i) {
        if(lastGradient[i] == 0.0) {
          grad[i] = grad[i] / 10.0;
          continue;
        }
        else if(Math.signum(grad[i]) != Math.signum(lastGradient[i])) {
          grad[i] = 0.0;
        }
      }
    }
    
    /**
     * At least one step is always taken. gradNorm is measured after adjustGrad, so components
     * zeroed by sign changes count toward the 0.02 stop.
     */
    public void improveBeziers() {
      do {
        improveBeziersOnce();
        if(count > 200) break;
        if(Math.abs(gradNorm) < 0.02) break;
      } while(true);
    }
    
    public double[] getBezX() {
      return bezX;
    }
    
    public double[] getBezY() {
      return bezY;
    }

  }

}
