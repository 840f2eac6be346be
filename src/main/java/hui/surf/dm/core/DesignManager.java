package hui.surf.dm.core;

import hui.surf.board.BoardIO;
import hui.surf.board.BoardShape;
import hui.surf.board.ConcurrentBoardIO;
import hui.surf.core.Aku;
import hui.surf.core.Enabled;
import hui.surf.dm.ui.DesignManagerFrame;
import hui.surf.editor.IBoardEditor;
import hui.surf.io.AkuBrdFilenameFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Logger;

/**
 * The Board Manager's model: the board files of the managed directory (and optionally its
 * subfolders), read into ManagedBoards, and the jobs done on them. The managed directory, the
 * filter and the subfolder choice are kept in the preferences.
 */
public class DesignManager {

	private static final String PREF_MANAGED_DIR = "designManagerDir";
	private static final String PREF_FILTER = "designManagerFilter";
	private static final String PREF_INCLUDE_SUBFOLDERS = "designManagerIncludeSubfolders";

	private final IBoardEditor mEditor;
	private final DesignManagerFrame mFrame;
	private final Logger mLogger;

	private String mManagedDir;

	// the boards read, by file, in the order of the listing; replaced as a whole on each load
	private Map<File, ManagedBoard> mBoards = new LinkedHashMap<File, ManagedBoard>();

	public DesignManager(IBoardEditor editor, DesignManagerFrame frame, Logger logger) {
		mEditor = editor;
		mFrame = frame;
		mLogger = logger;
		mManagedDir = Aku.prefs.get(PREF_MANAGED_DIR, "");
	}

	public IBoardEditor getBoardEditor() {
		return mEditor;
	}

	public String getManagedDir() {
		return mManagedDir;
	}

	public File getManagedDirFile() {
		return new File(mManagedDir);
	}

	/**
	 * Sets the managed directory and forgets the boards read from the previous one.
	 *
	 * @param dir the directory
	 * @param loadBoards if true, the boards of the directory are read now
	 * @param remember if true, the directory is stored in the preferences
	 */
	public void setManagedDir(String dir, boolean loadBoards, boolean remember) {
		mManagedDir = dir;
		synchronized (this) {
			mBoards = new LinkedHashMap<File, ManagedBoard>();
		}
		if (remember) {
			Aku.prefs.put(PREF_MANAGED_DIR, dir);
		}
		if (loadBoards) {
			loadManagedBoards(false);
		}
	}

	public boolean includeSubfolders() {
		return Aku.prefs.getBoolean(PREF_INCLUDE_SUBFOLDERS, false);
	}

	public void setIncludeSubfolders(boolean include) {
		Aku.prefs.putBoolean(PREF_INCLUDE_SUBFOLDERS, include);
	}

	/**
	 * @return the last filter given to getFilteredManagedBoards
	 */
	public String getFilter() {
		return Aku.prefs.get(PREF_FILTER, "");
	}

	/**
	 * Returns the boards whose shaper, rider, model or file name contains the filter, ignoring case,
	 * and remembers the filter.
	 *
	 * @param filter the text to look for; all boards if empty
	 */
	public List<ManagedBoard> getFilteredManagedBoards(String filter) {
		if (filter == null) {
			filter = "";
		}
		Aku.prefs.put(PREF_FILTER, filter);
		String f = filter.toLowerCase();
		List<ManagedBoard> result = new ArrayList<ManagedBoard>();
		for (ManagedBoard mb : getManagedBoards()) {
			if (mb.getShaperName().toLowerCase().contains(f) || mb.getRiderName().toLowerCase().contains(f)
					|| mb.getModelName().toLowerCase().contains(f) || mb.getFilename().toLowerCase().contains(f)) {
				result.add(mb);
			}
		}
		return result;
	}

	private synchronized List<ManagedBoard> getManagedBoards() {
		return new ArrayList<ManagedBoard>(mBoards.values());
	}

	/**
	 * Reads all board files of the managed directory.
	 *
	 * @param showProgress if true, the progress is shown in the frame's status bar and logged
	 */
	public void loadManagedBoards(boolean showProgress) {
		File[] files = listBoardFiles();
		Map<File, ManagedBoard> boards = new LinkedHashMap<File, ManagedBoard>();
		for (ManagedBoard mb : readBoards(files, showProgress)) {
			boards.put(mb.getFile(), mb);
		}
		synchronized (this) {
			mBoards = boards;
		}
	}

	/**
	 * Reads the board files of the managed directory that are new or changed since they were last
	 * read, and forgets the boards whose files are gone.
	 *
	 * @param showProgress if true, the progress is shown in the frame's status bar and logged
	 */
	public void loadChangedManagedBoards(boolean showProgress) {
		File[] files = listBoardFiles();
		Map<File, ManagedBoard> known;
		synchronized (this) {
			known = mBoards;
		}
		List<File> changed = new ArrayList<File>();
		for (File file : files) {
			ManagedBoard mb = known.get(file);
			if (mb == null || mb.getLastModifiedDate().getTime() != file.lastModified()) {
				changed.add(file);
			}
		}
		Map<File, ManagedBoard> reread = new LinkedHashMap<File, ManagedBoard>();
		for (ManagedBoard mb : readBoards(changed.toArray(new File[0]), showProgress)) {
			reread.put(mb.getFile(), mb);
		}
		Map<File, ManagedBoard> boards = new LinkedHashMap<File, ManagedBoard>();
		for (File file : files) {
			ManagedBoard mb = reread.get(file);
			boards.put(file, (mb != null) ? mb : known.get(file));
		}
		synchronized (this) {
			mBoards = boards;
		}
	}

