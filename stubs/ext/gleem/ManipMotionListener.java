/*
 * Small replacement for the outside gleem library's manipulator listener (ext.gleem.ManipMotionListener),
 * written from its callers (ThreeDEditor, CurvePointManip).
 */
package ext.gleem;

/** Told when a manip is dragged, and once when the drag ends. */
public interface ManipMotionListener
{
	/** Called each time a drag moves the manip. */
	void manipMoved(Manip manip);

	/** Called once when a drag of the manip ends (mouse released). Optional to implement. */
	default void manipDragFinished(Manip manip)
	{
	}
}
