/*
 * The semicircular ("New Blade") cutter edge: the blade's edge is rounded across its thickness with radius
 * EDGE_RADIUS (half the 1.2 cm default thickness of such a blade). Where the board surface slopes along x,
 * the rounded edge touches it off the blade's plane, so the tool must move along x and in towards the
 * surface; corrections gives those two amounts for one step of the tool path.
 */
package hui.surf.board;

public class Blade {

	/** Radius of the rounded edge, cm. */
	public static final double EDGE_RADIUS = 0.6;

	public Blade() {
	}

	/**
	 * @param dx		- step of the path along x
	 * @param dy		- step of the path in y (width)
	 * @param dz		- step of the path in z (height)
	 * @param angle		- angle (radians) of the blade's direction in the y-z plane: the tool sits at
	 * 					  (cos(angle), sin(angle)) times the blade radius from the surface
	 * @return {xCorrection, radiusCorrection}: the shift of the tool along x, and how much less than
	 * 					  the blade radius the tool sits from the surface in the y-z plane
	 */
	public double[] corrections(double dx, double dy, double dz, double angle) {
		// rise of the surface along the blade's direction over the step
		double rise = dy * Math.cos(angle) + dz * Math.sin(angle);
		double len = Math.sqrt(dx * dx + rise * rise);
		if (len == 0)
			return new double[] { 0, 0 };
		// x part of the surface normal, which is perpendicular to the step
		double nx = -rise / len;
		double xCorrection = EDGE_RADIUS * nx;
		double radiusCorrection = EDGE_RADIUS * (1 - Math.sqrt(1 - nx * nx));
		return new double[] { xCorrection, radiusCorrection };
	}
}
