/*
 * Builds a Swing toolbar of pan, zoom, align and "Spot Check" buttons, movement-size radio buttons
 * and a nose-direction check box, then turns their events into view changes on the shaper's
 * current DrawPanel. Each pan or zoom button shows a key-hint message, resets or sets panel
 * alignment, and then goes through panAction, which changes the panel's current view and repaints.
 * The static frame field is shared by every instance and by the static panAction overloads, so the
 * constructor must run before any of them. Other code reads the chosen movement size and nose
 * direction through getters.
 */
package hui.surf.editor;

import hui.surf.swing.ui.CustomButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JToolBar;

/**************************************************************************************
 * A toolbar for panning and zooming the view at the current document
 *
 ***************************************************************************************/
public class PanToolBar extends JToolBar {
	
	/**
	 * Values dispatched by panAction; PAN_ON_OFF has no button here and is reached only through
	 * the public overloads.
	 */
	public enum PanningType {LEFT, RIGHT, UP, DOWN, IN, OUT, ALIGN_LEFT, ALIGN_RIGHT, PAN_ON_OFF};
	public enum MovementType {ONE_MM, ONE_TENTH_MM, ONE_PIXEL};
	/**
	 * Starts at ONE_PIXEL to match the "1 pixel" radio button that the constructor selects.
	 */
	MovementType movementType = MovementType.ONE_PIXEL;
	JCheckBox noseRightCB;
	private boolean showPts;
	private boolean showGPts;
	private boolean spotCheckZoom;
	
	/**
	 * Static, so each new toolbar replaces the frame seen by all instances and by the static
	 * panAction methods.
	 */
	static ShaperFrame2 frame;
	
