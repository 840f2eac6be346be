/*
 * Immutable sprite description: position, rotation, width, height and a texture id, all fixed by
 * the constructor, with no setters. Renderer routes it to drawSprite.
 */
package hui.surf.graphics;

public class SpriteElement extends Element
{
	private double x, y, z;
	private double rotation;
	private double w, h;
	private int texture;
	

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
	 * @return the rotation
	 */
	public double getRotation()
	{
		return rotation;
	}


	/**
	 * @return the w
	 */
	public double getWidth()
	{
		return w;
	}


	/**
	 * @return the h
	 */
	public double getHeight()
	{
		return h;
	}


	/**
	 * @return the texture
	 */
	public int getTexture()
	{
		return texture;
	}


	/**
	 * Arguments follow the field order x, y, z, rotation, width, height, texture.
	 */
	public SpriteElement( double x, double y, double z, double rot, double w, double h, int tex )
	{
		this.x = x;
		this.y = y;
		this.z = z;
		this.rotation = rot;
		this.w = w;
		this.h = h;
		this.texture = tex;
	}

}
