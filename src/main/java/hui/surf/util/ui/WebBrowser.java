/*
 * Opens a URL in the system default browser through java.awt.Desktop, and shows a message asking
 * the user to go there by hand when that fails.
 */
package hui.surf.util.ui;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;

public class WebBrowser {
	public static void OpenURL( String url ){
		try {
			Desktop.getDesktop().browse(new URI( url ));
		} catch ( Exception e ) {
			JOptionPane.showMessageDialog( null, "Unable to open " + url + "\nPlease open your browser and navigate there yourself." );
		}
	}
	public static void main( String args[] )
	{
		OpenURL( "http://boardmaker.example" ); // Test.
	}
}
