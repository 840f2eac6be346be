package hui.surf.board.geom;

import hui.surf.board.BoardShape;
import hui.surf.core.Aku;
import hui.surf.geom.CurvePoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The class Contours makes contours from slices and board params
 */

public final class Contours {

  /** the number of points in the top contour of each Contour array */
  private int NUM_TOP_CONTOUR_POINTS = 30;

  /** the number of points in the top shoulder contour of each Contour array */
  private int NUM_TOP_SHOULDER_POINTS = 6;

  /** the number of points in the bottom contour of each Contour array */
  private int NUM_BOT_CONTOUR_POINTS = 30;

  /** the number of points in the bottom rail contour of each Contour array */
  private int NUM_BOT_RAIL_CONTOUR_POINTS = 6;

  /** the number of points in the top rail contour of each Contour array */
  private int NUM_TOP_RAIL_CONTOUR_POINTS = 10;

  /** scale for the number of points interpolated on the arcs between slice segments */
  private int NUM_BEZIER_POINTS = 2000;

  /** the number of points in the contour, computed from the other params */
  private int NUM_CONTOUR_POINTS = NUM_TOP_CONTOUR_POINTS + NUM_TOP_SHOULDER_POINTS + NUM_BOT_CONTOUR_POINTS
      + NUM_BOT_RAIL_CONTOUR_POINTS + NUM_TOP_RAIL_CONTOUR_POINTS;

  /** number of points in simple contour */
  private int simpleContourCount = 24;

  /** the radius of the blade used to make the contours */
  private double bladeRadius;

  /** the board whose slices provide the geometry data */
  private BoardShape board;

  /** true when the bottom rail is hard (no bottom rail cuts) */
  private boolean hardBotRail;

  /** the top shoulder end angle */
  private double topShoulderEndAngle = 35;

  /** the top shoulder start angle */
  private static final double topShoulderStartAngle = 12;

  /**
   * on bottom rail spline, the angle from vertical above which the top of the rail is looked for. In units of degrees.
   */
  private static final double defaultMidRailTopAngle = 95;

  /**
   * on bottom rail spline, the angle from vertical below which the bottom of the rail is looked for. In units of degrees.
   */
  private static final double defaultMidRailBotAngle = 85;

  private double midRailTopAngle = defaultMidRailTopAngle;

  private double midRailBotAngle = defaultMidRailBotAngle;

  /** angles at borders between parts of the top contours */
  private double[] topAngles;

  /** number of points to plot in each part of the top contour */
  private int[] topCounts;

  /** angles at borders between parts of the bottom contours */
  private double[] bottomAngles;

  /** number of points to plot in each part of the bottom contour */
  private int[] bottomCounts;

  /** the 3D contour array */
  private double[][][] contours = null;

  /** the 3D contour array for drawing the sides only */
  private double[][][] simpleContours = null;

  public Contours(BoardShape board) {
    this.board = board;
    bladeRadius = 10.0;
  }

  /**
   * Construct the contours of the surface of the board from the Slices and the board parameters
   */
  public Contours(BoardShape board, double bladeRadius) {
    this.board = board;
    this.bladeRadius = bladeRadius;
    setParams(board);
    setAnglesAndCounts(board);
  }

  // sets the angles and point counts of the regions of the top and bottom contours
  private void setAnglesAndCounts(BoardShape board) {
    // set the array lengths, the bottom has a single region unless there is an angled bottom rail
    topAngles = new double[2];
    topCounts = new int[2];
    boolean beveled = (board.getBotRailCuts() != 0) && !(board.getBotRailAngle() <= 5.0) ? false : true;
    if (beveled) {
      bottomAngles = new double[1];
      bottomCounts = new int[1];
    } else {
      bottomAngles = new double[2];
      bottomCounts = new int[2];
    }

    // fill up the counts
    topCounts[0] = board.getTopCuts();

    topCounts[1] = board.getTopShoulderCuts();

    bottomCounts[0] = board.getBottomCuts(); // over bottom and into bottom rail

    if (!beveled) {
      bottomCounts[1] = board.getBotRailCuts();
    }

    // fill up the angles in degrees
    topAngles[0] = board.getRailStartAngle();
    topAngles[1] = board.getTopShoulderAngle();

    bottomAngles[0] = beveled ? 5.0 : 12.5;
    if (!beveled)
      bottomAngles[1] = board.getBotRailAngle();
  }

  /**
   * Set number of points for Contours to compute in simple 3D contour arrays.
   * 
   * @param contourCount
   *          the number of points per contour
   */
  public void setSimpleContourCount(int contourCount) {
    simpleContourCount = contourCount;
  }

  /**
   * @return the simpleContourCount
   */
  public int getSimpleContourCount() {
    return simpleContourCount;
  }

  /**
   * Set number of points for Contours to compute in 3D contour arrays.
   * 
   * @param topContourPoints
   *          , the number of points in the top contour of each Contour array
   * @param topShoulderPoints
   *          , the number of points in the top shoulder contour of each Contour array
   * @param topRailPoints
   *          , the number of points in the top rail contour of each Contour array
   * @param botRailPoints
   *          , the number of points in the bottom rail contour of each Contour array
   * @param botContourPoints
   *          , the number of points in the bottom contour of each Contour array
   */
  public void setNumberContourPoints(int topContourPoints, int topShoulderPoints, int topRailPoints, int botRailPoints, int botContourPoints) {
    NUM_TOP_CONTOUR_POINTS = topContourPoints;
    NUM_TOP_SHOULDER_POINTS = topShoulderPoints;
    NUM_TOP_RAIL_CONTOUR_POINTS = topRailPoints;
    NUM_BOT_RAIL_CONTOUR_POINTS = botRailPoints;
    NUM_BOT_CONTOUR_POINTS = botContourPoints;
    NUM_CONTOUR_POINTS = NUM_TOP_CONTOUR_POINTS + NUM_TOP_SHOULDER_POINTS + NUM_BOT_CONTOUR_POINTS + NUM_BOT_RAIL_CONTOUR_POINTS
        + NUM_TOP_RAIL_CONTOUR_POINTS;
  }

