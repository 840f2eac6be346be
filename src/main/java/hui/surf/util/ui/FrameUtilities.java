/*
 * Reads OS name, version and architecture from system properties to detect macOS releases, and
 * sizes and centres the startup frame. The frame is scaled down uniformly to fit the screen. On
 * 10.7 and 10.8 it is shrunk a further 15 pixels per side. Centring last pins the minimum size to
 * whatever size the frame then has.
 */
package hui.surf.util.ui;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;

public class FrameUtilities {

	/**
	 * Prefixes compared against os.version with startsWith, so "10.7" also matches "10.7.5".
	 */
	public static String OSX_LEOPARD = "10.5";
	public static String OSX_SNOW_LEOPARD = "10.6";
	public static String OSX_LION = "10.7";
	public static String OSX_MOUNTAIN_LION = "10.8";
	public static String OSX_MAVERICSK = "10.9";
	

	public static String OSX_NAME = "OS X";
	
	public static void centerFrame(JFrame frame){
		frame.setMinimumSize(new Dimension(frame.getWidth(), frame.getHeight()));
		// null, center in screen
		frame.setLocationRelativeTo(null);	
	}
	
	public static String getArch(){
		// Each property read defaults to an empty string, so a missing os.name makes isOSX false.
		String arch = System.getProperty("os.arch", "");
		return arch;
	}
	
	public static String getOS(){
		String os = System.getProperty("os.name","");
		return os;
	}
	
	public static String getVersion(){
		String version = System.getProperty("os.version", "");
		return version;
	}
	
	public static boolean isOSX(){
		return getOS().contains(OSX_NAME);
	}
	
	public static boolean isOSXLion(){
		return isOSXVersion(OSX_LION);
	}
	
	public static boolean isOSXMavericks(){
		return isOSXVersion(OSX_MAVERICSK);
	}
	
	public static boolean isOSXMountainLion(){
		return isOSXVersion(OSX_MOUNTAIN_LION);
	}
	
	public static boolean isOSXVersion(String version){
		boolean isVer = false;
		if(isOSX()){
			String ver = getVersion();
			isVer = ver.startsWith(version);
		}
		return isVer;
	}
	
	private static int rescale(int wh, double scale){
		// Truncates toward zero: 1000 at 0.8 gives 800.
		return Double.valueOf(wh * scale).intValue();
	}
	
	public static void setStartupShaperFrameDimensions(JFrame frame, int w, int h, int border, int tab){
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		double scrW = screen.getWidth();
		double scrH = screen.getHeight();
		
		// shrink to fit the screen, keeping the aspect ratio
		double rW = scrW / w;
		double rH = scrH / h;
		// The smaller ratio keeps the aspect: 1600x1200 on a 1440x900 screen gives ratios 0.9 and
		// 0.75, so the frame becomes 1200x900. A ratio of 1 or more leaves the size unchanged.
		double rMin = rW < rH ? rW : rH;
				
		if (rMin < 1){
			Double scaledW = w * rMin;
			Double scaledH = h * rMin;
			w = rescale(w,rMin);
			h = rescale(h,rMin);
		}
		
		frame.setSize(w, h);
		
		// Lion and Mountain Lion get a smaller frame and minimum size
		if(FrameUtilities.isOSXLion()){
			lionBugFix(frame,w,h);
		}else if (FrameUtilities.isOSXMountainLion()){
			lionBugFix(frame,w,h);
		}else if (FrameUtilities.isOSXMavericks()){
		}
		
		FrameUtilities.centerFrame(frame);
		
		boolean isDefault = JFrame.isDefaultLookAndFeelDecorated();
	}

	private static void lionBugFix(JFrame frame, int w, int h) {
		// resize appropriately
		int lW = rescale(w,0.80);
		int lH = rescale(h,0.80);
		// Sets the minimum to 80% of each side, then takes 15 pixels off the width and the height.
		frame.setMinimumSize(new Dimension(lW,lH));
		int bW = 15;
		frame.setSize(w - bW, h - bW);
	}
	
}
