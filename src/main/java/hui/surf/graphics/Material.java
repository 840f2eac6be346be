/*
 * Wraps a GL program built from one vertex shader and one fragment shader. The constructor
 * registers the material with its renderer through Resource, then attaches both shaders and links
 * them. Renderer calls bind before each indexed draw and unbind after it.
 */
package hui.surf.graphics;

import javax.media.opengl.GL3;

import org.apache.commons.math3.linear.RealMatrix;

public class Material extends Resource
{
	enum CullMode
	{
		FRONT,
		BACK,
		NONE
	}

	private int handle;
	private VertexShader vertexShader;
	private FragmentShader fragmentShader;

	/**
	 * Starts as BACK; the value is only stored and returned here.
	 */
	private CullMode cullMode = CullMode.BACK;
	
	/**
	 * @return the handle
	 */
	public int getHandle()
	{
		return handle;
	}
	
	/**
	 * @return the vertexShader
	 */
	public VertexShader getVertexShader()
	{
		return vertexShader;
	}

	/**
	 * @return the fragmentShader
	 */
	public FragmentShader getFragmentShader()
	{
		return fragmentShader;
	}

	/**
	 * @return the cullMode
	 */
	public CullMode getCullMode()
	{
		return cullMode;
	}

	/**
	 * @param cullMode the cullMode to set
	 */
	public void setCullMode( CullMode cullMode )
	{
		this.cullMode = cullMode;
	}
	
	
	public Material( Renderer renderer, GL3 gl, VertexShader vertexShader, FragmentShader fragmentShader )
	{
		super( renderer );

		this.vertexShader = vertexShader;
		this.fragmentShader = fragmentShader;

		link( gl );
	}

	@Override
	public void Destroy( GL3 gl )
	{
		gl.glDeleteProgram( handle );
	}

	/**
	 * Attaching must come before linking, and validation runs on the linked program held in
	 * handle.
	 */
	private void link( GL3 gl )
	{
		handle = gl.glCreateProgram();
		gl.glAttachShader( handle, vertexShader.getHandle() );
		gl.glAttachShader( handle, fragmentShader.getHandle() );
		gl.glLinkProgram( handle );
		gl.glValidateProgram( handle );
	}

	/**
	 * Makes the program current; the model, view and projection matrices are accepted but not read
	 * by this body.
	 */
	public void bind( GL3 gl, RealMatrix model, RealMatrix view, RealMatrix proj )
	{
		gl.glUseProgram( handle );
	}

	public void unbind()
	{
		
	}
}
