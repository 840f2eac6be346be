/*
 * Small replacement for the outside gleem library's bounding sphere (ext.gleem.BSphere), written from its
 * caller (BoardBoundingSphereProvider): only the members it uses.
 */
package ext.gleem;

import ext.gleem.linalg.Vec3f;

/** A sphere given by its centre and radius. */
public class BSphere
{
	private Vec3f mCenter = new Vec3f();
	private float mRadius;

	public void setCenter(Vec3f center)
	{
		mCenter = new Vec3f(center.x(), center.y(), center.z());
	}

	public void setRadius(float radius)
	{
		mRadius = radius;
	}
}
