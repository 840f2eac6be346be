/*
 * Checked exception that carries a message about a failure while building the tool bars.
 */
package hui.surf.editor.menu;

/**
 * Exception class to handle various exceptions that can be thrown constructing the tool bars.
 */
public class ToolbarException extends Exception {

	/**
	 * Standard constructor.
	 * @param msg The message to display if this exception trips.
	 */
	public ToolbarException( String msg ) {
		super( msg );
	}
}
