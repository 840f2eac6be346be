/*
 * Modal dialog for activating a license without network access, in three steps. Save Token asks
 * for a folder, writes a fixed-name token file there through the license manager singleton, and
 * shows its path. The user takes the token to a networked machine and brings back a license file,
 * which Install License hands to the license manager. Both choosers start from one folder kept in
 * the application preferences, and each approved choice updates it. On a successful install the
 * dialog is disposed and the success dialog shown; failures only show an error box.
 */
package hui.surf.lic.ui;

import hui.surf.core.Aku;
import hui.surf.helpers.DialogHelper;
import hui.surf.lic.LicenseManager;
import hui.surf.util.ui.AkuResources;
import hui.surf.views.dialogs.SuccessfulActivationDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

import net.miginfocom.swing.MigLayout;

//offline activation UI
public class OfflineActivationDialog extends JDialog {

	private final String PREFERRED_DIR = "offline-activation-dir";

	private JLabel tokenLabel = new JLabel("");
	
	private File getPreferredDirectory() {
		
		File preferredDir;
		// Falls back to the user's home directory when no folder has been saved yet.
		String retrievedDir = Aku.prefs.get(PREFERRED_DIR, System.getProperty("user.home"));
		
		preferredDir = new File(retrievedDir);
		
		return preferredDir;
		
	}
	
	private void savePreferredDirectory(File preferredDir) {
		Aku.prefs.put(PREFERRED_DIR, preferredDir.getAbsolutePath());
	}
	
	private void generateToken() {
		
		final File preferredDir = getPreferredDirectory();
		
		// File chooser.  Lets the user pick a directory.
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle("Select a directory to save the token to");
		fileChooser.setSelectedFile(preferredDir);
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isDirectory();
			}
			
			@Override
			public String getDescription() {
				return "Any Folder";
			}
		});
		
		// If they picked something, then set our new dir accordingly.
		if (JFileChooser.APPROVE_OPTION == fileChooser.showOpenDialog(OfflineActivationDialog.this)) {
			File directoryToSaveTo = fileChooser.getSelectedFile();
			File activationTokenFile = new File(directoryToSaveTo, "akushaper.token");
			
			// The folder is remembered before the token is written, so it is kept even if writing
			// fails.
			savePreferredDirectory(directoryToSaveTo);
			
			// The label shows the path only after a successful write, so a failed attempt leaves
			// any earlier path on screen.
			if (LicenseManager.GetInstance().generateActivationToken(activationTokenFile)) {
				tokenLabel.setText(activationTokenFile.getAbsolutePath());
				JOptionPane.showMessageDialog(this, "Token saved to " + activationTokenFile.getAbsolutePath(), "Token Saved", JOptionPane.INFORMATION_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(this, "Unable to save token to " + activationTokenFile.getAbsolutePath(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			
		}
		
	}
	
	private void activateLicense() {
		
		final FileFilter fileFilter = new FileFilter() {
			@Override
			public String getDescription() {
				return "Aku Shaper License (*.license)";
			}
			
			@Override
			public boolean accept(File f) {
				// Directories pass so the user can browse into them; files pass only when the
				// whole name ends in .license, since matches needs the full name to fit the
				// pattern, and the match is case-sensitive.
				return (f.isDirectory() || f.getName().matches(".*\\.license"));
			}
		};
		
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setCurrentDirectory(getPreferredDirectory());
		// Directories are selectable too, so approving with a folder selected hands that folder to
		// installLicense.
		fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fileChooser.setFileFilter(fileFilter);
		
		// If they picked something, then import their license.
		if (JFileChooser.APPROVE_OPTION == fileChooser.showOpenDialog(OfflineActivationDialog.this)) {
			File licenseFile = fileChooser.getSelectedFile();
			// Remembers the license's parent folder, not the file, so later choosers open beside
			// it.
			savePreferredDirectory(licenseFile.getParentFile());
			
			Aku.getLicenseManager().installLicense(licenseFile);
			
			// Success is judged by asking the manager afterwards whether a license is installed,
			// not by a result from installLicense.
			if (Aku.getLicenseManager().isInstalled()) {
				OfflineActivationDialog.this.dispose();
				DialogHelper.show(new SuccessfulActivationDialog());
			} else {
				JOptionPane.showMessageDialog(this, "Unable to install license.", "Error", JOptionPane.ERROR_MESSAGE);
			}
			
		}
		
	}
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			OfflineActivationDialog dialog = new OfflineActivationDialog();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			Aku.trace(e);
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public OfflineActivationDialog() {
		setIconImage(AkuResources.getIcon(1001));
		setTitle("Offline License Activation");
		// Modal, so setVisible(true) blocks the caller until the dialog is closed.
		setModal(true);
		setBounds(100, 100, 449, 278);
		getContentPane().setLayout(new BorderLayout(0, 0));
		
		JPanel panel = new JPanel();
		getContentPane().add(panel, BorderLayout.CENTER);
		// One column; the row constraints give eight rows, and rows 3 and 5 are left empty as
		// spacers between the steps.
		panel.setLayout(new MigLayout("", "[]", "[16px][29px][][16px][29px][][][]"));
		
		JLabel lblNewLabel = new JLabel("<html>\n<b>Step 1)</b> Choose a directory to save the token to (preferrably to a removable drive so it's easy to transfer).\n</html>");
		panel.add(lblNewLabel, "cell 0 0,alignx left,aligny top");
		lblNewLabel.setVerticalAlignment(SwingConstants.TOP);
		
		JButton btnGenerateLicense = new JButton("Save Token");
		panel.add(btnGenerateLicense, "cell 0 1,alignx center,aligny top");
		
		btnGenerateLicense.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				OfflineActivationDialog.this.generateToken();
			}
		});
		
		panel.add(tokenLabel, "cell 0 2,alignx center");
		
		String subUrl = Aku.server.url("/activate");
		// The server's activate page serves as both the link target and its visible text.
		String clickableHelpUrl = String.format("<a href=\"%s\">%s</a>", subUrl, subUrl);
		JLabel lblNewLabel_1 = new JLabel("<html>\n<b>Step 2)</b> Transfer the token to a computer with access to the internet.  Go to " + clickableHelpUrl + " to generate your license.</html>");
		panel.add(lblNewLabel_1, "cell 0 4,alignx left,aligny top");
		lblNewLabel_1.setVerticalAlignment(SwingConstants.TOP);
		
		JLabel lblNewLabel_2 = new JLabel("<html>\n<b>Step 3)</b> Transfer the <b>akushaper-YYYY-MM-DD.license</b> file back to this computer to install it.\n</html>");
		lblNewLabel_2.setVerticalAlignment(SwingConstants.TOP);
		panel.add(lblNewLabel_2, "cell 0 6");
		
		JButton btnImportLicense = new JButton("Install License");
		btnImportLicense.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				OfflineActivationDialog.this.activateLicense();
			}
		});
		panel.add(btnImportLicense, "cell 0 7,alignx center,aligny top");
		
	}

}
