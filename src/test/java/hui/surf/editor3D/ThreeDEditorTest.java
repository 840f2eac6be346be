/*
 * Drives the Bay tab of one real ShaperFrame2 window from the test thread: each action is posted
 * to the Swing event thread with invokeAndWait, keys and mouse events go straight to the GL
 * canvas, and results are read from ViewModel, the Swing controls and private ThreeDEditor fields
 * via reflection. The PixelReader listener on the canvas copies every rendered frame into a byte
 * array, so grab() followed by countNotBackground or handleCentres checks what was really drawn.
 * Setup must wait until the editor reports ready before any event is sent. All tests share the
 * window, board and model, so some tests put back the view state they change.
 */
package hui.surf.editor3D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import hui.surf.board.BoardShape;
import hui.surf.board.geom.Slice;
import hui.surf.core.Aku;
import hui.surf.core.AkuPrefs;
import hui.surf.editor.ShaperFrame2;
import hui.surf.editor.Shaper;
import hui.surf.geom.CurvePoint;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.awt.GLCanvas;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Bay tab of the running main window, under Xvfb: the board is drawn in each view type, and
 * dragging a curve point's handle with the mouse moves the curve point and adjusts the slices when
 * the drag ends.
 */
public class ThreeDEditorTest {

	private static ShaperFrame2 frame;
	private static ThreeDEditorPanel bay;
	private static GLCanvas canvas;
	/**
	 * Holds the pixels and GL error of the last frame drawn; it only sees frames after setup adds
	 * it to the canvas.
	 */
	private static final PixelReader reader = new PixelReader();

	@BeforeClass
	public static void openBoardInTheBay() throws Exception {
		// The window is built on the event thread and the test thread blocks until that finishes,
		// so the statics are set before the wait loop reads them.
		SwingUtilities.invokeAndWait(() -> {
			frame = new ShaperFrame2();
			frame.setSize(1400, 1000);
			frame.open(new File("src/test/resources/editor3D/bay-board.brd"));
			frame.getShaper().setSelectedIndex(Shaper.THREE_D_PANEL_TAB_INDEX);
			bay = frame.getShaper().getBayPanel();
			canvas = bay.getEditor().getCanvas();
			canvas.addGLEventListener(reader);
		});
		// Polls at most 100 times, 100 ms apart, so setup gives the GL canvas about 10 seconds to
		// initialise before the assertion fails.
		for (int i = 0; i < 100 && !bay.getEditor().isReady(); i++) {
			Thread.sleep(100);
		}
		assertTrue("GL canvas initialised", bay.getEditor().isReady());
		bay.getModel().showBay = false;
	}

