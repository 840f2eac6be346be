/*
 * Keeps the single active license and whether it is currently valid, and tells observers whenever
 * it changes. load() reads the license file from the application home directory, logs what is
 * wrong with it and installs the result; activation paths write a new license and marker file and
 * then call load() again. run() starts two timers: one pushes the marker file's modification time
 * forward, the other re-runs validation and opens a login dialog once each time the license turns
 * invalid. Validity needs a loaded, good license plus a marker file whose time is not in the
 * future.
 */
package hui.surf.lic;

import hui.surf.core.Aku;
import hui.surf.util.Timestamp;
import hui.surf.views.dialogs.LoginDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Observable;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import org.json.simple.JSONObject;

public class LicenseManager extends Observable {

    /* constants */
    public static final String VERSION_2_LICENSE_ID_STRING = "(VER 2)";

    private static final String mAnchorFilename = "README";
    private static final String mLicenseFilename = "akushaper.license";
    /**
     * Created lazily by GetInstance without synchronization, so the first call should happen on
     * one thread.
     */
    private static LicenseManager mInstance = null;

    /* fields */
    private File mLicenseDir;
    private File mLicenseFile;
    private File mAnchorFile;
    private License mLicense=null;
    /**
     * Only changed by validate(), which runs from setLicense and every ten minutes on the
     * validation timer.
     */
    private boolean mValid=false;
    private Timer mAnchorTimer;
    private Timer mValidationTimer;
    /**
     * Stops the login dialog from reopening on every tick; cleared once the license is valid
     * again.
     */
    private boolean mNotifiedOfExpiration = false;

    /**
     * Lets load() start the timers only once; stop() clears it so a later load() starts new ones.
     */
    private boolean mRunning=false;

    /* constructors */
    private LicenseManager() {
        mLicenseDir = Aku.home;
        mLicenseFile = new File(mLicenseDir, mLicenseFilename);
        mAnchorFile = new File(mLicenseDir, mAnchorFilename);
    }

    /* methods */
    // run singleton pattern
    public static LicenseManager GetInstance() {
        if(mInstance == null) mInstance = new LicenseManager();
        return mInstance;
    }

    /**
     * After deleting both files, load() finds no license, installs null and notifies observers.
     */
    public void remove() {
        mLicenseFile.delete();
        mAnchorFile.delete();
        load();
    }

    // start to run the license manager's timers
    public void run() {
        runAnchor();
        runValidation();
        mRunning = true;
    }

    // run anchor timer to update anchor file
    private void runAnchor() {
        long delay = 0L;
        long period = 300000L; // 5 minutes.
        TimerTask anchorTask = new TimerTask() {
            @Override
            public void run() {
                // Only moves the time forward, so a clock set back leaves the file time in the
                // future and isAnchored() fails until the clock catches up.
                if (mAnchorFile.exists()) {
                    long fileTime = mAnchorFile.lastModified();
                    long sysTime = new Date().getTime();
                    if (sysTime>fileTime) mAnchorFile.setLastModified(sysTime);
                }
            }
        };
        
        mAnchorTimer = new Timer();
        mAnchorTimer.scheduleAtFixedRate(anchorTask, delay, period);
    }

    // run validation timer
    private void runValidation() {
        long delay = 0L;
        long period = 600000L; // 10 minutes.
        TimerTask validationTask = new TimerTask() {
            @Override
            public void run() {
                validate();
                if (mValid) mNotifiedOfExpiration = false;
                else if (isInstalled()) {
                    if(!mNotifiedOfExpiration && Aku.frame!=null && Aku.frame.isInitialized())
                        Aku.openDialog(new LoginDialog());
                    mNotifiedOfExpiration = true;
                }
            }
        };

        mValidationTimer = new Timer();
        mValidationTimer.scheduleAtFixedRate(validationTask, delay, period);
    }

    // stop the license manager's timers
    public void stop() {
        // Requires run() to have been called first, since the timers are only created there.
        mAnchorTimer.cancel();
        mValidationTimer.cancel();
        mRunning = false;
    }

    // set the license manger's internal state
    private void validate() {
        // isPresent() comes first so isGood() never runs on a null license.
        mValid = isPresent() && isGood() && isAnchored();
    }

    public boolean isInstalled() { return mLicenseFile != null && mLicenseFile.exists(); }
    public boolean isPresent() { return mLicense!=null; }
    public boolean isValid() { return mValid; }
    /**
     * Requires a loaded license; these delegate straight to it.
     */
    public boolean isCurrent() { return mLicense.isCurrent(); }
    public boolean isExpired() { return !isCurrent(); }
    public boolean isGood() { return mLicense.isGood(); }
    /**
     * True when the file is an old version, no license is loaded, or the loaded one is not good.
     */
    public boolean shouldBeRefreshed() { return isDeprecated() || (!this.isPresent()) || (!this.isGood()); }
    public boolean isAnchored() { return mAnchorFile.exists() && AnchorFile.isAccurate(mAnchorFile); }

