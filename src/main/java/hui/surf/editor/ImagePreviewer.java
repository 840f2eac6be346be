package hui.surf.editor;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * This Image Previewer allows FileChoosers to preview image files.
 */

public class ImagePreviewer extends JComponent implements PropertyChangeListener {

	ImageIcon thumbnail = null;
	File file = null;

	public ImagePreviewer(JFileChooser fileChooser) {
		setPreferredSize(new Dimension(250, 100));
		fileChooser.addPropertyChangeListener(this);
	}

	/**
	 * Loads the image from file
	 */
	public void loadImage() {
		if (file == null) {
			thumbnail = null;
			return;
		}
		ImageIcon tmpIcon = new ImageIcon(file.getPath());
		if (tmpIcon == null)
			return;
		if (tmpIcon.getIconWidth() > 240) {
			thumbnail = new ImageIcon(tmpIcon.getImage().getScaledInstance(240, -1, Image.SCALE_DEFAULT));
		} else { // no need to miniaturize
			thumbnail = tmpIcon;
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		boolean update = false;
		String prop = e.getPropertyName();

		// If the directory has changed, don't show an image.
		if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(prop)) {
			file = null;
			update = true;

			// If a file became selected, find out which one.
		} else if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop)) {
			file = (File) e.getNewValue();
			update = true;
		}

		// Update the preview accordingly.
		if (update) {
			thumbnail = null;
			if (isShowing()) {
				loadImage();
				repaint();
			}
		}
	}

	protected void paintComponent(Graphics g) {
		if (thumbnail == null) {
			loadImage();
		}
		if (thumbnail != null) {
			int x = getWidth() / 2 - thumbnail.getIconWidth() / 2;
			int y = getHeight() / 2 - thumbnail.getIconHeight() / 2;

			if (y < 0) {
				y = 0;
			}

			if (x < 5) {
				x = 5;
			}
			thumbnail.paintIcon(this, g, x, y);
		}
	}
}
