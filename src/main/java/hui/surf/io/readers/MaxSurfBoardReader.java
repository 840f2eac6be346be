/*
 * Reads MaxSurf streams through MaxSurfReader, converting its format exception into
 * BadBoardException.
 */
package hui.surf.io.readers;

import hui.surf.board.BadBoardException;
import hui.surf.board.BadMaxSurfFileException;
import hui.surf.board.BoardShape;
import hui.surf.board.MaxSurfReader;

import java.io.IOException;
import java.io.InputStream;

public class MaxSurfBoardReader extends BoardReader {
	@Override
	public BoardShape read(InputStream stream) throws BadBoardException, IOException {
		try {
			return MaxSurfReader.readMaxSurfFile(stream);
		} catch (BadMaxSurfFileException e) {
			// Only the message is carried over; the original exception is not attached.
			throw new BadBoardException(e.getMessage());
		}
	}
}
