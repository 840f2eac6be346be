package hui.surf.core;

import hui.surf.editor.ShaperFrame2;
import hui.surf.editor.StyleManager;
import hui.surf.editor.Version;
import hui.surf.io.BoardFile;
import hui.surf.io.OpenDialog;
import hui.surf.lic.License;
import hui.surf.lic.LicenseManager;
import hui.surf.lic.LicensePlan;
import hui.surf.lic.ui.UpgradeDialog;
import hui.surf.logging.LogFormatter;
import hui.surf.machine.MachineHelper;
import hui.surf.update.UpdateManager;
import hui.surf.util.Timestamp;
import hui.surf.util.ui.DialogPreferences;
import hui.surf.util.ui.WebBrowser;
import hui.surf.views.dialogs.LoginDialog;

import java.awt.Dimension;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.Scanner;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Single class to contain all static references to helper objects used by the
 * system. To promote encapsulation, all access to these must be routed through
 * this class. This gives maximum flexibilty to change the system in the future
 * while retaining backward compaibility <p>
 *
 * This class also provides features enablement functions to the system. The
 * licended features and smart shaper requirements are defined here in easy to
 * read element that the programmer immediately understands. Focusing this
 * check into one place instead of the trying to maintain license and other
 * requirements all through the code.
 *
 * <br>
 * The static elements are loaded once a upon a initialization of this Aku
 * object.
 *
 *
 */
public class Aku {

	public static final String AkuProgramName = "AKU Shaper";
	public static final String PROGRAM_LOG_FILE_NAME = "akushaper.log";
	public static final String SHORT_PROGRAM_NAME = "akushaper";
	public static final String LICENSE_FILE = SHORT_PROGRAM_NAME + ".license";

	/** Features enallowed or disallowed based on the app license**/
	public static final String BRX = "1";
	public static final String AUTO_ADJUST_ROCKER = "2";
	public static final String BIOLOS_FOOT_MARKS = "3";
	public static final String OPEN_OTHER_BOARD_FORMATS = "4";
	public static final String BOARD_MANAGER = "5";
	public static final String AREA_PROFILE = "6";
	public static final String RAIL_THICKNESS = "7";
	public static final String STL_EXPORTS = "10";
	public static final String PDF_EXPORTS = "42";
	public static final String STEP_EXPORTS = "41";
	public static final String OBJ_EXPORTS = "43";
	public static final String ANGEL_WINGS_CONTROL = "13";
	public static final String PRODUCTION_WINDOW = "14";
	public static final String MULTIPLE_CUTTING_FILES = "15";
	public static final String OVERSIZE_CUTS = "16";
	public static final String BOTTOM_RAIL_CUT = "17";
	public static final String ONE_MM_DELTA_TAIL = "18";
	public static final String TOOLPATH_PREVIEWS = "19";
	public static final String BLANK_DIFF = "20";
	public static final String AUTOFIT_BLANK = "21";
	public static final String DRAGGABLE_BNB = "22"; 
	public static final String NATIVE_FILE_DIALOG = "23";
	public static final String OFFLINE_ACTIVATION = "24";
	public static final String SAVING = "25";
	public static final String NATIVE_SAVE_DIALOG = "26";
	public static final String MULTIPLE_MSS = "27";

	/** Feature to allow typical posters to be added on special order **/
	public static final String POSTERS = "100";

	/** The file handle to shaper frame, a singleton **/
	public static ShaperFrame2 frame;
	private static File logfile;

	/** Program versioning **/
	public static Date buildDate;
	public static String version = Version.getVersionString();
	public static final String WINDOW_TITLE_EXTENSION = "";

	/** File system layout **/
	public static File lib;
	public static File home;

	/** Preferences manager maintaining persistent settings while running **/	
	public static Preferences prefs;

	/** Platform finder, helps resolve machine information **/
	public static MachineHelper machine;

	/** styling & fonts **/
	public static StyleManager style;

	/** Menu shortcut modifier (Cmd on macOS, Ctrl elsewhere), set by AkuPlatformLoader at start-up **/
	public static int SHORTCUT_MASK;
	public static AkuServer server;
	public static UpdateManager updater;

	/** Global utility for logging issues **/
	public static SimpleLogger sl = SimpleLogger.sl;
	public static Logger log;

	/** Temporary framework to allow special hui high access custom properties**/
	private static HashMap<String, Boolean> featureOverride;
	
	/** Licensing framework entity **/
	private static LicenseManager license;
	
	/** For jar access **/
	public static ClassLoader loader;
	
	/** For runtime env **/
	public static Env env;
	
	/** System dialog for opening files **/
	public static OpenDialog customFileDialog;
	public static JFileChooser dirDialog;
	
