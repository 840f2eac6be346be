package hui.surf.editor;

import hui.surf.board.BoardShape;
import hui.surf.board.geom.BadContourException;
import hui.surf.core.Aku;
import hui.surf.geom.ICurve;
import hui.surf.util.Conversions;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/***
 * Panel used for MachineFrame.
 */
public class MachinePanel extends DrawPanel {
	/** percentage of height that is used for base?? */
	public static final double BASE_VERTICAL_FRAC = 0.25;

	private double diffWarningMargin = 0.03125 * 2.54;
	private double diffSensitivity = 100;
	public static final Point2D ORIGIN = new Point2D.Double(0, 0);
	public static final Color BLANK_COLOR = Color.YELLOW;
	private AffineTransform boardTransform = new AffineTransform();
	private AffineTransform blankTransform = new AffineTransform();
	private AffineTransform transformedB2S = new AffineTransform();
	private boolean bigWindow = true;

	private boolean boardWithinBlank = false;

	/***
	 * true if board within blank AND keeps a fixed safety margin (not too tight!)
	 */
	private boolean boardSafelyWithinBlank = false;

	private double lastX;

	/** Construct a panel to draw shapes etc. on. */
	public MachinePanel(ShaperFrame2 frame) {
		super(frame);

		setChangeListeners(frame);

		if (frame.getBoard() != null)
			resetCurrentView();

		addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				// check if board is null
				if (getFrame().getBoard() == null)
					return;
				int keyCode = e.getKeyCode();
				int modifiers = e.getModifiers();
				if (keyCode > 36 && keyCode < 41) { // for cursor keys only
					moveBoard(keyCode, modifiers);
					repaint();
					return;
				}

			}

