/*
 * Draws a board shape in OpenGL as lines only. It draws each lengthwise contour path and its
 * mirror across y. It then draws cross-section slices spaced along the length, with extra, denser
 * slices near both ends. Each contour and slice is its own GL line strip, closed with glEnd before
 * the next glBegin.
 */
package hui.surf.editor3D.views;

import hui.surf.board.BoardShape;
import hui.surf.board.geom.BadContourException;
import hui.surf.board.geom.Contours;
import hui.surf.board.geom.Slice;

import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

/** 
 *	render the shape as wireframe for comparison with the
 * regular, fully rendered shape.
 */

public class WireframeView {


	// this guy determines spacing of slices...
	public  double xOffset = 5.0;

	public void render(GL2 gl, BoardShape shape) throws BadContourException {
		// 1 draw contours

		renderContours( gl, shape );
		// 2 draw slices
		renderSlices( gl, shape );
	}

	private void renderContours( GL2 gl, BoardShape shape ) throws BadContourException
	{
		Contours con = new Contours(shape);
		int numContours=con.getSimpleContourCount();
		for (int i=0;i<=numContours; i++) {
			gl.glBegin(GL.GL_LINE_STRIP);
			List<double[]> points = con.makeTailToNosePath(i);
			for (double[]point:points) {
				gl.glVertex3d(point[0], point[1], point[2]);
			}
			gl.glEnd();
			// do symmetry too
			gl.glBegin(GL.GL_LINE_STRIP);
			for (double[]point:points) {
				gl.glVertex3d(point[0], -point[1], point[2]);
			}
			gl.glEnd();

		}
	}

	
	private void renderSlices(GL2 gl, BoardShape shape ) throws BadContourException {
		double length=shape.getLength();
		for (double xx=0.0; xx<length; xx+=xOffset ) {
			sliceAt( gl, shape, xx);
		}
		// now do slices at 0.5 intervals at each end
		for (double xx=0.001; xx<xOffset; xx+=0.5) {
			sliceAt( gl, shape, xx);
			sliceAt( gl, shape, length-xx);
		}
	}
	
	private void sliceAt( GL2 gl, BoardShape shape, double xx ) throws BadContourException {
		double rocker = shape.rocker(xx);
		Slice.IntermediateSlice slice=Slice.makeIntermediateSlice( shape, xx, -1);
		double[][] points=slice.getPoints();
		gl.glBegin(GL.GL_LINE_STRIP);
		for (int cc=0; cc<points.length; cc++) {
			// The first slice coordinate becomes y, and the second is added to the rocker height
			// at this station to give z.
			gl.glVertex3d( xx,  points[cc][0], rocker+points[cc][1]);
		}
		// Walking back with y negated draws the mirrored half, so one strip runs out along one
		// side and back along the other.
		for (int cc=points.length-1; cc>=0; cc--) {
			gl.glVertex3d( xx,  -points[cc][0], rocker+points[cc][1]);
		}
		gl.glEnd();
	}

}
