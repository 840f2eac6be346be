/*
 * Fits one Bezier curve of a chosen degree to a list of 2D or 3D points by least squares, and
 * includes a small Swing demo that draws the fit. fitData gives each data point a chordal
 * parameter and builds a power-basis matrix from those parameters. It solves the normal equations
 * (DtD)^-1 Dt once and applies that solver to each coordinate column on its own. The inverse of
 * the Bezier basis matrix then turns the power coefficients into control points. TestCase keeps
 * points, degree and fitted curve in shared fields, and its sliders regenerate and refit them
 * before repainting.
 */
package hui.surf.cad.approx;

import ext.gleem.linalg.SingularMatrixException;

import hui.surf.swing.ui.AkuFrame;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;

/**
 * Fit given spline points using a single Bezier curve. This is using a least
 * square approximation method.
 * 
 *                    Cp = (BtB)^-1  Bt Dp
 * 
 *                    Where Bt is the Bernstein polynomial, and D is the data points
 *                    
 */
public class BezierCurveFitter
{
	
	/**
	 * Fits with cp as the degree, passing NaN for the two range arguments, which the four-argument
	 * version never reads.
	 */
	public static double[][] fitData( double[][] q, int cp ) 
	throws IllegalArgumentException, SingularMatrixException 
	{
		return fitData( q, cp, Double.NaN, Double.NaN );
	}	
    
	/**
	 * @param q An Nx2 or Nx3 array of data points to fit to. Must be at least 2x2 or 2x3.
	 * @param degree Degree of the Bezier curve to derive.
	 * @param u1 Currently unused; the intervals are always selected based on chordal length of the data.
	 * @param u2 Currently unused; the intervals are always selected based on chordal length of the data.
	 * 
	 * @return Bezier control points
	 */
	public static double[][] fitData( double[][] q, int degree, double u1, double u2 )
	throws IllegalArgumentException, SingularMatrixException
	{
        // These checks guarantee at least degree+1 points, so DtD, which is (degree+1) by
        // (degree+1), can have full rank; for example, 6 points allow a degree of up to 5.
        if( q.length < 2 )
            throw new IllegalArgumentException( "data.length must be at least two." );
        if( degree < 1 )
            throw new IllegalArgumentException( "degree must be at least one." );
        if( degree >= q.length )
            throw new IllegalArgumentException( "degree must be at least one less"
                    + " than the number of data points" );

        // The first point fixes the dimension count, and every other point must match it, because
        // each coordinate is later solved as a separate column.
        final int numSpaceDims = q[0].length; 
        for( int i = 1; i < q.length; i++ ) {
            if( q[i].length != numSpaceDims )
                throw new IllegalArgumentException( "points[" + i + "] cannot have a "
                        + "differing number of dimensions than points[0]." );
        }

        /*
         * Calculate parameters for our data points
         */
        double[] p = Bezier.calculateChordalIntervals(q, true );

        /*
         * Now we start creating matrices.
         */
        RealMatrix b = Bezier.buildBezierMatrix( degree );
        // The inverse of the basis matrix is applied last, so that it maps the least-squares power
        // coefficients onto control points.
        RealMatrix bInv = new LUDecomposition( b ).getSolver().getInverse();
        
        // Row i holds p[i]^degree down to p[i]^0, highest power first; with degree 3 and p = 0.5
        // the row is [0.125, 0.25, 0.5, 1]. p must have one entry per data point, or the later
        // multiply by the coordinate column fails on mismatched sizes.
        RealMatrix d = MatrixUtils.createRealMatrix( p.length, degree+1 );
        for( int i  = 0; i < p.length; i++ )
        {
        	for( int j= 0; j < degree+1; j++ )
        	{
        		d.setEntry( i, j, Math.pow( p[i], (degree-j) ));
        	}
        }

        RealMatrix dt = d.transpose();
        RealMatrix dtd = dt.multiply(d);
        // Inverting DtD throws if it is singular, for instance when repeated parameter values
        // leave fewer than degree+1 distinct rows.
        RealMatrix dtdInv = new LUDecomposition(dtd).getSolver().getInverse();
        
        
        // bigMatrix is (degree+1) by N and depends only on the parameters, so one product serves
        // every coordinate.
        RealMatrix bigMatrix = bInv.multiply(  dtdInv );
        bigMatrix = bigMatrix.multiply( dt );
        
        // To find the control points, use the properties of the Vandermond pseudoinverse
		// DD^+ = I, so DD^+P' = P', and D^+P' = P.
		// Since it's not practical to invert D, use least-squares to solve for P.
        double[][] cp = new double[degree+1][numSpaceDims];
        
        // Each spatial coordinate is fitted separately: its N values form a column vector that
        // bigMatrix maps to degree+1 values.
        for( int i = 0; i < numSpaceDims; i++)
        {
        	double[] v = new double[q.length];
        	for(int j = 0; j < q.length; j++)
    		{
        		v[j] = q[j][i];
    		}
        	
        	RealMatrix vt = MatrixUtils.createColumnRealMatrix(v);
            RealMatrix x =  bigMatrix.multiply(vt);
            
        	for(int j = 0; j < degree+1; j++)
    		{
        		// Row j of the solution becomes coordinate i of control point j, giving a result
        		// of (degree+1) by numSpaceDims.
        		cp[j][i] = x.getEntry(j, 0);
    		}
        }
        
        return cp;
        
	}// fitData
	
