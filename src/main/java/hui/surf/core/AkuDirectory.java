/*
 * Works out where the support folders live (the Aku directory, the AkuShaper home directory and
 * its library directory, at indexes 0, 1 and 2 of an AkuLocations list) and moves an older
 * AkuShaper home there. setupAkuDirectories drives the work. It takes the target list for the
 * operating system code, or the custom list given to the constructor, and a source list built
 * under the user home. It first proves the target folders can be written. If the target has no
 * license file and every source folder is readable, it asks the user, copies the source home into
 * the target home and removes the old license, readme, library and log files. Every getter and
 * builder shares the index order 0, 1, 2.
 */
package hui.surf.core;

import co.pelviria.platform.Platform;

import hui.surf.util.FileUtilities;
import hui.surf.util.ui.AkuMessages;

import java.io.File;
import java.util.Vector;

import javax.swing.JOptionPane;

public class	AkuDirectory
{
	/**
	 * Labels for the move confirmation dialog; the Confirm option is placed first so that its
	 * index, 0, matches JOptionPane.YES_OPTION.
	 */
	private static final String	CONFIRM_DIAlOG_TITLE			= "Confirm";
	private static final String	CANCEL_BUTTON_TEXT			= "Cancel";
	private static final String	CONFIRM_BUTTON_TEXT			= "Confirm";
		
	/**
	 * Dialog title used when the target folders cannot be written.
	 */
	public static final String	MOVING_SUPPORT_DIRECTORY_ERROR = "Error moving support directory";
	
	/**
	 * Folder names joined onto the user home to form the Aku and AkuShaper folders for each
	 * platform.
	 */
	public static final String 	ALL_OS_AKU_DIRECTORY = "AkuShaper";
	public static final String 	OSX_AKU_DIRECTORY =  "Library/Application Support/Aku";
	public static final String 	WIN_AKU_DIRECTORY =  "AkuShaper";
	public static final String 	LINUX_AKU_DIRECTORY =  "AkuShaper";
	public static final String 	OSX_AKU_SHAPER_DIRECTORY =  "AKUshaper";
	/**
	 * Finder index file; it is left out of the copy and does not stop an OS X home folder from
	 * counting as empty.
	 */
	public static final String	OSX_DIR_INDEX = ".DS_Store";
	/**
	 * Passed to the directory copy, with the Finder index name, as files to ignore.
	 */
	public static final String 	LOCK_SUFFIX = ".lck";
	/**
	 * A prefix match, so any file in the old home whose name starts with this text, such as
	 * akushaper.log.1, is deleted with the logs.
	 */
	public static final String 	LOG_FILE_PREFIX = "akushaper.log";
	public static final String 	LICENSE_FILE = "akushaper.license";
	public static final String 	AKU_LIBRARY_DIR = "lib";
	/**
	 * Name of the library folder placed inside the AkuShaper home to make the third location.
	 */
	public static final String 	AKU_HOME_DIR = "lib";
	public static final String	README = "README";

	/**
	 * Added once to the end of the createLocations message whenever at least one folder could not
	 * be made.
	 */
	public static String MKDIRS_ERROR = "Ensure folder path elements are writable";

	/**
	 * Positions of the three folders within an AkuLocations list, matching the get(0), get(1) and
	 * get(2) calls in the getters below.
	 */
	private static final int 	AKU_HOME = 0;
	private static final int 	AKU_SHAPER_HOME = 1;
	private static final int 	AKU_SHAPER_LIB = 2;
		
	/**
	 * When set, localizeDirectoryLocations returns this list for every operating system code.
	 */
	private AkuLocations		custom = null;
	
	/**
	 * Shows the move confirmation dialog with fixed paths and prints whether Confirm was chosen.
	 */
	public static void main(String args[])
	{
		File FROM = new File("From/Dir");
		File TO = new File("To/Dir");

		Object options[] = { CONFIRM_BUTTON_TEXT, CANCEL_BUTTON_TEXT };

		String title = "Confirm Move of the AkuShaper support folder";

		int confirm =  JOptionPane.showOptionDialog(null, AkuMessages.msg(-5, FROM.toString(), TO.toString()), CONFIRM_DIAlOG_TITLE,  JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options,options[0]);

		boolean confirmedMove = confirm == JOptionPane.YES_OPTION;
		System.out.println("Move = " + confirmedMove);

	}


