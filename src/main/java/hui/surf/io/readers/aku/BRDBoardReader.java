/*
 * Reads a board file by passing the stream straight to BoardIO.readBoardFile; the body is
 * identical to the ASCII reader's.
 */
package hui.surf.io.readers.aku;

import hui.surf.board.BadBoardException;
import hui.surf.board.BoardIO;
import hui.surf.board.BoardShape;
import hui.surf.io.readers.BoardReader;

import java.io.IOException;
import java.io.InputStream;

public class BRDBoardReader extends BoardReader {
    
    public BoardShape read(InputStream is) throws BadBoardException, IOException {
        return BoardIO.readBoardFile(is);
    }

}
