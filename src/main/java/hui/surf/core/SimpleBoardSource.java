/*
 * A BoardSource stub whose getCurrentBoard always returns null.
 */
package hui.surf.core;

import hui.surf.board.BoardShape;

public class SimpleBoardSource implements BoardSource
	{

	@Override
	public BoardShape getCurrentBoard()
		{		
		return null;
		}
	
	}
