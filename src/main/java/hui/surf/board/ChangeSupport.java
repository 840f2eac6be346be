/*
 * Property change support of the board editor: listeners register for the editor's named events
 * ("newBoardSet", "boardLengthModified", "ghostBoardChanged", "imageBoardChanged", "noseDirectionChanged").
 */
package hui.surf.board;

import java.beans.PropertyChangeSupport;

public class ChangeSupport extends PropertyChangeSupport {

	private static final long serialVersionUID = 1L;

	public ChangeSupport(Object source) {
		super(source);
	}

}