  public int[] getTopCounts() {
    return topCounts;
  }

  public int[] getBottomCounts() {
    return bottomCounts;
  }

  public double[] getTopAngles() {
    return topAngles;
  }

  public double[] getBottomAngles() {
    return bottomAngles;
  }

  /**
   * Retrieve the board parameters
   * 
   * @param board
   *          the BoardShape to take param from.
   */
  private void setParams(BoardShape board) {
    if (board.getTopShoulderAngle() > 90.0) {
      midRailTopAngle = 45;
      midRailBotAngle = 45;
    }

    // these may be zero
    if (board.getTopCuts() != 0)
      NUM_TOP_CONTOUR_POINTS = board.getTopCuts();

    if (board.getBottomCuts() != 0)
      NUM_BOT_CONTOUR_POINTS = board.getBottomCuts(); // over bottom and into
    // bottom rail

    if (board.getBotRailCuts() == 0)
      hardBotRail = true;
    NUM_BOT_RAIL_CONTOUR_POINTS = board.getBotRailCuts();
    NUM_TOP_RAIL_CONTOUR_POINTS = NUM_BOT_RAIL_CONTOUR_POINTS;

    if (board.getTopShoulderCuts() != 0)
      NUM_TOP_SHOULDER_POINTS = board.getTopShoulderCuts();

    if (board.getTopShoulderAngle() != 0)
      topShoulderEndAngle = board.getTopShoulderAngle();

    NUM_CONTOUR_POINTS = NUM_TOP_RAIL_CONTOUR_POINTS + NUM_BOT_RAIL_CONTOUR_POINTS + NUM_TOP_SHOULDER_POINTS + NUM_TOP_CONTOUR_POINTS
        + NUM_BOT_CONTOUR_POINTS;
  }

  /**
   * Make the contours of the board model. These are 3D contours, with 3 coordinates and a 4th that is the axial (x) position. The
   * contours are stored in this object and returned.
   * 
   * @throws BadContourException
   *           if a contour fails
   */
  public double[][][] makeContoursArray() throws BadContourException {
    contours = new double[board.getSlices().size()][][];
    int n = 0;
    for (Slice slice : board.getSlices()) {
      contours[n++] = makeContour(slice).getPoints();
    }
    return contours;
  }

  //-------------------------------------------------------------------------------------

  /**
   * Make the simple contours of the board model. The contours are stored in this object and returned.
   * 
   * @param numberOfPoints
   *          the size of the Contour array
   * 
   * @throws BadContourException
   *           if a contour fails
   */
  public double[][][] makeSimpleContoursArray(int numberOfPoints) throws BadContourException {
    simpleContours = new double[board.getSlices().size()][][];
    int n = 0;
    for (Slice slice : board.getSlices()) {
      simpleContours[n++] = makeSimpleContour(slice, numberOfPoints).getPoints();
    }
    return simpleContours;
  }

  /**
   * Make a contour at a slice. This calls makeContour() that actually does the work.
   * 
   * @param slice
   *          the slice at which this Contour falls
   * 
   * @return the contour
   * 
   * @throws BadContourException
   *           if the contour fails
   */
  public Contour makeContour(Slice slice) throws BadContourException {
    return makeContour(slice, NUM_CONTOUR_POINTS);
  }

