/*
 * Modal sign-in window for licensing: it shows a note chosen from the current license state,
 * username and password fields, and buttons to log in, reset the password, continue as demo or
 * switch to offline activation. Construction runs in a fixed order: setBoundsResizeAndTitle
 * creates the fields and buttons, build lays them out with the license state, and initialize fills
 * in the username from any stored license. Logging in calls the license manager on a worker thread
 * and hands the result back to the event thread, which closes the dialog only for a successful
 * attempt whose license is current.
 */
package hui.surf.views.dialogs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import hui.surf.core.Aku;
import hui.surf.lic.ActivationAttempt;
import hui.surf.lic.License;
import hui.surf.lic.ui.OfflineActivationDialog;
import hui.surf.util.ui.AkuResources;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class LoginDialog extends JDialog {

  /**
   * Shown when no license is present; the two messages below cover a present license that is
   * current or expired, as picked in buildNote.
   */
  public static final String SAVE_DESIGN_LOGIN_TEXT = "You'll need to log in before you can save your designs!";
	public static final String REFRESH_LICENSE_MESSAGE = "Refresh your license to pick up any new features.";
	public static final String STALE_LICENSE_MESSAGE = "License is stale. Refresh to pick up new expiration.";
	

  private static final long serialVersionUID = 1L;
  private static final String NOTE_LABEL_TEXT = "Note";
	private static final String YOUTUBE_IMAGE = "/images/youtube.png";
	private static final String LABEL_FONT = "Lucida Grande";
	private static final int NAME_PASSWORD_COL_SIZE = 10;
	private static final String ACTION_COMMAND_OK = "OK";
	private static final String TUTORIALS_LABEL_TEXT = "youtube.com/boardtutorials";
  private static final String LOGO_IMAGE = "/images/logo.png";
 	private static final String PASSWORD_LABEL_TEXT = "Password";
	private static final String USERNAME_LABEL_TEXT = "Username";
  private static final String TUTORIALS_URL = "http://www.youtube.com/boardtutorials";
	private static final String RESET_URL = "https://www.boardmaker.example/resets/new";
	private static final String LOGIN_DIALOG_WINDOW_TITLE = "Aku Shaper";
  private static final String RESET_BUTTON_TEXT = "Reset Password";
  private static final String DEMO_BUTTON_TEXT = "Demo";
	private static final String CANCEL_BUTTON_TEXT = "Cancel";
  private static final String OFFLINE_BUTTON_TEXT = "Offline";
  private static final String LOG_IN_BUTTON_TEXT = "Log In";

  /**
   * Static, so every instance opens at the same position and size.
   */
  private static Rectangle loginDialogDimensions = new Rectangle(100, 100, 440, 330);
  
  private JPanel contentPanel;
	private JButton offlineButton;
	private JButton demoButton;
	private JTextField usernameField;
	private JPasswordField passwordField;
	/**
	 * Holds the text picked by buildNote once build has run; empty before that.
	 */
	private String userNoteText = ""; 
	
	/**
	 * Launch the application. - only for testing.
	 */
	public static void main(String[] args) {
		try {
			// The no-argument constructor reads the offline-button flag and the license state
			// itself.
			LoginDialog dialog = new LoginDialog();
			dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			Aku.trace(e);
			e.printStackTrace();
		}
	}

	/**
	 * Launches the dialog with the license state read up front and passed in.
	 */
	public static void main2(String[] args) {
		try {
			boolean isOfflineButtonVisible = Aku.enabledWhenActive("24");
			boolean licensePresent = Aku.getLicenseManager().isPresent();
			// Expiry is asked of the license manager only when a license is present; otherwise it
			// stays false.
			boolean licenseExpired = false;
			if (licensePresent) 
				licenseExpired = Aku.getLicenseManager().isExpired();
      LoginDialog dialog = new LoginDialog(isOfflineButtonVisible, licensePresent, licenseExpired);
			dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			Aku.trace(e);
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Create the dialog.
	 */
	public LoginDialog() {
		// Must run first: it creates the buttons and fields that build places, and build uses
		// offlineButton at once.
		setBoundsResizeAndTitle();
    build(); // reads the offline button state and license state itself
		initialize();
	}
	
	/**
	 *  Creates a LoginDialog with all the components for the specified parameters. Values are not refreshed beyond
	 *  the constructor.   
	 *  
	 * @param isOfflineButtonVisible Enables the Offline button if this is true.
	 * @param licensePresent 
	 * @param licenseExpired 
	 */
	public LoginDialog(boolean isOfflineButtonVisible, boolean licensePresent, boolean licenseExpired) {
		setBoundsResizeAndTitle();
    // Same order as the no-argument constructor; the flags given here replace the lookups build()
    // would make.
    build(isOfflineButtonVisible, licensePresent, licenseExpired);
		initialize();
	}

	
	/**
	 * Reports the flag given to build; before build runs the button is hidden, so this returns
	 * false.
	 */
	public boolean isOfflineButtonVisible() {
	  return offlineButton.isVisible();  
	}
	
	/**
	 * Returns the note picked by buildNote, for example the refresh message when a license is
	 * present and not expired.
	 */
	public String getUserNoteText() {
		 return new String(userNoteText);  // defensive copy
	}
	
	/**
	 * Besides window setup it calls createClassGuiElements, so every later step can rely on the
	 * fields being non-null. Because the dialog is modal, making it visible blocks the caller
	 * until the dialog is disposed.
	 */
	private void setBoundsResizeAndTitle() {
	  setIconImage(AkuResources.getIcon(1001));
	  setTitle(LOGIN_DIALOG_WINDOW_TITLE);
		setModal(true);
		setBounds(loginDialogDimensions);
		setResizable(false);
		createClassGuiElements();
	}

	/**
	 * Reads the same state as main2 and passes it to the three-argument build.
	 */
	private void build() {
		boolean isOfflineButtoinVibible = Aku.enabledWhenActive("24");
		boolean licensePresent = Aku.getLicenseManager().isPresent();
		boolean licenseExpired = false;
		if (licensePresent) 
			licenseExpired = Aku.getLicenseManager().isExpired();
		build(isOfflineButtoinVibible, licensePresent, licenseExpired);
	}

	
	/**
	 * Three outcomes: no license gives the save-designs text; a present license gives the stale
	 * text when expired and the refresh text otherwise. licenseExpired has no effect when no
	 * license is present.
	 */
	private String buildNote(boolean licensePresent, boolean licenseExpired) {
	    String noteMessage = ""; 
	    if (licensePresent) {
	      if (licenseExpired) {
	        noteMessage = STALE_LICENSE_MESSAGE;
	      } else {
	        noteMessage = REFRESH_LICENSE_MESSAGE;  
	      }
	    } else {
	      noteMessage = SAVE_DESIGN_LOGIN_TEXT;  
	    }
	    return noteMessage; 
	}
	
	private JLabel createNoteLabel() {
	  JLabel noteLabel = new JLabel(NOTE_LABEL_TEXT);
	  noteLabel.setFont(new Font(LABEL_FONT, Font.BOLD, 16));
		return noteLabel;
	}

	/**
	 * Create and return a JLabel with the note text in bold style.
	 */
	private JLabel createNoteTextLabel( boolean licensePresent, boolean licenseExpired) {
	  // Side effect: stores the chosen note in userNoteText, which getUserNoteText then returns.
	  userNoteText = buildNote(licensePresent, licenseExpired);
	  JLabel noteTextLabel = new JLabel(userNoteText);
	  noteTextLabel.setFont(new Font( LABEL_FONT, Font.BOLD, 11));
		return noteTextLabel;
	}
	
	private void build( boolean isOfflineButtonVisible, boolean licensePresent, boolean licenseExpired) {
		// The button starts hidden in createClassGuiElements; only this call can show it.
		offlineButton.setVisible(isOfflineButtonVisible);

		JLabel logoLabel = new JLabel();
		logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		logoLabel.setIcon(new ImageIcon(SuccessfulActivationDialog.class.getResource(LOGO_IMAGE)));
		
		JLabel lblUsername = new JLabel(USERNAME_LABEL_TEXT);
	    JLabel lblPassword = new JLabel(PASSWORD_LABEL_TEXT);
    		
		JButton resetPasswordButton = createResetButton();
		JButton logInButton = createSubmitButton();
		
		JPanel suportAreaPanel = createTutorialClickPanel();
	
		// setup formlayout 
		FormLayout layout = new FormLayout("left:d, right:max(140dlu;p)", "p,  p,  p,  p,p,  p,p,  p, p,  p,p,  p");
		CellConstraints cc = new CellConstraints();
		// singleColumnSpan doubles as the index of column 1, and twoColumnsSpan as both the span
		// of full-width rows and the index of column 2.
		int singleColumnSpan = 1;
		int twoColumnsSpan = 2;
		int rowIndex = 1;
		JPanel devicePanel = new JPanel(layout);
		// Rows in order: logo 1, note heading 2, note text 3, username 4, password 6, reset and
		// log-in 8, demo and offline 9, separator 11, tutorial link 12; rows 5, 7 and 10 get no
		// component.
		devicePanel.add(logoLabel, cc.xyw(singleColumnSpan, rowIndex, twoColumnsSpan));
    rowIndex++;
    devicePanel.add(createNoteLabel(), cc.xyw(singleColumnSpan, rowIndex, twoColumnsSpan));
    rowIndex++;
    devicePanel.add(createNoteTextLabel(licensePresent, licenseExpired),cc.xyw(singleColumnSpan, rowIndex, twoColumnsSpan));
    rowIndex++;
		devicePanel.add(lblUsername, cc.xy(singleColumnSpan, rowIndex));
		devicePanel.add(usernameField, cc.xy(twoColumnsSpan, rowIndex, CellConstraints.FILL, CellConstraints.DEFAULT));
    rowIndex++;
		rowIndex++;
		devicePanel.add(lblPassword, cc.xy(singleColumnSpan, rowIndex));
		devicePanel.add(passwordField, cc.xy(twoColumnsSpan, rowIndex, CellConstraints.FILL, CellConstraints.DEFAULT));
    rowIndex++;
		rowIndex++;
		devicePanel.add(resetPasswordButton, cc.xy(singleColumnSpan, rowIndex));
		devicePanel.add(logInButton, cc.xy(twoColumnsSpan, rowIndex));
		rowIndex++;
    devicePanel.add(demoButton, cc.xy(singleColumnSpan, rowIndex));
    devicePanel.add(offlineButton, cc.xy(twoColumnsSpan, rowIndex));		
    rowIndex++;
    rowIndex++;
		devicePanel.add(new JSeparator(), cc.xyw(singleColumnSpan, rowIndex, twoColumnsSpan));
		rowIndex++;
		devicePanel.add(suportAreaPanel, cc.xyw(singleColumnSpan, rowIndex, twoColumnsSpan, CellConstraints.LEFT, CellConstraints.DEFAULT));
		rowIndex++;
			
		// contentPanel keeps its default FlowLayout and holds the whole form inside a 5-pixel
		// empty border.
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPanel.add(devicePanel);
	}
	

	private JButton createSubmitButton() {
		JButton logInButton = new JButton( LOG_IN_BUTTON_TEXT );
		logInButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The username is trimmed, but the password is passed exactly as typed.
				String username = usernameField.getText().trim();
				String password = new String(passwordField.getPassword());
				// The wait cursor is cleared in submit's event-thread callback once the attempt
				// returns, whatever its outcome.
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				submit(username, password);
			}
		});
		logInButton.setActionCommand(ACTION_COMMAND_OK);
		// As the default button, pressing Enter in either field starts a login.
		getRootPane().setDefaultButton(logInButton);
		return logInButton;
	}

	private JLabel createYouTubeLabel() {
		JLabel youTubeLabel = new JLabel();
		youTubeLabel.setIcon(new ImageIcon(LoginDialog.class.getResource(YOUTUBE_IMAGE)));
		youTubeLabel.setHorizontalAlignment(SwingConstants.CENTER);
		return youTubeLabel;
	}
	
	/**
   * @return  JPanel to contain components
	 */
	private JPanel createTutorialClickPanel() {
		JPanel tetorialPanel = new JPanel(new FlowLayout());
		// The hand cursor and click listener belong to the panel holding the icon and the text.
		tetorialPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		tetorialPanel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Aku.openUrl(TUTORIALS_URL);
			}
		});
		
		JLabel youTubeLabel = createYouTubeLabel();
		JLabel tutorialLabel = new JLabel(TUTORIALS_LABEL_TEXT);
		
		tetorialPanel.add(youTubeLabel);
		tetorialPanel.add(tutorialLabel);
		return tetorialPanel;
	}

	private JButton createResetButton() {
		JButton resetPasswordButton = new JButton( RESET_BUTTON_TEXT  );
		resetPasswordButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Aku.openUrl(RESET_URL);
			}
		});
		resetPasswordButton.setToolTipText("Click to reset a forgotten password.");
		return resetPasswordButton;
	}

	private void createClassGuiElements() {
		contentPanel = new JPanel();
		offlineButton = new JButton( OFFLINE_BUTTON_TEXT );
		offlineButton.setVisible(false);
		// Closes the login dialog before opening offline activation, so only the offline dialog
		// remains.
		offlineButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				LoginDialog.this.dispose();
				Aku.openDialog(new OfflineActivationDialog());
			}
		});
		demoButton = new JButton( DEMO_BUTTON_TEXT );
		demoButton.addActionListener(new ActionListener() {
			// Demo only closes the dialog; no license call is made.
			public void actionPerformed(ActionEvent e) {
				LoginDialog.this.dispose();
			}
		});
		demoButton.setActionCommand(CANCEL_BUTTON_TEXT);

		usernameField = new JTextField();
		usernameField.setColumns(NAME_PASSWORD_COL_SIZE);
		passwordField = new JPasswordField();
		passwordField.setColumns(NAME_PASSWORD_COL_SIZE);
	}

	private void initialize() {
		// With a stored license the username is filled in and focus is asked for the password
		// field, so a returning user only types the password.
		License license = Aku.getLicenseManager().getLicense();
		if (license != null) {
			usernameField.setText(license.getUsername());
			passwordField.requestFocus();
		}
	}

	private void submit(final String username, final String password) {
		final LoginDialog dialog = this;
		// activateLicense runs on a new thread so the event thread stays free while it works;
		// every Swing call on the result is queued back with invokeLater.
		new Thread(new Runnable() {
			public void run() {
				final ActivationAttempt a = Aku.getLicenseManager().activateLicense(username, password);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						// Success with a current license closes the dialog; success with a
						// non-current license shows the renewal message; failure shows the
						// attempt's message. In both message cases the dialog stays open for
						// another try.
						if (a.success)
							if (a.license.isCurrent())
								dialog.dispose();
							else
								subscriptionExpired();
						else
							loginFailed(a.message);
					}
				});
			}
		}).start();
	}

	private void subscriptionExpired() {
		JOptionPane.showMessageDialog(this, "<html>"
				+ "<p><strong>Subscription Expired</strong</p>"
				+ "<p>Please renew your subscription at boardmaker.example.</p>"
				+ "</html>");
	}

	/**
	 * msg is placed inside the HTML text as given.
	 */
	private void loginFailed(String msg) {
		JOptionPane.showMessageDialog(this,
				"<html>"
				+ "<p><strong>Login Failed</strong</p>"
				+ "<p>" + msg + "</p>"
				+ "<br />"
				+ "<p>Please make sure your username and password are correct,<br />"
				+ "and that your computer's time is current.</p>"
				+ "</html>");
	}
}
