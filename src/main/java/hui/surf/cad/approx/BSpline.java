/*
 * Holds a B-spline curve as a knot vector, control points and degree. It evaluates the curve by
 * summing the control points, each weighted by its Cox–de Boor basis value. calculateMaxError uses
 * that evaluation to find the largest distance from sample points to the curve. The constructor
 * stores the arrays it is given without copying them.
 */
package hui.surf.cad.approx;

public class BSpline {
  private double knots[];
  private double points[][];
  private int degree;

  public double[] getKnots() {
    return this.knots;
  }

  public int getDegree() {
    return this.degree;
  }

  public double[][] getPoints() {
    return this.points;
  }

  public int getDimensions() {
    return this.points[0].length;
  }

  public BSpline(double knots[], double points[][], int degree) {
    this.knots = knots;
    this.points = points;
    this.degree = degree;
  }

  public BSpline(int degree) { this.degree = degree; }

  /**
   * Pairs pts[i] with params[i], so params needs at least pts.length entries; the result is the
   * largest Euclidean distance found.
   */
  public double calculateMaxError(double pts[][], double params[]) {
    double maxerr = 0;
    double p[];
    double d;
    double a;
    int dimensions = pts[0].length;

    for (int i=0; i<pts.length; i++) {
      p = eval(params[i]);
      a = 0;
      for (int j=0; j<dimensions; j++) {
        d = p[j] - pts[i][j];
        a += d*d;
      }
      a = Math.sqrt(a);
      if (a>maxerr)
        maxerr = a;
    }
    return maxerr;
  }

  public static double Basis(int i, int order, double t, double[] knot) {
    return CoxDeBoor(t, i, order, knot);
  }

  // Cox-de Boor recursion for the basis function of index i and order k
  public static double CoxDeBoor(double u, int i, int k, double[] u_vector) {
    if(k==1){

      // In the degree-zero case spans are half-open, except that the last nonempty span also
      // includes its right end, so a parameter equal to the last knot still gets a nonzero basis value.
      if(u_vector[i]<=u && (u<u_vector[i+1] || (u==u_vector[i+1] && u==u_vector[u_vector.length-1] && u_vector[i]<u_vector[i+1]))){
        return 1;
      }else{
        return 0;
      }
    }

    double Dleft=u_vector[i+k-1]-u_vector[i];
    double Dright=u_vector[i+k]-u_vector[i+1];
    double Eleft=0;
    double Eright=0;
    // Repeated knots make zero-width spans; skipping them treats 0/0 as 0 instead of dividing by
    // zero.
    if(Dleft>0){
        Eleft=((u-u_vector[i])/(Dleft))*CoxDeBoor(u,i,k-1,u_vector);
    }
    if(Dright>0){
        Eright=((u_vector[i+k]-u)/(Dright))*CoxDeBoor(u,i+1,k-1,u_vector);
    }
    return Eleft+Eright;
  }

  public double[] eval(double param) {
    if (param>this.knots[this.knots.length-1])
      param = this.knots[this.knots.length-1];
    else if (param<this.knots[0])
      param = this.knots[0];

    int order = this.degree + 1;
    double[] p = new double[this.points[0].length];

    for (int j=0; j<p.length; j++)
      p[j] = 0;

    for (int i=0; i<this.points.length; i++) {
      double base = Basis(i, order, param, this.knots);

      // Basis weights at or below 0.001 are dropped from the sum.
      if (base > 1.0E-3) {
        for (int j = 0; j < p.length; j++)
          p[j] += base * this.points[i][j];
      }
    }

    return p;
  }

}
