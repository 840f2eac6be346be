/*
 * Base for GL-backed objects; construction adds each one to its renderer, which calls Destroy on
 * all of them when disposing.
 */
package hui.surf.graphics;

import javax.media.opengl.GL3;

public abstract class Resource
{
	private final Renderer renderer;


	/**
	 * @return the renderer
	 */
	public Renderer getRenderer()
	{
		return renderer;
	}


	protected Resource( Renderer renderer )
	{
		this.renderer = renderer;
		renderer.addResource( this );
	}

	public abstract void Destroy( GL3 gl );
}
