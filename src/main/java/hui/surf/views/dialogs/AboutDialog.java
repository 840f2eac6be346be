package hui.surf.views.dialogs;

import hui.surf.core.Aku;
import hui.surf.editor.Version;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class AboutDialog extends JDialog {

	private static final String DEVELOPED_BY_TEXT_LINE_1 = "Developed by Alex Moana, Jordan Moana,";
	private static final String DEVELOPED_BY_TEXT_LINE_2 = "Casey Reed, Taylor Brooks and Morgan Lane.";
	private static final String COPYRIGHT_TEXT = "Copyright © Aku Shaper 2001 - 2014, All Rights Reserved";

	public static void main(String[] args) {
		// Builds and shows the dialog on the event dispatch thread; any exception goes to
		// Aku.trace and is printed.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					AboutDialog dialog = new AboutDialog();
					dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
					dialog.setVisible(true);
				} catch (Exception e) {
					Aku.trace(e);
					e.printStackTrace();
				}
			}
		});
	}

	/**
		 * Create the dialog.
		 */
	public AboutDialog() {
		setBounds(100, 100, 440, 300);
		setBounds(100, 100, 440, 330);
		// With no layout manager, a component added without setBounds would have zero size and not
		// appear.
		getContentPane().setLayout(null);

		// y is the top of the next component; each step adds the height of the one above plus a
		// gap, giving tops of 16, 116, 132, 160, 237 and 267, all inside the 330-pixel-high
		// window.
		int y = 16;
		JLabel label = new JLabel();
		label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Opens the root address of Aku.server through Aku.openUrl.
				Aku.openUrl(Aku.server.root());
			}
		});

		// The leading slash makes the path absolute on the classpath, so the class named here only
		// supplies the class loader.
		label.setIcon(new ImageIcon(SuccessfulActivationDialog.class.getResource("/images/logo.png")));
		label.setBounds(93, 20, 410, 70);
		// The panel's default FlowLayout centers the label and sizes it itself inside the panel's
		// 410 by 70 box.
		JPanel logoPanel = new JPanel();
		logoPanel.setBounds(6, y, 410, 70);
		logoPanel.add(label);
		getContentPane().add(logoPanel);
				
		JLabel lblDevelopedByRalph = new JLabel(DEVELOPED_BY_TEXT_LINE_1);
		lblDevelopedByRalph.setFont(new Font("Lucida Grande", Font.BOLD, 12));
		lblDevelopedByRalph.setHorizontalAlignment(SwingConstants.CENTER);
		y += 100;
		lblDevelopedByRalph.setBounds(6, y, 438, 16);
		getContentPane().add(lblDevelopedByRalph);

		JLabel lblRyanCraigAnd = new JLabel(DEVELOPED_BY_TEXT_LINE_2);
		lblRyanCraigAnd.setFont(new Font("Lucida Grande", Font.BOLD, 12));
		lblRyanCraigAnd.setHorizontalAlignment(SwingConstants.CENTER);
		y += 16;
		lblRyanCraigAnd.setBounds(6, y, 438, 16);
		getContentPane().add(lblRyanCraigAnd);
		
		
		JTextArea textArea = new JTextArea();
		textArea.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
		// Not opaque and not editable, so the area reads as wrapped label text on the dialog
		// background; word wrap keeps whole words together.
		textArea.setOpaque(false);
		textArea.setWrapStyleWord(true);
		textArea.setEditable(false);
		textArea.setLineWrap(true);
		textArea.setText("With significant contributions by Sam Carter, Lee Hollis, Pat Dunmore, Robin and Jamie Kale, Chris (Pepper) Vale, and many many others.\n"
				+ "Aloha guys and thank you for your support!\n\nIcons courtesy of www.glyphicons.com"
				);
		
		y += 28;
		textArea.setBounds(50, y, 359, 88);
		getContentPane().add(textArea);
		
		// The version text is read once, when the dialog is built.
		JLabel lblVersion = new JLabel("Version: " + Version.getBuildVersionString());
		lblVersion.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
		y += 77;
		lblVersion.setBounds(50, y, 289, 16);
		getContentPane().add(lblVersion);
		
		JTextArea txtrCopyright = new JTextArea();
		txtrCopyright.setAlignmentX(Component.CENTER_ALIGNMENT);
		txtrCopyright.setWrapStyleWord(true);
		txtrCopyright.setText(COPYRIGHT_TEXT);
		txtrCopyright.setOpaque(false);
		txtrCopyright.setLineWrap(true);
		txtrCopyright.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
		txtrCopyright.setEditable(false);
		y += 30;
		txtrCopyright.setBounds(50, y, 289, 16);
		getContentPane().add(txtrCopyright);

		
	}
}
