/*
 * Writes a fixed notice text into a marker file and later checks that the file's modification time
 * does not lie in the future, which lets callers detect a system clock set back behind a time the
 * file was touched.
 */
package hui.surf.lic;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Date;

public class AnchorFile {

    /**
     * Returns true only when opening, writing and closing all succeed; any exception is swallowed
     * and yields false, and an existing file is overwritten.
     */
    public static boolean WriteToFile(File file){
        boolean success = false;
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new FileWriter(file));
            out.write(GetFileContents());
            out.close();
            success = true;
        }
        catch (Exception e) { }
        return success;
    }

    private static String GetFileContents(){
        String contents = "#MODIFYING OR DISTRIBUTING THIS FILE IS A VIOLATION OF THE LICENSE AGREEMENT\n"
            +"\n"
            +"Contoso Boards may terminate your rights to any or all of the software if you violate any part of the user agreement.\n"
            +"\n"
            +"The Contoso Boards Licensing terms and conditions can be found online at:\n"
            +"\n"
            +"\t http://contoso-boards.example/terms-and-conditions";

        return contents;
    }

    /**
     * Accurate means last-modified is not after now: a file touched at 10:00 while the clock now
     * reads 09:00 returns false. A missing file reports last-modified 0, which passes.
     */
    public static boolean isAccurate(File file){
        Date lastModified = new Date(file.lastModified());
        Date now = new Date();
        return !now.before(lastModified);
    }

}