  /**
   * Make a contour at a slice. 3D projection of a contour of the blade of a planer on the board
   * 
   * @param slice
   *          the slice at which this Contour falls
   * 
   * @param numberOfPoints
   *          the size of the Contour array
   * 
   * @return the contour
   * 
   * @throws BadContourException
   *           if the contour fails
   */
  public Contour makeContour(Slice slice, int numberOfPoints) throws BadContourException {
    if (slice.singular())
      return makeSingularContour(slice, numberOfPoints);
    double x = slice.getX(); // the x (axial) coordinate

    // value of the outline and thickness at this x
    double halfWidth = board.getOutline().value(x);
    double thickness = board.thickness(x);

    // computes the uniform contour of the slice
    PreContour contour = new PreContour(slice, board, halfWidth, thickness);
    // make the uniform contour
    List p = contour.getPoints();
    int n = p.size();

    // find the indexes in the uniform contour that mark the borders between the regions:
    // bottom, bottom rail, top rail, top shoulder and top

    // these are at the uniform contour array index below each border
    int topBotRailEndIndex = -1;
    int topBotRailStartIndex = -1;
    int botBotRailStartIndex = -1;
    int botBotRailEndIndex = -1;
    int shoulderIndex = -1;
    int topIndex = -1;

    // lengths and steps
    double[] subLengths = new double[n]; // lengths between points in the Bezier slice 
    subLengths[0] = 0.0;
    double length = 0.0;
    int state = 0;

    boolean findBBREnd = true;
    double TAN_BOTTOM_RAIL_END_ANGLE = hardBotRail ? 10.0 : 4.5;

    double TAN_MID_RAIL_SEARCH_BOT_ANGLE = 1.0 / Math.tan(Math.PI * midRailTopAngle / 180.0);

    double TAN_MID_RAIL_SEARCH_SLOPE = 1.0 / Math.tan(Math.PI * topShoulderEndAngle / 180.0);

    double TAN_TOP_SHOULDER_END_ANGLE = 1.0 / Math.tan(Math.PI * topShoulderStartAngle / 180.0);

    double TAN_MID_RAIL_SEARCH_TOP_ANGLE = 1.0 / Math.tan(Math.PI * midRailBotAngle / 180.0);

    for (int i = 1; i < n; i++) {

      double[] a = (double[]) p.get(i - 1);
      double[] b = (double[]) p.get(i);

      // the contour has passed the 45 degree line below the rail
      if (state == 0 && (-b[1]) < b[0]) {
        state = 1;
        if (botBotRailStartIndex == -1)
          botBotRailStartIndex = i;
      }

      if (state == 0) {
        if (findBBREnd) {
          if ((-b[1]) < TAN_BOTTOM_RAIL_END_ANGLE * b[0]) {
            botBotRailStartIndex = i;
            // for hard rail bottom
            if (hardBotRail) {
              botBotRailEndIndex = i;
              topBotRailEndIndex = i;
            }
            findBBREnd = false;
          }
        } else if ((-b[1]) >= TAN_BOTTOM_RAIL_END_ANGLE * b[0]) {
          findBBREnd = true;
        }
      } else if (botBotRailEndIndex == -1) {
        if (TAN_MID_RAIL_SEARCH_TOP_ANGLE * b[0] > -b[1])
          botBotRailEndIndex = i;
      } else if (topBotRailEndIndex == -1) {
        if (TAN_MID_RAIL_SEARCH_TOP_ANGLE * b[0] < b[1])
          topBotRailEndIndex = i;
      } else if (shoulderIndex == -1) {
        if (TAN_MID_RAIL_SEARCH_SLOPE * b[0] < b[1])
          shoulderIndex = i;
      } else if (topIndex == -1 && TAN_TOP_SHOULDER_END_ANGLE * b[0] < b[1]) {
        topIndex = i;
      }

      // the middle of the rail
      topBotRailStartIndex = (topBotRailEndIndex + botBotRailEndIndex) / 2;

      subLengths[i] = distance(a, b, halfWidth, thickness);
    }

    // lengths of the regions of the contour
    double len = 0;
    double leftStart = 0;
    double leftMid = 0;
    double leftShoulder = 0;
    double leftTop = 0;
    for (int i = 1; i < n; i++) {
      len += subLengths[i]; // sum of sub lengths
      if (i == botBotRailStartIndex)
        leftStart = len; // bottom
      if (i == topBotRailStartIndex)
        leftMid = len - leftStart; // bottom rail
      if (i == shoulderIndex)
        leftShoulder = len - leftStart - leftMid; // top rail
      if (i == topIndex)
        leftTop = len - leftStart - leftMid - leftShoulder; // top shoulder
    }
    double length30pc = len - leftStart - leftMid - leftShoulder - leftTop; // top

    //***** get ready to extract uniform contour points from the Bezier contour points

    // the array of 4D points in the final Beziers
    double[][] q = new double[numberOfPoints + 1][];

    // first point
    q[0] = (double[]) p.get(0);

    // last point
    q[numberOfPoints] = (double[]) p.get(n - 1);

    // the length of each step in the bottom region of the contour
    double deltaLength = adjustDeltaLength(leftStart, NUM_BOT_CONTOUR_POINTS, halfWidth);

    // index into the lengths array, points to one before the next Bezier point
    int j = 0;

    // length from last point to next point
    double lengthFromPrev = 0;

    for (int i = 1; i <= numberOfPoints; i++) {
      // the step length changes at the borders between the regions of the board

      if (i == NUM_BOT_CONTOUR_POINTS + 1) // now in botrail
      if (NUM_BOT_RAIL_CONTOUR_POINTS != 0)
        deltaLength = adjustDeltaLength(leftMid, NUM_BOT_RAIL_CONTOUR_POINTS, halfWidth);

      if (i == NUM_BOT_CONTOUR_POINTS + NUM_BOT_RAIL_CONTOUR_POINTS + 1) // now in top rail
      if (NUM_TOP_RAIL_CONTOUR_POINTS != 0)
        deltaLength = adjustDeltaLength(leftShoulder, NUM_TOP_RAIL_CONTOUR_POINTS, halfWidth);

      if (i == NUM_BOT_CONTOUR_POINTS + NUM_BOT_RAIL_CONTOUR_POINTS + NUM_TOP_RAIL_CONTOUR_POINTS + 1) // now in top shoulder
        deltaLength = adjustDeltaLength(leftTop, NUM_TOP_SHOULDER_POINTS, halfWidth);

      if (i == NUM_BOT_CONTOUR_POINTS + NUM_BOT_RAIL_CONTOUR_POINTS + NUM_TOP_RAIL_CONTOUR_POINTS + NUM_TOP_SHOULDER_POINTS + 1) // now in top
        deltaLength = adjustDeltaLength(length30pc, NUM_TOP_CONTOUR_POINTS, halfWidth);

      // at this point lengthFromPrev is dist between q_{i-1} and q_i
      // and deltaLength is dist of length on the blank slice between q_i and q_{i-1}
      length = lengthFromPrev;
      j++; // p-array index within the slice
      while (j < n) { // traverse the uniform contour array until at the Bezier point 
        // after reached Bezier point, j is the index of the next Bezier point
        double newLength = length + subLengths[j];
        if (newLength > deltaLength)
          break; // then have to search from next Bezier precisely
        else
          length = newLength;
        j++; // next Bezier point
      }
      if (j >= n)
        break; // we are on the final Bezier point, ignore the rest of the uniform contour
      final double shortLength = deltaLength - length;
      final double longLength = subLengths[j];

      lengthFromPrev = subLengths[j] - shortLength;
      double[] prev = (double[]) p.get(j - 1);
      double[] cur = (double[]) p.get(j);
      // we claim here lengthFromPrev < deltaLength

      double t = shortLength / longLength; // fraction of interval, index into p-array 

      // fill in ith point
      q[i] = new double[4];
      double rotationAngle = arccos((cur[0] * prev[0] + cur[1] * prev[1]) / (bladeRadius * bladeRadius));
      double cosAngle = Math.cos(t * rotationAngle);
      double sinAngle = Math.sin(t * rotationAngle);
      q[i][0] = cosAngle * prev[0] - sinAngle * prev[1];
      q[i][1] = sinAngle * prev[0] + cosAngle * prev[1];
      q[i][2] = prev[2] + t * (cur[2] - prev[2]);
      q[i][3] = prev[3] + t * (cur[3] - prev[3]);


      if (lengthFromPrev >= deltaLength) {
        Aku.log.warning("i is " + i);
        Aku.log.warning("slice: " + slice);
        Aku.log.warning("lengthFromPrev is " + lengthFromPrev);
        Aku.log.warning("deltaLength is " + deltaLength);
        Aku.log.warning("lengths[" + j + "] is " + subLengths[j]);
        System.err.println("lengthFromPrev >= deltaLength, this should not occur");
        printGlobals();
        throw new BadContourException("makeContour: lengthFromPrev >= deltaLength");
      }
    }

    return new Contour(q, NUM_BOT_CONTOUR_POINTS, NUM_BOT_CONTOUR_POINTS + NUM_BOT_RAIL_CONTOUR_POINTS, NUM_BOT_CONTOUR_POINTS
        + NUM_BOT_RAIL_CONTOUR_POINTS + NUM_TOP_RAIL_CONTOUR_POINTS, NUM_BOT_CONTOUR_POINTS + NUM_BOT_RAIL_CONTOUR_POINTS
          + NUM_TOP_RAIL_CONTOUR_POINTS + NUM_TOP_SHOULDER_POINTS);
  }

