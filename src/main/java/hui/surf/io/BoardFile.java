package hui.surf.io;

import hui.surf.board.BadBoardException;
import hui.surf.board.BoardShape;
import hui.surf.io.format.BoardFormat;
import hui.surf.io.readers.BoardReader;
import hui.surf.io.writers.UnsupportedBoardFormatException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A convenience class for importing or export a BoardShape to a file or stream.
 */
public class BoardFile {
	private File file;
	private BoardFormat format;
	
	public BoardFile( File f ) {
		this(f, null);
	}
	
	public BoardFile( File f, BoardFormat _format ) {
		file = f;
		format = _format;
	}
	
	public File getFile() {
		return file;
	}
	
	public BoardFormat getFormat() {
		// If no format was specified, determine it from the file.
		if (format == null) {
			format = BoardFormat.identify(file);
		}
		return format;
	}
	
	public BoardReader getReader() {
		return getFormat().getReader();
	}

	public String getPath() {
		return file.getAbsolutePath();
	}
	
	public File getDirectory() {
		return file.getParentFile();
	}
	
	public boolean exists() {
		return file.exists();
	}

	/**
	 * Read this Board File.
	 * 
	 * @return The board read from this board file if read is successful. 
	 * 
	 * @throws BadBoardException 
	 *     Thrown this.file contains a bad board
	 * @throws IOException 
	 * 		Thrown if there is an error reading this.file
	 */
	public BoardShape read() throws BadBoardException, IOException {
		BoardShape board = null;
		InputStream in = null;
		BoardReader reader;
		
		try {
			in = new FileInputStream(file);
			reader = getFormat().getReader();
			board = reader.read(in);
			if (board != null) {
				board.correct();
			}
		}
		catch (BadBoardException bbe) {
			throw bbe;
		}
		catch (IOException ioe) {
			throw ioe;
		}
		finally {
			if (in != null)
				in.close();
		}
		
		return board;
	}
	
	public void write( BoardShape board ) throws IOException, UnsupportedBoardFormatException {
		OutputStream out = new FileOutputStream(file);
		
		try {
			getFormat().getWriter().write(board, out);
		}
		finally {
			out.close();
		}
	}
	
	public String toString() {
		StringBuilder details = new StringBuilder();
		
		details.append(getFormat().getName() + " " + file.toString());
		
		return details.toString(); 
	}
}