	/** Bind the top level frame to this singleton resource holder **/	
	public static void bind(ShaperFrame2 frame) {
		Aku.frame = frame;
		customFileDialog = new OpenDialog(frame);
		
		 //Create a file chooser and set it to only allow directory to be selected.
	    dirDialog = new JFileChooser();
	    dirDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	}
	
   public static File chooseDirectory() {
	   dirDialog.setCurrentDirectory(AkuPrefs.getLastOpenDir());
	   File selectedDirectory;
	   
	    int returnVal = dirDialog.showOpenDialog(Aku.frame);
	    if(returnVal == JFileChooser.APPROVE_OPTION) {
	    	selectedDirectory = dirDialog.getSelectedFile();
	    } else {
	      selectedDirectory = null;
	    }
	    
	    return selectedDirectory;
   }
   
   public static File chooseMachineFileDirectory(File defaultDirectory) {
	  
	   if (!defaultDirectory.exists()) {
		   defaultDirectory = new File(System.getProperty("user.home"));		   
	   }
	   
	   dirDialog.setCurrentDirectory(defaultDirectory);
	   File selectedDirectory;
	   
	    int returnVal = dirDialog.showOpenDialog(Aku.frame);
	    if(returnVal == JFileChooser.APPROVE_OPTION) {
	    	selectedDirectory = dirDialog.getSelectedFile();
	    } else {
	      selectedDirectory = null;
	    }
	    
	    return selectedDirectory; 
   }
	
   
	public static BoardFile chooseFileToOpen(File start) {
		BoardFile selectedFile = customFileDialog.chooseFile(start);
		
		return selectedFile; 
	}
	
	public static BoardFile chooseFileToOpen() {
		return customFileDialog.chooseFile();
	}
	
	public static BoardFile chooseFileToSave_old() {	
		return chooseFileToSave_old(null);
	}
	
	public static BoardFile chooseFileToSave_old(File startDir) {
		return customFileDialog.save_old(startDir);
	}
	public static File chooseFileToSave(File startDir) {
		return customFileDialog.save(startDir);
	}
	
	/*==========================   Feature Enablement       ======================================*/
	
	/**
	 * Whether a feature is disabled.
	 * @param feature
	 * @return boolean
	 */
	public static boolean disabled(String feature) {
		return !enabled(feature);
	}
	
	public static boolean enabled(AkuFeatures feature) {
		return enabled(feature.getCode());
	}
	
	/**
	 * The checks here look for features enabled in the licensed and requiring
	 * various runtime configs.
	 * @param feature
	 * @return
	 */
	public static boolean enabled(String feature) { 		
		boolean embededEnabled = license.featureEnabled(feature);
		
		return additionalEnabler(feature, embededEnabled);
	}
	
	public static boolean additionalEnabler(String feature, boolean defaultEnable) {

		boolean inclusion = defaultEnable;
		if (featureOverride == null) {
			featureOverride = new HashMap<String, Boolean>();

			final String ON   = "_ON_";
			final String OFF  = "_OFF_";
			final String POUND = "#";
			Scanner scanner = getTestFeatureFileScanner();

			if (scanner != null) {
				while (scanner.hasNext()) {
					String lineEntry = scanner.nextLine();
					lineEntry = lineEntry.trim();
					
					// Support a comment character
					if (!lineEntry.startsWith(POUND)) {
						Scanner lineScan = new Scanner(lineEntry); 

						String key = null;
						Boolean setAsIs  = null;
						
						while (lineScan.hasNext()) {
							String token = lineScan.next();
							
							// Ignore the next bit of buffer text if the pound is found.
							if (token.equalsIgnoreCase(POUND)) {
								break;
							}							
							
							if (token.equalsIgnoreCase(ON)) {
								setAsIs = true;
							}

							if (token.equalsIgnoreCase(OFF)) {
								setAsIs = false;
								continue;
							}

							key = token;
						}
						
						// Add any valid entries
						if (setAsIs != null && key != null) {
							featureOverride.put(key, setAsIs);
						}
						
						lineScan.close();
					} 
				} // While line scan
			
				scanner.close();
			} // if scanner is not null	
			
		} // if not loaded
						
		if (featureOverride.containsKey(feature)) {
			inclusion = featureOverride.get(feature);
		}

		return inclusion;
	}

