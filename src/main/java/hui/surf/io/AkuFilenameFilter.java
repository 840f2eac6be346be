/*
 * Accepts file names ending in a chooser filter of any of four Aku board file types; the suffixes
 * are collected once in the constructor and then tested by accept.
 */
package hui.surf.io;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class AkuFilenameFilter implements FilenameFilter
{
    String[] extensions;
        
    public AkuFilenameFilter()
    {
    	ArrayList<String> matchedExtensions = new ArrayList<String>();
        
        // With the filters in FileTypes this yields brd, asc, brx and brd again; the repeated
        // suffix only costs one extra comparison.
        FileTypes types[] = {FileTypes.AKUBRD, FileTypes.AKUBRDASCII, FileTypes.AKUBRX, FileTypes.AKUBRDXML};
        
        for (FileTypes t : types)
        {
            String filters[] = t.getChooserFilters();
            
            for (String filter : filters)
            	matchedExtensions.add(filter);
        }
        
        extensions = matchedExtensions.toArray(new String[0]); 

    }
    
    public boolean accept(File dir, String name)
    {
        boolean accept = false;
        
        for (String ext : extensions)
        {
            // The first matching suffix ends the search, and the directory argument plays no part
            // in the decision.
            if (name.endsWith(ext))
            {
                accept = true;
                break;
            }
        }
        
        return accept;
    }
}
