/*
 * Small replacement for the outside gleem library's 3-component double vector (ext.gleem.linalg.Vec3d),
 * written from its callers in this project: only the members they use.
 */
package ext.gleem.linalg;

/**
 * A 3-component vector of doubles. copy, minus, plus, cross and times return new vectors; sub,
 * normalize and the setters change this one.
 */
public class Vec3d
{
	private double x;
	private double y;
	private double z;

	public Vec3d()
	{
	}

	public Vec3d(double x, double y, double z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double x() { return x; }
	public double y() { return y; }
	public double z() { return z; }

	public void setX(double x) { this.x = x; }
	public void setY(double y) { this.y = y; }
	public void setZ(double z) { this.z = z; }

	public Vec3d copy()
	{
		return new Vec3d(x, y, z);
	}

	public double dot(Vec3d b)
	{
		return x * b.x + y * b.y + z * b.z;
	}

	public double length()
	{
		return Math.sqrt(dot(this));
	}

	/** Scales this vector to unit length; a zero vector stays zero. */
	public void normalize()
	{
		double len = length();
		if (len == 0.0)
			return;
		x /= len;
		y /= len;
		z /= len;
	}

	/** this = this - b */
	public void sub(Vec3d b)
	{
		sub(this, b);
	}

	/** this = a - b */
	public void sub(Vec3d a, Vec3d b)
	{
		double nx = a.x - b.x;
		double ny = a.y - b.y;
		double nz = a.z - b.z;
		x = nx;
		y = ny;
		z = nz;
	}

	public Vec3d plus(Vec3d b)
	{
		return new Vec3d(x + b.x, y + b.y, z + b.z);
	}

	public Vec3d minus(Vec3d b)
	{
		return new Vec3d(x - b.x, y - b.y, z - b.z);
	}

	public Vec3d times(double s)
	{
		return new Vec3d(x * s, y * s, z * s);
	}

	public Vec3d cross(Vec3d b)
	{
		return new Vec3d(y * b.z - z * b.y, z * b.x - x * b.z, x * b.y - y * b.x);
	}

	@Override
	public String toString()
	{
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
