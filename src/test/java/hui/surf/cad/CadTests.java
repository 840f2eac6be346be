package hui.surf.cad;

import hui.surf.board.BoardIO;
import hui.surf.board.BoardShape;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared by the CAD export tests: the hand-made test board and a walk over a panel's components,
 * so that a test sets the export options through the same widgets a user would.
 */
public class CadTests
{
	public static final File BOARD_FILE = new File("src/test/resources/cad/test-board.brd");

	public static BoardShape readBoard() throws Exception
	{
		return BoardIO.readBoardFile(BOARD_FILE);
	}

	/** Every component of the given type under root, in the order they were added. */
	public static <T extends Component> List<T> all(Container root, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents())
		{
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(all((Container) c, type));
		}
		return found;
	}
}
