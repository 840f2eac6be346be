/*
 * Four curve kinds, whose ordinals match ICurve's integer type constants.
 */
package hui.surf.geom;

public enum CurveTypeEnum {
	OUTLINE, // 0
	PROFILE, // 1
	SLICE, // 2
	BOTTOM_RAI3 // 3
}
