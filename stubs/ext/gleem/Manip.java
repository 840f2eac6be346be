/*
 * Small replacement for the outside gleem library's manipulator base class (ext.gleem.Manip), written
 * from its callers (ThreeDEditor, CurvePointManip) and from ManipManager, which draws, picks and drags it.
 */
package ext.gleem;

import ext.gleem.linalg.Vec3f;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.media.opengl.GL2;

/**
 * A 3D handle the user drags with the mouse. ManipManager draws it, tests mouse rays against it and
 * hands it the rays of a drag; the manip tells its motion listeners when it moves and when the drag
 * ends.
 */
public abstract class Manip
{
	private final List<ManipMotionListener> motionListeners = new CopyOnWriteArrayList<ManipMotionListener>();

	public void addMotionListener(ManipMotionListener listener)
	{
		motionListeners.add(listener);
	}

	protected void fireMotion()
	{
		for (ManipMotionListener l : motionListeners)
			l.manipMoved(this);
	}

	protected void fireDragFinished()
	{
		for (ManipMotionListener l : motionListeners)
			l.manipDragFinished(this);
	}

	/** Draws the manip with the current GL matrices. */
	public abstract void render(GL2 gl);

	/**
	 * Distance along the ray (unit direction, in the coordinates the manip was drawn in) to where it
	 * hits the manip, or a negative value when it misses.
	 */
	public abstract float intersectRay(Vec3f rayOrigin, Vec3f rayDirection);

	/** A drag starts with the ray under the mouse. */
	public abstract void makeActive(Vec3f rayOrigin, Vec3f rayDirection);

	/** The drag continues with the ray under the mouse. */
	public abstract void drag(Vec3f rayOrigin, Vec3f rayDirection);

	/** The drag ends. */
	public abstract void makeInactive();
}
