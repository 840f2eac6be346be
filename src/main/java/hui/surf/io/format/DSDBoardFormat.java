/*
 * Describes the DSD format: read through DSDBoardReader, with getWriter returning null because no
 * writer exists.
 */
package hui.surf.io.format;

import hui.surf.io.FileTypes;
import hui.surf.io.FileTypesManager;
import hui.surf.io.readers.BoardReader;
import hui.surf.io.readers.DSDBoardReader;
import hui.surf.io.writers.BoardWriter;

public class DSDBoardFormat extends BoardFormat {

    public String getName() {
        return FileTypes.DSD.toString();
    }

    public String getExtension() {
        return FileTypesManager.getFormatExtension(FileTypes.DSD);
    }

    public BoardReader getReader() {
        return new DSDBoardReader();
    }

    public BoardWriter getWriter() {
        return null;
    }

}
