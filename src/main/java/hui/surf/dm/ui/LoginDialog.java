package hui.surf.dm.ui;

import ext.ui.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

/**
 * Login dialog for signing into Akubird.
 * Take in a default alias and return with either
 * a completed dialog (user pressed Continue) or no dialog
 * (user cancelled).
 * 
 */
public class LoginDialog extends JDialog {

	/*
	 * Owner frame.
	 */
	private Frame mParentFrame = null;

	// the entered name & password
	private String mAlias = null;
	private String mPassword = null;
	private boolean mDialogCompleted = false;

	/**
	 * Convenience constructor with no predefined username.
	 * @param parentFrame the parent frame for this dialog
	 */
	public LoginDialog(Frame parentFrame) {
		this(parentFrame, "");
	}

	/**
	 * Constructor with predefined default userName.
	 * 
	 * @param parentFrame the parent frame for this dialog
	 * @param currentAlias the current alias 
	 */
    public LoginDialog(Frame parentFrame, String currentAlias) {
    	// modal dialog
    	super(parentFrame, "Akubird: Login", true);
    	mParentFrame = parentFrame;
    	
    	// Form panel
		JPanel formPanel = new JPanel();

		// Text fields for login parms
		JLabel aliasLabel = new JLabel("Akubird Alias");
		JLabel passwordLabel = new JLabel("Akubird Password");
		final JTextField aliasTextField = new JTextField(currentAlias);
		final JPasswordField passwordField = new JPasswordField();
		
		formPanel.setLayout(new SpringLayout());
		formPanel.add(aliasLabel);
		formPanel.add(aliasTextField);
		formPanel.add(passwordLabel);
		formPanel.add(passwordField);
		SpringUtilities.makeCompactGrid(formPanel, 2, 2, 5, 5, 5, 5);

    	// Buttons panel
    	JPanel buttonPanel = new JPanel();
    	JButton cancelButton = new JButton("Cancel");
    	cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
    	});
    	final JButton continueButton = new JButton("Continue");
    	continueButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mDialogCompleted = true;
				mAlias = aliasTextField.getText();
				mPassword = new String(passwordField.getPassword());
				setVisible(false);
			}
    	});

    	buttonPanel.add(cancelButton);
    	buttonPanel.add(continueButton);
    	
    	// Highest level:
    	setLayout(new BorderLayout());
    	add(formPanel, BorderLayout.CENTER);
    	add(buttonPanel, BorderLayout.SOUTH);
    	
    	pack();
    	setSize(300, getHeight());
    	// finally, center with respect to parent
    	setLocationRelativeTo(mParentFrame);
    	
    	if(currentAlias != null && currentAlias.length() > 0)
    		passwordField.requestFocus();
    }
    
    
	/**
	 * Show the dialog.
	 * @return true if completed; false otherwise.
	 */
	public boolean showDialog() {
		mDialogCompleted = false;
		setVisible(true);
		return mDialogCompleted;
	}
	


	/**
	 * Provide access to username that was entered at the dialog.
	 * @return
	 */
	public String getAlias() {
		return mAlias;
	}

	/**
	 * Provide access to password that was entered at the dialog.
	 * @return
	 */
	public String getPassword() {
		return mPassword;
	}
    
    
	public static void main(String[] args) {
		LoginDialog x = new LoginDialog(null);
		x.setVisible(true);
	}

}