  //======================================================
  /**
   * Print value of the params
   */
  public void printGlobals() {
    Aku.log.info("\ntopShoulderEndAngle: " + topShoulderEndAngle);
    Aku.log.info("topShoulderStartAngle: " + topShoulderStartAngle);
    Aku.log.info("midRailBotAngle: " + midRailBotAngle);
    Aku.log.info("midRailTopAngle: " + midRailTopAngle);
    Aku.log.info("hardBotRail: " + hardBotRail);
    Aku.log.info("NUM_BOT_CONTOUR_POINTS: " + NUM_BOT_CONTOUR_POINTS);
    Aku.log.info("NUM_BOT_RAIL_CONTOUR_POINTS: " + NUM_BOT_RAIL_CONTOUR_POINTS);
    Aku.log.info("NUM_TOP_RAIL_CONTOUR_POINTS: " + NUM_TOP_RAIL_CONTOUR_POINTS);
    Aku.log.info("NUM_TOP_SHOULDER_POINTS: " + NUM_TOP_SHOULDER_POINTS + "\n");
  }

  //===========================================================

  public Contour makeSimpleContour(Slice slice, int numberOfPoints) throws BadContourException {
    if (slice.singular())
      return makeSingularContour(slice, numberOfPoints);
    double x = slice.getX(); // the x (axial) coordinate

    // value of the outline and thickness at this x
    double halfWidth = board.getOutline().value(x);
    double thickness = board.thickness(x);

    // computes the uniform contour of the slice
    PreContour contour = new PreContour(slice, board, halfWidth, thickness);

    // make the uniform contour
    List p = contour.getPoints();
    int n = p.size();

    // lengths and steps
    double[] subLengths = new double[n]; // lengths between points in the Bezier slice 
    subLengths[0] = 0;
    double newLength;
    double length = 0.0;

    // find lengths between each uniform contour element. These are polygonal lengths 
    for (int i = 1; i < n; i++) {
      double[] a = (double[]) p.get(i - 1);
      double[] b = (double[]) p.get(i);

      subLengths[i] = distance(a, b, halfWidth, thickness);
      length += subLengths[i];
    }
    //***** get ready to extract uniform contour points from the Bezier contour points

    // the array of 4D points in the final Beziers
    double[][] q = new double[numberOfPoints + 1][];

    // first point
    q[0] = (double[]) p.get(0);

    // last point
    q[numberOfPoints] = (double[]) p.get(n - 1);

    // the length of each step of the contour
    double deltaLength = adjustDeltaLength(length, numberOfPoints, halfWidth);

    // index into the lengths array, points to one before the next Bezier point
    int j = 0;

    // length from last point to next point
    double lengthFromPrev = 0;

    for (int i = 1; i <= numberOfPoints; i++) {

      // at this point lengthFromPrev is dist between q_{i-1} and q_i
      // and deltaLength is dist of length on the blank slice between q_i and q_{i-1}
      length = lengthFromPrev;
      j++; // p-array index within the slice
      while (j < n) { // traverse the uniform contour array until at the Bezier point 
        // after reached Bezier point, j is the index of the next Bezier point
        newLength = length + subLengths[j];
        if (newLength > deltaLength)
          break; // search at this precision
        else
          length = newLength;
        j++;
      }
      if (j >= n)
        break; // end of the uniform contour reached
      final double shortLength = deltaLength - length;
      final double longLength = subLengths[j];

      lengthFromPrev = longLength - shortLength;


      double[] prev = (double[]) p.get(j - 1);
      double[] cur = (double[]) p.get(j);
      // we claim here lengthFromPrev < deltaLength


      double t = shortLength / longLength; // fraction of interval, index into p-array 

      // fill in ith point
      q[i] = new double[4];
      double rotationAngle = arccos((cur[0] * prev[0] + cur[1] * prev[1]) / (bladeRadius * bladeRadius));
      double cosAngle = Math.cos(t * rotationAngle);
      double sinAngle = Math.sin(t * rotationAngle);
      q[i][0] = cosAngle * prev[0] - sinAngle * prev[1];
      q[i][1] = sinAngle * prev[0] + cosAngle * prev[1];
      q[i][2] = prev[2] + t * (cur[2] - prev[2]);
      q[i][3] = prev[3] + t * (cur[3] - prev[3]);

      if (lengthFromPrev >= deltaLength) {
        Aku.log.warning("i is " + i);
        Aku.log.warning("lengthFromPrev is " + lengthFromPrev);
        Aku.log.warning("deltaLength is " + deltaLength);
        Aku.log.warning("lengths[" + j + "] is " + subLengths[j]);
        System.err.println("lengthFromPrev >= deltaLength, this should not occur");
        throw new BadContourException("makeContour: lengthFromPrev >= deltaLength");
      }
    }

    return new Contour(q, this, 2);
  }

  double regionLength(double[] subLengths, int endIndex, int startIndex) {
    double length = 0.0;
    for (int i = endIndex + 1; i <= startIndex; i++) {
      length += subLengths[i];
    }
    return length;
  }

