package hui.surf.machine;

import hui.surf.board.BoardShape;
import hui.surf.core.Aku;
import hui.surf.lic.License;
import hui.surf.util.Side;

import java.io.File;

/**
 * A utility class for interfacing between a board shape and the program output for the given user
 * (new machine, old machine) / licensing.
 */
public class MachineHelper {
  private static MachineHelper mInstance = null;

  private MachineHelper() {
  }

  public static MachineHelper GetInstance() {
    if (mInstance == null) {
      mInstance = new MachineHelper();
    }
    return mInstance;
  }

  /**
   * Get the machine type for the current user based on the license. Will return NONMACHINE if no
   * license is found, otherwise the type of machine that is associated with the license.
   */
  public MachineType getType() {
    License l = Aku.getLicenseManager().getLicense();
    if (l == null) {
      return MachineType.NONMACHINE;
    }
    return l.getMachineType();
  }

  /** Returns true if any machine's licensed */
  public boolean isEnabled() {
    return getType() != MachineType.NONMACHINE;
  }

  public boolean isNewMachine() {
    return getType() == MachineType.NEW_MACHINE;
  }

  public boolean isOldMachine() {
    return getType() == MachineType.OLD_MACHINE;
  }

  public boolean isAdvancedOldMachine() {
    return getType() == MachineType.ADVANCED_OLD_MACHINE;
  }

  public CutFile createToolpathPreview(BoardShape board, Side side) throws Exception {
    File out = File.createTempFile("aku", ".tmp");
    CutInstruction inst = createCutInstruction(side);
    inst.preview(true);
    return createCutFile(out, inst);
  }

  /**
   * Creates a cut file and writes it to a temporary location.
   */
  public CutFile createTemporaryCutFile(BoardShape board, Side side) throws Exception {
    return createCutFile(File.createTempFile("akushapercutfile", ".dnc"), 
        createCutInstruction(side));
  }

  public CutFile createCutFile(File file, CutInstruction cutInstruction) throws Exception {
    CutFile cutfile = new CutFile(file, cutInstruction);
    cutfile.write();
    return cutfile;
  }

  public CutInstruction createCutInstruction(Side side) {
    CutInstruction inst = Aku.frame.createCutInstruction();
    inst.side(side);
    return inst;
  }
}
