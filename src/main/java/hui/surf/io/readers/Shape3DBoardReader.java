/*
 * Reads Shape3D streams through S3dReader.readS3dFile, turning BadS3dFileException into
 * BadBoardException with the same message.
 */
package hui.surf.io.readers;

import hui.surf.board.BadBoardException;
import hui.surf.board.BadS3dFileException;
import hui.surf.board.BoardShape;
import hui.surf.board.S3dReader;

import java.io.IOException;
import java.io.InputStream;

/** Reads Shape3D format board files.
 */
public class Shape3DBoardReader extends BoardReader {

	@Override
	public BoardShape read(InputStream stream) throws BadBoardException, IOException {
		BoardShape shape;
		try {
			shape = S3dReader.readS3dFile(stream);
		} catch (BadS3dFileException e) {
			throw new BadBoardException(e.getMessage());
		}
		return shape;
	}
}