  //-------------------------------------------------------------------------------------

  public Contour makeTopContour(Slice slice) throws BadContourException {

    if (slice.singular())
      return makeSingularTopContour(slice);

    double[] angles = getTopAngles();
    int[] counts = getTopCounts();

    // value of the outline at this x
    double halfWidth = board.getOutline().value(slice.getX());

    // computes the uniform contour of the slice
    PreContour contour = new PreContour(slice, board, board.getOutline().value(slice.getX()), board.thickness(slice.getX()));

    // the end indices of the top rail and top shoulder, measuring from the bottom
    // (later measured from top)
    int[] bottomAngleIndices = contour.angleIndicesTop(angles);
    List p = contour.getPoints();
    int n = p.size();

    // lengths between points in the Bezier slice
    double[] subLengths = contour.getLengths();

    // lengths to traverse in each part of the top
    double[] regionLengths = new double[angles.length];

    // lengths of each of the regions
    int previous = subLengths.length - 1;

    int subNumberOfPoints = 0; // computed for Contour returned
    for (int r = 0; r < angles.length; r++) {
      int next = subLengths.length - 1 - bottomAngleIndices[r];
      regionLengths[r] = regionLength(subLengths, next, previous);
      previous = next;
      subNumberOfPoints += counts[r];
    }

    // the array of 4D points in the final Beziers
    double[][] q = new double[subNumberOfPoints + 1][];

    // first point
    int i = 0; // q index
    int j = n - 1; // subIndex into uniform points array
    q[i] = (double[]) p.get(j);

    double lengthFromPrev = 0.0; // length from last point to next point


    for (int r = 0; r < counts.length; r++) {
      // the length of each step, determined by the region's length and the number of points
      double deltaLength = adjustDeltaLength(regionLengths[r], counts[r], halfWidth);

      // traverse uniform contour regenerating the Bezier points
      for (int k = 0; k < counts[r]; k++) {
        i++; // index of next point, q index
        j--; // subIndex into uniform points array
        double length = lengthFromPrev;
        // skip uniform array to get to the next Bezier point
        while (j >= 0) { // traverse the uniform contour array until at the Bezier point 
          // after reached Bezier point, j is the index of the next Bezier point
          // in the uniform contour array
          double newLength = length + subLengths[j];
          if (newLength > deltaLength)
            break; // then have to search from next Bezier precisely
          else
            length = newLength;
          --j;
        }
        if (j < 0) {
          // this case happens if numberOfPoints is smaller than a region of the slice
          Aku.log.info("This is error 1234");
          break;
        }
        final double shortLength = deltaLength - length; // length up to next Bezier point q[i]
        final double longLength = subLengths[j]; // intervening length in contour array

        lengthFromPrev = longLength - shortLength; // next

        double[] prev = (double[]) p.get(j + 1);
        double[] cur = (double[]) p.get(j);

        double t = shortLength / longLength; // fraction of interval, index into p-array 

        // fill in ith point
        q[i] = new double[4];
        double rotationAngle = arccos((cur[0] * prev[0] + cur[1] * prev[1]) / (bladeRadius * bladeRadius));
        double cosAngle = Math.cos(t * rotationAngle);
        double sinAngle = Math.sin(t * rotationAngle);
        q[i][0] = cosAngle * prev[0] + sinAngle * prev[1];
        q[i][1] = -sinAngle * prev[0] + cosAngle * prev[1];
        q[i][2] = prev[2] + t * (cur[2] - prev[2]);
        q[i][3] = prev[3] + t * (cur[3] - prev[3]);

        if (lengthFromPrev >= deltaLength) {
          Aku.log.warning("i is " + r);
          Aku.log.warning("lengthFromPrev is " + lengthFromPrev);
          Aku.log.warning("deltaLength is " + deltaLength);
          Aku.log.warning("lengths[" + j + "] is " + subLengths[j]);
          System.err.println("lengthFromPrev >= deltaLength, this should not occur");
          throw new BadContourException("makeContour: lengthFromPrev >= deltaLength");
        }
      }
    }

    return new Contour(q, this, 0);
  }

  //-------------------------------------------------------------------------------------