	public					AkuDirectory()
	{
	}
	
	public					AkuDirectory(AkuLocations custom)
	{
		this.custom = custom;
	}
	
	/**
	 * Stops at the first folder that is missing or cannot be read and returns false; an empty list
	 * returns true.
	 */
	public boolean 			confirmLocationsExistAndAreReadable(AkuLocations locations)
	{
		boolean ok = true;
		int size = locations.size();
		
		for(int i = 0; i < size; ++i)
		{
			File location = locations.get(i);
			if (!location.exists()	|| !location.canRead())
			{
				ok = false;
				break;
			}
		}
		return ok;
	}

	/**
	 * Returns the first problem message from FileUtilities, or null when all folders pass. Folders
	 * that are missing are created with mkdirs to prove they can be made, then removed again.
	 */
	public String 			confirmLocationsExistAndAreWritable(AkuLocations locations)
	{
		StringBuffer errors = new StringBuffer();
		Vector<File> toBeCreated = new Vector<File>();
		int size = locations.size();
		for(int i = 0; i < size; ++i)
		{
			File location = locations.get(i);
			String canBeWritten = FileUtilities.canBeWrittenOrCreated(location);
			if (canBeWritten != null)
			{
				errors.append(canBeWritten);
				// Only the first failure is reported; later folders are not checked or created.
				break;
			}
			if (!location.exists())
			{
				location.mkdirs();
				// Inserting at the front reverses the order. With ~/AkuShaper and ~/AkuShaper/lib
				// both missing, the list becomes [lib, AkuShaper], so the child is deleted before
				// its parent, which must be empty for File.delete to succeed.
				toBeCreated.add(0, location);
			}
		}
		
		// Remove the test folders again, deepest first
		for(File delete : toBeCreated)
		{
			delete.delete();
		}
		
		return errors.length() > 0 ? errors.toString() : null;
	}
	
	
	/*-- createLocations
	 * 	Ensure that the supplied locations exist, and if they dont, create them
	 *  if they cant be built for some reason, return an error message, otherwise return
	 *  null
	 *  
	 */
	public String 			createLocations(AkuLocations locations)
	{
		StringBuffer errors = new StringBuffer();
		int size = locations.size();
		for(int i = 0; i < size; ++i)
		{
			File location = locations.get(i);
			if (!location.exists())
			{
				boolean built = location.mkdirs();
				if (!built)
				{
					errors.append("Error creating folder \"" + location + "\"");
				}
			}
		}
		// The length is taken before MKDIRS_ERROR is added, so the null check reflects only folder
		// failures. Messages are joined with no separator.
		int appended = errors.length();
		if (appended > 0) errors.append(MKDIRS_ERROR);
		return appended > 0 ? errors.toString() : null;
	}
	
	public File				getAkuDirectory(AkuLocations locations)
	{
		// ArrayList.get throws IndexOutOfBoundsException if the list has no entries.
		return FileUtilities.cloneFile(locations.get(0));
	}
	
	public File				getAkuShaperHomeDirectory(AkuLocations locations)
	{
		// Index 1 is the AkuShaper home; the license, readme and logs live here.
		return FileUtilities.cloneFile(locations.get(1));
	}
	
	public File				getAkuShaperLibraryDirectory(AkuLocations locations)
	{
		// Index 2 is the library folder, which removeOldLicenseFiles deletes as a whole tree.
		return FileUtilities.cloneFile(locations.get(2));
	}
	