	/**
	 * Each pan or zoom button runs three steps in order: set the hint message, adjust the current
	 * panel's zoom alignment, then call panAction.
	 */
	public PanToolBar(ShaperFrame2 frame) {
		PanToolBar.frame = frame;
		super.setBackground(frame.getBackground());
		JButton b; // to avoid repeated declarations		
		
		// -- create and add the buttons
		ClassLoader classLoader = getClass().getClassLoader();
		
		final ImageIcon zoomIn = new ImageIcon(classLoader.getResource("images/glyphicons_236_zoom_in.png"));
		final ImageIcon zoomOut = new ImageIcon(classLoader.getResource("images/glyphicons_237_zoom_out.png"));
		final ImageIcon left = new ImageIcon(classLoader.getResource("images/glyphicons_210_left_arrow.png"));
		final ImageIcon right = new ImageIcon(classLoader.getResource("images/glyphicons_211_right_arrow.png"));
		final ImageIcon up = new ImageIcon(classLoader.getResource("images/glyphicons_213_up_arrow.png"));
		final ImageIcon down = new ImageIcon(classLoader.getResource("images/glyphicons_212_down_arrow.png"));
		final ImageIcon thinLeft = new ImageIcon(classLoader.getResource("images/glyphicons_224_thin_arrow_left.png"));
		final ImageIcon thinRight = new ImageIcon(classLoader.getResource("images/glyphicons_223_thin_right_arrow.png"));
		final ImageIcon checkIcon = new ImageIcon(classLoader.getResource("images/glyphicons_150_check.png"));
		

		b = new CustomButton(left);
		b.setToolTipText("move the board left");
		b.setOpaque(true);
		b.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setZoomPanUserMessage();
				// Horizontal moves pass false to neutralizeZoomAlignment, while the vertical and
				// zoom buttons below pass true.
				getShaper().getCurrentPanel().neutralizeZoomAlignment(false);
				panAction(e, PanningType.LEFT);
			}
		});
		add(b);
		
		b = new CustomButton(right);
		b.setToolTipText("move the board right");
		b.setOpaque(true);
		b.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setZoomPanUserMessage();
				getShaper().getCurrentPanel().neutralizeZoomAlignment(false);
				panAction(e, PanningType.RIGHT);
			}
		});
		add(b);
		
		b = new CustomButton(up);
		b.setToolTipText("move the board up");
		b.setOpaque(true);
		b.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setZoomPanUserMessage();
				getShaper().getCurrentPanel().neutralizeZoomAlignment(true);
				panAction(e, PanningType.UP);
			}
		});
		add(b);

		b = new CustomButton(down);
		b.setToolTipText("move the board down");
		b.setOpaque(true);
		b.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setZoomPanUserMessage();
				getShaper().getCurrentPanel().neutralizeZoomAlignment(true);
				panAction(e, PanningType.DOWN);
			}
		});
		add(b);		
		
		b = new CustomButton(zoomIn);
		b.setToolTipText("zoom in; + key");
		b.setOpaque(true);
		b.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setZoomPanUserMessage();
				getShaper().getCurrentPanel().neutralizeZoomAlignment(true);
				panAction(e, PanningType.IN);
			}
		});
		add(b);
		
		b = new CustomButton(zoomOut);
		b.setToolTipText("zoom out; - key");
		b.setOpaque(true);
		b.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setZoomPanUserMessage();
				getShaper().getCurrentPanel().neutralizeZoomAlignment(true);
				panAction(e, PanningType.OUT);
			}
		});
		add(b);
		
		b = new CustomButton(thinLeft);
		b.setToolTipText("align the board on the left; l (ell) key");
		b.setOpaque(true);
		b.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setZoomPanUserMessage();
				DrawPanel p = getShaper().getCurrentPanel();
				// Only a SlicePanel has a zoomAlignment field; for any other panel only the view
				// is aligned.
				if (p instanceof SlicePanel) ((SlicePanel) p).zoomAlignment = SlicePanel.ZoomAlignment.LEFT;
				panAction(e, PanningType.ALIGN_LEFT);
			}
		});
		add(b);
	
		b = new CustomButton(thinRight);
		b.setToolTipText("align the board on the right; r key");
		b.setOpaque(true);
		b.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setZoomPanUserMessage();
				DrawPanel p = getShaper().getCurrentPanel();
				if (p instanceof SlicePanel) ((SlicePanel) p).zoomAlignment = SlicePanel.ZoomAlignment.RIGHT;
				panAction(e, PanningType.ALIGN_RIGHT);
			}
		});
		add(b);
		
		b = new CustomButton("Spot Check", checkIcon);
		b.setToolTipText("p key will toggle pan on or off");
		b.setOpaque(true);
		b.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Uses press and release rather than an action listener, so points are hidden only while
		// the button is held down.
		b.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				panMouseAction(true);
			}
			
			@Override
			public void mouseReleased(MouseEvent e) {
				panMouseAction(false);
			}
		});
		add(b);
		
		this.addSeparator();
		// point movement amount control
		this.add(new JLabel("Point Movement Size:"));
		this.addSeparator();
		ButtonGroup g = new ButtonGroup();
		JRadioButton rb0 = new JRadioButton("1 mm");
		rb0 = configRadioButton(rb0);
		rb0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setMovementType(MovementType.ONE_MM);
			}
		});
		
		JRadioButton rb1 = new JRadioButton("0.1 mm");
		rb1 = configRadioButton(rb1);
		rb1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setMovementType(MovementType.ONE_TENTH_MM);
			}
		});
		
		JRadioButton rb2 = new JRadioButton("1 pixel");
		rb2 = configRadioButton(rb2);
		// Makes the selected button agree with the initial movementType; the radio listeners fire
		// only on user clicks.
		rb2.setSelected(true);
		rb2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setMovementType(MovementType.ONE_PIXEL);
			}
		});
		
		g.add(rb0);
		g.add(rb1);
		g.add(rb2);
		
		this.add(rb0);
		this.add(rb1);
		this.add(rb2);
		
		// nose right check box
		this.addSeparator();
		this.add(new JLabel("Nose Right:"));
		this.addSeparator();
		noseRightCB = new JCheckBox();
		noseRightCB.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		noseRightCB.setOpaque(false);
		noseRightCB.setSelected(true);
		// Fires with null old and new values, so listeners must read the new direction from
		// getNoseRight rather than from the event.
		noseRightCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PanToolBar.frame.getChangeSupport().firePropertyChange("noseDirectionChanged",null,null);
			}
		});
		this.add(noseRightCB);
	}
	
	private static JButton configButton(JButton b) {
		b.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		b.setOpaque(true);
		return b;
	}
	
	private static JRadioButton configRadioButton(JRadioButton b) {
		b.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		b.setOpaque(false);
		return b;
	}
	
	public void setZoomPanUserMessage() {
		frame.setUserMessage("p, u, z toggle, +/- zoom, r and l align");
	}
	
	public void setMovementType(MovementType mt) {
		movementType = mt;
	}
	
	public MovementType getMovementType() {
		return movementType;
	}
	
	/**
	 * True by default, because the constructor selects the box.
	 */
	public boolean getNoseRight() { return noseRightCB.isSelected(); }
	
	Shaper getShaper() {
		return frame.getShaper();
	}

	public void panAction(ActionEvent e, PanningType p) {
		panAction(e, p, getShaper().getCurrentPanel());
	}
	
	/**
	 * Lets callers without an ActionEvent pan a given panel; the null event gives the default
	 * modifier value inside panAction.
	 */
	public static void panAction(PanningType p, DrawPanel panel) {
		panAction(null,p, panel);
	}

	/**
	 * Changes panel's current view according to p and repaints; it returns without painting when
	 * the panel has no current view.
	 */
	public static void panAction(ActionEvent e, PanningType p, DrawPanel panel) {
		int panAmount = 16;
		// With no event, mods is set to 16 so that it equals panAmount; a click whose modifiers
		// are not exactly 16 gets a different value.
		int mods = e == null ? 16 : e.getModifiers();
		
		// Guards every branch below, since each one reads or replaces the current view.
		if (panel.getCurrentView() == null) return;
		
		if (p == PanningType.ALIGN_LEFT) {
			// setPanLeftRight returns the view to install, so its result replaces the current
			// view; false aligns left and true aligns right.
			panel.setCurrentView(panel.setPanLeftRight(false, panel.getCurrentView(), panel.getPanelType()));
		}
		else if (p == PanningType.ALIGN_RIGHT) {
			panel.setCurrentView(panel.setPanLeftRight(true, panel.getCurrentView(), panel.getPanelType()));
		}
		else if (p == PanningType.IN) {
			panel.getCurrentView().moveInOut(true);
		}
		else if (p == PanningType.OUT) {
			panel.getCurrentView().moveInOut(false);
		}
		else if (p == PanningType.LEFT) {
			// The second argument is true only when mods equals 16, for example when called with
			// no event; any other modifier value gives false.
			panel.getCurrentView().moveHorizontal(false,mods == panAmount);
		}
		else if (p == PanningType.RIGHT) {
			panel.getCurrentView().moveHorizontal(true, mods == panAmount);
		}
		else if (p == PanningType.UP) {
			panel.getCurrentView().moveVertical(true);
		}
		else if (p == PanningType.DOWN) {
			panel.getCurrentView().moveVertical(false);
		}
		else if (p == PanningType.PAN_ON_OFF) {
			// Toggles by comparing with equals: from the default view it switches to the pan view,
			// and from any other view it returns to the default.
			if (panel.getCurrentView().equals(panel.getDefaultView())) {
				panel.setCurrentView(panel.getPanView());
			}
			else {
				panel.setCurrentView(panel.getDefaultView());
			}
		}
		panel.repaint();
	}
	
	
	/**
	 * Called with true on press and false on release; the point flags saved on press are restored
	 * on release.
	 */
	public void panMouseAction(boolean pressed) {
		DrawPanel panel = getShaper().getCurrentPanel();
		// Both views must exist; otherwise nothing is hidden, restored or repainted.
		if (panel.getCurrentView() != null && panel.getDefaultView() != null) {
			if (pressed) {
				// The current settings are saved before hiding the points so that release can
				// restore them rather than forcing them back on.
				showPts = frame.showPoints();
				showGPts = frame.showGuidePoints();
				frame.setShowPoints(false);
				frame.setShowGuidePoints(false);
			} else {
				frame.setShowPoints(showPts);
				frame.setShowGuidePoints(showGPts);
			}
			panel.repaint();
		}
	}

}