  public Contour makeBottomContour(Slice slice) throws BadContourException {

    if (slice.singular())
      return makeSingularBottomContour(slice);

    double[] angles = getBottomAngles();
    int[] counts = getBottomCounts();

    // value of the outline at this x
    double halfWidth = board.getOutline().value(slice.getX());

    // computes the uniform contour of the slice
    PreContour contour = new PreContour(slice, board, board.getOutline().value(slice.getX()), board.thickness(slice.getX()));

    // the end indices of the bottom and bottom rail
    int[] bottomAngleIndices;
    if (board.getBotRailCuts() == 0) {
      bottomAngleIndices = contour.bottomRailStartIndexAsArray();
    } else {
      bottomAngleIndices = contour.angleIndicesBottom(angles);
    }

    List p = contour.getPoints();
    int n = p.size();
    // lengths between points in the Bezier slice
    double[] subLengths = contour.getLengths();

    // lengths to traverse in each part of the bottom
    double[] regionLengths = new double[angles.length];

    // lengths of each of the regions
    int previous = 0;

    int subNumberOfPoints = 0; // computed for Contour returned
    for (int r = 0; r < angles.length; r++) {
      int next = bottomAngleIndices[r];
      regionLengths[r] = regionLength(subLengths, previous, next);
      previous = next;
      subNumberOfPoints += counts[r];
    }

    // the array of 4D points in the final Beziers
    double[][] q = new double[subNumberOfPoints + 1][];

    // first point
    int i = 0; // q index
    int j = 0; // subIndex into uniform points array
    q[i] = (double[]) p.get(j);

    double lengthFromPrev = 0.0; // length from last point to next point

    for (int r = 0; r < counts.length; r++) {
      // the length of each step, determined by the region's length and the number of points
      double deltaLength = adjustDeltaLength(regionLengths[r], counts[r], halfWidth);

      // traverse uniform contour regenerating the Bezier points
      for (int k = 0; k < counts[r]; k++) {
        i++; // index of next point, q index
        j++; // subIndex into uniform points array

        double length = lengthFromPrev;
        // skip uniform array forward to get to the next Bezier point
        while (j < n) { // traverse the uniform contour array until at the Bezier point 
          // after reached Bezier point, j is the index of the next Bezier point
          // in the uniform contour array
          double newLength = length + subLengths[j];
          if (newLength > deltaLength)
            break; // then have to search from next Bezier precisely
          else
            length = newLength;
          j++;
        }
        if (j >= n) {
          // this case happens if numberOfPoints is smaller than a region of the slice
          Aku.log.info("This is error 1234");
          break;
        }
        final double shortLength = deltaLength - length; // length up to next Bezier point q[i]
        final double longLength = subLengths[j]; // intervening length in contour array

        lengthFromPrev = longLength - shortLength; // next

        double[] prev = (double[]) p.get(j - 1);
        double[] cur = (double[]) p.get(j);

        double t = shortLength / longLength; // fraction of interval, index into p-array 
        // fill in ith point
        q[i] = new double[4];
        double rotationAngle = arccos((cur[0] * prev[0] + cur[1] * prev[1]) / (bladeRadius * bladeRadius));
        double cosAngle = Math.cos(t * rotationAngle);
        double sinAngle = Math.sin(t * rotationAngle);
        q[i][0] = cosAngle * prev[0] + sinAngle * prev[1];
        q[i][1] = -sinAngle * prev[0] + cosAngle * prev[1];
        q[i][2] = prev[2] + t * (cur[2] - prev[2]);
        q[i][3] = prev[3] + t * (cur[3] - prev[3]);

        if (lengthFromPrev >= deltaLength) {
          Aku.log.warning("i is " + r);
          Aku.log.warning("lengthFromPrev is " + lengthFromPrev);
          Aku.log.warning("deltaLength is " + deltaLength);
          Aku.log.warning("lengths[" + j + "] is " + subLengths[j]);
          System.err.println("lengthFromPrev >= deltaLength, this should not occur");
          throw new BadContourException("makeContour: lengthFromPrev >= deltaLength");
        }
      }
    }

    return new Contour(q, this, 1);
  }

  /**
   * Approximates a distance from first point to second, blending the distance in the cross section with the distance
   * formed by the changes in scaled width and thickness.
   * 
   * @param a
   *          starting point
   * 
   * @param b
   *          ending point
   * 
   * @param halfWidth
   *          half the width of the board at the x coordinate of these slices
   * 
   * @param thickness
   *          the thickness of the board at the x coordinate of these slices
   * 
   * @return an adjusted Euclidean distance
   */
  private double distance(double[] a, double[] b, double halfWidth, double thickness) {
    double dy = (b[2] - a[2]) / halfWidth * 0.5 * board.getWidth(); // y contribution
    double dz = (b[3] - a[3]) / thickness * board.getThickness();
    double dx = dy + b[0] - a[0]; // remember to count y contribution
    double dv = dz + b[1] - a[1]; // add the contour's vertical change to the z contribution

    double distance;

    distance = 0.3 * Math.sqrt(dx * dx + dv * dv) + 0.7 * Math.sqrt(dy * dy + dz * dz);

    return distance;
  }

  //-------------------------------------------------------------------------------------	

  /**
   * Make a contour from the slice and some of its parameters
   * 
   * @param slice
   *          the slice to turn into a contour
   * 
   * @param halfWidth
   *          the half width of the board
   * 
   * @param thickness
   *          the thickness of the board
   * 
   * @return the list of the contour
   */
  private List makeContour1_not_used(Slice slice, double halfWidth, double thickness) {
    double maxDiff;
    List points = new ArrayList();

    double diff = slice.getLength() / 1000.0;

    maxDiff = 2 * diff;

    int n = slice.getPoints().size();

    slice.nullOutPolys();
    for (int i = 0; i < n - 1; i++) {
      double[] firstCoordPoly = slice.getFirstCoordPoly(i); // coefficients from lowest (constant) to highest power
      double[] secondCoordPoly = slice.getSecondCoordPoly(i);
      double[] firstCoordDeriv = slice.getFirstCoordDeriv(i);
      double[] secondCoordDeriv = slice.getSecondCoordDeriv(i);

      if (i > 0) { // insert appropriate arc-piece before q_i
        double[] nr = normal(0, firstCoordDeriv, secondCoordDeriv); // normal to this segment at its start
        double[] prev = (double[]) points.get(points.size() - 1);

        // angle between prev and nr, ie where this segment begins
        double angle = arccos((nr[0] * prev[0] + nr[1] * prev[1]) / bladeRadius);
        if (angle != 0.0) {
          int k = (int) (angle * NUM_BEZIER_POINTS / Math.PI) * 20;
          // interpolate k points between the previous point and this segment's start
          double newangle = angle / k;
          double x = prev[0];
          double y = prev[1];
          double cos = Math.cos(newangle);
          double sin = Math.sin(newangle);
          for (int j = 1; j < k; j++) {
            // rotate x-y by a little
            double oldX = x;
            x = cos * x - sin * y;
            y = sin * oldX + cos * y;
            points.add(new double[] {x, y, prev[2], prev[3]});
          }
        }
      }

      double[] nr = normal(0, firstCoordDeriv, secondCoordDeriv);
      points.add(new double[] {bladeRadius * nr[0], bladeRadius * nr[1], CurvePoint.evalPoly(0, firstCoordPoly),
          CurvePoint.evalPoly(0, secondCoordPoly)});

      double t = 0;
      double min_t = 0;
      double max_t = 1;
      while (t < 0.999999999999) {
        if (max_t > 0.999999999999) {
          double[] max_nr = normal(1, firstCoordDeriv, secondCoordDeriv);
          double[] max_q = new double[] {bladeRadius * max_nr[0], bladeRadius * max_nr[1],
              CurvePoint.evalPoly(1, firstCoordPoly), CurvePoint.evalPoly(1, secondCoordPoly)};
          // end of the segment is close enough
          if (distance(max_q, (double[]) points.get(points.size() - 1), halfWidth, thickness) < diff) {
            points.add(max_q);
            break;
          }
        }

        // check at midpoint
        double new_t = min_t + (max_t - min_t) / 2;
        double[] mid_nr = normal(new_t, firstCoordDeriv, secondCoordDeriv);
        double[] q2 = new double[] {bladeRadius * mid_nr[0], bladeRadius * mid_nr[1],
            CurvePoint.evalPoly(new_t, firstCoordPoly), CurvePoint.evalPoly(new_t, secondCoordPoly)};
        double d = distance(q2, (double[]) points.get(points.size() - 1), halfWidth, thickness);
        if (d < diff) {
          // too close, search further along
          min_t = new_t;
          t = new_t;
          continue;
        }
        if (d > maxDiff) {
          // too far, search closer
          max_t = new_t;
          continue;
        }
        points.add(q2);
        t = new_t;
        min_t = new_t;
        max_t = 1;
      }
    }
    return points;
  }

