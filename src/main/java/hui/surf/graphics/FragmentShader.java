/*
 * Compiles GLSL source into a GL fragment shader when constructed and keeps both the GL context
 * and the resulting handle, which Material attaches to its program. If compilation fails, the
 * handle is left at -1 and the compiler log goes to standard output.
 */
package hui.surf.graphics;

import hui.surf.core.Aku;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import javax.media.opengl.GL2;

public class FragmentShader
{
	private GL2 gl;
	private int handle;

	/**
	 * @return the handle
	 */
	public int getHandle()
	{
		return handle;
	}


	public FragmentShader( String glsl, GL2 context )
	{
		gl = context;
	
		handle = initShader( glsl );
	}


	/**
	 * The steps run in order: create, set source, compile, then read the status. On failure the
	 * shader is deleted before -1 is returned.
	 */
	private int initShader( String glsl )
	{
		IntBuffer intBuffer = IntBuffer.allocate( 1 );

		int shader = gl.glCreateShader( GL2.GL_FRAGMENT_SHADER );
		gl.glShaderSource( shader, 1, new String[] { glsl }, null );
		gl.glCompileShader( shader );

		gl.glGetShaderiv( shader, GL2.GL_COMPILE_STATUS, intBuffer );
		if ( intBuffer.get( 0 ) == GL2.GL_FALSE )
		{
			IntBuffer infoLogLength = IntBuffer.allocate( 1 );
			gl.glGetShaderiv( shader, GL2.GL_INFO_LOG_LENGTH, infoLogLength );

			// The buffer is sized from GL_INFO_LOG_LENGTH, which counts the terminating null
			// character.
			ByteBuffer bufferInfoLog = ByteBuffer.allocateDirect( infoLogLength.get( 0 ) );
			gl.glGetShaderInfoLog( shader, infoLogLength.get( 0 ), null, bufferInfoLog );

			try
			{
				for ( int i = 0; i < infoLogLength.get( 0 ); i++ )
				{
					// the info log holds one byte per character
					System.out.print( (char)bufferInfoLog.get( i ) );
				}
			}
			catch ( Exception e )
			{
				Aku.trace( e  );
				e.printStackTrace();
			}

			gl.glDeleteShader( shader );
			return -1;
		}

		return shader;
	}
	

	/**
	 * Deletes the shader through the context captured by the constructor, only when that context
	 * is current on the calling thread and the shader compiled.
	 */
	@Override
	public void finalize()
	{
		if ( handle != -1 && gl.getContext().isCurrent() )
		{
			gl.glDeleteShader( handle );
		}
	}
}
