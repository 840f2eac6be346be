/*
 * Defines the stream-reading contract that each format's reader implements, and static helpers
 * that turn a name or File into a BoardFile. The BoardFile then picks its reader, so these helpers
 * never call the abstract method themselves.
 */
package hui.surf.io.readers;

import hui.surf.board.BadBoardException;
import hui.surf.board.BoardShape;
import hui.surf.io.BoardFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** Read board shapes from a file. */
public abstract class BoardReader {

    public abstract BoardShape read(InputStream stream) throws BadBoardException, IOException;

    /**
     * Each overload narrows the argument one step, from String to File to BoardFile.
     */
    public static BoardShape read(String fileName) throws BadBoardException, IOException {
        return read(new File(fileName));
    }
    public static BoardShape read(File file) throws BadBoardException, IOException {
    	return read(new BoardFile(file));
    }

    public static BoardShape read(BoardFile file) throws BadBoardException, IOException {
    	// the board file picks its own reader
        return file.read();
    }
}
