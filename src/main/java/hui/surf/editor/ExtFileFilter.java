/*
 * Filters files by extension for a Swing file chooser, always passing directories so the user can
 * still navigate. The shared extension strings are fetched once, when the class loads, from
 * FileTypesManager for each file type and grouped into image and board lists. Each filter instance
 * keeps its own accepted-extension list and description, and accept compares the lowercase
 * extension from getExtension against that list.
 */
package hui.surf.editor;

import hui.surf.core.Aku;
import hui.surf.io.FileTypes;
import hui.surf.io.FileTypesManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

public class ExtFileFilter extends FileFilter
{

    // The various extensions ...
    public static final String BOARD_EXT = FileTypesManager.getChooserFilter(FileTypes.AKUBRD);
    public static final String BRX_EXT = FileTypesManager.getChooserFilter(FileTypes.AKUBRX);
    public static final String BOARD_ASC = FileTypesManager.getChooserFilter(FileTypes.AKUBRDASCII);

    public static final String S3D_EXT = FileTypesManager.getChooserFilter(FileTypes.SHAPE3D);
    public static final String S3DX_EXT = FileTypesManager.getChooserFilter(FileTypes.SHAPE3DX);

    public static final String SRF_EXT = FileTypesManager.getChooserFilter(FileTypes.SRF);

    public static final String DXF_EXT = FileTypesManager.getChooserFilter(FileTypes.DXF);
    public static final String PLOT_EXT = FileTypesManager.getChooserFilter(FileTypes.PLOT);


    public static final String OUTLINE_EXT = FileTypesManager.getChooserFilter(FileTypes.OTL);
    public static final String PROFILE_EXT = FileTypesManager.getChooserFilter(FileTypes.PROFILE);
    public static final String SLICE_EXT = FileTypesManager.getChooserFilter(FileTypes.SLICE);

    public static final String PDF_EXT = FileTypesManager.getChooserFilter(FileTypes.PDF);

    public static final List<String> IMAGE_EXTS = new ArrayList<>();

    public static final List<String> BOARD_EXTS = new ArrayList<>();
    static
    {
	IMAGE_EXTS.add(FileTypesManager.getChooserFilter(FileTypes.JPG));
	IMAGE_EXTS.add(FileTypesManager.getChooserFilter(FileTypes.JPEG));
	IMAGE_EXTS.add(FileTypesManager.getChooserFilter(FileTypes.GIF));
	IMAGE_EXTS.add(FileTypesManager.getChooserFilter(FileTypes.PNG));
	IMAGE_EXTS.add(FileTypesManager.getChooserFilter(FileTypes.TIF));
	IMAGE_EXTS.add(FileTypesManager.getChooserFilter(FileTypes.TIFF));

	BOARD_EXTS.add(BOARD_EXT);
	BOARD_EXTS.add(BRX_EXT);
    }



    /**
     * Matched by exact string equality against the lowercase result of getExtension, so an entry
     * with capitals never matches any file.
     */
    List<String> exts = new ArrayList<>();

    String description;


    public ExtFileFilter()
    {
	this.description = "All AKU Board files";
	this.exts.add(BRX_EXT);
	this.exts.add(BOARD_EXT);
	this.exts.add(BOARD_ASC);
    }


    public ExtFileFilter(String description, List<String> exts)
    {
	// The caller's list is stored as given, so later changes to that list change what this filter
	// accepts.
	this.exts = exts;
	this.description = description;
    }

    public ExtFileFilter(String description, String ext)
    {
	this.exts = new ArrayList<>();
	this.exts.add(ext);
	this.description = description;
    }



    public boolean accept(File file)
    {
	if (file.isDirectory())
	{
	    return true;
	}
	String extension = getExtension(file);
	// A name with no usable extension yields null, which matches only if the list itself holds
	// null.
	if (exts.contains(extension))
	{
	    return true;
	}
	return false;
    }


    public String getDescription()
    {
	return description;
    }



    static public String getExtension(File f)
    {
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');

        // i > 0 rejects names whose only dot is first, such as ".brd", and i < length-1 rejects a
        // trailing dot, such as "foo.", both giving null; "/tmp/foo.brd" gives "brd".
        if (i > 0 &&  i < s.length() - 1)
        {
            ext = s.substring(i+1);
        }

	// return this as lowercase
	if (ext != null)
	{
	    return ext.toLowerCase();
	}

	return ext;
    }


    /**
     * Manual check that logs the extension and the various path forms of a sample file, plus all
     * system properties.
     */
    public static void main (String args [])
    {

	File file = new File("/tmp/foo.brd");

	Aku.log.info(getExtension(file));

	Aku.log.info(System.getProperties() + "");

	Aku.log.info("path = " + file.getPath());
	Aku.log.info("parent = " + file.getParent());
	Aku.log.info("path = " + file.getName());
	Aku.log.info("name = " + file.getPath());
	Aku.log.info("absolute path = " + file.getAbsolutePath());


	try {
	    Aku.log.info("can path = " + file.getCanonicalPath());
	}
	catch (Exception ex) {
	    Aku.trace(ex);
	}
    }
}
