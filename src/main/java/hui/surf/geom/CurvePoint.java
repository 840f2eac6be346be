/*
 * Models one vertex of a piecewise cubic Bezier curve. It holds a main point on the curve, an
 * incoming control (control1) and an outgoing control (control2), so the segment from this point
 * to a following point uses this.main, this.control2, next.control1 and next.main. Segment queries
 * turn those four values per axis into power-basis cubics with getCubic, then differentiate and
 * evaluate them with derivative and evalPoly, and use Solver to find parameters where a coordinate
 * is reached or an extremum occurs. Flatness, convexity and continuity code measure the angle the
 * two controls make around main and rotate them to straighten a bend. Lazily cloned transformed
 * copies hold display coordinates, and the transient points are serialized by hand.
 */
package hui.surf.geom;

import hui.surf.board.geom.TailNoseCurve;
import hui.surf.core.Aku;
import hui.surf.util.ArrayString;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * A point of a bezier curve.
 * 
 * The main point lies on the curve.
 * 
 * The control points are the parametric control points for the adjoining
 * segments.
 */
public class CurvePoint implements Serializable {

  private static final long serialVersionUID = 1L;
  
  private static final boolean debug = false;
  
  /**
   * A small threshold.
   */ 
  public static final double EPSILON = 0.0001;
  
  /**
   * Lower bound of the window that accepts roots slightly below 0 in coordAndNormal;
   * ONE_PLUS_EPSILON is the matching upper bound above 1.
   */
  public static final double NEG_EPSILON = -0.0001;
  
  public static final double ONE_PLUS_EPSILON = 1.0001;
  
  /**
   * Upper cutoff for interior critical points in the find* extremum searches, which skip roots
   * below EPSILON or above this value so the endpoints, already tested directly, are not counted
   * twice; coordAndNormal also clamps t to it.
   */
  public static final double ONE_MINUS_EPSILON = 0.9999;
  
  /**
   * Magnitude below which tangent treats a derivative as zero and retries with the next higher
   * derivative.
   */
  public static final double SMALL_EPSILON = 1.0e-12;
  
  /*
   * Distance below which a control point counts as dead.
   */
  public static final double DEAD_POINT_TOLERANCE = .05;

  /**
   * When true, setControl1 and setControl2 keep the two controls on opposite sides of main along
   * one line, and setContinuous straightens them at once.
   */
  protected boolean continuous = false;

  protected boolean symmetric = false;
  
  /**
   * Written by defaultWriteObject with the other flags, but not carried over by clone or shown by
   * toString.
   */
  protected boolean horizontal = false;

  /**
   * Point on the curve; transient like the controls, so writeObject and readObject send its
   * coordinates as plain doubles instead.
   */
  protected transient Point2D.Double main;

  /**
   * Incoming control: the third Bezier point of the segment that ends at this point.
   */
  protected transient Point2D.Double control1;

  /**
   * Outgoing control: the second Bezier point of the segment that starts at this point.
   */
  protected transient Point2D.Double control2;

  /**
   * Cached display copy of main, created by cloning on first access and afterwards written only by
   * setTransformedPoints; moving main does not update it.
   */
  protected transient Point2D.Double transformedMain;
  
  protected transient Point2D.Double transformedControl1;
  
  protected transient Point2D.Double transformedControl2;

  static int callNum = 0;

  /**
   * Create a new curve point with no special properties.
   */
  public CurvePoint(Point2D.Double main, Point2D.Double control1,
      Point2D.Double control2) {
    // Keeps the given objects rather than copies, so later changes to them by the caller move this
    // point; all flags stay false.
    this.main = main;
    this.control1 = control1;
    this.control2 = control2;
  }

  /**
   * Create a new curve point with no special properties other than continuity.
   */
  public CurvePoint(Point2D.Double main, Point2D.Double control1,
      Point2D.Double control2, boolean continuous) {
    this(main, control1, control2);
    // The flag is set directly, so unlike setContinuous the controls are not straightened here.
    this.continuous = continuous;
  }

  /**
   * Create a new curve point with justified flags.
   */
  public CurvePoint(double x, double y, double cx1, double cy1, double cx2,
      double cy2, boolean continuous, boolean symmetric) {
    // Builds fresh point objects; the flags are stored as given without calling makeContinuous.
    this.main = new Point2D.Double(x, y);
    this.control1 = new Point2D.Double(cx1, cy1);
    this.control2 = new Point2D.Double(cx2, cy2);
    this.continuous = continuous;
    this.symmetric = symmetric;
  }

  /**
   * Set the main point of the curve.
   */
  public void setMain(Point2D.Double main) {
    // Only the main point reference is replaced; the controls stay where they were, so their
    // offsets from main change.
    this.main = main;
  }

  /**
   * Get the main point of the curve.
   */
  public Point2D.Double getMain() {
    return main;
  }

  /**
   * Set the first control point. If the point is continuous the other control
   * point is moved to the opposite side of the main point, keeping its
   * distance.
   */
  public void setControl1(Point2D.Double control1) {
    // The new object is stored by reference; with continuity on, the existing control2 object is
    // moved in place rather than replaced.
    this.control1 = control1;
    if (this.continuous) {
      // make sure there is no division by zero
      double d1 = main.distance(this.control1);
      double d2 = main.distance(this.control2);
      if (d1 == 0 || d2 == 0) {
        return;
      }
      double deltaX = control1.getX() - main.getX();
      double deltaY = control1.getY() - main.getY();
      // control2 keeps its own length d2 but points opposite control1: with main (0,0), control1
      // (2,0) and control2 (0,3), s = 1.5 and control2 becomes (-3,0).
      double s = d2 / d1;
      control2.setLocation(main.getX() - s * deltaX, main.getY() - s * deltaY);
    }
  }

  /**
   * Get the first control point.
   */
  public Point2D.Double getControl1() {
    return control1;
  }

  /**
   * Set the second control point. If the point is continuous the other control
   * point is moved to the opposite side of the main point, keeping its
   * distance.
   */
  public void setControl2(Point2D.Double control2) {
    // Mirror of setControl1: the new control2 is stored by reference and control1 is moved in
    // place.
    this.control2 = control2;
    if (this.continuous) {
      // make sure there is no division by zero
      double d1 = main.distance(control1);
      double d2 = main.distance(this.control2);
      if (d1 == 0 || d2 == 0) {
        return;
      }
      double deltaX = control2.getX() - main.getX();
      double deltaY = control2.getY() - main.getY();
      // Scales the new control2 offset by d1/d2 so control1 keeps its old length on the opposite
      // side.
      double s = d1 / d2;
      control1.setLocation(main.getX() - s * deltaX, main.getY() - s * deltaY);
    }
  }

