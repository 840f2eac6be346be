/*
 * Describes the BRD board format, supplying its name and extension from FileTypes and
 * FileTypesManager and a fresh BRD reader or writer on each call.
 */
package hui.surf.io.format;

import hui.surf.io.FileTypes;
import hui.surf.io.FileTypesManager;
import hui.surf.io.readers.BoardReader;
import hui.surf.io.readers.aku.BRDBoardReader;
import hui.surf.io.writers.BRDBoardWriter;
import hui.surf.io.writers.BoardWriter;

/** BRD board format.
 *
 */

public class BRDBoardFormat extends BoardFormat {

    public String getName() {
        return FileTypes.AKUBRD.toString();
    }

    public String getExtension() {
        return FileTypesManager.getFormatExtension(FileTypes.AKUBRD);
    }

    public BoardReader getReader() {
        return new BRDBoardReader();
    }

    public BoardWriter getWriter() {
        return new BRDBoardWriter();
    }
}
