/*
 * Accepts file names that end with a chooser filter of the AKUBRD type; the suffixes are gathered
 * once in the constructor and reused by accept for every name.
 */
package hui.surf.io;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class AkuBrdFilenameFilter implements FilenameFilter
{
    String[] extensions;
    
    public AkuBrdFilenameFilter()
    {
        ArrayList extensionList = new ArrayList<String>();
        
        FileTypes types[] = {FileTypes.AKUBRD };
        
        for (FileTypes t : types)
        {
            String filters[] = t.getChooserFilters();
            
            for (String filter : filters)
            {
                extensionList.add(filter);
            }
        }
        
        extensions = (String[])extensionList.toArray(new String[0]);
    }
    
    public boolean accept(File dir, String name)
    {
        boolean accept = false;
        
        for (String ext : extensions)
        {
            // A plain suffix test with no leading period and the directory ignored, so with the
            // filter "brd" both "fin.brd" and "finbrd" pass.
            if (name.endsWith(ext))
            {
                accept = true;
                break;
            }
        }
        
        return accept;
    }

}
