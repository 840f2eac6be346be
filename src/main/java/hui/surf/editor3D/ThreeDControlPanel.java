/*
 * Builds the side panel of Swing controls that edits a shared ViewModel and keeps those controls
 * in step with it. Any slider change, combo-box selection or Bay toggle calls push, which copies
 * every control into the model with unit scaling, slides the board in the ThreeDEditor and calls
 * triggerUpdate. The model then notifies the observer added in the constructor, which calls pull
 * to copy the model back into the controls. While pull runs, the pulling flag makes the change
 * events from its setValue calls return early from push, so the round trip does not recurse.
 */
package hui.surf.editor3D;

import hui.surf.core.Aku;
import hui.surf.core.AkuPrefs;
import hui.surf.util.ui.AkuMessages;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * The panel on the lefthand side that contains various controls like
 * rotating, elevating and sliding the 3D model.
 * 
 */
@SuppressWarnings("serial")
public class ThreeDControlPanel extends JPanel implements ChangeListener, ActionListener
{
	/**
	 * Fallback when no slide preference is stored; setPctOfLengthToSlideBoard clamps whatever is
	 * read to 0..100.
	 */
	private static final int DEFAULT_BOARD_SLIDE_PERCENT = 1;
	/**
	 * Slider range for the slide row; a slider value p becomes an offset of -p/100 in slideBoard,
	 * so -150..150 gives 1.5..-1.5.
	 */
	private static int MIN_BOARD_SLIDE_PERCENT = -150;
	private static int MAX_BOARD_SLIDE_PERCENT = 150;
	/**
	 * Shared with ThreeDEditorPanel; written by push and observed so that pull runs after each
	 * notification.
	 */
	private ViewModel model;
	private ThreeDEditorPanel editor;
	private ThreeDEditor display;

	private JComboBox		viewTypeSelect;
	private JToggleButton	showBay;

	private JSlider cameraDistance;
	private JSlider	pctOfBoardLengthToSlide;
	private JSlider		boardHeight;
	private JSlider		boardRotationX;
	private JSlider		boardRotationY;
	private JSlider lightIntensity;
	private JSlider lightHeight;
	private JComboBox toolpathPreviewCombo;

	/**
	 * True only while pull copies model values into the controls.
	 */
	private boolean	pulling	= false;

	/**
	 * Expects editor.getModel() and editor.getEditor() to be ready; ThreeDEditorPanel creates both
	 * before constructing this panel.
	 */
	public ThreeDControlPanel(ThreeDEditorPanel editor)
	{
		this.editor = editor;
		this.model = editor.getModel();
		this.display = editor.getEditor();
		build();
		// build must be called before adding the observer
		model.addObserver(new Observer()
		{
			public void update(Observable o, Object arg)
			{
				// Runs after every notification, including the one push itself triggers.
				pull();
			}});
	}

	// handles the combo boxes and the bay toggle button
	public void actionPerformed(ActionEvent e) 
	{ 
		push(); 
	}

	/**
	 * Takes a fraction of board length and floors it to a whole percent: 0.256 gives 25 and -0.5
	 * gives -50. A changed value fires stateChanged, so push then updates the model and the
	 * display.
	 */
	public void setSlideBoardGUI(double d) 
	{ 
		pctOfBoardLengthToSlide.setValue((int) Math.floor(d * 100));
	}

    /**
     * Adds a label and a slider on row i, with the label in column j and the slider in column k.
     * For example, i=5, j=0, k=1 gives "cell 0 5" and "cell 1 5".
     */
    private JSlider addLabelledBoardSliderRow
			(JPanel panel, String label, int min, int max, int initial, 
			 String toolTip, ChangeListener listener,
			 int i, int j, int k)
	{
		panel.add(new JLabel(label), "cell "+j+" "+i);
		JSlider slider = new JSlider(min,max,initial);
		if (toolTip != null) 
			slider.setToolTipText(toolTip);
		slider.addChangeListener(listener);
		panel.add(slider, "cell "+k+" "+i);
		return slider;
	}