  /**
   * Get the second control point.
   */
  public Point2D.Double getControl2() {
    return control2;
  }

  /**
   * Index 0 selects main, 1 control1 and 2 control2; any other index yields null.
   */
  public Point2D.Double getTransformedPoint(int index) {
    Point2D.Double transformedPoint = null;
    if (index == 0) {
      transformedPoint = getTransformedMain();
    } else if (index == 1) {
      transformedPoint = getTransformedControl1();
    } else if (index == 2) {
      transformedPoint = getTransformedControl2();
    }
    return transformedPoint;
  }

  public Point2D.Double getTransformedMain() {
    // The first call clones the model point, so the cache starts equal to the current main until
    // setTransformedPoints overwrites it.
    if (transformedMain == null) {
      transformedMain = (Point2D.Double) main.clone();
    }
    return transformedMain;
  }

  public Point2D.Double getTransformedControl1() {
    if (transformedControl1 == null) {
      transformedControl1 = (Point2D.Double) control1.clone();
    }
    return transformedControl1;
  }

  public Point2D.Double getTransformedControl2() {
    if (transformedControl2 == null) {
      transformedControl2 = (Point2D.Double) control2.clone();
    }
    return transformedControl2;
  }

  /**
   * Moves main onto newPosition and both controls by the same offset, so the shape of the vertex
   * is kept; each point object is transformed in place.
   */
  public void translateTo(Point2D newPosition) {
    double deltaX = newPosition.getX() - main.getX();
    double deltaY = newPosition.getY() - main.getY();
    AffineTransform transform = AffineTransform
        .getTranslateInstance(deltaX, deltaY);
    transform.transform(main, main);
    transform.transform(control1, control1);
    transform.transform(control2, control2);
  }

  /**
   * Shift the whole thing
   */
  public void shift(double deltaX, double deltaY) {
    // Same result as translate, done with one AffineTransform applied in place to the three point
    // objects.
    AffineTransform xform = AffineTransform.getTranslateInstance(deltaX, deltaY);
    xform.transform(main, main);
    xform.transform(control1, control1);
    xform.transform(control2, control2);
  }

  /**
   * Writes the transformed model points into the cached copies in place, creating them first if
   * needed, so the model coordinates stay unchanged and callers holding the cached objects see the
   * update.
   */
  public void setTransformedPoints(AffineTransform transform) {
    transform.transform(getMain(), getTransformedMain());
    transform.transform(getControl1(), getTransformedControl1());
    transform.transform(getControl2(), getTransformedControl2());
  }

  /**
   * Set the continuity flag. If set, the control points are rotated so that
   * they lie along a line which goes through the main point.
   */
  public void setContinuous(boolean continuous) {
    // Turning the flag on also straightens the controls; turning it off leaves them as they are.
    this.continuous = continuous;
    if (continuous) {
      makeContinuous();
    }
  }

  /**
   * Is the vertex continuous? Continuous in the sense that the approaching
   * segments differ only by degree of acceleration.
   */
  public boolean isContinuous() {
    return continuous;
  }

  public void setSymmetric(boolean symmetric) {
    this.symmetric = symmetric;
  }

  public boolean isSymmetric() {
    return this.symmetric;
  }
  
  public void setHorizontal(boolean horizontal) {
    this.horizontal = horizontal;
  }
  
  public boolean isHorizontal() {
    return this.horizontal;
  }

  /**
   * If the point is not convex return a convexified version of it, if the point
   * starts or ends a segment that is not only convex but linear then doctor the
   * control point...
   */
  public CurvePoint getConvexPoint(CurvePoint prevPoint, CurvePoint nextPoint) {
    // When a control coincides with main its own direction is undefined, so the directions come
    // from the neighbouring segments: prevPoint.endTangent(this) points from main back along the
    // incoming segment and startTangent(nextPoint) points along the outgoing one.
    if (main.equals(control1) || main.equals(control2)) {
      // a bandage for the junction of linear segments
      double[] tan1 = prevPoint.endTangent(this);
      double a1 = Math.atan2(tan1[1], tan1[0]);
      double[] tan2 = startTangent(nextPoint);
      double a2 = Math.atan2(tan2[1], tan2[0]);
      // Puts a2 in [a1, a1 + 2π) so a2 - a1 - π is the same signed bend that getFlatness computes.
      if (a2 < a1) {
        a2 += 2 * Math.PI;
      }
      // Only a concave bend of more than 0.01 radians is treated; anything flatter returns this
      // point unchanged.
      if (a2 - a1 - Math.PI < -.01) {
        // Works on a copy so the original keeps its coincident control; each coincident control is
        // replaced by a point 0.1 along the matching tangent, giving getConvexPoint() real
        // directions to rotate.
        CurvePoint copy = (CurvePoint) clone();
        if (copy.main.equals(copy.control1)) {
          copy.control1 = new Point2D.Double(copy.main.getX() + .1 * tan1[0],
              copy.main.getY() + .1 * tan1[1]);
        }
        if (copy.main.equals(copy.control2)) {
          copy.control2 = new Point2D.Double(copy.main.getX() + .1 * tan2[0],
              copy.main.getY() + .1 * tan2[1]);
        }
        // Also clears the shared doit flag, which switches off the logging in tangent.
        doit = false;
        return copy.getConvexPoint();
      }
      return this;
    }
    return getConvexPoint();
  }

  public CurvePoint getConvexPoint() {
    // A non-negative flatness returns the same instance; otherwise a new point is built, and it
    // carries no continuity or symmetry flags.
    double flatness = getFlatness();
    if (flatness >= 0) {
      return this;
    }
    // control1 is rotated clockwise and control2 counterclockwise about main by half the bend,
    // widening their angle by exactly -flatness, so the result has flatness 0 and unchanged
    // control lengths: with control1 at angle π and control2 at -π/2, flatness is -π/2, the
    // rotation is π/4 and the controls end at 3π/4 and -π/4, opposite each other.
    double angle = -flatness / 2.0;
    double sin = Math.sin(angle);
    double cos = Math.cos(angle);
    double x = main.getX();
    double y = main.getY();
    double deltaX1 = control1.getX() - x;
    double deltaY1 = control1.getY() - y;
    double deltaX2 = control2.getX() - x;
    double deltaY2 = control2.getY() - y;
    return new CurvePoint(x, y, x + cos * deltaX1 + sin * deltaY1, y - sin
        * deltaX1 + cos * deltaY1, x + cos * deltaX2 - sin * deltaY2, y + sin
        * deltaX2 + cos * deltaY2, false, false);
  }

