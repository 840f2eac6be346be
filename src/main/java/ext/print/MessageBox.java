/*
 * Shows a modal OK/Cancel dialog with a wrapped message and reports which button closed it.
 * doOkCancelDialog builds a new dialog on each call, blocks while it is visible, and returns the
 * code the button listeners stored. dispose releases the dialog and the hidden owner frame.
 */
package ext.print;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MessageBox
{
	public static final int NO_ACTION = -1;
	public static final int CANCEL_ACTION = 0;
	public static final int OK_ACTION = 1;
	
	/**
	 * Written by the button listeners and read once the modal dialog returns; stays NO_ACTION if
	 * the dialog closes any other way or if building it throws.
	 */
	int actionCode = NO_ACTION;

	/**
	 * Invisible owner frame that Dialog needs; it is created with the object and released only by
	 * dispose().
	 */
	Frame parent = new Frame();
	Dialog msgbox;
	Panel buttons;
	Button ok;
	Button cancel;

	// MultiLineLabel to show the text
	MultiLineLabel msglabel;

	/**
	 * Constructor
	 */
	public MessageBox()
	{
	}

	public void dispose()
	{
		try
		{
			msgbox.dispose();
		}
		catch( Exception e )
		{
		}
		
		try
		{
			parent.dispose();
		}
		catch( Exception e )
		{
		}
	}
	
	public int doOkCancelDialog( String pTitle, String pMsg )
	{
		actionCode = NO_ACTION;
		try
		{
			// dlg will prevent input to other components
			msgbox = new Dialog( parent, pTitle, true );
			msgbox.setLayout( new BorderLayout() );

			// the label showing the text
			initMsglabel( pMsg );

			// put that label into message box
			msgbox.add( "North", msglabel );

			// put buttons in panel at bottom
			buttons = new Panel();
			buttons.setLayout( new FlowLayout() );
			initOkButton();
			buttons.add( ok );
			initCancelButton();
			buttons.add( cancel );
			msgbox.add( "South", buttons );

			// setVisible on a modal dialog blocks here until the dialog is disposed or hidden, so
			// a button's actionCode is already set when this returns.
			displayMsgbox();
			msgbox.dispose();
		}
		catch( Exception ex )
		{
		}

		return actionCode;
	}

	private void initMsglabel( String pMsg )
	{
		msglabel = new MultiLineLabel( pMsg );
	}

	private void initOkButton()
	{
		ok = new Button( "OK" );
		ok.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent event )
			{
				// Set before dispose so the value is in place when the blocked call in
				// doOkCancelDialog resumes.
				actionCode = OK_ACTION;
				msgbox.dispose();
			}
		} );
	}

	private void initCancelButton()
	{
		cancel = new Button( "Cancel" );
		cancel.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent event )
			{
				actionCode = CANCEL_ACTION;
				msgbox.dispose();
			}
		} );
	}

	private void displayMsgbox()
	{
		Dimension scrdim = msgbox.getToolkit().getScreenSize();
		// Places the top-left corner a third of the way across and down the screen; a 1920x1080
		// screen gives (640, 360).
		msgbox.setLocation( scrdim.width / 3, scrdim.height / 3 );
		msgbox.pack();
		msgbox.setResizable( false );
		msgbox.toFront();
		msgbox.setVisible( true );
	}
}
