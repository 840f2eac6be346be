/*
 * A writer of the cut files of a board for a shaping machine: setThreeDData(true) makes it write the bare
 * x,y,z tool path (for previews) instead of machine code; writeMachFile(true) writes the top (deck) side,
 * writeMachFile(false) the bottom side.
 */
package hui.surf.board;

import java.io.IOException;

public interface MachineWriter {

	public void setThreeDData(boolean threeDData);

	public void writeMachFile(boolean top) throws IOException;

}
