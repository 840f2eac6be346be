/*
 * Holds a tensor-product B-spline surface: a grid of control points with separate knot vectors and
 * degrees in u and v. eval weights each row of control points by its v basis values, then weights
 * each row sum by its u basis value. normal takes two forward differences of eval and crosses
 * them.
 */
package hui.surf.cad.approx;

import ext.gleem.linalg.Vec3d;

public class BSplineSurface {
  private double[] ku, kv;
  private int nu, nv;
  private double[][][] points;

  public double[] getKnotsU() {
    return this.ku;
  }

  public double[] getKnotsV() {
    return this.kv;
  }

  public int getDegreeU() {
    return this.nu;
  }

  public int getDegreeV() {
    return this.nv;
  }

  public double[][][] getPoints() {
    return this.points;
  }

  public BSplineSurface() {
  }

  public BSplineSurface(double ku[], double kv[], int nu, int nv, double[][][] pts) {
    this.initialize(ku, kv, nu, nv, pts);
  }

  /**
   * Deep-copies the knots and the control grid, so later changes to the caller's arrays do not
   * reach the surface. Every row is sized from pts[0], so the grid must be rectangular.
   */
  public void initialize(double ku[], double kv[], int nu, int nv, double[][][] pts)
      throws IllegalArgumentException {
    this.ku = new double[ku.length];
    System.arraycopy(ku, 0, this.ku, 0, ku.length);

    this.kv = new double[kv.length];
    System.arraycopy(kv, 0, this.kv, 0, kv.length);

    this.nu = nu;
    this.nv = nv;

    this.points = new double[pts.length][pts[0].length][pts[0][0].length];
    for (int i = 0; i < pts.length; i++) {
      for (int j = 0; j < pts[i].length; j++)
        System.arraycopy(pts[i][j], 0, this.points[i][j], 0, pts[i][j].length);
    }
  }

  public double[] normal(double u, double v) {
    // Keeping u and v below 1 leaves room for the epsilon step; eval then clamps to the actual
    // knot ranges.
    if (u >= 1.0)
      u = 0.999999999;
    else if (u < 0.0)
      u = 0.0;

    if (v >= 1.0)
      v = 0.999999999;
    else if (v < 0.0)
      v = 0.0;

    final double epsilon = 1.0E-9;
    double[] p = eval(u, v);
    double[] pu = eval(u + epsilon, v);
    double[] pv = eval(u, v + epsilon);

    Vec3d center = new Vec3d(p[0], p[1], p[2]);
    Vec3d U = new Vec3d(pu[0], pu[1], pu[2]).minus(center);
    Vec3d V = new Vec3d(pv[0], pv[1], pv[2]).minus(center);
    // The cross product of the u and v difference vectors is perpendicular to the surface, with
    // its sign set by the u-then-v order; this needs three-dimensional control points.
    Vec3d normal = U.cross(V);

    normal.normalize();
    return new double[] { normal.x(), normal.y(), normal.z() };
  }

  public double[] eval(double u, double v) {
    int ptsU, ptsV, i, j;
    double uValue, vValue;

    if (u > this.ku[this.ku.length - 1])
      u = this.ku[this.ku.length - 1];
    else if (u < this.ku[0])
      u = this.ku[0];

    if (v > this.kv[this.kv.length - 1])
      v = this.kv[this.kv.length - 1];
    else if (v < this.kv[0])
      v = this.kv[0];

    // CoxDeBoor takes the order, degree + 1.
    ptsU = this.nu + 1;
    ptsV = this.nv + 1;

    double[] p = new double[this.points[0][0].length];
    for (i = 0; i < p.length; i++)
      p[i] = 0.0;

    for (i = 0; i < this.points.length; i++) {

      double[] p1 = new double[p.length];
      for (j = 0; j < p1.length; j++)
        p1[j] = 0.0;

      // p1 gathers row i weighted by the v basis; the same v weights are recomputed for every row.
      for (j = 0; j < this.points[i].length; j++) {
        vValue = BSpline.CoxDeBoor(v, j, ptsV, this.kv);

        if (vValue > 1.0E-3) {
          for (int k = 0; k < p1.length; k++)
            p1[k] += this.points[i][j][k] * vValue;
        }
      }

      uValue = BSpline.CoxDeBoor(u, i, ptsU, this.ku);
      if (uValue > 1.0E-3) {
        for (int k = 0; k < p.length; k++)
          p[k] += p1[k] * uValue;
      }
    }

    return p;
  }
}
