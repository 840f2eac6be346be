/*
 * Holds one license's fields and decides whether it is genuine, meant for this system and inside
 * its time window. Instances come from a decrypted properties file or from a SimpleLicense.
 * Authenticity rests either on a trusted flag or on an MD5 checksum over key fields, which must
 * match the stored checksum, plus a signature over that checksum. write() stores every field
 * encrypted in a properties file whose header line carries "(VER 2)", which LicenseManager reads
 * back to tell current files from old ones.
 */
package hui.surf.lic;

import hui.surf.core.Aku;
import hui.surf.crypt.EncryptionHandler;
import hui.surf.machine.MachineType;
import hui.surf.util.Timestamp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class License {

    /* fields */
    private String mName;
    private String mUsername;
    private String mPlan;
    private String mSystem;
    private String mMachine;
    private String mFeatures;
    private Date mActivatedAt;
    private Date mExpiresAt;
    /**
     * Set only by parse(SimpleLicense, true); when true, isAuthentic() skips the checksum and
     * signature tests.
     */
    private boolean mAuthenticated;
    private String mChecksum;
    private String mSignature;

    private static final SimpleDateFormat mDateFormat = new SimpleDateFormat();
    static { mDateFormat.setTimeZone(TimeZone.getTimeZone("UTC")); }

    /**
     * Equality compares checksums only; the argument must be a License or the cast throws, and
     * this license's checksum must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (o==null) return false;
        return this.mChecksum.compareTo(((License) o).mChecksum)==0;
    }
 
    /* accessors */
    public String getOwner() { return mName; }
    public String getUsername() { return mUsername; }
    public String getPlan() { return mPlan; }
    public String getMachine() { return mMachine; }
    /**
     * Only the exact string "AKU" maps to NEW_MACHINE; any other non-null model maps to
     * ADVANCED_OLD_MACHINE.
     */
    public MachineType getMachineType() {
        if(mMachine == null) {
            // no machine model means no machine
            return MachineType.NONMACHINE;
        }
        else {
            return mMachine.equals("AKU") ? MachineType.NEW_MACHINE : MachineType.ADVANCED_OLD_MACHINE;
        }
    }
    public Date getExpirationDate() { return mExpiresAt; }

    public String getExpirationStatus() {
        String status = isCurrent() ? "Expires" : "Expired";
        // Formats in the JVM's default time zone; requires a non-null expiry date.
        String date = new SimpleDateFormat("EEE MMM d, yyyy").format(mExpiresAt);
        return status + " " + date;
    }

    /* methods */
    public boolean featureEnabled(String feature) {
        // Commas are added at both ends so a name only matches as a whole list entry: features
        // "cut,scan" becomes ",cut,scan," and "scan" matches, while "sca" does not. The feature
        // string is used as a regular expression, so regex characters in it act as patterns.
        String features = "," + mFeatures + ",";
        return features.matches(".*," + feature + ",.*");
    }

    public boolean isValid() {
        return isAuthentic() && isTarget();
    }

    /**
     * Good combines authentic, targeted at this system and inside its time window.
     */
    public boolean isGood() {
        return isValid() && isCurrent();
    }

    public boolean isAuthentic() {
        return mAuthenticated || (isIntact() && signatureValid());
    }

    /**
     * Recomputes the checksum from the current fields, so changing any field it covers after
     * loading makes this false.
     */
    public boolean isIntact() {
        return mChecksum.equals(checksum(this));
    }

    /**
     * Whole seconds since the epoch; these values feed the checksum, so sub-second parts of the
     * dates never affect it.
     */
    private long activatedAtTimestamp() { return mActivatedAt.getTime()/1000; }
    private long expiresAtTimestamp() { return mExpiresAt.getTime()/1000; }

    // include a 24 hour grace period before the activation time
    public boolean isCurrent() {
        long now = new Date().getTime();
        long expires = mExpiresAt.getTime();
        // The window opens 24 hours before activation (86400*1000 ms) and closes strictly before
        // expiry; both dates must be non-null.
        return now > (mActivatedAt.getTime()-(86400*1000)) && now < expires;
    }

    public boolean isTarget() {
        return SystemIdentifier.is(mSystem);
    }

    private boolean signatureValid() {
        return EncryptionHandler.authenticateSignature(mChecksum, mSignature);
    }

    /**
     * Both keys and values in the file are encrypted, so each key is decrypted before it is
     * matched; unknown keys are ignored and a repeated key keeps the last value read.
     */
    private static License parse(Properties props) throws Exception {
        License license = new License();

        Enumeration keys = props.keys();
        while (keys.hasMoreElements()) {
            // decrypt the field name and value.
            String encrypted_key = (String)keys.nextElement();
            String value = EncryptionHandler.Decrypt(props.getProperty(encrypted_key));
            String key = EncryptionHandler.Decrypt(encrypted_key);

            // build the license
            if (key.compareTo("username")==0)          license.mUsername =    value;
            else if (key.compareTo("name")==0)         license.mName =        value;
            else if (key.compareTo("plan")==0)         license.mPlan =        value;
            else if (key.compareTo("system")==0)       license.mSystem =      value;
            else if (key.compareTo("machine")==0)      license.mMachine =     value;
            else if (key.compareTo("features")==0)     license.mFeatures =    value;
            else if (key.compareTo("checksum")==0)     license.mChecksum =    value;
            else if (key.compareTo("signature")==0)    license.mSignature =   value;
            else if (key.compareTo("activated_at")==0) license.mActivatedAt = Timestamp.toDate(value);
            else if (key.compareTo("expires_at")==0)   license.mExpiresAt =   Timestamp.toDate(value);
        }

        // did we get a valid license?
        if (license.mUsername==null) license=null;

        // A license with no username is treated as unreadable, and null is returned.
        return license;
    }

    public static License parse(SimpleLicense sr) { return parse(sr, false); }

    /**
     * Copies the plain fields, then either trusts the data (computes its own checksum and leaves
     * the signature empty) or keeps the supplied checksum and signature for later checking.
     */
    public static License parse(SimpleLicense sr, boolean authenticated) {
        License license = new License();

        // copy from the simple response into the license
        license.mName = sr.name;
        license.mUsername = sr.username;
        license.mPlan = sr.plan;
        license.mSystem = sr.system;
        license.mMachine = sr.machine;
        license.mFeatures = sr.features;
        
        try {
            license.mActivatedAt = Timestamp.toDate(sr.activatedAt);
            license.mExpiresAt = Timestamp.toDate(sr.expiresAt);
        } catch (Exception e) {
            // On a bad timestamp the error is logged and the dates stay null; the license is still
            // returned.
            Aku.trace(e);
            e.printStackTrace();
        }
        // calculate the checksum and set the signature
        if (authenticated) {
            license.mAuthenticated = true;
            license.mChecksum = checksum(license);
            license.mSignature = "";
        } else {
            license.mAuthenticated = false;
            license.mChecksum = sr.checksum;
            license.mSignature = sr.signature;
        }

        return license;
    }

    /**
     * Any failure (missing file, bad properties, failed decryption) returns null; no
     * ParseException actually escapes.
     */
    public static License parse(File file) throws ParseException {
        Properties props = new Properties();
        License license = null;
        try {
            props.load(new FileInputStream(file));
            license = parse(props);
        } catch (Exception e) {
            // return null on any exception
        }

        return license;
    }

    /**
     * Writes raw text, overwriting the file; any exception yields false.
     */
    public static boolean write(File file, String content) {
        boolean success = false;
        BufferedWriter out = null;

        try {
            out = new BufferedWriter(new FileWriter(file));
            out.write(content);
            out.close();
            success = true;
        }
        catch (Exception e) { }

        return success;
    }
 
    @Override
    public String toString() {
        return "Owner="+getOwner()+" " +
               "username="+getUsername()+" "+
               "plan="+getPlan();
    }
    
    public static boolean write(File file, License license) {
        boolean success = false;
        Properties props = new Properties();

        props.setProperty(EncryptionHandler.Encrypt("username"),EncryptionHandler.Encrypt(license.mUsername));
        props.setProperty(EncryptionHandler.Encrypt("name"),EncryptionHandler.Encrypt(license.mName));
        props.setProperty(EncryptionHandler.Encrypt("plan"),EncryptionHandler.Encrypt(license.mPlan));
        props.setProperty(EncryptionHandler.Encrypt("system"),EncryptionHandler.Encrypt(license.mSystem));
        props.setProperty(EncryptionHandler.Encrypt("features"),EncryptionHandler.Encrypt(license.mFeatures));
        props.setProperty(EncryptionHandler.Encrypt("activated_at"),EncryptionHandler.Encrypt(Timestamp.format(license.mActivatedAt)));
        props.setProperty(EncryptionHandler.Encrypt("expires_at"),EncryptionHandler.Encrypt(Timestamp.format(license.mExpiresAt)));
        props.setProperty(EncryptionHandler.Encrypt("checksum"),EncryptionHandler.Encrypt(license.mChecksum));
        props.setProperty(EncryptionHandler.Encrypt("signature"),EncryptionHandler.Encrypt(license.mSignature));
        // Properties cannot hold null values, so the machine entry is only written when a model is
        // set; a file without it reads back as a non-machine license.
        if(license.mMachine != null) {
            // If a machine model is specified, add it to the properties
            props.setProperty(EncryptionHandler.Encrypt("machine"),EncryptionHandler.Encrypt(license.mMachine));
        }

        try {
            // try to save the properties
            props.store(new FileOutputStream(file),"MODIFYING OR DISTRIBUTING THIS FILE IS A VIOLATION OF THE LICENSE AGREEMENT (VER 2)");
            success = true;
        } catch (Exception e) {
            // return false on any exception
        }

        return success;
    }

    /**
     * Concatenates username, reversed system id, features, reversed activation seconds and expiry
     * seconds, hashes the UTF-8 bytes with MD5 and returns 32 lowercase hex digits. Example:
     * activation second 120 contributes "021". Returns null if any step throws, including null
     * dates.
     */
    public static String checksum(License license) {
        try {
            String checksum = "";

            String activatedAt = String.valueOf(license.activatedAtTimestamp());
            String expiresAt = String.valueOf(license.expiresAtTimestamp());

            String source = license.mUsername + StringUtils.reverse(license.mSystem) + license.mFeatures +
                            StringUtils.reverse(activatedAt) + expiresAt;

            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(source.getBytes("UTF-8"));

            for (int i = 0; i < bytes.length; i++){
                // toHexString sign-extends negative bytes, so -1 gives "ffffffff" and the last two
                // characters "ff" are kept; 10 gives "a", padded to "0a".
                String st = Integer.toHexString(bytes[i]);
                if(st.length()==1) st = "0" + st;
                checksum += st.substring(st.length()-2);
            }

            return checksum;

        } catch (Exception e) {
            Aku.trace(e);
            e.printStackTrace();
            return null;
        }
    }

}