    public static void main( String[] args ) 
    {
    	 new TestCase().run();
    }
    
    
    //
    // Test case
    //
    
    static class TestCase
    {
        /**
         * The defaults of 6 points and degree 3 match the initial slider positions, so the first
         * fit is valid.
         */
        private int pointCount = 6;
        private int degree = 3;
        double[][] points;
        double[][] bezier;
    	
        private final int width = 800;
        private final int height = 600;
        
        private final JLabel pointCountLabel = new JLabel();
        private final JLabel degreeLabel = new JLabel();
        
    	/**
    	 * Generate random points
    	 */
    	private void generatePoints()
    	{
    		
    		pointCountLabel.setText( "(" + pointCount + ")" );
    		
    		// Points are spaced evenly in x as border + i/pointCount*rangeX. For 6 points and
    		// rangeX = 736 this gives 32, 154.67 and so on, and the last point stops short of the
    		// right border.
    		points = new double[pointCount][2];
    		final int border = 32;
    		final int rangeX = width - border*2;
			final int rangeY = height - border*2;
        	for(int i = 0; i < pointCount; i++)
        	{
        		double x = (double)i/pointCount*rangeX + border;
        		// Only y is random, and it stays inside the bordered area.
        		double y = (Math.random()*rangeY) + border;
        		points[i][0] = x;
        		points[i][1] = y;
        	}
        }
        
    	/**
    	 * Approximate single Bezier curve from some points
    	 */
        private void approxBezier()
        {
            degreeLabel.setText( "("+degree+")" );
            // The fit replaces the shared bezier array that paintComponent reads, so callers
            // repaint after it.
            bezier = fitData( points, degree );
        }
        
        public void run()
    	{
    		generatePoints();
    		approxBezier();
    		
    		final JPanel panel = new JPanel()
    		{
    			@Override
				protected void paintComponent( Graphics g )
    			{
    				Graphics2D g2 = (Graphics2D)g;
    				g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
    				g2.setBackground( Color.white );
    				
    				g2.clearRect( 0, 0, getWidth(), getHeight() );

    				
    				// draw bezier curve path
    		        Path2D path = new Path2D.Double();
    		        // The path starts at the first control point, because a Bezier curve passes
    		        // through it at u = 0.
    		        double[] pt = bezier[0];
    		        path.moveTo( pt[0], pt[1] );
    		        
    		        // The loop bound of 1.005 makes sure the step near u = 1 is still drawn, even
    		        // though summing 0.005 gathers rounding error.
    		        for( double u = 0.005; u < 1.005; u += 0.005 ) {
    		            pt = Bezier.evalCurve( bezier, u );
    		            path.lineTo( pt[0], pt[1] );
    		        }

    		        g2.setColor( Color.red );
    		        g2.setStroke( new BasicStroke( 2 ));
    		        g2.draw( path );
    		        
    		        
    		        // draw bezier cps
    		        for( int i = 0; i < bezier.length; i++)
    		        {
    		        	pt = bezier[i];
    		        	// The index runs from 0 to degree, so i % degree is 0 only at the two end
    		        	// control points, which are drawn orange; the inner ones are green.
    		        	g2.setColor( i % degree == 0 ? Color.orange : Color.green );
    		        	g2.fill(new Ellipse2D.Double( pt[0]-5, pt[1]-5, 10, 10 ));
            		}
    		        

    		        g2.setColor( Color.blue );
    		        for( double[] pt2 :  points )
    		        {
		        		g2.draw(new Ellipse2D.Double( pt2[0]-5, pt2[1]-5, 10, 10 ));    		        	
    		        }
    		        
    		        // control polygon
    		        float d0=8;
    		        float d1=16;
    		        float[] dash1 = { d0, d1 };
    		        
    		        g2.setColor( Color.lightGray );
    		        // The dash pattern is 8 units drawn and 16 skipped, so the control polygon is
    		        // told apart from the red curve.
    		        g2.setStroke( new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL, 0.0f, dash1, 0.0f));
    		        
    		        for( int i = 0; i < bezier.length-1; i++)
    		        {
    		        	double[] pt0 = bezier[i+0];
    		        	double[] pt1 = bezier[i+1];
    		        	
    		        	g2.draw( new Line2D.Double( pt0[0], pt0[1], pt1[0], pt1[1] ));
    		    	}
    			}	
    		};
    		    		
