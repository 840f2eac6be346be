/*
 * Fits a B-spline to ordered sample points by least squares. Samples get chordal parameters in
 * [0,1], interior knots are averaged from those parameters, and the control points come from the
 * normal equations, solved once per coordinate. The adaptive fitData raises the control-point
 * count step by step until the worst sample distance reaches the tolerance or the count hits its
 * cap. Test is a Swing demo that fits random points and refits them when a slider changes.
 */
package hui.surf.cad.approx;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.security.InvalidParameterException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.math3.linear.DecompositionSolver;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularMatrixException;

public class BSplineFitter {
	/**
	 * Builds a clamped uniform knot vector of numControlPoints + degree + 1 values: degree + 1
	 * zeros, evenly spaced interior values, then degree + 1 ones. For 5 control points and degree
	 * 2 this gives 0, 0, 0, 1/3, 2/3, 1, 1, 1.
	 */
	public static double[] calculateUniformKnots(int numControlPoints, int degree) {
		int numKnots = numControlPoints + degree + 1;
		double knots[] = new double[numKnots];
		int index = 0;

		for (int i = 0; i < degree + 1; i++)
			knots[index++] = 0;

		int numExtra = numKnots - (degree + 1) * 2;

		for (int i = 0; i < numExtra; i++)
			knots[index++] = (double) (i + 1) / (double) (numExtra + 1);

		for (int i = 0; i < degree + 1; i++)
			knots[index++] = 1;

		return knots;
	}

	// Interior knots are averaged from the parameter values
	public static double[] calculateKnots(int numControlPoints, int degree, double[] params) {
		double[] knots = new double[numControlPoints + degree + 1];

		for (int i = 0; i < degree + 1; i++)
			knots[i] = params[0];

		// n is the number of parameters per knot span, and each interior knot interpolates between
		// params[i-1] and params[i] by the fractional part of j*n. With 10 parameters, 5 control
		// points and degree 2, n = 10/3, so knots[3] = 2/3·params[2] + 1/3·params[3] and knots[4]
		// = 1/3·params[5] + 2/3·params[6]. n must be at least 1, or i becomes 0 and params[i - 1]
		// is out of range.
		double n = (double) params.length / (double) (numControlPoints - degree);

		for (int j = 1; j < numControlPoints - degree; j++) {
			int i = (int) (j * n);

			double d = j * n - i;
			knots[degree + j] = (1 - d) * params[i - 1] + d * params[i];
		}

		// The last parameter is repeated degree + 1 times, matching the repeated first value so
		// the knots are clamped at both ends.
		for (int j = numControlPoints; j < numControlPoints + degree + 1; j++)
			knots[j] = params[params.length - 1];

		return knots;
	}

	/**
	 * @param pts
	 *            points
	 * @param degree
	 * @param minPoints
	 *            min number of control points
	 * @param maxError
	 *            max error
	 * @return spline
	 */
	public static BSpline fitData(double[][] pts, int degree, int minPoints, double maxError) {
		double error = Double.MAX_VALUE;
		final double[] param = Bezier.calculateChordalIntervals(pts, true);
		int npts = pts.length - 1;
		BSpline spline = null;

		// Returns null if minPoints is not below npts to begin with, since no fit is attempted.
		while ((error > maxError) && (minPoints < npts)) {
			try {
				// The post-increment fits with the current count and then raises it. With the cap
				// npts = pts.length - 1, the largest fit uses pts.length - 2 control points, and a
				// maxError of 0 normally runs every count up to that.
				spline = fitData(pts, param, degree, minPoints++);
			} catch (SingularMatrixException ex) {
				if (minPoints < npts)
					continue;
				else
					return spline;
			}
			error = spline.calculateMaxError(pts, param);
		}
		return spline;
	}

	/**
	 * Least squares fit of the control points.
	 *
	 * @param pts
	 *            points
	 * @param param
	 *            parameters
	 * @param degree
	 * @param numPoints
	 *            num control pts
	 * @return spline
	 */
	public static BSpline fitData(double[][] pts, double[] param, int degree, int numPoints) {
		if (numPoints <= degree) {
			throw new InvalidParameterException(
					"numPoints be greater than the degree");
		}

		int dimensions = pts[0].length;
		double[] knots = calculateKnots(numPoints, degree, param);
		// N has one row per sample and one column per control point, holding each basis function's
		// value at that sample's parameter.
		RealMatrix N = MatrixUtils.createRealMatrix(pts.length, numPoints);

		for (int i = 0; i < pts.length; i++) {
			double u = param[i];

			for (int k = 0; k < numPoints; k++) {
				double value = BSpline.Basis(k, degree + 1, u, knots);
				N.setEntry(i, k, value);
			}
		}

		// Forms (NᵀN)⁻¹Nᵀ once, so the least-squares control values for every coordinate come from
		// one matrix product each.
		RealMatrix NT = N.transpose();
		RealMatrix NTN = NT.multiply(N);
		LUDecomposition lu = new LUDecomposition(NTN);
		DecompositionSolver solver = lu.getSolver();
		RealMatrix invNTN = solver.getInverse();
		RealMatrix NTInvNTN = invNTN.multiply(NT);

		double[][] cpts = new double[numPoints][dimensions];

		// Column k of the samples times the pseudo-inverse gives column k of the control points.
		for (int k = 0; k < dimensions; k++) {

			double[] a = new double[pts.length];

			for (int i = 0; i < pts.length; i++)
				a[i] = pts[i][k];

			RealMatrix bm = MatrixUtils.createColumnRealMatrix(a);
			RealMatrix retval = NTInvNTN.multiply(bm);

			for (int j = 0; j < numPoints; j++)
				cpts[j][k] = retval.getEntry(j, 0);
		}

		BSpline spline = new BSpline(knots, cpts, degree);
		return spline;
	}

