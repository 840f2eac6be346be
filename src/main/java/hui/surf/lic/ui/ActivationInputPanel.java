/*
 * Builds the form inside the activation dialog: a two-column grid of labelled username and
 * password fields above a Cancel and Activate button row. Activate trims both entries, refuses to
 * go on when either is empty, and otherwise hands them to the owning dialog's activateLicense;
 * Cancel only hides the dialog. The dialog reference must be stored before initialize runs,
 * because building the button panel registers Activate as the dialog's default button.
 */
package hui.surf.lic.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class ActivationInputPanel extends JPanel {
	private ActivationDialog mActivationFrame;
	private JTextField mUsernameTF;
	private JPasswordField mPasswordPF;
	private JButton mSubmitBTN, mCancelBTN;

	public ActivationInputPanel( ActivationDialog activationFrame ) {
		mActivationFrame = activationFrame;
		initialize();
		
		setEnabled( false );
	}
	
	/**
	 * @return the username entered
	 */
	public String getUsername() {
		return mUsernameTF.getText().trim();
	}
	
	/**
	 * @return the password entered
	 */
	public String getPassword() {
		// Copies the char array into a String and trims it, so leading or trailing spaces typed in
		// the password are dropped.
		return new String( mPasswordPF.getPassword() ).trim();
	}

	/**
	 * Create the gui
	 */
	private void initialize() {
		setLayout( new BorderLayout() );
		addComponents();

	}
	
	/**
	 * Add the components to this panel
	 */
	private void addComponents() {
		add( createTextPanel(), BorderLayout.NORTH );
		add( createButtonPanel(), BorderLayout.SOUTH );
	}
		
	/**
	 * Create the panel for the text fields
	 */
	private JPanel createTextPanel() {
		JPanel panel = new JPanel();
		// Zero rows with two columns lets the grid add one row for each label and field pair.
		panel.setLayout( new GridLayout( 0, 2 ) );
		mUsernameTF = new JTextField();
		mPasswordPF = new JPasswordField();
		panel.add( new JLabel( "  Username:" ) );
		panel.add( mUsernameTF );
		panel.add( new JLabel( "  Password:" ) );
		panel.add( mPasswordPF );
		
		return panel;
	}

	/**
	 * @return the button panel
	 */
	private JPanel createButtonPanel() {
		JPanel panel = new JPanel();
		panel.setLayout( new FlowLayout() );
		mCancelBTN = new JButton( "Cancel" );
		mCancelBTN.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				mActivationFrame.close();
			}
			
		});
		mSubmitBTN = new JButton( "Activate" );
		mSubmitBTN.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				String username = getUsername();
				String password = getPassword();
				// Checks the trimmed values, so input made only of spaces counts as empty.
				if( username.equals( "" ) || password.equals( "" ) ) {
					JOptionPane.showMessageDialog( mActivationFrame, "Please enter your username and password", "Error",
							JOptionPane.ERROR_MESSAGE );
				} else {
					mActivationFrame.activateLicense( username, password );
				}
			}
		});
		panel.add( mCancelBTN );
		panel.add( mSubmitBTN );
		// so user can hit enter
		mActivationFrame.getRootPane().setDefaultButton( mSubmitBTN );
		
		return panel;
	}
}