    		panel.setPreferredSize( new Dimension( width, height ));
    		
    		final JPanel mainPanel = new JPanel( new BorderLayout() );
    		mainPanel.add( panel, BorderLayout.CENTER );
    		
    		final JPanel controlPanel = new JPanel( new FlowLayout() );
    		mainPanel.add( controlPanel, BorderLayout.SOUTH );
    		
	        // The degree runs from 1 to 9 and starts at 3.
	        final JSlider degreeSlider = new JSlider( SwingConstants.HORIZONTAL, 1, 9, 3 );
	        degreeSlider.setMinorTickSpacing( 1 );
	        degreeSlider.setPaintTicks( true );
	        
	        // With at least 2 points, the clamp to pointCount-1 below never drops under degree 1.
	        final JSlider pointCountSlider = new JSlider( SwingConstants.HORIZONTAL, 2, 20, pointCount );
	        pointCountSlider.setMajorTickSpacing( 5 );
	        pointCountSlider.setMinorTickSpacing( 1 );
	        pointCountSlider.setPaintTicks( true );
    		
	        degreeSlider.addChangeListener( new ChangeListener()
    		{
    			@Override
    			public void stateChanged( ChangeEvent e )
    			{   					
    				// The fit runs only once the drag ends, not on every intermediate value.
    				if( !degreeSlider.getValueIsAdjusting() ) {
    					
    					// The degree is clamped to pointCount-1 so that fitData's check degree <
    					// q.length passes. setValue fires this listener again, and the next line
    					// reads the clamped value.
    					if( degreeSlider.getValue() > pointCount-1 )
    						degreeSlider.setValue( pointCount-1 );
    					
    					degree = degreeSlider.getValue();
	                    approxBezier();
    					panel.repaint();
    				}
    				
    			}
    		});
	        
	        pointCountSlider.addChangeListener( new ChangeListener()
	        {
				@Override
				public void stateChanged( ChangeEvent e )
				{
					if( !pointCountSlider.getValueIsAdjusting() ) {
				        
						// The degree is clamped and stored before the points are regenerated and
						// refitted, so the fit never sees more degree than the new point count
						// allows.
						pointCount = pointCountSlider.getValue();
						if( degreeSlider.getValue() > pointCount-1 )
							degreeSlider.setValue( pointCount-1 );
						
						degree = degreeSlider.getValue();
	
						generatePoints();
	                    approxBezier();
	                    panel.repaint();
	                }
	            }
	        });

            controlPanel.add( new JLabel("Degree:"));
            controlPanel.add( degreeLabel );
            controlPanel.add( degreeSlider );

            controlPanel.add( new JLabel("Data points:"));
            controlPanel.add( pointCountLabel );
            controlPanel.add( pointCountSlider );

            final AkuFrame frame = new AkuFrame("Bezier Curve Approximation Using Least Squares");
    		// Closing the demo window ends the whole JVM.
    		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    		frame.add( mainPanel );
    		frame.pack();
    		frame.setResizable( false );
    		frame.setVisible( true );
    	}
    }
}
