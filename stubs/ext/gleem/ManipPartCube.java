/*
 * Small replacement for the outside gleem library's cube handle (ext.gleem.ManipPartCube), written from
 * its callers (CurvePointManip installs one as the geometry of each point manip).
 */
package ext.gleem;

import ext.gleem.linalg.Vec3f;

import javax.media.opengl.GL2;

/** An axis-aligned box around the manip's position, drawn with fixed-function GL and picked with a ray. */
public class ManipPartCube extends ManipPart
{
	private Vec3f mCenter = new Vec3f();
	private Vec3f mHalfSize = new Vec3f(1, 1, 1);

	@Override
	public void setTransform(Vec3f center, Vec3f halfSize)
	{
		mCenter = new Vec3f(center.x(), center.y(), center.z());
		mHalfSize = new Vec3f(Math.abs(halfSize.x()), Math.abs(halfSize.y()), Math.abs(halfSize.z()));
	}

	@Override
	public void render(GL2 gl, boolean highlighted)
	{
		float[] lo = { mCenter.x() - mHalfSize.x(), mCenter.y() - mHalfSize.y(), mCenter.z() - mHalfSize.z() };
		float[] hi = { mCenter.x() + mHalfSize.x(), mCenter.y() + mHalfSize.y(), mCenter.z() + mHalfSize.z() };

		if (highlighted)
			gl.glColor4f(1f, 0.2f, 0.2f, 1f);
		else
			gl.glColor4f(1f, 0.85f, 0f, 1f);

		gl.glBegin(GL2.GL_QUADS);
		// two faces per axis: the corners of each face, one coordinate held at lo or hi
		for (int axis = 0; axis < 3; axis++)
		{
			int a = (axis + 1) % 3;
			int b = (axis + 2) % 3;
			for (float[] side : new float[][] { lo, hi })
			{
				float[] n = new float[3];
				n[axis] = side == lo ? -1f : 1f;
				gl.glNormal3f(n[0], n[1], n[2]);
				float[][] corners = { { lo[a], lo[b] }, { hi[a], lo[b] }, { hi[a], hi[b] }, { lo[a], hi[b] } };
				for (float[] c : corners)
				{
					float[] v = new float[3];
					v[axis] = side[axis];
					v[a] = c[0];
					v[b] = c[1];
					gl.glVertex3f(v[0], v[1], v[2]);
				}
			}
		}
		gl.glEnd();
	}

	/** Slab test of the ray against the box. */
	@Override
	public float intersectRay(Vec3f rayOrigin, Vec3f rayDirection)
	{
		float[] o = { rayOrigin.x(), rayOrigin.y(), rayOrigin.z() };
		float[] d = { rayDirection.x(), rayDirection.y(), rayDirection.z() };
		float[] c = { mCenter.x(), mCenter.y(), mCenter.z() };
		float[] h = { mHalfSize.x(), mHalfSize.y(), mHalfSize.z() };

		float tNear = Float.NEGATIVE_INFINITY;
		float tFar = Float.POSITIVE_INFINITY;
		for (int i = 0; i < 3; i++)
		{
			float lo = c[i] - h[i];
			float hi = c[i] + h[i];
			if (d[i] == 0f)
			{
				if (o[i] < lo || o[i] > hi)
					return -1f;
				continue;
			}
			float t1 = (lo - o[i]) / d[i];
			float t2 = (hi - o[i]) / d[i];
			tNear = Math.max(tNear, Math.min(t1, t2));
			tFar = Math.min(tFar, Math.max(t1, t2));
		}
		if (tNear > tFar || tFar < 0f)
			return -1f;
		return tNear >= 0f ? tNear : 0f;
	}
}
