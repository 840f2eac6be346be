/*
 * Small replacement for the outside gleem library's interface (ext.gleem.BSphereProvider), written from its
 * implementer BoardBoundingSphereProvider.
 */
package ext.gleem;

/** Supplies a sphere that bounds some geometry. */
public interface BSphereProvider
{
	BSphere getBoundingSphere();
}
