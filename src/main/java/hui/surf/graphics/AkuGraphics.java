/*
 * Builds 4×4 homogeneous transforms as RealMatrix values: rotations, translation, scale,
 * orthographic and perspective projections, a look-at view and a bias. Matrices are laid out for
 * row vectors multiplied on the left (v × M), so translation sits in the bottom row and, in a
 * product A × B, the transform A applies first. MeshElement and Renderer combine these for each
 * draw.
 */
package hui.surf.graphics;

import ext.gleem.linalg.Vec3d;

import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;

public final class AkuGraphics
{
	public static RealMatrix createRotationX( double angle )
	{
		RealMatrix m = MatrixUtils.createRealMatrix( new double[][]
		{
			{ 1.0,		0.0,			0.0,					0.0 },
			{ 0.0,		Math.cos( angle ),	Math.sin( angle ),		0.0 },
			{ 0.0,		-Math.sin( angle ),	Math.cos( angle ),		0.0 },
			{ 0.0,		0.0,			0.0,					1.0 }
		} );
		return m;
	}
	
	public static RealMatrix createRotationY( double angle )
	{
		RealMatrix m = MatrixUtils.createRealMatrix( new double[][]		
		{
			{  Math.cos( angle ),	0.0,	-Math.sin( angle ),	0.0 },
			{  0.0,				1.0,	0.0,				0.0 },
			{  Math.sin( angle ),	0.0,	Math.cos( angle ),	0.0 },
			{  0.0,				0.0,	0.0,				1.0 }
		} );
		return m;
	}
	
	/**
	 * Angle is in radians; π/2 sends (1,0,0,1) to the first row, (0,1,0,1), turning the x axis
	 * onto y.
	 */
	public static RealMatrix createRotationZ( double angle )
	{
		RealMatrix m = MatrixUtils.createRealMatrix( new double[][]	
		{
			{  Math.cos( angle ),	Math.sin( angle ),	0.0,	0.0 },
			{  -Math.sin(angle ),	Math.cos( angle ),	0.0,	0.0 },
			{  0.0,				0.0,				1.0,	0.0 },
			{  0.0,				0.0,				0.0,	1.0 }
		} );
		return m;
	}
	
	/**
	 * The product Z × Y × X means a row vector is yawed first, then pitched, then rolled.
	 */
	public static RealMatrix createRotation( double yaw, double pitch, double roll )
	{
		RealMatrix m = createRotationZ( yaw );
		m = m.multiply( createRotationY( pitch ) );
		m = m.multiply( createRotationX( roll ) );
		return m;
	}
	
	/**
	 * The origin (0,0,0,1) times this matrix gives its bottom row, (tx,ty,tz,1), so w must be 1
	 * for the shift to apply.
	 */
	public static RealMatrix createTranslation( double tx, double ty, double tz )
	{
		RealMatrix m = MatrixUtils.createRealMatrix( new double[][]
		{
			{ 1.0,	0.0,	0.0,	0.0 },
			{ 0.0,	1.0,	0.0,	0.0 },
			{ 0.0,	0.0,	1.0,	0.0 },
			{ tx,	ty,		tz,		1.0 }
		} );
		return m;
	}
	
	public static RealMatrix createScale( double sx, double sy, double sz )
	{
		RealMatrix m = MatrixUtils.createRealDiagonalMatrix( new double[]
			{ sx, sy, sz, 1.0 } );
		return m;
	}
	
	/**
	 * The z scale is negated, so eye-space z = −n gives (2n − f − n)/(f − n) = −1 and z = −f gives
	 * +1.
	 */
	public static RealMatrix creatOrtho( double l, double r, double b, double t, double n, double f )
	{
		double dy = t - b;
		double dx = r - l;
		double dz = f - n;

		RealMatrix m = MatrixUtils.createRealMatrix( new double[][]
		{
			{ 2.0 / dx,			0,					0,					0 },
			{ 0,				2.0 / dy,			0,					0 },
			{ 0,				0,					-2.0 / dz,			0 },
			{ -( r + l ) / dx,	-( t + b ) / dy,	-( f + n ) / dz,	1 }
		} );
		return m;
	}
	
	/**
	 * Forms the camera basis: z points from t to e, x = up × z and y = z × x. The axes fill the
	 * columns, and the bottom row −(axis · e) sends e to the origin. e must differ from t, and up
	 * must not be parallel to e − t, or a zero-length vector gets normalized.
	 */
	public static RealMatrix createView( Vec3d e, Vec3d t, Vec3d up )
	{
		Vec3d z = e.minus( t );
		z.normalize();
		Vec3d x = up.cross( z );
		x.normalize();
		Vec3d y = z.cross( x );
		y.normalize();
		
		double tx, ty, tz;
		tx = -( x.dot( e ) );
		ty = -( y.dot( e ) );
		tz = -( z.dot( e ) );
	
		RealMatrix m = MatrixUtils.createRealMatrix( new double[][]
		{
			{ x.x(),	y.x(),		z.x(),		0.0 },
			{ x.y(),	y.y(),		z.y(),		0.0 },
			{ x.z(),	y.z(),		z.z(),		0.0 },
			{ tx,		ty,			tz,			1.0 }
		} );
		return m;
	}
	
	/**
	 * fv is the vertical field of view in radians and a is width over height; n = 1, fv = π/2, a =
	 * 2 give t = 1 and r = 2.
	 */
	public static RealMatrix createPerspective( double n, double f, double a, double fv )
	{
		double t = n * Math.tan( fv * 0.5 );
		double r = t * a;
	
		return frustum( -r, r, -t, t, n, f );
	}
	
	/**
	 * The −1 in column 3 sets w' = −z, so the divide by w gives perspective; a symmetric box makes
	 * the row-2 x and y offsets 0.
	 */
	private static RealMatrix frustum( double l, double r, double b, double t, double n, double f )
	{
		double two_n = 2.0 * n;
		double dx = r - l;
		double dy = t - b;
		double dz = f - n;
	
		double[][] mat = new double[4][4];
		mat[0][0] = two_n / dx;
		mat[0][1] = 0.0;
		mat[0][2] = 0.0;
		mat[0][3] = 0.0;

		mat[1][0] = 0.0;
		mat[1][1] = two_n / dy;
		mat[1][2] = 0.0;
		mat[1][3] = 0.0;

		mat[2][0] = ( r + l ) / dx;
		mat[2][1] = ( t + b ) / dy;
		mat[2][2] = ( -f - n ) / dz;
		mat[2][3] = -1.0;

		mat[3][0] = 0.0;
		mat[3][1] = 0.0;
		mat[3][2] = -two_n * f / dz;
		mat[3][3] = 0.0;
		
		RealMatrix m = MatrixUtils.createRealMatrix( mat );
		return m;
	}


	/**
	 * Computes b·v + b on each axis; with b = 0.5, −1 maps to 0 and 1 maps to 1, so [−1,1] becomes
	 * [0,1].
	 */
	public static RealMatrix createBias( double b )
	{
		double scale = b;

		RealMatrix m = MatrixUtils.createRealMatrix( new double[][]
		{
			{ scale,	0.0,	0.0,	0.0 },
			{ 0.0,		scale,	0.0,	0.0 },
			{ 0.0,		0.0,	scale,	0.0 },
			{ scale,	scale,	scale,	1.0 }
		} );
		return m;
	}

}
