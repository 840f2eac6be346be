package hui.surf.editor3D;

import com.jogamp.opengl.util.gl2.GLUT;

import ext.gleem.Manip;
import ext.gleem.ManipManager;
import ext.gleem.ManipMotionListener;
import ext.gleem.linalg.MathUtil;
import ext.gleem.linalg.Vec3f;

import hui.surf.board.BoardShape;
import hui.surf.board.geom.BadContourException;
import hui.surf.board.geom.Slice;
import hui.surf.core.Aku;
import hui.surf.core.AkuPrefs;
import hui.surf.editor3D.views.WireframeView;
import hui.surf.geom.CurvePoint;
import hui.surf.geom.ICurve;
import hui.surf.machine.CutFile;
import hui.surf.swing.ui.AkuFrame;
import hui.surf.util.Side;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.nio.DoubleBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Scanner;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLProfile;
import javax.media.opengl.awt.AWTGLAutoDrawable;
import javax.media.opengl.awt.GLCanvas;
import javax.media.opengl.glu.GLU;
import javax.media.opengl.glu.GLUquadric;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Main entry point for the BayView.
 */
public class ThreeDEditor implements GLEventListener {

    private ViewModel model;
    private Color bgcolor = AkuPrefs.getColor(AkuPrefs.BAY_BACKGROUND_COLOR, Aku.style.drawPanelBackgroundColor);

    // ui
    private GLCapabilities caps;
    private GLU glu = new GLU();

    // for camera
    private float mCameraLat =0.0f;  // camera latitude in degrees
    private float mCameraLng =0.0f;  // camera longitude in degrees
    private float mCameraFocusX=0.0f; //center of the scene -- does not have to be the center of the board
    private float mCameraFocusY=0.0f;
    private float mCameraFocusZ=0.0f;
    private double mCameraX=0; // incrementally changing vars
    private double mCameraY=0;
    private double mCameraZ=0; // incrementally changing vars
    private boolean xyzSceneView =false;
    private final float CAMERA_LAT_ADJ = 1.0f;
    private final float CAMERA_LNG_ADJ = 1.0f;
    private final float CAMERA_ZOOM_ADJ = .005f;


    // manipulators and picking
    private float manipSize = 1;               // the scale factor for the manip axes
    private ManipManager manager =null;

    private GLAutoDrawable mDrawable=null; // how do we paint to the board
    private GLCanvas mCanvas=null;

    private BoardShape mBoard = null;
    private ICurve mActiveCurve = null;  // the one we are currently editing
    private Plane mActiveCurvePlane = null;
    private BoardBoundingSphereProvider mBoundingSphereProv = null;
    private JFrame mHelpFrame = null;

    // rendering variables
    private int mBikiniTexture;
    private int mBirdTexture;
    private int mTextures[];
    private boolean mModifyInProgress = false;
    private boolean mShowPosters = false;
    private boolean mShowHelp = false;

    private final float LIGHT_BRIGHTNESS_ADJ = .05f;
    private boolean mLeftWallLightsOn = true;
    private boolean mRightWallLightsOn = true;
    private boolean mAllowEdit = false;

    private Point mDragStartPoint = null;

    private float MOUSE_DRAG_LAT_MULTIPLIER = .1f;
    private float MOUSE_DRAG_LAT_MULTIPLIER_BIG = .5f;
    private float MOUSE_DRAG_LNG_MULTIPLIER = .25f;
    private float MOUSE_DRAG_LNG_MULTIPLIER_BIG = .5f;

    private float MOUSE_WHEEL_ZOOM_MULTIPLIER = .05f;
    private float MOUSE_WHEEL_ZOOM_MULTIPLIER_BIG = .1f;

    private final float BOARD_ROT_ADJ = 4.0f;        // degrees +/-
    private final float BOARD_RAISE_ADJ = 3.0f;      // height step +/-
    private final float BOARD_SWING_ADJ = .25f;      // degrees +/-
    private final float BOARD_PIVOT_ADJ = .25f;      // degrees +/-
    private final float BOARD_PIVOT_RATIO = .5f;     // the length fraction around which the board pivots, 0 = at tail
    private float mBoardCenterX = 0;
    private float mBoardCenterY = 0;
    private float mBoardCenterZ = 0;
    private double currentBoardSlidePercentage = 0;  // used to keep track of how much, as a percentage of length of board, the user has slid the board

    //display lists used for performance
    private boolean mDisplayCurves = false;
    private enum DisplayList  {SOLID, SLICED, WIREFRAME, TOPCUTS, BOTCUTS, RAIL}
    private ControlMode mCurrentControlMode = null;
    private ControlMode mMostRecentTipMode = ControlMode.TAIL; //tail mode, by default
    private boolean mBoardModified=false;
    private HashMap<DisplayList, Integer> mDisplayLists = new HashMap<DisplayList, Integer>();

    // for accessing the gui
    private ThreeDEditorPanel mThreeDPanel=null;

    public ThreeDEditor(ThreeDEditorPanel threeDEditorPanel, boolean showPosters) {
        mShowPosters = showPosters;
    	mThreeDPanel = threeDEditorPanel;
        model = mThreeDPanel.getModel();

        initHelpFrame();
        addModelListeners();
    }


// ---------------------------

    /**
     * Add a point for dragging.
     */
    private CurvePointManip addCurvePoint(final CurvePoint point, final Plane plane, CurvePointManip.PointType type, Vec3f offset) {
        CurvePointManip manip = new CurvePointManip(point, plane, type, this.mDrawable, offset);
        manip.setScale(new Vec3f(manipSize, manipSize, manipSize));
        ManipManager.getManipManager().showManipInWindow(manip, mCanvas);

        manip.addMotionListener(new ManipMotionListener() {
            @Override
            public void manipMoved(Manip m) {
                mModifyInProgress = true;
                updateManipLocations();
            }

            @Override
            public void manipDragFinished(Manip m) {
                mBoard.adjustSlices();
                updateManipLocations();
                mModifyInProgress = false;
                mBoardModified = true;
                Aku.frame.setModified(true);
            }
        });
        return manip;
    }

    // ------------------------ im using an observer interface for now to trigger updates to 2D and 3D renders
    private void addModelListeners() {

        model.addObserver(new Observer() {

            // any model change triggers a redraw
            @Override
            public void update(Observable o, Object arg) {
                refresh();
            }
        });

    }

    // ------------- core methods -----------------------------

    /**
     * Adjusts the intensity of the lights.
     * @param brightnessAdjustment amount added to the light intensity
     */
    public void adjustLightBrightness(float brightnessAdjustment) {
        model.adjustLightIntensity(brightnessAdjustment);
        model.triggerUpdate();
    }

    //when getting ready to render apply the camera parms - this will possibly have to be thought about w/ the manips too
    private void applyCamera(GL2 gl) {
    	//translate based on how much the board is sliding
        double[] translation = model.getBoardTranslation();
        gl.glTranslated(translation[0], translation[1], translation[2]);

        //Apply translation/rotation of tail or nose mode
        gl.glTranslated(0.0, 0.0, model.boardHeight);

        if (mMostRecentTipMode == ControlMode.TAIL) {
            float center = (float)mBoard.getLength() * .5f;
        	gl.glTranslated(center, 0.0, 0.0);      //move to center
        	gl.glRotated(model.boardRotationZ, 0, 0, 1); //rotate on z-axis for twisting tail (or nose) of board
            gl.glRotated(model.boardRotationY, 0, 1, 0); //rotate on y-axis for raising tail (or nose) of board
            gl.glTranslated(-center, 0.0, 0.0);     //move back
        	gl.glRotated(model.boardRotationX, 1, 0, 0);  //rotate to display flat up side of board
        } else if (mMostRecentTipMode == ControlMode.NOSE) {
            float center = (float)mBoard.getLength() * .5f;
        	gl.glTranslated(center, 0.0, 0.0);      //move to center
        	gl.glRotated(model.boardRotationZ, 0, 0, 1);  // rotate on z-axis for twisting nose
            gl.glRotated(model.boardRotationY, 0, 1, 0);  //rotate on y-axis for raising nose
            gl.glTranslated(-center, 0.0, 0.0);     //move back
        	gl.glRotated(model.boardRotationX, 1, 0, 0);  //rotate to display flat up side of board
        }

        //adjust for center of rotation/translation
        gl.glTranslated(0.0, 0.0, -mBoardCenterZ + model.boardHeight);
    }

    /**
     * Kick of the canvas.
     */
    public void attach() {
        initCanvas(); // build ui
    }

    private Integer buildList(GL2 gl, DisplayList list) {
        Integer dl = gl.glGenLists(1);
        gl.glNewList(dl, GL2.GL_COMPILE);

        Aku.log.info( "Building " + list + " display list");
        try {
            buildListUnsafe( gl, list);
        } catch( Exception e ) {
            Aku.trace(e, "Unable to generate display list " + list);
            dl = -1;
            Aku.frame.setUserMessage( "Unable to generate preview.<br>Please see <a href='http://www.boardtools.example/help/fixing-busted-boards'>boardtools.example/help/fixing-busted-boards</a> for help.", true);
        }

        gl.glEndList();

        mDisplayLists.put( list, dl );
        return dl;
    }

    private void buildListUnsafe(GL2 gl, DisplayList list) throws Exception, BadContourException {
        switch( list ) {
        case SOLID:     generateSolidDisplayList(gl);     break;
        case SLICED:    generateSlicedDisplayList(gl);    break;
        case WIREFRAME: generateWireframeDisplayList(gl); break;
        case RAIL:      generateRailDisplayList(gl);      break;
        case TOPCUTS:   generateCuttingPath(gl,Side.TOP);          break;
        case BOTCUTS:   generateCuttingPath(gl,Side.BOTTOM);          break;
        }
    }

    /** Overloaded method that does not flip the normal (y-coordinate). */
    private void calcAndSetNormal( GL2 gl, int ndx, Slice.IntermediateSlice prev, Slice.IntermediateSlice cur, Slice.IntermediateSlice next ) {
        calcAndSetNormal(gl, ndx, prev, cur, next, false);
    }

