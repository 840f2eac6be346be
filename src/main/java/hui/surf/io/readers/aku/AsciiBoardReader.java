/*
 * Reads a plain board file by handing the whole stream to BoardIO.readBoardFile and returning the
 * BoardShape it builds unchanged.
 */
package hui.surf.io.readers.aku;

import hui.surf.board.BadBoardException;
import hui.surf.board.BoardIO;
import hui.surf.board.BoardShape;
import hui.surf.io.readers.BoardReader;

import java.io.IOException;
import java.io.InputStream;

public class AsciiBoardReader extends BoardReader {

    public BoardShape read(InputStream is) throws BadBoardException, IOException {
        return BoardIO.readBoardFile(is);
    }

}
