/*
 * Maps board coordinates to screen pixels and back for a view along the board's long axis. The
 * view is held as a sorted range on that axis, a centre value on the other axis, orientation
 * flags, and an optional pixel shift or base transform. Callers set or move these values, then
 * call setTransform with the screen size to build boardToScreen, which toScreen, toBoard and
 * getScale all read. The inverse is built lazily and cached until the next setTransform or
 * setNoseRight. The move and zoom methods edit range and value in place and take effect only at
 * the next setTransform.
 */
package hui.surf.editor;

import hui.surf.core.Aku;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

/**
 A View is used to map coordinates from the board's coordinates (i.e., the
 rock coordinates) to the pixel coordinates on the device upon which it is to
 be drawn.
 <p>
 Horizontal means that the horizontal axis on the device corresponds to
 the length of the board.  Value gives the coordinate from the other axis
 that will be in the center of the screen.
 <p>
 Vertical means that the vertical axis on the device corresponds to
 the length of the board.  
 <p>
 Vertical shift is the fraction of the screen height by which the curve is
 moved vertically; it may be positive or negative.
 **/

public class View {

	public static final int 
	HORIZONTAL      = 0,
	VERTICAL        = 1;

	/* Flag for panning together with the window. */
	public static final boolean panWithWindow = false;
	
	/**
	 * Only HORIZONTAL is tested; setTransform treats any other value as vertical.
	 */
	int     orientation;
	/**
	 * After update, range[0] <= range[1]; the array is the caller's own object, so later moves
	 * also change the caller's array, and getRange hands out that same array.
	 */
	double  range[], value; // range of rock coords to fit in view
							// range   = {xAxisRangeLo, xAxisRangeHi}
							// value   = constant for other axis
	boolean verticalUp;
	/**
	 * Measured in screen heights and applied in pixels: 0.1 on a 300-pixel panel shifts the
	 * drawing by 30 pixels along y, before any boardTransform is applied.
	 */
	double  verticalShiftFrac = 0;    // fraction of screen height to shift vertically
	boolean noseRight = true;
	/**
	 * Null unless the last constructor supplies one; when set, setTransform starts from a copy of
	 * it.
	 */
	AffineTransform boardTransform;
	
	/**
	 * Both are null until setTransform runs; screenToBoard is only a cache of the inverse of
	 * boardToScreen.
	 */
	private AffineTransform boardToScreen, screenToBoard;

	/** Constructor.
	 @param orientation  View constant (see above) for orientation of obj being viewed
	 @param range        {lo, hi} coord range along the long axis of the obj being viewed
	 @param value        coordinate on the other axis at the center of the view
	 **/
	public View (int orientation, double[] range, double value) {
		// This form leaves verticalUp false, so in a horizontal view a larger board y is drawn
		// lower on screen.
		update(orientation, range, value);
	}

	/** Constructor.
	 @param orientation  View constant (see above) for orientation of obj being viewed
	 @param range        {lo, hi} coord range along the long axis of the obj being viewed
	 @param value        coordinate on the other axis at the center of the view
	 @param verticalUp   true if the vertical board axis points up on screen
	 @param noseRight    true if the nose is to the right (or top)
	 **/
	public View (int orientation, double[] range, double value, boolean verticalUp, boolean noseRight) {
		this.noseRight = noseRight;
		this.verticalUp = verticalUp;
		update(orientation, range, value);
	}

	/** Constructor.
	 @param orientation  View constant (see above) for orientation of obj being viewed
	 @param range        {lo, hi} coord range along the long axis of the obj being viewed
	 @param value        coordinate on the other axis at the center of the view
	 @param verticalUp   true if the vertical board axis points up on screen
	 @param verticalShiftFrac  Fraction of screen height to shift by; positive or negative.
	 **/
	public View (int orientation, double[] range, double value, boolean verticalUp, double verticalShiftFrac) {
		this.verticalUp = verticalUp;
		update(orientation, range, value);
		this.verticalShiftFrac = verticalShiftFrac;
	}

