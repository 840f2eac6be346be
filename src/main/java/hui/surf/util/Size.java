/*
 * Three size categories whose ordinals run from 0 for SMALL to 2 for LARGE.
 */
package hui.surf.util;

public enum Size {
	SMALL, MEDIUM, LARGE
}
