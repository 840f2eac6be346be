/*
 * Base class for the format writers. The static write asks the file's format for its writer, opens
 * the target file and delegates to the subclass, which writes the board into that stream.
 */
package hui.surf.io.writers;

import hui.surf.board.BoardShape;
import hui.surf.io.BoardFile;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class BoardWriter {

	// main entry point
	public static void write(BoardShape board, BoardFile output)
		throws IOException, UnsupportedBoardFormatException {
		
		BoardWriter out = output.getFormat().getWriter();
		if (out == null) {
			throw new UnsupportedBoardFormatException("Writing to "
				+ output.getFormat().getDescription() + " not supported");
		}
		OutputStream stream = null;
		try {
			stream = new FileOutputStream(output.getFile());
			out.write(board, stream);
		} finally {
			if (stream != null) {
				// Closing in finally releases the file even when the subclass throws.
				stream.close();
			}
		}
		
	}
		
	public abstract void write(BoardShape board,
		OutputStream stream) throws IOException, UnsupportedBoardFormatException;
	
}
