/*
 * A text element of the scene. Renderer routes it to drawText; no caller reads anything from it yet.
 */
package hui.surf.graphics;

public class TextElement extends Element
{
}
