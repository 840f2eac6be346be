/*
 * Loads the native libraries for the running platform and sets the keyboard shortcut mask.
 * loadNativeLibraries hands Platform.execute a callback whose methods each pick a list resource,
 * such as windows64.libs for 64-bit Windows. load reads that resource through Aku.loader, one
 * library path per line; if the resource is missing, it falls back to fixed Windows path lists.
 * Each path is loaded with System.load only when the file exists. Failures are logged rather than
 * thrown, so startup continues with whatever loaded.
 */
package hui.surf.core;

import co.pelviria.platform.Platform;
import co.pelviria.platform.PlatformExecuter;

import java.awt.event.InputEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import java.util.Vector;
import java.util.logging.Level;

import javax.media.opengl.GLProfile;

import org.apache.commons.io.IOUtils;

public class	AkuPlatformLoader
{
	/**
	 * Lines starting with this marker after trimming are skipped, so indented comment lines are
	 * ignored too.
	 */
	public static final String 		COMMENT = "#";

public static void main(String[] args)
{
	System.out.println("AkuPlatformLoader test");
	final GLProfile	profile = GLProfile.getDefault();
	assert profile != null;
	AkuPlatformLoader.loadNativeLibraries();
}

private static void load(String name)
{
	// Paths are loaded in the order they appear in the list.
	Vector<String> libraries = new Vector<String>();
	
	try
	{
		InputStream is = Aku.loader.getResourceAsStream(name);
		if (is != null)
		{
			Aku.log.info("Reading dynamic library list from : " + name);
	
			Scanner in = new Scanner(is);
			
			while(in.hasNextLine())
			{
				String line = in.nextLine();
				// Trimming comes first, so whitespace-only lines fall to the length check and are
				// dropped.
				line = line.trim();
				if (line.startsWith(COMMENT))
				{
					continue;
				}
				if (line.length() > 0)
				{
					libraries.add(line);
				}
			}
		
			in.close();
			is.close();
		}
		else
		{
			Aku.log.warning("Unable to read dynamic libary list from resource file \"" + name + "\"");
			// Only windows32.libs and windows64.libs have built-in lists; any other name gives an
			// empty list, so nothing is loaded.
			libraries = predefinedDynamicLibraryList(name);
		}
	}
	catch(IOException io)
	{
		// Paths already read before the exception stay in the list and are still loaded below.
		Aku.log.warning("Unable to open resource file listing required dynamic libraries: " + name);
	}
	
	for(String lib : libraries)
	{
		AkuPlatformLoader.loadLibrary(lib);
	}
}

	/**
	 * Returns fixed absolute DLL paths for the two Windows list names, or an empty list with a
	 * warning for any other name.
	 */
	private static Vector<String> predefinedDynamicLibraryList(String name)
	{
		Vector<String> libraries = new Vector<String>();
		
		if (name.equals("windows32.libs"))
		{
			String libs[] =
			{
				"C:\\Program Files (x86)\\Aku Shaper\\windows-i586\\gluegen-rt.dll",
				"C:\\Program Files (x86)\\Aku Shaper\\windows-i586\\jogl_cg.dll",
				"C:\\Program Files (x86)\\Aku Shaper\\windows-i586\\jogl_desktop.dll",
				"C:\\Program Files (x86)\\Aku Shaper\\windows-i586\\jogl_mobile.dll",
				"C:\\Program Files (x86)\\Aku Shaper\\windows-i586\\nativewindow_awt.dll",
				"C:\\Program Files (x86)\\Aku Shaper\\windows-i586\\nativewindow_win32.dll",
				"C:\\Program Files (x86)\\Aku Shaper\\windows-i586\\newt.dll",
				"C:\\Program Files (x86)\\Aku Shaper\\windows-i586\\soft_oal.dll",
			};
			for(String lib : libs) libraries.add(lib); 
		}
		else if (name.equals("windows64.libs"))
		{
			String libs[] =
			{ 
				"C:\\Program Files (x86)\\Aku Shaper\\windows-amd64\\gluegen-rt.dll",
				"C:\\Program Files (x86)\\Aku Shaper\\windows-amd64\\jogl_cg.dll",
				"C:\\Program Files (x86)\\Aku Shaper\\windows-amd64\\jogl_desktop.dll",
				"C:\\Program Files (x86)\\Aku Shaper\\windows-amd64\\jogl_mobile.dll",
				"C:\\Program Files (x86)\\Aku Shaper\\windows-amd64\\nativewindow_awt.dll",
				"C:\\Program Files (x86)\\Aku Shaper\\windows-amd64\\nativewindow_win32.dll",
				"C:\\Program Files (x86)\\Aku Shaper\\windows-amd64\\newt.dll",
				"C:\\Program Files (x86)\\Aku Shaper\\windows-amd64\\soft_oal.dll",
			};
			for(String lib : libs) libraries.add(lib); 
		}
		else
		{
			Aku.log.warning("Unable to load libraries: " + "Unrecognized dyanmic library list name : \"" + name + "\"");
		}
		
		return libraries;
	}

