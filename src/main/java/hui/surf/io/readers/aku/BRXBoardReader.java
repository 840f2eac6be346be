/*
 * Opens a password-protected board by asking for a password in a dialog, then passing it with the
 * stream to BoardIO.readBoardFile and storing it on the resulting shape.
 */
package hui.surf.io.readers.aku;

import hui.surf.board.BadBoardException;
import hui.surf.board.BoardIO;
import hui.surf.board.BoardShape;
import hui.surf.core.Aku;
import hui.surf.io.readers.BoardReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.swing.JOptionPane;

public class BRXBoardReader extends BoardReader {

    public BoardShape read(InputStream is) throws IOException {
        BoardShape shape = null;
        String title = "Enter the password";

        String pw = JOptionPane.showInputDialog(Aku.frame, title, "Open BRX", JOptionPane.WARNING_MESSAGE);

        // Cancelling the dialog yields null, so nothing is read and null is returned.
        if (pw != null) {
            pw = pw.trim();
            pw = pw.toLowerCase();
            // A password of " Abc " becomes "abc" followed by the fixed suffix, and the shape
            // keeps that combined form.
            pw += "ukadrib";

            try {
                shape = BoardIO.readBoardFile(is, pw);
                shape.setPassword(pw);
            } catch (BadBoardException | IOException e) {
                // a wrong key fails the cipher's padding check, other read errors go on
                if (e instanceof IOException && !(e.getCause() instanceof GeneralSecurityException))
                    throw (IOException) e;
                String error = "Password incorrect";

                Aku.frame.setUserMessage(error, true);
            }
        }

        return shape;
    }

}
