/*
 * Shows the log file in a scrollable dialog. Its text reads "Loading..." until load() replaces it
 * with the file contents or an error note.
 */
package hui.surf.logging;

import hui.surf.core.Aku;

import java.io.FileNotFoundException;
import java.util.Scanner;
import java.util.logging.Level;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LogViewer extends JDialog {
  private JTextArea textarea;

  public LogViewer() {
    textarea = new JTextArea("Loading...");
    add(new JScrollPane(textarea));
    setSize(940, 600);
  }

  /**
   * Loads the contents of the log file into the viewer.
   */
  public void load() {
    String log;
    try (Scanner reader = new Scanner(Aku.getLogfile())) {
      // The end-of-input delimiter makes next() return the whole file as one token.
      reader.useDelimiter("\\Z");
      log = reader.next();
    }
    catch (FileNotFoundException e) {
      // A missing file is logged, and its message is shown in place of the contents.
      Aku.log.log(Level.SEVERE, e.getMessage(), e);
      log = "Unable to read log.\n\n" + e.getMessage();
    }

    textarea.setText(log);
  }
}
