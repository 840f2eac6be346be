/*
 * Shows an update check: the dialog opens with a "Checking for updates..." message while a
 * SwingWorker asks Aku.updater for the newest release off the event thread. When the worker
 * finishes, done() either reports that the server could not be reached or hands the release to
 * showRelease. showRelease asks the updater whether an update is available. If one is, it shows
 * the version, the summary pane and the Download button, enlarges the dialog and makes Download
 * the default button; otherwise it names the current version. Download calls the updater's
 * download and closes the dialog.
 */
package hui.surf.views.dialogs;

import hui.surf.core.Aku;
import hui.surf.models.Release;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;

/**
 * Help > Check for Updates: asks the update server (Aku.updater) for the newest release and shows
 * whether it is newer than this version, with its summary and a Download button.
 */
public class UpdateDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JLabel messageLabel = new JLabel("Checking for updates...");
	private final JTextArea summaryArea = new JTextArea();
	private final JScrollPane summaryPane = new JScrollPane(summaryArea);
	private final JButton downloadButton = new JButton("Download");

	/**
	 * Create the dialog.
	 */
	public UpdateDialog() {
		setTitle("Check for Updates");
		setBounds(100, 100, 440, 140);
		getContentPane().setLayout(new BorderLayout());

		JPanel contentPanel = new JPanel(new BorderLayout(0, 8));
		contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.add(messageLabel, BorderLayout.NORTH);

		summaryArea.setEditable(false);
		summaryArea.setLineWrap(true);
		summaryArea.setWrapStyleWord(true);
		// Hidden until showRelease finds an update, so the first 140 px tall dialog holds only the
		// message and buttons.
		summaryPane.setVisible(false);
		contentPanel.add(summaryPane, BorderLayout.CENTER);

		JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		downloadButton.setVisible(false);
		downloadButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Aku.updater.download();
				dispose();
			}
		});
		buttonPane.add(downloadButton);

		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttonPane.add(closeButton);
		// Enter closes the dialog at first; showRelease moves the default to Download only when an
		// update exists.
		getRootPane().setDefaultButton(closeButton);

		// Runs from the constructor, so the fetch starts as soon as the dialog is built, before it
		// is shown.
		check();
	}

	private void check() {
		new SwingWorker<Release, Void>() {
			@Override
			protected Release doInBackground() throws Exception {
				// Runs on a worker thread, so a slow or unreachable server does not freeze the
				// interface.
				return Aku.updater.fetch();
			}

			@Override
			protected void done() {
				try {
					// done() runs on the event dispatch thread, where the labels may be changed;
					// get() rethrows any failure of fetch wrapped in an exception, so every failed
					// check ends in the catch below.
					showRelease(get());
				} catch (Exception e) {
					Aku.log.warning("Unable to check for updates");
					messageLabel.setText("<html>Unable to reach the update server.<br>Are you connected to the internet?</html>");
				}
			}
		}.execute();
	}

	private void showRelease(Release release) {
		if (Aku.updater.updateAvailable()) {
			messageLabel.setText("Version " + release.version + " is available. You have version " + Aku.version + ".");
			summaryArea.setText(release.summary);
			summaryPane.setVisible(true);
			// Grows the height from 140 to 260 so the revealed summary pane has room.
			setSize(440, 260);
			downloadButton.setVisible(true);
			getRootPane().setDefaultButton(downloadButton);
		} else {
			messageLabel.setText("You have the latest version (" + Aku.version + ").");
		}
	}
}
