/*
 * A VBO whose destroy, bind and unbind bodies are empty; constructing one registers it with the
 * given renderer.
 */
package hui.surf.graphics;

import javax.media.opengl.GL3;

public class DynamicVBO extends VBO
{
	public DynamicVBO( Renderer renderer )
	{
		super( renderer );
	}

	@Override
	public void Destroy( GL3 gl )
	{
	}
	
	@Override
	public void Bind( GL3 gl )
	{
	}

	@Override
	public void Unbind( GL3 gl )
	{
	}
}
