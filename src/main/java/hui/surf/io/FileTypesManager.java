/*
 * Static shortcuts over the FileTypes accessors; the singular methods return the first listed
 * entry, which the FileTypes constructor guarantees exists, so STEP yields ".stp".
 */
package hui.surf.io;

public class FileTypesManager
{
    public static String getFormatExtension(FileTypes fileType)
    {
        return getFormatExtensions(fileType)[0];
    }

    public static String[] getFormatExtensions(FileTypes fileType)
    {
        return fileType.getFilenameExtensions();
    }

    public static String getChooserFilter(FileTypes fileType)
    {
        return getChooserFilters(fileType)[0];
    }

    public static String[] getChooserFilters(FileTypes fileType)
    {
        return fileType.getChooserFilters();
    }
}
