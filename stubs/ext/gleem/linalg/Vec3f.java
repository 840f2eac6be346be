/*
 * Small replacement for the outside gleem library's 3-component float vector (ext.gleem.linalg.Vec3f),
 * written from its callers in this project: only the members they use.
 */
package ext.gleem.linalg;

/** A 3-component vector of floats. minus, plus and cross return new vectors; the others change this one. */
public class Vec3f
{
	private float x;
	private float y;
	private float z;

	public Vec3f()
	{
	}

	public Vec3f(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public float x() { return x; }
	public float y() { return y; }
	public float z() { return z; }

	public void setX(float x) { this.x = x; }
	public void setZ(float z) { this.z = z; }

	public void set(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public float dot(Vec3f b)
	{
		return x * b.x + y * b.y + z * b.z;
	}

	public float length()
	{
		return (float) Math.sqrt(dot(this));
	}

	/** Scales this vector to unit length; a zero vector stays zero. */
	public void normalize()
	{
		float len = length();
		if (len == 0f)
			return;
		scale(1f / len);
	}

	public void scale(float s)
	{
		x *= s;
		y *= s;
		z *= s;
	}

	public Vec3f plus(Vec3f b)
	{
		return new Vec3f(x + b.x, y + b.y, z + b.z);
	}

	public Vec3f minus(Vec3f b)
	{
		return new Vec3f(x - b.x, y - b.y, z - b.z);
	}

	public Vec3f cross(Vec3f b)
	{
		return new Vec3f(y * b.z - z * b.y, z * b.x - x * b.z, x * b.y - y * b.x);
	}

	@Override
	public String toString()
	{
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
