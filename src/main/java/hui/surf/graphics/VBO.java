/*
 * Resource base that adds Bind and Unbind for subclasses; constructing one still registers it with
 * the renderer.
 */
package hui.surf.graphics;

import javax.media.opengl.GL3;

/**
 * Base class for all vertex buffer objects.
 */
public abstract class VBO extends Resource
{
	protected VBO( Renderer renderer )
	{
		super( renderer );
	}

	public abstract void Bind( GL3 gl );
	public abstract void Unbind( GL3 gl );
}
