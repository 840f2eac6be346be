/*
 * Fits a tensor-product B-spline surface to a grid of sample points by separable least squares,
 * and shows the result in a small interactive OpenGL viewer. fitData averages chordal parameters
 * across the grid in each direction and builds one basis matrix per direction from those
 * parameters and the chosen knots. It then solves each coordinate on its own as
 * (UᵀU)⁻¹Uᵀ·D·V(VᵀV)⁻¹. The nested Test panel makes a 64 by 64 height field and fits it. It stages
 * points, triangles and control-net lines in one CPU float buffer, which is uploaded to GL when a
 * dirty flag is set.
 */
package hui.surf.cad.approx;

import ext.gleem.linalg.Vec3d;

import hui.surf.board.BoardIO;
import hui.surf.core.Aku;
import hui.surf.graphics.AkuGraphics;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GL3;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.awt.GLJPanel;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;

/**
 * Fits a B Spline surface to a grid of data points by least squares.
 */
public class BSplineSurfaceFitter {

	/**
	 * Averages the chordal parameters of every curve running in U.
	 */
	private static double[] calculateChordalU(double[][][] m, boolean normalize) {
		// m is indexed [u][v][coordinate]. Both m and m[0] must be non-empty, and every row is
		// taken to have the length of m[0].
		int nu = m.length;
		int nv = m[0].length;
		double[] intervals = new double[nu];
		// The averaging loop below also writes index 0, so this zero is overwritten.
		intervals[0] = 0;
		// Calculate the chordal intervals for each curve in U
		double[][] uIntervals = new double[nv][];
		// Copy each column into its own curve.
		for (int v = 0; v < nv; ++v) {
			double[][] u = new double[nu][];
			for (int i = 0; i < nu; ++i) {
				u[i] = m[i][v];
			}
			// The per-curve parameters are averaged so that one parameter value serves grid row i
			// in every column, as the separable solve in fitData needs.
			uIntervals[v] = Bezier.calculateChordalIntervals(u, false);
		}
		// Then average all of them.
		for (int i = 0; i < nu; ++i) {
			double sum = 0;
			for (int v = 0; v < nv; ++v) {
				sum += uIntervals[v][i];
			}
			sum /= nv;
			intervals[i] = sum;
		}
		// Scale by the last value so the parameters end at 1.
		if (normalize) {
			// The loop stops before the last entry, so every division uses the original total.
			// Index 0 keeps its averaged value. Example: averages 0, 2, 6, 8 become 0, 0.25, 0.75,
			// 1. If the total is zero, the divided entries become NaN or infinite.
			for (int i = 1; i < intervals.length - 1; ++i) {
				intervals[i] /= intervals[intervals.length - 1];
			}
			intervals[intervals.length - 1] = 1;
		}
		return intervals;
	}

	/**
	 * Averages the chordal parameters of every curve running in V.
	 */
	private static double[] calculateChordalV(double[][][] m, boolean normalize) {
		// Works like calculateChordalU with the roles swapped: each row u gives a curve over v,
		// and the averages run over the nu rows.
		int nu = m.length;
		int nv = m[0].length;
		double[] intervals = new double[nv];
		intervals[0] = 0;
		// Calculate the chordal intervals for each curve in V
		double[][] vIntervals = new double[nu][];
		// Copy each row into its own curve.
		for (int u = 0; u < nu; ++u) {
			double[][] v = new double[nv][];
			for (int j = 0; j < nv; ++j) {
				v[j] = m[u][j];
			}
			vIntervals[u] = Bezier.calculateChordalIntervals(v, false);
		}
		// Then average all of them.
		for (int j = 0; j < nv; ++j) {
			double sum = 0;
			for (int u = 0; u < nu; ++u) {
				sum += vIntervals[u][j];
			}
			sum /= nu;
			intervals[j] = sum;
		}
		// Scale by the last value so the parameters end at 1.
		if (normalize) {
			for (int i = 1; i < intervals.length - 1; ++i) {
				intervals[i] /= intervals[intervals.length - 1];
			}
			intervals[intervals.length - 1] = 1;
		}
		return intervals;
	}

