/*
 * Adapts a BoardFormat to both Swing's FileFilter and java.io.FilenameFilter, handing matching and
 * description to an ExtFileFilter built from the format's description and extension. Static
 * helpers assemble the filters offered when saving.
 */
package hui.surf.io.format;

import hui.surf.editor.ExtFileFilter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

public class BoardFileFilter extends FileFilter implements FilenameFilter {

    protected BoardFormat format;
    protected ExtFileFilter filter;

    public BoardFileFilter(BoardFormat format) {
        this.format = format;
        filter = new ExtFileFilter(format.getDescription(), format.getExtension());
    }

    /**
     * Leaves format null, so getFormat returns null for filters built this way, such as the
     * all-files filter.
     */
    public BoardFileFilter() {
        this.format = null;
        filter = new ExtFileFilter();
    }
    
    // based on our known writeable file formats
    public static Vector<BoardFileFilter> getSaveableFileFormatFilters() {
        // The all-files filter comes first, followed by BRD, XML and BRX, the formats whose
        // getWriter returns a writer.
        Vector<BoardFileFilter> filters = new Vector<BoardFileFilter>();
        filters.add(getDefaultFileFormatFilter());
        filters.add(new BRDBoardFormat().getFileFilter());
        filters.add(new XMLBoardFormat().getFileFilter());
        filters.add(new BRXBoardFormat().getFileFilter());
        return filters;
    }
    
    public static BoardFileFilter getDefaultFileFormatFilter() {
        return new AllBoardFilesFileFilter();
    }
    
    public BoardFormat getFormat() {
    	return format;
    }

    public boolean accept(File f) {
    	return filter.accept(f);
    }

    public String getDescription() {
        return filter.getDescription();
    }

    public boolean accept(File dir, String s) {
        // Joins directory and name into one File so both filter interfaces share a single test.
        return accept(new File(dir, s));
    }


}
