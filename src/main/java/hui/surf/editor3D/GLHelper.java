/*
 * Static helpers that switch OpenGL state between lit surface rendering and flat, translucent line
 * rendering, plus polygon offset to keep filled faces behind lines.
 */
package hui.surf.editor3D;

import javax.media.opengl.GL2;

/**
 * enable gl modes for selection and renderings
 * 
 */
public class GLHelper {

	public static void enableOffset (GL2 gl) {
		gl.glEnable(GL2.GL_POLYGON_OFFSET_FILL);
		// A factor and units of 1 push filled polygons slightly deeper, so edges drawn over them
		// are not hidden by depth fighting.
		gl.glPolygonOffset(1.0f, 1.0f);
	}

	public static void disableOffset (GL2 gl) {
		gl.glDisable(GL2.GL_POLYGON_OFFSET_FILL);
	}

	public static void enableSurfaceMode (GL2 gl) {
		gl.glEnable(GL2.GL_LIGHTING);
		gl.glEnable(GL2.GL_COLOR_MATERIAL);
		// With color material enabled, the following glColor sets the ambient and diffuse color to
		// white.
		gl.glColorMaterial(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE);
		gl.glColor3f(1.0f, 1.0f, 1.0f);

		gl.glMaterialf(GL2.GL_FRONT, GL2.GL_SHININESS, 0);

		gl.glDisable(GL2.GL_CULL_FACE);
	}

	/**
	 * mode to render wires / edges / contours / profiles
	 * 
	 * @param gl
	 */
	public static void enableFlatMode (GL2 gl) {
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glDisable(GL2.GL_DEPTH_TEST);
		gl.glEnable(GL2.GL_DEPTH_TEST);
		gl.glEnable(GL2.GL_BLEND);
		// Standard alpha blending; together with the color below, lines are drawn black at 50%
		// opacity.
		gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL2.GL_LINE_SMOOTH);
		gl.glHint(GL2.GL_LINE_SMOOTH_HINT, GL2.GL_NICEST);
		gl.glLineWidth(1f);

		gl.glColor4d(0, 0, 0, 0.5);
	}
	
}
