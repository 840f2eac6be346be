/*
 * Fin placement of a board: a centre fin on the stringer (back x to front x, with a depth) and a pair of
 * side fins (the segment from the back point to the front point, mirrored in y, with a depth and a splay
 * angle in degrees). Lengths are in cm. toString() is the .brd form read back by BoardIO.readFins:
 * [sideFrontX,sideFrontY,sideBackX,sideBackY,centerFront,centerBack,centerDepth,sideDepth,splayAngle]
 */
package hui.surf.board;

import hui.surf.util.ArrayString;

import java.awt.geom.Point2D;
import java.io.Serializable;

public class Fins implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private Point2D.Double sideFinFront = new Point2D.Double();
	private Point2D.Double sideFinBack = new Point2D.Double();
	private double centerFinFront;
	private double centerFinBack;
	private double centerFinDepth;
	private double sideFinDepth;
	private double splayAngle;

	public Fins() {
	}

	/** Values in the order of toString(); a null or short array leaves the missing values at 0. */
	public Fins(double[] values) {
		double[] v = new double[9];
		if (values != null)
			System.arraycopy(values, 0, v, 0, Math.min(values.length, v.length));
		sideFinFront.setLocation(v[0], v[1]);
		sideFinBack.setLocation(v[2], v[3]);
		centerFinFront = v[4];
		centerFinBack = v[5];
		centerFinDepth = v[6];
		sideFinDepth = v[7];
		splayAngle = v[8];
	}

	private double[] toArray() {
		return new double[] { sideFinFront.x, sideFinFront.y, sideFinBack.x, sideFinBack.y,
				centerFinFront, centerFinBack, centerFinDepth, sideFinDepth, splayAngle };
	}

	/** True when any fin value is set. */
	public boolean isNontrivial() {
		for (double d : toArray())
			if (d != 0)
				return true;
		return false;
	}

	public double getCenterFinFront() {
		return centerFinFront;
	}

	public void setCenterFinFront(double centerFinFront) {
		this.centerFinFront = centerFinFront;
	}

	public double getCenterFinBack() {
		return centerFinBack;
	}

	public void setCenterFinBack(double centerFinBack) {
		this.centerFinBack = centerFinBack;
	}

	public double getCenterFinDepth() {
		return centerFinDepth;
	}

	public void setCenterFinDepth(double centerFinDepth) {
		this.centerFinDepth = centerFinDepth;
	}

	public double getSideFinDepth() {
		return sideFinDepth;
	}

	public void setSideFinDepth(double sideFinDepth) {
		this.sideFinDepth = sideFinDepth;
	}

	public double getSplayAngle() {
		return splayAngle;
	}

	public void setSplayAngle(double splayAngle) {
		this.splayAngle = splayAngle;
	}

	public Point2D getSideFinFront() {
		return sideFinFront;
	}

	public void setSideFinFront(double x, double y) {
		sideFinFront.setLocation(x, y);
	}

	public Point2D getSideFinBack() {
		return sideFinBack;
	}

	public void setSideFinBack(double x, double y) {
		sideFinBack.setLocation(x, y);
	}

	@Override
	public Object clone() {
		return new Fins(toArray());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Fins && java.util.Arrays.equals(toArray(), ((Fins) o).toArray());
	}

	@Override
	public int hashCode() {
		return java.util.Arrays.hashCode(toArray());
	}

	@Override
	public String toString() {
		return ArrayString.toString(toArray());
	}
}
