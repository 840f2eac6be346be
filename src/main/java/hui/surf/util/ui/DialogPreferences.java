/*
 * Holds constants for a PDF export dialog and helpers that size and place windows. Screen-relative
 * sizes take a fraction of the screen width, then set the height to that width divided by the
 * golden ratio, rounded down. One overload also raises each side to a given minimum. show places a
 * dialog over its owner before making it visible.
 */
package hui.surf.util.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class DialogPreferences {

	public static final double PHI = 1.61803;
	public static final String ADOBE_PDF_FILTER_DESCRIPTION = "Adobe PDF";
	public static final String EXPORT_PDF_DIALOG_TITLE = "Export PDF";
	public static final String PDF_FILE_EXTENSION = ".pdf";
	public static final String PDF_SUFFIX = "_pdf";
	public static int PDF_DIALOG_WIDTH = 800;
	public static int PDF_DIALOG_HEIGHT = 400;
	/**
	 * Default share of the screen used by the no-argument sizing methods.
	 */
	private static double WIDE_DIALOG_PCT_OF_SCREEN = 0.75;
	
	public static Rectangle getLoginDialogBounds(){
		// Fixed pixel bounds that are not scaled to the screen.
		return new Rectangle(6,274,344,78);
	}
		
	public static void show(JDialog dialog, Component owner) {
		// Placement comes first because setVisible on a modal dialog does not return until the
		// dialog closes.
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
	}

	public static double goldenRatio() {
		return PHI;
	}
	

	public static String getAdobePdfFilterDescription() {
		return ADOBE_PDF_FILTER_DESCRIPTION;
	}

	public static String getPdfFileExtension() {
		return PDF_FILE_EXTENSION;
	}

	public static String getPdfFileBaseNameSuffix() {
		return PDF_SUFFIX;
	}
	
	public static Dimension setGoldenMeanHeightFromWidth(Dimension rect){
		double width = rect.width;
		// The input height is ignored: a width of 1280 gives 1280 / 1.61803 ≈ 791.08, floored to
		// 791. A new Dimension is returned and rect is left unchanged.
		double heightRaw = width / PHI;
		heightRaw = Math.floor(heightRaw); // "take the floor()"
		int w = (int)Math.round(width);
		int h = (int)Math.round(heightRaw);
		return new Dimension(w,h);
	}
	
	public static Dimension getExportPDFDialogDimensions(){
		return getExportPDFDialogDimensions(WIDE_DIALOG_PCT_OF_SCREEN);
	}
	
	public static Dimension getExportPDFDialogDimensions(double pct){
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		// On a 1920x1080 screen at 0.75 this gives 1440x810. The height is then replaced by
		// floor(1440 / 1.61803) = 889.
		int pdfWdth = (int)(pct * size.width);
		int pdfHght = (int)(pct * size.height);
		Dimension dim = new Dimension(pdfWdth, pdfHght);
		Dimension rect = setGoldenMeanHeightFromWidth(dim);
		return rect;
	}
	
	public static void centerFrame(JFrame frame){
		// Pins the minimum size to the frame's current size, so the user cannot shrink the frame
		// below it.
		frame.setMinimumSize(new Dimension(frame.getWidth(), frame.getHeight()));
		// null, center in screen
		frame.setLocationRelativeTo(null);	
	}

	public static Dimension getExportWindowDialogDimensions(double pct) {
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		int A = (int)(pct * size.width);
		int B = (int)(pct * size.height);
		Dimension dim = new Dimension(A,B);
		Dimension rect = setGoldenMeanHeightFromWidth(dim);
		return rect;
	}

	public static Dimension getExportWindowDialogDimensions(Dimension size,	double pct) {
		
		Dimension w = getExportWindowDialogDimensions(pct);
		// Each side is raised separately and the height is not recomputed, so a minimum of
		// 1600x600 against 1440x889 yields 1600x889.
		if (w.width < size.width){
			w.width = size.width;
		}
		if (w.height < size.height){
			w.height = size.height;
		}
		return w;
	}

	public static Dimension getExportWindowDialogDimensions() {
		return getExportWindowDialogDimensions(WIDE_DIALOG_PCT_OF_SCREEN);
	}

	public static String getExportPDFDialogTitle() {
		return EXPORT_PDF_DIALOG_TITLE;
	}	
	
}
