/*
 * Forwards OS X open-file and quit events to the main frame.
 */
package hui.surf.platform;

import com.apple.eawt.AppEvent;
import com.apple.eawt.Application;
import com.apple.eawt.OpenFilesHandler;
import com.apple.eawt.QuitHandler;
import com.apple.eawt.QuitResponse;

import hui.surf.core.Aku;

import java.io.File;

/**
 * Performs platform-specific tasks for OS X.
 */
@Deprecated
public class MacPlatformManager implements PlatformManager {

  @Override
  public void initialize() {
    Application appl = Application.getApplication();
    appl.setOpenFileHandler(new OpenFilesHandler() {
      @Override
      public void openFiles(AppEvent.OpenFilesEvent e) {
        // Only the first file in the event is opened, and any others are ignored.
        File f = (File) e.getFiles().get(0);
        if (f != null) {
          Aku.frame.open(f);
        }
      }
    });

    appl.setQuitHandler(new QuitHandler() {
      @Override
      public void handleQuitRequestWith(AppEvent.QuitEvent event, QuitResponse response) {
        // The quit is cancelled when the frame's quit call returns false, so the application keeps
        // running.
        if (!Aku.frame.quit()) {
          response.cancelQuit();
        }
      }
    });
  }
}
