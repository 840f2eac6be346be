package hui.surf.util;

/** The way the user wants to control the arc.
 */
public enum ControlPoint {
	/** Control the arc using the first control point. */
	ONE, 
	/** Control the arc using both control points. */
	TWO, 
	/** Control the arc using the basePosition. */
	MAIN
}
