/*
 * Stores a contour as a point array, with integer boundaries that split the points into bottom,
 * bottom rail, top rail, top shoulder and top sections. Only the five-argument constructor sets
 * the boundaries, and it fixes botStart at 0. The other constructors leave every boundary at -1
 * until the setters run, so the size getters mean nothing before then. Rail height and rail
 * indices are kept as separate doubles and are only read back through their getters.
 */
package hui.surf.board.geom;

import java.awt.geom.Point2D;

/*
  Each point is {normal x, normal y, slice x, slice y}; the blade center is
  the slice point offset by the normal.

  The point list is split into sections by index:
    botStart .. botRailStart          bottom
    botRailStart .. topRailStart      bottom rail
    topRailStart .. topShoulderStart  top rail
    topShoulderStart .. topStart      top shoulder
    topStart .. points.length         top
*/


public final class Contour {

  public static final int TOP = 0;
  public static final int BOTTOM = 1;
  public static final int ALL = 2;
 
  
  /**
   * Each section runs from its own start up to, but not including, the next start. A value of -1
   * means the boundary is not set yet.
   */
  int botStart = -1, 
    botRailStart = -1, 
    topRailStart = -1, 
    topShoulderStart = -1, 
    topStart = -1;

  /**
   * These are -1 until their setters run. The rail indices are doubles, unlike the integer section
   * starts.
   */
  private double railY = -1,
    railBotIndex = -1,
    railTopIndex = -1;
  
  /**
   * Constructors and setPoints store the given array itself, so changes made by the caller show up
   * here.
   */
  double[][] points;

  /**
   * Only the three-argument constructor sets these two; otherwise they stay null and 0.
   */
  Contours contours;
  int contourType;

  public Contour (double[][] points) {
    this.points = points;
  }




  public Contour(double[][] points, Contours contours, int contourType) {
    this(points);
    this.contours = contours;
    this.contourType = contourType;
  }
  
  /**
   * The bottom always starts at 0 and the top runs to points.length, so a topStart above the array
   * length gives a negative top size.
   */
  public Contour(double[][] points, 
                 int botRailStart, 
                 int topRailStart,
                 int topShoulderStart, 
                 int topStart) {
    this (points);
    this.botStart = 0;
    this.botRailStart = botRailStart;
    this.topRailStart = topRailStart;
    this.topShoulderStart = topShoulderStart;
    this.topStart = topStart;
  }

  public Contours getContours() {
    return  contours;
  }
 
  public double[][] getPoints() {
    return points;
  }
  
  public void setPoints(double[][] points) {
    this.points = points;
  }
  
  public int getSize() {
    return  points.length;
  }

  public void setRailY(double railY) {
    this.railY = railY;
  }

  public double getRailY() {
    return railY;
  }
  
  public void setRailBotIndex(double railBotIndex) {
    this.railBotIndex = railBotIndex;
  }

  public double getRailBotIndex() {
    return railBotIndex;
  }

  public void setRailTopIndex(double railTopIndex) {
    this.railTopIndex = railTopIndex;
  }

  public double getRailTopIndex() {
    return railTopIndex;
  }

  public void setBotRailStart(int botRailStart) {
    this.botRailStart = botRailStart;
  }
  
  public void setTopRailStart(int topRailStart) {
    this.topRailStart = topRailStart;
  }
  
  public void setTopShoulderStart(int topShoulderStart) {
    this.topShoulderStart = topShoulderStart;
  }
  
  public void setTopStart(int topStart) {
    this.topStart = topStart;
  }
  
  public int getBotStart() {
    return botStart;
  }
  
  public int getBotRailStart() {
    return botRailStart;
  }
  
  public int getTopRailStart() {
    return topRailStart;
  }
  
  public int getTopShoulderStart() {
    return topShoulderStart;
  }
  
  public int getTopStart() {
    return topStart;
  }
  
  /**
   * Each section size is the gap between two neighbouring boundaries. From the one-argument
   * constructor, botStart and botRailStart are both -1, so this returns 0.
   */
  public int getBotSize() {
    return botRailStart - botStart;
  }
  
  public int getBotRailSize() {
    return topRailStart - botRailStart;
  }
  
  public int getTopRailSize() {
    return topShoulderStart - topRailStart;
  }
  
  public int getTopShoulderSize() {
    return topStart - topShoulderStart;
  }
  
  /**
   * The top takes every point from topStart to the end: with 200 points and topStart 150 it holds
   * 50.
   */
  public int getTopSize() {
    return points.length - topStart;
  }

    
  public Point2D getNormal(int index) {
    return new Point2D.Double(points[index][0], points[index][1]);
  }
  
  public Point2D getSlicePoint(int index) {
    return new Point2D.Double(points[index][2], points[index][3]);
  }
  
  /**
   * Adds the normal offset to the slice point: normal (0, 25.4) at slice point (10, 3) gives the
   * center (10, 28.4).
   */
  public Point2D getBladeCenter(int index) {
    return new Point2D.Double(points[index][0] + points[index][2],
                              points[index][1] + points[index][3]);
  }
  
  public String toString() {
    return "(contour: size = " + points.length + 
      ", bot size = " + getBotSize() + 
      ", bot rail size = " + getBotRailSize() +
      ", top rail size = " + getTopRailSize() +
      ", top shoulder size = " + getTopShoulderSize() + 
      ", top size = " + getTopSize();
  }
  
}