	public static LicensePlan additionalPlan() {
		final String PLAN   = "_PLAN_";

		// If this exists, use this license plan over all others and
		// do not scan further.
		Scanner scanner = getTestFeatureFileScanner();

		LicensePlan plan = null;
		
		if (scanner != null) {

			boolean planFound = false;
			while (scanner.hasNext() && !planFound) {
				String lineEntry = scanner.nextLine();
				lineEntry = lineEntry.trim();
				// Support a comment character
				if (lineEntry.startsWith("#")) {
					continue;
				}

				if (lineEntry.indexOf(PLAN) > -1) {
					String [] planResult =lineEntry.split("\\s+"); 
					String planValue = planResult[1];
					plan = LicensePlan.toPlan(planValue);
					planFound = true;
				}
			} // while more lines exist starting with plan
			
			scanner.close();
		} // if scanner exists

		return plan;
	}
	
	public static boolean enabledWhenActive(String feature) {
		
		License sl = license.getLicense();		
		if (sl != null) { 
			return sl.featureEnabled(feature);			
		}
		
		// License isn't active, so the feature must be marked as disabled
		return false;
	}
	
	/**
	 * Export is enabled if any one format is enabled
	 * @return
	 */
	public static boolean exportEnabled() {
		return enabled(STL_EXPORTS) 
				|| enabled(OBJ_EXPORTS) 
				|| enabled(STEP_EXPORTS);		
	}

	public static File getHomeDirFile(String name) {
		return new File(home, name);
	}
	
	public static LicenseManager getLicenseManager() {
		return license;
	}
	
	public static LicensePlan getLicensePlan() {
		
		// Default state is the guest plan.
		LicensePlan plan = LicensePlan.GUEST;
		
		License sl = license.getLicense();
		if (sl != null) { 
			plan = LicensePlan.toPlan( sl.getPlan());
		}
		
		LicensePlan additionalPlan = additionalPlan();
		if (additionalPlan != null) {
			plan = additionalPlan;
		}
		
		return plan;
	}

	public static File getLogfile() {
		return logfile;
	}
	
	public static File getResource(String name) {
		return new File(Aku.class.getClassLoader().getResource(name).getFile());
	}

	/*
	 * This method loads a resource off the classpath as a stream.
	 */
	public static InputStream getResourceAsStream(String name) {
		return Aku.class.getClassLoader().getResourceAsStream(name);
	}
	
    public static Scanner getTestFeatureFileScanner() {
 		// Open a test feature file with this format 
    	//    <feature_id>  _ON_|_OFF_ 
		String userName = System.getProperty("user.name");
		File testFeatureFile = getHomeDirFile("." + userName + "." + "enabler");
		
		Scanner scanner = null;
		if (testFeatureFile.exists()) {
			try {
				scanner = new Scanner(testFeatureFile);
			} catch (FileNotFoundException e) {
				// Ignore and leave the scanner a null
			}
		} 
		return scanner;
	}
	
	protected static void initializeEnvironment() {
		
		loader = Aku.class.getClassLoader();
		
		String envInfo = null;
		try {
			Properties properties = new Properties();
			InputStream is = loader.getResourceAsStream("env.config");
			if (is == null) {
				// Fall back to the local config file name
				is = loader.getResourceAsStream(".config");
			}
			properties.load(is);
			is.close();
			
			envInfo = properties.getProperty("env");
			
			buildDate = Timestamp.toDate(properties.getProperty("build"));
		} catch (Exception e) {
			log.severe("Unable to load environment");
			envInfo = "production";
		}
		
		env = new Env(envInfo);
	}
	
	private static void initializeFileSystem() {
		

		AkuDirectory akuDir = new AkuDirectory();
		AkuLocations locations = akuDir.localizeAllOsLocations();

		int osCode = akuDir.getOS();
		
		// Gather directories for this OS
		AkuLocations osLoc = akuDir.localizeDirectoryLocations(osCode);
		File homeDir = akuDir.getAkuShaperHomeDirectory(osLoc);

		// Check that all dir are safely setup				
		File tmpHomeDir = akuDir.getAkuShaperHomeDirectory(locations);
		if (homeDir.equals(tmpHomeDir)) {
			home = akuDir.getAkuShaperHomeDirectory(locations);
			lib  = akuDir.getAkuShaperLibraryDirectory(locations);

			String prefix = "";
			if (!lib.exists()) {
				lib.mkdirs();
				prefix = "Created ";
			}
			System.out.println(prefix + "AkuShaper home dir:" + home);
			System.out.println(prefix + "AkuShaper library dir:" + lib);
			return;
		}

		// If something is new and ready for first time creation. Otherwise,
		// this wouldn't be relevant
		if (akuDir.setupAkuDirectories(osCode)) {
			// If something occurred, refresh the locations object
			locations = osLoc;
		}

		
		// Now set up the home and library directories
		home = akuDir.getAkuShaperHomeDirectory(locations);
		lib  = akuDir.getAkuShaperLibraryDirectory(locations);

		if (!lib.exists()) {
			lib.mkdirs();
			System.out.println("Creating " + "AKU Shaper home:" + home);
			System.out.println("Creating " + "AKU Shaper library:" + lib);
		} else {
			System.out.println("AKU Shaper home:" + home);
			System.out.println("AKU Shaper library:" + lib);
		}		
		
	}
	
