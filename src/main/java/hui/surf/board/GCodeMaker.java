/*
 * One extra group of machine moves (an alignment, preparatory, deck or rail cut) that a machine writer
 * puts into the G-code it writes.
 */
package hui.surf.board;

import java.io.IOException;
import java.io.PrintWriter;

public interface GCodeMaker {

	public void write(PrintWriter out) throws IOException;

}