	/**
	 * Calculate and return a B Spline surface that fits this data.
	 */
	public static BSplineSurface fitData(double[][][] m, int uDegree, int vDegree, int controlCountU, int controlCountV,
			double smooth, boolean uniform) {
		// Calculate the knots
		double[] newU = calculateChordalU(m, true);
		// These parameters are the data sites for every basis row below, even when uniform knots
		// are chosen.
		double[] newV = calculateChordalV(m, true);

		double[] uKnots;
		double[] vKnots;

		// Uniform knots depend only on the control point count and the degree.
		if (uniform) {
			uKnots = BSplineFitter.calculateUniformKnots(controlCountU, uDegree);
			vKnots = BSplineFitter.calculateUniformKnots(controlCountV, vDegree);
		} else {
			uKnots = BSplineFitter.calculateKnots(controlCountU, uDegree, newU);
			vKnots = BSplineFitter.calculateKnots(controlCountV, vDegree, newV);
		}

		// Every data point is taken to have the coordinate count of m[0][0], and each control
		// point gets the same count.
		int dimension = m[0][0].length;

		// UM is the collocation matrix. Row i holds each of the controlCountU basis functions
		// evaluated at newU[i], with degree plus one passed as the second Basis argument.
		RealMatrix UM = MatrixUtils.createRealMatrix(m.length, controlCountU);
		for (int i = 0; i < UM.getRowDimension(); ++i) {
			for (int j = 0; j < UM.getColumnDimension(); ++j) {
				UM.setEntry(i, j, BSpline.Basis(j, (uDegree + 1), newU[i], uKnots));
			}
		}

		RealMatrix UMT = UM.transpose();
		RealMatrix UMTUM = UMT.multiply(UM);

		// This matrix is controlCountU square. If controlCountU exceeds the number of grid rows,
		// its rank is below its size and getInverse throws for a singular matrix. The demo uses 32
		// controls against 64 rows.
		RealMatrix inverseUMTUM = new LUDecomposition(UMTUM).getSolver().getInverse();

		// Same construction along v, with one row per grid column.
		RealMatrix VM = MatrixUtils.createRealMatrix(m[0].length, controlCountV);
		for (int i = 0; i < VM.getRowDimension(); ++i) {
			for (int j = 0; j < VM.getColumnDimension(); ++j) {
				VM.setEntry(i, j, BSpline.Basis(j, (vDegree + 1), newV[i], vKnots));
			}
		}

		RealMatrix VMT = VM.transpose();
		RealMatrix VMTVM = VMT.multiply(VM);

		RealMatrix inverseVMTVM = new LUDecomposition(VMTVM).getSolver().getInverse();

		// (UᵀU)⁻¹Uᵀ is the least-squares left solver in u; it has controlCountU rows and one
		// column per grid row.
		RealMatrix UMTCN = inverseUMTUM.multiply(UMT);
		// The inverse of a symmetric matrix is symmetric, so transposing (VᵀV)⁻¹Vᵀ gives V(VᵀV)⁻¹,
		// ready to multiply the data from the right.
		RealMatrix VMTCN = inverseVMTVM.multiply(VMT).transpose();

		double[][][] controlPoints = new double[controlCountU][controlCountV][dimension];
		for (int i = 0; i < dimension; ++i) {
			// Grab one coordinate component of every data point
			double[][] segment = new double[m.length][m[0].length];
			// Each coordinate is fitted separately because neither basis matrix depends on it.
			for (int x = 0; x < m.length; ++x) {
				for (int y = 0; y < m[0].length; ++y) {
					segment[x][y] = m[x][y][i];
				}
			}
			// Multiply and get solution.
			RealMatrix M = MatrixUtils.createRealMatrix(segment);
			// In the demo the shapes are 32×64 times 64×64, then times 64×32. That gives a 32 by
			// 32 grid of control values for this coordinate.
			RealMatrix S = UMTCN.multiply(M);
			S = S.multiply(VMTCN);
			for (int u = 0; u < controlCountU; ++u) {
				for (int v = 0; v < controlCountV; ++v) {
					controlPoints[u][v][i] = S.getEntry(u, v);
				}
			}
		}

		return new BSplineSurface(uKnots, vKnots, uDegree, vDegree, controlPoints);
	}

	/**
	 * Test fits its surface inside its constructor, so the fit is done before the window is shown.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame("B Spline Surface Fitting");
		Test test = new Test();
		frame.add(test);
		frame.pack();
		frame.setVisible(true);
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	}

	/**
	 * Viewer for the fit that redraws continuously. Arrow keys rotate the camera and Space and
	 * Control zoom. W cycles fill modes, S shows the samples, Q shows the control net, and A
	 * switches knot type and refits.
	 */
	private static class Test extends GLJPanel implements GLEventListener, KeyListener {
		private static final long serialVersionUID = 1L;

