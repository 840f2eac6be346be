/*
 * Serves as the abstract base for board exporters: it declares the export entry point and shares
 * axis and plane enums plus a helper that opens a buffered file writer.
 */
package hui.surf.cad;

import hui.surf.board.BoardShape;
import hui.surf.board.geom.BadContourException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public abstract class CADExporter {
    /**
     * Package-private; exporters pass these to pick a mirroring axis, and NONE means no
     * reflection.
     */
    enum Axis {
        X, Y, Z, NONE
    };

    enum Plane {
        XY, XZ, YZ
    };

    protected BufferedWriter openBufferedWriter(File f) throws IOException {
        return new BufferedWriter(new FileWriter(f));
    }

    public abstract void export(BoardShape bs, File out) throws IOException,
            BadContourException;
}
