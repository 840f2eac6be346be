/*
 * Hosts the 3D editing tab: it creates the ViewModel and the ThreeDEditor with its GL canvas,
 * places a scrollable ThreeDControlPanel beside the canvas in a split pane, and adds a read-only
 * status bar underneath. Construction order matters: the model, then initialize (which creates the
 * editor before the control panel, because that panel reads both through getModel and getEditor),
 * then build (which assembles parts created in initialize), then a listener that hands each newly
 * set board to the editor. The public methods forward rotation and slide values to the control
 * panel, and text to the status fields.
 */
package hui.surf.editor3D;

import hui.surf.core.Aku;
import hui.surf.core.AkuFeatures;
import hui.surf.editor.DrawPanel;
import hui.surf.editor.ShaperFrame2;
import hui.surf.geom.ICurve;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.media.opengl.awt.GLCanvas;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class ThreeDEditorPanel extends DrawPanel
{
	/**
	 * Shared with the control panel through getModel.
	 */
	private ViewModel mModel;

	private ThreeDEditor mEditor = null;
	private ShaperFrame2 mShaperFrame = null;

	private ThreeDControlPanel mControlPanel = null;
	private JPanel mDisplayPanel = null;
	private GLCanvas mCanvas = null;
	private JPanel mStatusPanel = null;
	private JTextField mModeTextField = null;
	private JTextField mHelpTextField = null;
	private JTextField mStatusTextField = null;

	///////////////////// CONSTRUCTOR :: ThreeDEditorPanel ///////////////////////
	public ThreeDEditorPanel( ShaperFrame2 shaperFrame )
	{
		super( shaperFrame );
		
		mShaperFrame = shaperFrame;
	    mModel = new ViewModel();
	    
		// Must run before build, which wraps mControlPanel and mDisplayPanel and adds
		// mStatusPanel, all created here.
		initialize();
		build();
		setChangeListeners( shaperFrame );
	}

	public void setBoardRotation(float rotation[]) 
	{ 
		// Only the X angle reaches the slider; the control panel then pushes it into the model.
		mControlPanel.setBoardRotation(rotation); 
	}

	public void setSlideBoardGUI(double d) 
	{ 
		// d is a fraction of board length; 0.25 sets the slide slider to 25.
		mControlPanel.setSlideBoardGUI(d); 
	}
	

	public ViewModel getModel() { return mModel; }
	public ThreeDEditor getEditor() { return mEditor; }
	
	///////////////////// PRIVATE :: initialize ///////////////////////
	
	private void initialize()
	{
		setShowDimensionPanel( false );
		
		// One feature check decides both the poster lookup and the second ThreeDEditor argument.
		boolean showPoster = Aku.enabled( AkuFeatures.POSTERS );
		
		if( showPoster )
			setPosterTexture();

		mEditor = new ThreeDEditor( this, showPoster );
		mEditor.attach();
	    mCanvas = mEditor.getCanvas();
	    // JSplitPane will not move its divider past a component's minimum size, so a zero minimum
	    // lets the canvas side shrink freely.
	    mCanvas.setMinimumSize( new Dimension( 0, 0 ));
	    // Created after mEditor is assigned, because the control panel's constructor calls
	    // getEditor.
	    mControlPanel = new ThreeDControlPanel( this );
		mDisplayPanel = new JPanel( new BorderLayout() );
		mDisplayPanel.add( mCanvas, BorderLayout.CENTER );
		
		// Must come before build, which adds mStatusPanel.
		buildStatusPanel();
		
		// set the board in the editor
		mEditor.setBoard( mShaperFrame.getBoard() );
	}
	
	private void setPosterTexture()
	{
		File file = Aku.getHomeDirFile( "BayPoster" );
		
		if( file.exists() )
		{
		}
	}
	
	///////////////////// PRIVATE :: build ///////////////////////
	
	private void build()
	{
		// Use a jsplit pane to hold the left-side control panel and
		// the right-side display panel. This allows resizing.
		JScrollPane sp = new JScrollPane( mControlPanel );
		JSplitPane splitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT,
			sp, mDisplayPanel );
		splitPane.setOneTouchExpandable( true );
		// Slightly wider than the 261-pixel subpanels of ThreeDControlPanel.
		splitPane.setDividerLocation( 264 );
    	splitPane.setBorder(BorderFactory.createEmptyBorder());
		
		setLayout( new BorderLayout() );
		add( splitPane, BorderLayout.CENTER );
		add( mStatusPanel, BorderLayout.SOUTH );
	}
	
	private void buildStatusPanel()
	{
		mStatusPanel = new JPanel();
		
		mModeTextField = createTextField();
		mModeTextField.setHorizontalAlignment( SwingConstants.LEFT );
		
		mStatusTextField = createTextField();
		mStatusTextField.setHorizontalAlignment( SwingConstants.CENTER );
		// Works here because mStatusTextField was just assigned.
		setStatusText( "Please open a board" );
		
		mHelpTextField = createTextField();
		mHelpTextField.setHorizontalAlignment( SwingConstants.RIGHT );
		mHelpTextField.setText( "Press 'h' for help" );
		
		mStatusPanel.setLayout( new BorderLayout() );
		mStatusPanel.add( mModeTextField, BorderLayout.WEST );
		mStatusPanel.add( mStatusTextField, BorderLayout.CENTER );
		mStatusPanel.add( mHelpTextField, BorderLayout.EAST );
	}
	
	/**
	 * Read-only, non-focusable and borderless, so the fields act as labels and never take keyboard
	 * focus.
	 */
	private JTextField createTextField()
	{
		JTextField textField = new JTextField();
		textField.setEditable( false );
		textField.setFocusable( false );
		textField.setBorder( null );
		return textField;
	}
	
	///////////////////// PUBLIC :: Various methods to interact with main shaper ///////////////////////
	
	public void setModeText( String text )
	{
		mModeTextField.setText( "Current Mode: " + text );
	}
	
	public void setStatusText( String text )
	{
		mStatusTextField.setText( text );
	}
	
	public void onPanelActivated()
	{
		// Asks the editor to rebuild only when a board is loaded.
		if( mShaperFrame.getBoard() != null )
			mEditor.onBoardModified();
	}
	
	public void onPanelDeactivated()
	{
	}
	
	@Override
	public void setFocusPolicy()
	{
		// don't do anything here...	
	}
	
	///////////////////// PRIVATE :: setChangeListeners ///////////////////////
	
	// Operate on the editor
	
	private void setChangeListeners( final ShaperFrame2 sf )
	{
		// Listens only for the "newBoardSet" property; sf is final so the listener can read the
		// new board from the frame, hand it to the editor, then refresh.
		sf.getChangeSupport().addPropertyChangeListener( "newBoardSet", new PropertyChangeListener() { public void propertyChange( PropertyChangeEvent evt )
		{
			mEditor.setBoard( sf.getBoard() );
			mEditor.refresh();
		}}
			);
	}

	/**
	 * Delegates to the editor's active curve.
	 */
	public ICurve getCurve()
	{

		return mEditor.getActiveCurve();
	}
	

}
