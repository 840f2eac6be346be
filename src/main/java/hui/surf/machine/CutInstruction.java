/*
 * Holds the blank and board shapes, the side to cut, and preview and alignment-cut flags for one
 * machine job. The alignmentCuts and side setters return the instance so calls can chain, while
 * the other setters return nothing.
 */
package hui.surf.machine;

import hui.surf.board.BoardShape;
import hui.surf.util.Side;

/**
 * Information necessary to send a cut job to the machine.
 */
public class CutInstruction {
  /**
   * Both flags stay false until set.
   */
  private boolean alignmentCuts = false;
  private BoardShape blank;
  private BoardShape board;
  private boolean preview = false;
  private Side side;

  public boolean alignmentCuts() {
    return alignmentCuts;
  }

  public CutInstruction alignmentCuts(boolean ac) {
    alignmentCuts = ac;
    return this;
  }

  public BoardShape blank() {
    return blank;
  }

  public void blank(BoardShape blank) {
    this.blank = blank;
  }

  public BoardShape board() {
    return this.board;
  }

  public void board(BoardShape board) {
    this.board = board;
  }


  /**
   * When side is unset, isBottom and isTop both return false.
   */
  public boolean isBottom() {
    return this.side == Side.BOTTOM;
  }

  public boolean isTop() {
    return this.side == Side.TOP;
  }

  public boolean preview() {
    return preview;
  }

  public void preview(boolean b) {
    preview = b;
  }

  public Side side() {
    return this.side;
  }

  public CutInstruction side(Side side) {
    this.side = side;
    return this;
  }
}