		/**
		 * Sample grid [u][v][xyz], built once by generatePoints and read by both the fit and
		 * updateGeometry.
		 */
		private double[][][] points;

		/**
		 * Angles in degrees and distance from the origin, changed only by updateCamera while keys
		 * are held.
		 */
		private double yaw = 0;
		private double pitch = 0;
		private double distance = 1;

		/**
		 * Rebuilt at the start of each display call. useProgram uploads viewProj, so it must be
		 * set before any draw.
		 */
		private RealMatrix view;
		private RealMatrix proj;
		private RealMatrix viewProj;
		/**
		 * Used for the preferred size, the viewport and the projection's aspect ratio. reshape
		 * does nothing, so resizing the panel leaves them as they are.
		 */
		private final int width = 800;
		private final int height = 600;

		private Vec3d eye;
		private BSplineSurface surface;

		/**
		 * A key code is present while its key is held; only presence is tested.
		 */
		private HashMap<Integer, Boolean> keys = new HashMap<Integer, Boolean>();
		private final IntBuffer vbo = IntBuffer.allocate(1);
		private boolean useUniformKnots = false;
		/**
		 * Set when the staging buffer is refilled, and cleared once its contents reach GL, so each
		 * change is uploaded once.
		 */
		private boolean dirty = false;
		/**
		 * The surface gets segsu·segsv quads of six vertices each: 64·64·6 = 24576 vertices.
		 */
		private final int segsu = 64;
		private final int segsv = 64;
		private static final int VERTEX_COMPONENTS = 3; // Position
		/**
		 * The demo stages 4096 sample, 24576 surface and 3968 control-net vertices, 32640 in all.
		 * Going past the capacity makes put throw a BufferOverflowException.
		 */
		private static final int MAX_VERTICES = 1024 * 256;
		// 12 floats per vertex: position, padding, normal, padding, RGBA
		private final FloatBuffer vertices = FloatBuffer.allocate(MAX_VERTICES * 12);
		/**
		 * Starts at 0, so the first frame's dt is the raw nanoTime in seconds. That matters only
		 * if a movement key is already held then.
		 */
		private long lastFrame = 0;

		/**
		 * GL object names created in init and deleted in dispose.
		 */
		private int defaultVs;
		private int defaultFs;
		private int surfaceFs;
		private int defaultProg;
		private int surfaceProg;
		private boolean showPoints = false;
		private boolean showCurves = false;
		private int wireMode = 0;

		/**
		 * Ranges in the vertex buffer, counted in vertices and passed straight to glDrawArrays.
		 */
		private int pointsStart;
		private int pointsCount;
		private int surfaceStart;
		private int surfaceCount;
		private int wiresStart;
		private int wiresCount;

		/**
		 * Projects the position with wvp and passes position, normal and color on unchanged. No
		 * model transform is applied, so the later stage sees world-space values.
		 */
		private static final String defaultVsStr = "attribute vec4 in_Position;\n"
				+ "attribute vec4 in_Normal;\n"
				+ "attribute vec4 in_Color;\n"
				+ "uniform mat4 wvp;\n"
				+ "varying vec4 v_Color;\n"
				+ "varying vec4 v_Normal;\n"
				+ "varying vec4 v_Position;\n"
				+ "void main() {\n"
				+ "v_Color = in_Color;\n"
				+ "v_Normal = in_Normal;\n"
				+ "v_Position = in_Position;\n"
				+ "gl_Position = wvp*in_Position;\n"
				+ "}\n";

