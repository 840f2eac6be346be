package hui.surf.editor;

/**
 * The current Version of the Surf Editor.
 * <p>
 * You can chose between Three Version Versioning Strings:
 * <ul>
 * <li> {@link #getVersionString} is the Version({@link #MAJOR}.{@link #MINOR}.{@link #PATCH})
 * formatted into a String.
 * <li>{@link #getBuildVersionString} appends the {@link #BUILD} number to the Version.
 * <li> {@link #getBuildVersionDateString} appends the {@link #BUILD_DATE} to the Version.
 * </ul>
 * <p>
 * All three also append a <code>'-'</code> at the end if the Version is a private version
 * of the Surf Editor, i.e. if {@link #NAME} is not empty.
 */
public final class Version {

	private static final int MAJOR = 2;
	private static final int MINOR = 2;
	private static final int PATCH = 8;
	private static final int BUILD = 2;

	private static final String BUILD_DATE = "26 April 2015";
	private static final String NAME = ""; // empty for a public release

	public static String getVersionString() {
		String ver = String.format("%d.%d.%d", MAJOR, MINOR, PATCH);
		if (Version.isPrivate())
			ver += '-';
		return ver;
	}

	public static String getBuildVersionString() {
		// %03d pads the build number to at least three digits, so 2 prints as 002, while 1234
		// would print in full.
		String ver = String.format("%d.%d.%d.%03d", MAJOR, MINOR, PATCH, BUILD);
		if (Version.isPrivate())
			ver += '-';
		return ver;
	}

	public static String getBuildVersionDateString() {
		// The date follows four spaces and a label, so the trailing '-' of a private build lands
		// after the date, not after the number.
		String ver = String.format("%d.%d.%d.%03d    Build Date: %s", MAJOR, MINOR, PATCH, BUILD, BUILD_DATE);
		if (Version.isPrivate())
			ver += '-';
		return ver;
	}

	public static boolean isPrivate() {
		return !NAME.isEmpty();
	}

}