    // determine if the current license is an old version
    public boolean isDeprecated() {
        Scanner scanner;
        boolean result = true;
        // Missing file counts as not deprecated; any file whose first line lacks "(VER 2)" counts
        // as old, including files written by write(File, String).
        try {
            scanner = new Scanner(mLicenseFile);
            String firstLine = scanner.nextLine();
            if (!firstLine.contains(VERSION_2_LICENSE_ID_STRING)) result = true;
            else result = false;
        } catch (FileNotFoundException e) {
            result = false;
        }
        return result;
    }

    // create activation file
    // if it exists, write it over.
    // returns whether the activation file was created.
    public boolean generateActivationToken(File activationFile) {
        boolean result = false;
        try {
            // Returns true only if the file exists after writing; an IOException is logged and
            // gives false.
            if(activationFile.exists()) activationFile.delete();
            JSONObject obj=new JSONObject();
            obj.put("time",Timestamp.now());
            obj.put("system", SystemIdentifier.getFingerprint());
            obj.put("alias", SystemIdentifier.getHostname());

            BufferedWriter out = null;
            out = new BufferedWriter(new FileWriter(activationFile));
            obj.writeJSONString(out);
            out.close();

            result=activationFile.exists();
        } catch (IOException e) {
            Aku.log.severe(e.getMessage());
        }
        return result;
    }

    public License getLicense() { return mLicense; }

    public boolean featureEnabled(String feature) {
        return mLicense!=null && mValid && mLicense.featureEnabled(feature);
    }

    public void load() {
        License license=null;
        Aku.log.info("Validating license "+mLicenseFile.getAbsolutePath()+"...");

        // Starting the timers here means the first load also starts background validation.
        if (!mRunning) run();
        if (!mLicenseFile.exists()) Aku.log.info("No license found");
        else if (isDeprecated()) Aku.log.warning("Old license found. Needs to be updated.");
        else {
            // These warnings do not stop installation: a modified or foreign license is still
            // installed below, and validate() then marks it invalid.
            if ((license=read(mLicenseFile))==null) Aku.log.warning("Unable to read license");
            else if (!license.isIntact()) Aku.log.warning("License has been modified");
            else if (!license.isTarget()) Aku.log.warning("License does not match system");
            if (!mAnchorFile.exists()) Aku.log.warning("License incomplete");
            else if (!AnchorFile.isAccurate(mAnchorFile)) Aku.log.warning("System time is off");
            else if (license != null) Aku.log.info("License is: " + license.getUsername() + " " + license.getExpirationStatus());
        }

        // install license
        setLicense(license);
        StringBuilder sb = new StringBuilder();
        sb.append("License Plan is ");
        sb.append(license == null ? "Undefined (Null License)." : LicensePlan.toPlan(getLicense().getPlan()));
        Aku.log.info(sb.toString());
    }

    /**
     * On success the server's license is written to disk and reloaded; the attempt is returned
     * either way so callers can show its message.
     */
    public ActivationAttempt activateLicense(String username, String password) {
        ActivationAttempt a = LicenseServer.authenticate(username, password, false);
        if (a.success) activateLicense(a.license);
        return a;
    }

    // tell the server to refresh my license
    // if no license is loaded, read it from disk
    public ActivationAttempt refresh(String password) {
        // Needs a license in memory or readable from disk, since its username is sent.
        License currLicense = mLicense == null ? read(mLicenseFile) : mLicense;
        ActivationAttempt a = LicenseServer.authenticate(currLicense.getUsername(), password, true);
        if (a.success) activateLicense(a.license);
        return a;
    }

    public void installLicense(File installFile) {
        Aku.log.info("Installing license: " + installFile.getAbsolutePath());
        activateLicense(LicenseBuilder.read(installFile));
    }

    public void activateLicense(License license) {
        // try to install license
        if (!mLicenseDir.exists()) mLicenseDir.mkdir();
        if (license == null) Aku.log.warning("License is null");
        else if (!License.write(mLicenseFile, license) || !AnchorFile.WriteToFile(mAnchorFile)) Aku.log.warning("Unable to install license");
        else Aku.log.fine(license.getPlan() + " License installed");
        // reload the changes
        load();
    }

    // install and validate the license
    private License setLicense(License license) {
        // Every call, even with the same or a null license, re-validates and notifies observers.
        mLicense = license;
        Aku.log.info(mLicense==null?"License is null":"License assigned");
        validate();
        setChanged();
        notifyObservers();
        return license;
    }

    // read a license from a file
    private static License read(File file) {
        License license=null;
        if (file.exists()) {
            try {
                Aku.log.fine("Loading license: "+file.getAbsolutePath());
                // License.parse already returns null on failure, so null here covers unreadable
                // files as well as a missing one.
                license=License.parse(file);
            } catch (ParseException e) {
                Aku.log.warning("Unable to parse license: "+file.getAbsolutePath());
            }
        }

        return license;
    }

}