  /**
   * Find rightward normal of parametric curve
   * 
   * @param t
   *          the value at which to discover the normal, between 0 and 1.
   * 
   * @param firstCoordPoly
   *          the coefficients of the horizontal polynomial describing this slice parametrically
   * 
   * @param secondCoordPoly
   *          coefficients of the vertical polynomial describing this slice parametrically
   * 
   * @return the unit normal at t
   */
  private double[] normal(double t, double[] firstCoordPoly, double[] secondCoordPoly) {
    double v = CurvePoint.evalPoly(t, firstCoordPoly);
    double z = CurvePoint.evalPoly(t, secondCoordPoly);
    double d = Math.sqrt(v * v + z * z);
    if (d != 0.)
      return new double[] {z / d, -v / d}; // CW
    else
      return normal(t, CurvePoint.derivative(firstCoordPoly), CurvePoint.derivative(secondCoordPoly));
  }

  //-------------------------------------------------------------------------------------

  /**
   * Creates a singular contour with only an x axis value = 0.0
   * 
   * @param slice
   *          the singular slice to make contour on
   * 
   * @return the singular Contour
   */
  private Contour makeSingularTopContour(Slice slice) {
    double[] angles = getTopAngles();
    int[] counts = getTopCounts();

    int subNumberOfPoints = 0; // computed for Contour returned
    for (int r = 0; r < counts.length; r++) {
      subNumberOfPoints += counts[r];
    }

    double theta = 0.0; // current position at start
    int i = 0;
    double[][] q = new double[subNumberOfPoints + 1][];
    q[i] = new double[] {bladeRadius * Math.sin(theta), bladeRadius * Math.cos(theta), 0.0, 0.0};
    for (int r = 0; r < counts.length; r++) {
      double deltaTheta = Math.toRadians(angles[r]) / counts[r];
      for (int k = 0; k < counts[r]; k++) {
        theta += deltaTheta;
        i++;
        q[i] = new double[] {bladeRadius * Math.sin(theta), bladeRadius * Math.cos(theta), 0.0, 0.0};
      }
    }
    return new Contour(q, this, 0);
  }

  //-------------------------------------------------------------------------------------

  /**
   * Creates a singular contour with only an x axis value = 0.0
   * 
   * @param slice
   *          the singular slice to make contour on
   * 
   * @return the singular Contour
   */
  private Contour makeSingularBottomContour(Slice slice) {
    double[] angles = getBottomAngles();
    int[] counts = getBottomCounts();

    int subNumberOfPoints = 0; // computed for Contour returned
    for (int r = 0; r < counts.length; r++) {
      subNumberOfPoints += counts[r];
    }
    double theta = 0.0; // current position at start
    int i = 0;
    double[][] q = new double[subNumberOfPoints + 1][];
    q[i] = new double[] {bladeRadius * Math.sin(theta), -bladeRadius * Math.cos(theta), 0.0, 0.0};
    for (int r = 0; r < counts.length; r++) {
      double deltaTheta = Math.toRadians(angles[r]) / counts[r];
      for (int k = 0; k < counts[r]; k++) {
        theta += deltaTheta;
        i++;
        q[i] = new double[] {bladeRadius * Math.sin(theta), -bladeRadius * Math.cos(theta), 0.0, 0.0};
      }
    }
    return new Contour(q, this, 1);
  }

  //-------------------------------------------------------------------------------------

  /**
   * Makes a singular contour at the given slice
   * 
   * @param slice
   *          the slice at which to make the singular
   * 
   * @param numberOfPoints
   *          the length of the point array for it
   * 
   * @return the singular Contour
   */
  private Contour makeSingularContour(Slice slice, int numberOfPoints) {
    double delta = Math.PI / numberOfPoints;
    double theta = -Math.PI / 2;
    double[][] q = new double[numberOfPoints + 1][];
    for (int i = 0; i <= numberOfPoints; i++) {
      q[i] = new double[] {bladeRadius * Math.cos(theta), bladeRadius * Math.sin(theta), 0., 0.};
      theta += delta;
    }
    return new Contour(q, NUM_BOT_CONTOUR_POINTS, NUM_BOT_CONTOUR_POINTS + NUM_BOT_RAIL_CONTOUR_POINTS, NUM_BOT_CONTOUR_POINTS
        + NUM_BOT_RAIL_CONTOUR_POINTS + NUM_TOP_RAIL_CONTOUR_POINTS, NUM_BOT_CONTOUR_POINTS + NUM_BOT_RAIL_CONTOUR_POINTS
          + NUM_TOP_RAIL_CONTOUR_POINTS + NUM_TOP_SHOULDER_POINTS);
  }

  /**
   * Returns the inverse cosine of x, with x clamped to the range [-1, 1]
   * 
   * @param x
   *          the value to arccos
   * 
   * @return the arccosine
   */
  public static double arccos(double x) {
    if (x > 1.0)
      return 0.0;
    else if (x < -1.0)
      return Math.PI;
    else
      return Math.acos(x);
  }