		/**
		 * Output is ka plus diffuse and specular terms from two fixed point lights, with exponent
		 * 75 and the view direction taken from the eye uniform. The vertex color plays no part, so
		 * the surface's shade comes from the lights alone.
		 */
		private static final String surfaceFsStr = "varying vec4 v_Color;\n"
				+ "varying vec4 v_Normal;\n"
				+ "varying vec4 v_Position;\n"
				+ "uniform vec3 eye;\n"
				+ "vec4 ks = vec4(0.8);\n"
				+ "vec4 kd = vec4(0.5);\n"
				+ "vec4 ka = vec4(0.1);\n"
				+ "float alpha = 75.0;\n"
				+ "vec4 term(vec3 lp, vec4 lc) {\n"
				+ "vec3 N = v_Normal.xyz;\n"
				+ "vec3 Lm = normalize(lp - v_Position.xyz);\n"
				+ "vec3 V = normalize(eye - v_Position.xyz);\n"
				+ "vec3 Rm = reflect(Lm, N);\n"
				+ "vec4 diffuse = kd*dot(Lm, N)*lc;\n"
				+ "vec4 specular = max(ks*pow(-dot(Rm, V), alpha), 0.0)*lc;\n"
				+ "return diffuse + specular;\n"
				+ "}\n"
				+ "void main() {\n"
				+ "vec4 ambient = vec4(0.1, 0.1, 0.1, 0.0);\n"
				+ "vec3 lp0 = vec3(-1.0, -1.0, 1.0);\n"
				+ "vec3 lp1 = vec3( 1.0,  1.0, 1.0);\n"
				+ "vec4 lc0 = vec4(0.9, 1.0, 1.0, 1.0);\n"
				+ "vec4 lc1 = vec4(1.0, 0.8, 0.6, 1.0)*0.25;\n"
				+ "vec4 term0 = term(lp0, lc0);\n"
				+ "vec4 term1 = term(lp1, lc1);\n"
				+ "gl_FragColor = ka + term0 + term1;\n"
				+ "}\n";

		/**
		 * Outputs the interpolated vertex color; used for the samples, the control net and the
		 * overlay wireframe.
		 */
		private static final String defaultFsStr = "varying vec4 v_Color;\n"
				+ "void main() {\n"
				+ "gl_FragColor = v_Color;\n"
				+ "}\n";

		private BoardManifold board;

		public Test() {
			// If the board read fails, the error is traced and printed and construction goes on
			// with board null. The fitted data comes from generatePoints.
			try {
				board = new BoardManifold(BoardIO.readBoardFile(new File("c:/board.brd")));
			} catch (Exception e) {
				Aku.trace(e);
				e.printStackTrace();
			}

			// Order matters: the points must exist before the fit, and the fit before staging.
			// Staging only fills the CPU buffer and marks it dirty, since no GL context exists
			// yet; the first display uploads it.
			setPreferredSize(new Dimension(width, height));
			generatePoints();
			fitSurface();
			updateGeometry();
			addGLEventListener(this);
		}

		/**
		 * sin(8x)/10 + cos(8y)/10, which stays within -0.2 to 0.2.
		 */
		private double surfaceHeight(double x, double y) {
			return Math.sin(x * 8) * 0.1 + Math.cos(y * 8) * 0.1;
		}

		private void generatePoints() {
			points = new double[64][64][3];
			for (int i = 0; i < 64; ++i) {
				// Maps i in 0..63 to i/32 − 1, so x runs from -1 to 0.96875 and never reaches 1;
				// for example, i = 32 gives 0.
				double x = ((i / 64.0) * 2) - 1;
				for (int j = 0; j < 64; ++j) {
					double y = ((j / 64.0) * 2) - 1;
					double z = surfaceHeight(x, y);
					points[i][j][0] = x;
					points[i][j][1] = y;
					points[i][j][2] = z;
				}
			}
		}

		private void fitSurface() {
			surface = BSplineSurfaceFitter.fitData(points, 3, 3, 32, 32, 0, useUniformKnots);
		}

		/**
		 * Return the number of vertices it actually put.
		 */
		private int putVertex(float x, float y, float z, float nx, float ny, float nz, float r, float g, float b,
				float a) {
			// Floats 0, 4 and 8 hold position, normal and color, which match the byte offsets 0,
			// 16 and 32 and the stride of 48 set in useProgram. Each put advances the position,
			// which updateBuffers later reads as the fill length.
			vertices.put(x);
			vertices.put(y);
			vertices.put(z);
			vertices.put(0); // Padding
			vertices.put(nx);
			vertices.put(ny);
			vertices.put(nz);
			vertices.put(1);
			vertices.put(r);
			vertices.put(g);
			vertices.put(b);
			vertices.put(a);
			// Returning 1 lets callers add the result straight into their running vertex count.
			return 1;
		}

