/*
 * Licensing menu whose first three entries are fixed and whose remaining entries are rebuilt from
 * the license manager on each updateLicenseMenu call. The constructor reads the license but builds
 * only the fixed entries, so license details appear only after the first updateLicenseMenu call.
 * Every entry that takes actions shares this object as its ActionListener, and actionPerformed
 * tells them apart by comparing the event source with the stored item fields.
 */
package hui.surf.editor.menu;

import hui.surf.core.Aku;
import hui.surf.editor.ShaperFrame2;
import hui.surf.lic.License;
import hui.surf.lic.LicenseServer;
import hui.surf.lic.ui.OfflineActivationDialog;
import hui.surf.views.dialogs.LoginDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;

/**
 * Constructs the Aku licensing menu.
 * 
 * Presents the user the current license information and offers the user 
 * options for activating or refreshing his or her license.
 */
public class LicensingMenu extends JMenu implements ActionListener {
	
	/**
	 * Used here only to parent dialogs on the main frame.
	 */
	private ShaperFrame2.ShaperFrameProxy proxy;

	// Instance variables if we need to alter labels
	private JMenuItem aboutMI;
	private JMenuItem activateMI;
	private JMenuItem activateOfflineMI;
	
	/**
	 * Refresh and Remove are created only when a rebuild finds a license, and each such rebuild
	 * replaces these fields with the new pair.
	 */
	private JMenuItem refreshMI;
	private JMenuItem removeMI;
	private JMenuItem userNameMI;
	private JMenuItem userPlanMI;

	private License license;

	/**
	 * Construct the licensing menu.
	 * @param proxy allows access to ShaperFrame2
	 * Gets and stores the current license information
	 */
	public LicensingMenu(ShaperFrame2.ShaperFrameProxy proxy) {
		this.proxy = proxy;
		this.license = Aku.getLicenseManager().getLicense();
		this.setText("Licensing");
		buildMenu();
		addListeners();
	}

	/**
	 * Builds the fixed menu entries that are always present.
	 */
	private void buildMenu() {
		add(aboutMI = new JMenuItem("Learn More"));
		add(activateMI = new JMenuItem("Activate"));
		add(activateOfflineMI = new JMenuItem("Activate Offline"));
	}

	/**
	 * Updates the licensing menu to show current license state.
	 */
	public void updateLicenseMenu() {
		// Re-read on each call so that activation or removal shows up. The loop counts down from
		// the end so a removal never shifts an item not yet visited, and it stops at index 3 to
		// keep the three fixed entries.
		license = Aku.getLicenseManager().getLicense();
		// remove everything after the three fixed entries
		for (int i = getItemCount()-1; i >= 3 ; i--)
				remove(i);
		addLicenseDetails();
	}
	
	private void addLicenseDetails() {
		if (license != null) {
			String machineName = "";
			String machine = license.getMachine();
			if (machine != null) {
				machineName = machine + " ";
			}
			// Example: machine "Shop" and plan "Pro" give "Shop Pro"; a null machine gives just
			// the plan.
			String machineSummary = machineName + license.getPlan();
			add(refreshMI = new JMenuItem("Refresh"));
			refreshMI.addActionListener(this);
			add(removeMI = new JMenuItem("Remove"));
			removeMI.addActionListener(this);
			add(new JSeparator());
			userNameMI = buildDisabledMenuItem(license.getUsername());
			userPlanMI = buildDisabledMenuItem(machineSummary);
			add(userNameMI);
			add(userPlanMI);
			// An out-of-date license shows its expiration status. A current but invalid one asks
			// for a refresh instead, and a current, valid license adds no status line.
			if (!license.isCurrent()) {
				add(buildDisabledMenuItem(license.getExpirationStatus()));
			} else {
				if (!license.isValid())
					add(buildDisabledMenuItem("Refresh Required"));
			}
		} else {
			add(noLicenseMenuItem());
		}
	}
	
	private JMenuItem noLicenseMenuItem() {
		return buildDisabledMenuItem("No License Found");
	}

	/**
	 * Disabled items act as read-only labels and fire no actions.
	 */
	private JMenuItem buildDisabledMenuItem(String label) {
		JMenuItem item = new JMenuItem(label);
		item.setEnabled(false);
		return item;
	}
	
	private void addListeners() {
		aboutMI.addActionListener(this);
		activateMI.addActionListener(this);
		activateOfflineMI.addActionListener(this);
	}

	/**
	 * Any source not matched below is ignored.
	 */
	public void actionPerformed(ActionEvent ev) {
		Object source = ev.getSource();
		if (source == aboutMI)
			Aku.openUrl(LicenseServer.ABOUT_URL);
		else if (source == activateMI)
			activateLicense();
		else if (source == activateOfflineMI)
			activateLicenseOffline();
		else if (source == refreshMI)
			refreshLicense();
		else if (source == removeMI)
			removeLicense();
	}

	private void activateLicense() {
		LoginDialog loginDialog = new LoginDialog();
		Aku.openDialog(loginDialog);
	}
	
	private void activateLicenseOffline() {
		OfflineActivationDialog activationDialog = new OfflineActivationDialog();
		activationDialog.setModal(true);
		activationDialog.setLocationRelativeTo(proxy.getFrame());
		activationDialog.setVisible(true);
	}
	
	private void refreshLicense() {
		LoginDialog loginDialog = new LoginDialog();
		Aku.openDialog(loginDialog);
	}

	/**
	 * The license is removed only on an explicit Yes, and the menu itself is not rebuilt here.
	 */
	private void removeLicense() {
		int removeChoice = JOptionPane.showConfirmDialog(proxy.getFrame(), "Remove license from computer?",
				"Are you sure?", JOptionPane.YES_NO_OPTION);
		if (removeChoice == JOptionPane.YES_OPTION) {
			Aku.getLicenseManager().remove();
		}
	}
}
