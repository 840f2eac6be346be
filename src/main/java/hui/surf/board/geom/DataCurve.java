/*
 * Records one curve: its type, a list of point arrays, a length, a position x and a top flag. The
 * constructors chain, so the five-argument one sets every field. toString walks every point, so it
 * needs points set.
 */
package hui.surf.board.geom;

import hui.surf.util.ArrayString;

import java.util.List;

public class DataCurve {

  private CurveType curveType;
  private List<double[]> points;
  /**
   * x starts at -1 until setX runs. Length starts at 0 unless a constructor or setLength sets it.
   */
  private double x = -1L, length;
  private boolean top;

  /**
   * DataBoard builds slice curves with the three SLICE_ kinds.
   */
  public static enum CurveType {
    OUTLINE, PROFILE, TOP_PROFILE, BOTTOM_PROFILE, SLICE, SLICE_TOP, SLICE_BOTTOM,
      SLICE_RAIL;
  }

  public DataCurve(CurveType curveType) {
    this.curveType = curveType;
  }

  public DataCurve(CurveType curveType,
                   double length,
                   List<double[]> points) {

    this(curveType);

    setLength(length);
    setPoints(points);
  }

  public DataCurve(CurveType curveType,
                   double length,
                   double x,
                   List<double[]> points,
                   boolean top) {

    this(curveType, length, points);
    setX(x);
    this.top = top;
  }

  public void setPoints(List<double[]> points) {
    this.points = points;
  }

  public List<double[]> getPoints() {
    return points;
  }

  public void setX(double x) {
    this.x = x;
  }

  public double getX() {
    return x;
  }

  public void setCurveType(CurveType curveType) {
    this.curveType = curveType;
  }

  public CurveType getCurveType() {
    return curveType;
  }

  public void setLength(double length) {
    this.length = length;
  }

  public double getLength() {
    return length;
  }

  public boolean isTop() {
    return top;
  }

  /**
   * Changes the second coordinate of each stored array in place, so every holder of the same list
   * sees the shift.
   */
  public void translatZ(double zShift) {
    for (double[] pt : getPoints()) {
      pt[1] += zShift;
    }
  }

  public String toString() {
    StringBuffer buff = new StringBuffer("(type: ");
    buff.append(curveType);
    buff.append(" len: ");
    buff.append(getLength());
    buff.append(" x: ");
    buff.append(x);
    buff.append(" top: ");
    buff.append(top);
    buff.append(" pts: ");
    for (double[] pt : getPoints()) {
      buff.append(ArrayString.toString(pt));
      buff.append(" ");
    }

    return buff.toString();
  }

}