  /**
   * Justify the control points.
   */
  public void makeContinuous() {
    // In-place counterpart of getConvexPoint(): it straightens both concave and convex bends,
    // since a positive flatness gives a negative angle and turns the controls toward each other.
    double flatness = getFlatness();
    if (flatness == 0) {
      return;
    }
    double angle = -flatness / 2.0;
    double sin = Math.sin(angle);
    double cos = Math.cos(angle);
    double x = main.getX();
    double y = main.getY();
    double deltaX1 = control1.getX() - x;
    double deltaY1 = control1.getY() - y;
    double deltaX2 = control2.getX() - x;
    double deltaY2 = control2.getY() - y;
    control1.setLocation(x + cos * deltaX1 + sin * deltaY1, y - sin * deltaX1
        + cos * deltaY1);
    control2.setLocation(x + cos * deltaX2 - sin * deltaY2, y + sin * deltaX2
        + cos * deltaY2);
  }

  /**
   * Negative flatness counts as not convex; zero, a straight vertex, counts as convex.
   */
  public boolean isConvex(CurvePoint prevPoint, CurvePoint nextPoint) {
    if (getFlatness(prevPoint, nextPoint) < 0) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Is the bezier section from the previous point to this point a linear
   * segment or is it convex or concave (with respect to its mathematical
   * representation).
   */
  public boolean isConvex() {
    if (getFlatness() < 0) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Return the tangent vector at the beginning of the segment.
   */
  public double[] startTangent(CurvePoint toPoint) {
    double x = main.getX();
    double y = main.getY();
    double tangX, tangY, mag;
    // Falls back from this point's outgoing control to the next point's incoming control, then to
    // the next main point, whenever the nearer one coincides with main and gives no direction.
    if (!main.equals(control2)) {
      tangX = control2.getX() - x;
      tangY = control2.getY() - y;
      mag = Math.sqrt(tangX * tangX + tangY * tangY);
      tangX /= mag;
      tangY /= mag;
    } else if (!main.equals(toPoint.control1)) {
      tangX = toPoint.control1.getX() - x;
      tangY = toPoint.control1.getY() - y;
      mag = Math.sqrt(tangX * tangX + tangY * tangY);
      tangX /= mag;
      tangY /= mag;
    } else {
      tangX = toPoint.main.getX() - x;
      tangY = toPoint.main.getY() - y;
      mag = Math.sqrt(tangX * tangX + tangY * tangY);
      tangX /= mag;
      tangY /= mag;
    }
    return new double[] { tangX, tangY };
  }

  /**
   * Return the tangent at the end of the segment ending at the given point,
   * pointing back along the segment.
   */
  public double[] endTangent(CurvePoint fromPoint) {
    // The receiver is the start of the segment and fromPoint its end; the vector runs from
    // fromPoint.main toward fromPoint.control1, else toward this.control2, else toward this.main,
    // so it points backward along the segment.
    double x = fromPoint.main.getX();
    double y = fromPoint.main.getY();
    double tangX, tangY, mag;
    if (!fromPoint.main.equals(fromPoint.control1)) {
      tangX = fromPoint.control1.getX() - x;
      tangY = fromPoint.control1.getY() - y;
      mag = Math.sqrt(tangX * tangX + tangY * tangY);
      tangX /= mag;
      tangY /= mag;
    } else if (!fromPoint.main.equals(control2)) {
      tangX = control2.getX() - x;
      tangY = control2.getY() - y;
      mag = Math.sqrt(tangX * tangX + tangY * tangY);
      tangX /= mag;
      tangY /= mag;
    } else {
      tangX = main.getX() - x;
      tangY = main.getY() - y;
      mag = Math.sqrt(tangX * tangX + tangY * tangY);
      tangX /= mag;
      tangY /= mag;
    }
    return new double[] { tangX, tangY };
  }

  /**
   * coeff1 and coeff2 are derivative polynomials of the two axes, so the result is the unit
   * direction of motion at t.
   */
  public static double[] tangent(double t, double[] coeff1, double[] coeff2) {
    if (doit) {
      Aku.log.info("t is " + t + "\nfirst is " + ArrayString.toString(coeff1)
          + "\nsecon is " + ArrayString.toString(coeff2));
    }
    double tanX = evalPoly(t, coeff1);
    double tanY = evalPoly(t, coeff2);
    double mag = (Math.sqrt(tanX * tanX + tanY * tanY));
    if (doit) {
      if (mag != 0) {
        Aku.log.info("tan is "
            + ArrayString.toString(new double[] { tanX / mag, tanY / mag }));
      }
    }
    // Example: for x = t², y = t³ the inputs are {0, 2} and {0, 0, 3}; at t = 0 both vanish, so
    // the retry evaluates {2} and {0, 6}, giving (2, 0) and the unit tangent (1, 0).
    if (mag > SMALL_EPSILON) {
      return new double[] { tanX / mag, tanY / mag };
    } else {
      // degenerate tangent, fall back to the next derivative
      return tangent(t, derivative(coeff1), derivative(coeff2));
    }
  }

  /**
   * Static and shared by every instance: when true, tangent logs its inputs and result.
   */
  static boolean doit = false;

  /**
   * If the angle between the terminal angles of this segment and the previous
   * segment is greater than 180 degrees the segment is not flat. The other two
   * cases are either linear, or indicate a concave curve segment.
   * 
   * Negative means concave, positive means convex.
   */
  public double getFlatness(CurvePoint prevPoint, CurvePoint nextPoint) {
    double x1 = main.getX();
    double y1 = main.getY();
    double angle1;

    // With control1 on main there is no incoming direction, so prevPoint.endTangent(this), the
    // direction back along the incoming segment, is used; the outgoing case below uses the
    // direction at t = 0 of the cubic toward nextPoint.
    if (main.equals(control1)) {
      double diff = 0;
      double[] tan = prevPoint.endTangent(this);
      angle1 = Math.atan2(tan[1], tan[0]);
    } else {
      angle1 = Math.atan2(control1.getY() - y1, control1.getX() - x1);
    }
    double angle2;
    if (main.equals(control2)) {
      double diff = 0;
      double[] tan = tangent(diff, derivative(getFirstCubic(nextPoint)),
          derivative(getSecondCubic(nextPoint)));
      angle2 = Math.atan2(tan[1], tan[0]);
    } else {
      angle2 = Math.atan2(control2.getY() - y1, control2.getX() - x1);
    }
    // Wrapping angle2 into [angle1, angle1 + 2π) puts the result in [-π, π), with exactly opposite
    // controls giving 0.
    if (angle2 < angle1) {
      angle2 += 2 * Math.PI;
    }
    double flatness = angle2 - angle1 - Math.PI;
    return flatness;
  }

  /**
   * If the angle between the terminal angles of this segment has a range of
   * less than 180 degrees, it is concave, if it is greater it is convex. If it
   * is exactly 180 degrees it is linear.
   */
  public double getFlatness() {
    // A straight vertex returns exactly 0 without trigonometry, which lets makeContinuous stop
    // early.
    if (isLinear()) {
      return 0;
    }
    double x1 = main.getX();
    double y1 = main.getY();
    double angle1 = Math
        .atan2(control1.getY() - y1, control1.getX() - x1);
    double angle2 = Math
        .atan2(control2.getY() - y1, control2.getX() - x1);
    if (angle2 < angle1) {
      angle2 += 2 * Math.PI;
    }
    // Example: control1 at (-1,0) and control2 at (0,1) from main give angles π and π/2; angle2
    // becomes 5π/2 and the flatness is π/2, convex. With control2 at (0,-1) it is -π/2, concave.
    double flatness = angle2 - angle1 - Math.PI;
    return flatness;
  }

  /**
   * Is this segment linear.
   */
  public boolean isLinear() {
    // The comparisons are exact, with no tolerance, and control1 sitting on main always returns
    // true. Example: offsets (1,1) and (-2,-2) satisfy x1*y2 == x2*y1 with x1*x2 < 0, so true;
    // (1,1) and (2,2) point the same way, so false.
    double x = main.getX();
    double y = main.getY();
    double x1 = control1.getX() - x;
    double y1 = control1.getY() - y;
    double x2 = control2.getX() - x;
    double y2 = control2.getY() - y;
    if (x1 == 0) {
      if (y1 == 0) {
        return true;
      } else if (x2 == 0) {
        if (y1 * y2 < 0) {
          return true;
        }
      }
    } else if (x2 == 0) {
      if (y2 == 0) {
        return true;
      } else {
        return false;
      }
    } else if (y1 == 0) {
      if (x1 == 0) {
        return true;
      } else if (y2 == 0) {
        if (x1 * x2 < 0) {
          return true;
        }
      }
    } else if (y2 == 0) {
      if (x2 == 0) {
        return true;
      } else {
        return false;
      }
    } else if (x1 * y2 == x2 * y1) {
      if (x1 * x2 < 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Is the control point below some threshold distance from the main point.
   */
  public boolean deadControl1() {
    // The comparison is strict, so a control exactly 0.05 from main is not dead.
    if (main.distance(control1) < DEAD_POINT_TOLERANCE) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Is the control point below some threshold distance from the main point.
   */
  public boolean deadControl2() {
    if (main.distance(control2) < DEAD_POINT_TOLERANCE) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * True if either control is dead.
   */
  public boolean deadPoint() {
    if (deadControl1() || deadControl2()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Snaps each dead control onto main, after which main.equals(control) holds exactly, the case
   * that startTangent, endTangent and getConvexPoint(prev, next) fall back on.
   */
  public void correctDeadPoints() {
    correctPoint(control1);
    correctPoint(control2);
  }

  private void correctPoint(Point2D.Double control) {
    if (control.distance(main) < DEAD_POINT_TOLERANCE) {
      // Copies the coordinates into the existing object instead of replacing it, so other holders
      // of the control see the change.
      control.x = main.x;
      control.y = main.y;
    }
  }

  public void translate(double deltaX, double deltaY) {
    main.setLocation(main.getX() + deltaX, main.getY() + deltaY);
    control1.setLocation(
      control1.getX() + deltaX,
      control1.getY() + deltaY
    );
    control2.setLocation(
      control2.getX() + deltaX,
      control2.getY() + deltaY
    );
  }

  /**
   * Scales about the origin, so main and both controls move: xScale 2 takes main (1,3) to (2,3).
   */
  public void scale(double xScale, double yScale) {
    main.setLocation(main.getX() * xScale, main.getY() * yScale);
    control1.setLocation(control1.getX() * xScale, control1.getY() * yScale);
    control2.setLocation(control2.getX() * xScale, control2.getY() * yScale);
  }

  /**
   * Scales control1's offset from main by s and goes through setControl1, so a continuous point
   * also swings control2 to the opposite side while keeping control2's length; s = 2 turns an
   * offset of (1,0) into (2,0).
   */
  public void scaleControl1(double s) {
    double deltaX = (getControl1().getX() - getMain().getX()) * s;
    double deltaY = (getControl1().getY() - getMain().getY()) * s;
    setControl1(new Point2D.Double(getMain().getX() + deltaX, getMain().getY()
        + deltaY));
  }

  /**
   * Same as scaleControl1 for control2, with control1 adjusted through setControl2.
   */
  public void scaleControl2(double s) {
    double deltaX = (getControl2().getX() - getMain().getX()) * s;
    double deltaY = (getControl2().getY() - getMain().getY()) * s;
    setControl2(new Point2D.Double(getMain().getX() + deltaX, getMain().getY()
        + deltaY));
  }

  /**
   * Get the maximum x coordinate of the segment starting at this point.
   */
  public double[] findMaxFirstCoord(CurvePoint toPoint) {
    // Returns {maximum x, y at the maximizing t, that t} over the segment from this point to
    // toPoint; the endpoints are the first candidates, then roots of the derivative inside the
    // open interval.
    double x1 = main.getX();
    double x2 = control2.getX();
    double x3 = toPoint.getControl1().getX();
    double x4 = toPoint.main.getX();
    double lastT = 0;
    double maxX = x1;
    if (x1 < x4) {
      maxX = x4;
      lastT = 1;
    }
    // quad holds the coefficients of dx/dt, lowest degree first, and after solveQuadratic the loop
    // reads the roots back from the same array. Example: x values 0, 2, 2, 0 give x(t) = 6t - 6t²
    // and dx/dt = 6 - 12t, whose root 0.5 gives maxX 1.5.
    double[] quad = new double[3];
    quad[0] = -3 * x1 + 3 * x2;
    quad[1] = 6 * x1 - 12 * x2 + 6 * x3;
    quad[2] = -3 * x1 + 9 * x2 - 9 * x3 + 3 * x4;
    int numSolns = Solver.solveQuadratic(quad);
    double[] firstCubic = getCubic(x1, x2, x3, x4);
    for (int i = 0; i < numSolns; i++) {
      if (quad[i] < EPSILON || quad[i] > ONE_MINUS_EPSILON) {
        continue;
      }
      double maybeMaxX = evalPoly(quad[i], firstCubic);
      if (maxX < maybeMaxX) {
        maxX = maybeMaxX;
        lastT = quad[i];
      }
    }
    // Runs only when the maximum is interior; each pass rebuilds the shifted constant from savedC,
    // so shifts never accumulate, and maxX drops by 2e-11 per pass.
    if (lastT != 0 && lastT != 1) {
      // lower the maximum until the curve crosses it more than once
      double savedC = firstCubic[0];
      double[] soln = new double[3];
      for (int i = 0; true; i++) {
        firstCubic[0] = savedC - maxX;
        int num = Solver.solveCubic(firstCubic, soln);
        if (num > 1) {
          break;
        }
        maxX -= 2e-11;
      }
    }
    // The y value is taken at lastT, not at the lowered maxX; firstCubic is left shifted but is
    // not read again.
    double lastY = evalPoly(lastT, getSecondCubic(toPoint));
    return new double[] { maxX, lastY, lastT };
  }

  /**
   * Get the minium x coordinate of this segment.
   */
  public double[] findMinFirstCoord(CurvePoint toPoint) {
    // Mirror of findMaxFirstCoord for the minimum, without the lowering step; returns {minimum x,
    // y there, t}.
    double x1 = main.getX();
    double x2 = control2.getX();
    double x3 = toPoint.getControl1().getX();
    double x4 = toPoint.main.getX();
    double lastT = 0;
    double minX = x1;
    if (x1 > x4) {
      minX = x4;
      lastT = 1;
    }
    double[] quad = new double[3];
    quad[0] = -3 * x1 + 3 * x2;
    quad[1] = 6 * x1 - 12 * x2 + 6 * x3;
    quad[2] = -3 * x1 + 9 * x2 - 9 * x3 + 3 * x4;
    double[] firstCubic = getCubic(x1, x2, x3, x4);

    int numSolns = Solver.solveQuadratic(quad);
    for (int i = 0; i < numSolns; i++) {
      if (quad[i] < EPSILON || quad[i] > ONE_MINUS_EPSILON) {
        continue;
      }
      double maybeMinX = evalPoly(quad[i], firstCubic);
      if (minX > maybeMinX) {
        minX = maybeMinX;
        lastT = quad[i];
      }
    }
    double lastY = evalPoly(lastT, getSecondCubic(toPoint));
    return new double[] { minX, lastY, lastT };
  }

  /**
   * Get the minium y coordinate of this segment.
   */
  public double[] findMinSecondCoord(CurvePoint toPoint) {
    // Same search on the second axis; the array holds the minimum y first and the x at that t
    // second.
    double y1 = main.getY();
    double y2 = control2.getY();
    double y3 = toPoint.getControl1().getY();
    double y4 = toPoint.main.getY();

    double minY = y1;
    double lastT = 0;
    if (y1 > y4) {
      minY = y4;
      lastT = 1;
    }
    double[] quad = new double[3];
    quad[0] = -3 * y1 + 3 * y2;
    quad[1] = 6 * y1 - 12 * y2 + 6 * y3;
    quad[2] = -3 * y1 + 9 * y2 - 9 * y3 + 3 * y4;
    double[] cubic = (getCubic(y1, y2, y3, y4));

    int numSolns = Solver.solveQuadratic(quad);
    for (int i = 0; i < numSolns; i++) {
      if (quad[i] < EPSILON || quad[i] > ONE_MINUS_EPSILON) {
        continue;
      }
      double maybeMinY = evalPoly(quad[i], cubic);
      if (minY > maybeMinY) {
        minY = maybeMinY;
        lastT = quad[i];
      }
    }
    double lastX = evalPoly(lastT, getFirstCubic(toPoint));
    return new double[] { minY, lastX, lastT };
  }

  /**
   * Maximum counterpart of findMinSecondCoord, returning {maximum y, x there, t}.
   */
  public double[] findMaxSecondCoord(CurvePoint toPoint) {
    double y1 = main.getY();
    double y2 = control2.getY();
    double y3 = toPoint.getControl1().getY();
    double y4 = toPoint.main.getY();

    double lastT = 0;
    double maxY = y1;
    if (y1 < y4) {
      maxY = y4;
      lastT = 1;
    }
    double[] quad = new double[3];
    quad[0] = -3 * y1 + 3 * y2;
    quad[1] = 6 * y1 - 12 * y2 + 6 * y3;
    quad[2] = -3 * y1 + 9 * y2 - 9 * y3 + 3 * y4;
    double[] firstCubic = getCubic(y1, y2, y3, y4);
    int numSolns = Solver.solveQuadratic(quad);
    for (int i = 0; i < numSolns; i++) {
      if (quad[i] < EPSILON || quad[i] > ONE_MINUS_EPSILON) {
        continue;
      }
      double maybeMaxY = evalPoly(quad[i], firstCubic);
      if (maxY < maybeMaxY) {
        maxY = maybeMaxY;
        lastT = quad[i];
      }
    }
    double lastX = evalPoly(lastT, getFirstCubic(toPoint));
    return new double[] { maxY, lastX, lastT };
  }

  /**
   * Given a coordinate along the first axis, returns the coordinate along the
   * second axis followed by the two components of the unit normal.
   */
  public double[] coordAndNormal(double coord1, CurvePoint toPoint,
      boolean backwards) {
    // Fresh cubics are built here, so the in-place shift in the static overload does not reach
    // this point's data.
    double[] cubic1 = getFirstCubic(toPoint);
    double[] cubic2 = getSecondCubic(toPoint);
    return coordAndNormal(coord1, cubic1, cubic2, backwards);
  }

  /**
   * If there are multiple solutions the largest second coordinate is taken
   * when backwards, otherwise the smallest.
   */
  public static double[] coordAndNormal(double coord1, double[] cubic1,
      double[] cubic2, boolean backwards) {
    // Returns {second coordinate, normal x, normal y}.
    double[] soln = new double[3];
    double t;
    // Subtracting coord1 from the constant term turns x(t) = coord1 into a root search; this
    // changes the caller's array, while the derivative below is unaffected because it drops the
    // constant.
    cubic1[0] -= coord1;
    double[] roots = new double[3];
    int numSolns = Solver.solveCubic(cubic1, roots);
    double coord2 = 0;
    t = -1;
    boolean firstPass = true;
    for (int i = 0; i < numSolns; i++) {
      // rounding issues
      if (NEG_EPSILON <= roots[i] && roots[i] <= ONE_PLUS_EPSILON) {
        // Roots up to EPSILON outside [0, 1] are accepted; of those, the smallest second
        // coordinate wins, or the largest when backwards.
        double maybeCoord = evalPoly(roots[i], cubic2);
        if (firstPass) {
          coord2 = maybeCoord;
          t = roots[i];
          firstPass = false;
        } else {
          if (backwards) {
            if (maybeCoord > coord2) {
              coord2 = maybeCoord;
              t = roots[i];
            }
          } else if (maybeCoord < coord2) {
            coord2 = maybeCoord;
            t = roots[i];
          }
        }
      }
    }
    // t stays -1 when no root qualified; coord2 is then 0 and the clamping below moves t to
    // EPSILON.
    if (t == -1) {
      Aku.log.warning("CurvePoint.coordAndNormal: unable find root");
    }
    soln[0] = coord2;
    // Clamping keeps the derivative off the exact endpoints, where a control lying on its main
    // point makes it zero.
    if (t <= 0) {
      t = EPSILON;
    }
    if (t >= 1) {
      t = ONE_MINUS_EPSILON;
    }
    double deriv1 = evalPoly(t, derivative(cubic1));
    double deriv2 = evalPoly(t, derivative(cubic2));
    double mag = Math.sqrt(deriv1 * deriv1 + deriv2 * deriv2);
    if (mag == 0) {
      Aku.log.warning("the time derivative was 0.");
    }
    // The normal is the tangent turned clockwise: a tangent of (1, 0) gives (0, -1).
    soln[1] = deriv2 / mag;
    soln[2] = -deriv1 / mag;
    return soln;
  }

  /**
   * Given a coordinate along the first axis, return the coordinate along the
   * second axis obtained by evaluating the parametric curve.
   */
  public double coordEval(double coord1, CurvePoint pt2) {
    return coordEval(coord1, pt2, false);
  }

  public double coordEval(double coord1, CurvePoint pt2, boolean backwards) {
    double[] cubic1 = getFirstCubic(pt2);
    double[] cubic2 = getSecondCubic(pt2);
    return coordEval(coord1, cubic1, cubic2, backwards);
  }

  public static double coordEval(double coord1, double[] cubic1,
      double[] cubic2) {
    return coordEval(coord1, cubic1, cubic2, false);
  }

  public static double coordEval(double coord1, double[] cubic1,
      double[] cubic2, boolean backwards) {
    // Backwards swaps which end is tested first and makes the root scan run from the back of the
    // roots array.
    double rightEdge = 1, leftEdge = 0;
    if (backwards) {
      rightEdge = 0;
      leftEdge = 1;
    }
    // there are many special cases where this issue can come up but none more
    // drastic than rounding errors when the axis of symmetry hits a border of
    // the unit cube.
    double c1Left = evalPoly(leftEdge, cubic1);
    // Values within EPSILON of an end are answered from that end directly, so the root solver is
    // not relied on where rounding may push the root just outside [0, 1].
    if (coord1 - EPSILON < c1Left && c1Left < coord1 + EPSILON) {
      return evalPoly(leftEdge, cubic2);
    }
    double c1Right = evalPoly(rightEdge, cubic1);
    if (coord1 - EPSILON < c1Right && c1Right < coord1 + EPSILON) {
      return evalPoly(rightEdge, cubic2);
    }

    // Shifts the caller's array in place, as in coordAndNormal.
    cubic1[0] -= coord1;
    double[] roots = new double[3];
    int numSolns = Solver.solveCubic(cubic1, roots);
    int firstSoln;
    if (backwards) {
      // Backwards takes the last root in [0, 1] by array position, forwards the first; unlike
      // coordAndNormal there is no tolerance outside the interval.
      for (firstSoln = numSolns - 1; firstSoln >= 0; firstSoln--) {
        if (0 <= roots[firstSoln] && roots[firstSoln] <= 1) {
          break;
        }
      }
    } else {
      for (firstSoln = 0; firstSoln < numSolns; firstSoln++) {
        // rounding issues
        if (0 <= roots[firstSoln] && roots[firstSoln] <= 1) {
          break;
        }
      }
    }
    if (firstSoln == -1 || firstSoln == numSolns) {
      Aku.log.info("num = " + numSolns + ", backwards = " + backwards
          + ", soln = " + ArrayString.toString(roots));
      try {
        evalPoly(roots[firstSoln], cubic2);
      } catch (Exception e) {
        Aku.trace(e);
      }
      return Double.NaN;
    }
    return evalPoly(roots[firstSoln], cubic2);
  }

  /**
   * Given a length along the first axis, give me the slope of the curve along
   * the second axis.
   */
  public double slopeEval(double coord1, CurvePoint pt2) {
    // Returns dy/dx at the first root in [0, 1] of x(t) = coord1. At either end the
    // neighbour-aware start or end tangent is used; the backward direction of endTangent does not
    // change the ratio, since both components flip sign.
    double[] cubic1 = getFirstCubic(pt2);
    double[] cubic2 = getSecondCubic(pt2);
    // rounding issues
    double c1Left = evalPoly(0, cubic1);
    if (coord1 - EPSILON < c1Left && c1Left < coord1 + EPSILON) {
      double[] tan = startTangent(pt2);
      return tan[1] / tan[0];
    }
    double c1Right = evalPoly(1, cubic1);
    if (coord1 - EPSILON < c1Right && c1Right < coord1 + EPSILON) {
      double[] tan = endTangent(pt2);
      return tan[1] / tan[0];
    }

    cubic1[0] -= coord1;
    double[] roots = new double[3];
    int numSolns = Solver.solveCubic(cubic1, roots);
    int firstSoln;
    for (firstSoln = 0; firstSoln < numSolns; firstSoln++) {
      if (0 <= roots[firstSoln] && roots[firstSoln] <= 1) /*
                                                           * rounding issues
                                                           */
      {
        break;
      }
    }
    if (firstSoln == numSolns) {
      return Double.NaN;
    }
    // The constant shift in cubic1 drops out of the derivative; a vertical tangent makes tan[0]
    // zero and the ratio infinite.
    double[] dCubic1 = derivative(cubic1);
    double[] dCubic2 = derivative(cubic2);
    double[] tan = tangent(roots[firstSoln], dCubic1, dCubic2);
    return tan[1] / tan[0];
  }

  /**
   * Get the unit normal vector for a given parametric evaluation on a line
   */
  public static double[] normalVector(double t, double[] coord1, double[] coord2) {
    // The tangent (deriv1, deriv2) is turned a quarter circle toward positive second coordinate:
    // counterclockwise when deriv1 > 0, clockwise when deriv1 < 0, so the second component is
    // always positive. A tangent of (1, 1) gives (-1, 1)/√2; a zero first derivative returns (1,
    // 0).
    double deriv1 = evalPoly(t, derivative(coord1));
    double deriv2 = evalPoly(t, derivative(coord2));
    double mag;
    mag = Math.sqrt(deriv1 * deriv1 + deriv2 * deriv2);
    if (deriv1 > 0) {
      return new double[] { -deriv2 / mag, deriv1 / mag };
    } else if (deriv1 < 0) {
      return new double[] { deriv2 / mag, -deriv1 / mag };
    } else {
      return new double[] { 1, 0 };
    }
  }

  /**
   * Evaluate the coordinates of the point of minimum curvature.
   */
  public double[] minCurvature(CurvePoint toPoint) {
    // Samples t from 0.01 upward in steps of 0.01 while below 0.99 and returns {t, curvature}, not
    // coordinates. The minimum starts at 0, so only negative curvature is ever recorded; a segment
    // that never bends negatively returns {0, 0}.
    double[] dx = derivative(getFirstCubic(toPoint));
    double[] dy = derivative(getSecondCubic(toPoint));
    double[] ddx = derivative(dx);
    double[] ddy = derivative(dy);
    double minCurvature = 0, t1 = 0;
    for (double t = .01; t < .99; t += .01) {
      double curvature = curvature(t, dx, dy, ddx, ddy);
      if (curvature < minCurvature) {
        minCurvature = curvature;
        t1 = t;
      }
    }
    return new double[] { t1, minCurvature };
  }

  public static double curvature(double t, double[] dx, double[] dy,
      double[] ddx, double[] ddy) {
    // Signed curvature (x'y'' - y'x'') / (x'² + y'²)^1.5, positive when the curve turns
    // counterclockwise; for x = t, y = t² at t = 0 it is 2. Zero speed returns 0 instead of
    // dividing by zero.
    double _dx = evalPoly(t, dx);
    double _dy = evalPoly(t, dy);
    if (_dx * _dx + _dy * _dy == 0) {
      return 0;
    }
    double _ddx = evalPoly(t, ddx);
    double _ddy = evalPoly(t, ddy);
    return ((_dx * _ddy) - (_dy * _ddx))
        / (Math.pow((_dx * _dx) + (_dy * _dy), 1.5));
  }

  /**
   * Give an array of the coefficients of the polynomial formed by the
   * parametric equation for the coords along the first axis of the segment
   * starting at this point.
   */
  public double[] getFirstCubic(CurvePoint toPoint) {
    // Uses this point's outgoing control and toPoint's incoming control as the inner Bezier
    // points.
    double x1 = main.getX();
    double x2 = control2.getX();
    double x3 = toPoint.getControl1().getX();
    double x4 = toPoint.main.getX();
    double[] cubic1 = getCubic(x1, x2, x3, x4);
    return cubic1;

  }

  /**
   * Give an array of the coefficients of the polynomial formed by the
   * parametric equation for the coords along the second axis of the segment
   * starting at this point.
   */
  public double[] getSecondCubic(CurvePoint toPoint) {
    double y1 = main.getY();
    double y2 = control2.getY();
    double y3 = toPoint.getControl1().getY();
    double y4 = toPoint.main.getY();

    return getCubic(y1, y2, y3, y4);
  }

  /**
   * Abreviate 4 points into an array of 4 coeficients, lowest degree first.
   */
  public static double[] getCubic(double d1, double d2, double d3, double d4) {
    double[] cubic = new double[4];
    cubic[0] = (d1);
    cubic[1] = (-3 * d1 + 3 * d2);
    cubic[2] = (3 * d1 - 6 * d2 + 3 * d3);
    cubic[3] = (-1 * d1 + 3 * d2 - 3 * d3 + d4);
    return cubic;
  }

  /**
   * Give the derivates of the supplied array of cubic coefficents.
   */
  public static double[] derivative(double[] cubic) {
    // Each result has one fewer coefficient: {a, b, c, d} becomes {b, 2c, 3d}.
    int deg = cubic.length - 1;
    double[] derivative = new double[deg];
    for (int i = 0, j = 1; i < deg; i++, j++) {
      derivative[i] = j * cubic[i + 1];
    }
    return derivative;
  }

  public static double evalPoly(double t, double[] coeff) {
    // Accumulates powers of t term by term; coefficients are lowest degree first, and the array
    // must hold at least one entry.
    double value = coeff[0];
    double T = t;
    int deg = coeff.length - 1;
    for (int i = 1; i <= deg; i++) {
      value += T * coeff[i];
      T *= t;
    }
    return value;
  }

  /**
   * The receiver is matched against the first and last entries of the curve with equals, which
   * compares coordinates. An end point passes only if pt has the same main point and the
   * receiver's own outgoing (first) or incoming (last) control meets the x rule; interior points
   * always pass.
   */
  public boolean satisfiesConstraints(CurvePoint pt, ICurve curve) {
    List pts = curve.getPoints();
    if (this.equals(pts.get(0))) {
      if (!main.equals(pt.getMain())) {
        return false;
      } else if (control2.getX() < 0) {
        return false;
      } else {
        return true;
      }
    } else if (this.equals(pts.get(pts.size() - 1))) {
      if (!main.equals(pt.getMain())) {
        return false;
      }
      // On a TailNoseCurve the last point's incoming control must not lie to the right of its main
      // point; on other curves it must have non-negative x.
      if (curve instanceof TailNoseCurve) {
        if (control1.getX() > main.getX()) {
          return false;
        } else {
          return true;
        }
      } else {
        if (control1.getX() < 0) {
          return false;
        } else {
          return true;
        }
      }
    } else {
      return true;
    }
  }

  /**
   * Linear interpolation: t = 0 gives pt1, t = 1 gives pt2, and t = 0.25 between (0,0) and (4,8)
   * gives (1,2).
   */
  public static Point2D.Double weightedAve(double t, Point2D pt1, Point2D pt2) {
    double T = 1 - t;
    return new Point2D.Double(T * pt1.getX() + t * pt2.getX(), T * pt1.getY()
      + t * pt2.getY());
  }

  /**
   * Subdivides the segment which starts at this point.
   */
  public CurvePoint subdivide(double t, CurvePoint next) {
    // De Casteljau split at t. x is the middle interpolation of the two inner controls and must be
    // computed before control2 is overwritten; this point keeps the first half with a shortened
    // control2, and next keeps the second half with its control1 moved toward its main point.
    Point2D.Double x = weightedAve(t, control2, next.getControl1());
    control2 = weightedAve(t, main, control2);
    Point2D.Double y = weightedAve(t, control2, x);
    // Going through setControl1 means a continuous next point also realigns its control2 opposite
    // the new control1.
    next.setControl1(weightedAve(t, next.getControl1(), next.getMain()));
    Point2D.Double z = weightedAve(t, x, next.getControl1());
    Point2D.Double newMain = weightedAve(t, y, z);
    // The new vertex gets the inner controls y and z; setContinuous(true) then runs
    // makeContinuous, which leaves them alone when exactly collinear with newMain and otherwise
    // rotates away any remaining bend.
    CurvePoint pt = new CurvePoint(newMain, y, z);
    pt.setContinuous(true);
    return pt;
  }

  /**
   * Subdivides the segment at the given point, useful for splicing.
   */
  public CurvePoint subdivideAtX(double xInt, CurvePoint next) {
    // Splits at the first root in [0, 1] of x(t) = xInt by array position; with no such root it
    // logs and returns null, leaving both points unchanged.
    double[] cubic1 = getFirstCubic(next);
    cubic1[0] -= xInt;
    double[] soln = new double[3];
    double t = 0;
    int numSoln = Solver.solveCubic(cubic1, soln);
    boolean hit = false;

    for (int i = 0; i < numSoln; i++) {
      if (0 <= soln[i] && soln[i] <= 1) {
        t = soln[i];
        hit = true;
        break;
      }
    }

    if (!hit) {
      Aku.log.warning("subdivideAtX: no solution found");
      return null;
    }

    return subdivide(t, next);
  }

  public boolean isIncreasing(double[] cubic) {
    // deriv is dx/dt as a quadratic, lowest degree first, and ct receives its roots.
    double[] deriv = derivative(cubic);
    double[] ct = new double[2];
    int numSolns = Solver.solveQuadratic(deriv, ct);

    if (numSolns == 0) {
      // No root means the derivative keeps one sign, so its value at t = 0 decides.
      if (deriv[0] > 0) {
        return true;
      } else {
        return false;
      }
    } else
    if (numSolns == 1) {
      // A positive derivative at t = 0 or at t = 1 (deriv[0] + deriv[1] + deriv[2]) counts as
      // increasing, unless the single root lies strictly inside (0, 1).
      if ((deriv[0] > 0 || deriv[0] + deriv[1] + deriv[2] > 0) && !(0 < ct[0] && ct[0] < 1)) {
        return true;
      } else {
        return false;
      }
    } else {
      // A sign change strictly inside (0, 1) rules out increasing; otherwise the derivative at t =
      // 0.5, d0 + 0.5 d1 + 0.25 d2, has the sign of the whole open interval.
      if (0 < ct[0] && ct[0] < 1) {
        return false;
      }
      if (0 < ct[1] && ct[1] < 1) {
        return false;
      }
      double avgSlope = deriv[0] + .5 * deriv[1] + .25 * deriv[2];
      if (avgSlope > 0) {
        return true;
      } else {
        return false;
      }
    }
  }

  public boolean isConcaveUp(double[] cubic) {
    // The second derivative of a cubic is linear, so non-negative values at both ends mean it is
    // non-negative across all of [0, 1].
    double[] dderiv = derivative(derivative(cubic));
    // second derivative is non-negative at t = 0 and at t = 1
    if (dderiv[0] >= 0 && dderiv[0] + dderiv[1] >= 0) {
      return true;
    } else {
      return false;
    }
  }

  public String toString() {
    // Lists main, control1 and control2 coordinates, then the continuous and symmetric flags.
    return "(cp [" + main.getX() + "," + main.getY() + "," + 
      control1.getX() + "," + control1.getY() + "," + control2.getX() +
      "," + control2.getY() + "] " + this.continuous + " " + this.symmetric +
      ")";
  }

  public String printCubic(CurvePoint next) {
    double[] cubic1 = getFirstCubic(next);
    double[] cubic2 = getSecondCubic(next);
    // Prints the power-basis cubics of the segment to next, first axis then second.
    return "[" + cubic1[0] + " + " + cubic1[1] + " t + " + cubic1[2] +
      " t^2 + " + cubic1[3] + " t^3, " + cubic2[0] + " + " + cubic2[1] + 
      " t + " + cubic2[2] + " t^2 + " + cubic2[3] + " t^3]";
  }

  public boolean nearlyEquals(CurvePoint pt2) {
    // Each of the three points may differ by up to EPSILON in Euclidean distance; flags are not
    // compared.
    if (this.getMain().distance(pt2.getMain()) > EPSILON) {
      return false;
    }
    if (this.getControl1().distance(pt2.getControl1()) > EPSILON) {
      return false;
    }
    if (this.getControl2().distance(pt2.getControl2()) > EPSILON) {
      return false;
    }
    return true;
  }

  public boolean equals(Object o) {
    if (!(o instanceof CurvePoint)) {
      return false;
    }
    CurvePoint pt2 = (CurvePoint) o;
    // Exact coordinate equality of all three points; flags and transformed copies are ignored, and
    // hashCode sums the same three point hashes to stay consistent.
    if (!this.getMain().equals(pt2.getMain())) {
      return false;
    }
    if (!this.getControl1().equals(pt2.getControl1())) {
      return false;
    }
    if (!this.getControl2().equals(pt2.getControl2())) {
      return false;
    }
    return true;
  }

  public int hashCode() {
    return main.hashCode() + control1.hashCode() + control2.hashCode();
  }

  public Object clone() {
    // Deep-copies the three points; continuous and symmetric are copied, but horizontal and the
    // transformed caches are not. setContinuous(true) also runs makeContinuous on the copy, so a
    // continuous point whose controls are not straight yields a straightened clone.
    CurvePoint curvePoint = new CurvePoint((Point2D.Double) main.clone(),
        (Point2D.Double) control1.clone(), (Point2D.Double) control2.clone());
    curvePoint.setContinuous(continuous);
    curvePoint.setSymmetric(symmetric);
    return curvePoint;
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    // Default fields (the flags) go first, then the six coordinates in the order readObject reads
    // them back; the two methods must stay in step.
    out.defaultWriteObject();
    out.writeDouble(main.getX());
    out.writeDouble(main.getY());
    out.writeDouble(control1.getX());
    out.writeDouble(control1.getY());
    out.writeDouble(control2.getX());
    out.writeDouble(control2.getY());
  }

  private void readObject(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    in.defaultReadObject();
    // Transformed copies are left null and get recreated from these points on their first access.
    main = new Point2D.Double(in.readDouble(), in.readDouble());
    control1 = new Point2D.Double(in.readDouble(), in.readDouble());
    control2 = new Point2D.Double(in.readDouble(), in.readDouble());
  }

  public static void main(String[] args) {
    // Demonstration: builds a segment from an origin point whose controls all sit on main to an
    // end point whose control1 sits on its main, logs both cubics and runs the extremum and
    // curvature searches on it.
    CurvePoint start = new CurvePoint(0, 0, 0, 0, 
                       0, 0, false, false);
    CurvePoint end = new CurvePoint(5.257006618029511, -0.00384251107131078, 
                                    5.257006618029511, -0.00384251107131078,
                                    5.257006618029511, 0.5262040374013864,
                                    false, false);
    double[] firstCubic = start.getFirstCubic(end);
    double[] secondCubic = start.getSecondCubic(end);
    Aku.log.info("first cubic is [" + firstCubic[0] + ", " + firstCubic[1] + ", " +
        firstCubic[2] + ", " + firstCubic[3] + "]");
    Aku.log.info("second cubic is [" + secondCubic[0] + ", " + secondCubic[1] + ", " +
        secondCubic[2] + ", " + secondCubic[3] + "]");
    start.findMaxFirstCoord(end);
    Aku.log.info(ArrayString.toString(start.minCurvature(end)));
  }
}
