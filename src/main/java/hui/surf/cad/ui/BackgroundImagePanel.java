/*
 * Transparent panel that paints an image loaded from the classpath, stretched to its full size,
 * behind its child components.
 */
package hui.surf.cad.ui;

import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

class BackgroundImagePanel extends JPanel {
    Image image;
    public BackgroundImagePanel(String imageResource) {
        setOpaque(false);
        try {
            ClassLoader cl = getClass().getClassLoader();
            URL url = cl.getResource(imageResource);
            ImageIcon ii = new ImageIcon(url);
            image = ii.getImage();
        } catch (Exception e) {
        }
    }
    /**
     * The image can be drawn first because the panel is not opaque, so super.paintComponent does
     * not paint over it. An image that failed to load is skipped.
     */
    protected void paintComponent(Graphics g) {
        if (image != null) {
            g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
        }
        super.paintComponent(g);
    }
}
