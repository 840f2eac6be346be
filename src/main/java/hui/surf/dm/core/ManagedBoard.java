package hui.surf.dm.core;

import hui.surf.board.BoardShape;

import java.io.File;
import java.util.Date;

/**
 * A board file listed by the Board Manager, with the names and dimensions read from it.
 * A file that could not be read as a board keeps empty names and zero dimensions.
 */
public class ManagedBoard {

	private final File mFile;
	private final Date mLastModified;

	private String mShaperName = "";
	private String mRiderName = "";
	private String mModelName = "";

	// in cm
	private double mLength = 0;
	private double mWidth = 0;
	private double mThickness = 0;

	/**
	 * @param file the board file
	 * @param board the board read from the file, or null if it could not be read
	 */
	public ManagedBoard(File file, BoardShape board) {
		mFile = file;
		mLastModified = new Date(file.lastModified());
		if (board != null) {
			mShaperName = nonNull(board.getAuthor());
			mRiderName = nonNull(board.getRider());
			mModelName = nonNull(board.getModelName());
			mLength = board.getLength();
			mWidth = board.getWidth();
			mThickness = board.getThickness();
		}
	}

	private static String nonNull(String s) {
		return (s == null) ? "" : s;
	}

	public File getFile() {
		return mFile;
	}

	public String getFilename() {
		return mFile.getName();
	}

	public String getShaperName() {
		return mShaperName;
	}

	public String getRiderName() {
		return mRiderName;
	}

	public String getModelName() {
		return mModelName;
	}

	public double getLength() {
		return mLength;
	}

	public double getWidth() {
		return mWidth;
	}

	public double getThickness() {
		return mThickness;
	}

	public Date getLastModifiedDate() {
		return mLastModified;
	}

	/**
	 * @return always null: boards are not uploaded anywhere
	 */
	public Date getLastUploadedDate() {
		return null;
	}

	/**
	 * @return the file name with its extension replaced by ext
	 */
	public String getSendableName(String ext) {
		String name = getFilename();
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		return name + "." + ext;
	}

	/**
	 * A managed board equals another managed board or a File when they name the same file.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof ManagedBoard) {
			return mFile.equals(((ManagedBoard) o).mFile);
		}
		if (o instanceof File) {
			return mFile.equals(o);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return mFile.hashCode();
	}
}