	@AfterClass
	public static void closeWindow() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.dispose());
		// The bay toggle writes SHOW_BAY into the preferences, so the key is removed to keep the
		// test's choice out of later runs.
		Aku.prefs.remove(AkuPrefs.SHOW_BAY);
	}

	@Test
	public void drawsTheBoardInEachViewTypeAndKeysCycleIt() throws Exception {
		ViewModel model = bay.getModel();
		for (ViewModel.ViewType type : new ViewModel.ViewType[] { ViewModel.ViewType.SOLID,
				ViewModel.ViewType.SLICED, ViewModel.ViewType.WIREFRAME, ViewModel.ViewType.CURVES }) {
			model.viewType = type;
			// display() runs on the event thread inside invokeAndWait, so once grab returns the
			// reader's buffer and error code belong to this frame of this view type.
			grab();
			assertEquals("GL error in " + type, GL.GL_NO_ERROR, reader.glError);
			// More than 2000 pixels must differ from the top-left corner colour, by the reader's
			// threshold of 30 summed over the three channels.
			assertTrue(type + " draws the board", reader.countNotBackground() > 2000);
		}
		model.viewType = ViewModel.ViewType.SOLID;
		// Starting from SOLID, one 'v' press must give SLICED; the type is then set back to SOLID
		// for the tests that follow.
		key('v');
		assertEquals(ViewModel.ViewType.SLICED, model.viewType);
		model.viewType = ViewModel.ViewType.SOLID;
	}

	@Test
	public void controlsAndKeysChangeTheView() throws Exception {
		ViewModel model = bay.getModel();
		double length = frame.getBoard().getLength();

		// find walks the component tree depth first, so index 0 is the first toggle button in that
		// order.
		JToggleButton toggle = find(bay, JToggleButton.class).get(0);
		boolean shown = toggle.isSelected();
		SwingUtilities.invokeAndWait(toggle::doClick);
		assertEquals(!shown, model.showBay);
		// The stored value is read with the old state as its default, so this passes only if the
		// click really wrote the new state.
		assertEquals(!shown, Aku.prefs.getBoolean(AkuPrefs.SHOW_BAY, shown));

		// distance, height, rotation, angle, slide, light intensity, light height
		List<JSlider> sliders = find(bay, JSlider.class);
		assertEquals(7, sliders.size());
		// Traced through the asserts: distance slider -150 gives cameraDistance 1.5, slide 20
		// moves the board by -0.2 of its length, and light slider 80 gives intensity 0.8.
		int[] values = { -150, 7, 45, 30, 20, 80, 10 };
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < values.length; i++)
				sliders.get(i).setValue(values[i]);
		});
		assertEquals(1.5f, model.cameraDistance, 1e-6);
		assertEquals(7f, model.boardHeight, 0);
		assertEquals(45f, model.boardRotationX, 0);
		assertEquals(30f, model.boardRotationY, 0);
		assertEquals(-0.2 * length, model.getBoardTranslation()[0], 1e-3);
		assertEquals(0.8f, model.lightIntensity, 1e-6);
		assertEquals(10f, model.lightHeight, 0);

		key('h');
		// The help window is a private editor field, read by reflection; 'h' shows it and a second
		// 'h' hides it.
		assertTrue("help shown", ((JFrame) editorField("mHelpFrame")).isVisible());
		key('h');
		assertFalse("help hidden", ((JFrame) editorField("mHelpFrame")).isVisible());

		key('2'); // looking down on the deck, in tail mode
		assertEquals(0.1f, model.cameraDistance, 1e-6);
		assertEquals(180f, model.boardRotationX, 0);
		assertEquals(0f, model.boardHeight, 0);
		assertTrue(texts().contains("Current Mode: Tail"));
		// Each of w and + moves the camera 0.005 closer and each of s and - moves it 0.005 away,
		// so from 0.1 the sequence runs 0.095, 0.09, 0.095, 0.1.
		for (char c : "w+s-".toCharArray()) {
			float distance = model.cameraDistance;
			key(c);
			assertEquals("key " + c, distance + (c == 'w' || c == '+' ? -0.005f : 0.005f), model.cameraDistance, 1e-6);
		}

		double x = model.getBoardTranslation()[0];
		// Only the direction of the slide is checked: 'a' must raise the x translation and 'd'
		// lower it, whatever the amount moved while the key was held.
		hold('a');
		assertTrue("towards the nose", model.getBoardTranslation()[0] > x);
		x = model.getBoardTranslation()[0];
		hold('d');
		assertTrue("towards the tail", model.getBoardTranslation()[0] < x);

		// 'r' resets rotation and slide to zero; 'f' then turns the board back to 180 degrees
		// about x.
		key('r');
		assertEquals(0f, model.boardRotationX, 0);
		assertEquals(0, model.getBoardTranslation()[0], 0);
		key('f');
		assertEquals(180f, model.boardRotationX, 0);

		key(' ');
		assertEquals(true, editorField("mDisplayCurves"));
		key(' ');
		assertEquals(false, editorField("mDisplayCurves"));

		key('c');
		assertTrue(texts().contains("Current Mode: Camera"));
		// Camera longitude is private to the editor; in camera mode one right-arrow press adds
		// exactly 1 to it.
		float longitude = (Float) editorField("mCameraLng");
		arrow(KeyEvent.VK_RIGHT);
		assertEquals(longitude + 1, (Float) editorField("mCameraLng"), 1e-4);

		key('b');
		// In board mode the left arrow takes rotation x from the 180 set by 'f' to 176, and the up
		// arrow gives a board height of 3.
		arrow(KeyEvent.VK_LEFT);
		arrow(KeyEvent.VK_UP);
		assertEquals(176f, model.boardRotationX, 1e-4);
		assertEquals(3f, model.boardHeight, 1e-6);

		key('t');
		// In 't' mode one up press and one right press give rotations of 0.25 about y and z; in
		// 'n' mode one up press leaves rotation y at 0.
		arrow(KeyEvent.VK_UP);
		arrow(KeyEvent.VK_RIGHT);
		assertEquals(0.25f, model.boardRotationY, 1e-6);
		assertEquals(0.25f, model.boardRotationZ, 1e-6);
		key('n');
		arrow(KeyEvent.VK_UP);
		assertEquals(0f, model.boardRotationY, 1e-6);

		key('l');
		arrow(KeyEvent.VK_UP);
		// In light mode the up arrow gives an intensity of 0.85 and the left arrow turns the left
		// wall lights off; the second left press is not checked.
		assertEquals(0.85f, model.lightIntensity, 1e-6);
		arrow(KeyEvent.VK_LEFT);
		assertEquals(false, editorField("mLeftWallLightsOn"));
		arrow(KeyEvent.VK_LEFT);

		// After '9' the slide slider must read 0 as well as the model, so the control follows the
		// key.
		key('9'); // the board centred, the slide back to zero
		assertEquals(0, sliders.get(4).getValue());
		assertEquals(0, model.getBoardTranslation()[0], 0);
		assertTrue(texts().contains("Current Mode: Camera"));
		// Sets the two light sliders to 50 and 0 and clicks the toggle again if it is on, so the
		// bay ends this test hidden, as setup left it.
		SwingUtilities.invokeAndWait(() -> {
			sliders.get(5).setValue(50);
			sliders.get(6).setValue(0);
			if (toggle.isSelected())
				toggle.doClick();
		});
	}

	@Test
	public void draggingTheOutlineHandleMovesThePointAndAdjustsTheSlice() throws Exception {
		BoardShape board = frame.getBoard();
		// Index 1 of the outline's point list is the point this test drags; its main point is
		// copied first, since the drag changes the live object.
		CurvePoint middle = board.getOutline().getPoints().get(1);
		Point2D.Double before = (Point2D.Double) middle.getMain().clone();
		Slice slice = null; // the file's slice at 91.5
		// The slice is matched to 91.5 within 1e-9; if none matches, slice stays null and the
		// first slice.getX() below throws.
		for (Slice s : board.getSlices())
			if (Math.abs(s.getX() - 91.5) < 1e-9)
				slice = s;

		key('0'); // the start-up view, zoomed out with the mouse wheel until all handles show
		// A wheel event at (10, 10) with scroll amount 1 and wheel rotation 6 zooms out from the
		// start-up view.
		SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL,
				System.currentTimeMillis(), 0, 10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 6)));
		grab();
		// the outline's handles lie at x 20, 50, 90, 130 and 178: the middle one is the main point
		List<int[]> handles = reader.handleCentres();
		assertEquals(5, handles.size());
		// Blobs come back in scan order, not along the curve; the axis with the larger spread
		// between the first and last blob is used for sorting, so for a spread of 400 in x against
		// 30 in y they are sorted by x and index 2 is the middle handle.
		int spreadX = Math.abs(handles.get(0)[0] - handles.get(4)[0]);
		int spreadY = Math.abs(handles.get(0)[1] - handles.get(4)[1]);
		handles.sort(Comparator.comparingInt(h -> spreadX > spreadY ? h[0] : h[1]));
		int[] main = handles.get(2);

		// The board must be unmodified before the drag so that the later isModified check shows
		// the drag set it.
		assertFalse(frame.isModified());
		mouse(MouseEvent.MOUSE_PRESSED, main[0], main[1]);
		// The drag moves the pointer 20 pixels right and 20 down from the handle centre, with
		// button 1 still held.
		mouse(MouseEvent.MOUSE_DRAGGED, main[0] + 20, main[1] + 20);
		assertNotEquals("main point moved", before, middle.getMain());
		// While the button is down the slice width must still differ from the outline's value at
		// the slice, showing slices are only adjusted on release.
		assertNotEquals("slice not adjusted during the drag", board.getOutline().value(slice.getX()), slice.getWidth(), 1e-6);

		mouse(MouseEvent.MOUSE_RELEASED, main[0] + 20, main[1] + 20);
		// After release, the slice width must equal the outline value at the slice's x to within
		// 1e-9.
		assertEquals("slice adjusted when the drag ended", board.getOutline().value(slice.getX()), slice.getWidth(), 1e-9);
		assertTrue("board marked modified", frame.isModified());
		assertTrue("board drawn again", reader.countNotBackground() > 2000);
	}

	private static void grab() throws Exception {
		// Renders one frame synchronously, so the reader holds it when this returns.
		SwingUtilities.invokeAndWait(() -> canvas.display());
	}

	/**
	 * Sends only a KEY_PRESSED event, with no typed or released event, so the editor must act on
	 * the press alone.
	 */
	private static void key(char c) throws Exception {
		SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), 0, KeyEvent.getExtendedKeyCodeForChar(c), c)));
	}

	/**
	 * Arrow keys have no character, so the event carries CHAR_UNDEFINED and only the key code.
	 */
	private static void arrow(int code) throws Exception {
		SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
	}

	/** holds the key down for a while, then lets it go */
	private static void hold(char c) throws Exception {
		key(c);
		// The key stays down for 200 ms before its release is sent.
		Thread.sleep(200);
		SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_RELEASED,
				System.currentTimeMillis(), 0, KeyEvent.getExtendedKeyCodeForChar(c), c)));
		// Waits another 150 ms after the release before the caller reads the model.
		Thread.sleep(150);
	}

	private static Object editorField(String name) throws Exception {
		// Reads a private field of ThreeDEditor by name; a renamed field makes this throw
		// NoSuchFieldException and fails the test.
		Field f = ThreeDEditor.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(bay.getEditor());
	}

	/**
	 * Pre-order, depth first: a match is added before its own children are searched, and the tests
	 * rely on this order for indices such as the seven sliders.
	 */
	private static <T extends Component> List<T> find(Container c, Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				result.add(type.cast(child));
			if (child instanceof Container)
				result.addAll(find((Container) child, type));
		}
		return result;
	}

	/**
	 * Collects the text of every text field under the Bay panel, so a mode check passes if any one
	 * field shows the mode line.
	 */
	private static List<String> texts() {
		List<String> result = new ArrayList<String>();
		for (JTextField f : find(bay, JTextField.class))
			result.add(f.getText());
		return result;
	}

	private static void mouse(int id, int x, int y) throws Exception {
		// Press and drag carry the button-1-down modifier; the release carries none, as a real
		// release would.
		int mods = id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
		SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new MouseEvent(canvas, id,
				System.currentTimeMillis(), mods, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	/** Reads back each frame the editor drew, and its GL error state. */
	private static class PixelReader implements GLEventListener {
		/**
		 * Set by the last display() call and read by the other methods; rgb holds width × height ×
		 * 3 bytes, bottom row first.
		 */
		int width, height, glError;
		byte[] rgb;

		@Override
		public void display(GLAutoDrawable d) {
			GL gl = d.getGL();
			// glGetError returns and clears the oldest pending GL error, so the value reflects
			// errors left over from the editor's own drawing.
			glError = gl.glGetError();
			width = d.getWidth();
			height = d.getHeight();
			ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 3);
			// Pack alignment 1 keeps rows tightly packed at width × 3 bytes; the default of 4
			// would pad rows whose width × 3 is not a multiple of 4 and shift the index used by
			// at().
			gl.glPixelStorei(GL.GL_PACK_ALIGNMENT, 1);
			gl.glReadPixels(0, 0, width, height, GL.GL_RGB, GL.GL_UNSIGNED_BYTE, buf);
			rgb = new byte[width * height * 3];
			buf.get(rgb);
		}

		/** Colour of the pixel at AWT position (x, y) as {r, g, b}. */
		int[] at(int x, int y) {
			// GL rows start at the bottom and AWT y at the top, so the row is flipped: with height
			// 1000, y 0 reads row 999.
			int i = ((height - 1 - y) * width + x) * 3;
			// Bytes are signed in Java, so & 255 turns them into 0 to 255.
			return new int[] { rgb[i] & 255, rgb[i + 1] & 255, rgb[i + 2] & 255 };
		}

		int countNotBackground() {
			// The top-left pixel is taken as the background colour.
			int[] bg = at(0, 0);
			int n = 0;
			for (int y = 0; y < height; y++)
				for (int x = 0; x < width; x++) {
					int[] c = at(x, y);
					// A pixel counts as drawn when its red, green and blue differences from the
					// background add up to more than 30.
					if (Math.abs(c[0] - bg[0]) + Math.abs(c[1] - bg[1]) + Math.abs(c[2] - bg[2]) > 30)
						n++;
				}
			return n;
		}

		/** Centres of the yellow handle blobs. */
		List<int[]> handleCentres() {
			// Each yellow pixel is visited once; seen is set when a pixel is pushed, so no pixel
			// is pushed twice.
			boolean[] seen = new boolean[width * height];
			List<int[]> centres = new ArrayList<int[]>();
			for (int y = 0; y < height; y++)
				for (int x = 0; x < width; x++) {
					if (seen[y * width + x] || !yellow(x, y))
						continue;
					long sx = 0, sy = 0, n = 0;
					List<int[]> stack = new ArrayList<int[]>();
					stack.add(new int[] { x, y });
					seen[y * width + x] = true;
					while (!stack.isEmpty()) {
						int[] p = stack.remove(stack.size() - 1);
						sx += p[0];
						sy += p[1];
						n++;
						// Four-way neighbours only, so blobs touching at a diagonal are counted as
						// two handles.
						for (int[] q : new int[][] { { p[0] + 1, p[1] }, { p[0] - 1, p[1] }, { p[0], p[1] + 1 }, { p[0], p[1] - 1 } }) {
							if (q[0] < 0 || q[1] < 0 || q[0] >= width || q[1] >= height || seen[q[1] * width + q[0]] || !yellow(q[0], q[1]))
								continue;
							seen[q[1] * width + q[0]] = true;
							stack.add(q);
						}
					}
					// The centre is the integer mean of the blob's pixel coordinates: a blob
					// covering x 10, 11 and 12 on one row has its centre at x 11.
					centres.add(new int[] { (int) (sx / n), (int) (sy / n) });
				}
			return centres;
		}

		private boolean yellow(int x, int y) {
			int[] c = at(x, y);
			// Yellow means red above 230, green between 191 and 239, and blue below 60.
			return c[0] > 230 && c[1] > 190 && c[1] < 240 && c[2] < 60;
		}

		@Override
		public void init(GLAutoDrawable d) {
		}

		@Override
		public void dispose(GLAutoDrawable d) {
		}

		@Override
		public void reshape(GLAutoDrawable d, int x, int y, int w, int h) {
		}
	}
}
