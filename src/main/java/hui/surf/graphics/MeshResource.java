/*
 * Describes one draw range inside shared index and vertex buffers: where its indices start, the
 * offset added to every index, how many triangles to draw, and which material and primitive type
 * to use. Renderer reads these fields to issue a single glDrawElementsBaseVertex call.
 */
package hui.surf.graphics;

public class MeshResource
{
	public enum PrimType
	{
		TRIANGLES,
		LINES,
		POINTS
	}


	
	private int baseVertex;
	private int startIndex;
	private int triangleCount;

	private Material material;
	/**
	 * Null until setPrimType is called; Renderer switches on this value, and a switch on a null
	 * enum throws NullPointerException.
	 */
	private PrimType primType;

	
	/**
	 * @return the baseVertex
	 */
	public int getBaseVertex()
	{
		return baseVertex;
	}

	/**
	 * @return the startIndex
	 */
	public int getStartIndex()
	{
		return startIndex;
	}

	
	/**
	 * @return the triangleCount
	 */
	public int getTriangleCount()
	{
		return triangleCount;
	}

	/**
	 * @return the material
	 */
	public Material getMaterial()
	{
		return material;
	}

	/**
	 * @return the primType
	 */
	public PrimType getPrimType()
	{
		return primType;
	}

	/**
	 * @param primType the primType to set
	 */
	public void setPrimType( PrimType primType )
	{
		this.primType = primType;
	}


	public MeshResource( int baseVertex, int startIndex, int triangleCount, Material material )
	{
		this.baseVertex = baseVertex;
		this.startIndex = startIndex;
		this.triangleCount = triangleCount;
		this.material = material;
	}

}
