/*
 * Builds a bounding sphere from the board's length and thickness. When there is no board, it falls
 * back to a length of 200 and a thickness of 10.
 */
package hui.surf.editor3D;

import ext.gleem.BSphere;
import ext.gleem.BSphereProvider;
import ext.gleem.linalg.Vec3f;

import hui.surf.board.BoardShape;

/**
 * Provides a bounding sphere around the board, or around a default size when no board is set.
 */
public class BoardBoundingSphereProvider implements BSphereProvider {
  
  BoardShape mBoard;

  public BoardBoundingSphereProvider (BoardShape board) {
    mBoard = board;
  }

  public BoardBoundingSphereProvider () {
  }

  public BSphere getBoundingSphere () {
    
      double x,z;
      if (mBoard == null) {
         x = 200;
         z = 10;
      } else {
        x = mBoard.getLength();
        z = mBoard.getThickness();
      }
    BSphere bsphere = new BSphere();

    // The center sits halfway along the length and halfway up the thickness, at y 0; for the
    // default this gives a center of (100, 0, 5).
    bsphere.setCenter(new Vec3f((float) (x/2), 0, (float) (z/2)));
    // The radius is 0.55 of the length, a little more than half, so both ends fall inside; for
    // example, a length of 200 gives 110.
    bsphere.setRadius((float) (x*0.55));
    return bsphere;
  }

}