	public static void main(String[] args) {
		hui.surf.cad.approx.BSplineFitter.Test display = new hui.surf.cad.approx.BSplineFitter.Test();
		display.run();
	}

	private static final class Test {
		BSpline spline;
		double[][] points;
		int numPoints = 16;
		int degree = 3;
		final int width = 600;
		final int height = 600;
		private final JLabel pointCountLabel = new JLabel();
		private final JLabel degreeLabel = new JLabel();

		private void generatePoints() {
			pointCountLabel.setText("(" + numPoints + ")");
		    points = new double[numPoints][2];

		    for (int i=0; i<numPoints; i++) {
		      // x is evenly spaced across the panel with a 32-pixel margin; y is random between 32
		      // and 268.
		      points[i][0] = ((double)i/(double)numPoints)*(double)(width-64) + 32;
		      points[i][1] = (Math.random())*236.0 + 32;
		    }
		}

		private void fitSpline() {
		    degreeLabel.setText("(" + degree + ")");
		    // Starts at half the sample count but never below degree + 1, because fitData rejects
		    // counts that are not above the degree.
		    int minPoints = numPoints/2;
		    if (minPoints<(degree+1))
		      minPoints = degree+1;
		    spline = BSplineFitter.fitData(points, degree, minPoints, 0);
		    if (spline == null)
		      spline = BSplineFitter.fitData(points, Bezier.calculateChordalIntervals(points, true), degree, minPoints);
		}

		public Test() {

		}

		public void run() {
			JPanel mainPanel = new JPanel(new BorderLayout());
			generatePoints();
			fitSpline();

			JPanel plotPanel = new JPanel() {
				@Override
				protected void paintComponent(Graphics g) {
					Graphics2D g2 = (Graphics2D) g;
					g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_ON);
					g2.setBackground(Color.white);
					g2.clearRect(0, 0, getWidth(), getHeight());

					Path2D path = new Path2D.Double();
		            double[] p = spline.eval(0);
		            path.moveTo(p[0], p[1]);

		            // Samples the curve at steps of 0.005 across [0,1], the chordal parameter
		            // range the knots were built from.
		            for (double t=0.005; t<1.005; t+=0.005) {
		              p = spline.eval(t);
		              path.lineTo(p[0], p[1]);
		            }

		            g2.setColor(Color.red);
		            g2.setStroke(new BasicStroke(2));
		            g2.draw(path);

		            g2.setColor(Color.blue);
		            for (double[] pp : points)
		              g2.draw(new Ellipse2D.Double(pp[0]-5, pp[1]-5, 10, 10));

		            g2.setColor(Color.green);
		            for (double[] pp : spline.getPoints())
		              g2.draw(new Ellipse2D.Double(pp[0]-5, pp[1]-5, 10, 10));

		            final float dash1[] = { 8.0f, 16.0f };
		            g2.setColor(Color.gray);
		            g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_ROUND,
		                BasicStroke.JOIN_BEVEL, 0.0f, dash1, 0.0f));

		            path = new Path2D.Double();
		            path.moveTo(spline.getPoints()[0][0], spline.getPoints()[0][1]);

				}
			};

			plotPanel.setPreferredSize(new Dimension(width, height));

			mainPanel.add(plotPanel, BorderLayout.CENTER);

			JPanel controls = new JPanel(new FlowLayout());
			mainPanel.add(controls, BorderLayout.SOUTH);

			final JSlider degreeSlider = new JSlider(JSlider.HORIZONTAL, 1, 4, 3);
		    degreeSlider.setMinorTickSpacing(1);
		    degreeSlider.setPaintTicks(true);

		    final JSlider pointCountSlider = new JSlider(JSlider.HORIZONTAL, 2, 32, numPoints);
		    pointCountSlider.setMajorTickSpacing(5);
		    pointCountSlider.setMinorTickSpacing(1);
		    pointCountSlider.setPaintTicks(true);

		    degreeSlider.addChangeListener(new ChangeListener() {
		      @Override
		      public void stateChanged(ChangeEvent e) {
		        // Refits only once the drag ends. The degree is kept below the sample count, and
		        // the point slider's minimum becomes degree + 2 so later changes keep that gap.
		        if (!degreeSlider.getValueIsAdjusting()) {
		          if (degreeSlider.getValue()>(numPoints-1))
		            degreeSlider.setValue((numPoints-1));

		          degree = degreeSlider.getValue();
		          pointCountSlider.setMinimum(degree + 2);
		          fitSpline();
		          plotPanel.repaint();
		        }
		      }
		    });

		    pointCountSlider.addChangeListener(new ChangeListener() {
		      @Override
		      public void stateChanged(ChangeEvent e) {
		        if (!pointCountSlider.getValueIsAdjusting()) {
		          // A new sample count regenerates the random points before refitting, after first
		          // limiting the degree.
		          numPoints = pointCountSlider.getValue();
		          if (degreeSlider.getValue()>(numPoints-1))
		            degreeSlider.setValue((numPoints-1));

		          degree = degreeSlider.getValue();
		          generatePoints();
		          fitSpline();
		          plotPanel.repaint();
		        }
		      }
		    });


		    controls.add(new JLabel("Degree:"));
		    controls.add(degreeLabel);
		    controls.add(degreeSlider);
		    controls.add(new JLabel("Data points:"));
		    controls.add(pointCountLabel);
		    controls.add(pointCountSlider);

		    JFrame fr = new JFrame("B Spline Least Squares Fitting");
		    fr.add(mainPanel);
		    fr.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		    fr.setResizable(false);
		    fr.pack();
		    fr.setVisible(true);
		}
	}
}
