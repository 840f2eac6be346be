/*
 * An IllegalArgumentException subtype that only passes its message to the parent.
 */
package hui.surf.board.geom;

public class StrutPositionException extends IllegalArgumentException {

    public StrutPositionException(String message)  {
        
        super(message);
    }
}
