/*
 * A VBO whose destroy, bind and unbind bodies are empty; the constructor registers it with the
 * renderer through Resource.
 */
package hui.surf.graphics;

import javax.media.opengl.GL3;

public class StaticVBO extends VBO
{
	public StaticVBO( Renderer renderer )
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
