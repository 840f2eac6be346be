/*
 * Reads SRF board streams by handing them to SrfReader.readSrfFile.
 */
package hui.surf.io.readers;

import hui.surf.board.BadBoardException;
import hui.surf.board.BoardShape;
import hui.surf.board.SrfReader;

import java.io.IOException;
import java.io.InputStream;

public class DSDBoardReader extends BoardReader {
	@Override
	public BoardShape read(InputStream stream) throws BadBoardException, IOException {
		return SrfReader.readSrfFile(stream);
	}
}
