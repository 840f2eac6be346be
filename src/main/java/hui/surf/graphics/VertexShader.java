/*
 * Compiles GLSL source into a GL vertex shader at construction and keeps the context and the
 * resulting handle for Material to attach. The handle is -1 if compilation fails, and in that case
 * the compiler log is printed to standard output.
 */
package hui.surf.graphics;

import hui.surf.core.Aku;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import javax.media.opengl.GL2;

public class VertexShader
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


	public VertexShader( String glsl, GL2 context )
	{
		gl = context;

		handle = initShader( glsl );
	}


	/**
	 * Create, set source, compile, then read the status; on failure the shader is deleted before
	 * -1 is returned.
	 */
	private int initShader( String glsl )
	{
		IntBuffer intBuffer = IntBuffer.allocate( 1 );

		int shader = gl.glCreateShader( GL2.GL_VERTEX_SHADER );
		gl.glShaderSource( shader, 1, new String[] { glsl }, null );
		gl.glCompileShader( shader );

		gl.glGetShaderiv( shader, GL2.GL_COMPILE_STATUS, intBuffer );
		if ( intBuffer.get( 0 ) == GL2.GL_FALSE )
		{
			IntBuffer infoLogLength = IntBuffer.allocate( 1 );
			gl.glGetShaderiv( shader, GL2.GL_INFO_LOG_LENGTH, infoLogLength );

			// Sized from GL_INFO_LOG_LENGTH, which includes the terminating null character.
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
	 * Deletes the shader through the context stored by the constructor, when that context is
	 * current on the calling thread.
	 */
	@Override
	public void finalize()
	{
		if ( handle != -1 && gl.getContext().isCurrent() )
			gl.glDeleteShader( handle );
	}
}
