/*
 * Groups a board's outline, top and bottom profiles and slices, and builds slices from raw 3D
 * point lists. makeDataSlice keeps coordinates 1 and 2 of each point and shifts every curve so the
 * first bottom point sits at height zero. It then wraps the three curves in a DataSlice placed at
 * a distance measured back from the board length. The static helpers proj and translateZ do the
 * projection and the shift; translateZ changes arrays in place.
 */
package hui.surf.board.geom;

import java.util.ArrayList;
import java.util.List;

public class DataBoard {

  /**
   * The four-argument constructor reads this from the outline, so it needs a non-null outline. The
   * no-argument constructor leaves it at 0.
   */
  private double length;

  public DataBoard() {
  }

  private DataCurve outline,
    topProfile,
    botProfile;

  private List<DataSlice> slices;

  public DataBoard(DataCurve outline,
                   DataCurve topProfile,
                   DataCurve botProfile,
                   List<DataSlice> slices) {

    length = outline.getLength();

    setOutline(outline);
    setTopProfile(topProfile);
    setBotProfile(botProfile);
    setSlices(slices);
  }

  public void setOutline(DataCurve outline) {
    this.outline = outline;
  }

  public DataCurve getOutline() {
    return outline;
  }

  public void setTopProfile(DataCurve topProfile) {
    this.topProfile = topProfile;
  }

  public DataCurve getTopProfile() {
    return topProfile;
  }

  public void setBotProfile(DataCurve botProfile) {
    this.botProfile = botProfile;
  }

  public DataCurve getBotProfile() {
    return botProfile;
  }

  public void setSlices(List<DataSlice> slices) {
    this.slices = slices;
  }

  public List<DataSlice> getSlices() {
    return slices;
  }

  public void setLength(double length) {
    this.length = length;
  }

  public double getLength() {
    return length;
  }

  /**
   * Expects non-empty lists of points with at least three coordinates each, and the board length
   * must already be set. Slice x is length minus the first bottom point's x: a length of 180 and a
   * first x of 30 give 150.
   */
  public DataSlice makeDataSlice(List<double[]> botPts,
                                 List<double[]> railPts,
                                 List<double[]> topPts) {

    double x = getLength() - botPts.get(0)[0];
    // Width is read from coordinate 1 of the first top point, before projection.
    double wd = topPts.get(0)[1];

    // proj builds new arrays, so the shifts below leave the caller's point lists unchanged.
    List<double[]> botPts2 = proj(botPts, 1, 2);
    List<double[]> railPts2 = proj(railPts, 1, 2);
    List<double[]> topPts2 = proj(topPts, 1, 2);

    // Height of the first bottom point (its original coordinate 2). Subtracting it puts that point
    // at zero: with h = 3.5, a height of 5.0 becomes 1.5.
    double h = botPts2.get(0)[1];

    translateZ(botPts2, -h);
    translateZ(railPts2, -h);
    translateZ(topPts2, -h);

    // Each curve gets the width as its length and the slice x as its x. Only the top curve is
    // flagged as top.
    DataSlice slice =
      new DataSlice(x, wd, new DataCurve(DataCurve.CurveType.SLICE_BOTTOM,
                                         wd,
                                         x,
                                         botPts2,
                                         false),
                    new DataCurve(DataCurve.CurveType.SLICE_RAIL,
                                  wd,
                                  x,
                                  railPts2,
                                  false),
                    new DataCurve(DataCurve.CurveType.SLICE_TOP,
                                  wd,
                                  x,
                                  topPts2,
                                  true));
    return slice;
  }

  public static class DataSlice {

    private double x;
    double wd;
    DataCurve bottom,
      rail,
      top;

    public DataSlice(double x,
                     double wd,
                     DataCurve bottom,
                     DataCurve rail,
                     DataCurve top) {
      this.x = x;
      this.wd = wd;
      this.bottom = bottom;
      this.rail = rail;
      this.top = top;
    }

    public double getX() {
      return x;
    }

    public void setX(double x) {
      this.x = x;
    }

    public double getWd() {
      return wd;
    }

    public DataCurve getBottom() {
      return bottom;
    }

    public DataCurve getRail() {
      return rail;
    }

    public DataCurve getTop() {
      return top;
    }

  }

  /**
   * Shifts the second coordinate of each point in place. After proj, that coordinate holds height.
   */
  public static final void translateZ(List<double[]> pts, double shift) {
    for (double[] pt : pts) {
      pt[1] += shift;
    }
  }

  /**
   * Puts coordinate xcoord first and ycoord second, reading only indices 0 to 2. An index outside
   * that range leaves its output at 0. With (1, 2), {4, 7, 9} becomes {7, 9}.
   */
  public static List<double[]> proj(
    List<double[]> ptIn,
    int xcoord,
    int ycoord) {
    List<double[]> ptOut = new ArrayList(ptIn.size());
    for (double[] pti : ptIn) {
      double[] pt = new double[2];
      for (int i = 0; i < 3; i++) {
        if (i == xcoord) pt[0] = pti[i];
        if (i == ycoord) pt[1] = pti[i];
      }
      ptOut.add(pt);
    }
    return ptOut;
  }

}