			@Override
			public void keyReleased(KeyEvent e) {
				// check if board is null
				if (getFrame().getBoard() == null)
					return;
				int keyCode = e.getKeyCode();
				if (keyCode == KeyEvent.VK_SPACE && Aku.enabled("21")) {
					autofit();
					repaint();
					return;
				}

				if (keyCode == KeyEvent.VK_EQUALS) {
					PanToolBar.panAction(PanToolBar.PanningType.IN, MachinePanel.this);
					repaint();
					return;
				}

				if (keyCode == KeyEvent.VK_MINUS) {
					PanToolBar.panAction(PanToolBar.PanningType.OUT, MachinePanel.this);
					repaint();
					return;
				}

				if (keyCode == KeyEvent.VK_R) {
					if (e.isShiftDown() && e.isControlDown()) // don't mix with Shift-Ctrl-R
						return;

					PanToolBar.panAction(PanToolBar.PanningType.ALIGN_RIGHT, MachinePanel.this);
					repaint();
					return;
				}

				if (keyCode == KeyEvent.VK_L) {
					PanToolBar.panAction(PanToolBar.PanningType.ALIGN_LEFT, MachinePanel.this);
					repaint();
					return;
				}

				if (keyCode == KeyEvent.VK_P) {
					PanToolBar.panAction(PanToolBar.PanningType.PAN_ON_OFF, MachinePanel.this);
					repaint();
					return;
				}

				if (keyCode == KeyEvent.VK_U) {
					PanToolBar.panAction(PanToolBar.PanningType.PAN_ON_OFF, MachinePanel.this);
					repaint();
					return;
				}

			}
		});
	}

	/***
	 * move the board so that the tail butts right onto blank (for convenience)
	 */
	private void autofit() {
		BoardShape board = getFrame().getBoard();
		BoardShape blank = board.getBlank();
		if (blank != null) {
			// located so board is butted up to the end of blank
			double[] bspos = board.getBoardStartPos();
			// reposition the board so the tail is butted against the end of blank
			bspos[0] = blank.getBlankTailPos()[0];
		}
		getFrame().setModified(true);
	};

	/**
	 * Move the board into position over the blank
	 * 
	 * @param keyCode
	 * @param modifiers
	 *            0 to shift the board, otherwise the board pivot is adjusted
	 */
	private void moveBoard(int keyCode, int modifiers) {
		getFrame().setModified(true);
		BoardShape board = getFrame().getBoard();

		// step size is relative to the length of the blank if it exists, otherwise of the board
		double deviceLength;
		if (board.getBlank() == null)
			deviceLength = board.getLength();
		else
			deviceLength = board.getBlank().getLength();
		double[] range = this.currentView.getRange();
		double deviceWidthPerX = (range[1] - range[0]) / deviceLength;

		if (modifiers == 0) {
			double delta = deviceWidthPerX * .1;
			double[] bspos = board.getBoardStartPos();
			if (keyCode == KeyEvent.VK_LEFT) {
				bspos[0] -= delta;
			} else if (keyCode == KeyEvent.VK_UP) {
				bspos[2] += delta;
			} else if (keyCode == KeyEvent.VK_RIGHT) {
				bspos[0] += delta;
			} else if (keyCode == KeyEvent.VK_DOWN) {
				bspos[2] -= delta;
			}
		} else {
			double delta = deviceWidthPerX * .001;

			double pivot = board.getBoardPivot();
			if (keyCode == KeyEvent.VK_LEFT) {
				board.setBoardPivot(pivot - delta);
			} else if (keyCode == KeyEvent.VK_UP) {
				board.setBoardPivot(pivot - delta);
			} else if (keyCode == KeyEvent.VK_RIGHT) {
				board.setBoardPivot(pivot + delta);
			} else if (keyCode == KeyEvent.VK_DOWN) {
				board.setBoardPivot(pivot + delta);
			}
		}

	}

	@Override
	public View getDefaultView() {
		return getDefaultMachineView();
	}

	@Override
	public View getCurrentView() {
		return currentView;
	}

	/** Return an object that transforms board coords into screen coords. */
	public AffineTransform getB2S() {
		return currentView.getBoardToScreen(this.getWidth(), this.getHeight());
	}

	/** Return an object that transforms screen coords into board coords. */
	public AffineTransform getS2B() throws NoninvertibleTransformException {
		return getB2S().createInverse();
	}

	@Override
	public void setCurrentView(View currentView) {
		this.currentView = currentView;
	}

	@Override
	public View getPanView() {
		return panView;
	}

	@Override
	public void setPanView(View panView) {
		this.panView = panView;
	}

	/**
	 * return type of panel which is used to establish identity for PDF popup
	 */
	@Override
	public int getPanelType() {
		return 3;
	}

	/**
	 * in small window mode the drawing is shifted so the top aligns at the top
	 * 
	 * @param bigWindow
	 */
	public void setBigWindow(boolean bigWindow) {
		this.bigWindow = bigWindow;
	}

	void resetCurrentView() {
		this.currentView = getDefaultMachineView();
	};

	private AffineTransform resetBoardTransform() {
		BoardShape board = getFrame().getBoard();
		double[] bspos = board.getBoardStartPos();
		double boardPivot = board.getBoardPivot();

		double xOffset = board.getBottomProfile().value(0);
		double blankPivotOffsetX = board.getBlankTailPos()[0];

		if (getFrame().isCutTopFirst()) { // alternate first or second cutting the top side
			boardTransform.setToTranslation(bspos[0] - blankPivotOffsetX, bspos[2] - xOffset);
			boardTransform.rotate(-boardPivot);
			boardTransform.translate(-Math.sin(boardPivot) * xOffset, (1.0 - Math.cos(boardPivot)) * xOffset);
		} else {
			boardTransform.setToTranslation(bspos[0] - blankPivotOffsetX, bspos[2] + xOffset);
			boardTransform.rotate(-boardPivot);
			boardTransform.translate(-Math.sin(boardPivot) * xOffset, (1.0 - Math.cos(boardPivot)) * xOffset);
			boardTransform.scale(1.0, -1.0);
		}

		return boardTransform;
	}

	private AffineTransform resetBlankTransform() {
		BoardShape board = getFrame().getBoard();

		BoardShape blank = board.getBlank();

		double xOffset = blank.getBottomProfile().value(0);

		if (getFrame().isCutTopFirst()) { // alternate first or second cutting the top side
			// align tails of blank with the one of board
			blankTransform.setToTranslation(blank.getBoardStartPos()[0] - board.getBlankTailPos()[0],
					(blank.getBoardStartPos()[2] - xOffset));
			blankTransform.rotate(-board.getBlankPivot());
			blankTransform.translate(-Math.sin(board.getBlankPivot()) * xOffset,
					(1.0 - Math.cos(board.getBlankPivot())) * xOffset);
		} else {
			blankTransform.setToTranslation(blank.getBoardStartPos()[0] - board.getBlankTailPos()[0],
					(blank.getBoardStartPos()[2] + xOffset));
			blankTransform.rotate(-board.getBlankPivot());
			blankTransform.translate(-Math.sin(board.getBlankPivot()) * xOffset,
					(1.0 - Math.cos(board.getBlankPivot())) * xOffset);
			blankTransform.scale(1.0, -1.0);
		}

		return blankTransform;
	}

	/** the focus policy is left unchanged for this panel */
	@Override
	public void setFocusPolicy() {
	}

	/** when a board has been switched, reset the var that holds the board shape and redraw! */
	private void setChangeListeners(ShaperFrame2 frame) {
		frame.getChangeSupport().addPropertyChangeListener("newBoardSet", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// reset board positions etc so things lign up nicely
				if (getFrame().getBoard() != null)
					getFrame().getBoard().positionBlank(getFrame().isCutTopFirst());

				resetCurrentView();
			}
		});

		frame.getChangeSupport().addPropertyChangeListener("boardLengthModified", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				resetCurrentView();
			}
		});

	}

	/** Return the curve that we are going to draw. */
	public ICurve getCurve() {
		if (getFrame().getBoard() == null)
			return null;
		else
			return getFrame().getBoard().getBottomProfile();
	}

	/** @return length we need to draw, approximately */
	public double getDrawLength() {
		return getCurve().getLength();
	}

	/**
	 * Render the visual elements of the template. - rotation etc is all done via transformation
	 */
	@Override
	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		frame.setRenderingHints(g2);

		paintBackground(g2);
		paintMouseCoords(g2);

		paintArrows(g2, 1);

		if (getCurve() == null)
			return;

		if (currentView == null)
			resetCurrentView();

		BoardShape board = getFrame().getBoard();
		AffineTransform b2s = currentView.getBoardToScreen(this.getWidth(), this.getHeight());

		// in small window mode, reposition so top aligns at top
		if (!this.bigWindow) {
			AffineTransform shift = new AffineTransform();
			shift.setToTranslation(0, -board.getStrut2()[2]);
			b2s.concatenate(shift);
		}

		Point2D startPt = b2s.transform(ORIGIN, null);
		Point2D.Double endPt = new Point2D.Double(getCurve().getLength(), 0);
		b2s.transform(endPt, endPt);
		g2.setColor(Color.GRAY);
		g2.draw(new Line2D.Double(startPt, endPt));

		g2.setColor(Color.BLACK);

		double xOffsetForCompensation = board.getBlankTailPos()[0];
		paintStrut(g2, board.getStrut1()[0] - xOffsetForCompensation, board.getStrut1()[2], b2s);
		paintStrut(g2, board.getStrut2()[0] - xOffsetForCompensation, board.getStrut2()[2], b2s);
		// for tail, show strut at same height as text (i.e. at blank tail)
		paintStrut(g2, 0, board.getBlankTailPos()[2], b2s);

		// now dynamically calculate the correct board transform
		resetBoardTransform();

		// transform given overall rendering
		transformedB2S.setTransform(b2s);
		transformedB2S.concatenate(boardTransform);

		BoardShape blank = board.getBlank();
		if (blank != null)
			resetBlankTransform();
		if (blank != null && Aku.enabled("20"))
			paintBlankDiffHistogram(g);

		paintCurveTest(board.getTopProfile(), this.transformedB2S, g2, false);
		paintCurveTest(board.getBottomProfile(), this.transformedB2S, g2, false);

		if (getFrame().showRailProfile())
			try {
				paintRailContour(board.getRailContour(), transformedB2S, g2);
			} catch (BadContourException e) {
				getFrame().setShowRailProfile(false);
				getFrame().beep();
				getFrame().beep();
				getFrame().setUserMessage("Bad slices. Use the Slices menu (Bad Pints Check) to fix them");
			}

		// - BLANK - blank transform in additoin
		if (blank != null) {

			// PAINT INFO HERE
			{
				// We need to determine board thickness etc for our x positon and
				// then
				// paint at MOUSE position.
				// So we take the current mouse x-pos, look up the board top/bottom
				// If they are not a good result, don't paint.
				// need to map board pos into blank pos for checking blank top/bottom
				// for difference, sum...
				double xx = lastX - (board.getBoardStartPos()[0] - board.getBlankTailPos()[0]);
				double boardBottom = 0;
				double blankBottom = 0;
				double boardTop = 0;
				double blankTop = 0;
				boolean work = true;

				try {
					boardBottom = board.rocker(xx);
					blankBottom = blank.rocker(lastX);

					boardTop = boardBottom + board.thickness(xx);
					blankTop = blankBottom + blank.thickness(lastX);
				} catch (IllegalArgumentException e) {
					work = false;
				}

				if (work) {

					Point2D ptBoardBottom = new Point2D.Double(xx, boardBottom);
					Point2D ptBlankBottom = new Point2D.Double(lastX, blankBottom);
					boardTransform.transform(ptBoardBottom, ptBoardBottom);
					blankTransform.transform(ptBlankBottom, ptBlankBottom);

					double deltaBottom = ptBoardBottom.getY() - ptBlankBottom.getY();

					Point2D ptBoardTop = new Point2D.Double(xx, boardTop);
					Point2D ptBlankTop = new Point2D.Double(lastX, blankTop);
					boardTransform.transform(ptBoardTop, ptBoardTop);
					blankTransform.transform(ptBlankTop, ptBlankTop);

					double deltaTop = ptBlankTop.getY() - ptBoardTop.getY();

					double deltaWidth = blank.width(lastX) - board.width(xx);

					double deltaRatio = 0, deltaProfile = 0;
					try {
						deltaRatio = board.getRailContour().deltaTop(xx);
						deltaProfile = board.getRailContour().deltaBottom(xx);
					} catch (Exception e) { // may not be available
					}
					;

					paintInfoAtX(lastX, true, xOffsetForCompensation, 0, deltaTop, deltaBottom, deltaWidth, deltaRatio,
							deltaProfile, g2, getCurrentView().getBoardToScreen(this.getWidth(), this.getHeight()),
							3);
				}
			}

			resetBlankTransform();
			transformedB2S.setTransform(b2s);
			transformedB2S.concatenate(blankTransform);

			Color c = Color.YELLOW;
			if (Aku.enabled("20"))
				if (this.boardSafelyWithinBlank) {
					c = Aku.style.boardSafelyWithinBlankColor;
				} else if (this.boardWithinBlank) {
					c = Aku.style.boardWithinBlankColor;
				} else {
					c = Aku.style.boardNotWithinBlankColor;
				}

			paintCurveTest(blank.getTopProfile(), this.transformedB2S, g2, false, c);
			paintCurveTest(blank.getBottomProfile(), this.transformedB2S, g2, false, c);
		}

		paintOverlays(g2);

	}

	/**
	 * paint the areas where the board comes too close to (or leaves) the blank, and record whether the board
	 * fits within the blank.
	 * 
	 * @param g
	 */
	public void paintBlankDiffHistogram(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;

		if (getCurve() == null)
			return;

		if (currentView == null)
			resetCurrentView();

		BoardShape board = getFrame().getBoard();
		AffineTransform b2s = currentView.getBoardToScreen(this.getWidth(), this.getHeight());
		// in small window mode, reposition so top aligns at top
		if (!this.bigWindow) {
			AffineTransform shift = new AffineTransform();
			shift.setToTranslation(0, -board.getStrut2()[2]);
			b2s.concatenate(shift);
		}

		Point2D startPt = b2s.transform(ORIGIN, null);
		Point2D.Double endPt = new Point2D.Double(getCurve().getLength(), 0);
		b2s.transform(endPt, endPt);
		g2.setColor(Color.GRAY);
		g2.draw(new Line2D.Double(startPt, endPt));

		g2.setColor(Color.BLACK);

		double xOffsetForCompensation = board.getBlankTailPos()[0];
		paintStrut(g2, board.getStrut1()[0] - xOffsetForCompensation, board.getStrut1()[2], b2s);
		paintStrut(g2, board.getStrut2()[0] - xOffsetForCompensation, board.getStrut2()[2], b2s);
		// for tail, show strut at same height as text (i.e. at blank tail)
		paintStrut(g2, 0, board.getBlankTailPos()[2], b2s);

		// now dynamically calculate the correct board transform
		resetBoardTransform();

		// transform given overall rendering
		transformedB2S.setTransform(b2s);
		transformedB2S.concatenate(boardTransform);

		paintCurveTest(board.getTopProfile(), this.transformedB2S, g2, false);
		paintCurveTest(board.getBottomProfile(), this.transformedB2S, g2, false);

		BoardShape blank = board.getBlank();
		if (getFrame().showRailProfile())
			try {
				paintRailContour(board.getRailContour(), transformedB2S, g2);
			} catch (BadContourException e) {
				getFrame().setShowRailProfile(false);
				getFrame().beep();
				getFrame().beep();
				getFrame().setUserMessage("Bad slices. Use the Slices menu (Bad Pints Check) to fix them");
			}

		// - BLANK - blank transform in additoin
		if (blank != null) {

			resetBlankTransform();
			boardSafelyWithinBlank = true;
			boardWithinBlank = true;
			g2.setColor(Color.PINK);

			// safety limits - we are NOT within blank if
			// - the margin of board top vs. blank top is below the target safety
			// - the margin of blank bottom vs board bottom is below the target safety

			double start = 0;
			double end = board.getLength();
			// paint a little histogram of the difference between board bottom and blank bottom (at the same x-val)
			// do checking in board coords.
			double[] bspos = board.getBoardStartPos();

			// note x-offset between board and blank
			double[] bltpos = board.getBlankTailPos();

			for (double x = start; x < end; x += 0.1) {
				// map the board pos into the blank pos to fetch
				double xx = x + (bspos[0] - bltpos[0]);
				double boardBottom = 0;
				double blankBottom = 0;
				double boardTop = 0;
				double blankTop = 0;
				boolean work = true;

				try {
					boardBottom = board.rocker(x);
					blankBottom = blank.rocker(xx);

					boardTop = boardBottom + board.thickness(x);
					blankTop = blankBottom + blank.thickness(xx);
				} catch (IllegalArgumentException e) {
					// sometimes we have small rounding errors. Lets assume that creates a small part where we simply don't
					// have
					// a result. In this case, just don't paint anything
					work = false;
				}

				if (work) {

					Point2D ptBoardBottom = new Point2D.Double(x, boardBottom);
					Point2D ptBlankBottom = new Point2D.Double(xx, blankBottom);
					boardTransform.transform(ptBoardBottom, ptBoardBottom);
					blankTransform.transform(ptBlankBottom, ptBlankBottom);

					double deltaBottom = ptBoardBottom.getY() - ptBlankBottom.getY();

					Point2D ptBoardTop = new Point2D.Double(x, boardTop);
					Point2D ptBlankTop = new Point2D.Double(xx, blankTop);
					boardTransform.transform(ptBoardTop, ptBoardTop);
					blankTransform.transform(ptBlankTop, ptBlankTop);

					double deltaTop = ptBlankTop.getY() - ptBoardTop.getY();

					// only if below margin

					if (deltaTop <= diffWarningMargin) {
						boardSafelyWithinBlank = false;
						if (deltaTop <= 0)
							boardWithinBlank = false; // completely outside

						// draw the pink top part down to board
						Point2D marker = new Point2D.Double(x, boardTop);
						transformedB2S.transform(marker, marker);

						g2.draw(new Line2D.Double(marker.getX(), marker.getY(), marker.getX(),
								marker.getY() + deltaTop * diffSensitivity));
					}

					if (deltaBottom <= diffWarningMargin) {
						boardSafelyWithinBlank = false;
						if (deltaBottom <= 0)
							boardWithinBlank = false; // don't interpret this as 'inside'

						// draw the pink bottom part up to board
						Point2D marker = new Point2D.Double(x, boardBottom);
						transformedB2S.transform(marker, marker);

						g2.draw(new Line2D.Double(marker.getX(), marker.getY(), marker.getX(),
								marker.getY() - deltaBottom * diffSensitivity));
					}

				}
			}

		}

	}

	protected void paintLine(Graphics2D g2, Point2D.Double p1, Point2D.Double p2, AffineTransform t) {
		t.transform(p1, p1);
		t.transform(p2, p2);
		g2.draw(new Line2D.Double(p1, p2));
	}

	/** given vertical line at x to be drawn from 0 up to z. */
	protected void paintStrut(Graphics2D g2, double x, double z, AffineTransform t) {
		Point2D.Double p1 = new Point2D.Double(x, 0);
		Point2D.Double p2 = new Point2D.Double(x, z);
		t.transform(p1, p1);
		t.transform(p2, p2);
		g2.draw(new Line2D.Double(p1, p2));
	}

	/**
	 * Remember this point and this offset.
	 * */
	@Override
	public void mousePressed(MouseEvent e) {
		mousePressedPoint = e.getPoint();
	}

	/**
	 * Handle dragging of mouse while button is down: moves the board, or rotates it while shift is held.
	 * */
	@Override
	public void mouseDragged(MouseEvent e) {

		if (getFrame().isToolState(EditorConstants.ToolState.NORMAL)) {
			if (mouseDraggedPoint != null) {

				final boolean move = Aku.enabled("22");

				if (move) {
					if (e.isShiftDown()) {
						onBoardRotated(e);
					} else {
						onBoardTranslated(e);
					}
				}
			}
		}

		this.mouseDraggedPoint = e.getPoint();

		// cause for zoom
		if (getFrame().isToolState(EditorConstants.ToolState.ZOOM)) // repaint to show zoom window
			repaint();
	}

	/**
	 * end dragging, and handle zoom.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		if (getFrame().getToolState() == EditorConstants.ToolState.ZOOM) {
			if (mouseDraggedPoint != null) { // ensure not just a click, but an extension
				// draw rect from point where dragging started to latest drag point
				// with proper aspect ratio
				// recalculate this board view with that as the defined window

				if (currentView == null)
					resetCurrentView();

				Rectangle2D rect = null;
				rect = calcZoomRectangleWithCorrectAspectRatio(mousePressedPoint.getX(), mousePressedPoint.getY(),
						mouseDraggedPoint.getX(), mouseDraggedPoint.getY(), this.getWidth(), this.getHeight());

				double[] data = new double[] { rect.getX(), rect.getY(), rect.getX() + rect.getWidth(),
						rect.getY() + rect.getHeight() };
				// convert to board coords and there to x range
				currentView.getScreenToBoard().transform(data, 0, data, 0, 2);
				currentView = new View(0,
						new double[] { data[0], data[2] },
						(data[1] + data[3]) / 2, // average of upper and lower y
						true, true);
			}

			frame.resetToolState();

			repaint();

		}

		mouseDragged = false;
		mouseDraggedPoint = null;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		if (getFrame().getToolState() != EditorConstants.ToolState.NORMAL
				&& getFrame().getToolState() != EditorConstants.ToolState.ZOOM)
			getFrame().resetToolState();

		if (frame.getBoard() == null)
			return;

		if (currentView == null)
			resetCurrentView();

		AffineTransform s2b;
		if (currentView.getBoardToScreen() != null)
			s2b = currentView.getScreenToBoard();
		else
			s2b = currentView.getScreenToBoard(this.getWidth(), this.getHeight());

		Point2D p = s2b.transform(e.getPoint(), null);
		lastX = p.getX();

		EditorConstants.UnitType units = frame.getUnitType();

		if (units == EditorConstants.UnitType.FT_IN || units == EditorConstants.UnitType.FT_IN_DEC) {
			xMouse = Conversions.displayLengthFeet(p.getX());
			xMouseIN = Conversions.displayLengthInchesDecimal(p.getX());
			zMouse = Conversions.displayInchesDecimal(p.getY());
		} else {
			xMouse = DimensionsPanel.cmToString(p.getX(), units);
			zMouse = DimensionsPanel.cmToString(p.getY(), units);
		}
		yMouse = "0";
		repaint();

	}

	/***
	 * shift the board start position by the mouse movement in board coords
	 * 
	 * @param e
	 */
	private void onBoardTranslated(MouseEvent e) {
		Point p1 = e.getPoint();
		Point2D b1 = new Point2D.Double();
		Point2D b2 = new Point2D.Double();

		try {
			AffineTransform s2b = getS2B();
			s2b.transform(mouseDraggedPoint, b1);
			s2b.transform(p1, b2);
			double[] pos = getBoard().getBoardStartPos();
			pos[0] += b2.getX() - b1.getX();
			pos[2] += b2.getY() - b1.getY();
			getFrame().setModified(true);

			repaint();
		} catch (NoninvertibleTransformException e1) {
			Aku.trace(e1);
			e1.printStackTrace();
		}
	}

	/**
	 * change the board pivot by the vertical mouse movement
	 * 
	 * @param e
	 */
	private void onBoardRotated(MouseEvent e) {		
		BoardShape board = getBoard();
		
		double deltaY  = e.getPoint().getY() - this.mouseDraggedPoint.getY();
		double pivotOrig = board.getBoardPivot();
		double pivotNew = pivotOrig + deltaY / 1000.0;
		board.setBoardPivot(pivotNew);
		getFrame().setModified(true);

		repaint(); // trigger repaint
	}

	@Override
	public void unzoom() {
		if (!getCurrentView().equals(getDefaultView())) {
			setPanView(getCurrentView());
			resetCurrentView();
		}
		repaint();
	}

}
