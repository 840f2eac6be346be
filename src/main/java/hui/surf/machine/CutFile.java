/*
 * Pairs an output file with a cut instruction and writes machine output through the factory's
 * writer.
 */
package hui.surf.machine;

import hui.surf.board.MachineWriterFactory;
import hui.surf.util.Side;

import java.io.File;

public class CutFile {
  private File file;
  private CutInstruction inst;

  public CutFile(File file, CutInstruction inst) {
    this.file = file;
    this.inst = inst;
  }

  /**
   * Writes the instruction to a machine output file.
   */
  public void write() throws Exception {
    // Passes true only when the side is TOP, so a BOTTOM or unset side passes false.
    MachineWriterFactory.getMachineWriter(file, inst).writeMachFile(
        inst.side() == Side.TOP);
  }

  public File getFile() {
    return file;
  }

  public CutInstruction getCutInstruction() {
    return inst;
  }
}
