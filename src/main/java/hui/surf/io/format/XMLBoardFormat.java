/*
 * Describes the XML board format; the version given at construction is passed to
 * XMLBoardWriter.version to choose the writer, while reading always uses XMLBoardReader.
 */
package hui.surf.io.format;

import hui.surf.io.FileTypes;
import hui.surf.io.FileTypesManager;
import hui.surf.io.readers.BoardReader;
import hui.surf.io.readers.aku.XMLBoardReader;
import hui.surf.io.writers.BoardWriter;
import hui.surf.io.writers.XMLBoardWriter;

/** XML BoardShape format supports multiple revisions. */
public class XMLBoardFormat extends BoardFormat {

	/**
	 * Null when built with the no-argument constructor, and passed through unchanged to
	 * XMLBoardWriter.version.
	 */
	private String version;

	public XMLBoardFormat() {
		this.version = null;
	}

	public XMLBoardFormat(String version) {
		this.version = version;
	}

	public String getName() {
		return FileTypes.AKUBRDXML.toString();
	}

	public String getExtension() {
		return FileTypesManager.getFormatExtension(FileTypes.AKUBRDXML);
	}

	public BoardReader getReader() {
		return new XMLBoardReader();
	}

	public BoardWriter getWriter() {
		return XMLBoardWriter.version(version);
	}
}
