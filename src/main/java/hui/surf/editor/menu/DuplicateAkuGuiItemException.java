/*
 * Checked exception raised when a GUI item key is registered a second time.
 */
package hui.surf.editor.menu;

public class DuplicateAkuGuiItemException extends Exception {
	public DuplicateAkuGuiItemException(String msg) {
		super(msg);
	}
}
