/*
 * Holds one editor's palette and drawing settings as public instance fields that painting code
 * reads and may reassign. The fields are ten base grays and blues plus a few standard colors,
 * followed by UI-element colors, point sizes and strokes that start out as those base colors.
 * Field order matters because each initializer can only read fields declared above it. A field
 * such as bottomPanelBackgroundColor takes the value frameBackgroundColor has at construction, so
 * reassigning the frame color later does not change it. getControlPointColor is the only method
 * and maps a control point to one of three colors.
 */
package hui.surf.editor;

import hui.surf.util.ControlPoint;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

/** This class maintains all the colors and other style attributes.
 **/

public class StyleManager {
	// These are the 10 base colors.
	public final Color   
	BLACK          = new Color(0,0,0),
	GRAY_DARKER    = new Color(34, 34, 34), // 222
	GRAY_DARK      = new Color(51, 51, 51), // 333
	GRAY           = new Color(85, 85, 85), // 555
	GRAY_LIGHT     = new Color(153, 153, 153), // 999
	GRAY_LIGHTER   = new Color(204, 204, 204), // CCC
	OFF_WHITE      = new Color(238, 238, 238), // EEE
	WHITE          = new Color(255, 255, 255), // so we don't have to remember the name
	BLUE           = new Color(54, 152, 226),
	GHOST_BLUE     = new Color(3, 113, 156);
	
	// Additional Globals
	public final Color
	YELLOW      = Color.YELLOW,
	ORANGE      = Color.ORANGE,
	RED         = Color.RED,
	PINK        = Color.PINK,
	GREEN       = Color.GREEN,
	DARK_GREEN  = new Color(0,200,0),
	DARKER_GREEN  = new Color(0,100,0),
	MAGENTA     = Color.MAGENTA;

	// The following are the initial values for the UI elements.
	public Color 
	
	frameBackgroundColor       = WHITE,       // background color of entire frame
	drawPanelBackgroundColor   = OFF_WHITE,   // background color of drawing panel
	bottomPanelBackgroundColor = frameBackgroundColor, // background value of button/coordinate panel at bottom
	pointBackgroundColor       = frameBackgroundColor, // background of buttons on the right
	coordinatesBackgroundColor = null,    // background of coordinates; null if not set
	coordinatesFontColor       = GRAY_DARK,         // color of coordinates values on the bottom
	lengthColor                = BLACK,   // length vertical ruler
	widthColor                 = GRAY,    // width vertical ruler
	thicknessColor             = RED,     // thickness vertical ruler
	rockerColor                = BLUE,    // rocker vertical ruler
	areaColor                  = MAGENTA, // area vertical ruler
	goodColor                  = GREEN,   // color fitness width is good
	badColor                   = RED,     // color fitness width is not good
	
	mainControlPointColor      = BLUE,    // color of actual curve end control point
	controlPoint1Color         = YELLOW,      // color of rail curve or guide curve 1
	controlPoint2Color         = RED,     // color of guide curve 2
	pointStrokeColor           = BLACK;   // color of outer boundary of control points at end of these

	/**
	 * Like every field here, these are public and mutable, so a change made through one reference
	 * is seen by all code sharing this StyleManager.
	 */
	public float
	pointStrokeWidth           = 0.0f,        // Width of line to draw around control points, 0f for none
	activePointStrokeWidth     = 1.0f;   // tick width when stroke is enabled

	/**
	 * Radii are in integer pixels; the selected radius of 12 is twice the normal 6.
	 */
	public int
	pointRadius                = 6,       // radius of inner circle of a point
	pointRadiusSelected        = 12;      // radius of selected point

	public Color
	lineColor                  = GRAY_LIGHT, // color of lines when dragging these around
	lineColorActive            = GRAY,       // color of lines when it is active
	previousCurveColor         = GRAY_LIGHT,  // color of previous curve
	ghostCurveColor            = GHOST_BLUE,  // color of template curve
	railCurveColor             = RED,         // color of rail curve
	intermediateSliceColor     = GRAY_LIGHTER,    // color of intermediate slices of curves
	templateSliceColor         = RED,             // color of slice that is used for template
	boardSafelyWithinBlankColor = DARK_GREEN,     // color of board when it safely within candidate blanks
	boardWithinBlankColor      = ORANGE,          // color of board when it is nearly within candidate blanks
	boardNotWithinBlankColor   = PINK,            // color of board when it is not within candidate blanks
	centerOfMassColor          = new Color(0,153,0), // color of center of mass
	zoomRectColor              = GRAY;                 // Color of zoom rectangle
	
	/**
	 * Five units are drawn, then five skipped; this field must stay declared above dashedStroke,
	 * whose initializer reads it.
	 */
	public float    [] 
	dashedStrokePattern        = {5f,5f};            // parameter only for dashed one
	
	/**
	 * Both strokes are one unit wide; the dashed one passes 0 for cap and join, which in
	 * BasicStroke are CAP_BUTT and JOIN_MITER, a miter limit of 10, and a dash phase of 0 so the
	 * pattern starts with a drawn segment.
	 */
	public Stroke 
	plainStroke                = new BasicStroke (1f),
	dashedStroke               = new BasicStroke (1f,0,0,10.0f,dashedStrokePattern,0.0f); // params only for this one
	/**
	 Return the color for the p'th control point curve.
	 @param p ControlPoint.ONE or TWO
	 @return Color color for rail or guides, mainControlPointColor otherwise
	 **/
	public Color getControlPointColor (ControlPoint p) {
		
		// Points are compared by reference with ==, so only the exact ONE and TWO constants select
		// the curve colors.
		if (p == ControlPoint.ONE) return controlPoint1Color; // rail or guide
		if (p == ControlPoint.TWO) return controlPoint2Color; // guide 2
		// Anything else, including null, falls through to the main end-point color.
		return mainControlPointColor;
	}
}
