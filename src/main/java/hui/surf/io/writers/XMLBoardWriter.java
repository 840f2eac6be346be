/*
 * Picks an XML writer by version string and offers a command-line converter from a board file to
 * XML.
 */
package hui.surf.io.writers;

import hui.surf.board.BoardIO;
import hui.surf.board.BoardShape;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class XMLBoardWriter extends XMLBoardWriterVersion1p0 {
	
	/**
	 * null selects XMLBoardWriter, "1.0" selects the 1.0 writer, and any other string returns
	 * null.
	 */
	public static BoardWriter version(String version) {
		if (version == null) {
			return new XMLBoardWriter();
		} else if (XMLBoardWriterVersion1p0.VERSION.equals(version)) {
			return new XMLBoardWriterVersion1p0();
		}
		return null;
	}

	@SuppressWarnings("unused")
	public static void main(String[] args) throws Exception {
		
		// args[0] is the board to read and args[1] the XML target; fewer arguments throw.
		File f = new File(args[1]);
		
		BoardShape board = BoardIO.readBoardFile(args[0]);
		OutputStream doc = new FileOutputStream(f);
		XMLBoardWriter writer = new XMLBoardWriter();
		try {
			writer.write(board, doc);
		} catch (Exception e) {
			doc.close();
			f.delete();
			throw e;
		}
		doc.close();
	}
	

}
