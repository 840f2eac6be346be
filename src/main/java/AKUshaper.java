/*
 * Declares an empty subclass of ShaperFrame2 that inherits all its behavior unchanged.
 */
import hui.surf.editor.ShaperFrame2;

public class AKUshaper 
	extends ShaperFrame2 {
	
}