	/*-- getAkuShaperLicense ---------------------------------------------------------------------------------==
	 * Location of the AkuShaper license file in the AkuShaper home directory.
	 */
	public File 			getAkuShaperLicense(AkuLocations locations) 
	{
		File akuShapterHomeDirectory = getAkuShaperHomeDirectory(locations);
		return new File(akuShapterHomeDirectory, LICENSE_FILE);
	}

	
	/*-- getAkuShaperReadme ---------------------------------------------------------------------------------==
	 * Location of the README file in the AkuShaper home directory.
	 */
	public File 			getAkuShaperReadme(AkuLocations locations) 
	{
		File akuShapterHomeDirectory = getAkuShaperHomeDirectory(locations);
		return new File(akuShapterHomeDirectory, README);
	}

	public boolean    		hasLicense(AkuLocations locations) 
	{
		// True only if the license file exists in the AkuShaper home of the given list.
		return getAkuShaperLicense(locations).exists();
	}
	
	public  boolean		isIOS()
	{
		// Reports false in every case, so getOS never returns IOS_OS.
		return false;
	}
	
	public  boolean		isLinux()
	{
		return Platform.isLinux();
	}

	public  boolean		isOSX()
	{
		return Platform.isMac();
	}

	public  boolean		isWindows()
	{
		return Platform.isWindows();
	}
	
	/**
	 * Builds the user-home layout. With a user home of /home/kai the list is [/home/kai,
	 * /home/kai/AkuShaper, /home/kai/AkuShaper/lib]. It also serves as the source list for the
	 * move.
	 */
	public AkuLocations	localizeAllOsLocations()
	{
		AkuLocations locations = new AkuLocations();
		String	userHome = System.getProperty("user.home");

		locations.add(new File(userHome));
		locations.add(new File(userHome, ALL_OS_AKU_DIRECTORY));
		// Reads index 1 from the list being built, so it must follow the two adds above.
		locations.add(new File(getAkuShaperHomeDirectory(locations), AKU_HOME_DIR));
		return locations;
	}

	/*-- getOS ---------------------------------------------------------------------------------==
	 * Identifies the running operating system.
	 */
	public int				getOS()
	{
		// The checks run in order and the first match wins. The detected name is printed to
		// standard output.
		int os = UNKNOWN_OS;
		if (isOSX())
		{
			os = OSX_OS;
			System.out.println("Operating System is OSX.");
		}
		else if (isIOS())
		{
			System.out.println("Operating System is IOS.");
			os = IOS_OS;
		}
		else if (isWindows())
		{
			System.out.println("Operating System is Windows.");
			os = WINDOWS_OS;
		}
		else if (isLinux())
		{
			System.out.println("Operating System is Linux.");
			os = LINUX_OS;
		}
		else
		{
			System.out.println("Operating System is UNKNOWN.");
		}
		
		return os;
	}

	/*-- localizeDirectoryLocations ---------------------------------------------------------------------------------==
	 * Custom locations if given, otherwise the locations for the operating system.
	 */
	public AkuLocations			localizeDirectoryLocations(int os)
	{
		AkuLocations locations = null;
		
		// A custom list takes precedence over the os argument entirely.
		if (this.custom != null)
		{
			locations = this.custom;
		}
		else
		{
			switch(os)
			{
			case OSX_OS:
				locations = localizeOSXLocations();
				break;
				
			case IOS_OS:
				break;
				
			case WINDOWS_OS:
				locations = localizeWindowsLocations();
				break;
				
			case LINUX_OS:
				locations = localizeLinuxLocations();
				break;
				
			case UNKNOWN_OS:
			default:
				// Codes without their own layout fall back to the user-home layout.
				locations = localizeAllOsLocations();
				break;
			}
		}
		return locations;
	}

	public AkuLocations			localizeIOSLocations()
	{
		return localizeAllOsLocations();
	}

	public AkuLocations			localizeLinuxLocations()
	{
		return localizeAllOsLocations();
	}

	public AkuLocations			localizeOSXLocations()
	{
		// Index 0 is the shared Aku support folder, and the AkuShaper home sits inside it.
		AkuLocations locations = new AkuLocations();
		
		File	userHome = new File(System.getProperty("user.home"));
		File	akuSupportFolder = new File(userHome,  OSX_AKU_DIRECTORY); // ~/Library/Application Support/Aku 
		
		locations.add(akuSupportFolder); //  ~/Library/Application Support/Aku
		locations.add(new File(akuSupportFolder, OSX_AKU_SHAPER_DIRECTORY)); //  ~/Library/Application Support/Aku/AKUshaper

		locations.add(new File(getAkuShaperHomeDirectory(locations), AKU_HOME_DIR)); // .../AKUshaper/lib 
		return locations;
	}
	
