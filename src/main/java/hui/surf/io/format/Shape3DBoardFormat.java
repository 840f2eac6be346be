/*
 * Describes the Shape3D format: read through Shape3DBoardReader, with getWriter returning null, so
 * boards can be loaded but not saved in it.
 */
package hui.surf.io.format;

import hui.surf.io.FileTypes;
import hui.surf.io.FileTypesManager;
import hui.surf.io.readers.BoardReader;
import hui.surf.io.readers.Shape3DBoardReader;
import hui.surf.io.writers.BoardWriter;

/**
 * Shape3DBoardFormat corresponds to the Shape3D
 * file format.  This is read-only
 */
public class Shape3DBoardFormat extends BoardFormat {

    public String getName() {
        return FileTypes.SHAPE3D.toString();
    }

    public String getExtension() {
        return FileTypesManager.getFormatExtension(FileTypes.SHAPE3D);
    }

    public BoardReader getReader() {
        return new Shape3DBoardReader();
    }

    public BoardWriter getWriter() {
        return null;
    }

}
