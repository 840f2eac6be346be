/*
 * A curve point that also keeps a reference to the Slice it belongs to.
 */
package hui.surf.geom;

import hui.surf.board.geom.Slice;

import java.awt.geom.Point2D;

/** extend a CurvePoint to track the slice and point
*/

public class BottomRailPoint extends CurvePoint {

	private Slice slice;
	
	
	public BottomRailPoint(Point2D.Double main, Point2D.Double c1, Point2D.Double c2 ) {
		super(main, c1, c2);
	}

	/**
	 * Places the controls 2.0 to the left and right of the main point, at its height, so the curve
	 * passes through it horizontally.
	 */
	public BottomRailPoint( Point2D.Double newMain, Slice newSlice) {
		this(newMain, new Point2D.Double(), new Point2D.Double());
		Point2D.Double c1=new Point2D.Double(newMain.getX()-2.0, main.getY());
		Point2D.Double c2=new Point2D.Double(newMain.getX()+2.0, newMain.getY());
		setControl1(c1);
		setControl2(c2);
		slice=newSlice;
	}
	
	/**
	 * @return Returns the slice.
	 */
	public Slice getSlice() {
		return slice;
	}
	/**
	 * @param slice The slice to set.
	 */
	public void setSlice(Slice slice) {
		this.slice = slice;
	}
}
