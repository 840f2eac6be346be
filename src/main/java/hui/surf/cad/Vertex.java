/*
 * Pairs a mesh point's position and normal; shouldWeldWith matches vertices within 0.00001 in
 * position whose normals' dot product reaches 0.99999.
 */
package hui.surf.cad;

import ext.gleem.linalg.Vec3d;

/**
 * Vertex con posicion y normal 
 * 
 */
public final class Vertex
{
	public Vec3d pos;
	public Vec3d norm;

	public boolean shouldWeldWith( Vertex obj) 
	{
		Vec3d v0 = new Vec3d();
		v0.sub( this.pos, obj.pos);
		
		if (v0.length() > 0.00001) 
			return false; 

		if ((norm.dot( obj.norm)) < 0.99999) 
			return false; 

		return true;
	}

	public Vertex(Vec3d pos, Vec3d normal)
	{
		this.pos = pos;
		this.norm = normal;
	}
}
