/*
 * Samples the board at evenly spaced stations and stores x, the slice's bottom-rail x, and that
 * rail height plus the rocker at x. The first station sits at 0.001 and the rest are clamped to
 * the length.
 */
package hui.surf.board.geom;

import hui.surf.board.BoardShape;

import java.awt.geom.Point2D;

/**
 * Bottom rail includes centerline rocker!
 */
public class BottomRailContour {
	private double[][] points;
	
	public BottomRailContour(BoardShape board) throws BadContourException {
		this(board, 1000);
	}
	
	public BottomRailContour(BoardShape board, int npoints) throws BadContourException{
		points = new double[npoints][];

		double length = board.getLength();
		double deltaX = length/(npoints-1);
		// first sample is taken just past the tail
		double x=0.001;
		for (int i=0; i<npoints; i++) {
			Slice.IntermediateSlice s = Slice.makeIntermediateSlice(board, x, -1);
			Point2D p = s.getBottomRail();
			points[i] = new double[] {x, p.getX(), board.rocker(x) + p.getY()};
			// Resetting to 0 keeps later stations on the grid: with length 200 and 1000 points
			// they fall at 0.2002, 0.4004 and so on.
			if (i==0) {
				x = 0.0;
			}
			x += deltaX;
			if (x >= length) {
				x = length;
			}
		}
	}
	
	public double[][] getPoints() {
		return points;
	}
	
}
