/*
 * Wraps a single 2D point used to steer curve construction, with a readable string form and a
 * copying clone.
 */
package hui.surf.geom;

import java.awt.geom.Point2D;

/**
 * 
 * point not normally part of the outline, but used to guide building curves
 * 
 */

public class GuidePoint {

	protected Point2D.Double point;

	public GuidePoint( Point2D.Double point ) {
		this.point=point;
	}

	/**
	 * @param point
	 *            The point to set.
	 */
	public void setPoint(Point2D.Double point) {
		this.point = point;
	}

	/**
	 * @return Returns the point.
	 */
	public Point2D getPoint() {
		return point;
	}

	public String toString() {
		return "(gp [" + point.getX() + "," + point.getY() + "])";
	}

	/**
	 * Clones the wrapped point, so the copy can move without moving this one.
	 */
	public Object clone() {
		return new GuidePoint((Point2D.Double)point.clone());
	}
}
