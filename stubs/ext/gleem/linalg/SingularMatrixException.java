/*
 * Small replacement for the outside gleem library's exception (ext.gleem.linalg.SingularMatrixException),
 * written from its callers: it only appears in throws clauses (BezierCurveFitter), unchecked.
 */
package ext.gleem.linalg;

/** Thrown when a matrix that must be inverted is singular. */
public class SingularMatrixException extends RuntimeException
{
	private static final long serialVersionUID = 1L;
}
