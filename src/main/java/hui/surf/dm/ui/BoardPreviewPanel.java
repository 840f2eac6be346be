/*
 * Draws a preview of one board: its outline above, and its top and bottom profiles below, scaled
 * to fit the panel. A file passed to setBoard is parsed into the held board shape and a repaint is
 * requested. paint then either centres a placeholder message or builds one AffineTransform that
 * maps board units to pixels. That transform is shrunk to 90%, used to place the dimension text,
 * and then moved by paintCurves between the outline and profile bands. Every curve is drawn as
 * cubic segments whose points are transformed by hand.
 */
package hui.surf.dm.ui;

import hui.surf.board.BoardIO;
import hui.surf.board.BoardShape;
import hui.surf.board.util.EnglishUnits;
import hui.surf.core.Aku;
import hui.surf.geom.CurvePoint;
import hui.surf.geom.ICurve;
import hui.surf.io.readers.BoardReader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * 
 * Panel that displays a visual preview of a board 
 * (outline and profile curves).  Panel is sized 
 * to dimensions set by parent container.
 *  
 * 
 */
public class BoardPreviewPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	
	// the file that we are previewing
	private File mFile = null;

	// the board to be rendered: created from the mFile contents
	private BoardShape mBoard = null;
	
	
	/**
	 * Set the board file to be drawn and reRender.
	 * 
	 * Any issues reading the file are captured and signaled with an error trace;
	 * the previously shown board is kept.
	 * 
	 * @param aFile
	 */
	public void setBoard(File aFile) {
		// The path is stored before reading, so it changes even when the read fails.
		mFile = aFile;
		try {
			setBoard(BoardReader.read(aFile));
		}catch(Exception e) {
			Aku.trace(e,"Unable to preview file "+aFile.getAbsolutePath());
		}
	}

	
	/**
	 * Storing the board and calling repaint lets Swing redraw later through paint instead of
	 * drawing here.
	 */
	private void setBoard(BoardShape aBoard) {
		mBoard = aBoard;
		repaint();
	}
	
	@Override
	public void paint(Graphics g) {
		// Painting the superclass first clears the background, so the previous board or message
		// does not remain underneath.
		super.paint(g);
		
		if (mBoard != null)
			paint((Graphics2D)g);
		else
			paintNoBoard((Graphics2D)g);	
	}
	
	private Color getCurveColor() {
		return Color.black;
	}
	
	private void paintNoBoard(Graphics2D g) {
		String message = "(No board selected)";
		int pixelWidth = g.getFontMetrics().stringWidth(message);
		
		AffineTransform transform = new AffineTransform();
		// Half the spare width, in integer pixels, centres the text horizontally. The baseline
		// sits at the vertical middle, so the glyphs appear just above centre.
		transform.translate((getWidth() - pixelWidth)/2, getHeight()/2);
		
		// Drawing through a copy keeps the translation out of the shared Graphics, and dispose
		// then releases the copy.
		Graphics2D g2d = (Graphics2D)g.create();

		g2d.translate(transform.getTranslateX(), transform.getTranslateY());
		g2d.drawString(message, 0, 0);
		g2d.dispose();
		
	}
	
	private void paint(Graphics2D g) {	
		AffineTransform transform = new AffineTransform();

		final double goldenRatio = 0.9;
		// The fit scale is applied before the 0.9 factor. For a 400-pixel-wide panel and an
		// 80-unit board limited by width, this gives 5, then 4.5 pixels per unit.
		calcAndApplyScale(transform);
		transform.scale(goldenRatio, goldenRatio);
		
		initGraphics(g);
		
		// Dimensions are drawn before the translate below, so their position is measured from the
		// panel's corner rather than from the inset box.
		paintDimensions(g, transform);
		Rectangle2D boxRect = getBoundingBox(goldenRatio);
		g.translate(boxRect.getX(), boxRect.getY());
		paintCurves(g, transform);
	}
	
	/**
	 * Scale the transform so that outline and profile fit into the panel.
	 * When the height limits the scale, the curves are centered horizontally.
	 */
	private void calcAndApplyScale(AffineTransform transform) {
		double horizPixelCapacity = getWidth();
		double horizInchesNeeded  = mBoard.getCurvLength();

		double vertPixelCapacity = getHeight();
		double vertInchesNeeded = mBoard.getWidth() +
			mBoard.getThickness() + getGapBetweenCurves();
			
		double horizontalFillRatio = horizPixelCapacity / horizInchesNeeded;
		double verticalFillRatio = vertPixelCapacity / vertInchesNeeded;
		
		double scale;

		// The smaller ratio wins, so both bands fit. Example: a 400x100 panel with length 80,
		// width 20, thickness 3 and gap 10 gives ratios of 5 and 100/33 ≈ 3.03, so the vertical
		// ratio is used.
		if (horizontalFillRatio < verticalFillRatio)
			scale = horizontalFillRatio;
		else {
			scale = verticalFillRatio;
			// The unused pixel width, (5 − 3.03) × 80 ≈ 158 in that example, is split in half to
			// centre the curves. The translate comes before the scale, so it stays in pixels.
			double horizontalFillShortfall = horizontalFillRatio * mBoard.getCurvLength() -
					scale * mBoard.getCurvLength();
			transform.translate(horizontalFillShortfall/2, 0);
		}
			
		transform.scale(scale, scale);
	}
	
	/**
	 * Returns the unscaled board width; paintCurves later passes it through the transform's scale.
	 */
	private double calcOutlineHeight(double drawingScale) {
		return mBoard.getWidth();
	}
	
	private double calcProfileHeight(double drawingScale) {
		return mBoard.getThickness();
	}
	
	private double getGapBetweenCurves() {
		// The vertical space between the outline and profile bands is in the same units as the
		// board dimensions, so it is scaled with them.
		return 10;
	}
	
	private void initGraphics(Graphics2D g) {		
		// turn on antialiasing
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_ON);
		
	}

	private Rectangle2D.Double getBoundingBox(double goldenRatio) {
		// Casting to int truncates. For 0.9 the box leaves a 5% margin on each side, e.g. 20, 20,
		// 360, 360 for a 400x400 panel.
		int x = (int) (getWidth() * (1 - goldenRatio)/2);
		int y = (int) (getHeight() * (1 - goldenRatio)/2);
		int w = (int) (getWidth() * goldenRatio);
		int h = (int) (getHeight() * goldenRatio);
		
		return new Rectangle2D.Double(x, y, w, h);
	}

	
	private void paintBoundingBox(Graphics2D g, double goldenRatio) {
		Rectangle2D rect = getBoundingBox(goldenRatio);
		g.drawRect((int)rect.getX(), (int)rect.getY(), 
				(int)rect.getWidth(), (int)rect.getHeight());
	}
	
	private void paintDimensions(Graphics2D g, AffineTransform boardCurveTransform) {
		String length = EnglishUnits.toLength(mBoard.getCurvLength());
		String width = EnglishUnits.toWidth(mBoard.getWidth());
		String thickness = EnglishUnits.toThickness(mBoard.getThickness());
		
		String finalText = length + " x " + width + " x " + thickness;
		
		double outlineHeight = calcOutlineHeight(boardCurveTransform.getScaleX());
		
		int pixelWidth = g.getFontMetrics().stringWidth(finalText);
		
		AffineTransform dimensionTransform = new AffineTransform();
		// Translating after the y scale multiplies the vertical offset by that scale, so the
		// baseline lands half the board width down in pixels. The horizontal offset stays unscaled
		// and centres the text.
		dimensionTransform.scale(1.0, boardCurveTransform.getScaleY());
		dimensionTransform.translate((getWidth() - pixelWidth)/2, outlineHeight/2 );
		
		Graphics2D g2d = (Graphics2D)g.create();

		g2d.translate(dimensionTransform.getTranslateX(), dimensionTransform.getTranslateY());
		g2d.drawString(finalText, 0, 0);
		g2d.dispose();
	}
	
	
	
	private void paintCurves(Graphics2D g, AffineTransform transform) {

		double scale = transform.getScaleX();
		// Heights are in board units; the transform's current scale turns them into pixels when
		// the points are drawn.
		double outlineHeight = calcOutlineHeight(scale);
		double profileHeight = calcProfileHeight(scale);
		
		// position for outline and draw it
		transform.translate(0.0, outlineHeight / 2);
		// The preceding shift of half the board width follows the scale, so it is in board units
		// and puts the outline's y = 0 in the middle of the top band.
		paintOutline(g, transform);
		
		// position for rocker and draw it
		transform.translate(0.0, outlineHeight/2 + profileHeight + getGapBetweenCurves());
		// Moving past the outline's lower half, the thickness and the gap, then flipping y, puts
		// the profiles' y = 0 at the bottom of a band one thickness tall. It also makes larger
		// profile heights point up the screen, against Java2D's downward y.
		transform.scale(1, -1);
		paintRocker(g, transform);
	}
	
	
	private void paintOutline(Graphics2D g, AffineTransform transform) {
		paintCurve(g, transform, mBoard.getOutline());
	}

	
	private void paintRocker(Graphics2D g, AffineTransform transform) {
		paintCurve(g, transform, mBoard.getTopProfile());
		paintCurve(g, transform, mBoard.getBottomProfile());
	}
	
	
	private void paintCurve(Graphics2D g, AffineTransform transform, ICurve aCurve) {
		paintCurve(g, transform, aCurve, true);
	}
	
	private void paintCurve(Graphics2D g, AffineTransform transform, 
									ICurve aCurve, boolean paintSymmetry) {
		
		// At least one point is needed: the first next() throws on an empty list, while a single
		// point draws nothing.
		Iterator itp = aCurve.getPoints().iterator(); 
		boolean isBilateral = aCurve.getSymmetryTransform() != null;
		
		CurvePoint curveFrom = (CurvePoint) itp.next();

		Point2D.Double[] controlPoints = new Point2D.Double[4];
		
		g.setColor(getCurveColor());
		
		while(itp.hasNext()) {
			CurvePoint curveTo = (CurvePoint) itp.next();
			
			// Each segment runs from one point's main position, through its outgoing control and
			// the next point's incoming control, to the next main position, so n points give n−1
			// segments.
			controlPoints[0] = curveFrom.getMain();
			controlPoints[1] = curveFrom.getControl2();
			controlPoints[2] = curveTo.getControl1();
			controlPoints[3] = curveTo.getMain();

			drawBezierCurve(g, transform, controlPoints);
			
			curveFrom = curveTo;
		}
		
		// The recursive call passes false, so the mirrored pass cannot recurse again.
		if (isBilateral && paintSymmetry) {
			// draw the symmetry curve with symmetry transform concatenated on
			AffineTransform savedTransform = (AffineTransform) transform.clone();
			// Concatenating applies the symmetry transform to the points before the board-to-pixel
			// mapping. Restoring afterwards matters because the same transform object is reused
			// for the bottom profile, which would otherwise be drawn mirrored.
			transform.concatenate(aCurve.getSymmetryTransform());
			paintCurve(g, transform, aCurve, false);
			// restore transform without symmetry concatenation
			transform.setTransform(savedTransform);
		}
		
	}
	
	/**
	 * Draw a Bezier curve segment using the 4 control points in the given array.
	 * Apply the given transform before drawing.
	 * 
	 * @param g
	 * @param transform
	 * @param controlPoints
	 */
	private void drawBezierCurve(Graphics2D g, AffineTransform transform, Point2D.Double[] controlPoints) {
		CubicCurve2D inkCurve = new CubicCurve2D.Double();

		Point2D.Double[] xformedPoints = new Point2D.Double[controlPoints.length];
		// Points are mapped into a new array, so the curve's own points stay unchanged.
		// Transforming coordinates rather than the Graphics keeps the stroke width independent of
		// the scale.
		transform.transform(controlPoints, 0, xformedPoints, 0, controlPoints.length);
		
		inkCurve.setCurve(xformedPoints[0], xformedPoints[1], 
				xformedPoints[2], xformedPoints[3]);
		g.draw(inkCurve);
	}
	
	public static void main(String[] args) {
		JFrame testFrame = new JFrame();
		
		BoardPreviewPanel bpp = new BoardPreviewPanel();
		bpp.setBoard(BoardIO.safeReadBoardFile(new File("/Users/sampleuser/Documents/boards/eagleswing/eagleswing.brd")));
		
		testFrame.add(bpp);
		testFrame.setSize(400, 400);
		testFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		testFrame.setVisible(true);

	}
	
}
