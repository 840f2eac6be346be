/*
 * Swing panel that owns a GL context, a list of scene elements and a list of GPU resources. JOGL
 * callbacks drive it: init sets depth and cull state, display clears and draws every element in
 * insertion order, and dispose destroys every registered resource. A mesh is drawn by resolving
 * its resource id, binding that resource's material with the model, view and projection matrices,
 * then issuing an indexed draw.
 */
package hui.surf.graphics;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL2;
import javax.media.opengl.GL3;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.awt.GLJPanel;
import javax.swing.JFrame;

import org.apache.commons.math3.linear.RealMatrix;

/**
 * Use an instance of this class to render scenes and to manage resources.
 * A Renderer can be added to any Swing/AWT layout.
 */
public class Renderer extends GLJPanel
{
	private RealMatrix viewMatrix;
	private RealMatrix projMatrix;

	/**
	 * Filled by the Resource constructor, so every resource created with this renderer is
	 * destroyed on dispose.
	 */
	private final List< Resource > resources = new ArrayList< Resource >();	
	private final List< Element > elements = new ArrayList< Element >();

	
	public void addElement( Element el )
	{
		elements.add( el );
	}

	public void removeElement( Element el )
	{
		elements.remove( el );
	}
	
	public MeshResource getMeshResource( int meshId )
	{
		return null;
	}

	
	public void addResource( Resource res )
	{
		resources.add( res );
	}
	

	public Renderer()
	{
		setPreferredSize( new Dimension( 800, 600 ) );

		super.addGLEventListener( new GLEventListener()
		{
			@Override
			public void reshape( GLAutoDrawable arg0, int arg1, int arg2, int arg3, int arg4 )
			{
			}
			
			@Override
			public void init( GLAutoDrawable arg0 )
			{
				Renderer.this.init();
			}
			
			@Override
			public void dispose( GLAutoDrawable arg0 )
			{
				GL3 gl = arg0.getContext().getGL().getGL3();
				
				for( Resource res : resources )
				{
					res.Destroy( gl );
				}
			}
			
			@Override
			public void display( GLAutoDrawable arg0 )
			{
				update( 0 );
			}
		} );
	}

	private void init()
	{
		getGL().glEnable( GL2.GL_DEPTH_TEST );
		getGL().glEnable( GL2.GL_CULL_FACE );
		getGL().glCullFace( GL2.GL_BACK );
		getGL().glClearColor( 0.25f, 0.25f, 0.5f, 1.0f );
		// Depth is cleared to 0 and tested with GREATER, so a fragment passes only when its depth
		// exceeds the stored value.
		getGL().glClearDepth( 0 );
		getGL().glDepthFunc( GL2.GL_GREATER );
	}
	
	/**
	 * Redraws the scene's elements.
	 * @param dt timestep since last update.
	 */
	public void update( double dt )
	{
		draw( dt );
	}

	private void draw( double dt )
	{
		getGL().glClear( GL2.GL_COLOR_BUFFER_BIT | GL2.GL_DEPTH_BUFFER_BIT );
		
		for ( Element el : elements )
		{
			drawElement( el );
		}
	}



	/**
	 * Checks the types in order: mesh, text, sprite. Any other Element subclass draws nothing.
	 */
	private void drawElement( Element el )
	{
		MeshElement mesh = el instanceof MeshElement ? (MeshElement)el : null;
		if ( mesh != null )
		{
			drawMesh( mesh );
			return;
		}

		TextElement text = el instanceof TextElement ? (TextElement)el : null;
		if ( text != null )
		{
			drawText( text );
			return;
		}
		
		SpriteElement sprite = el instanceof SpriteElement ? (SpriteElement)el : null;
		if ( sprite != null )
		{
			drawSprite( sprite );
			return;
		}
	}

	private void drawMesh( MeshElement mesh )
	{
		MeshResource res = getMeshResource( mesh.getResource() );
		
		int mode = GL2.GL_TRIANGLES;
		if ( res.getPrimType() != null )
		switch( res.getPrimType() )
		{
		case LINES:
			mode = GL2.GL_LINES;
			break;
		case POINTS:
			mode = GL2.GL_POINTS;
			break;
		// Any unmatched type falls through to triangles.
		default:
		case TRIANGLES:
			mode = GL2.GL_TRIANGLES;
			break;

		}		

		GL3 gl = getGL().getGL3();
		res.getMaterial().bind( gl, mesh.getTransform(), viewMatrix, projMatrix );
		// Draws triangleCount × 3 indices whatever the primitive type. The offset is in bytes, 4
		// per unsigned int, so startIndex 10 begins 40 bytes in; baseVertex is added to each
		// fetched index.
		gl.glDrawElementsBaseVertex( mode, res.getTriangleCount() * 3, GL3.GL_UNSIGNED_INT, res.getStartIndex() * 4, res.getBaseVertex() );
		res.getMaterial().unbind();
	}
	
	private void drawText( TextElement text )
	{
	}
	
	private void drawSprite( SpriteElement sprite )
	{
	}
	


	
	
	
	/**
	 * Shows one renderer in a packed window sized from its 800×600 preferred size.
	 */
	public static void main(String[] args)
	{
		JFrame frame = new JFrame( "Renderer Test" );
		frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );

		frame.add( new Renderer() );
		
		frame.pack();
		frame.setVisible( true );
	}

}
