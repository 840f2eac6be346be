/*
 * Shows a splash image on the frame's current panel, then clears it after DURATION milliseconds.
 * show sets the image and repaints at once, and a timer task later sets the image to null and
 * repaints again.
 */
package hui.surf.editor;

import java.awt.Image;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;

public class StartupImage {
	
    ShaperFrame2 frame;
  static final int DURATION = 3000;

	public void show(ShaperFrame2 initialFrame) {
		ClassLoader cl = this.getClass().getClassLoader();
		Image singlePixel = new ImageIcon(cl.getResource("images/splash.png")).getImage();

		initialFrame.setSplashImage(singlePixel);
		initialFrame.getShaper().getCurrentPanel().repaint();
		
		// Remove the splash image after DURATION milliseconds.
		Timer t = new Timer();
		t.schedule(new TimerTask() {
			public void run() {
				// Drop the image and repaint with the real board
                initialFrame.setSplashImage(null);
                initialFrame.getShaper().getCurrentPanel().repaint();
                t.cancel();
			}
		}, DURATION);
	}
}
