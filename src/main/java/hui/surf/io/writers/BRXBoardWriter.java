/*
 * Writes a password-protected BRX board. It asks for a password over the main frame, normalizes
 * it, sets a security level on the shape and hands both to BoardIO. Cancelling the dialog writes
 * nothing.
 */
package hui.surf.io.writers;

import hui.surf.board.BoardIO;
import hui.surf.board.BoardShape;
import hui.surf.core.Aku;

import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JOptionPane;

public class BRXBoardWriter extends BoardWriter {
	
	public void write(BoardShape shape, OutputStream stream)
	throws IOException, UnsupportedBoardFormatException {
		// ask user for building a encrypted file
		String password = JOptionPane.showInputDialog(Aku.frame,
							"Give a password", "Create BRX",
							JOptionPane.WARNING_MESSAGE);
		
		if (password == null) {
			// user cancel
			return;
		}
		// Surrounding spaces are dropped, the text is lowercased and a fixed suffix is appended,
		// so " Key " becomes "keyukadrib".
		password = password.trim().toLowerCase();
		password += "ukadrib";
		// min security level
		int securityLevel = 4;
		try {
			shape.setSecurityLevel(securityLevel);
			BoardIO.writeBoardFile(shape, stream, password);
		} catch(IOException e) {
			Aku.log.warning("IO error in making brx file: " + e.getMessage());
			Aku.frame.setUserWarning("IO Error. Unable to make brx file.");
		}
	}

}
