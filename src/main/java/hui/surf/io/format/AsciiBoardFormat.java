/*
 * Describes the ASCII board format, read through AsciiBoardReader and never written. Name and
 * extension are looked up once per instance and kept in fields.
 */
package hui.surf.io.format;

import hui.surf.io.FileTypes;
import hui.surf.io.FileTypesManager;
import hui.surf.io.readers.BoardReader;
import hui.surf.io.readers.aku.AsciiBoardReader;
import hui.surf.io.writers.BoardWriter;

/**
 * AsciiBoardFormat corresponds to the ASCII board
 * file format.  This is not writeable.
 */
public class AsciiBoardFormat extends BoardFormat {
	
    private String ext = FileTypesManager.getFormatExtension(FileTypes.AKUBRDASCII);
    private String name = FileTypes.AKUBRDASCII.toString();

    public String getName() {
        return name;
    }

    public String getExtension() {
        return ext;
    }

    public BoardReader getReader() {
        return new AsciiBoardReader();
    }

    /**
     * No writer exists for this format, so callers must check for null before saving.
     */
    public BoardWriter getWriter() {
        return null;
    }

}
