/*
 * String constants for building Swing HTML text, which Swing renders as HTML only when it starts
 * with START.
 */
package hui.surf.util.ui;

public class HTML {
	
	public final static String START = "<html>";
	public final static String END = "</html>";
	public final static String BR = "<br/>";
	public final static String P_START = "<p>";
	public final static String P_END = "</p>";
	public final static String STRONG_START = "<strong>";
	public final static String STRONG_END = "</strong>";

}