	/** Constructor.
	 @param orientation  View constant (see above) for orientation of obj being viewed
	 @param range        {lo, hi} coord range along the long axis of the obj being viewed
	 @param value        coordinate on the other axis at the center of the view
	 @param verticalUp   true if the vertical board axis points up on screen
	 @param verticalShiftFrac   Fraction of screen height to shift by; positive or negative.
	 @param noseRight    true if the nose is to the right (or top)
	 **/
	public View (int orientation, double[] range, double value, boolean verticalUp, double verticalShiftFrac
			, boolean noseRight) {
		this.noseRight = noseRight;
		this.verticalUp = verticalUp;
		update(orientation, range, value);
		this.verticalShiftFrac = verticalShiftFrac;
	}
	/** Constructor.
	 @param orientation  View constant (see above) for orientation of obj being viewed
	 @param range        {lo, hi} coord range along the long axis of the obj being viewed
	 @param value        coordinate on the other axis at the center of the view
	 @param verticalUp   true if the vertical board axis points up on screen
	 @param verticalShiftFrac  Fraction of screen height to shift by; positive or negative.
	 @param boardTransform base transform for the board, e.g. to flip a board view vertically
	 **/
	public View (int orientation, double[] range, double value, boolean verticalUp, double verticalShiftFrac
			, AffineTransform boardTransform) {
		this.verticalUp = verticalUp;
		update(orientation, range, value);
		this.verticalShiftFrac = verticalShiftFrac;
		this.boardTransform = boardTransform; // used for a vertical flip
	}
	/**
	 Equality.  Is this view the same as another object.
	 @return true if this is the same as another view involving the same
	 range, center and orientation
	 **/
	@Override
	public boolean     equals     (Object other) {
		View o = null;
		if (other == null) return false;
		try {o = (View) other;} 
		catch (ClassCastException ex) {return false;}
		// Only orientation, verticalUp, value and both range ends are compared, as exact doubles;
		// noseRight, verticalShiftFrac and boardTransform are ignored.
		if (o.orientation   != orientation) return false;
		if (o.verticalUp    != verticalUp)  return false;
		if (o.value         != value)       return false;
		if (o.range[0]      != range[0])    return false;
		if (o.range[1]      != range[1])    return false;
		return true;
	}
	/** get the range of the view */
	public double[] getRange() {
		return range;
	}
	/**
	 Utility for constructors (lots).
	 **/
	private void update (int orientation, double[] range, double value) {
		this.orientation = orientation;
		// Swapping in place keeps range[0] as the low end, which setTransform needs for a positive
		// width; for example {120, 20} becomes {20, 120}, in the caller's array too.
		if (range[0] > range[1]) {
			double tmp = range[1];
			range[1] = range[0];
			range[0] = tmp;
		}
		this.range = range;
		this.value = value;
	}

	/**
	 Fetch the value of noseRight. 
	 @return true if nose is to the right on a horizontal view or the top on a vertical view.
	 **/
	public boolean getNoseRight() {
			return noseRight;
		}
	/**
	 Set the value of noseRight.  If true, the nose of the obj is to
	 the right of screen in horizontal view or the top of screen
	 in vertical view.
	 **/
	public void setNoseRight(boolean noseRight) {
		this.noseRight = noseRight;
		// Dropping both matrices means setTransform must run again before toScreen or getScale,
		// because boardToScreen stays null until then.
		boardToScreen = null;
		screenToBoard = null;
	}

