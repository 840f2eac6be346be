/*
 * Holds a board's outline, deck and bottom curves as flat lists of floats and draws them as cubic
 * Bezier paths. Points come either from a BoardShape through the constructor or from a text file
 * through loadFile. Each curve point takes six entries in a row: main x and y, then first control
 * x and y, then second control x and y. getLength, getWidth and getMaxRocker scan only the main
 * points, and the paint methods join each point to the next, so every list is read as a whole
 * multiple of six.
 */
package ext.print;

import hui.surf.board.BoardShape;
import hui.surf.core.Aku;
import hui.surf.geom.CurvePoint;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Brd
{
	/**
	 * Outline curve, stored as one half only: paintOutline mirrors it across y = 0 and getWidth
	 * doubles its widest y.
	 */
	ArrayList mOutlinePoints = new ArrayList();
	ArrayList mDeckPoints = new ArrayList();
	ArrayList mBottomPoints = new ArrayList();
	
	/**
	 * Constructor
	 */
	public 
	Brd()
	{

	}
	
	public 
	Brd( BoardShape pBoardShape )
	{
		this();
		// The lists start out empty here, so each ends up holding exactly six Floats per point of
		// its source curve.
		loadPoints( pBoardShape.getOutline().getPoints(), mOutlinePoints );
		loadPoints( pBoardShape.getTopProfile().getPoints(), mDeckPoints );
		loadPoints( pBoardShape.getBottomProfile().getPoints(), mBottomPoints );
	}
	
	
	/**
	 * Appends and never clears: for every CurvePoint it adds the main, control1 and control2
	 * coordinates, x before y, so point n occupies indexes 6n to 6n+5.
	 */
	private void
	loadPoints( List pPointList, List pRawPointList )
	{
		CurvePoint cp;
		for( Iterator par = pPointList.iterator(); par.hasNext(); )
		{
			cp = (CurvePoint) par.next();
			pRawPointList.add( new Float( cp.getMain().getX() ) );
			pRawPointList.add( new Float( cp.getMain().getY() ) );
			pRawPointList.add( new Float( cp.getControl1().getX() ) );
			pRawPointList.add( new Float( cp.getControl1().getY() ) );
			pRawPointList.add( new Float( cp.getControl2().getX() ) );
			pRawPointList.add( new Float( cp.getControl2().getY() ) );
		}
	}
	
	
	public void
	loadFile( String pFileName )
	{
		// Clearing first means a load replaces, rather than extends, whatever the constructor or
		// an earlier load put in.
		mOutlinePoints.clear();
		mDeckPoints.clear();
		mBottomPoints.clear();

		BufferedReader in = null;
		try
		{
			//open file
			in = new BufferedReader( new FileReader( pFileName ) );
			while( in.ready() )
			{
				//read a line
				ArrayList targetlist = null;
				// A section starts with a line beginning p32 (outline), p33 (deck) or p34
				// (bottom); any other line leaves targetlist null and is skipped.
				String line = in.readLine();
				
				//determine what the line is for
				if( line.startsWith( "p32" ) )
				{
					targetlist = mOutlinePoints;
				}
				else if( line.startsWith( "p33" ) )
				{
					targetlist = mDeckPoints;
				}
				else if( line.startsWith( "p34" ) )
				{
					targetlist = mBottomPoints;
				}

				//if it's for us, read the point
				if( targetlist != null )
				{
					//read all the ponts
					for( line = in.readLine(); line.startsWith( "(cp" ); line = in.readLine() )
					{
						//read 6 points
						//all comma delimited but the last
						int ptend = 0;
						// Each point line holds six comma-separated numbers inside brackets; for a
						// line like (cp [1,2,3,4,5,6] parsing starts just after '[' and, for the
						// sixth number only, stops at ']' instead of a comma.
						int ptstart = line.indexOf( '[' ) + 1;
						for( int i = 0; i < 6; i++ )
						{
							if( i == 5 )
							{
								ptend = line.indexOf( ']', ptstart );
							}
							else
							{
								ptend = line.indexOf( ',', ptstart );
							}
							
							//convert to point
							Float pt = Float.valueOf( line.substring( ptstart, ptend ) );
							targetlist.add( pt );
							// Skipping the delimiter just found makes the next search start at the
							// following number.
							ptstart = ptend + 1;
						}
					}
				}
			}
		}
		catch( IOException e )
		{
			// A read failure is reported but not rethrown, so the lists keep whatever was parsed
			// before it.
			Aku.trace( e );
			e.printStackTrace();
		}
		finally
		{
			if( in != null )
			{
				try
				{
					in.close();
				}
				catch( IOException e )
				{
					Aku.trace( e );
				}
			}
		}
		
	}


	public float
	getLength()
	{
		// Largest main-point x of the outline; starting at zero means an outline lying entirely at
		// negative x yields 0.
		float maxnose = 0;
		for( int i = 0; i < mOutlinePoints.size() / 6; i++ )
		{
			Float val = (Float) mOutlinePoints.get( ( i * 6 ) + 0 );
			if( val.floatValue() > maxnose )
			{
				maxnose = val.floatValue();
			}
		}
		
		return maxnose;
	}


	public float
	getWidth()
	{
		// Largest main-point y of the outline, which is the half-width and is doubled below; a
		// widest y of 11 gives 22.
		float width = 0;
		for( int i = 0; i < mOutlinePoints.size() / 6; i++ )
		{
			Float val = (Float) mOutlinePoints.get( ( i * 6 ) + 1 );
			if( val.floatValue() > width )
			{
				width = val.floatValue();
			}
		}
		
		//return full (2x) width
		return width * 2;
	}


	public float
	getMaxRocker()
	{
		// Highest main-point y over both the deck and bottom profiles, floored at 0 like
		// getLength.
		float maxrocker = 0;
		for( int i = 0; i < mDeckPoints.size() / 6; i++ )
		{
			Float val = (Float) mDeckPoints.get( ( i * 6 ) + 1 );
			if( val.floatValue() > maxrocker )
			{
				maxrocker = val.floatValue();
			}
		}
		for( int i = 0; i < mBottomPoints.size() / 6; i++ )
		{
			Float val = (Float) mBottomPoints.get( ( i * 6 ) + 1 );
			if( val.floatValue() > maxrocker )
			{
				maxrocker = val.floatValue();
			}
		}
		
		return maxrocker;
	}


	public void
	paintOutline( Graphics2D pG2d, double pX, double pY, double pScale )
	{
		// At least two points (12 floats) are needed to form one segment.
		if( mOutlinePoints.size() < 12 )
		{
			return;
		}

		pG2d.setColor( new Color( 0, 0, 0 ) );
		// Width is divided by the scale applied below, so after scaling the stroke comes out 2
		// units wide in the caller's space; at scale 4 the path stroke is 0.5.
		pG2d.setStroke( new BasicStroke( 2 / (float) pScale ) );

		GeneralPath outline = new GeneralPath( GeneralPath.WIND_NON_ZERO );
		GeneralPath innerOutline = new GeneralPath( GeneralPath.WIND_NON_ZERO );

		//start
		float x = ( (Float) mOutlinePoints.get( 0 ) ).floatValue();
		float y = ( (Float) mOutlinePoints.get( 1 ) ).floatValue();
		outline.moveTo( x, y );
		innerOutline.moveTo( x, -y );
		
		//draw outline, mirrored for the other half
		for( int i = 0; i < mOutlinePoints.size() / 6 - 1; i++ )
		{
			// Segment i runs from point i to point i+1, using point i's second control (entries 4
			// and 5) and point i+1's first control (entries 2 and 3).
			float c1x = ( (Float) mOutlinePoints.get( ( i * 6 ) + 4 ) ).floatValue();
			float c1y = ( (Float) mOutlinePoints.get( ( i * 6 ) + 5 ) ).floatValue();
			float c2x = ( (Float) mOutlinePoints.get( ( ( i + 1 ) * 6 ) + 2 ) ).floatValue();
			float c2y = ( (Float) mOutlinePoints.get( ( ( i + 1 ) * 6 ) + 3 ) ).floatValue();
			x = ( (Float) mOutlinePoints.get( ( ( i + 1 ) * 6 ) + 0 ) ).floatValue();
			y = ( (Float) mOutlinePoints.get( ( ( i + 1 ) * 6 ) + 1 ) ).floatValue();

			outline.curveTo( c1x, c1y, c2x, c2y, x, y );
			// Same segment with every y negated, giving the mirrored half of the outline.
			innerOutline.curveTo( c1x, -c1y, c2x, -c2y, x, -y );
		}
		
		AffineTransform at = new AffineTransform();
		
		//translate
		at.setToTranslation( pX, pY );
		// Translation is applied before scale, so pX and pY are in the caller's units while curve
		// coordinates are multiplied by pScale: point (10, 5) with pX 100, pY 50 and scale 2 lands
		// at (120, 60). The transform stays on pG2d after return.
		pG2d.transform( at );

		//scale
		at.setToScale( pScale, pScale );
		pG2d.transform( at );
		
		pG2d.draw( outline );
		pG2d.draw( innerOutline );
	}


	public void
	paintProfile( Graphics2D pG2d, double pX, double pY, double pScale )
	{
		// Nothing is drawn unless the deck has at least two points.
		if( mDeckPoints.size() < 12 )
		{
			return;
		}

		pG2d.setColor( new Color( 0, 0, 0 ) );
		pG2d.setStroke( new BasicStroke( 2 / (float) pScale ) );

		GeneralPath deckline = new GeneralPath( GeneralPath.WIND_NON_ZERO );
		
		//start
		deckline.moveTo( ( (Float) mDeckPoints.get( 0 ) ).floatValue(), ( (Float) mDeckPoints.get( 1 ) ).floatValue() );

		//draw deck line
		for( int i = 0; i < mDeckPoints.size() / 6 - 1; i++ )
		{
			deckline.curveTo( ( (Float) mDeckPoints.get( ( i * 6 ) + 4 ) ).floatValue(), 
			                  ( (Float) mDeckPoints.get( ( i * 6 ) + 5 ) ).floatValue(), 
			                  ( (Float) mDeckPoints.get( ( ( i + 1 ) * 6 ) + 2 ) ).floatValue(), 
			                  ( (Float) mDeckPoints.get( ( ( i + 1 ) * 6 ) + 3 ) ).floatValue(),
			                  ( (Float) mDeckPoints.get( ( ( i + 1 ) * 6 ) + 0 ) ).floatValue(), 
			                  ( (Float) mDeckPoints.get( ( ( i + 1 ) * 6 ) + 1 ) ).floatValue() );
		}

		// The bottom profile is built the same way from its own list and is drawn without
		// mirroring.
		GeneralPath bottomline = new GeneralPath( GeneralPath.WIND_NON_ZERO );
		
		//start
		if( mBottomPoints.size() >= 6 )
		{
			bottomline.moveTo( ( (Float) mBottomPoints.get( 0 ) ).floatValue(), ( (Float) mBottomPoints.get( 1 ) ).floatValue() );
		}

		//draw bottom line
		for( int i = 0; i < mBottomPoints.size() / 6 - 1; i++ )
		{
			bottomline.curveTo( ( (Float) mBottomPoints.get( ( i * 6 ) + 4 ) ).floatValue(), 
			                  ( (Float) mBottomPoints.get( ( i * 6 ) + 5 ) ).floatValue(), 
			                  ( (Float) mBottomPoints.get( ( ( i + 1 ) * 6 ) + 2 ) ).floatValue(), 
				  ( (Float) mBottomPoints.get( ( ( i + 1 ) * 6 ) + 3 ) ).floatValue(),
			                  ( (Float) mBottomPoints.get( ( ( i + 1 ) * 6 ) + 0 ) ).floatValue(), 
			                  ( (Float) mBottomPoints.get( ( ( i + 1 ) * 6 ) + 1 ) ).floatValue() );
		}

		
		AffineTransform at = new AffineTransform();
		
		//translate
		at.setToTranslation( pX, pY );
		// Same translate-then-scale order as paintOutline, and also left on pG2d.
		pG2d.transform( at );

		//scale
		at.setToScale( pScale, pScale );
		pG2d.transform( at );
		
		pG2d.draw( deckline );
		pG2d.draw( bottomline );
	}


}
