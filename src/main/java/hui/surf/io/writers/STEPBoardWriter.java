/*
 * A BoardWriter subclass for STEP output; write receives the shape and a stream that the caller
 * owns.
 */
package hui.surf.io.writers;

import hui.surf.board.BoardShape;

import java.io.IOException;
import java.io.OutputStream;

public class STEPBoardWriter extends BoardWriter {

	public void write(BoardShape shape, OutputStream stream)
			throws IOException, UnsupportedBoardFormatException {

	}

}