	public AkuLocations			localizeWindowsLocations()
	{
		// With a user home of C:\Users\kai this gives [C:\Users\kai\AkuShaper, the same folder,
		// C:\Users\kai\AkuShaper\lib].
		AkuLocations locations = new AkuLocations();
		
		File	userHome = new File(System.getProperty("user.home"));
		File	akuSupportFolder = new File(userHome,  WIN_AKU_DIRECTORY); // ~/AkuShaper 
		
		locations.add(akuSupportFolder);
		locations.add(akuSupportFolder);// Windows: Aku and AkuShaper home are the same folder

		locations.add(new File(getAkuShaperHomeDirectory(locations), AKU_HOME_DIR)); // .../AkuShaper/lib 
		return locations;
	}
	
	/*--   moveAkuShaperHomeToNewLocation ---------------------------------------------------------------------------------==
	 * Copies the AkuShaper home directory from the source to the target locations.
	 * @param targetLocations
	 * @param sourceLocations
	 * @param deleteOldLicenses remove the old license files after a successful copy
	 */
	private boolean moveAkuShaperHomeToNewLocation( AkuLocations targetLocations, AkuLocations sourceLocations, boolean deleteOldLicenses)
	{
		// Only the AkuShaper home, index 1, is copied. The Aku directory, index 0, is created
		// first so that the copy has a parent to write into.
		File sourceShaperLicenseDirectory = getAkuShaperHomeDirectory(sourceLocations);
		File targetShaperLicenseDirectory = getAkuShaperHomeDirectory(targetLocations);
		boolean status = false;
		
		File targetDirectory = getAkuDirectory(targetLocations);
		// Records whether this call made the Aku directory, so a failed copy removes only a folder
		// this call created and never one the user already had.
		boolean built = false;
		if (!targetDirectory.exists())
		{
			built = targetDirectory.mkdirs();
		}
		
		String ignoredFiles[] = { LOCK_SUFFIX, OSX_DIR_INDEX };
		// If mkdirs failed, nothing is copied and status stays false.
		if (targetDirectory.exists())
		{
			boolean preserve = false;
			System.out.println("Copying AkuShaper license directory: " + sourceShaperLicenseDirectory + " to " + targetShaperLicenseDirectory);
			status = FileUtilities.copyDirectory(sourceShaperLicenseDirectory, targetShaperLicenseDirectory, ignoredFiles, preserve, false); 
			if (!status)
			{
				if (built) FileUtilities.removeDirectory(targetDirectory);
			}
			else if (deleteOldLicenses)
			{
				// Old files are removed only after the copy reports success.
				removeOldLicenseFiles(sourceLocations);
			}
		}
		return status;
	}
	
	/*-- notifyUserOfError ---------------------------------------------------------------------------------==
	 * Notify any errors that might have occurred
	 * @param error
	 */
	public void			 notifyUserOfError (String title, String error)
	{
		// Modal dialog with no parent window; it blocks until dismissed.
		JOptionPane.showMessageDialog(null, error, title, JOptionPane.ERROR_MESSAGE);
	}

