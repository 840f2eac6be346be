/*
 * Small replacement for the outside gleem library's two-axis translation manipulator
 * (ext.gleem.Translate2Manip), written from its callers (CurvePointManip extends it, ThreeDEditor sets its
 * scale).
 */
package ext.gleem;

import ext.gleem.linalg.Vec3f;

import javax.media.opengl.GL2;

/**
 * A handle at a translation that is dragged in the plane through it with the given normal: the point
 * where the mouse ray meets that plane moves the handle, keeping the offset it had from the handle
 * when the drag started.
 */
public class Translate2Manip extends Manip
{
	private Vec3f mTranslation = new Vec3f();
	private Vec3f mNormal = new Vec3f(0, 0, 1);
	private Vec3f mScale = new Vec3f(1, 1, 1);
	private ManipPart mGeometry = new ManipPartCube();

	private boolean mActive = false;
	private Vec3f mDragOffset = new Vec3f();

	public void setTranslation(Vec3f translation)
	{
		mTranslation = new Vec3f(translation.x(), translation.y(), translation.z());
		recalc();
	}

	public Vec3f getTranslation()
	{
		return new Vec3f(mTranslation.x(), mTranslation.y(), mTranslation.z());
	}

	/** The normal of the drag plane. */
	public void setNormal(Vec3f normal)
	{
		mNormal = new Vec3f(normal.x(), normal.y(), normal.z());
		mNormal.normalize();
	}

	/** Half size of the handle along each axis. */
	public void setScale(Vec3f scale)
	{
		mScale = new Vec3f(scale.x(), scale.y(), scale.z());
		recalc();
	}

	public void replaceGeometry(ManipPart geometry)
	{
		mGeometry = geometry;
		recalc();
	}

	/** Places the geometry at the current translation and scale. */
	protected void recalc()
	{
		mGeometry.setTransform(mTranslation, mScale);
	}

	@Override
	public void render(GL2 gl)
	{
		mGeometry.render(gl, mActive);
	}

	@Override
	public float intersectRay(Vec3f rayOrigin, Vec3f rayDirection)
	{
		return mGeometry.intersectRay(rayOrigin, rayDirection);
	}

	@Override
	public void makeActive(Vec3f rayOrigin, Vec3f rayDirection)
	{
		mActive = true;
		Vec3f hit = intersectPlane(rayOrigin, rayDirection);
		mDragOffset = hit == null ? new Vec3f() : mTranslation.minus(hit);
	}

	@Override
	public void drag(Vec3f rayOrigin, Vec3f rayDirection)
	{
		Vec3f hit = intersectPlane(rayOrigin, rayDirection);
		if (hit == null)
			return; // the ray runs along the plane
		mTranslation = hit.plus(mDragOffset);
		recalc();
		fireMotion();
	}

	@Override
	public void makeInactive()
	{
		mActive = false;
		fireDragFinished();
	}

	/** Where the ray meets the drag plane, or null when it runs parallel to it. */
	private Vec3f intersectPlane(Vec3f rayOrigin, Vec3f rayDirection)
	{
		float denom = rayDirection.dot(mNormal);
		if (Math.abs(denom) < 1e-6f)
			return null;
		float t = mTranslation.minus(rayOrigin).dot(mNormal) / denom;
		Vec3f step = new Vec3f(rayDirection.x(), rayDirection.y(), rayDirection.z());
		step.scale(t);
		return rayOrigin.plus(step);
	}
}
