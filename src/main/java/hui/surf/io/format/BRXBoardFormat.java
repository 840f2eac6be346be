/*
 * Describes the BRX board format, supplying its name and extension from FileTypes and
 * FileTypesManager and a fresh BRX reader or writer on each call.
 */
package hui.surf.io.format;

import hui.surf.io.FileTypes;
import hui.surf.io.FileTypesManager;
import hui.surf.io.readers.BoardReader;
import hui.surf.io.readers.aku.BRXBoardReader;
import hui.surf.io.writers.BRXBoardWriter;
import hui.surf.io.writers.BoardWriter;

/** BRX board format.
 *
 */
public class BRXBoardFormat extends BoardFormat {

    public String getName() {
        return FileTypes.AKUBRX.toString();
    }

    public String getExtension() {
        return FileTypesManager.getFormatExtension(FileTypes.AKUBRX);
    }

    public BoardReader getReader() {
        return new BRXBoardReader();
    }

    public BoardWriter getWriter() {
        return new BRXBoardWriter();
    }
}