    /**
     * Set our curve normal form three "adjacent" slices.
     */
    private void calcAndSetNormal( GL2 gl, int ndx, Slice.IntermediateSlice prev, Slice.IntermediateSlice cur, Slice.IntermediateSlice next, boolean flipNormal ) {
        double profXPos = cur.getX();

        // first point on slice
        if( ndx == 0 ) {
            double tangentZ = mBoard.getBottomProfile().slope( profXPos ); // dz/dx
            Vec3f tangentVec = new Vec3f( 1, 0, (float)tangentZ );
            tangentVec.normalize();
            Vec3f cross = tangentVec.cross(new Vec3f(0,-1,0));
            cross.normalize();
            gl.glNormal3f( cross.x(), cross.y(), cross.z() );

            return;
        }
        // last point
        double[][] pts = cur.getPoints();
        if( ndx == pts.length-1 ) {
            double tangentZ = mBoard.getTopProfile().slope( profXPos ); // dz/dx
            Vec3f tangentVec = new Vec3f( 1, 0, (float)tangentZ );
            tangentVec.normalize();
            Vec3f cross = tangentVec.cross(new Vec3f(0,1,0));
            cross.normalize();
            gl.glNormal3f( cross.x(), cross.y(), cross.z() );

            return;
        }

        // compute from imediate neighbours along with first and last slices
        Vec3f p0 = new Vec3f( (float) profXPos, (float)pts[ndx][0], (float)(pts[ndx][1] + mBoard.rocker( profXPos )));

        if( next == null ) { // last slice
            pts = prev.getPoints();
            profXPos = prev.getX();

            double rocker = mBoard.rocker( profXPos );
            Vec3f p1b = new Vec3f( (float) profXPos, (float)pts[ndx+1][0], (float)(pts[ndx+1][1] + rocker) );
            Vec3f p2b = new Vec3f( (float) profXPos, (float)pts[ndx-1][0], (float)(pts[ndx-1][1] + rocker) );

            Vec3f vb1 = p1b.minus( p0 );
            Vec3f vb2 = p2b.minus( p0 );

            Vec3f nb = vb2.cross( vb1 );
            nb.normalize();
            gl.glNormal3f( nb.x(), nb.y(), nb.z() );

            return;
        }

        if( prev == null ) { // first slice
            pts = next.getPoints();
            profXPos = next.getX();

            double rocker = mBoard.rocker( profXPos );
            Vec3f p1b = new Vec3f( (float) profXPos, (float)pts[ndx+1][0], (float)(pts[ndx+1][1] + rocker) );
            Vec3f p2b = new Vec3f( (float) profXPos, (float)pts[ndx-1][0], (float)(pts[ndx-1][1] + rocker) );

            Vec3f vb1 = p1b.minus( p0 );
            Vec3f vb2 = p2b.minus( p0 );

            Vec3f nb = vb1.cross( vb2 );
            nb.normalize();
            gl.glNormal3f( nb.x(), nb.y(), nb.z() );

            return;
        }

        // Now we are down to the main business: find the normal from four tiles meeting at the point

        // collecting all the points we need

        // B -> A
        // ^    ^
        // |    |
        // A -> 0
        double[][] pts2 = prev.getPoints();
        double[][] pts1 = next.getPoints();

        double body2xpos = prev.getX();
        double body1xpos = next.getX();

        double body2rocker = mBoard.rocker( body2xpos );
        double body1rocker = mBoard.rocker( body1xpos );

        Vec3f p1a = new Vec3f( (float) body1xpos, (float)pts1[ndx+1][0], (float)(pts1[ndx+1][1] + body1rocker) );
        Vec3f p2a = new Vec3f( (float) body1xpos, (float)pts1[ndx-1][0], (float)(pts1[ndx-1][1] + body1rocker) );

        Vec3f p1b = new Vec3f( (float) body2xpos, (float)pts2[ndx+1][0], (float)(pts2[ndx+1][1] + body2rocker));
        Vec3f p2b = new Vec3f( (float) body2xpos, (float)pts2[ndx-1][0], (float)(pts2[ndx-1][1] + body2rocker));

        Vec3f v1a = p2a.minus( p0 );
        Vec3f v2a = p1a.minus( p0 );
        Vec3f v1b = p1b.minus( p0 );
        Vec3f v2b = p2b.minus( p0 );

        v1a.normalize();
        v2a.normalize();
        v1b.normalize();
        v2b.normalize();

        Vec3f na = v2a.cross( v1a );
        na.normalize();
        Vec3f nb = v1b.cross( v2a );
        nb.normalize();
        Vec3f nc = v2b.cross( v1b );
        nc.normalize();
        Vec3f nd = v1a.cross( v2b );
        nd.normalize();

        Vec3f avgNormal = na.plus(nb).plus(nc).plus(nd);
        avgNormal.normalize();

        if(flipNormal) {
        	gl.glNormal3f(avgNormal.x(), -avgNormal.y(), avgNormal.z());
        } else {
        	gl.glNormal3f(avgNormal.x(), avgNormal.y(), avgNormal.z());
        }
    }

    // returns the x, y, z displacement that moves the eye sideways, perpendicular to the
    // eye-to-focus vector; all zero if no perpendicular can be found
    private double[] calcCameraPanXYZ(double pctOfLengthToSlide, boolean neg, double eyeX, double eyeY, double eyeZ, double focusX, double focusY, double focusZ)
    {
        double[] dispXYZ={0,0,0};

        Vec3f eyeFocusVec = new Vec3f((float)eyeX,(float)eyeY,(float)eyeZ).minus(new Vec3f((float)focusX,(float)focusY,(float)focusZ));
        Vec3f perpVec = new Vec3f();
        boolean okay = MathUtil.makePerpendicular(eyeFocusVec, perpVec);
        if(!okay) {
            return dispXYZ;
        }
        double percentageToTravel = pctOfLengthToSlide/10;
        if(neg){
            percentageToTravel = -1.0d *  percentageToTravel;
        }
        perpVec.scale((float)percentageToTravel);
        dispXYZ[0] = perpVec.x();
        dispXYZ[1] = perpVec.y();
        dispXYZ[2] = perpVec.z();
        return dispXYZ;
    }

    /**
     * Size the slice so it's a small as possible (minimize the number of z points
     * rendered) without visual artifacts.
     */
    private double calcOffsetForSurfaceDisplayList( double fromPos, double center ) {
        double minOffset = .1;
        // the step grows linearly from the ends towards the center of the board
        return minOffset + (1-Math.abs(center-fromPos)/center)*(3-minOffset);
    }

    private boolean cameraInitialized(){
        return (mCameraLat != 0.0f || mCameraLng != 0.0f);
    }

    /** Clears the active curve */
    public void clearActiveSlice() {
        setActiveCurve( null );
    }

    private MouseListener createMouseListener() {
        return new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                mDragStartPoint = e.getPoint();
            }

