/*
 * A deprecated CADExporter subclass whose export override has an empty body, so calling it writes
 * nothing.
 */
package hui.surf.cad;

import hui.surf.board.BoardShape;
import hui.surf.board.geom.BadContourException;

import java.io.File;
import java.io.IOException;

@Deprecated
public class DXFExporter extends CADExporter {

    @Override
    public void export(BoardShape bs, File out) throws IOException,
            BadContourException {
    }

}
