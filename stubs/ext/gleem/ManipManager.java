/*
 * Small replacement for the outside gleem library's manipulator manager (ext.gleem.ManipManager), written
 * from its callers (ThreeDEditor, CurvePointManip): it draws the manips shown in a GL window, picks one
 * with the mouse and drags it.
 */
package ext.gleem;

import ext.gleem.linalg.Vec3f;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.awt.AWTGLAutoDrawable;
import javax.media.opengl.glu.GLU;

/**
 * One manager for the program. For each window it keeps the manips shown there and the GL matrices
 * they were last drawn with; a mouse press casts a ray from the camera through the mouse point with
 * those matrices, the nearest manip the ray hits is dragged until the mouse is released.
 */
public class ManipManager
{
	private static ManipManager sManager;

	private final Map<GLAutoDrawable, WindowInfo> mWindows = new IdentityHashMap<GLAutoDrawable, WindowInfo>();
	private final GLU mGlu = new GLU();
	private Manip mDragged = null;

	private static class WindowInfo
	{
		final List<Manip> manips = new CopyOnWriteArrayList<Manip>();
		boolean listening = false;
		double[] modelview;
		double[] projection;
		int[] viewport;
	}

	public static synchronized ManipManager getManipManager()
	{
		if (sManager == null)
			sManager = new ManipManager();
		return sManager;
	}

	private synchronized WindowInfo info(GLAutoDrawable window)
	{
		WindowInfo info = mWindows.get(window);
		if (info == null)
		{
			info = new WindowInfo();
			mWindows.put(window, info);
		}
		return info;
	}

	/** Starts listening to the window's mouse; calling it again for the same window changes nothing. */
	public void registerWindow(final AWTGLAutoDrawable window)
	{
		WindowInfo info = info(window);
		if (info.listening)
			return;
		info.listening = true;

		MouseAdapter mouse = new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				press(window, e.getX(), e.getY());
			}

			@Override
			public void mouseDragged(MouseEvent e)
			{
				drag(window, e.getX(), e.getY());
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				release(window);
			}
		};
		window.addMouseListener(mouse);
		window.addMouseMotionListener(mouse);
	}

	public void showManipInWindow(Manip manip, GLAutoDrawable window)
	{
		info(window).manips.add(manip);
	}

	public void removeManipsFromWindow(GLAutoDrawable window)
	{
		info(window).manips.clear();
	}

	/** True while a manip is being dragged. */
	public boolean isDragging()
	{
		return mDragged != null;
	}

	/**
	 * Draws the window's manips with the current GL matrices, which are kept for picking. Call it
	 * where the manips' coordinates are the model coordinates.
	 */
	public void render(GLAutoDrawable window, GL2 gl)
	{
		WindowInfo info = info(window);
		double[] modelview = new double[16];
		double[] projection = new double[16];
		int[] viewport = new int[4];
		gl.glGetDoublev(GL2.GL_MODELVIEW_MATRIX, modelview, 0);
		gl.glGetDoublev(GL2.GL_PROJECTION_MATRIX, projection, 0);
		gl.glGetIntegerv(GL.GL_VIEWPORT, viewport, 0);
		info.modelview = modelview;
		info.projection = projection;
		info.viewport = viewport;

		gl.glPushAttrib(GL2.GL_ENABLE_BIT | GL2.GL_CURRENT_BIT);
		gl.glDisable(GL2.GL_LIGHTING);
		gl.glDisable(GL.GL_DEPTH_TEST); // handles stay visible inside the board
		for (Manip manip : info.manips)
			manip.render(gl);
		gl.glPopAttrib();
	}

	/** The ray from the camera through window point (x, y) in model coordinates, or null before the first render. */
	private Vec3f[] ray(WindowInfo info, int x, int y)
	{
		if (info.modelview == null)
			return null;
		double winY = info.viewport[1] + info.viewport[3] - y;
		double[] near = new double[3];
		double[] far = new double[3];
		if (!mGlu.gluUnProject(x, winY, 0.0, info.modelview, 0, info.projection, 0, info.viewport, 0, near, 0)
				|| !mGlu.gluUnProject(x, winY, 1.0, info.modelview, 0, info.projection, 0, info.viewport, 0, far, 0))
			return null;
		Vec3f origin = new Vec3f((float) near[0], (float) near[1], (float) near[2]);
		Vec3f direction = new Vec3f((float) far[0], (float) far[1], (float) far[2]).minus(origin);
		direction.normalize();
		return new Vec3f[] { origin, direction };
	}

	private void press(GLAutoDrawable window, int x, int y)
	{
		WindowInfo info = info(window);
		Vec3f[] ray = ray(info, x, y);
		if (ray == null)
			return;
		Manip nearest = null;
		float nearestT = Float.MAX_VALUE;
		for (Manip manip : info.manips)
		{
			float t = manip.intersectRay(ray[0], ray[1]);
			if (t >= 0f && t < nearestT)
			{
				nearest = manip;
				nearestT = t;
			}
		}
		if (nearest == null)
			return;
		mDragged = nearest;
		nearest.makeActive(ray[0], ray[1]);
		window.display();
	}

	private void drag(GLAutoDrawable window, int x, int y)
	{
		if (mDragged == null)
			return;
		Vec3f[] ray = ray(info(window), x, y);
		if (ray == null)
			return;
		mDragged.drag(ray[0], ray[1]);
		window.display();
	}

	private void release(GLAutoDrawable window)
	{
		if (mDragged == null)
			return;
		Manip manip = mDragged;
		mDragged = null;
		manip.makeInactive();
		window.display();
	}
}