	private List<ManagedBoard> readBoards(File[] files, boolean showProgress) {
		if (showProgress) {
			mFrame.flashStatus("Reading " + files.length + " board(s)...");
		}
		if (Enabled.CONCURRENT_DESIGN_MANAGER_LOADING) {
			return new ConcurrentBoardIO().readManagedBoards(files, showProgress);
		}
		List<ManagedBoard> boards = new ArrayList<ManagedBoard>(files.length);
		for (int i = 0; i < files.length; i++) {
			if (showProgress) {
				mFrame.flashStatus("Reading board " + (i + 1) + " of " + files.length);
			}
			boards.add(ConcurrentBoardIO.readManagedBoard(files[i], showProgress));
		}
		return boards;
	}

	/**
	 * @return the board files of the managed directory, and of its subfolders if they are included,
	 * sorted by path
	 */
	private File[] listBoardFiles() {
		List<File> files = new ArrayList<File>();
		if (mManagedDir != null && mManagedDir.length() > 0) {
			listBoardFiles(getManagedDirFile(), includeSubfolders(), new AkuBrdFilenameFilter(), files);
		}
		File[] result = files.toArray(new File[0]);
		Arrays.sort(result);
		return result;
	}

	private void listBoardFiles(File dir, boolean recurse, AkuBrdFilenameFilter filter, List<File> files) {
		File[] entries = dir.listFiles();
		if (entries == null) {
			mLogger.warning("Unable to list the directory " + dir.getAbsolutePath());
			return;
		}
		for (File entry : entries) {
			if (entry.isDirectory()) {
				if (recurse) {
					listBoardFiles(entry, true, filter, files);
				}
			} else if (filter.accept(dir, entry.getName())) {
				files.add(entry);
			}
		}
	}

	/**
	 * Opens the board in the editor.
	 *
	 * @return true if the editor opened it
	 */
	public boolean openBoard(ManagedBoard board) {
		boolean opened = mEditor.open(board.getFile());
		if (opened) {
			mEditor.bringToFront();
		}
		return opened;
	}

	/**
	 * Deletes the board's file.
	 */
	public void deleteBoard(ManagedBoard board) {
		File file = board.getFile();
		if (file.delete()) {
			synchronized (this) {
				mBoards.remove(file);
			}
			mLogger.info("Deleted " + file.getAbsolutePath());
		} else {
			mLogger.warning("Unable to delete " + file.getAbsolutePath());
		}
	}

	/**
	 * Writes the shaper, rider and model name of info into the board's file; a null field leaves
	 * that name unchanged.
	 */
	public void setBoardInfo(ManagedBoard board, BoardInfo info) {
		if (info.shaper == null && info.rider == null && info.modelName == null) {
			return;
		}
		File file = board.getFile();
		try {
			BoardShape shape = BoardIO.readBoardFile(file);
			if (info.shaper != null) {
				shape.setAuthor(info.shaper);
			}
			if (info.rider != null) {
				shape.setRider(info.rider);
			}
			if (info.modelName != null) {
				shape.setModelName(info.modelName);
			}
			BoardIO.writeBoardFile(shape, file);
			mLogger.info("Board info written to " + file.getAbsolutePath());
		} catch (Exception e) {
			Aku.trace(e, "Unable to write the board info to " + file.getAbsolutePath());
			mFrame.flashStatus("Unable to write " + file.getName());
		}
		reread(file);
	}

	private void reread(File file) {
		ManagedBoard mb = ConcurrentBoardIO.readManagedBoard(file, false);
		synchronized (this) {
			if (mBoards.containsKey(file)) {
				mBoards.put(file, mb);
			}
		}
	}

	/**
	 * Writes a PDF of the board's info page beside the board file.
	 */
	public void createPDF(ManagedBoard board) {
		BoardShape shape = BoardIO.safeReadBoardFile(board.getFile());
		if (shape == null) {
			mFrame.flashStatus("Unable to read " + board.getFilename());
			return;
		}
		File pdf = new File(board.getFile().getParentFile(), board.getSendableName("pdf"));
		mEditor.printToPDFFile(shape, pdf);
		mFrame.flashStatus("Created " + pdf.getAbsolutePath());
	}

	/**
	 * Writes a copy of the board, in the current board file format, to target.
	 */
	public boolean createSendable(File target, ManagedBoard board) {
		try {
			BoardIO.writeBoardFile(BoardIO.readBoardFile(board.getFile()), target);
			return true;
		} catch (Exception e) {
			Aku.trace(e, "Unable to write " + target.getAbsolutePath());
			mFrame.flashStatus("Unable to write " + target.getName());
			return false;
		}
	}

	/**
	 * The editor has saved file: if it is a managed board, it is read again.
	 */
	public void savePerformed(File file) {
		reread(file);
	}

	public SortedSet<String> getShaperDict() {
		SortedSet<String> names = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		for (ManagedBoard mb : getManagedBoards()) {
			addName(names, mb.getShaperName());
		}
		return names;
	}

	public SortedSet<String> getRiderDict() {
		SortedSet<String> names = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		for (ManagedBoard mb : getManagedBoards()) {
			addName(names, mb.getRiderName());
		}
		return names;
	}

	public SortedSet<String> getModelDict() {
		SortedSet<String> names = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		for (ManagedBoard mb : getManagedBoards()) {
			addName(names, mb.getModelName());
		}
		return names;
	}

	private static void addName(SortedSet<String> names, String name) {
		if (name.trim().length() > 0) {
			names.add(name);
		}
	}
}
