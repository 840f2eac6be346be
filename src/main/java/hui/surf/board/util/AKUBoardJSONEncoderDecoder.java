/*
 * A subclass of BoardJSONEncoderDecoder that adds nothing to it.
 */
package hui.surf.board.util;

public class AKUBoardJSONEncoderDecoder extends BoardJSONEncoderDecoder {

}
