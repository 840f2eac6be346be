/*
 * Base class for format panels. export writes a board to a file using the panel's settings, and
 * update refreshes the panel.
 */
package hui.surf.cad.ui;

import hui.surf.board.BoardShape;
import hui.surf.board.geom.BadContourException;

import java.io.File;
import java.io.IOException;

import javax.swing.JPanel;

public abstract class ExportOptions extends JPanel {
	abstract void export(BoardShape board, File file)
			throws IOException, BadContourException;
	abstract void update();
}