  //-------------------------------------------------------------------------------------

  /**
   * Get 3D contour array of all slices for drawing the sides of the board
   * 
   * @return simpleContours array if legal
   * 
   * @throws BadContourException
   *           if the simpleContours couldn't be created
   */
  public double[][][] getSimpleContours() throws BadContourException {
    if (simpleContours == null)
      makeSimpleContoursArray(simpleContourCount);
    return simpleContours;
  }

  /**
   * Nulls out old contours array, when board has changed shape.
   */
  public void nullOutContours() {
    contours = null;
    simpleContours = null;
  }

  //-------------------------------------------------------------------------------------	
  // a path from tail to nose following the given point index of the simple contours
  public List<double[]> makeTailToNosePath(int cPI) throws BadContourException {
    double samplingInterval = 1.0;

    double startTime = 0.0001;
    double endTime = 0.0001;

    double length = board.getLength();
    List res = new ArrayList(200);

    // signals from board
    int sliceCount = board.getSlices().size();
    double[] cs_ts = new double[sliceCount];
    double[] cs_xs = new double[sliceCount];
    double[] cs_ys = new double[sliceCount];

    for (int i = 1; i < sliceCount; i++) {
      cs_ts[i] = board.getSlices().get(i).getX();
      double outline = board.getOutline().value(cs_ts[i]);
      double thickness = board.thickness(cs_ts[i]);
      if (outline == 0 || thickness == 0) {
        cs_xs[i] = cs_xs[i - 1];
        cs_ys[i] = cs_ys[i - 1];
      } else {
        double[][][] simpleContourArray = getSimpleContours();
        cs_xs[i] = simpleContourArray[i][cPI][2] / outline;
        cs_ys[i] = simpleContourArray[i][cPI][3] / thickness;
      }
    }

    double outline = board.getOutline().value(cs_ts[0]);
    double thickness = board.thickness(cs_ts[0]);
    if (outline == 0 || thickness == 0) {
      cs_xs[0] = cs_xs[1];
      cs_ys[0] = cs_ys[1];
    } else {
      cs_xs[0] = getSimpleContours()[0][cPI][2] / outline;
      cs_ys[0] = getSimpleContours()[0][cPI][3] / thickness;
    }

    // set ends
    cs_xs[0] = cs_xs[1];
    cs_ys[0] = cs_ys[1];
    cs_xs[cs_xs.length - 1] = cs_xs[cs_xs.length - 2];
    cs_ys[cs_ys.length - 1] = cs_ys[cs_ys.length - 2];

    FunctionDouble widthRatio = new BSplineFunction(cs_ts, cs_xs);
    FunctionDouble heightRatio = new BSplineFunction(cs_ts, cs_ys);

    double t = cs_ts[0] + startTime;
    do {
      // height of the path at x = t
      double yb = board.getBottomProfile().value(t) + heightRatio.eval(t) * board.thickness(t);

      // width of the path at x = t
      double width = widthRatio.eval(t) * board.getOutline().value(t);

      double x = t;

      res.add(new double[] {x, width, yb});
      t += samplingInterval;
    } while (t <= length - endTime);
    return res;
  }

  public static List<double[]> makeBottomRailPath(List<CurvePoint> bottomRailPoints, BoardShape board) {
    double samplingInterval = 1.0;

    double startTime = 0.0001;
    double endTime = 0.0001;

    double length = board.getLength();
    List res = new ArrayList(200);

    // signals from board
    int sliceCount = board.getSlices().size();
    double[] cs_ts = new double[sliceCount];
    double[] cs_xs = new double[sliceCount];
    double[] cs_ys = new double[sliceCount];

    for (int i = 1; i < sliceCount; i++) {
      cs_ts[i] = board.getSlices().get(i).getX();
      double outline = board.getOutline().value(cs_ts[i]);
      double thickness = board.thickness(cs_ts[i]);
      if (outline == 0 || thickness == 0) {
        cs_xs[i] = cs_xs[i - 1];
        cs_ys[i] = cs_ys[i - 1];
      } else {
        cs_xs[i] = (bottomRailPoints.get(i).getMain().getX()) / outline;
        cs_ys[i] = (bottomRailPoints.get(i).getMain().getY()) / thickness;
      }
    }

    double outline = board.getOutline().value(cs_ts[0]);
    double thickness = board.thickness(cs_ts[0]);
    if (outline == 0 || thickness == 0) {
      cs_xs[0] = cs_xs[1];
      cs_ys[0] = cs_ys[1];
    } else {
      cs_xs[0] = (bottomRailPoints.get(0).getMain().getX()) / outline;
      cs_ys[0] = (bottomRailPoints.get(0).getMain().getY()) / thickness;
    }

    // set ends
    cs_xs[0] = cs_xs[1];
    cs_ys[0] = cs_ys[1];
    cs_xs[cs_xs.length - 1] = cs_xs[cs_xs.length - 2];
    cs_ys[cs_ys.length - 1] = cs_ys[cs_ys.length - 2];

    FunctionDouble widthRatio = new BSplineFunction(cs_ts, cs_xs);
    FunctionDouble heightRatio = new BSplineFunction(cs_ts, cs_ys);

    double t = cs_ts[0] + startTime;
    do {
      // height of the path at x = t
      double yb = board.getBottomProfile().value(t) + heightRatio.eval(t) * board.thickness(t);

      // width of the path at x = t
      double width = widthRatio.eval(t) * board.getOutline().value(t);

      double x = t;

      res.add(new double[] {x, width, yb});
      t += samplingInterval;
    } while (t <= length - endTime);
    return res;
  }

  private double adjustDeltaLength(double superLength, int numberOfPoints, double halfWidth) {

    double minimumLength = halfWidth / 100.0;

    if (superLength < minimumLength) {
      superLength = minimumLength;
    }

    return superLength / numberOfPoints;
  }

  //-------------------------------------------------------------------------------------	
  public static void main(String[] args) {
  }

}
