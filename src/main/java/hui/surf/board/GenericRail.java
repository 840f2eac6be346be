/*
 * Gives the slices of a board read from another format (Shape3D, SRF) a basic rail: the rail divider and
 * the rail line, which such files do not carry, are fixed at their default places as fractions of the
 * slice's width, so they follow the slice when it is rescaled.
 */
package hui.surf.board;

import hui.surf.board.geom.Slice;

public class GenericRail {

	public GenericRail() {
	}

	public void addBasicRail(Slice slice) {
		if (slice.isSingular() || !(slice.getWidth() > 0))
			return;
		slice.setRailDividerLocation(slice.getRailDividerLocation());
		slice.setRailLineLocation(slice.getRailLineLocation());
	}
}
