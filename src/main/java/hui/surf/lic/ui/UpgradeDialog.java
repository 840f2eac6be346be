/*
 * Dialog that shows an image and a caller-supplied message asking the user to upgrade, with two
 * buttons. Not Yet disposes the dialog; Upgrade asks the application to open the server's
 * subscription URL and leaves the dialog open. Upgrade is the root pane's default button, so
 * pressing Enter triggers it.
 */
package hui.surf.lic.ui;

import hui.surf.core.Aku;
import hui.surf.util.ui.AkuResources;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;

public class UpgradeDialog extends JDialog {
	
	private static final long serialVersionUID = 1L;
	
	private static final String UPGRADE_BUTTON_TEXT = "Upgrade";
	private static final String CANCEL_BUTTON_TEXT = "Not Yet";
	
	private final JPanel contentPanel = new JPanel();

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			UpgradeDialog dialog = new UpgradeDialog("Please upgrade to use this feature");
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
	public UpgradeDialog(String message) {
		// All building happens in buildDialog; nothing else is set, so modality and close
		// behaviour stay at the JDialog defaults.
		buildDialog(message);
	}
	
	private void buildDialog (String message) {
		
		setTitle("Upgrade");
		// Fixed bounds place the dialog at 100,100 with size 450 by 234; it is not packed to its
		// content.
		setBounds(100, 100, 450, 234);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		
		// The upgrade image.
		ImageIcon upgradeImage = AkuResources.getImageIcon(1002);
		JLabel imageLabel = new JLabel(upgradeImage);
		contentPanel.add(imageLabel, BorderLayout.NORTH);
		
		JTextPane upgradeMessage = new JTextPane();
		// A non-opaque, read-only text pane lets the message wrap over the dialog background
		// without looking like an input field.
		upgradeMessage.setOpaque(false);
		upgradeMessage.setText(message);
		upgradeMessage.setEditable(false);
		// With no constraint BorderLayout uses CENTER, so the message takes the space left below
		// the image.
		contentPanel.add(upgradeMessage);
		
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton cancelButton = new JButton("Not Yet");
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						UpgradeDialog.this.dispose();
					}
				});
				cancelButton.setActionCommand(CANCEL_BUTTON_TEXT);
				buttonPane.add(cancelButton);
			}
			{
				JButton okButton = new JButton("Upgrade");
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						Aku.openUrl(Aku.server.subscriptionUrl());
					}
				});
				okButton.setActionCommand(UPGRADE_BUTTON_TEXT);
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
			}
		}
		
	}

}
