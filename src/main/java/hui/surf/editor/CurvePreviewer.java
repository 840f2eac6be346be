/*
 * Draws a small preview of the file highlighted in a file chooser: a single outline, rocker or
 * cross-section curve, or, in full-board mode, a whole board with its dimensions and notes. It
 * listens to the chooser's property changes, reads the selected file into curve1 (plus curve2 for
 * the second rocker curve), resets the view and repaints. Curve files are scaled with the length,
 * half-width and thickness of the frame's board, captured once at construction; full-board mode
 * takes its length from the file instead. Read errors clear curve1, so paint then draws only the
 * background, and a message is reported on the frame.
 */
package hui.surf.editor;

import hui.surf.board.BadBoardException;
import hui.surf.board.BadS3dFileException;
import hui.surf.board.BoardIO;
import hui.surf.board.BoardShape;
import hui.surf.board.geom.Slice;
import hui.surf.board.geom.TailNoseCurve;
import hui.surf.core.Aku;
import hui.surf.geom.ICurve;
import hui.surf.io.readers.BoardReader;
import hui.surf.util.Conversions;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

/**
 * The CurvePreviewer class previews the curve or board file selected in a file chooser.
 */
public class CurvePreviewer extends DrawPanel implements PropertyChangeListener {

  /** The kind of profile. 0=outline, 1=rocker, 2=cross-sec */
  private final int kind; 

  /**
   * curve1 also acts as the "something to show" flag: paint stops after the background while it is
   * null.
   */
  private ICurve curve1, curve2;
  /**
   * length sets the horizontal view range, and width holds half the board width, matching the
   * ±width span used for cross-sections.
   */
  private double length, width, thickness;
  private BoardShape b;
  private final ShaperFrame2 f;
  private final boolean fullBoard;

  /**
   * Curves.
   */
  public CurvePreviewer(ShaperFrame2 frame, JFileChooser jfc, int kind) {
    this(frame, jfc, kind, false);
  }

  /**
   * Boards.
   */
  public CurvePreviewer(ShaperFrame2 frame, JFileChooser jfc) {
    // Full-board mode passes kind 0, so its view spans the board length like an outline.
    this(frame, jfc, 0, true);
  }

  /** 
   * Main constructor.
   */
  public CurvePreviewer(ShaperFrame2 frame, JFileChooser jfc, int kind, boolean fullBoard) {
    super(frame);
    this.fullBoard = fullBoard;
    this.f = frame;
    this.kind = kind;
    // Curve previews need the open board's size to scale the file. In full-board mode these stay
    // zero, and length is set only once a file is read.
    if (!fullBoard) {
      length = frame.getBoard().getLength();
      width = frame.getBoard().getWidth()/2;
      thickness = frame.getBoard().getThickness();
    }
    jfc.addPropertyChangeListener(this);
    setPreferredSize(new Dimension(250,100));
    resetCurrentView(frame);
  }

  /**
   * Construct view for the current editor
   */
  void resetCurrentView(IBoardEditor editor) {

    // A full-board preview has no curve or length until a file is read, so no view is built yet;
    // it is built after a successful read.
    if(fullBoard && curve1 == null) return;
    
    // Outline and rocker span 5% past each end, so length 180 gives -9 to 189. Cross-sections span
    // 1.2 times the half-width on either side, so width 25 gives -30 to 30.
    if (kind == 0) { //outline
      currentView = new View(0,
                                new double[] {-0.05*length, length*1.05},
                                0);
    } else if (kind == 1) { //rocker
      currentView = new View(0,
                                new double[] {-0.05*length, length*1.05},
                                0, true, true);
    } else { //xsection
      currentView = new View(0,
                                new double[] {-1.2*width, width*1.2},
                                0, true, true);
    }
  }