		private void updateGeometry() {
			dirty = true;
			// Rewinding puts the position back to 0, so a refit overwrites the earlier geometry
			// from the start.
			vertices.rewind();
			// Vertices are staged in a FloatBuffer before being uploaded to GL.

			int count = 0;
			// The sample points come first.
			pointsStart = count;
			for (int u = 0; u < points.length; ++u) {
				for (int v = 0; v < points[u].length; ++v) {
					double[] point = points[u][v];
					// Red follows u and green follows v from 0 to 1, so the corners come out
					// black, red, green and yellow.
					float pu = ((float) u) / (points.length - 1);
					float pv = ((float) v) / (points[u].length - 1);
					count += putVertex((float) point[0], (float) point[1], (float) point[2], 1, 0, 0, pu, pv, 0, 1);
				}
			}
			pointsCount = count - pointsStart;

			surfaceStart = count;
			// Both loops use this step. With 64 steps the last quad ends at 63/64 + 1/64, which is
			// exactly 1.0 in binary floating point, so the far edges are reached.
			double increment = 1.0 / segsu;
			// We're gonna go around making quads by iterating v on the outermost loop.
			for (int a = 0; a < segsu; ++a) {
				double v = a * increment;
				for (int b = 0; b < segsv; ++b) {
					double u = b * increment;
					// The corners are (v,u), (v+inc,u), (v+inc,u+inc) and (v,u+inc), each passed
					// with the loop's v first. Normals are sampled at the same four parameters.
					double[] v1 = surface.eval(v, u);
					double[] v2 = surface.eval(v + increment, u);
					double[] v3 = surface.eval(v + increment, u + increment);
					double[] v4 = surface.eval(v, u + increment);
					double[] vn1 = surface.normal(v, u);
					double[] vn2 = surface.normal(v + increment, u);
					double[] vn3 = surface.normal(v + increment, u + increment);
					double[] vn4 = surface.normal(v, u + increment);
					// Triangles v1, v2, v3 and v3, v4, v1 together cover the quad along its v1–v3
					// diagonal.
					count += putVertex((float) v1[0], (float) v1[1], (float) v1[2], (float) vn1[0], (float) vn1[1],
							(float) vn1[2], 0.2f, 0.2f, 1, 1);
					count += putVertex((float) v2[0], (float) v2[1], (float) v2[2], (float) vn2[0], (float) vn2[1],
							(float) vn2[2], 0.2f, 0.2f, 1, 1);
					count += putVertex((float) v3[0], (float) v3[1], (float) v3[2], (float) vn3[0], (float) vn3[1],
							(float) vn3[2], 0.2f, 0.2f, 1, 1);
					// Second triangle of the quad.
					count += putVertex((float) v3[0], (float) v3[1], (float) v3[2], (float) vn3[0], (float) vn3[1],
							(float) vn3[2], 0.2f, 0.2f, 1, 1);
					count += putVertex((float) v4[0], (float) v4[1], (float) v4[2], (float) vn4[0], (float) vn4[1],
							(float) vn4[2], 0.2f, 0.2f, 1, 1);
					count += putVertex((float) v1[0], (float) v1[1], (float) v1[2], (float) vn1[0], (float) vn1[1],
							(float) vn1[2], 0.2f, 0.2f, 1, 1);
				}
			}
			surfaceCount = count - surfaceStart;

			wiresStart = count;
			// Control net wires.
			double[][][] control = surface.getPoints();
			// Joins control points along the second index, two vertices per segment. That gives
			// rows × (columns − 1) segments, 32·31 = 992 in the demo.
			for (int u = 0; u < control.length; ++u) {
				for (int v = 0; v < control[u].length - 1; ++v) {
					double[] a = control[u][v];
					double[] b = control[u][v + 1];
					count += putVertex((float) a[0], (float) a[1], (float) a[2], 1, 0, 0, 0, 1, 0, 1);
					count += putVertex((float) b[0], (float) b[1], (float) b[2], 1, 0, 0, 0, 1, 0, 1);
				}
			}

			// The same along the first index, giving another 992 segments.
			for (int v = 0; v < control[0].length; ++v) {
				for (int u = 0; u < control.length - 1; ++u) {
					double[] a = control[u][v];
					double[] b = control[u + 1][v];
					count += putVertex((float) a[0], (float) a[1], (float) a[2], 1, 0, 0, 0, 1, 0, 1);
					count += putVertex((float) b[0], (float) b[1], (float) b[2], 1, 0, 0, 0, 1, 0, 1);
				}
			}

			wiresCount = count - wiresStart;
		}

		/**
		 * Must run with the vertex buffer bound to GL_ARRAY_BUFFER, which display does just before
		 * calling it.
		 */
		private void updateBuffers(GL3 gl) {
			if (dirty) {
				dirty = false;
				// Read before rewind resets it. For the demo, 32640 vertices × 12 floats × 4 gives
				// 1566720 bytes.
				int size = vertices.position() * 4; // 4 bytes per float.
				vertices.rewind();
				// Passing null storage sizes the buffer to exactly this fill, then glBufferSubData
				// copies from the rewound buffer.
				gl.glBufferData(GL.GL_ARRAY_BUFFER, size, null, GL.GL_DYNAMIC_DRAW);
				gl.glBufferSubData(GL.GL_ARRAY_BUFFER, 0, size, vertices);
			}
		}

