/*
 * Treats a board as a surface over (u, v). u picks a cross-section at a fraction of the board
 * length, and v picks a point along that slice by chord length. eval builds the slice, gives its
 * points chordal parameters from 0 to 1, and linearly interpolates between the two points that
 * bracket v.
 */
package hui.surf.cad.approx;

import hui.surf.board.BoardShape;
import hui.surf.board.geom.BadContourException;
import hui.surf.board.geom.Slice;
import hui.surf.core.Aku;

/**
 * Evaluate points on a board / u,v grid, with v chordally parametrized.
 */
public class BoardManifold
{
	private BoardShape board;
	
	public BoardManifold( BoardShape board )
	{
		this.board = board;
	}
	
	/**
	 * Evaluate the board at (u,v) chordal location
	 * @param u fraction of the board length, 0..1
	 * @param v chordal location on the slice at u, 0..1
	 * @return {offset, x, y} or null if no point was found
	 */
	public double[] eval( double u, double v )
	{
		// keep u away from the exact board ends
		if( u == 0 )
			u = 0.001;
		else if( u == 1 )
			u = 0.999;
		
		// offset is in the board's own length units and is also returned as the first component.
		double offset = u * board.getLength();
		Slice.IntermediateSlice slice;
		try
		{
			slice = Slice.makeIntermediateSlice( board, offset, -1);
		}
		catch (BadContourException e)
		{
			Aku.trace( e );
			e.printStackTrace();
			// A slice that cannot be built yields null instead of an exception, so callers must
			// check for it.
			return null;
		}
		
		double[][] pts = slice.getPoints();
		Bezier.calculateChordalIntervals( pts, true );
		
		
		// Search for intermediary points at the given v chordal location
		
		double[] intervals = Bezier.calculateChordalIntervals( pts, true );
		
		// The first bracketing segment wins. With intervals [0, 0.4, 1] and v = 0.7, i = 1 and dec
		// = (0.7-0.4)/0.6 = 0.5, which gives the midpoint of pts[1] and pts[2].
		for( int i = 0; i < intervals.length - 1; i++ )
		{
			// if somehow v != 0 and v!= 1 but pts[i] == pts[i+1], dec = NaN
			if( intervals[i] <= v && intervals[i+1] >= v )
			{
				double dec = ( v - intervals[i] ) / ( intervals[i+1] - intervals[i] );
				return new double[] { offset,
						pts[i][0] * (1-dec) + pts[i+1][0] * dec,
						pts[i][1] * (1-dec) + pts[i+1][1] * dec };
			}
		}
		
		// This is reached only when v lies outside the range of the intervals.
		return null;
	}
	
	
}