	/*-- removeOldLicenseFiles ---------------------------------------------------------------------------------==
	 * Removes the library, license, readme and log files from the old AkuShaper home directory,
	 * and the directory itself if it is left empty.
	 * @param sourceLocations
	 */
	private void removeOldLicenseFiles(AkuLocations sourceLocations)
	{
		// Deletes the library tree, license and readme first, then the log files, and finally
		// lists the folder again to decide whether it is now empty.
		File homeDirectory = getAkuShaperHomeDirectory(sourceLocations);
		if(true)
		{
			
			//  Aku Shaper License and Readme
			FileUtilities.removeDirectory(getAkuShaperLibraryDirectory(sourceLocations));
			getAkuShaperLicense(sourceLocations).delete();
			getAkuShaperReadme(sourceLocations).delete();

			for(File logFile : homeDirectory.listFiles())
			{
				if (logFile.getName().startsWith(LOG_FILE_PREFIX))
				{
					logFile.delete();
				}
			}
			
			// The listing is taken again because the deletions above changed the folder's
			// contents.
			File files[] = homeDirectory.listFiles();
			
			// On OS X a lone Finder index file is deleted so the folder can count as empty.
			if (isOSX() && (files.length == 1) && files[0].getName().equals(OSX_DIR_INDEX))
			{
				files[0].delete();
				files = homeDirectory.listFiles();
			}
			// The home folder is removed only when nothing else remains in it.
			if (files.length == 0)	homeDirectory.delete();
		}
	}

	/*-- setupAkuDirectories ---------------------------------------------------------------------------------==
	 * Checks that the support folder can be written and, if it has no license yet,
	 * offers to move the old AkuShaper home directory there.
	 */
	public boolean		setupAkuDirectories(int operatingSystem)
	{
		// Returns true when the target already holds a license, or when some source folder is
		// missing or unreadable so there is nothing to move. Returns false on a write error, a
		// declined move or a failed copy.
		boolean deleteSourceDirectoies = true;
		boolean status = true;
		AkuLocations	targetLocations = localizeDirectoryLocations(operatingSystem);
		AkuLocations	sourceLocations = localizeAllOsLocations();
		// Runs before the license check, so a target that cannot be written stops the setup with
		// an error dialog.
		String error = confirmLocationsExistAndAreWritable(targetLocations);
		if (error != null)
		{
			status = false;
			notifyUserOfError(MOVING_SUPPORT_DIRECTORY_ERROR, error);
		}
		else if (!hasLicense(targetLocations))
		{
			if (	confirmLocationsExistAndAreReadable(sourceLocations)	)
			{
				// No need to move to the same location. Havent identified a simple way of doing this yet..
				// So just confirm the move if we happen to notice that its needed.
				boolean confirmedMove = userConfirmMove(getAkuShaperHomeDirectory(sourceLocations), getAkuShaperHomeDirectory(targetLocations));
				if (confirmedMove)
				{
					status = moveAkuShaperHomeToNewLocation(targetLocations, sourceLocations, deleteSourceDirectoies);
					System.out.println("Completed moving AkuShaper license directory: Status = " + status);
				}
				else status = false;
			}

		}
		return status;
	}

	/*-- userConfirmDelete ---------------------------------------------------------------------------------=
	 * Asks the user whether to delete the old license and logs.
	 * @param from
	 */
	public boolean userConfirmDelete(File from)
	{
		String title = "Confirm Deletion of the old AkuShaper licenses";
		String question = "Delete AkuShaper license and logs from directory " + from + " ?";
		// Only the Yes button gives true; No or closing the dialog gives false.
		boolean delete =JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(null, question, title, JOptionPane.YES_NO_OPTION);
		return delete;
	}
	
	/*-- userConfirmMove ---------------------------------------------------------------------------------=
	 * Asks the user whether to move the support folder.
	 * @param from
	 * @param to
	 */
	public boolean userConfirmMove(File from, File to)
	{
		Object options[] = { CONFIRM_BUTTON_TEXT, CANCEL_BUTTON_TEXT };

		// showOptionDialog returns the index of the chosen option. Confirm is index 0, which
		// equals YES_OPTION, so only Confirm gives true; Cancel (1) or closing the dialog (-1)
		// give false.
		int confirm =  JOptionPane.showOptionDialog(null, AkuMessages.msg(-5, from.toString(), to.toString()), CONFIRM_DIAlOG_TITLE,  JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
		return confirm == JOptionPane.YES_OPTION;
	
	}

	/**
	 * Codes returned by getOS and switched on in localizeDirectoryLocations.
	 */
	public static final int UNKNOWN_OS  = 0;
	public static final int OSX_OS		= 1;
	public static final int IOS_OS		= 2;
	public static final int WINDOWS_OS	= 3;
	public static final int LINUX_OS	= 4;

}
