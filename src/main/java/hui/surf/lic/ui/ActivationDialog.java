/*
 * Small window that hosts the username and password form and runs an online activation through the
 * application's license manager. The input panel calls activateLicense, which shows a wait cursor
 * while the manager works. On success it hides this window and shows the success dialog; on
 * failure it pops up a warning with the attempt's message and leaves the window open for another
 * try.
 */
package hui.surf.lic.ui;

import hui.surf.core.Aku;
import hui.surf.helpers.DialogHelper;
import hui.surf.lic.ActivationAttempt;
import hui.surf.util.ui.AkuResources;
import hui.surf.views.dialogs.SuccessfulActivationDialog;

import java.awt.BorderLayout;
import java.awt.Cursor;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")

public class ActivationDialog extends JDialog {
	
	/**
	 * Constructor
	 */
	public ActivationDialog( JFrame parent ) {
		super( parent, "License Activation" );
		initialize();
		pack();
	    setResizable( false );
	    setIconImage( AkuResources.getIcon( 1001 ) ); 
	    // Replaces the size chosen by pack() with a fixed 300 by 120.
	    setSize( 300, 120 );
	}

	/**
	 * Activate the license
	 * 
	 * @param username
	 * @param password
	 */
	public void activateLicense( String username, String password ) {
		setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR));
		try 
		{
			ActivationAttempt attempt = Aku.getLicenseManager().activateLicense( username, password );
			
			if( attempt.success ) {
				activationSuccessful();
				
			} else {
				activationFailed( attempt.message );
			}		
		} 
		finally 
		{
			// Restores the cursor even if the manager throws, since the wait cursor was set before
			// the call.
			setCursor( Cursor.getDefaultCursor() );
		}
	}
	
	/**
	 * Handle success
	 */
	private void activationSuccessful() {
		setVisible( false );
		DialogHelper.show( new SuccessfulActivationDialog() );
	}
	
	/**
	 * Show failure
	 * 
	 * @param message
	 */
	private void activationFailed( String message ) {
		JOptionPane.showMessageDialog( ActivationDialog.this,
				"Unable to activate license: " + message,
				"Activation Failed", JOptionPane.WARNING_MESSAGE );
	}
	
	/**
		Close the activation dialog
	*/
	public void close() {
		setVisible( false );
	}

	/**
		Create the GUI
	*/
	private void initialize() {
		setLayout( new BorderLayout() );
		add( new ActivationInputPanel( this ) );
	}	
}