            @Override
            public void mouseReleased(java.awt.event.MouseEvent e) {
                mDragStartPoint = null;
            }
        };
    }

    private MouseMotionListener createMouseMotionListener() {
        return new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                if (manager != null && manager.isDragging()) {
                    return;
                }
                int lngDist = e.getPoint().x - mDragStartPoint.x;
                int latDist = e.getPoint().y - mDragStartPoint.y;

                float dragLatMultiplier = MOUSE_DRAG_LAT_MULTIPLIER;
                float dragLngMultiplier = MOUSE_DRAG_LNG_MULTIPLIER;
                if(e.isShiftDown())  {		// when user hold down shift key they want to move faster
                    dragLatMultiplier = MOUSE_DRAG_LAT_MULTIPLIER_BIG;
                    dragLngMultiplier = MOUSE_DRAG_LNG_MULTIPLIER_BIG;
                }

                float latDistAdjusted = latDist * dragLatMultiplier;
                float lngDistAdjusted = lngDist * dragLngMultiplier;
                mDragStartPoint = e.getPoint();

                // rotate around the focus point
                moveCameraBy(latDistAdjusted, -1*lngDistAdjusted);
            }
        };

    }

    private MouseWheelListener createMouseWheelListener() {
        return new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent  e) {
                int wheelRotation = e.getWheelRotation();

                float wheelMultiplier = MOUSE_WHEEL_ZOOM_MULTIPLIER;
                if(e.isShiftDown()){
                    wheelMultiplier= MOUSE_WHEEL_ZOOM_MULTIPLIER_BIG;
                }
                zoomCamera(wheelRotation * wheelMultiplier);
            }
        };
    }

    /**
     * Cycle through the board visualizations.
     */
    public void cycleViewType() {
        model.cycleViewType();
        model.triggerUpdate();
    }

    /** Call when switching to the empty bay view. */
    public void detach() {
        if( mCanvas != null ) {
            mCanvas.destroy();
        }
    }

    /**
     * The render method, this is called by the GLCanvas
     */
    @Override
    public void display(GLAutoDrawable gLDrawable) {

        final GL2 gl = gLDrawable.getGL().getGL2();

        prepareScene( gl );

        gl.glClearColor(bgcolor.getRed() / 255f, bgcolor.getGreen() / 255f, bgcolor.getBlue() / 255f, 1f); // Clear The Background Color
        gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT); // Clear The Screen And The Depth Buffer

        if( mBoard == null ) {
            return;
        }

		setSceneView(gLDrawable); //this sets it up for camera aim 'lookat'
		gl.glMatrixMode(GL2.GL_MODELVIEW);

        setSceneLighting (gLDrawable); //this just sets up basic lights so get them going

        displayScene(gLDrawable);

    }

    public void displayChanged(GLAutoDrawable arg0, boolean arg1, boolean arg2) {
    }


    /**
     * To be called after all the lights have been initialized, etc.
     */
    private void displayScene(GLAutoDrawable gLDrawable) {
        final GL2 gl = gLDrawable.getGL().getGL2();
        if(this.mBoard==null){
            return;
        }
        // position the stationary lights
        positionLights (gl);
        if ( model.showBay) {
        	renderRoom (gLDrawable);
        }
        renderBoard(gLDrawable);
    }

    /**
     * Called when the GL drawable is removed or destroyed.
     */
    @Override
    public void dispose(GLAutoDrawable arg0) {
    }

    /**
     * Draw cap or point of the tail.
     */
    private void drawTailCap( GL2 gl, double x, double zOffset, double[][] sliceProfile ) {
        gl.glBegin(GL2.GL_TRIANGLE_FAN );

        for(int ndx=0; ndx<sliceProfile.length; ndx++) {
            double yp = sliceProfile[ndx][0];
            double zp = zOffset + sliceProfile[ndx][1];

            gl.glNormal3f(-1f, 0, 0);
            gl.glVertex3d( x, yp, zp );
        }

        for(int ndx=sliceProfile.length-1; ndx>=0; ndx--) {
            double yp = -1 * sliceProfile[ndx][0];
            double zp =  zOffset + sliceProfile[ndx][1];

            gl.glNormal3f(-1f, 0, 0);
            gl.glVertex3d( x, yp, zp );
        }
        gl.glEnd();
    }

    /** flip central axle of board */
    private void flipBoard(){
    	 model.flipBoard();
    	 float[] newRotations = model.getRotation();
     	mThreeDPanel.setBoardRotation(newRotations);
    }

    private void generateCuttingPath( GL2 gl, Side side ) throws Exception {
        CutFile cutFile = Aku.machine.createToolpathPreview(mBoard, side);

        Scanner scanner = new Scanner(cutFile.getFile());

        gl.glBegin(GL2.GL_LINE_STRIP);
        while( scanner.hasNext() ) {
            String line = scanner.nextLine().trim();
            if( line.isEmpty() ) {
                line = scanner.nextLine().trim();
                if( line.isEmpty() ) {
                    gl.glEnd();
                    gl.glBegin(GL2.GL_LINE_STRIP);
                    continue;
                }
            }
            String[] parts = line.split(",");
            if( parts.length == 5 ) {
                double x = Double.parseDouble(parts[0]);
                Double.parseDouble(parts[1]); // parsed for validation only
                Double.parseDouble(parts[2]); // parsed for validation only
                double y = Double.parseDouble(parts[3]);
                double z = Double.parseDouble(parts[4]);
                gl.glVertex3d( x, y, z );
            }
        }
        gl.glEnd();

        scanner.close();
    }

    /** Render the M, G, F and X codes directly  */
    private void generateCuttingPathFromMachineCode( GL2 gl, Side side ){
        try {
            CutFile cutFile = Aku.machine.createTemporaryCutFile(mBoard, side);
            Scanner scanner = new Scanner(cutFile.getFile());

            // M lines are ignored, G lines add an origin vertex,
            // F lines change the line style by feed rate, X lines are positions

            gl.glBegin(GL2.GL_LINE_STRIP);
            while( scanner.hasNext() ) {
                String line = scanner.nextLine();
                if( line.startsWith("M") ) {
                    // ignored
                }
                else if( line.startsWith("G") ) {
                    gl.glVertex3d( 0, 0, 0 );
                }
                else if( line.startsWith("F") ) {
                    int f = Integer.parseInt( line.trim().replace("F", "") );
                    if( f < 1300 ) {
                        gl.glEnd();
                        gl.glLineWidth(1.5f);
                        gl.glColor4d(0.0,0.0,1.0,0.8);
                        gl.glBegin(GL2.GL_LINE_STRIP);
                    }
                    else if( f < 18000 ) {
                        gl.glEnd();
                        gl.glLineWidth(1.25f);
                        gl.glColor4d(1.0,0.8,0.0,0.8);
                        gl.glBegin(GL2.GL_LINE_STRIP);
                    }
                    else {
                        gl.glEnd();
                        gl.glLineWidth(1f);
                        gl.glColor4d(1.0,0.0,0.0,0.8);
                        gl.glBegin(GL2.GL_LINE_STRIP);
                    }
                }
                else if( line.startsWith("X") ) {
                    String[] coords = line.replaceAll("(X|Y|Z)", "")
                            .split(" ");
                    double x = Double.parseDouble(coords[0])/10;
                    double y = Double.parseDouble(coords[1])/10;
                    double z = Double.parseDouble(coords[2])/10;
                    z=side==Side.TOP?-1*z:z;
                    gl.glVertex3d( x - 90 , y, z + 25 );
                }
            }
            gl.glEnd();
        } catch (Exception exception) {
            Aku.trace( exception );
            exception.printStackTrace();
        }
    }


    /** Generate left rail and right rail. */
    private void generateRailDisplayList(GL2 gl) throws BadContourException {
        double[][] pts = mBoard.getBottomRailContour().getPoints();
        gl.glColor3f(1,0,0);
        for( int y : new int[] {1, -1} ) {
            gl.glBegin( GL2.GL_LINE_STRIP );
            for( int n=0; n<pts.length; n++) {
                gl.glVertex3d( pts[n][0], y*pts[n][1], pts[n][2] );
            }
            gl.glEnd();
        }
    }

    /** Generate a sliced board. */
    private void generateSlicedDisplayList( GL2 gl ) throws BadContourException {

        boolean done = false;
        double incrementEqualDistance = .1; // the size of the stripes at the ends, larger = coarser surface
        double incrementMaxOffset = 20; // the maximum step, reached at the center of the board
        double z=.0001;
        double length = mBoard.getLength();
        double center = (length / 2);
        do {
            Slice.IntermediateSlice is = Slice.makeIntermediateSlice( mBoard, z, -1 );
            double[][] pts = is.getPoints();

            double rocker = mBoard.rocker(z);

            gl.glColor3f(1,1,1); // White
            gl.glBegin( GL2.GL_TRIANGLE_FAN );

            gl.glVertex3d(z, 0, (rocker + mBoard.thickness(z)/2));
            for (int n = 0; n<pts.length; n++) {
                gl.glVertex3d(z, pts[n][0], (rocker + pts[n][1]));
            }

            for( int n=pts.length-1; n>=0; n-- ) {
                gl.glVertex3d(z, -1 * pts[n][0], (rocker + pts[n][1]));
            }

            gl.glEnd();

            gl.glColor3f(.7f,.7f,.7f); // Gray
            gl.glBegin( GL2.GL_LINE_STRIP );
            for (int n = 0; n<pts.length; n++) {
                gl.glVertex3d(z, pts[n][0], (rocker + pts[n][1]));
            }
            for( int n=pts.length-1; n>=0; n-- ) {
                gl.glVertex3d(z, -1 * pts[n][0], (rocker + pts[n][1]));
            }
            gl.glEnd();

            if( z==length-.0001 ) {
                done=true;
            } else {
                if( z>length ) {
                    z = length-.0001; // render end point at edge, otherwise pulled in
                } else {
                	z += incrementEqualDistance + (1-Math.abs(center-z)/center)*(incrementMaxOffset- incrementEqualDistance);
                }
            }
        } while( z <= length && !done);
    }

    /**
     * Generate a solid board.
     */
    private void generateSolidDisplayList(GL2 gl) throws BadContourException {
        int done = 0;
        double center, next, next2, length = mBoard.getLength();

        center = (length / 2);
        double firstStart = .01;
        next = calcOffsetForSurfaceDisplayList(firstStart, center);
        next2 = next + calcOffsetForSurfaceDisplayList(next, center);

        Slice.IntermediateSlice prevPoly = null;
        Slice.IntermediateSlice currPoly = Slice.makeIntermediateSlice(mBoard, firstStart, -1);
        // the cross section of the board at the current position
        double[][] profile = currPoly.getPoints();

        double rock = mBoard.rocker(firstStart);

        // Put a cap on the curve at tail end of board
        drawTailCap(gl, firstStart, rock, profile );

        int count = 0;
        while( done == 0 ) {

            Slice.IntermediateSlice nextPoly = Slice.makeIntermediateSlice(mBoard, next, -1);

            Slice.IntermediateSlice nextNextPoly;
            if (next2 >= 0) {
                nextNextPoly = Slice.makeIntermediateSlice(mBoard, next2, -1);
            } else {
                nextNextPoly = null;
            }

            double[][] nextProfile = nextPoly.getPoints();

            double rocker2 = mBoard.rocker(next);

            // draw a triangle strip between this cross section and the next one
            gl.glBegin( GL2.GL_TRIANGLE_STRIP );
            for( int n = 0; n<profile.length; n++ ) {
                double yp1 = profile[n][0];
                double yp2 = nextProfile[n][0];
                double zp1 = rock + profile[n][1];
                double zp2 = rocker2 + nextProfile[n][1];

                calcAndSetNormal( gl, n, prevPoly, currPoly, nextPoly);
                gl.glVertex3d(firstStart, yp1, zp1);

                calcAndSetNormal( gl, n, currPoly, nextPoly, nextNextPoly );
                gl.glVertex3d(next, yp2, zp2);
            }
            // loop back
            for( int n=profile.length-1; n>=0; n-- ) {
                double yp1 = -1 * profile[n][0];
                double yp2 = -1 * nextProfile[n][0];
                double zp1 = rock + profile[n][1];
                double zp2 = rocker2 + nextProfile[n][1];

                calcAndSetNormal( gl, n, prevPoly, currPoly, nextPoly, true );
                gl.glVertex3d(firstStart, yp1, zp1);

                calcAndSetNormal( gl, n, currPoly, nextPoly, nextNextPoly, true );
                gl.glVertex3d(next, yp2, zp2);
            }
            gl.glEnd();

            firstStart = next;
            next = next + calcOffsetForSurfaceDisplayList(firstStart, center);
            next2 = next + calcOffsetForSurfaceDisplayList(next, center);
            profile = nextProfile;
            rock = rocker2;
            prevPoly = currPoly;
            currPoly = nextPoly;

            if (firstStart == length - .001) {
                done = 1;
            } else if (next2 > length) {
                if (next > length) {
                    next = length-.001;
                    next2 = -1;
                } else {
                    next2 = length-.001;
                }
            }

            count++;
        }

    }

    /** Generate the wireframe view of the board. */
    private void generateWireframeDisplayList( GL2 gl ) throws BadContourException {
        new WireframeView().render( gl, mBoard );
    }

    public ICurve getActiveCurve() {
        return mActiveCurve;
    }

    private float getAdjustedLightHeight() {
        return model.lightHeight + 20;
    }

    /**
     * @return the glcanvas which can be used to bind to different container types (awt, swt, etc)
     */
    public GLCanvas getCanvas() {
        return mCanvas;
    }



    public void handleKeyPressedBoard(KeyEvent e) {

        int key = e.getKeyCode();

        if (key == KeyEvent.VK_RIGHT) {
            rotateBoard(BOARD_ROT_ADJ);
        } else if (key == KeyEvent.VK_LEFT) {
            rotateBoard(-BOARD_ROT_ADJ);
        } else if (key == KeyEvent.VK_UP) {
            raiseBoard(BOARD_RAISE_ADJ);
        } else if (key == KeyEvent.VK_DOWN) {
            raiseBoard(-BOARD_RAISE_ADJ);
        }

    }

    public void handleKeyPressedCamera(KeyEvent e) {

        int key = e.getKeyCode();
        if (key == KeyEvent.VK_RIGHT) {
            moveCameraEast();
        } else if (key == KeyEvent.VK_LEFT) {
            moveCameraWest();
        } else if (key == KeyEvent.VK_UP) {
            moveCameraNorth();
        } else if (key == KeyEvent.VK_DOWN) {
            moveCameraSouth();
        } else if (key == KeyEvent.VK_SPACE) {
            printCameraSpecs();
        }

    }

    public void handleKeyPressedLights(KeyEvent e) {

        int key = e.getKeyCode();
        if (key == KeyEvent.VK_RIGHT) {
            toggleRightWallLights();
        } else if (key == KeyEvent.VK_LEFT) {
            toggleLeftWallLights();
        } else if (key == KeyEvent.VK_UP) {
            adjustLightBrightness(LIGHT_BRIGHTNESS_ADJ);
        } else if (key == KeyEvent.VK_DOWN) {
            adjustLightBrightness(-LIGHT_BRIGHTNESS_ADJ);
        }
        refresh();
    }

    public void handleKeyPressedNose(KeyEvent e) {

        int key = e.getKeyCode();

        if (key == KeyEvent.VK_RIGHT) {	//Swing nose to right side
            swingBoard(BOARD_SWING_ADJ);
        } else if (key == KeyEvent.VK_LEFT) { //Swing nose to left side
            swingBoard(-BOARD_SWING_ADJ);
        } else if (key == KeyEvent.VK_UP) { //Raise nose
            pivotBoard(-BOARD_PIVOT_ADJ);
        } else if (key == KeyEvent.VK_DOWN) { //Lower nose
            pivotBoard(BOARD_PIVOT_ADJ);
        }

    }

    public void handleKeyPressedTail(KeyEvent e) {

        int key = e.getKeyCode();

        if (key == KeyEvent.VK_RIGHT) {	//Swing tail to right side
            swingBoard(BOARD_SWING_ADJ);
        } else if (key == KeyEvent.VK_LEFT) { //Swing tail to left side
            swingBoard(-BOARD_SWING_ADJ);
        } else if (key == KeyEvent.VK_UP) { //Raise tail
            pivotBoard(BOARD_PIVOT_ADJ);
        } else if (key == KeyEvent.VK_DOWN) { //Lower tail
            pivotBoard(-BOARD_PIVOT_ADJ);
        }

    }

    /**
     * This is called by the system after the canvas is initialized (calling initCanvas() ),
     * it is here were we setup our view.
     */
    @Override
    public void init(GLAutoDrawable gLDrawable ) {
        final GL2 gl=gLDrawable.getGL().getGL2();

        mDrawable = gLDrawable;

        gl.glClearDepth(1.0f); // Depth Buffer Setup

        gl.glEnable(GL2.GL_MULTISAMPLE);

        gl.glEnable(GL.GL_DEPTH_TEST); // Enables Depth Testing
        gl.glDepthFunc(GL.GL_LEQUAL); // The Type Of Depth Testing To Do
        gl.glShadeModel(GL2.GL_SMOOTH); // Select Smooth Shading

        gl.glEnable(GL.GL_BLEND);
        gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);

        gl.glEnable(GL.GL_LINE_SMOOTH);
        gl.glHint(GL.GL_LINE_SMOOTH_HINT, GL.GL_NICEST);

        float lightPosition[] = { 1f, 1f, -1f, 1f };
        gl.glLightfv(GL2.GL_LIGHT7, GL2.GL_POSITION, lightPosition, 0);
        turnOnLeftWallLights();
        turnOnRightWallLights();

        updateProjectionMatrix(gl, mCanvas.getWidth(), mCanvas.getHeight());

        manager = ManipManager.getManipManager();
        manager.registerWindow((AWTGLAutoDrawable) gLDrawable);

        Aku.log.finer("gl init finished");
    }

    /**
     * Here's where we will instantize the components needed for gl rendering and then register
     * a render event that when fired will paint to our canvas.
     * This must be run from the event dispatch thread.
     */
    private void initCanvas() {
        GLProfile glp = GLProfile.getDefault();  // need a GLProfile to construct our GLDrawable (including canvas) on the platform

        caps = new GLCapabilities(glp);
        caps.setSampleBuffers(true);
        caps.setNumSamples(4);

        mCanvas = new GLCanvas(caps);

        // threeDView is registered as a GLEventListener so that it's methods are called by GLDrawable.
        mCanvas.addGLEventListener(this);

        PopupMenu popupMenu = new PopupMenu("3D Controls");
        MenuItem item = new MenuItem("Select rocker");
        popupMenu.add(item);
        mCanvas.add(popupMenu);

        mCanvas.addMouseListener(createMouseListener());

        mCanvas.addMouseMotionListener(createMouseMotionListener());
        mCanvas.addMouseWheelListener(createMouseWheelListener());
        mCanvas.addKeyListener(new BayCanvasKeyListener());

        mCanvas.requestFocus();
    }

    /**
     * Here's where we will instantiate the components needed for gl rendering and then register
     * a render event that when fired will paint to our canvas.
     * This must be run from the event dispatch thread.
     */
    private void initCanvasRestoreKeys() {
        GLProfile glp = GLProfile.getDefault();  // need a GLProfile to construct our GLDrawable (including canvas) on the platform

        caps = new GLCapabilities(glp);
        caps.setSampleBuffers(true);
        caps.setNumSamples(4);

        mCanvas = new GLCanvas(caps);
        mCanvas.addGLEventListener(this);   // threeDView is registered as a GLEventListener so that it's methods are called by GLDrawable.

        PopupMenu popupMenu = new PopupMenu("3D Controls");
        MenuItem item = new MenuItem("Select rocker");
        popupMenu.add(item);
        mCanvas.add(popupMenu);

        mCanvas.addMouseListener(createMouseListener());


        mCanvas.addMouseMotionListener(createMouseMotionListener());
        mCanvas.addMouseWheelListener(createMouseWheelListener());

        mCanvas.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                char keyPressed = e.getKeyChar();

                char keyPressedNorm = Character.toLowerCase(keyPressed);

                //Handle global key commands

                if (Character.isDigit(keyPressed)) { //set to preset views (or modes in case of nose, tail and lights)
                	int digitPressed = Integer.parseInt(String.valueOf(keyPressed));
                	showPresetView(digitPressed);
                }

                else{ //not a digit
                    // print current camera and view specs to console
                    if (keyPressed == '`' ) {
                        printCameraSpecs();
                    }

                    // zoom in
                    if ((keyPressed == 'w') || (keyPressed == '+') || (keyPressed == '=')) {
                        zoomIn();
                    }
                    //zoom out
                    else if ((keyPressed == 's') || (keyPressed == '-') || (keyPressed == '_')) {
                        zoomOut();
                    }
                    //Move board towards nose
                    else if (keyPressed == 'a') {
                    	slideBoardTowardsNose();
                    }

                    //Move board towards tail
                    else if (keyPressed == 'd') {
                    	slideBoardTowardsTail();
                    }
                    //toggle help
                    else if ( keyPressedNorm == 'h') {
                    	toggleHelp();
                    }
                    else if(keyPressedNorm == 'r'){
                    	resetBoard();
                    }
                    else if (keyPressedNorm == 'f') { //flip board
                    	flipBoard();
                    }
                   // toggle model as curves only or normal surface
                    else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                        toggleDisplayOnlyCurves();
                    }
                    else if (keyPressedNorm == 'v') {
                    	cycleViewType();
                    }
                    else if ((keyPressedNorm == 'c') || (e.getKeyCode() == KeyEvent.VK_ESCAPE)) {
                    	setControlMode(ControlMode.CAMERA);
                    }
                    else if (keyPressedNorm == 'b') {
                    	setControlMode(ControlMode.BOARD);
                    }
                    else if (keyPressedNorm == 't') {
                    	setControlMode(ControlMode.TAIL);
                    }
                    else if (keyPressedNorm == 'n') {
                    	setControlMode(ControlMode.NOSE);
                    }
                    else if (keyPressedNorm == 'l') {
                    	setControlMode(ControlMode.LIGHTS);
                    }
                    else {   // handle commands passed along, depending on mode we're in
                        if (mCurrentControlMode == ControlMode.CAMERA) {
                        	handleKeyPressedCamera(e);
                        }
                        else if (mCurrentControlMode == ControlMode.BOARD) {
                        	handleKeyPressedBoard(e);
                        }
                        else if (mCurrentControlMode == ControlMode.TAIL) {
                        	handleKeyPressedTail(e);
                        }
                        else if (mCurrentControlMode == ControlMode.NOSE) {
                        	handleKeyPressedNose(e);
                        }
                        else if (mCurrentControlMode == ControlMode.LIGHTS) {
                        	handleKeyPressedLights(e);
                        }
                    }
                }
            } //end keyPressed
        } );

        mCanvas.requestFocus();

    }

    private void initHelpFrame() {
        mHelpFrame = new AkuFrame("3D Help");
        mHelpFrame.setLayout(new BorderLayout());
        JEditorPane editorPane = new JEditorPane();
        editorPane.setLayout(new BorderLayout());
        editorPane.setEditable(false);
        HTMLEditorKit kit = new HTMLEditorKit();
        editorPane.setEditorKit(kit);
        editorPane.setText("Click and <b>drag</b> the <b>mouse</b> to <b>move around the bay.</b> <br> Hold down the <b>shift</b> key to <b>move faster.</b><br> <b>Mouse wheel zooms</b> in and out. <br><br>Some key commands will work regardless of the mode you are in.<Br>Others will only work in certain modes.<br>Below is a list of the <b>global key commands</b> and the available key modes:<br><table border=1><tr><th>Keys</th><th>Action</th></tr><tr><td>0-9</td><td>Preset views and control modes</td></tr><tr><td>v</td><td>Cycle through available board views:<br> <b>solid, sliced, wireframe and curves</b></td></tr><tr><td>+ -</td><td>Zoom in, zoom out</td></tr><tr><td>f</td><td>Flip board over</td></tr><tr><td>spacebar</td><td>Toggle curves on and off</td></tr></table><br>The following keys allow you to <b>switch modes:</b><br><table border=1><tr><th>Keys</th><th>Action</th></tr><tr><td>c or ESC</td><td>Camera mode</td></tr><tr><td>b</td><td>Board mode</td></tr><tr><td>t</td><td>Tail mode</td></tr><tr><td>n</td><td>Nose mode</td></tr><tr><td>l</td><td>Lights mode</td></tr><tr><td>s</td><td>Scene mode (bay or no bay)</td></tr></table>");
        mHelpFrame.add(editorPane, BorderLayout.CENTER);
        mHelpFrame.setSize(600,600);
    }

    private void invalidateDisplayLists( GL2 gl ) {
        for( DisplayList list : DisplayList.values() ) {
            Integer dlVal = mDisplayLists.get( list );
            if( dlVal != null ) {
                mDisplayLists.put( list, null ); // mark unused
                gl.glDeleteLists( dlVal, 1 );
            }
        }
        // restores the mode and status text of the panel
        setControlMode( mCurrentControlMode );
    }

    /** Checks whether the supplied curve is the very same instance as the active curve. */
    public boolean isActiveCurve( ICurve c ) {
        return mActiveCurve == c;
    }

    public boolean isReady() {
        return manager != null;
    }

    // loads a fresh modelview matrix looking from the eye to the center, with z up
    private void lookAt(GL2 gl, double eyex, double eyey, double eyez, double centerx, double centery, double centerz, String comment) {
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glLoadIdentity();
        glu.gluLookAt(eyex, eyey, eyez, centerx, centery, centerz, 0.0, 0.0, 1.0);
    }

    public void makeFoilActive() {
        setActiveCurve( mBoard.getTopProfile() );
    }

    /** Set the next slice in the BoardShape active. */
    public void makeNextSliceActive() {
        if(this.mActiveCurve.isSlice()){
            setActiveCurve( mBoard.getNextEditableSlice( (Slice)mActiveCurve ));
        }
        else{
            setActiveCurve( mBoard.getEditableSlice(1) );
        }
    }

    public void makeOutlineActive() {
        setActiveCurve( mBoard.getOutline() );
    }

    /** Make the previous slice active. */
    public void makePrevSliceActive() {
        if(this.mActiveCurve.isSlice()){
            setActiveCurve( mBoard.getPrevEditorSlice( (Slice)mActiveCurve ));
        }
        else{
            setActiveCurve( mBoard.getEditableSlice(1) );
        }

    }

    public void makeRockerActive() {
        setActiveCurve( mBoard.getBottomProfile() );
    }

    public void makeSliceActive(int ndx) {
        setActiveCurve( mBoard.getEditableSlice( ndx ) );
    }

    /**
     * Place the camera on its sphere around the focus point.
     * @param latDeg latitude in degrees
     * @param longDeg longitude in degrees
     * @param zoomMult camera distance as a multiple of the board length
     */
    private void moveCamera( float latDeg, float longDeg, float zoomMult ) {
        mCameraLat = latDeg;
        mCameraLng = longDeg;
        model.cameraDistance = zoomMult;
    }

    //moves camera (lat,lng) and redraws
    private void moveCameraBy(float latDistAdjusted,float lngDistAdjusted){
        mCameraLat = mCameraLat + latDistAdjusted;
        mCameraLng = mCameraLng + lngDistAdjusted;
        if(mCameraLat >= 90){
            mCameraLat = (float) 89.99;
        } else if(mCameraLat <= -90){
            mCameraLat = (float) -89.99;
        }
        if(mCameraLng < 0){
            mCameraLng = mCameraLng + 360;
        } else if(mCameraLng > 360){
            mCameraLng = mCameraLng - 360;
        }
        refresh();
    }

    /**
     * Move camera to better view scene. All adjustments to the camera position should be around
     * mCamerFocusX position. This may not be location of rotational center of board.
     */
    private void moveCameraEast() {
        mCameraLng = mCameraLng + CAMERA_LNG_ADJ;
        if(mCameraLng < 0){
            mCameraLng = mCameraLng + 360;
        }
        refresh();
    }

    /**
     * Point the camera at a spot given as fractions of the board size.
     * fractionX is along the length of the board, 0 is the tail end, 1 is the nose end.
     * fractionY is along the half width of the board, 0 is center, 1 is a rail.
     * fractionZ is along the thickness of the board, 0 is the bottom, 1 is the full thickness.
     */
    private void moveCameraFocus(float fractionX, float fractionY, float fractionZ) {
        if( this.mBoard == null ) return;

        mCameraFocusX =  fractionX * (float)(mBoard.getLength());
        mCameraFocusY = fractionY * ((float)(mBoard.getWidth())/2);
        mCameraFocusZ = fractionZ * (float)(mBoard.getThickness());
    }

    private void moveCameraFocusToCenterOfBoard() {
        mCameraFocusX =  (float)(mBoard.getLength()) / 2;
        mCameraFocusY = 0;
        mCameraFocusZ = (float)(mBoard.getThickness()) / 2;
    }

    private void moveCameraNorth() {
    	  mCameraLat = mCameraLat + CAMERA_LAT_ADJ;
    	  if(mCameraLat >= 90){
    	    mCameraLat = (float) 89.99;
    	  }
    	  refresh();
    }

    private void moveCameraSouth() {
      	  mCameraLat = mCameraLat - CAMERA_LAT_ADJ;
    	  if(mCameraLat <= -90){
    	    mCameraLat = (float) -89.99;
      	  }
      	  refresh();
    }

    private void moveCameraWest() {
      	  mCameraLng = mCameraLng - CAMERA_LNG_ADJ;
      	  if(mCameraLng > 360){
      	    mCameraLng = mCameraLng - 360;
      	  }
      	  refresh();
    }

    /** Call to update board 3D geometry. */
    public void onBoardModified() {
        mBoardModified = true;
        if( mBoard != null ) {
            mThreeDPanel.setStatusText("Updating the bay...");
        }
        if( mDrawable != null ) {
            refresh();
        }
    }

    private void panCameraLeft() {

    }

    private void panCameraRight() {
        xyzSceneView =true;
    	//determines a perpendicular line that moves eye x,y,z sideways relative to the focus
    	double pctOfLengthToSlide = model.getPctOfLengthToSlide();
    	double[] xyzDisp =calcCameraPanXYZ(pctOfLengthToSlide,false, mCameraX,mCameraY,mCameraZ, mCameraFocusX,mCameraFocusY,mCameraFocusZ);
    	mCameraX = mCameraX + xyzDisp[0];
    	mCameraY = mCameraY + xyzDisp[1];
    	mCameraZ = mCameraZ + xyzDisp[2];
    	model.triggerUpdate();
    }

    /**
     * Pivot the board to raise or lower its tip.
     * @param degrees rotation around the y axis
     */
    private void pivotBoard( float degrees ) {
    	model.rotateBoard(0, degrees, 0);
    	model.triggerUpdate();
    }

    /**
     * Position the wall lights along both sides of the bay.
     */
    private void positionLights(GL2 gl){
    	double length = mBoard.getLength();
    	double width = mBoard.getWidth();
        double lightHeight = getAdjustedLightHeight();
    	float roomWidthHalf = (float) (120+((width)/2));


         //### LEFT WALL LIGHTS ###
        gl.glEnable(GL2.GL_LIGHTING);

        float light0position[] = {  0,  roomWidthHalf-2, (float)lightHeight, 1.0f };
        float light1position[] = { (float)length/2 , roomWidthHalf-2, (float)lightHeight, 1.0f };
        float light2position[] = { (float)length , roomWidthHalf-2, (float)lightHeight, 1.0f };

        gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_POSITION,light0position, 0);
        gl.glLightfv(GL2.GL_LIGHT1, GL2.GL_POSITION,light1position, 0);
        gl.glLightfv(GL2.GL_LIGHT2, GL2.GL_POSITION,light2position, 0);

         //### RIGHT WALL LIGHTS ###

        float light0position1[] = {  0,  -roomWidthHalf+2, (float)lightHeight, 1.0f };
        float light1position1[] = { (float)length/2, -roomWidthHalf+2, (float)lightHeight, 1.0f };
        float light2position1[] = { (float)length, -roomWidthHalf+2, (float)lightHeight, 1.0f };

        gl.glLightfv(GL2.GL_LIGHT3, GL2.GL_POSITION,light0position1, 0);
        gl.glLightfv(GL2.GL_LIGHT4, GL2.GL_POSITION,light1position1, 0);
        gl.glLightfv(GL2.GL_LIGHT5, GL2.GL_POSITION,light2position1, 0);

    }

    private void prepareScene( GL2 gl ) {
        if( this.mBoard != null && mBoardModified) {
            invalidateDisplayLists(gl);
            mBoardModified = false;
        }
    }

    /** Print the current camera specs, useful for keeping track of them, and eventually setting saved views */
    public void printCameraSpecs(){
        Aku.log.info("Current camera specs (just copy and paste into the showPresetView method):");
        Aku.log.info("moveCamera("+mCameraLat+"f, "+mCameraLng+"f, "+model.cameraDistance+"f);");
        Aku.log.info("moveCameraFocus("+(float) (mCameraFocusX/mBoard.getLength())+"f, "+(float) (mCameraFocusY/(mBoard.getWidth()/2))+"f, "+(float) (mCameraFocusZ/mBoard.getThickness())+"f);");
        Aku.log.info("mBoardRotationX = " + model.boardRotationX + "f;");
    }

    /**
     * Raise the board to better allows us to see it.
     * @param amount Positive to raise, negative to lower.
     */
    private void raiseBoard( float amount ) {
    	model.boardHeight += amount;
        model.triggerUpdate();
    }

    public void refresh() {
        if (mDrawable != null)
            mDrawable.display();
    }

    /** Evaluate a bezier curve from a series of x, y, z control points. */
    private void renderBezierCurveSegment(GL2 gl, double[] points ) {
        gl.glMap1d(GL2.GL_MAP1_VERTEX_3,0,1,3,points.length/3,DoubleBuffer.wrap(points));
        gl.glEnable(GL2.GL_MAP1_VERTEX_3);
        final int steps = 30;
        gl.glBegin(GL.GL_LINE_STRIP);
        for(int i = 0; i <= steps; i++)
            gl.glEvalCoord1f((float)i / (float)steps);
        gl.glEnd();
    }

    /** Render one cubic segment in the given plane. */
    private void renderBezierCurveSegment( GL2 gl, Point2D.Double[] p, Plane plane, boolean transform ) {
        double[] data = new double[ 12 ];
        int n = 0;

        for( int i = 0; i < p.length; i++ ) {
            if( plane == Plane.XY_PLANE ) {
                data[ n++ ] =  p[i].x;
                data[ n++ ] =  p[i].y;
                data[ n++ ] = 0;
            }
            else if( plane == Plane.YZ_PLANE ) {
                data[ n++ ] = 0;
                data[ n++ ] =  p[i].x;
                data[ n++ ] =  p[i].y;
            }
            else if (plane == Plane.XZ_PLANE) {
                data[ n++ ] =  p[i].x;
                data[ n++ ] = 0;
                data[ n++ ] =  p[i].y;
            }
        }

        renderBezierCurveSegment(  gl, data );

        if( transform )
            renderBezierHandleLinesForSegment( gl, data );
    }

    /**
     * Draw the handle lines from the end points to their control points, when editing is allowed.
     */
    private void renderBezierHandleLinesForSegment( GL2 gl, double[] data ) {
        if( mAllowEdit  ) {
            gl.glColor4f(0.6f, 1f, 1f, 0.9f);
            gl.glBegin(GL2.GL_LINES);
            gl.glVertex3d( data[0], data[1], data[2] );
            gl.glVertex3d( data[3], data[4], data[5] );
            gl.glVertex3d( data[6], data[7], data[8] );
            gl.glVertex3d( data[9], data[10], data[11] );
            gl.glEnd();
        }
    }

    /** Render the board as the desired level of object visibility (or maybe not visibile at all). */
    private void renderBoard(GLAutoDrawable gLDrawable) {
        final GL2 gl = gLDrawable.getGL().getGL2();
        gl.glPushMatrix();
        applyCamera( gl );
        if (!this.mModifyInProgress) {
            if( mDisplayCurves && model.viewType != ViewModel.ViewType.CURVES ) {
                GLHelper.enableOffset(gl);
                renderCurrentBoardView( gLDrawable );
                GLHelper.disableOffset(gl);
                GLHelper.enableFlatMode(gl);
                renderBoardCurves(gl, mBoard);
            }
            else
                renderCurrentBoardView( gLDrawable );
        }
        renderCurveManips( gLDrawable );
        gl.glPopMatrix();
    }

    /** Render the board curves when set to the curves view type, or set to render curves in addition to another view type. */
    private void renderBoardCurves( GL2 gl, BoardShape board ) {
        if( board == null ) return;

        renderProfile( gl, board );
        renderSlices( gl, board );
        renderRail(gl, board);
    }

    /** Render the current board view as set by the gui, plus the cutting paths if enabled. */
    private void renderCurrentBoardView( GLAutoDrawable gLDrawable ) {
        final GL2 gl = gLDrawable.getGL().getGL2();

        ViewModel.ViewType viewType = model.viewType;
        if( viewType == ViewModel.ViewType.SOLID ) {
            renderSolidView(gl);
        }
        else if( viewType == ViewModel.ViewType.SLICED ) {
            renderSlicedView(gl);
        }
        else if( viewType == ViewModel.ViewType.WIREFRAME ) {
            renderWireframeView(gl);
        }
        else if( viewType== ViewModel.ViewType.CURVES ) {
            renderCurvesView(gl);
        }
        if( Aku.enabled("19") ) {
            renderCuttingPaths( gl );
        }

    }

    private void renderCurve(GL2 gl, ICurve curve, Plane plane) {
        renderCurve(gl, curve, plane, true);
    }

    /**
     * Render each bezier segment between consecutive curve points.
     * Each segment uses four points:
     *      * the main point of this curve point
     *      * its second control point
     *      * the first control point of the next curve point
     *      * the main point of the next curve point
     * Symmetrical curves are also drawn mirrored.
     */
    private void renderCurve(GL2 gl, ICurve curve, Plane plane, boolean render) {

        Iterator<CurvePoint> it = curve.getPoints().iterator();
        boolean isTransformable=false;
        if (curve.getSymmetryTransform()!=null){
            isTransformable=true;
        }

        CurvePoint lastCp = it.next();       //end point of last segment (or first point of line, which is same thing)
        Point2D.Double[] locs = new Point2D.Double[4];
        boolean transform = false;
        if (mActiveCurve != null && mActiveCurve.isSlice()){
        	transform = curve == mActiveCurve && render;
        }

        while ( it.hasNext() ) {
            CurvePoint currCp = it.next();
            locs[0] = lastCp.getMain();
            locs[1] = lastCp.getControl2();
            locs[2] = currCp.getControl1();
            locs[3] = currCp.getMain();
            renderBezierCurveSegment( gl, locs, plane, transform );
            lastCp = currCp;
        }

        // Draw a mirrored line if it's symmetrical
 		if( isTransformable && render) {
            gl.glPushMatrix();
	        if( plane == Plane.XY_PLANE ) {
            	gl.glScalef( 1, -1, 1 );
        	} else if( plane == Plane.YZ_PLANE ) {
        		gl.glScalef(1, -1, 1);
        	}

            renderCurve( gl, curve, plane, false );
            gl.glPopMatrix();
		}

    }

    private void renderCurveManips(GLAutoDrawable gLDrawable) {
        if (manager != null) {
            manager.render(gLDrawable, gLDrawable.getGL().getGL2());
        }
    }

    /** Render the board profiles in a board curve view. */
    private void renderCurvesView( GL2 gl ) {

        GLHelper.enableFlatMode( gl );

        // The board profile and slice curves
        renderBoardCurves( gl, mBoard );

        // The shell, filled white behind all the curves
        renderShell(gl);
    }

    private void renderCuttingPaths( GL2 gl ) {
        gl.glDisable( GL2.GL_LIGHTING );
        gl.glEnable( GL.GL_DEPTH_TEST );

        gl.glEnable( GL.GL_BLEND );
        gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA );
        gl.glColor4d(0,.33f,0,0.8f);

        ViewModel.ToolpathPreview toolPathPreview = model.toolpathPreview;
        if( toolPathPreview == ViewModel.ToolpathPreview.TOP ) {
            renderList(gl, DisplayList.TOPCUTS );
        }
        else if( toolPathPreview == ViewModel.ToolpathPreview.BOTTOM ) {
            renderList( gl, DisplayList.BOTCUTS );
        }
    }

    /** Render the display list identified by the supplied value. The list will be generated if needed. */
    private void renderList( GL2 gl, DisplayList list ) {
        Integer dl = mDisplayLists.get(list);
        if( dl == null ) {
            dl = buildList( gl, list );
        }
        if( dl != -1 ) {
            // execute the list
            gl.glCallList( dl );
        }
    }

    private void renderOutline( GL2 gl, BoardShape board ) {
        renderCurve( gl, board.getOutline(), Plane.XY_PLANE  );
    }

    private void renderProfile( GL2 gl, BoardShape board ) {
        renderCurve( gl, board.getTopProfile(), Plane.XZ_PLANE );
        renderCurve( gl, board.getBottomProfile(), Plane.XZ_PLANE );
    }

    private void renderRail( GL2 gl, BoardShape board ) {
    	 gl.glColor3f(1,0,0);
        renderList( gl, DisplayList.RAIL );
    }

    /**
     * Present a nice room so we have some perspective.
     */
    private void renderRoom(GLAutoDrawable gLDrawable) {

        final GL2 gl = gLDrawable.getGL().getGL2();
        double length = mBoard.getLength();

        float ceiling = 80;
        float floor = 100;
        float wallFront = 100;
        float wallDepth = 150;
        float lightHeight = getAdjustedLightHeight();
        float roomLength = (float)length;
        float lightBoxHeight = lightHeight + 3;
        float lightSpace = 20;

        GLUquadric quadric = glu.gluNewQuadric();

        gl.glDisable( GL.GL_BLEND );
        gl.glEnable(GL2.GL_LIGHTING);
        gl.glEnable(GL2.GL_COLOR_MATERIAL);
        gl.glEnable(GL2.GL_CULL_FACE);
        gl.glCullFace(GL2.GL_BACK);

        gl.glBegin(GL2.GL_QUADS);
        {
           gl.glColorMaterial(GL.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE);
           gl.glColor3f(0f,0.3f,0.5f);
           gl.glNormal3f(0, 0, 1);
           gl.glVertex3d(-wallFront,wallDepth, -ceiling);
           gl.glVertex3d(-wallFront,-wallDepth, -ceiling);
           gl.glVertex3d( length+wallFront, -wallDepth, -ceiling);
           gl.glVertex3d( length+wallFront, wallDepth, -ceiling);

           //back
           gl.glColorMaterial(GL.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE);
           gl.glColor3f(0f,0.3f,0.5f);
           gl.glNormal3f(1, 0, 0);
           gl.glVertex3d(-wallFront, wallDepth, -ceiling);
           gl.glVertex3d(-wallFront, wallDepth, floor);
           gl.glVertex3d(-wallFront, -wallDepth, floor);
           gl.glVertex3d(-wallFront,-wallDepth, -ceiling);

           //front
           gl.glNormal3f(-1, 0, 0);
           gl.glVertex3d(length+wallFront, -wallDepth, -ceiling);
           gl.glVertex3d(length+wallFront,-wallDepth, floor);
           gl.glVertex3d(length+wallFront, wallDepth, floor);
           gl.glVertex3d(length+wallFront,wallDepth, -ceiling);

           //right
           gl.glNormal3f(0, -1, 0);
           gl.glVertex3d(-wallFront, wallDepth, -ceiling);
           gl.glVertex3d(length+wallFront, wallDepth, -ceiling);
           gl.glVertex3d(length+wallFront, wallDepth, floor);
           gl.glVertex3d(-wallFront, wallDepth, floor);

           //left
           gl.glNormal3f(0, 1, 0);
           gl.glVertex3d( -wallFront, -wallDepth, floor);
           gl.glVertex3d( length+wallFront,  -wallDepth, floor);
           gl.glVertex3d( length+wallFront,-wallDepth, -ceiling);
           gl.glVertex3d( -wallFront, -wallDepth, -ceiling);
        } gl.glEnd();

        gl.glDisable(GL2.GL_CULL_FACE);
        float brightness = model.lightIntensity;
        gl.glDisable(GL2.GL_LIGHTING);
        gl.glDisable(GL.GL_DEPTH_TEST);
        gl.glEnable(GL.GL_BLEND);
        gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(1, 1, 1, brightness);

        // the light tubes along each wall
        if ( mLeftWallLightsOn ) {
            gl.glPushMatrix();
            gl.glTranslatef(0f, (wallDepth) - 2, lightHeight);
            gl.glRotatef(90, 0, 1, 0);
            glu.gluCylinder(quadric, 2.0, 2.0, length, 20, 20);
            gl.glPopMatrix();
        }
        if (mRightWallLightsOn ) {
            gl.glPushMatrix();
            gl.glTranslatef(0f, -wallDepth + 2, lightHeight);
            gl.glRotatef(90, 0, 1, 0);
            glu.gluCylinder(quadric, 2.0, 2.0, length, 20, 20);
            gl.glPopMatrix();
        }

        // the light boxes above the tubes

        float lightSize = 1.5f;

        gl.glEnable(GL2.GL_LIGHTING);
        gl.glEnable(GL2.GL_DEPTH_TEST);
        gl.glColorMaterial(GL.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE);
        gl.glColor3f(0.5f, 0.4f, 0.3f);

        gl.glPushMatrix();
        gl.glTranslated(0,  (wallDepth) - (double)lightSpace/2, lightBoxHeight);
        gl.glScaled(roomLength, lightSpace, lightSize);
        gl.glTranslated(0.5, 0, 0);
        GLUT glut = new GLUT();
        glut.glutSolidCube(1);
        gl.glPopMatrix();

        gl.glPushMatrix();
        gl.glTranslated(0, -wallDepth + (double)lightSpace/2, lightBoxHeight);
        gl.glScaled(roomLength, lightSpace, lightSize);
        gl.glTranslated(0.5, 0, 0);
        new GLUT().glutSolidCube(1);
        gl.glPopMatrix();

        if( mShowPosters ) {
            showPoster( gl, wallDepth );
        }
    }

    /** Render the see-through shell behind the curves. */
    private void renderShell( GL2 gl ) {
        renderShell( gl, .5 );
    }

    /** Render the shell for curves at the given alpha level */
    private void renderShell( GL2 gl, double alpha ) {
        GLHelper.enableFlatMode( gl );
        gl.glColor4d(1,1,1,alpha);
        GLHelper.enableOffset(gl);
        renderList( gl, DisplayList.SOLID );
        GLHelper.disableOffset(gl);
    }

    /** Render a sliced view of the board. */
    private void renderSlicedView( GL2 gl ) {
        GLHelper.enableFlatMode( gl );
        renderList( gl, DisplayList.SLICED );
    }

    /** Render board slices at their positions on the rocker. */
    private void renderSlices( GL2 gl, BoardShape board ) {
        Iterator<Slice> it = board.getSlices().iterator();
        while( it.hasNext() ) {
            Slice slice = it.next();
            gl.glPushMatrix();
            double xpos = slice.getX();
            gl.glTranslated(xpos,0,board.rocker(xpos));
            renderCurve( gl, slice, Plane.YZ_PLANE );
            gl.glPopMatrix();
        }
    }

    /** Render a solid version of the board. */
    private void renderSolidView( GL2 gl ) {

        gl.glPushAttrib(GL2.GL_CURRENT_BIT | GL2.GL_LIGHTING_BIT | GL2.GL_ENABLE_BIT);
        gl.glEnable(GL2.GL_LIGHTING);
        gl.glEnable(GL2.GL_COLOR_MATERIAL);
        gl.glColorMaterial(GL.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE);
        gl.glColor3f(1, 1, 1);

        gl.glMaterialf(GL.GL_FRONT, GL2.GL_SHININESS, 0F);

        GLHelper.enableOffset(gl);
        renderList(gl, DisplayList.SOLID);
        GLHelper.disableOffset(gl);

        gl.glPopAttrib();
    }

    /** Render board as a wireframe. */
    private void renderWireframeView( GL2 gl ) {
        GLHelper.enableFlatMode( gl );

        renderList( gl, DisplayList.WIREFRAME );

        // render the shell the curves are snapped to in solid white
        renderShell(gl, 0.75);
    }

    /** Reset the board to the original, no curve changes or movement (at least 2D rotational movement). */
    private void resetBoard() {
        model.resetBoard();
        model.triggerUpdate();
    }

    @Override
    public void reshape(GLAutoDrawable   drawable, int x, int y, int width, int height) {
        updateProjectionMatrix((GL2) drawable.getGL(), width, height);
    }

    /**
     * Rotate the board to better allows us to see it.
     * @param degrees rotation around the x axis. Positive to rotate.
     */
    private void rotateBoard(float degrees) {
    	model.rotateBoard(degrees, 0, 0);
    	model.triggerUpdate();
    }

    /**
     * Set the supplied curve as the active curve.
     * The active curve can be modified.
     */
    private void setActiveCurve( ICurve activeCurve ) {
        this.mActiveCurve = activeCurve;
        ManipManager.getManipManager().removeManipsFromWindow(mCanvas);

        Plane plane=null;

        if (mActiveCurve != null) {
            if (activeCurve.isOutline()) {
                plane = Plane.XY_PLANE;
                manipSize = 0.8f;
            } else if (mActiveCurve.isSlice()) {
                plane = Plane.YZ_PLANE; // slices looked at from the end of the board
                manipSize = 0.1f;
            } else if (mActiveCurve.isProfile()) {
                plane = Plane.XZ_PLANE; // rocker and foil
                manipSize = 0.8f;
            }

        	this.mActiveCurvePlane = plane;

	        CurvePoint first = mActiveCurve.getFirstPoint();
	        CurvePoint last = mActiveCurve.getLastPoint();

	        for (Iterator<CurvePoint> it = mActiveCurve.getPoints().iterator(); it.hasNext(); ){
	            CurvePointManip pointManip = null;
	            CurvePointManip control1Manip = null;
	            CurvePointManip control2Manip = null;

	            CurvePoint point = it.next();
	            boolean isFirst = point == first;
	            boolean isLast = point == last;
	            Vec3f offsetVec = new Vec3f(  0, 0, 0  );
	            if (mActiveCurve.isSlice()) {
	                double slicePosX = ((Slice) mActiveCurve).getX();
	                offsetVec.setX((float)slicePosX);
	                offsetVec.setZ((float) mBoard.rocker( slicePosX ));
	            }
	            if( activeCurve.isProfile() || !(isFirst || isLast) ) {
	                pointManip = addCurvePoint(point, plane, CurvePointManip.PointType.MAIN, offsetVec);
	            }
	            if( !isFirst && point.getControl1() != null ) {
	                control1Manip = addCurvePoint(point, plane, CurvePointManip.PointType.CONTROL1, offsetVec);
	            }
	            if( !isLast && point.getControl2() != null ) {
	                control2Manip = addCurvePoint(point, plane, CurvePointManip.PointType.CONTROL2, offsetVec);
	            }

	            if( pointManip != null ) {
	                pointManip.setRelatedPoints( pointManip, control1Manip, control2Manip );
	            }
	            if( control1Manip != null ) {
	                control1Manip.setRelatedPoints( pointManip, control1Manip, control2Manip );
	            }
	            if( control2Manip != null ) {
	                control2Manip.setRelatedPoints( pointManip, control1Manip, control2Manip );
	            }
	        }
        }
        refresh();
    }

    public void setBackgroundColor( Color bg ) {
        bgcolor = bg;
        refresh();
    }


    /** Set the active board shape. */
    public void setBoard( BoardShape b ) {

        if(b != null && b.isBRX()) {
            mThreeDPanel.setStatusText("Bay disabled for BRX files");
            this.mBoard = null;
        } else {
            mThreeDPanel.setStatusText("Updating the bay...");
            this.mBoard = b;
        }
        // we always want to rebuild the lists, so we just declare this board to be modified
        this.mBoardModified = true;
        if( this.mBoard != null ) {
            currentBoardSlidePercentage = 0.0;
            mThreeDPanel.setSlideBoardGUI(currentBoardSlidePercentage);
            if(!cameraInitialized()){
                showPresetView(0);
            }
            this.mBoundingSphereProv = new BoardBoundingSphereProvider(mBoard);
            CurvePoint lastRockerPoint = mBoard.getBottomProfile().getLastPoint();
            mBoardCenterX = 0;
            mBoardCenterY = (float)lastRockerPoint.getMain().x;
            mBoardCenterZ = (float)lastRockerPoint.getMain().y/2;

            makeOutlineActive();
        }
    }

    public void setControlMode(ControlMode mode) {
        String modeName = "";
        String modeMessage = "";
        mCurrentControlMode = mode;

        if (mode == ControlMode.CAMERA) {
            modeName = "Camera";
            modeMessage = "Arrow keys move camera. +- keys zoom.";
        } else if (mode == ControlMode.BOARD) {
            modeName = "Board";
            modeMessage = "Left/right arrows=rotate board.  up/down arrows=raise board.";
        } else if (mode == ControlMode.TAIL) {
            mMostRecentTipMode = mode; //keep note of this, as it is what will be affected by any pivoting/raising action
            modeName = "Tail";
            modeMessage = "left/right arrows=swing tail.  up/down arrows=raise tail.";
        } else if (mode == ControlMode.NOSE) {
            mMostRecentTipMode = mode; //keep note of this, as it is what will be affected by any pivoting/raising action
            modeName = "Nose";
            modeMessage = "left/right arrows=swing nose.  up/down arrows=raise nose.";
        } else if (mode == ControlMode.LIGHTS) {
            modeName = "Lights";
            modeMessage = "left/right arrows=toggle lights.  up/down arrows=light brightness.";
        } else if (mode == ControlMode.SCENE) {
                modeName = "Scene";
                modeMessage = "p=toggle posters. w=toggle walls/room.";
        }

        mThreeDPanel.setModeText(modeName);
        mThreeDPanel.setStatusText(modeMessage);
    }

    public void setLeftWallLightsOn(boolean value){
        mLeftWallLightsOn = value;
    }

    public void setRightWallLightsOn(boolean value){
        mRightWallLightsOn = value;
    }
    /**
     * Set the ambient, diffuse and specular values of all lights, scaled by the model's
     * light intensity, and switch the wall lights on or off.
     */
    private void setSceneLighting(GLAutoDrawable gLDrawable){
        final GL2 gl=gLDrawable.getGL().getGL2();

        float brightenDarken = model.lightIntensity;
        float ambientBase = 0.1f;
        float diffuseBase = 0.4f;
        float specularBase = 0.0f;

        float ambientAdjusted = ambientBase * brightenDarken;
        float diffuseAdjusted = diffuseBase * brightenDarken;
        float specularAdjusted = diffuseBase * brightenDarken;

        float light_specular[] = {specularAdjusted, specularAdjusted, specularAdjusted, 1.0f};
        float light_ambient[] = {ambientAdjusted, ambientAdjusted, ambientAdjusted, 1.0f};
        float light_diffuse[] = {diffuseAdjusted, diffuseAdjusted, diffuseAdjusted, 1.0f};
        float light_shininess[] = {0, 0, 0, 0};

        // left wall
        gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_AMBIENT, light_ambient, 0);
        gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_DIFFUSE, light_diffuse, 0);
        gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_SPECULAR, light_specular, 0);

        gl.glLightfv(GL2.GL_LIGHT1, GL2.GL_AMBIENT, light_ambient, 0);
        gl.glLightfv(GL2.GL_LIGHT1, GL2.GL_DIFFUSE, light_diffuse, 0);
        gl.glLightfv(GL2.GL_LIGHT1, GL2.GL_SPECULAR, light_specular, 0);

        gl.glLightfv(GL2.GL_LIGHT2, GL2.GL_AMBIENT, light_ambient, 0);
        gl.glLightfv(GL2.GL_LIGHT2, GL2.GL_DIFFUSE, light_diffuse, 0);
        gl.glLightfv(GL2.GL_LIGHT2, GL2.GL_SPECULAR, light_specular, 0);

        //right wall
        gl.glLightfv(GL2.GL_LIGHT3, GL2.GL_AMBIENT, light_ambient, 0);
        gl.glLightfv(GL2.GL_LIGHT3, GL2.GL_DIFFUSE, light_diffuse, 0);
        gl.glLightfv(GL2.GL_LIGHT3, GL2.GL_SPECULAR, light_specular, 0);

        gl.glLightfv(GL2.GL_LIGHT4, GL2.GL_AMBIENT, light_ambient, 0);
        gl.glLightfv(GL2.GL_LIGHT4, GL2.GL_DIFFUSE, light_diffuse, 0);
        gl.glLightfv(GL2.GL_LIGHT4, GL2.GL_SPECULAR, light_specular, 0);

        gl.glLightfv(GL2.GL_LIGHT5, GL2.GL_AMBIENT, light_ambient, 0);
        gl.glLightfv(GL2.GL_LIGHT5, GL2.GL_DIFFUSE, light_diffuse, 0);
        gl.glLightfv(GL2.GL_LIGHT5, GL2.GL_SPECULAR, light_specular, 0);

        gl.glLightfv(GL2.GL_LIGHT7, GL2.GL_AMBIENT, light_ambient, 0);
        float[] otherDiffuse = new float[3];
        otherDiffuse[0] = diffuseAdjusted*2;
        otherDiffuse[1] = diffuseAdjusted*2;
        otherDiffuse[2] = diffuseAdjusted*2;
        gl.glLightfv(GL2.GL_LIGHT7, GL2.GL_DIFFUSE, otherDiffuse, 0);
        gl.glLightfv(GL2.GL_LIGHT7, GL2.GL_SPECULAR, light_specular, 0);

        // to determine if lights should or should not be turned on
        if (mLeftWallLightsOn) {
            gl.glEnable(GL2.GL_LIGHT0);
            gl.glEnable(GL2.GL_LIGHT1);
            gl.glEnable(GL2.GL_LIGHT2);
        } else {
            gl.glDisable(GL2.GL_LIGHT0);
            gl.glDisable(GL2.GL_LIGHT1);
            gl.glDisable(GL2.GL_LIGHT2);
        }
        if (mRightWallLightsOn) {
            gl.glEnable(GL2.GL_LIGHT3);
            gl.glEnable(GL2.GL_LIGHT4);
            gl.glEnable(GL2.GL_LIGHT5);
        } else {
            gl.glDisable(GL2.GL_LIGHT3);
            gl.glDisable(GL2.GL_LIGHT4);
            gl.glDisable(GL2.GL_LIGHT5);
        }
        gl.glEnable(GL2.GL_LIGHT7);
    }


    /**
     * Place the camera on a sphere around the focus point, using the camera
     * latitude, longitude and distance, unless an xyz camera position was requested.
     */
    private void setSceneView(GLAutoDrawable gLDrawable) {
        if(xyzSceneView){ //use the stored xyz camera position once
            setSceneViewXYZ(gLDrawable);
            xyzSceneView=false;
            return;
        }

        final GL2 gl=gLDrawable.getGL().getGL2();
        float distance =  model.cameraDistance*(float)mBoard.getLength() ;

        // convert from spherical coordinates to xyz
        double x = mCameraFocusX + (distance* Math.cos(Math.toRadians(mCameraLng)) * Math.cos(Math.toRadians(mCameraLat)));
        double y = mCameraFocusY + (distance* Math.sin(Math.toRadians(mCameraLng)) * Math.cos(Math.toRadians(mCameraLat)));
        double z = mCameraFocusZ + (distance* Math.sin(Math.toRadians(mCameraLat)));

        mCameraX = x;
        mCameraY = y;
        mCameraZ = z;

        String msg ="SceneView   ";
        lookAt(gl, x,y,z, mCameraFocusX, mCameraFocusY, mCameraFocusZ, msg);
    }

    /**
     * Look from the stored camera xyz position at the focus point.
     *
     * @param gLDrawable
     */
    private void setSceneViewXYZ(GLAutoDrawable gLDrawable) {
        final GL2 gl=gLDrawable.getGL().getGL2();

        String msg ="SceneViewXYZ";
        lookAt(gl, mCameraX,mCameraY,mCameraZ, mCameraFocusX, mCameraFocusY, mCameraFocusZ, msg);
    }

    /**
     * Draw the two textured posters on the wall.
     */
    private void showPoster(GL2 gl,float wallDepth ) {

        // bikini
        gl.glDisable(GL2.GL_COLOR_MATERIAL);
        gl.glEnable(GL2.GL_TEXTURE_2D);
        gl.glEnable(GL2.GL_BLEND);
        gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
        gl.glBindTexture(GL.GL_TEXTURE_2D, mBikiniTexture);
        float texHeight = 20;
        gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_DECAL);

        gl.glPushMatrix();
        gl.glTranslatef(-texHeight, wallDepth - texHeight/2, 0);
        gl.glBegin(GL2.GL_QUADS);
        {
            gl.glTexCoord2f(0.0f, 0.0f);
            gl.glVertex3f(0, 0, 0);

            gl.glTexCoord2f(1.0f, 0.0f);
            gl.glVertex3f(texHeight, 0, 0);

            gl.glTexCoord2f(1.0f, 1.0f);
            gl.glVertex3f(texHeight, 0, texHeight);

            gl.glTexCoord2f(0.0f, 1.0f);
            gl.glVertex3f(0, 0, texHeight);
        } gl.glEnd();
        gl.glPopMatrix();


        // bird
        gl.glBindTexture(GL.GL_TEXTURE_2D, mBirdTexture);
        texHeight = 30f;
        float wallHeight = wallDepth - 1.5f;
        float wallZ = 20f;
        gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_DECAL);
        gl.glPushMatrix();
        gl.glTranslatef(-texHeight, wallHeight, wallZ);
        gl.glBegin(GL2.GL_QUADS);
        {
            gl.glTexCoord2f(0.0f, 0.0f);
            gl.glVertex3f(0, 0, 0);

            gl.glTexCoord2f(1.0f, 0.0f);
            gl.glVertex3f(texHeight, 0, 0);

            gl.glTexCoord2f(1.0f, 1.0f);
            gl.glVertex3f(texHeight, 0, texHeight);

            gl.glTexCoord2f(0.0f, 1.0f);
            gl.glVertex3f(0, 0, texHeight);
        } gl.glEnd();
        gl.glPopMatrix();

        gl.glDisable(GL2.GL_TEXTURE_2D);
        gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);

    }

    /**
     * The logic to handle the little view key "1", "2", etc presets.
     * In addition to just moving the camera and focus around, it also sets the control mode
     * @param viewType
     */
    private void showPresetView(int viewType){
        Aku.log.finer("show preset view " + viewType);

        switch (viewType) {
            default: //startup
                moveCamera(16, 138, 1);
                moveCameraFocus(0.34f, 0, 0.5f);
                model.resetBoard();
                break;
            case 1: //bottom
                moveCamera(0, 180, 0.5625547f);
                moveCameraFocus(0.34f, 0, 0.5f);
                model.setRotation( 0f, 0f, 0f);
                setControlMode( ControlMode.TAIL);
                break;
            case 2: //top
                moveCamera(90, 180, 0.1f);
                moveCameraFocus(0, 0, 0f);
                model.setRotation( 180f, 0f, 0f);
                setControlMode( ControlMode.TAIL);
                break;
            case 3: //top w offset
                moveCamera(5.5f, 192.5f, .15f);
                moveCameraFocus(0.1f, 0, 0f);
                model.setRotation( 190f, 0f, 0f);
                setControlMode( ControlMode.TAIL);
                break;
             case 4: //nose from bottom
                moveCamera(8.5f, 0, .2f);
                moveCameraFocus(1, 0, 1f);
                model.setRotation( 0f, 0f, 0f);
                setControlMode( ControlMode.NOSE);
                break;
            case 5: // side of board
                moveCamera(89, 0, .2f);
                moveCameraFocus(1, 0, 1f);
                model.setRotation( 0f, 0f, 0f);
                setControlMode( ControlMode.NOSE);
                break;
            case 6: // tip of nose
                moveCamera(16.490013f, 256.75f, 0.20000002f);
                moveCameraFocus(1, 0, 1f);
                model.setRotation( 0f, 0f, 0f);
                setControlMode( ControlMode.NOSE);
                break;
            case 7: // tip of nose raised
                moveCamera(-8, 360, .671916f);
                moveCameraFocus(0.6134033f, 0, 0.5f);
                model.setRotation( -180f, 0f, 0f);
                setControlMode( ControlMode.NOSE);
                break;
            case 8: // tip of nose raised
                moveCamera(4, 360, .671916f);
                moveCameraFocus(0.39468065f, 0, 0.5f);
                model.setRotation( -180f, 0f, 0f);
                setControlMode( ControlMode.NOSE);
                break;

            case 9: // center of board, no rotation or translation
                moveCamera(0, 90, 1);
                moveCameraFocusToCenterOfBoard();
                model.setRotation( 0f, 0f, 0f);
                double[] zeroXY = {0d,0d,0d,0f};
                model.setBoardTranslation(zeroXY);
                setControlMode( ControlMode.CAMERA);
                currentBoardSlidePercentage = 0.0d;
                mThreeDPanel.setSlideBoardGUI(currentBoardSlidePercentage);
                break;
        }
        model.boardHeight=0;
        model.triggerUpdate();
    }

    /**
     * Move the board horizontally along its length.
     *
     * @param percentage fraction of the board's length to translate the board by.
     */
    public void slideBoard ( double percentage ) {

    	currentBoardSlidePercentage = -1 * percentage;
    	double sampleXVal = mBoard.getLength() *  percentage;
    	double translation[] = {0, 0, 0}; // x, y, z
    	translation[0] = sampleXVal;
    	model.setBoardTranslation(translation);
    }

    /**
     * Move the board horizontally along its length towards nose.
     * Movement is based on a certain percentage.
     */
    public void slideBoardTowardsNose () {
    	double pctOfLengthToSlide = model.getPctOfLengthToSlide();

	currentBoardSlidePercentage = currentBoardSlidePercentage - pctOfLengthToSlide;
	mThreeDPanel.setSlideBoardGUI(currentBoardSlidePercentage);
    }

    /**
     * Move the board horizontally along its length towards tail.
     * Movement is based on a certain percentage.
     */
    public void slideBoardTowardsTail () {
    	double pctOfLengthToSlide = model.getPctOfLengthToSlide();

	currentBoardSlidePercentage = currentBoardSlidePercentage + pctOfLengthToSlide;
	mThreeDPanel.setSlideBoardGUI(currentBoardSlidePercentage);
    }

    /**
     * Swing the board to better allows us to see it.
     * @param degrees rotation around the z axis.
     */
    private void swingBoard( float degrees ) {
    	model.rotateBoard(0, 0, degrees);
    	model.triggerUpdate();
    }

    /** Toggle the curves view on or off. */
    public void toggleDisplayOnlyCurves() {
        mDisplayCurves = !mDisplayCurves;
        refresh();
    }

    /** show more help in 3D Edit mode */
    private void toggleHelp() {
        mShowHelp = !mShowHelp;
        mHelpFrame.setVisible(mShowHelp);
    }

    public void toggleLeftWallLights() {
        setLeftWallLightsOn(!mLeftWallLightsOn);
    }

    private void togglePosters() {
        mShowPosters = !mShowPosters;
        refresh();
    }

    public void toggleRightWallLights() {
        setRightWallLightsOn(!mRightWallLightsOn);
    }

    /**
     * Shift the camera focus point by the given amounts.
     */
    private void translateCameraFocus(float xDiff, float yDiff, float zDiff ) {
         mCameraFocusX += xDiff;
         mCameraFocusY += yDiff;
         mCameraFocusZ += zDiff;
    }


    public void turnOffLeftWallLights() {
        setLeftWallLightsOn(false);
    }

    public void turnOffRightWallLights() {
        setRightWallLightsOn(false);
    }

    public void turnOnLeftWallLights() {
        setLeftWallLightsOn(true);
    }

    public void turnOnRightWallLights() {
        setRightWallLightsOn(true);
    }

    private void updateManipLocations() {
    }

    /** Call when the view size has changed. */
    private void updateProjectionMatrix(GL2 gl, int width, int height) {

        gl.glViewport(0, 0, width, height);

       	gl.glMatrixMode(GL2.GL_PROJECTION); // Select The Projection Matrix
      	gl.glLoadIdentity(); // Reset The Projection Matrix

       	glu.gluPerspective(35.0, (float)width / (float)height, 3.0, 2000.0);
    }

    private void zoomCamera(float zoomMult ) {
        model.cameraDistance += zoomMult;
        model.triggerUpdate();
    }

    private void zoomIn() {
        zoomCamera(-1 * CAMERA_ZOOM_ADJ);
    }

    private void zoomOut() {
        zoomCamera(CAMERA_ZOOM_ADJ);
    }

    /** which plane to render/edit a profile or slice */
    public enum Plane {
        XY_PLANE,   // outline view
        YZ_PLANE,   // slice view
        XZ_PLANE    // side or profile view
    }

    public enum ControlMode {
        CAMERA,
        BOARD,
        TAIL,
        NOSE,
        LIGHTS,
        SCENE
    }

    private final class BayCanvasKeyListener extends KeyAdapter {
        /** millis to wait before sliding board again while the key is held. */
        private static final long BOARD_MOVE_DELAY_MILLISECONDS = 50l;
        private static final char MOVE_BOARD_TOWARDS_TAIL_CHAR = 'd';
        private final char MOVE_BOARD_TOWARDS_NOSE_CHAR = 'a';

        private Map<Character, SlideBoardThread> keyDownThreads = Collections.synchronizedMap(new HashMap<Character, SlideBoardThread>());

        /**
         * Called when releasing a slide key, this stops the board from sliding in that direction
         * if it was sliding in that direction.<p/>
         *
         * {@inheritDoc}
         */
        @Override
        public void keyReleased(KeyEvent e) {
            char ch = e.getKeyChar();
            if(keyDownThreads.containsKey(ch)){
                SlideBoardThread t = keyDownThreads.get(ch);
                t.halt(); // stop sliding the board in the direction.
                keyDownThreads.remove(ch);
            }
        }

        private void keyDownLoop(KeyEvent e) {
            char ch = e.getKeyChar();
            if(keyDownThreads.containsKey(ch)){
                //don't need to create yet another thread if it was sliding for us before
            } else {
                if (ch ==MOVE_BOARD_TOWARDS_NOSE_CHAR){
                    SlideBoardTowardsNoseThread t = new SlideBoardTowardsNoseThread(BOARD_MOVE_DELAY_MILLISECONDS);
                    keyDownThreads.put(ch, t);
                    t.start();
                } else  if (ch ==MOVE_BOARD_TOWARDS_TAIL_CHAR){
                    SlideBoardTowardsTailThread t = new SlideBoardTowardsTailThread(BOARD_MOVE_DELAY_MILLISECONDS);
                    keyDownThreads.put(ch, t);
                    t.start();
                }
            }
        }

        public void keyPressed (KeyEvent e) {
            char keyPressed = e.getKeyChar();
            char keyPressedNorm = Character.toLowerCase(keyPressed);

            //Handle global key commands
            if (Character.isDigit(keyPressed)) { // will set preset views (or modes in the case of tail, nose, and lights)
                int digitPressed = Integer.parseInt(String.valueOf(keyPressed));
                showPresetView(digitPressed);
            }
            else{ //not a digit
                // print current camera and view specs to console
                if (keyPressed == '`' ) {
                    printCameraSpecs();
                }
                // zoom in
                if ((keyPressed == 'w') || (keyPressed == '+') || (keyPressed == '=')) {
                    zoomIn();
                }
                //zoom out
                else if ((keyPressed == 's') || (keyPressed == '-') || (keyPressed == '_')) {
                    zoomOut();
                }
                //Move board towards nose while the key is held
                else if (keyPressed == MOVE_BOARD_TOWARDS_NOSE_CHAR) {
                    keyDownLoop(e);
                }
                //Move board towards tail while the key is held
                else if (keyPressed == MOVE_BOARD_TOWARDS_TAIL_CHAR) {
                    keyDownLoop(e);
                }
                //toggle help
                else if ( keyPressedNorm == 'h') {
                    toggleHelp();
                }
                else if(keyPressedNorm == 'r'){
                    resetBoard();
                }
                else if (keyPressedNorm == 'f') { //flip board
                    flipBoard();
                }
                // toggle model as curves only or normal surface
                else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    toggleDisplayOnlyCurves();
                }
                else if (keyPressedNorm == 'v') {
                    cycleViewType();
                }
                else if ((keyPressedNorm == 'c') || (e.getKeyCode() == KeyEvent.VK_ESCAPE)) {
                    setControlMode(ControlMode.CAMERA);
                }
                else if (keyPressedNorm == 'b') {
                    setControlMode(ControlMode.BOARD);
                }
                else if (keyPressedNorm == 't') {
                    setControlMode(ControlMode.TAIL);
                }
                else if (keyPressedNorm == 'n') {
                    setControlMode(ControlMode.NOSE);
                }
                else if (keyPressedNorm == 'l') {
                    setControlMode(ControlMode.LIGHTS);
                }
                else {   // handle commands passed along, depending on mode we're in
                    if (mCurrentControlMode == ControlMode.CAMERA) {
                        handleKeyPressedCamera(e);
                    }
                    else if (mCurrentControlMode == ControlMode.BOARD) {
                        handleKeyPressedBoard(e);
                    }
                    else if (mCurrentControlMode == ControlMode.TAIL) {
                        handleKeyPressedTail(e);
                    }
                    else if (mCurrentControlMode == ControlMode.NOSE) {
                        handleKeyPressedNose(e);
                    }
                    else if (mCurrentControlMode == ControlMode.LIGHTS) {
                        handleKeyPressedLights(e);
                    }
                    else {
                        handleKeyPressedExtras(e);
                    }
                }
            }
        } //end keyPressed

        /** Hook for keys not handled by any control mode. */
        public void handleKeyPressedExtras (KeyEvent e) {
        }

        protected class SlideBoardTowardsTailThread extends SlideBoardThread {
            protected SlideBoardTowardsTailThread ( long waitMillis  ) {
                super(waitMillis);
            }

            @Override
            protected void slide() {
                slideBoardTowardsTail();
            }
        }

        protected class SlideBoardTowardsNoseThread extends SlideBoardThread {
            protected SlideBoardTowardsNoseThread ( long waitMillis ) {
                super(waitMillis);
            }

            @Override
            protected void slide() {
                slideBoardTowardsNose();
            }
        }
        /**
         * Slides the board repeatedly, waiting the given number of milliseconds between slides, until halted.
         */
        protected abstract class SlideBoardThread extends Thread {
            protected long waitMillis = 100l;
            protected boolean keepRunning = true;

            public SlideBoardThread(long waitMillis) {
                this.waitMillis = waitMillis;
            }

            /**
             * Stops the thread from continuing to run.
             */
            public void halt() {
                this.keepRunning = false;
            }

            /**
             * Slide the board.
             */
            protected abstract void slide();

            @Override
            public void run() {
                while (keepRunning) {
                    slide();
                    try {
                        Thread.sleep(waitMillis);
                    } catch (InterruptedException e) {
                        halt();
                    }
                }
            }
        }

    }
}
