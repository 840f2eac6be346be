/*
 * Contract for the version-specific readers: turn a parsed DOM document into a BoardShape.
 */
package hui.surf.io.readers.aku;

import hui.surf.board.BoardShape;

import org.w3c.dom.Document;

public interface XMLBoardReaderImpl {
    public BoardShape read(Document doc);
}
