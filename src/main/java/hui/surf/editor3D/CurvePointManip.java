/*
 * A gleem 2D translation manipulator that lets one point of a CurvePoint be dragged in 3D: the
 * main point or one of its two control points. The point's 2D coordinates are placed into a chosen
 * axis plane and offset by an initial translation. When the manip moves, its translation is mapped
 * back to 2D and written into the CurvePoint. The manips of one spline point are linked through
 * setRelatedPoints, so moving one repositions the control manips from the curve point's updated
 * values.
 */
package hui.surf.editor3D;

import ext.gleem.Manip;
import ext.gleem.ManipManager;
import ext.gleem.ManipMotionListener;
import ext.gleem.ManipPartCube;
import ext.gleem.Translate2Manip;
import ext.gleem.linalg.Vec3f;

import hui.surf.geom.CurvePoint;

import java.awt.geom.Point2D;

import javax.media.opengl.GLAutoDrawable;

/**
 * <pre>
 * this is a manipulator (see gleem class Manip) to handle point-wise
 * 2D manipulation in 3D spaces.
 *
 * the manip needs to know the underlying curve point, its representing type
 * and some other (two) figures like plane normal vector, initial translation
 * to manipulate points in a particular 2D space. This is implemented via the
 * translation matrix.
 *
 * the rest is implemented in gleem class Manip
 * </pre>
 */
public class CurvePointManip extends Translate2Manip {

	private static ManipManager manager = ManipManager.getManipManager();

	/**
	 * Selects which of the curve point's three points this manip reads and writes.
	 */
	public enum PointType {
		MAIN, CONTROL1, CONTROL2
	};

	private CurvePoint mCurvePoint = null;
	private ThreeDEditor.Plane mPlane = null;
	private PointType mType = null;
	private GLAutoDrawable mWindow = null;

  /**
   * Related manips of the same spline point; they stay null until setRelatedPoints is called, and
   * each use below checks for null.
   */
  private CurvePointManip mMainManip;
  private CurvePointManip mControl1Manip;
  private CurvePointManip mControl2Manip;

	/**
	 * Offset added when placing a point in 3D and subtracted when reading it back, so the two
	 * mappings stay inverse to each other.
	 */
	private Vec3f mInitialTranslation;

	/**
	 * create a three dimensional manip to handle point-wise (2D)
	 * 
	 * @param curvePoint
	 * @param plane
	 * @param type
	 * @param window
	 * @param initialTranslation
	 */
	public CurvePointManip (CurvePoint curvePoint, ThreeDEditor.Plane plane, PointType type,
			GLAutoDrawable window, Vec3f initialTranslation) {
		mCurvePoint = curvePoint;
		mPlane = plane;
		mType = type;
		mWindow = window;
		mInitialTranslation = initialTranslation;

		// create according re-location dependent on manip type
		Point2D.Double point = null;
		// The type picks which stored point sets the manip's starting location.
		if (mType == PointType.MAIN)
			point = mCurvePoint.getMain();
		else if (mType == PointType.CONTROL1)
			point = mCurvePoint.getControl1();
		else if (mType == PointType.CONTROL2)
			point = mCurvePoint.getControl2();

		// set location of current point
		setLocation(point, mPlane, mInitialTranslation);

    // Each drag of the manip writes its new position back into the curve point.
    addMotionListener(new ManipMotionListener() {
          public void manipMoved(Manip manip) {
            updateCurvePoint();
          }
        });
	}