  /**
   * Listen to the property of file chooser and update the displayed
   * curves according to preview file state.
   */
  public void propertyChange(PropertyChangeEvent e) {
    String prop =e.getPropertyName();
    if(JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(prop)) {
      // Changing directory clears curve1 so the old preview disappears; curve2 is kept but is only
      // drawn after curve1.
      curve1 = null;
    } else if(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop)) {
      File f = (File) e.getNewValue();
      if (f!=null) {
        // Directories and brx files return early without repainting; brx files also post a
        // warning.
        if (f.isDirectory()) return;

        if (ExtFileFilter.BRX_EXT.equals(ExtFileFilter.getExtension(f))) {
          getFrame().setUserWarning("Cannot preview brx files", false);
          return;
        }

        try {
          if (fullBoard) {
          // Full-board reads catch every exception here, so this branch never reaches the
          // IOException or BadBoardException handlers below.
          try {
            b = BoardReader.read(f);
            length = b.getLength();
            curve1 = b.getOutline();
            resetCurrentView(getFrame());
            getFrame().clearUserMessage();
          }
          catch (Exception ex) {
            curve1 = null;
            b = null;
            Aku.trace(ex);
            getFrame().setUserWarning("Open Failed. Unable to read file.", false);
            getFrame().beep();
            if (ex instanceof BadS3dFileException) {
              getFrame().showNoDeckS3dWarning();
            }
          }
 
          } else if (kind == 0)
            curve1 = BoardIO.readOutlineFile(f, length);
          else if (kind == 1) { //rocker
            // Profile files yield two curves, which paint draws one after the other with the same
            // transform.
            TailNoseCurve nosetail[] = BoardIO.readProfileFile(f, length);
            curve1 = nosetail[0];
            curve2 = nosetail[1];
          } else {
            // A slice is stretched to the open board's thickness and half-width before it is
            // drawn.
            curve1 = BoardIO.readSliceFile(f);
            if (curve1!=null)
              ((Slice)curve1).setHeightAndWidth(thickness, width);
          }
        } catch (IOException ex) {
          curve1 = null;
          Aku.log.warning("IO error on file "+f);
          Aku.trace(ex);
          ex.printStackTrace();
          this.getFrame().beep();
          getFrame().setUserMessage("Can't find the file: " + f);
          getFrame().getDimensionsPanel().setInfoDialogTextColor(Color.RED);
        } catch (BadBoardException ex2) {
          curve1 = null;
          Aku.log.warning("Bad board file: "+f);
          getFrame().beep();
          // A "Bad checksum" message gets its own numbered text; any other BadBoardException gets
          // the generic text.
          if (ex2.getMessage().equals("Bad checksum")) {
            this.getFrame().setUserMessage("Error 7852, bad board file: " + f);
          } else {
            this.getFrame().setUserMessage("Bad board file: " + f);
          }
          getFrame().getDimensionsPanel().setInfoDialogTextColor(Color.RED);
        }
      }
    }
    repaint();
  }

  /**
   * Draw slice or board.
   */
  public void paint(Graphics g) {
    Graphics2D g2 = (Graphics2D)g;
    paintBackground(g2);
    
    if (curve1 == null) return;

    // Builds the view lazily if none exists yet when there is a curve to draw.
    if(currentView == null) resetCurrentView(getFrame());

    paintCurveTest(curve1, currentView.getBoardToScreen(getWidth(), getHeight()),
            g2, false);
    if (curve2 != null)
      paintCurveTest(curve2, currentView.getBoardToScreen(getWidth(), getHeight()),
              g2, false);

    // If full board
    if (fullBoard) {
      paintInfo(g2);

      // Paint board top/bottom profile for aesthetic purposes only

      View v = new View(0,
          new double[] {-0.05*length, length*1.05},
          0, true, true);

      // translate concatenates onto the transform, so the quarter-panel-height offset is applied
      // in board coordinates before mapping to the screen. This keeps the top and bottom profiles
      // apart from the outline.
      AffineTransform t = v.getBoardToScreen(getWidth(), getHeight());
      t.translate(0, -(this.getHeight()/4));
      paintCurveTest(b.getTopProfile(), t, g2, false);
      paintCurveTest(b.getBottomProfile(), t, g2, false);
    }

  }

  /**
   * Draw the board info in the text area.
   */
  void paintInfo(Graphics2D g2) {
    String info = "";
    if (b==null) return;

    EditorConstants.UnitType u = f.getDimensionsPanel().getUnitType();

    FontMetrics fm = g2.getFontMetrics();

    float h = fm.getHeight();
    // Each text line is centered on the panel's midpoint and drawn one font height below the
    // previous one, starting just below the top edge.
    float x = getWidth()/2;
    float y = 2 + h;
    // Feet-and-inches modes show length as feet and inches, and width and thickness in sixteenths;
    // every other unit uses cmToString3.
    if ((u == EditorConstants.UnitType.FT_IN) || (u == EditorConstants.UnitType.FT_IN_DEC)) {
      // special case can't just use display
      String[] lengths = DimensionsPanel.cmToStrings(b.getCurvLength(true), false); // 16th       
      info = "Length (oc): " + lengths[0] + "' " + lengths[1];
      g2.drawString(info, x-(fm.stringWidth(info)/2), y);
      y+=h;
      info = "Width: " + Conversions.displayToSixteenth(b.getWidth()) +
          "   " + "Thickness: " + Conversions.displayToSixteenth(b.getThickness());
      g2.drawString(info, x-(fm.stringWidth(info)/2), y);
      y+=h;
    }
    else {
        info = "Length (oc): " + DimensionsPanel.cmToString3(b.getCurvLength(), u);
        g2.drawString(info, x-(fm.stringWidth(info)/2), y);
        y+=h;
        info = "Width: " + DimensionsPanel.cmToString3(b.getWidth(), u) +
            "   " + "Thickness: " + DimensionsPanel.cmToString3(b.getThickness(),u);
        g2.drawString(info, x-(fm.stringWidth(info)/2), y);
        y+=h;
    }

    info = "";
    // If only the designer is set, the line starts with the three-space separator.
    if(b.getRider() != null)
      info+="Rider: "+b.getRider();
    if(b.getAuthor() != null)
      info+= "   "+"Designer: "+b.getAuthor();
    if(info.length() > 0) {
    g2.drawString(info, x-(fm.stringWidth(info)/2), y);
    y+=h;
    }

    // Print first three lines max
    info = b.getComments();

    if(info != null && info.length() > 0) {
      String lines[] = info.split("\n");

      // At most three comment lines are drawn; a line at least as wide as the panel is drawn from
      // x=7 instead of centered.
      for(int i=0; (i < 3) && (i < lines.length); i++) {
        String line = lines[i];
        float sw=fm.stringWidth(line);
        if(sw < getWidth())
          g2.drawString(line, x-(sw/2), y);
        else
          g2.drawString(line, 7, y);
        y+=h;
      }
    }

  }

  /**
   * Override as does nothing
   */
  public void setFocusPolicy() {
    // do nothing
  }

}
