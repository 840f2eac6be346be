/*
 * Declares an empty class with no fields or methods.
 */
package hui.surf.io.readers;

public class Shape3DBoardReaderBase {

}
