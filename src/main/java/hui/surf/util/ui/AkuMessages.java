/*
 * Maps integer message codes to user-facing text through four msg overloads, chosen by what else
 * is passed: nothing, one detail string, two paths, or two integers that fill %1 and %2
 * placeholders. Each overload switches only over its own subset of codes and returns "Unknown
 * Error" for any other. A code therefore has to go to the overload that handles it. Tooltip texts
 * are HTML with <br> breaks, while other messages use the platform line separator.
 */
package hui.surf.util.ui;

public class AkuMessages {
	/**
	 * The two positive codes match the error numbers quoted in their messages; all the other codes
	 * are distinct negative values.
	 */
	public static final int NEED_BOARD_OPEN = 96734;
	public static final int ERR_BOARD_FILE_SAVE = 187;
	public static final int STL_UNITS_ARBITRARY = -1;
	public static final int ERR_IO_SAVE = -2;
	public static final int UNSUPPORTED_CURVE_TYPE = -3;
	public static final int FILE_SAVED = -4;
	public static final int MOVE_LICENSE_DIR = -5;
	public static final int UPGRADE_LICENSE_PLAN = -6;
	public static final int QUERY_OVERWRITE_FILE = -7;
	public static final int UNSUPPORTED_BOARD_FORMAT = -8;
	public static final int TOOLPATH_PREVIEW_UPGRADE = -9;
	public static final int BOARD_SLIDER_PCT_TOOLTIP = -10;
	public static final int ANGEL_WING_ANGLE_TOOLTIP = -11;
	public static final int ANGEL_WING_DISTANCE_TOOLTIP = -12;
	public static final int ANGEL_WING_SAFETY_TOOLTIP = -13;
	/**
	 * Taken from the line.separator system property, so breaks in plain-text messages follow the
	 * platform.
	 */
	public static final String NL = System.getProperty("line.separator");
	/**
	 * Seven spaces placed before each directory path in the license-move message.
	 */
	public static final String INDENT = "       ";
	

	/**
	 * Codes handled only by the other overloads, such as ERR_IO_SAVE, fall through here to
	 * "Unknown Error".
	 */
	public static String msg(int code) {
		String msg = "Unknown Error";
		String br = "<br>";
		String html = "<html>";
		String htmlEnd = "</html>";
		switch (code) {
		case NEED_BOARD_OPEN: {
			msg = "Error 96734. You need have a board open.";
			break;
		}
		case ERR_BOARD_FILE_SAVE: {
			msg = "Error 187. File Not Saved. There is something wrong with your file.";
			break;
		}
		case STL_UNITS_ARBITRARY: {
			msg = "Warning: STL file units are arbitrary!";
			break;
		}
		case FILE_SAVED: {
			msg = "File Saved";
			break;
		}
		case QUERY_OVERWRITE_FILE: {
			msg = "File already exists. Overwrite?";
			break;
		}
		case TOOLPATH_PREVIEW_UPGRADE: {
			msg = "Sorry, previews are only available for Heavyweights and Factories. "
					+ NL + "Please upgrade if you'd like to preview cutting paths in the bay.";
			break;
		}
		case UNSUPPORTED_BOARD_FORMAT: {
			msg = "Unsupported Board File Format. " + NL + NL + " Please pick another file.";
			break;
		}
		case BOARD_SLIDER_PCT_TOOLTIP: {
			msg = "Move board along it\'s long axis when in Camera mode";
			break;
		}
		case ANGEL_WING_ANGLE_TOOLTIP: {
			// Swing renders text that begins with <html> as HTML. The %1 and %2 markers stay
			// literal unless the two-integer overload fills them.
			msg = html +
					"The angle in degrees in which the Angel Wing will start. " + br +
					"Only applies when the check boxes are checked. " + br +
					"The lower the number the higher the wing is on the board or more foam on the wing. "	+ br +
					"Lower numbers are safer. The range is between %1 and %2 degrees. " 	+ br +
					"Recommended value to start is 70 degrees." +
					htmlEnd;
			break;
		}
		case ANGEL_WING_DISTANCE_TOOLTIP: {
			msg = html +
					"This is the distance from nose and tail to the end of the Angel Wing." + br +
					" Only applies when the check boxes are checked. " + br +
					"Range is between %1 and %2 mm. Recommended value to start is 110 mm." +
					htmlEnd;
			break;
		}
		case ANGEL_WING_SAFETY_TOOLTIP: {
			msg = html +
					"Only applies when the check box(s) is not checked above or in " + br +
					"other words there won't be any angel wings on the board. " + br +
					"This is the angle in which the cutter stops at the bottom of the bottom rail. " + br +
					"Range is between %1 and %2 degrees." +
					htmlEnd;
			break;
		}
		} // end switch
		return msg;
	}
	
	public static String msg(int msgCode, String detail){
		String msg = "Unknown Error";
		switch(msgCode){
		case UNSUPPORTED_CURVE_TYPE:{
			// The detail follows the colon with no space between them.
			msg = "Unsupported export curve type:" + detail; 
			break;
		}
		case ERR_IO_SAVE:{
			msg = "IO error in saving: " + detail;
			break;
		}
		case UPGRADE_LICENSE_PLAN:{
			msg = "Please upgrade to use " + detail;
			break;
		}
		} // end switch
		return msg;
	}
	
	/**
	 * Only MOVE_LICENSE_DIR is handled; the two paths are shown indented on separate lines, old
	 * location first.
	 */
	public static String msg(int msgCode, String path, String newPath){
		String msg = "Unknown Error";
		switch(msgCode){
		case MOVE_LICENSE_DIR:{
			StringBuilder sb = new StringBuilder();
			// Each NL appended ends a line, so the extra pair here leaves two blank lines.
			sb.append("This version of AkuShaper requires a cleanup of the license directory." + NL);
			sb.append(NL + NL);
			sb.append("We HIGHLY RECOMMEND you confirm the move. None of your design files will be affected." + NL);
			sb.append(NL);
			sb.append("Moving your AkuShaper directory:" + NL);
			sb.append(INDENT + path + NL);
			sb.append("to " + NL);
			sb.append(INDENT + newPath);
			msg = sb.toString();
			break;
		}
		} // end switch
		return msg;
	}

	public static String msg(int msgCode, int diameter1, int diameter2) {
		// Every %1 and %2 is replaced, so msg(ANGEL_WING_DISTANCE_TOOLTIP, 50, 150) reads "Range
		// is between 50 and 150 mm". A text without markers comes back unchanged.
		return msg(msgCode).replace("%1", Integer.toString(diameter1)).
				replace("%2", Integer.toString(diameter2));
	}

}
