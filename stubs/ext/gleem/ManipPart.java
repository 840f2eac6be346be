/*
 * Small replacement for the outside gleem library's manipulator geometry (ext.gleem.ManipPart), written
 * from its callers: Translate2Manip.replaceGeometry takes one (a ManipPartCube in CurvePointManip).
 */
package ext.gleem;

import ext.gleem.linalg.Vec3f;

import javax.media.opengl.GL2;

/** The drawn and picked shape of a manip. */
public abstract class ManipPart
{
	/** Places the part: its centre and its half size along each axis. */
	public abstract void setTransform(Vec3f center, Vec3f halfSize);

	public abstract void render(GL2 gl, boolean highlighted);

	/** Distance along the ray (unit direction) to the first hit, or a negative value when it misses. */
	public abstract float intersectRay(Vec3f rayOrigin, Vec3f rayDirection);
}