		/**
		 * useProgram sets up attributes and uniforms for this program, so it must come before each
		 * draw.
		 */
		private void drawSurface(GL3 gl, int program) {
			useProgram(gl, program);
			gl.glDrawArrays(GL.GL_TRIANGLES, surfaceStart, surfaceCount);
		}

		private void drawWires(GL3 gl) {
			useProgram(gl, defaultProg);
			gl.glDrawArrays(GL.GL_LINES, wiresStart, wiresCount);
		}

		private void drawPoints(GL3 gl) {
			useProgram(gl, defaultProg);
			gl.glDrawArrays(GL.GL_POINTS, pointsStart, pointsCount);
		}

		/**
		 * Scaled by frame time: 130 degrees and 2 units per second. Opposite keys held together
		 * cancel, and distance is not clamped.
		 */
		private void updateCamera(double dt) {
			double rot = 130 * dt;
			double zoomStep = 2 * dt;
			if (keys.get(KeyEvent.VK_UP) != null) {
				pitch += rot;
			}
			if (keys.get(KeyEvent.VK_DOWN) != null) {
				pitch -= rot;
			}
			if (keys.get(KeyEvent.VK_LEFT) != null) {
				yaw += rot;
			}
			if (keys.get(KeyEvent.VK_RIGHT) != null) {
				yaw -= rot;
			}
			if (keys.get(KeyEvent.VK_SPACE) != null) {
				distance -= zoomStep;
			}
			if (keys.get(KeyEvent.VK_CONTROL) != null) {
				distance += zoomStep;
			}
		}

		@Override
		public void display(GLAutoDrawable drawable) {
			// This gets called each frame.
			long now = System.nanoTime();
			long delta = (now - lastFrame);
			lastFrame = now;
			double dt = delta / 1000000000.0;
			GL3 gl3 = drawable.getGL().getGL3();
			gl3.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

			// Consider our 3D vector
			RealMatrix v = MatrixUtils.createColumnRealMatrix(new double[] { -distance, 0, 0, 1 });
			// Let's rotate it.
			RealMatrix rot = AkuGraphics.createRotation(Math.toRadians(yaw), Math.toRadians(pitch), 0);
			// The eye starts at (-distance, 0, 0) and is rotated by yaw and pitch in radians.
			// updateCamera runs after this, so the angles used are those from the previous frame.
			RealMatrix er = rot.multiply(v);
			eye = new Vec3d(er.getEntry(0, 0), er.getEntry(1, 0), er.getEntry(2, 0));
			Vec3d at = new Vec3d(0, 0, 0);
			// +z is up, and the camera always looks at the origin.
			Vec3d up = new Vec3d(0, 0, 1);
			view = AkuGraphics.createView(eye, at, up);
			// Near plane 0.05, far plane 100, aspect 800/600 and a 45 degree field of view.
			proj = AkuGraphics.createPerspective(0.05, 100, (double) width / height, Math.toRadians(45));
			// useProgram uploads this matrix row by row without transposing it, so GL reads its
			// transpose. The shader's wvp*in_Position therefore equals the position as a row
			// vector times view, then proj.
			viewProj = view.multiply(proj);

			// The attribute pointers in useProgram and the upload in updateBuffers both act on the
			// buffer bound here.
			gl3.glBindBuffer(GL.GL_ARRAY_BUFFER, vbo.get(0));

			updateCamera(dt);
			updateBuffers(gl3);

			// 0: filled, 1: wireframe, 2: filled with wireframe overlay
			if (wireMode == 0) {
				gl3.glPolygonMode(GL.GL_FRONT_AND_BACK, GL2.GL_FILL);
				gl3.glEnable(GL.GL_DEPTH_TEST);
				gl3.glDisable(GL.GL_BLEND);
				drawSurface(gl3, surfaceProg);
			} else if (wireMode == 1) {
				gl3.glPolygonMode(GL.GL_FRONT_AND_BACK, GL2.GL_LINE);
				gl3.glEnable(GL.GL_DEPTH_TEST);
				gl3.glDisable(GL.GL_BLEND);
				drawSurface(gl3, surfaceProg);
			} else {
				gl3.glPolygonMode(GL.GL_FRONT_AND_BACK, GL2.GL_FILL);
				gl3.glEnable(GL.GL_DEPTH_TEST);
				gl3.glDisable(GL.GL_BLEND);
				drawSurface(gl3, surfaceProg);

				// Overlay pass. DST_COLOR with ZERO multiplies the line color into the shaded
				// surface. The negative offset pulls the edges toward the camera so they pass the
				// LEQUAL test against their own triangles.
				gl3.glPolygonMode(GL.GL_FRONT_AND_BACK, GL2.GL_LINE);
				gl3.glBlendFunc(GL.GL_DST_COLOR, GL.GL_ZERO);
				gl3.glEnable(GL.GL_BLEND);
				gl3.glEnable(GL2.GL_POLYGON_OFFSET_LINE);
				gl3.glPolygonOffset(-1, -1);
				drawSurface(gl3, defaultProg);
				// Resetting the offset keeps later draws unshifted; the enable stays on but has no
				// effect at zero.
				gl3.glPolygonOffset(0, 0);
			}

			// Restores fill, depth test and no blending whatever wireMode set, so samples and the
			// net always draw the same way.
			gl3.glEnable(GL.GL_DEPTH_TEST);
			gl3.glDisable(GL.GL_BLEND);
			gl3.glPolygonMode(GL.GL_FRONT_AND_BACK, GL2.GL_FILL);

			if (showPoints) {
				drawPoints(gl3);
			}

			if (showCurves) {
				// With depth testing off, the control net shows through the surface.
				gl3.glDisable(GL.GL_DEPTH_TEST);
				drawWires(gl3);
			}

			// Requesting another repaint after each frame keeps the panel redrawing, which is what
			// drives the held-key camera movement.
			repaint();
		}

