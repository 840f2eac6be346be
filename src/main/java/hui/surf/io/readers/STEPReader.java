/*
 * Reads no board: read logs a severe message and always returns null, so callers must expect null.
 */
package hui.surf.io.readers;

import hui.surf.board.BadBoardException;
import hui.surf.board.BoardShape;
import hui.surf.core.Aku;

import java.io.IOException;
import java.io.InputStream;

public class STEPReader extends BoardReader {
	@Override
	public BoardShape read(InputStream stream) throws BadBoardException, IOException {
		Aku.log.severe("Attempted to read unsupported board format:  StepReader");
		return null;
	}
}