	private static void loadLibrary(String library)
	{
		File file = new File(library);
		
		// A missing file is only logged as a warning, so the remaining libraries in the list are
		// still tried.
		if (file.exists())
		{
			try
			{
				System.load(file.getAbsolutePath());
				Aku.log.info("Loaded library: " + file.getAbsolutePath());
			}
			catch(UnsatisfiedLinkError error)
			{
				Aku.log.log(Level.SEVERE , "Unable to load native library: " + file.getAbsolutePath(), error);
			}
		}
		else
		{
			Aku.log.warning("Cannot locate dyanmic load library : " + file);
		}
	}

	/**
	 * Copies a library resource into the Aku.lib folder under the resource's own file name, then
	 * loads it. An existing copy is reused without being copied again.
	 */
	private	static void loadLibraryFromResourceFile(String resource)
	{
		Aku.log.fine("Loading resource library : " + resource);

		File	libraryResource = new File(resource);
		File    target 			= new File(Aku.lib, libraryResource.getName());
		if (!target.exists())
		{
			try
			{
				InputStream resourceInput = Aku.getResourceAsStream(resource);
				if (resourceInput != null)
				{
					FileOutputStream lib = null;
					try
					{
						lib = new FileOutputStream(target);
						IOUtils.copy(resourceInput, lib);
					}
					finally
					{
						IOUtils.closeQuietly(resourceInput);
						IOUtils.closeQuietly(lib);
					}
				}
				else
				{
					Aku.log.severe("Unable to open library resource: " + resource);
				}
			}
			catch(IOException io)
			{
				Aku.log.severe("Unable to copy library: " + resource + " to " + target.getAbsolutePath());
				// Removes a partly written copy so that a later run copies it again instead of
				// loading a truncated file.
				target.delete();
			}
		}
		
		// Checked again because the copy above may have failed or the resource may have been
		// missing.
		if (target.exists())
		{
			try
			{
				Aku.log.info("Loading " + target.getAbsolutePath());
				System.load(target.getAbsolutePath());
			}
			catch(UnsatisfiedLinkError error)
			{
				Aku.log.log(Level.SEVERE , "Unable to load native library: " + target.getAbsolutePath(), error);
			}
		}
	}
	
	public static void	initialize()
	{
		initializeKeyboard();
	}
	
	private static void initializeKeyboard()
	{
		// Command on Mac, Control on all other platforms.
		Aku.SHORTCUT_MASK = Platform.isMac() ? InputEvent.META_MASK : InputEvent.CTRL_MASK;
	}

	private static void loadNativeLibraries()
	{
		
		// Each callback maps a platform to the name of its list resource; an unsupported system is
		// only logged.
		PlatformExecuter execute = new PlatformExecuter()
		{
			@Override
			public void unknown(String name, String version, String arcchitecture)
			{
				Aku.log.severe("System is not supported");
			}

			@Override
			public void mac(String arch)
			{
				AkuPlatformLoader.load("mac.libs");
			}

			@Override
			public void windows32(String arch)
			{
				AkuPlatformLoader.load("windows32.libs");
			}

			@Override
			public void windows64(String arch)
			{
				AkuPlatformLoader.load("windows64.libs");
			}

			@Override
			public void linux32(String arch)
			{
				AkuPlatformLoader.load("linux32.libs");
			}

			@Override
			public void linux64(String arch)
			{
				AkuPlatformLoader.load("linux64.libs");
			}
		};
		
		Aku.log.info("System identified as " + Platform.summary());
		
		System.getProperty("sun.arch.data.model");
		System.getProperty("os.arch");
		
		Platform.execute(execute);
	}

}