	/**
	 Set the transform that maps object coords to device coords (pixel coords).
	 
	 @param xPixels screen width in pixels
	 @param yPixels screen height in pixels
	 **/
	public void setTransform (double xPixels, double yPixels) {
		boolean isHoriz = (orientation == HORIZONTAL);
		double width = range[1] - range[0];
		// Scale is pixels per board unit along the long axis; for example, range {0, 100} on a
		// 500-pixel-wide horizontal view gives 5.
		double scale = (isHoriz ? xPixels : yPixels)/width;
		// yShift is half the screen extent across the long axis, in board units, so that value
		// lands at the centre; with the numbers above and a 300-pixel height it is 100*300/1000 =
		// 30.
		double yShift        = isHoriz ? width*yPixels / (2.0 * xPixels) : width*xPixels / (2.0 * yPixels);
		AffineTransform at = new AffineTransform();
		// AffineTransform.translate and scale append on the right, so steps made first here act
		// last on a point; this mirror turns the final pixel x into xPixels - x.
		if (!noseRight) {
			at.translate(xPixels, 0.0);
			at.scale(-1f, 1f);
		}
		// boardTransform is appended after any nose mirror, and the shift and board mapping
		// below are appended to it.
		if (boardTransform != null) at.concatenate(boardTransform); // Vertical flip
		if (verticalShiftFrac != 0) at.translate(0.0, verticalShiftFrac * yPixels);
		// Horizontal with verticalUp gives screen x = scale*(x - range[0]) and screen y =
		// scale*(value + yShift - y); in the example, board (0, 10) maps to (0, 150), the left
		// edge at mid-height.
		if (isHoriz) {
			if (verticalUp) {
				at.translate(-scale * range[0],      scale * (value+yShift));
				at.scale ( scale, -scale );
			} else {
				at.translate(-scale * range[0],     -scale * (value-yShift));
				at.scale ( scale,  scale );
			}
		} else {
			// Vertical views put the long axis on screen y and centre value horizontally;
			// verticalUp puts range[1] on the top row, otherwise range[0] is at the top.
			if (verticalUp) {
				at.translate(-scale * (value-yShift),   scale * range[1]);
				at.scale ( scale, -scale );
			} else {
				at.translate(-scale * (value-yShift),  -scale * range[0]);
				at.scale ( scale,  scale);
			}
		}
		boardToScreen = at;
		screenToBoard = null;
	}
	/** Shift the view along the long axis by a small step.
	 * @param hi Direction to go (true lowers the range when noseRight == true).
	 */
	public void moveHorizontal (boolean hi) {
		moveHorizontal(hi, true);
	}
	/**
	 * hi is flipped when the nose points left, so a given hi moves the drawing the same way on
	 * screen; isShift true selects the 2% step and false the 25% step, so range {0, 200} moves by
	 * 4 or 50.
	 */
	public void moveHorizontal (boolean hi, boolean isShift) {
		if (!noseRight) hi = !hi;
		double delta = range[1] - range[0];
		double factor = (isShift ? 0.02 : 0.25);
		if (hi) {
			range[0] -= delta * factor;
			range[1] -= delta * factor;
		} else {
			range[0] += delta * factor;
			range[1] += delta * factor;
		}
	}
	/** Move the view across the long axis.
	 * @param hi Direction to go (true lowers the value when verticalUp == true).
	 */
	public void moveVertical (boolean hi) {

		// Steps are 1% of the range length, for example 2 board units for range {0, 200}; hi is
		// flipped when verticalUp is false, for the same reason as in moveHorizontal.
		if (!verticalUp) hi = !hi;
		double delta = range[1] - range[0];
		if (hi) value -= delta * 0.01;
		else value += delta * 0.01;
	}
	/** Zoom the view in or out along the long axis.
	 @param in Zoom in?
	 */
	public void moveInOut (boolean in) {
		// Each end moves by 1% of the width, so {0, 100} zooms in to {1, 99} and out to {-1, 101};
		// zooming in then out does not return exactly, since a width of 98 grows to 99.96.
		double delta = range[1] - range[0];
		if (in) {
			range[0] += delta * 0.01;
			range[1] -= delta * 0.01;
		} else {
			range[0] -= delta * 0.01;
			range[1] += delta * 0.01;
		}
	}
	/**
	 Convenience factory to create a view from two corner points and the screen size.
	 The returned view already has its affine transform set.
	 @param p1 one corner of the rectangle
	 @param p2 the diagonally opposite corner
	 @param width on screen
	 @param height on screen
	 @return view spanning the rectangle
	 **/
	public static View makeViewFromScreen (Point2D p1, Point2D p2, double width, double height) {
		double x1 = p1.getX();
		double y1 = p1.getY();
		double x2 = p2.getX();
		double y2 = p2.getY();
		// Orientation compares the absolute x and y differences, each divided by the screen size on
		// its axis; for example p1 (100, 50) and p2 (0, 0) on 400 by 300 give 0.25 >= 0.167, so
		// HORIZONTAL, and update sorts the range to {0, 100}.
		boolean isHoriz = (Math.abs(x1-x2)/width >= Math.abs(y1-y2)/height);
		int orientation = (isHoriz ? HORIZONTAL : VERTICAL);
		double range[];
		double value;
		if (isHoriz) {
			range = new double[]{x1, x2};
			value = (y2 + y1)/2.0;
		} else {
			range = new double[]{y1, y2};
			value = (x2 + x1)/2.0;
		}
		View result = new View(orientation, range, value);
		result.setTransform(width, height);
		return result;
	}
	/** Transformation from object to device coords
	 @param x object x coordinate
	 @param y object y coordinate
	 @return device coordinates x, y
	 **/
	public Point2D toScreen (double x, double y) {return toScreen(new Point2D.Double(x, y));}
	/** Transformation from device to object coords
	 @param x device x coordinate
	 @param y device y coordinate
	 @return object coordinates x, y
	 **/
	public Point2D toBoard (double x, double y) {return toBoard(new Point2D.Double(x, y));}
	/** Transformation from object to device coords
	 @param p an object coordinate point
	 @return the corresponding device coordinates
	 **/
	public Point2D toScreen (Point2D p) {
		// boardToScreen is null until setTransform has run, and again after setNoseRight, so this
		// call must follow setTransform.
		Point2D.Double p2 = new Point2D.Double();
		boardToScreen.transform(p, p2);
		return p2;
	}
	/** Transformation from device to object coords
	 @param p the device coordinates
	 @return the corresponding object coordinates
	 **/
	public Point2D toBoard (Point2D p) {
		Point2D.Double p2 = new Point2D.Double();
		AffineTransform inverse = getScreenToBoard();
		// When no inverse could be made, the result stays at (0, 0).
		if (inverse != null) inverse.transform(p, p2);
		return p2;
	}
	/** Gets the transformation from object to device coords
	 Do a setTransform() before this.
	 @return affine transform that encodes this transformation
	 **/
	public AffineTransform getBoardToScreen() {
		return boardToScreen;
	}
	/** Gets the absolute scale factor from object to device coords.
	 Do a setTransform() before this.
	 **/

