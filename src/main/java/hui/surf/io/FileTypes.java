/*
 * Lists the file types the program names, each with a display description, the file name
 * extensions written for it and the suffixes that file choosers match against. The accessors hand
 * out copies of the arrays, and FileTypesManager takes the first entry of each as the default.
 */
package hui.surf.io;

public enum FileTypes
{
    AKUBRD("Aku Shaper",  new String[]{"brd"}, new String[]{"brd"}),
    /**
     * Extension and chooser suffix differ here: files are named with .brd, but choosers match asc.
     */
    AKUBRDASCII("Aku Shaper ASCII", new String[]{".brd"}, new String[]{"asc"}),
    AKUBRX("Aku Shaper BRX",  new String[]{"brx"}, new String[]{"brx"}),
    /**
     * Shares the brd suffix with AKUBRD, so a suffix filter cannot tell the two apart.
     */
    AKUBRDXML("Aku Shaper XML",  new String[]{"brd"}, new String[]{"brd"}),
    DSD("DSD", new String[]{".srf"}, new String[]{"dsd"}),
    SHAPE3D("Shape3D", new String[]{".s3d"}, new String[]{"s3d"}), 
    SHAPE3DX("Shape3D X", new String[]{".s3dx"}, new String[]{"s3dx"}), 
    SRF("SRF", new String[]{".srf"}, new String[]{"srf"}), 
    DXF("Max Surf 3d", new String[]{".dxf"}, new String[]{"dxf"}),
    PLOT("PLOT", new String[]{".plt"}, new String[]{"plt"}),
    OTL("OTL", new String[]{".otl"}, new String[]{"otl"}),
    PROFILE("PROFILE", new String[]{".pro"}, new String[]{"pro"}), 
    SLICE("SLICE", new String[]{".slc"}, new String[]{"slc"}),
    PDF("An Adobe PDF file.", new String[]{".pdf"}, new String[]{"pdf"}),
    STL("A Stero Lithography file.", new String[]{".stl"}, new String[]{"stl"}), 
    WAVEFRONT_OBJ("A WAVEFRONT Obj file.", new String[]{".obj"}, new String[]{"obj"}), 
    /**
     * Has two extensions; callers taking entry zero get ".stp".
     */
    STEP("A STEP ISO 103013-21 file.", new String[]{".stp", ".step"}, new String[]{"stp"}),
    TIF("A TIF Image file.", new String[]{".tif"}, new String[]{"tif"}),
    TIFF("A TIF Image file.", new String[]{".tiff"}, new String[]{"tiff"}),
    JPG("A JPG Image file.", new String[]{".jpg"}, new String[]{"jpg"}),
    JPEG("A JEPG Image file.", new String[]{".jpeg"}, new String[]{"jpeg"}),
    PNG("A PNG Image file.", new String[]{".png"}, new String[]{"png"}),
    GIF("A GIF Image file.", new String[]{".gif"}, new String[]{"gif"});

    private String description;
    /**
     * Null for every constant declared here, since each one uses the three-argument constructor;
     * toString then returns the description alone.
     */
    private String version;
    private String[] filenameExtensions;
    private String[] chooserFilters;

    FileTypes(String description, String version)
    {
        this.description = description;
        this.version = version;
    }

    FileTypes(String description, String[] filenameExtensions, String[] chooserFilters)
    {
        this.description = description;

        // An empty array is replaced by one holding an empty string, so taking index zero in
        // FileTypesManager never runs past the end.
        if (filenameExtensions.length > 0)
            this.filenameExtensions = filenameExtensions;
        else
            this.filenameExtensions = new String[] { "" };

        if (chooserFilters.length > 0)
            this.chooserFilters = chooserFilters;
        else
            this.chooserFilters = new String[] { "" };
    }

    public String[] getChooserFilters()
    {
        // Returns a copy, so a caller editing the array cannot change the values shared by every
        // user of this constant.
        return chooserFilters.clone();
    }

    public String[] getFilenameExtensions()
    {
        return filenameExtensions.clone();
    }

    public String toString()
    {
        if (version == null)
            return description;
        else
            return description + " " + version;
    }
}
