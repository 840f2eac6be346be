package hui.surf.core;

import hui.surf.board.BoardShape;

/**
 * Provides access to the current BoardShape (or a reference to it, anyway).
 */
public interface BoardSource
{	
	BoardShape	getCurrentBoard();

}