	public double getScale () {
		// The absolute value is taken because the nose mirror makes the x factor negative; in the
		// 500-pixel example this returns 5.
		return Math.abs(boardToScreen.getScaleX());
	}
	/**
	 * Rebuilds the transform for the given screen size on every call and clears the cached
	 * inverse.
	 */
	public AffineTransform getBoardToScreen (double xPixels, double yPixels) {
		setTransform(xPixels, yPixels);
		return getBoardToScreen();
	}
	/** Gets the transformation from device to object coords
	 Do a setTransform() before this.
	 @return affine transform that encodes this transformation
	 **/
	public AffineTransform getScreenToBoard() {
		if (screenToBoard == null) {
			try {
				// A failed inversion is logged and leaves the cache null, so the next call tries
				// again and callers must handle a null result.
				screenToBoard = boardToScreen.createInverse();
			} catch (NoninvertibleTransformException ex) {
				Aku.trace(ex);
				ex.printStackTrace();
			}
		}
		return screenToBoard;
	}
	/** Gets the transformation from device to object coords
	 Do a setTransform() before this.
	 @return affine transform that encodes this transformation
	 **/
	public AffineTransform getScreenToBoard (double xPixels, double yPixels) {
		setTransform(xPixels, yPixels);
		return getScreenToBoard();
	}
	@Override
	public String toString() {
		return "View: orientientation = " + orientation + ", verticalUp =  " + verticalUp
				+ ", value = " + value + ", range = " + range[0] + " to " + range[1];
	}
}
