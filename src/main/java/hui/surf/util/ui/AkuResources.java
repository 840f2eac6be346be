/*
 * Loads bundled icon images from the classpath by integer ID. getImageIcon maps the ID to a path
 * under images/ and wraps that resource in an ImageIcon, and getIcon returns its AWT Image. An
 * unknown ID logs a warning and yields null, so getIcon then throws NullPointerException.
 */
package hui.surf.util.ui;

import hui.surf.core.Aku;

import java.awt.Image;

import javax.swing.ImageIcon;

public class AkuResources {
	public static final int YOU_TUBE_ICON = 1000;
	public static final int AKU_BIRD_ICON = 1001;
	public static final int AKU_BIRD_64_ICON = 1002;
	public static final int AKU_BIRD_16_ICON = 1003;
	public static final int AKU_BIRD_32_ICON = 1004;
	public static final int AKU_BIRD_128_ICON = 1005;
	public static final int AKU_BIRD_256_ICON = 1006;
	public static final int AKU_BIRD_512_ICON = 1007;
	public static final int AKU_BIRD_64_64_ICON = 1008;
	
	public static ImageIcon getImageIcon(int iconID){
		ImageIcon imgIcon = null;
		// Paths given to a ClassLoader are resolved from the classpath root, which is why they
		// have no leading slash.
		ClassLoader cl = AkuResources.class.getClassLoader();
		switch(iconID){
		case YOU_TUBE_ICON:
			imgIcon = new ImageIcon(cl.getResource("images/youtube.png"));
			break;
		case AKU_BIRD_ICON:
			// AKU_BIRD_ICON and AKU_BIRD_64_ICON load the same 64-pixel image.
			imgIcon = new ImageIcon(cl.getResource("images/TheBird64.png"));
			break;		
		case AKU_BIRD_16_ICON:
			imgIcon = new ImageIcon(cl.getResource("images/TheBird16.png"));
			break;		
		case AKU_BIRD_32_ICON:
			imgIcon = new ImageIcon(cl.getResource("images/TheBird32.png"));
			break;		
		case AKU_BIRD_64_ICON:
			imgIcon = new ImageIcon(cl.getResource("images/TheBird64.png"));
			break;		
		case AKU_BIRD_128_ICON:
			imgIcon = new ImageIcon(cl.getResource("images/TheBird128.png"));
			break;		
		case AKU_BIRD_256_ICON:
			imgIcon = new ImageIcon(cl.getResource("images/TheBird256.png"));
			break;		
		case AKU_BIRD_512_ICON:
			imgIcon = new ImageIcon(cl.getResource("images/TheBird512.png"));
			break;	
		case AKU_BIRD_64_64_ICON:
			imgIcon = new ImageIcon(cl.getResource("images/akubird_64_64.gif"));
			break;
		default:
			Aku.log.warning("AkuResources::getImageIcon:: Can't find iconID: " + iconID);
			break;
		}	
		return imgIcon;
	}
	
	public static Image getIcon(int iconID){
		// This dereference has no null check, so an unmatched ID fails here.
		return getImageIcon(iconID).getImage();
	}
}
