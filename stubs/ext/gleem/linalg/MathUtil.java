/*
 * Small replacement for the outside gleem library's math helpers (ext.gleem.linalg.MathUtil), written
 * from its callers in this project: only makePerpendicular, which ThreeDEditor uses to pan the camera.
 */
package ext.gleem.linalg;

public class MathUtil
{
	/**
	 * Writes into dest a vector perpendicular to src: (-y, x, 0), which lies in the horizontal (z-up)
	 * plane, or (z, 0, 0) when src points straight up or down. Returns false, leaving dest unchanged,
	 * when src is the zero vector.
	 */
	public static boolean makePerpendicular(Vec3f src, Vec3f dest)
	{
		if (src.x() == 0f && src.y() == 0f)
		{
			if (src.z() == 0f)
				return false;
			dest.set(src.z(), 0f, 0f);
			return true;
		}
		dest.set(-src.y(), src.x(), 0f);
		return true;
	}
}
