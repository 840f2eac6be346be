/*
 * Describes the Shape3D X format: read through Shape3DXBoardReader, with getWriter returning null,
 * so boards can be loaded but not saved in it.
 */
package hui.surf.io.format;

import hui.surf.io.FileTypes;
import hui.surf.io.FileTypesManager;
import hui.surf.io.readers.BoardReader;
import hui.surf.io.readers.Shape3DXBoardReader;
import hui.surf.io.writers.BoardWriter;

/**
 * Shape3DXBoardFormat corresponds to the Shape3D X format.
 */
public class Shape3DXBoardFormat extends BoardFormat {

    public String getName() {
        return FileTypes.SHAPE3DX.toString();
    }

    public String getExtension() {
        return FileTypesManager.getFormatExtension(FileTypes.SHAPE3DX);
    }

    public BoardReader getReader() {
        return new Shape3DXBoardReader();
    }

    public BoardWriter getWriter() {
        return null;
    }

}