	/**
	 * Maps a 2D point into 3D and sets the plane normal. XY uses (x, y, 0), XZ uses (x, 0, y) and
	 * YZ uses (0, x, y), with the initial translation added in each case. For example, an XZ point
	 * (30, 4) with initial (0, 0, 10) gives a translation of (30, 0, 14) and a normal of (0, 1,
	 * 0).
	 */
	private void setLocation(Point2D.Double point, ThreeDEditor.Plane plane, Vec3f initial) {
		float x = 0, y = 0, z = 0;
		float nx = 0, ny = 0, nz = 0;

		if (plane == ThreeDEditor.Plane.XY_PLANE) {
			x = (float) point.x + initial.x();
			y = (float) point.y + initial.y();
			z = 0F + initial.z();

			nx = ny = 0F;
			nz = 1F;
		} else if (plane == ThreeDEditor.Plane.XZ_PLANE) {
			x = (float) point.x + initial.x();
			y = 0F + initial.y();
			z = (float) point.y + initial.z();

			nx = nz = 0F;
			ny = 1F;
		} else if (plane == ThreeDEditor.Plane.YZ_PLANE) {
			x = 0F + initial.x();
			y = (float) point.x + initial.y();
			z = (float) point.y + initial.z();

			ny = nz = 0F;
			nx = 1F;
		}

		setTranslation(new Vec3f(x, y, z));
		setNormal(new Vec3f(nx, ny, nz));

		// Installs a new cube part as the drawn geometry every time the location is set.
		replaceGeometry(new ManipPartCube());

		// Recalculates after the translation and normal are set, so the manip's transform reflects
		// both.
		recalc();
	}

	/**
	 * update manipulators location after a change has been performed in CurvePoint
	 */
	public void updateManipLocations() {
    // update main manip
    if (mMainManip != null) {
       // Repositions each linked manip from the curve point's current values, for use after the
       // curve point was changed elsewhere.
       mMainManip.updateManipLocation(mCurvePoint.getMain());
    }
    // update control 1 manip
    if (mControl1Manip != null) {
       mControl1Manip.updateManipLocation(mCurvePoint.getControl1());
    }
    // update control 2 manip
    if (mControl2Manip != null) {
       mControl2Manip.updateManipLocation(mCurvePoint.getControl2());
    }
	}

  /**
   * Re-places this manip using its own plane and initial translation.
   */
  private void updateManipLocation(Point2D.Double point) {
    setLocation(point, mPlane, mInitialTranslation);
  }
  
	/**
	 * transform curve point according to the manipulation for the current event
	 * 
	 * note the help of the underlying translation matrix
	 */
	public void updateCurvePoint() {
		// Reverses the setLocation mapping. For example, an XZ translation of (32, 0, 15) with
		// initial (0, 0, 10) gives the 2D point (32, 5).
		Point2D.Double point = new Point2D.Double();

		// position is read from translation matrix
		Vec3f translation = getTranslation();

		if (mPlane == ThreeDEditor.Plane.XY_PLANE) {
			point.x = translation.x() - mInitialTranslation.x();
			point.y = translation.y() - mInitialTranslation.y();
		} else if (mPlane == ThreeDEditor.Plane.XZ_PLANE) {
			point.x = translation.x() - mInitialTranslation.x();
			point.y = translation.z() - mInitialTranslation.z();
		} else if (mPlane == ThreeDEditor.Plane.YZ_PLANE) {
			point.x = translation.y() - mInitialTranslation.y();
			point.y = translation.z() - mInitialTranslation.z();
		}

		// update main, control 1 or control 2
		if (mType == PointType.MAIN)
			mCurvePoint.translateTo(point);
		else if (mType == PointType.CONTROL1)
			mCurvePoint.setControl1(point);
		else if (mType == PointType.CONTROL2)
			mCurvePoint.setControl2(point);

		// then update manip positions
    updateRelatedPoints();
	}

	/**
	 * update the locations of the related control point manips
	 */
  private void updateRelatedPoints() {
    // keep track that the control manips of that spline are in correct position
    if (mControl1Manip != null) {
      // Only the control manips are re-placed from the curve point after a move; the main manip is
      // not touched here.
      mControl1Manip.updateManipLocation(mCurvePoint.getControl1());
    }
    if (mControl2Manip != null) {
      mControl2Manip.updateManipLocation(mCurvePoint.getControl2());
    }
  }

  /**
   * update references to all related manips (as seen from this manip) that belong
   * to one spline ... they shall be updated, if this manip is moved
   * 
   * @param mainManip
   * @param control1Manip
   * @param control2Manip
   */
  public void setRelatedPoints(CurvePointManip mainManip,
                               CurvePointManip control1Manip,
                               CurvePointManip control2Manip) {
    // These are stored references, not copies, so later moves act on the same manip objects the
    // caller holds.
    mMainManip = mainManip;
    mControl1Manip = control1Manip;
    mControl2Manip = control2Manip;
  }
}
