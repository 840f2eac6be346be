/*
 * Lets the BoardReader interface read a stream through BoardIO.readBoardFile, passing its
 * exceptions straight to the caller.
 */
package hui.surf.io.readers;

import hui.surf.board.BadBoardException;
import hui.surf.board.BoardIO;
import hui.surf.board.BoardShape;

import java.io.IOException;
import java.io.InputStream;

/** Wraps the BoardIO.readBoardFile method (which accepts an InputStream) in a BoardReader. */
public class BoardIOReader extends BoardReader {
	@Override
	public BoardShape read(InputStream stream) throws BadBoardException, IOException {
		return BoardIO.readBoardFile(stream);
	}
}
