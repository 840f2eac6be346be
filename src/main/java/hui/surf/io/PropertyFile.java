/*
 * Keeps string settings in a java.util.Properties map backed by one file: every setValue rewrites
 * the whole file from the map, and every getValue first reloads the file into the map. The map
 * persists across calls, so a reload merges disk values into it and a missing file empties it.
 * Keys on disk survive a setValue only if an earlier getValue has loaded them into the map.
 */
package hui.surf.io;

import hui.surf.core.Aku;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * <p>
 * The application settings are kept in a ASCII text file that is immediately written to disk whenever a setting is
 * changed, so that the latest state is always preserved. The user can force a reset of the settings to default values
 * without directly editing the text file.
 */
public class PropertyFile {

    protected enum Field {
    }

    private static final long serialVersionUID = 1L; 

    
    /**
     * In-memory settings; writeToFile stores every entry it holds, replacing the file's previous
     * contents.
     */
    private Properties mProps = null;
    private File mFile = null;
    
    public PropertyFile(File file) {
        super();
        mProps = new Properties();
        mFile = file;
    }

    public File getFile() {
        return mFile;
    }
    
    /**
     * Returns false if the file could not be deleted, including when it is already absent; the map
     * keeps its entries until the next getValue finds no file.
     */
    public boolean clear() {
        // delete the prefs file
        return mFile.delete();
    }

    public String getValue(Object key) {
        // Reloads on every lookup; returns null when the file is missing, cannot be read, or lacks
        // the key.
        if (loadFromFile()) {
            return mProps.getProperty(key.toString());
        }
        return null;        
    }

    public void setValue(Object key, String value) {
        final String field = key.toString();
        if (field != null && value != null) {
            mProps.setProperty(field, value);
            writeToFile();
        }
    }

    private boolean loadFromFile() {
        boolean success = false;
        try {
            if (mFile.exists()) {
                try (FileInputStream in = new FileInputStream(mFile)) {
                    // Properties.load adds or overwrites entries but removes none, so keys gone
                    // from disk stay in the map.
                    mProps.load(in);
                }
                success = true;
            } else {
                mProps.clear();
                success = false;
            }
        } catch (Exception e) {
            Aku.trace(e);
            e.printStackTrace();
        } 
        return success;
    }

    private boolean writeToFile() {
        boolean success = false;
        try (FileOutputStream out = new FileOutputStream(mFile)) {
            mProps.store(out, "Akubird settings");
            success = true;
        } catch (Exception e) {
            Aku.trace(e);
            e.printStackTrace();
        }
        return success;        
    }
}
