/*
 * Six side constants whose ordinals follow declaration order, with LEFT at 0.
 */
package hui.surf.util;

public enum Side {
	LEFT, RIGHT, TOP, BOTTOM, FRONT, BACK
}
