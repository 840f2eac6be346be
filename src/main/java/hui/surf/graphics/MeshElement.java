/*
 * Holds one mesh instance: a resource id that Renderer resolves to a MeshResource, an optional
 * material, and position, scale and yaw/pitch/roll values that getTransform folds into one model
 * matrix. Renderer passes that matrix to the material's bind for each draw.
 */
package hui.surf.graphics;

import org.apache.commons.math3.linear.RealMatrix;

/**
 * Represents a 3d mesh in the scene graph.
 */
public class MeshElement extends Element
{
	private double x, y, z;
	private double sx, sy, sz;
	private double yaw, pitch, roll;

	/**
	 * @return the x
	 */
	public double getX()
	{
		return x;
	}

	/**
	 * @return the y
	 */
	public double getY()
	{
		return y;
	}

	/**
	 * @return the z
	 */
	public double getZ()
	{
		return z;
	}

	/**
	 * @return the sx
	 */
	public double getScaleX()
	{
		return sx;
	}

	/**
	 * @return the sy
	 */
	public double getScaleY()
	{
		return sy;
	}

	/**
	 * @return the sz
	 */
	public double getScaleZ()
	{
		return sz;
	}

	/**
	 * @return the yaw
	 */
	public double getYaw()
	{
		return yaw;
	}

	public double getPitch()
	{
		return pitch;
	}

	/**
	 * @return the roll
	 */
	public double getRoll()
	{
		return roll;
	}
	
	/**
	 * Multiplies scale × rotation × translation; with the row-vector layout of AkuGraphics, a
	 * point is scaled first, then rotated, then moved.
	 */
	public RealMatrix getTransform()
	{
		RealMatrix m;
		m = AkuGraphics.createScale( sx, sy, sz );
		m = m.multiply( AkuGraphics.createRotation( yaw, pitch, roll ) );
		m = m.multiply( AkuGraphics.createTranslation( x, y, z ) );
		return m;
	}

	
	/**
	 * Id that Renderer.getMeshResource looks up when the mesh is drawn.
	 */
	private int resource;


	/**
	 * @return the resource
	 */
	public int getResource()
	{
		return resource;
	}

	/**
	 * Null when the one-argument constructor is used.
	 */
	private Material materialOverride;

	/**
	 * @return the materialOverride
	 */
	public Material getMaterialOverride()
	{
		return materialOverride;
	}

	/**
	 * @param materialOverride the materialOverride to set
	 */
	public void setMaterialOverride( Material materialOverride )
	{
		this.materialOverride = materialOverride;
	}


	public MeshElement( int resource )
	{
		this( resource, null );
	}

	public MeshElement( int resource, Material matOverride )
	{
		this.resource = resource;
		this.materialOverride = matOverride;
	}
}