	protected static void initializeHelpers() {
		
		// Request from user the preferences node (will be restored on subsequent usage)
		prefs = Preferences.userNodeForPackage(ShaperFrame2.class);
		
		server  = new AkuServer();
		license = LicenseManager.GetInstance();
		machine = MachineHelper.GetInstance();
		style   = new StyleManager();
		updater = UpdateManager.getInstance();
		
		updater.run();
	}
	
	/**
	 * Setup the logging to the log file and the console.
	 */	
	protected static void initializeLogger() {
		
		// Clean out default ugly logger
		LogManager.getLogManager().reset();

		logfile = new File(home, PROGRAM_LOG_FILE_NAME);
		log = Logger.getLogger(SHORT_PROGRAM_NAME);
		log.setLevel(Level.FINEST);
		try  {
			LogFormatter formatter = new LogFormatter(); 
			
			/* 
			 * Remove a lock file left over for the log file.
			 */ 
			String logFileName = logfile.getAbsolutePath();
			logFileName = logFileName + ".lck";
			File lockFile = new File(logFileName);
			if (lockFile.exists()) {
				lockFile.delete();
			}

			FileHandler fh = new FileHandler(logfile.getAbsolutePath(), 48 * 1024, 1, true);
            fh.setFormatter(formatter); 
            
            ConsoleHandler ch = new ConsoleHandler();
            ch.setFormatter(formatter);
            
            log.addHandler(fh);
            log.addHandler(ch);           
		} catch (IOException e) {
			sl.log("Error initializing the Logger: " + e.getLocalizedMessage());
		} 		
	}
	
	static {
		
		sl.log("******* Pre Logger Startup messages  ***********************");
		sl.log("   Initializing file system...");
		initializeFileSystem();
		
		sl.log("   Initializing loggers...");
		initializeLogger();
		
		sl.log("   Logging subsytem initalized ...");
		log.info(ShaperFrame2.getUserInfo());

		initializeEnvironment();
		initializeHelpers();
		
		// Lock the natives specific for the platform.
		AkuPlatformLoader.initialize();		

		// Feature overrides are read again on first use
		featureOverride = null;
	}
	
	public static void log(Exception e){
		log.warning(e.getMessage());
		
		StackTraceElement[] trace = e.getStackTrace();
		for (int i =0; i < trace.length;  ++i) {
			StackTraceElement ste = trace[i];
			log.warning(ste.toString());	
		}
	}	
	

	public static void logFrameSize(JFrame frame, String message) {
		StringBuilder sb = new StringBuilder();
		
		String lbk = System.getProperty("line.separator");
		
		sb.append(message + lbk + "    *** ");
		sb.append(" Visible: " + frame.isVisible());
		
		Dimension dim = frame.getSize();
		sb.append(" | W/H Cur=" + dim.width + " x " + dim.height);
		
		dim = frame.getMinimumSize();
		sb.append(" | Min=" + dim.width + " x " + dim.height);
		
		log.fine(sb.toString());
	}

	
	/**
	 * Tells the user there is no board to export
	 */
	public static void notifyNoBaordToExport() {
		JOptionPane.showMessageDialog(
				Aku.frame, 
				"No board to export.", "Export Board", JOptionPane.ERROR_MESSAGE);
	}
	public static void openDialog(JDialog dialog) {
		DialogPreferences.show(dialog, Aku.frame);
	}
	
	public static void openLoginDialog() {
		Aku.openDialog(new LoginDialog());
		
	}
	
	public static void openUrl(String url) {
		WebBrowser.OpenURL(url);
	}
	
	
	/**
	 * Send a message to the status bar
	 * @param message
	 */
	public static void statusMessage(String message) {
		if (frame != null) {
			frame.setTimedMessage(message);			
		}
	}

	/**
	 * Trace just prints out the exception
	 * @param exception
	 */
	public static void trace(Exception exception) {
		Aku.trace(exception, exception.getMessage());
	}
	
	/**
	 * Send the exception down to the log
	 * @param exception
	 * @param message
	 */
	public static void trace(Exception exception, String message) {
		log.log(Level.SEVERE, "----  Start Trace Log Entry ----------");
		log.log(Level.SEVERE, message, exception);
		log.log(Level.SEVERE, "----  End Trace Log Entry ----------");
	}
	
	public static void upgradeRequired(String message) {
		openDialog(new UpgradeDialog(message));
	}
}
