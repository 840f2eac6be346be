/*
 * Builds a file chooser that lists only board files, using an extension it reads from
 * FileTypesManager, and adds a second filter for library files when the caller asks for one. The
 * last directory the user approved in an open or save dialog is written to the user Preferences
 * node for this package. Each new chooser starts in that directory if one was saved. chooseBoard
 * and chooseMultipleBoards both go through the overridden showOpenDialog, so every approved choice
 * updates it.
 */
package hui.surf.swing;

import hui.surf.io.FileTypes;
import hui.surf.io.FileTypesManager;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * A JFileChooser that has been configured with a filename filter for BRD
 * files and remembers the last directory access.
 *
 */
public class BoardFileChooser extends JFileChooser
{
	/**
	 * Key under which the absolute path of the last approved directory is kept; the node is shared
	 * by every instance.
	 */
	private final static String PREF_LAST_DIR = "LAST_DIR";
	private final static Preferences mPreferences = 
		Preferences.userNodeForPackage(BoardFileChooser.class);
	
	private String brdExt;
	private String brxExt;
	
	public BoardFileChooser(String title, boolean chooseLibrary)
	{
		brdExt = FileTypesManager.getFormatExtension(FileTypes.AKUBRD);
		brxExt = FileTypesManager.getFormatExtension(FileTypes.AKUBRX);
		
		setDialogTitle(title);
		setFileSelectionMode(FILES_ONLY);
		
		FileFilter brdFilter = new FileFilter()
		{
			public boolean accept(File file)
			{
				// Directories pass so the user can still navigate; the extension check is a
				// case-sensitive suffix test on the file name.
				return file.isDirectory() || file.getName().endsWith(brdExt);
			}

			@Override
			public String getDescription()
			{
				return brdExt + " files";
			}
		};
		addChoosableFileFilter(brdFilter);
		
		if (chooseLibrary) {
			addChoosableFileFilter(new FileFilter()
			{
				public boolean accept(File file)
				{
					return file.isDirectory() || file.getName().endsWith(brxExt);
				}
		
				public String getDescription()
				{
					return brxExt + " files";
				}
			});
		}
		
		// This is set after both filters are added, so board files are shown first even when the
		// library filter exists.
		setFileFilter(brdFilter);
		
		if (lastDirectorySaved()) {
			setCurrentDirectory(getLastDirectory());
		}
	}

	public File chooseBoard(Component parent)
	{
		if (showOpenDialog(parent) == APPROVE_OPTION) {
			return getSelectedFile();
		} 
		return null;
	}
	
	public File[] chooseMultipleBoards(Component parent)
	{
		// Multi-selection stays on for any later call on this same chooser.
		setMultiSelectionEnabled(true);
		if (showOpenDialog(parent) == APPROVE_OPTION) {
			return getSelectedFiles();
		} 
		return null;
	}
	
	@Override
	public int showOpenDialog(Component parent) throws HeadlessException
	{
		int retVal = super.showOpenDialog(parent);
		if (retVal == APPROVE_OPTION) {
			saveDirectory(getSelectedFile().getParentFile());
		}
		return retVal;
	}
	
	@Override
	public int showSaveDialog(Component parent) throws HeadlessException
	{
		int retVal = super.showSaveDialog(parent);
		if (retVal == APPROVE_OPTION) {
			saveDirectory(getSelectedFile().getParentFile());
		}
		return retVal;
	}
	
	private boolean lastDirectorySaved()
	{
		return mPreferences.get(PREF_LAST_DIR, null) != null;
	}
	
	private File getLastDirectory()
	{
		String dirPath = mPreferences.get(PREF_LAST_DIR, null);
		if (dirPath == null) {
			return null;
		}
		
		return new File(dirPath);
	}
	
	private void saveDirectory(File directory)
	{
		mPreferences.put(PREF_LAST_DIR, directory.getAbsolutePath());
	}
}
