/*
 * Holds guide points in a list that callers can add to, remove from and iterate.
 */
package hui.surf.geom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** 
 *	place to keep guide points in the curve
*/

public class GuidePointSet implements Iterable<GuidePoint> {

	/**
	 * guide points do not change the size of the curve so 
	 * use array list. Add & remove are less efficient, but do not
	 * know how many there will be...
	 */
	
	protected List<GuidePoint> points;

	public GuidePointSet() {
		points=new ArrayList<GuidePoint>();
	}
	/**
	 * Keeps the caller's list itself, so changes through either reference show in both.
	 */
	public GuidePointSet( List<GuidePoint> newPoints) {
		this.points=newPoints;
	}

	public Iterator<GuidePoint> iterator() {
		return points.iterator();
	}

	public List<GuidePoint> getPoints() {
		return points;
	}


	public void add(GuidePoint gP) {
		points.add( gP );
	}

	public void remove( GuidePoint gP) {
		// GuidePoint does not override equals, so this removes the given instance by identity.
		points.remove( gP );
	}

}
