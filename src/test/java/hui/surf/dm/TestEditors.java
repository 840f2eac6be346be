package hui.surf.dm;

import hui.surf.editor.ShaperFrame2;

import javax.swing.SwingUtilities;

/** The program's main window, made once for the Board Manager and production window tests. */
public class TestEditors {

	private static ShaperFrame2 frame;

	public static synchronized ShaperFrame2 editor() throws Exception {
		if (frame == null) {
			SwingUtilities.invokeAndWait(() -> frame = new ShaperFrame2());
		}
		return frame;
	}
}
