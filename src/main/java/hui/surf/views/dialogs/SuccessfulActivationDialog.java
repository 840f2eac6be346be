/*
 * Confirmation window that shows a thank-you message with contact links beside a large image,
 * closed by an OK button.
 */
package hui.surf.views.dialogs;

import hui.surf.core.Aku;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class SuccessfulActivationDialog extends JDialog {

	/**
	 * Created at field initialization, so it exists before the constructor body sets its border
	 * and layout.
	 */
	private final JPanel contentPanel = new JPanel();

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Standalone display with dispose-on-close; exceptions are traced and printed.
		try {
			SuccessfulActivationDialog dialog = new SuccessfulActivationDialog();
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
	public SuccessfulActivationDialog() {
		setTitle("License Installed");
		setBounds(100, 100, 463, 321);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Absolute layout: the image fills about 257 pixels from x 6, and the message starts at x
		// 275 to its right.
		contentPanel.setLayout(null);

		// Swing renders the HTML string; the mailto anchors are drawn as links, but the label adds
		// no click handling.
		JLabel messageLabel = new JLabel("<html>\nThanks for the support! If you need anything just ask.<br><br>\n\n<a href=\"mailto:jordan@boardmaker.example\">jordan@boardmaker.example</a><br>\n<a href=\"mailto:casey@boardmaker.example\">casey@boardmaker.example</a>\n</html>\n");
		messageLabel.setBounds(275, 38, 182, 154);
		contentPanel.add(messageLabel);

		JLabel birdLabel = new JLabel("New label");
		// Loaded as an absolute classpath resource; the about and login dialogs load their logo
		// through this same class.
		birdLabel.setIcon(new ImageIcon(SuccessfulActivationDialog.class.getResource("/images/TheBird256.png")));
		birdLabel.setBounds(6, 6, 257, 254);
		contentPanel.add(birdLabel);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SuccessfulActivationDialog.this.dispose();
			}
		});
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		// As the default button, Enter triggers OK, whose action disposes the dialog.
		getRootPane().setDefaultButton(okButton);
	}
}
