/*
 * Base for each board format: subclasses supply name, extension, reader and writer, and this class
 * derives the description, a file filter and an output file carrying the right extension. identify
 * hands off to BoardFormatIdentifier.
 */
package hui.surf.io.format;

import hui.surf.io.readers.BoardReader;
import hui.surf.io.writers.BoardWriter;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

/** This class represents the board format and implements factories for various format-dependent
 * classes.
 */
public abstract class BoardFormat {

    public abstract String getName();
    public abstract String getExtension();
    public abstract BoardReader getReader();
    public abstract BoardWriter getWriter();

    public String getDescription() {
        // For example, name N and extension E give "N (E)".
        return getName() + " (" + getExtension() + ")";
    }

    public BoardFileFilter getFileFilter() {
        return new BoardFileFilter(this);
    }

    /** creates a file for the given file name in this format; ensures that an appropriate file extension is
     * added.
     */
    public File forFile(File file) {
    	String extension = FilenameUtils.getExtension(file.getName());
    	String fileName;
    	String dot = ".";
    	// The match is exact and case-sensitive: for a format with extension E, "board.brd"
    	// becomes "board.E", "board.txt" becomes "board.txt.E", and "board.BRD" becomes
    	// "board.BRD.E".
    	if (extension.matches("^(brd|brx|xml|s3d|s3dx|srf)$")) {
    		// known file type: replace its extension
	        String thisFileExt = this.getExtension();
	        String fileNameNoExt = FilenameUtils.removeExtension(file.getName());
	        fileName = fileNameNoExt + dot + thisFileExt;
    	} else {
    		// otherwise append this format's extension
    		fileName = file.getName() + dot + this.getExtension();
    	}
    	// A bare name has a null parent, and File then resolves the result against the working
    	// directory.
    	return new File(file.getParentFile(), fileName);
    }

	public static BoardFormat identify(File file) {
		return BoardFormatIdentifier.identify(file);
	}

}
