/*
 * Checked exception raised when a lookup finds no entry for the given GUI item key.
 */
package hui.surf.editor.menu;

public class NoSuchGUIElementException extends Exception {
	public NoSuchGUIElementException(String msg) {
		super(msg);
	}
}
