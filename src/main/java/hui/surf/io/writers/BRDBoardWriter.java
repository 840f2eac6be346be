/*
 * Writes a board in BRD form by passing the shape and the caller's open stream to
 * BoardIO.writeBoardFile.
 */
package hui.surf.io.writers;

import hui.surf.board.BoardIO;
import hui.surf.board.BoardShape;

import java.io.IOException;
import java.io.OutputStream;

public class BRDBoardWriter extends BoardWriter{
	
	public void write(BoardShape shape, OutputStream stream)
		throws IOException, UnsupportedBoardFormatException {
		BoardIO.writeBoardFile(shape, stream);
	}

}