	private void build()
	{
		// Absolute positioning: the four MigLayout subpanels below are placed by setBounds at
		// fixed y offsets.
		setLayout(null);

		int H = 35;
		int R = 6;
		int W = 261; // width
		// 35 pixels for each of the six rows of the board grid, so 210 high.
		int h = H * R;
		int top = 110;

		// BOARD

		JPanel pnlBoard = new JPanel();
		pnlBoard.setBounds(0, top, W, h);
		add(pnlBoard);
		pnlBoard.setLayout(new MigLayout("","[][]","[][][][][][]"));

		JLabel lblBoard = new JLabel("Board");
		lblBoard.setFont(new Font("Lucida Grande", Font.BOLD, 15));
		pnlBoard.add(lblBoard, "cell 0 0");

		// camera distance

		pnlBoard.add(new JLabel("Distance"), "cell 0 1");

		// Holds the camera distance negated and times 100. push divides by -100, so the default
		// -100 means 1.0 and the range gives 0.01 to 2.0.
		cameraDistance = new JSlider(-200,-1);
		cameraDistance.setValue(-100);
		cameraDistance.addChangeListener(this);
		pnlBoard.add(cameraDistance, "cell 1 1");

		// board height

		pnlBoard.add(new JLabel("Height"), "cell 0 2");

		boardHeight = new JSlider(-20,20);
		boardHeight.addChangeListener(this);
		pnlBoard.add(boardHeight, "cell 1 2");

		// rotation

		pnlBoard.add(new JLabel("Rotation"), "cell 0 3");

		// Degrees, matching the -180..180 range that ViewModel keeps rotations in.
		boardRotationX = new JSlider(-180,180);
		boardRotationX.addChangeListener(this);
		pnlBoard.add(boardRotationX, "cell 1 3");

		// angle

		pnlBoard.add(new JLabel("Angle"), "cell 0 4");

		boardRotationY = new JSlider(-180,180);
		boardRotationY.addChangeListener(this);
		pnlBoard.add(boardRotationY, "cell 1 4");

		// slide

		int pct = DEFAULT_BOARD_SLIDE_PERCENT;

		pct = Aku.prefs.getInt
			(AkuPrefs.SLIDE_BOARD_IN_BAY_PERCENTAGE, pct);

		String tip = AkuMessages.msg(-10);
		// Clamps the value and writes it back to the preferences. The slider below still starts at
		// 0, and slideBoard reads the slider, not this model value.
		model.setPctOfLengthToSlideBoard(pct);
	
		pctOfBoardLengthToSlide = addLabelledBoardSliderRow
			(pnlBoard, "Slide", MIN_BOARD_SLIDE_PERCENT, MAX_BOARD_SLIDE_PERCENT,0, 
			 tip, this, 5, 0, 1 );

		// LIGHTS

		JPanel pnlLights = new JPanel();
		// Sits directly under the board panel: y = 110 + 210 = 320.
		pnlLights.setBounds(0, (top + h), W, 112);
		add(pnlLights);
		pnlLights.setLayout(new MigLayout("","[][]","[][][][]"));

		pnlLights.add(new JLabel("Intensity"), "cell 0 1");

		// A percentage that push divides by 100, so the default 50 matches the model's starting
		// intensity of 0.5.
		lightIntensity = new JSlider(0,100);
		lightIntensity.setValue(50);
		lightIntensity.addChangeListener(this);
		pnlLights.add(lightIntensity, "cell 1 1");

		// light height

		pnlLights.add(new JLabel("Height"), "cell 0 2");

		lightHeight = new JSlider(-50,50);
		lightHeight.addChangeListener(this);
		pnlLights.add(lightHeight, "cell 1 2");

		JLabel boardLabel_1 = new JLabel("Lights");
		boardLabel_1.setFont(new Font("Lucida Grande", Font.BOLD, 15));
		pnlLights.add(boardLabel_1, "cell 0 0");


		// TOOL PATHS

		JPanel pnlToolPaths = new JPanel();
		pnlToolPaths.setBounds(0, 43, 261, 68);
		add(pnlToolPaths);
		pnlToolPaths.setLayout(new MigLayout("fillx", "[grow]", "[][]"));

		JLabel toolpathsLabel = new JLabel("Toolpath Preview");
		toolpathsLabel.setFont(new Font("Lucida Grande", Font.BOLD, 15));
		pnlToolPaths.add(toolpathsLabel, "cell 0 0");

		// Items show their enum labels through toString. Both listeners run on a selection: push
		// stores the choice only if the feature check passes, and onToolpathPreviewSelected shows
		// the prompt.
		toolpathPreviewCombo = new JComboBox(ViewModel.ToolpathPreview.values());
		toolpathPreviewCombo.addActionListener(this);
		toolpathPreviewCombo.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				onToolpathPreviewSelected();
			}
		});
		pnlToolPaths.add(toolpathPreviewCombo, "cell 0 1,growx");

		// VIEW TYPE

		JPanel pnlViewType = new JPanel();
		pnlViewType.setBounds(0, 0, 261, 55);
		add(pnlViewType);
		pnlViewType.setLayout(new MigLayout("fillx","[][]","[]"));

		viewTypeSelect = new JComboBox(ViewModel.ViewType.values());
		viewTypeSelect.addActionListener(this);
		pnlViewType.add(viewTypeSelect, "cell 0 0,growx");

		showBay = new JToggleButton("Bay");
		showBay.setSelected(model.showBay);
		pnlViewType.add(showBay, "cell 1 0,alignx right");
		showBay.addActionListener(this);
		// Saves the toggle state so that the next ViewModel reads it as its starting showBay.
		showBay.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				Aku.prefs.putBoolean(AkuPrefs.SHOW_BAY, showBay.isSelected());
			}
		});
	}

	/**
	 * Only shows a prompt. The combo keeps the chosen item, while push forces the model to NONE.
	 */
	private void onToolpathPreviewSelected()
	{
		if(!Aku.enabled("19") && toolpathPreviewCombo.getSelectedItem() != ViewModel.ToolpathPreview.NONE)
		{
			Aku.upgradeRequired(AkuMessages.msg(-9));
		}
	}

	/**
	 * Inverse of push's scaling, truncated by int casts: lightIntensity 0.73 gives 73 and
	 * cameraDistance 1.5 gives -150. The toolpath combo is not refreshed here.
	 */
	private void pull()
	{
		pulling = true;
		viewTypeSelect.setSelectedItem(model.viewType);
		showBay.setSelected(model.showBay);

		lightIntensity.setValue((int) (model.lightIntensity*100.0));
		lightHeight.setValue((int) (model.lightHeight));
		cameraDistance.setValue((int) (model.cameraDistance* -100));
		boardHeight.setValue((int) (model.boardHeight));
		boardRotationX.setValue((int) (model.boardRotationX));
		boardRotationY.setValue((int) (model.boardRotationY));

		pulling = false;
		// pctOfBoardLengthToSlide is obtained from the slider
	}

	/**
	 * Copies every control into the model at once, so one change rewrites all fields from the
	 * current control values.
	 */
	private void push()
	{
		if (pulling)
		{
			return;
		}

		model.viewType = (ViewModel.ViewType) viewTypeSelect.getSelectedItem();
		model.showBay = showBay.isSelected();
		if(Aku.enabled("19"))
		{	
			model.toolpathPreview = (ViewModel.ToolpathPreview) toolpathPreviewCombo.getSelectedItem();
		}
		else
		{
			model.toolpathPreview = ViewModel.ToolpathPreview.NONE;
		}
		model.lightIntensity = (float) lightIntensity.getValue()/100f;
		model.lightHeight = (float) lightHeight.getValue();
		// For example, a slider value of -150 gives a distance of 1.5.
		model.cameraDistance = (float) cameraDistance.getValue()/-100f;
		model.boardHeight = (float) boardHeight.getValue();

		model.boardRotationX = (float) boardRotationX.getValue();
		model.boardRotationY = (float) boardRotationY.getValue();

		slideBoard();

		// Leads back into pull through the observer; the setValue calls made there return early
		// here.
		model.triggerUpdate();
	}

	public void stateChanged(ChangeEvent e) 
	{ 
		push(); 
	}

	/**
	 * Truncates X to an int. A changed value fires stateChanged, so push writes it into the model.
	 */
	public void setBoardRotation(float rotation[]) 
	{ 
		int x = (int) rotation[0];
		boardRotationX.setValue(x);

		// boardRotationY stays the same
	}

	private void slideBoard()
	{ 
		// Turns a percent into a negated fraction: a slider value of 25 gives -0.25.
		double slide = pctOfBoardLengthToSlide.getValue() * 0.01d * -1d;
		display.slideBoard(slide);
	}
}
