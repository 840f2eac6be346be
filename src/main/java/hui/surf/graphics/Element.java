package hui.surf.graphics;

/**
 * Base class of all graphics elements.
 */
public abstract class Element
{
}
