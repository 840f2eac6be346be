package hui.surf.editor;

import java.util.HashMap;

/*
 * Registers the new features of each release.
 */

public class Changelog {
  
  //  Version number, "Change #1", "Change #2", "etc."
  public static HashMap<String,String[]> versions = new HashMap<String,String[]>();
  
  static {
    versions.put("2.0.0",new String[] { "Make a note of what changed",
                                        "Make another note"
                                       });
    
  }
  
  
  
}
