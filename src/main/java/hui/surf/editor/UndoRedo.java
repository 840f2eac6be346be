/*
 * Keeps earlier curve states on a circular stack plus a single redo slot, and after every change
 * enables or disables the frame's undo and redo move buttons to match. saveCurve records a state
 * before an edit and discards any pending redo. Undoing clones the current curve into the redo
 * slot and pops; redoing pushes a clone of the current curve back and returns the slot, so only
 * one step can be redone.
 */
package hui.surf.editor;

import hui.surf.geom.ICurve;
import hui.surf.util.CircularStack;

/** This class performs the undo - redo function

 **/

public class UndoRedo {
					
	private CircularStack undoStack  = new CircularStack(); // undo0 undo1 undo2 ...
	private ICurve redoCurve;               // This is the most recently undone curve
	private ShaperFrame2 frame;


	/** Constructor
	 **/
	public UndoRedo (ShaperFrame2 frame) {
		this.frame = frame;
	}

	public ICurve getUndoCurve () {
		return (ICurve) undoStack.peek ();
	}
	public ICurve getUndoCurve (ICurve newRedoCurve) {
		redoCurve = (ICurve) newRedoCurve.clone();
		setRedoUI(true);
		ICurve result = (ICurve) undoStack.pop (); 
		if (undoStack.isEmpty()) setUndoUI(false);
		return result;
	}
	public ICurve getRedoCurve (ICurve newUndoCurve) {
		ICurve result = redoCurve;
		redoCurve = null;
		undoStack.push (newUndoCurve.clone());
		setRedoUI(false);
		setUndoUI(true);
		return result;
	}
	public void saveCurve (ICurve undoCurve) {
		redoCurve = null;
		// The curve is stored as passed, unlike the clones pushed by getRedoCurve, so the caller
		// must not change it afterward.
		undoStack.push (undoCurve); 
		setUndoUI(true);
		setRedoUI(false);
	}
	public void setButtons () {
		if (undoStack.isEmpty()) setUndoUI(false);
		else setUndoUI(true);
		if (redoCurve == null) setRedoUI(false);
		else setRedoUI(true);
	}
	public void reset () {
		redoCurve = null;
		undoStack.clear();
		setUndoUI(false);
		setRedoUI(false);
	}

	private void setUndoUI (boolean bool) {
		frame.getUndoMoveButton().setEnabled(bool);
	}
	private void setRedoUI (boolean bool) {
		frame.getRedoMoveButton().setEnabled(bool);
	}

}