		@Override
		public void dispose(GLAutoDrawable drawable) {
			GL3 gl3 = drawable.getGL().getGL3();
			gl3.glDeleteBuffers(vbo.capacity(), vbo);
			gl3.glDeleteProgram(surfaceProg);
			gl3.glDeleteProgram(defaultProg);
			gl3.glDeleteShader(surfaceFs);
			gl3.glDeleteShader(defaultVs);
			gl3.glDeleteShader(defaultFs);
		}

		@Override
		public void init(GLAutoDrawable drawable) {
			GL3 gl3 = drawable.getGL().getGL3();
			addKeyListener(this);

			gl3.glDisable(GL.GL_CULL_FACE);
			gl3.glCullFace(GL.GL_BACK);
			gl3.glClearColor(0.1f, 0.1f, 0.1f, 1.0f);
			gl3.glClearDepthf(1.0f);
			gl3.glEnable(GL.GL_DEPTH_TEST);
			gl3.glDepthFunc(GL.GL_LEQUAL);
			gl3.glViewport(0, 0, width, height);
			gl3.glPointSize(2.0f);

			gl3.glGenBuffers(vbo.capacity(), vbo);
			gl3.glBindBuffer(GL.GL_ARRAY_BUFFER, vbo.get(0));

			defaultVs = createVertexShader(gl3, defaultVsStr);
			defaultFs = createFragmentShader(gl3, defaultFsStr);
			surfaceFs = createFragmentShader(gl3, surfaceFsStr);
			defaultProg = createProgram(gl3, defaultVs, defaultFs);
			// Both programs share the vertex shader and differ only in their fragment stage.
			surfaceProg = createProgram(gl3, defaultVs, surfaceFs);
		}

		/**
		 * Returns the shader name, or -1 after printing the info log and deleting the shader when
		 * compilation fails.
		 */
		private static int createShader(GL3 gl3, int type, String code) {
			IntBuffer vs = IntBuffer.allocate(1);
			int shader = gl3.glCreateShader(type);
			gl3.glShaderSource(shader, 1, new String[] { code }, null);
			gl3.glCompileShader(shader);
			gl3.glGetShaderiv(shader, GL3.GL_COMPILE_STATUS, vs);
			if (vs.get(0) == 0) {
				// Compile error.
				IntBuffer len = IntBuffer.allocate(1);
				gl3.glGetShaderiv(shader, GL3.GL_INFO_LOG_LENGTH, len);
				// The log length comes from GL, and the log is read into a direct buffer and
				// printed one byte at a time.
				ByteBuffer buffer = ByteBuffer.allocateDirect(len.get(0));
				gl3.glGetShaderInfoLog(shader, len.get(0), null, buffer);
				try {
					System.out.print("Error compiling shader ");
					for (int i = 0; i < len.get(0); ++i) {
						System.out.print((char) buffer.get());
					}
				} catch (Exception e) {
					Aku.trace(e);
					e.printStackTrace();
				}
				gl3.glDeleteShader(shader);
				return -1;
			}
			return shader;
		}

