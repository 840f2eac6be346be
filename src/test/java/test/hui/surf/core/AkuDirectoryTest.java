package test.hui.surf.core;

import hui.surf.core.AkuDirectory;
import hui.surf.core.AkuLocations;
import hui.surf.editor.ShaperFrame2;
import hui.surf.util.FileUtilities;

import java.io.File;

import javax.swing.UnsupportedLookAndFeelException;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class AkuDirectoryTest {
	
	public static AkuDirectory akuDirectory;
	public static String AKUDIR = "AkuShaper";
	public static String AKULIB = "lib";
	public static File userHome = null;
	
	@BeforeClass
	public static void setUp() {		
		akuDirectory = new AkuDirectory();
		userHome  = new File(System.getProperty("user.home"));
	}

	@AfterClass
	public static void tearDown() {
	}

	
	/** Verify the Home and lib directories for all operating systems, and that they exist and are writable.
	 */
	@Test
	public final void testShapeHomeAndLibForAllOperatingSystems() {
		File expectedHome = new File(System.getProperty("user.home"), AKUDIR);
		AkuLocations locations = akuDirectory.localizeAllOsLocations();
		File akuShaperHomeDirectory = akuDirectory.getAkuShaperHomeDirectory(locations);
		Assert.assertNotNull(akuShaperHomeDirectory);
		Assert.assertTrue(expectedHome.equals(akuShaperHomeDirectory));
		//
		File expectedLibrary = new File(expectedHome, AKULIB);
		File akuShaperLibraryDirectory = akuDirectory.getAkuShaperLibraryDirectory(locations);
		Assert.assertNotNull(akuShaperLibraryDirectory);
		Assert.assertTrue(expectedLibrary.equals(akuShaperLibraryDirectory));
		Assert.assertTrue(akuDirectory.confirmLocationsExistAndAreWritable(locations)==null);
	}
	
	/** Sets up the AkuShaper directories where none exist, then removes them again.
	 */
	@Test
	public final void testExistingInstallation() {
		int os = akuDirectory.getOS();
		AkuLocations locations = akuDirectory.localizeDirectoryLocations(os);
		File akuDirectory =  this.akuDirectory.getAkuDirectory(locations);
		File akuShaperHomeDirectory =  this.akuDirectory.getAkuShaperHomeDirectory(locations);
		File akuShaperLibraryDirectory =  this.akuDirectory.getAkuShaperLibraryDirectory(locations);
		Assert.assertFalse(akuDirectory.exists());
		Assert.assertFalse(akuShaperHomeDirectory.exists());
		Assert.assertFalse(akuShaperLibraryDirectory.exists());		
		this.akuDirectory.setupAkuDirectories(os);
		Assert.assertTrue(akuDirectory.exists());
		Assert.assertTrue(akuShaperHomeDirectory.exists());
		Assert.assertTrue(akuShaperLibraryDirectory.exists());
		// restore to initial conditions
		if (akuDirectory.exists()) {
			FileUtilities.removeDirectory(akuDirectory);
		}
		Assert.assertFalse(akuDirectory.exists());
		Assert.assertFalse(akuShaperHomeDirectory.exists());
		Assert.assertFalse(akuShaperLibraryDirectory.exists());
	}
	
	/** No ~/AkuShaper to start - creates the directories.
	 * 
	 * MUST BE RUN ON A CLEAN SYSTEM.  You have been warned. 
	 */
	@Test
	public final void testNewInstallation() {
		int os = akuDirectory.getOS();
		// first save any existing ~/AkuShaper contents to a temporary directory.
		File tmpDir = new File(System.getProperty("java.io.tmpdir"));
		File tmpAkuShaperDir = new File(tmpDir, AKUDIR);
		tmpAkuShaperDir.mkdirs();
		File homeAkuShaperDir = new File(System.getProperty("user.home"), AKUDIR);
		Assert.assertTrue(FileUtilities.copyDirectory(homeAkuShaperDir, tmpAkuShaperDir, true));
		FileUtilities.removeDirectory(homeAkuShaperDir);
		// set up the directories
		AkuLocations locations = akuDirectory.localizeDirectoryLocations(os);
		File akuDirectory =  this.akuDirectory.getAkuDirectory(locations);
		File akuShaperHomeDirectory =  this.akuDirectory.getAkuShaperHomeDirectory(locations);
		File akuShaperLibraryDirectory =  this.akuDirectory.getAkuShaperLibraryDirectory(locations);
		Assert.assertTrue(this.akuDirectory.setupAkuDirectories(os));
		Assert.assertTrue(akuDirectory.exists());
		Assert.assertTrue(akuShaperHomeDirectory.exists());
		Assert.assertTrue(akuShaperLibraryDirectory.exists());
		// copy the saved ~/AkuShaper contents back in place
		Assert.assertTrue(FileUtilities.copyDirectory(tmpAkuShaperDir, homeAkuShaperDir, false));
		FileUtilities.removeDirectory(akuDirectory);
		FileUtilities.removeDirectory(tmpAkuShaperDir);
	}
	
	/** Installation when the user's HOME directory is write protected.
	 *  We initialize the test use locations so that the AkuShaper directory starts in ~/ZED
	 *  and confirm that the setup fails.
	 */
	@Test
	public final void testWriteProtectedNewInstallation() {
		AkuLocations locations = new AkuLocations();
		File  homeDir  = new File(System.getProperty("user.home"));
		File  zedDir   = new File(homeDir, "ZED");
		File akuShaperHomeDir = new File(zedDir, AKUDIR);
		File akuShaperLibDir = new File(akuShaperHomeDir, AKULIB);
		locations.add(zedDir);
		locations.add(akuShaperHomeDir);
		locations.add(akuShaperLibDir);
		//
		AkuDirectory directory = new AkuDirectory(locations);
		Assert.assertNotNull(directory);
		int os = directory.getOS();
		AkuLocations locations1 = directory.localizeDirectoryLocations(os);
		Assert.assertEquals(zedDir, directory.getAkuDirectory(locations1));
		Assert.assertEquals(akuShaperHomeDir,directory.getAkuShaperHomeDirectory(locations1));
		Assert.assertEquals(akuShaperLibDir,directory.getAkuShaperLibraryDirectory(locations1));
		Assert.assertFalse(directory.setupAkuDirectories(os));
		Assert.assertFalse(akuShaperHomeDir.exists());
		Assert.assertFalse(akuShaperLibDir.exists());		
	}

	/** save an existing OSX installation in tmpdir.
	 *  Run a ShaperFrame2 and then move the existing install back in place.
	 */
	@Test
	public final void testHasNewOSXInstallation() {
		// first save any existing ~/AkuShaper contents to a temporary directory.
		File tmpDir = new File(System.getProperty("java.io.tmpdir"));
		File tmpAkuShaperDir = new File(tmpDir, AKUDIR);
		tmpAkuShaperDir.mkdirs();
		File homeAkuShaperDir = new File(System.getProperty("user.home"), AKUDIR);
		boolean overwrite = true;
		Assert.assertTrue(FileUtilities.copyDirectory(homeAkuShaperDir, tmpAkuShaperDir, overwrite));
		// setup locations, and remove the AkuShaper directory
		int os = akuDirectory.getOS();
		AkuLocations locations = akuDirectory.localizeDirectoryLocations(os);
		File akuDirectory =  this.akuDirectory.getAkuDirectory(locations);
		File akuShaperHomeDirectory =  this.akuDirectory.getAkuShaperHomeDirectory(locations);
		this.akuDirectory.getAkuShaperLibraryDirectory(locations);
		Assert.assertTrue(FileUtilities.copyDirectory(homeAkuShaperDir, akuShaperHomeDirectory, overwrite));
		FileUtilities.removeDirectory(homeAkuShaperDir);
		// create a ShaperFrame2
		String[] args = new String[0];
		try {
			ShaperFrame2.main(args);
		}
		catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {}
		catch (UnsupportedLookAndFeelException e) {Assert.fail(e.getMessage());}
		// copy the saved ~/AkuShaper contents back in place
		Assert.assertTrue(FileUtilities.copyDirectory(tmpAkuShaperDir, homeAkuShaperDir, false));
		FileUtilities.removeDirectory(akuDirectory);
		FileUtilities.removeDirectory(tmpAkuShaperDir);
	}
	
	@Test
	public final void testUserConfirmMove() {
		int os = akuDirectory.getOS();
		AkuLocations locations = akuDirectory.localizeDirectoryLocations(os);
		this.akuDirectory.getAkuDirectory(locations);
		File akuShaperHomeDirectory =  this.akuDirectory.getAkuShaperHomeDirectory(locations);
		this.akuDirectory.getAkuShaperLibraryDirectory(locations);
		File homeAkuShaperDir = new File(System.getProperty("user.home"), AKUDIR);
		Assert.assertTrue(this.akuDirectory.userConfirmMove(homeAkuShaperDir, akuShaperHomeDirectory));		
	}
	
	/** Ensure the locations for this OS exist and are writable.
	 */
	@Test
	public final void testOSXLocations() {
		int os = akuDirectory.getOS();
		AkuLocations locations = akuDirectory.localizeDirectoryLocations(os);
		Assert.assertTrue(akuDirectory.confirmLocationsExistAndAreWritable(locations)==null);
	}


	/** Test method for {@link hui.surf.core.AkuDirectory#isOSX()}.
	 */
	@Test
	public final void testIsOSX() {
		Assert.assertTrue(akuDirectory.isOSX());
	}

	/** Test method for {@link hui.surf.core.AkuDirectory#isWindows()}.
	 */
	@Test
	public final void testIsWindows() {
		Assert.assertFalse(akuDirectory.isWindows());
	}

	
	private void copyDir(String source, String target) {
	}

}