		private static int createVertexShader(GL3 gl3, String code) {
			return createShader(gl3, GL3.GL_VERTEX_SHADER, code);
		}

		private static int createFragmentShader(GL3 gl3, String code) {
			return createShader(gl3, GL3.GL_FRAGMENT_SHADER, code);
		}

		private static int createProgram(GL3 gl3, int vs, int fs) {
			int program = gl3.glCreateProgram();
			gl3.glAttachShader(program, vs);
			gl3.glAttachShader(program, fs);
			gl3.glLinkProgram(program);
			gl3.glValidateProgram(program);
			return program;
		}

		/**
		 * Unless program is 0, points each attribute the linked program uses at the interleaved
		 * buffer and uploads wvp and eye. Names the linker dropped report -1 and are skipped, so
		 * one routine serves both programs. display must have set viewProj and eye first.
		 */
		private void useProgram(GL3 gl3, int program) {
			gl3.glUseProgram(program);
			if (program != 0) {
				// Vertex attributes
				int vertexAttribLoc = gl3.glGetAttribLocation(program, "in_Position");
				if (vertexAttribLoc != -1) {
					gl3.glEnableVertexAttribArray(vertexAttribLoc);
					// Reads 3 floats, so the padding float is skipped and GL supplies w = 1 for
					// the vec4 attribute.
					gl3.glVertexAttribPointer(vertexAttribLoc, VERTEX_COMPONENTS, GL.GL_FLOAT, false, 48, 0);
				}
				int normalAttribLoc = gl3.glGetAttribLocation(program, "in_Normal");
				if (normalAttribLoc != -1) {
					gl3.glEnableVertexAttribArray(normalAttribLoc);
					gl3.glVertexAttribPointer(normalAttribLoc, 4, GL.GL_FLOAT, false, 48, 16);
				}
				int colorAttribLoc = gl3.glGetAttribLocation(program, "in_Color");
				if (colorAttribLoc != -1) {
					gl3.glEnableVertexAttribArray(colorAttribLoc);
					gl3.glVertexAttribPointer(colorAttribLoc, 4, GL.GL_FLOAT, false, 48, 32);
				}
				int wvpLoc = gl3.glGetUniformLocation(program, "wvp");
				if (wvpLoc != -1) {
					FloatBuffer wvp = FloatBuffer.allocate(4 * 4);
					for (int y = 0; y < 4; ++y) {
						for (int x = 0; x < 4; ++x) {
							wvp.put((float) viewProj.getEntry(y, x));
						}
					}
					wvp.rewind();
					gl3.glUniformMatrix4fv(wvpLoc, 1, false, wvp);
				}
				int eyeLoc = gl3.glGetUniformLocation(program, "eye");
				if (eyeLoc != -1) {
					gl3.glUniform3f(eyeLoc, (float) eye.x(), (float) eye.y(), (float) eye.z());
				}
			}
		}

		@Override
		public void reshape(GLAutoDrawable drawable, int x, int y, int w, int h) {
		}

		@Override
		public void keyPressed(KeyEvent e) {
			keys.put(e.getKeyCode(), true);
		}

		@Override
		public void keyReleased(KeyEvent e) {
			// Mode switches happen on release; the held-key set only drives the camera.
			if (e.getKeyCode() == KeyEvent.VK_W) {
				// Cycles through filled, wireframe, and filled with overlay.
				wireMode = (wireMode + 1) % 3;
			} else if (e.getKeyCode() == KeyEvent.VK_S) {
				showPoints = !showPoints;
			} else if (e.getKeyCode() == KeyEvent.VK_Q) {
				showCurves = !showCurves;
			} else if (e.getKeyCode() == KeyEvent.VK_A) {
				useUniformKnots = !useUniformKnots;
				System.out.println("Using uniform knots: " + useUniformKnots);
				// Refit first, since staging reads surface. updateGeometry marks the buffer dirty,
				// so the next display uploads the new shape.
				fitSurface();
				updateGeometry();
			}
			// Removed for every key, toggle or not, so movement stops on release.
			keys.remove(e.getKeyCode());
		}

		@Override
		public void keyTyped(KeyEvent e) {
		}
	}
}
