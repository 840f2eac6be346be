/*
 * Shows a board's descriptive text and fin placement as editable form fields, and its length,
 * width, thickness and volume as read-only ones. setTextFields copies values from the frame's
 * current board into the fields with the document listener muted, converting lengths from
 * centimeters into the active unit. Typing in any field marks the frame modified and raises
 * updateNeeded. updateParameters later writes the fields back into the board, but only when that
 * flag is set, and parses fin values back to centimeters. A "newBoardSet" event on the frame
 * snapshots the new board's fins into oldFins and refills the fields, and later fin changes are
 * detected against that snapshot.
 */
package hui.surf.editor;

import hui.surf.board.BoardShape;
import hui.surf.board.Fins;
import hui.surf.swing.ui.AkuLogoPane;
import hui.surf.swing.ui.FormArea;
import hui.surf.swing.ui.FormField;
import hui.surf.swing.ui.GradientLabel;
import hui.surf.swing.ui.LinearLayout;
import hui.surf.swing.ui.Pane;
import hui.surf.swing.ui.TitlePane;
import hui.surf.swing.ui.UI;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The BoardInfoPanel displays/sets the info of a board including
 * surfer, designer, model name, comments and the center/side fin positions.
 * The length, width, thickness and volume are only displayed here.
 */
public class BoardInfoPanel extends DrawPanel {

  /**
   * One listener is shared by every text field and the comments area, and all three callbacks do
   * the same thing. While settingText is true the edits come from setTextFields, so they are
   * ignored rather than flagging the board as modified. It is declared above the fields built with
   * makeFormField because field initializers run in textual order and read docListener as they go.
   */
  private DocumentListener docListener = new DocumentListener() {
    @Override
    public void changedUpdate(DocumentEvent e) {
      if (!settingText) {
        getFrame().setModified(true);
        setUpdateNeeded(true);
      }
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
      if (!settingText) {
        getFrame().setModified(true);
        setUpdateNeeded(true);
      }
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
      if (!settingText) {
        getFrame().setModified(true);
        setUpdateNeeded(true);
      }
    }
  };

  /**
   * Background container that fills the panel; the title panes are stacked vertically inside it.
   */
  private AkuLogoPane stage;

  // The panes (JPanel)
  private TitlePane infoPane, dimensionsPane, finPane, centerFinPane, sideFinPane;

  // text fields
  private FormField designerField = makeFormField("Designer", 100, null, -1);
  private FormField surferField   = makeFormField("Surfer",   100, null, -1);
  private FormField modelNameField = makeFormField("Model Name", 100, null, -1);
  
  private FormArea commentsArea = new FormArea("Comments", 100);

  private FormField lengthField = 
      makeFormField("Length", 100, "", 200); // no "in decimal/in fraction/cm"
  private FormField widthField =  makeFormField("Width",  100, "", 200);
  private FormField thicknessField = makeFormField("Thickness", 100, "", 200);
  /**
   * Volume takes two rows: liters on the labelled row, then the same volume in beers on a row with
   * an empty label.
   */
  private FormField volumeLitersField = makeFormField("Volume", 100, "liters", 200);
  private FormField volumeBeersField =  makeFormField("", 100, "beers", 200);

  // Center Fin
  private FormField cfXPosFrontField =  makeFormField("X-Pos of Front", 100, "cm", 200);
  /**
   * These "cm" right labels are only initial values; updateUnits, called from the constructor,
   * replaces them with the active unit.
   */
  private FormField cfXPosBackField =   makeFormField("X-Pos of Back", 100, "cm", 200);
  private FormField cfDepthField =      makeFormField("Depth", 100, "cm", 200);
  private FormField cfTypeofFinsField = makeFormField("Fin Type", 100, "", 150);

  // Side Fin
  private FormField sfXPosFrontField =  makeFormField("X-Pos of Front", 100, "cm", 200);
  private FormField sfXPosBackField =   makeFormField("X-Pos of Back",  100, "cm", 200);
  private FormField sfYPosFrontField =  makeFormField("Y-Pos of Front", 100, "cm", 200);
  private FormField sfYPosBackField =   makeFormField("Y-Pos of Back",  100, "cm", 200);
  /**
   * Splay angle keeps its "degrees" label in every unit system and is read back with readFraction
   * rather than stringToCm.
   */
  private FormField sfSplayAngleField = makeFormField("Splay Angle",     100, "degrees", 200);
  private FormField sfDepthField =      makeFormField("Depth",       100, "cm", 200);
  
  

  /**
   * Set by docListener on any user edit and cleared by updateParameters, which does nothing while
   * it is false.
   */
  private boolean updateNeeded;
  private boolean settingText = false; // prevent doc change updates if we're setting text
  /**
   * Copy of the board's fins, taken when a new board is set and after each detected change;
   * updateParameters compares the board's fins against it to decide whether fin edits modified the
   * board.
   */
  private Fins oldFins;

  /**
   * Construct
   */
  public BoardInfoPanel(ShaperFrame2 frame) {
    super(frame);

    // The comments area is built directly rather than through makeFormField, so the shared
    // listener has to be attached here.
    commentsArea.getTextArea().getDocument().addDocumentListener(docListener);

    // Unregisters the inherited mouse handlers from this panel, so clicks and drags over the form
    // do nothing.
    removeMouseListener(this);
    removeMouseMotionListener(this);

    setLayout(new BorderLayout());
    add(stage = new AkuLogoPane());
    stage.setLayout(LinearLayout.vertical());
    stage.setBorder(BorderFactory.createEmptyBorder(16,16,16,16));
    
    // The listener is registered before the panes are built, and updateUnits runs last because it
    // ends by filling every field from the current board.
    setChangeListeners(frame);
    setupMainPanes();
    updateUnits();
  }
  
  /**
   * Wraps the FormField constructor so that every field built through it, including all dimension
   * and fin fields, reports edits to docListener.
   */
  private FormField makeFormField(String text, int leftWidth, String rightText, int rightWidth) {
    FormField f = new FormField(text,leftWidth,rightText,rightWidth);
    f.getTextField().getDocument().addDocumentListener(docListener);
    return f;
  }

  private void setupMainPanes() {
    //
    // Horizontal row for info and dimension panes
    //
    Pane row;
    // The Integer constraints in this row add up to its preferred width: 396 + 8 + 396 = 800.
    row = new Pane(LinearLayout.horizontal());
    row.setOpaque(false);
    row.setPreferredWidth(800);
    //
    // Info pane
    //
    row.add(infoPane = new TitlePane("Information", UI.TITLE_GRAY_1, UI.TITLE_GRAY_2),
        Integer.valueOf(396));
    setupInfoPane();
    //
    // space between info and dim panes
    //
    row.add(new JLabel(), Integer.valueOf(8));
    //
    // Dimensions Pane
    //
    row.add(dimensionsPane = 
        new TitlePane("Dimensions & Volume",UI.TITLE_GRAY_1, UI.TITLE_GRAY_2),
        Integer.valueOf(396));
    setupDimensionsPane();

    stage.add(row);
    // An empty label serves as a spacer of 8 between the two rows, the same size as the gap
    // between the top panes.
    stage.add(new JLabel(), Integer.valueOf(8));
    
    //
    // Fins Pane
    //
    row = new Pane(LinearLayout.horizontal());
    row.setOpaque(false);
    row.setPreferredWidth(800);
    
    // The fins pane takes the row's full 800; inside it the center and side panes use 388 + 8 +
    // 388 = 784.
    row.add(finPane = new TitlePane("Fins", UI.TITLE_GRAY_1, UI.TITLE_GRAY_2),
        Integer.valueOf(800));
    stage.add(row);
    setupFinsPane();
  }
  
  //
  // Panes setup
  //
  private void setupInfoPane() {
    Pane p = infoPane.getStage();
    
    p.add(designerField);
    p.add(surferField);
    p.add(modelNameField);

    commentsArea.setPreferredHeight(125);
    p.add(commentsArea);
  }

  private void setupDimensionsPane() {
    Pane p = dimensionsPane.getStage();
    
    p.add(lengthField);
    // The dimension fields are display-only; setTextFields fills them from the board, and
    // updateParameters never reads them back.
    lengthField.getTextField().setEditable(false);
    
    p.add(widthField);
    widthField.getTextField().setEditable(false);
    
    p.add(thicknessField);
    thicknessField.getTextField().setEditable(false);
    // Bottom padding of 16 separates the length, width and thickness group from the volume rows.
    thicknessField.setBorder(BorderFactory.createEmptyBorder(0, 0, 16, 0));
    
    p.add(volumeLitersField);
    volumeLitersField.getTextField().setEditable(false);
    
    p.add(volumeBeersField);
    volumeBeersField.getTextField().setEditable(false);
  }
  
  
  
  private void setupFinsPane() {
    Pane p = finPane.getStage();
    
    // The fins pane's stage is switched to horizontal so the center and side panes sit side by
    // side.
    p.setLayout(LinearLayout.horizontal());
    p.add(centerFinPane = 
        new TitlePane("Center Fin", UI.SUB_TITLE_GRAY_1, UI.SUB_TITLE_GRAY_2),
        Integer.valueOf(388));
    // Sub-panes get the smaller sub-title font and a darker title color than the top-level panes.
    GradientLabel gl = centerFinPane.getTitleLabel();
    gl.setFont(UI.SUB_TITLE_FONT);
    gl.setForeground(UI.SUBTITLE_DARK_GRAY);
    setupCenterFinPane();
    
    p.add(new JLabel(), Integer.valueOf(8));
    
    p.add(sideFinPane = 
        new TitlePane("Side Fin",UI.SUB_TITLE_GRAY_1, UI.SUB_TITLE_GRAY_2),
        Integer.valueOf(388));
    GradientLabel gl2 = sideFinPane.getTitleLabel();
    gl2.setFont(UI.SUB_TITLE_FONT);
    gl2.setForeground(UI.SUBTITLE_DARK_GRAY);
    setupSideFinPane();
  }
  
  
  private void setupCenterFinPane() {
    Pane p = centerFinPane.getStage();
    
    p.add(cfXPosFrontField);
    p.add(cfXPosBackField);
    p.add(cfDepthField);
    p.add(cfTypeofFinsField);
  }

  private void setupSideFinPane() {
    Pane p = sideFinPane.getStage();
    
    p.add(sfXPosFrontField);
    p.add(sfXPosBackField);
    p.add(sfYPosFrontField);
    p.add(sfYPosBackField);
    p.add(sfSplayAngleField);
    p.add(sfDepthField);
  }

  /**
   * update the units (cm, in, mm, mixed ft/mm)
   */
  public void updateUnits() {
    String str = "cm";
    // CM maps to cm, MM and FT_MM both map to mm, and every other unit type maps to in. For
    // example, FT_IN labels the fin fields "in", while the length field shows feet and inches.
    if (getUnits() == EditorConstants.UnitType.CM) {
      str = "cm";
    } else if (getUnits() == EditorConstants.UnitType.MM || getUnits() == EditorConstants.UnitType.FT_MM) {
      str = "mm";
    } else {
      str = "in";
    }

    // just do individual ones for convenience (not like these will ever change)

    // Center Fin
    cfXPosFrontField.setRightLabelText(str);
    cfXPosBackField.setRightLabelText(str);
    cfDepthField.setRightLabelText(str);

    // Side Fin
    sfXPosFrontField.setRightLabelText(str);
    sfXPosBackField.setRightLabelText(str);
    sfYPosFrontField.setRightLabelText(str);
    sfYPosBackField.setRightLabelText(str);
    sfDepthField.setRightLabelText(str);

    // Set text fields accordingly
    setTextFields();
  }

  /**
   * Read current params from text field into the board currently being edited
   * (which is the "in frame" board, not the "on the dimensions panel" board)
   */
  public void updateParameters() {
    // Nothing happens without a board, or until docListener has flagged an edit. The flag is
    // cleared before anything is written, so a parse failure below does not leave it set.
    BoardShape b = getFrame().getBoard();
    if (b == null) return;

    // Check for updatesNeeded flag
    if(!updateNeeded) return;
    updateNeeded = false;

    // strings all at once
    if(!designerField.getText().equals(b.getAuthor())) {
      // Each text value is written, and the frame marked modified, only when it differs from the
      // board's current value.
      b.setAuthor(designerField.getText());
      getFrame().setModified(true);
    }
    if (!surferField.getText().equals(b.getRider())) {
      b.setRider(surferField.getText());
      getFrame().setModified(true);
    }
    if (!modelNameField.getText().equals(b.getModelName())) {
      b.setModelName(modelNameField.getText());
      getFrame().setModified(true);
    }
    // Comments are copied unconditionally and never mark the frame modified here.
    b.setComments(commentsArea.getText());
    
    
    if(!cfTypeofFinsField.getText().equals(b.getFinType())) {
      b.setFinType(cfTypeofFinsField.getText());
      getFrame().setModified(true);
    }
    
    // Fin fields are parsed in the unit the dimensions panel currently shows and converted to
    // centimeters, mirroring the cmToString calls in setTextFields.
    EditorConstants.UnitType u = getFrame().getDimensionsPanel().getUnitType();
    try {
      // The setters run in order, so if a later field fails to parse, the fin values before it are
      // already stored when the error dialog appears.
      b.getFins().setCenterFinFront(DimensionsPanel.stringToCm(cfXPosFrontField.getText(), u));
      b.getFins().setCenterFinBack (DimensionsPanel.stringToCm(cfXPosBackField.getText(),  u));
      b.getFins().setCenterFinDepth(DimensionsPanel.stringToCm(cfDepthField.getText(),     u));
      b.getFins().setSideFinFront(
          DimensionsPanel.stringToCm(sfXPosFrontField.getText(), u), 
          DimensionsPanel.stringToCm(sfYPosFrontField.getText(), u));
      b.getFins().setSideFinBack(
          DimensionsPanel.stringToCm(sfXPosBackField.getText(), u),
          DimensionsPanel.stringToCm(sfYPosBackField.getText(), u));
      b.getFins().setSideFinDepth(DimensionsPanel.stringToCm(sfDepthField.getText(), u));
      
      // Splay angle has no length unit, so it goes through readFraction instead of a unit
      // conversion.
      b.getFins().setSplayAngle(
          DimensionsPanel.readFraction(sfSplayAngleField.getText()));
      
    } catch (NumberFormatException e) {
      JOptionPane.showMessageDialog(frame,
          "There is an error in the format of your numbers in the fin boxes. "+
          "Numbers only please. Example: 3.2.",
          "Problem with entries in Fin measurement boxes.",JOptionPane.ERROR_MESSAGE);
    }
    
    // Fin edits are detected against the oldFins snapshot rather than field by field. A clone is
    // stored so that later changes to the board's own Fins object still show up as differences.
    if(!b.getFins().equals(oldFins)) {
      getFrame().setModified(true);
      oldFins = (Fins)b.getFins().clone();
    }

    repaint();
  }

  /**
   * overrides just like dimensions panel
   */
  public void setFocusPolicy() {
    
  }

  /**
   * update the text field values
   */
  public void setTextFields() {
    BoardShape b = getFrame().getBoard();
    if (b == null) return;
    // Raising settingText makes docListener ignore the setText calls below, so refreshing the form
    // neither marks the frame modified nor sets updateNeeded; the flag is lowered at the end.
    settingText = true;

    volumeLitersField.setText(b.getVolumeLiters());
    volumeBeersField.setText(b.getVolumeBeers());

    designerField.setText(b.getAuthor());
    surferField.setText(b.getRider());
    modelNameField.setText(b.getModelName());
    commentsArea.setText(b.getComments());

    cfTypeofFinsField.setText(b.getFinType());
    
    DimensionsPanel dp = getFrame().getDimensionsPanel();
    // Uses the dimensions panel's unit when that panel exists, otherwise the board's own current
    // unit.
    EditorConstants.UnitType u = 
        (dp != null) ? dp.getUnitType() : b.getCurrentUnits();
    
    cfXPosBackField.setText(DimensionsPanel.cmToString(b.getFins().getCenterFinBack(), u));
    cfDepthField.setText(DimensionsPanel.cmToString(b.getFins().getCenterFinDepth(), u));
    cfXPosFrontField.setText(DimensionsPanel.cmToString(b.getFins().getCenterFinFront(), u));
    
    sfXPosFrontField.setText(DimensionsPanel.cmToString(b.getFins().getSideFinFront().getX(), u));
    sfXPosBackField.setText(DimensionsPanel.cmToString(b.getFins().getSideFinBack().getX(), u));
    sfYPosFrontField.setText(DimensionsPanel.cmToString(b.getFins().getSideFinFront().getY(), u));
    sfYPosBackField.setText(DimensionsPanel.cmToString(b.getFins().getSideFinBack().getY(), u));
    
    // Splay angle is shown raw with Double.toString, so 6.0 becomes "6.0", with no unit
    // conversion.
    sfSplayAngleField.setText(Double.toString(b.getFins().getSplayAngle()));
    sfDepthField.setText(DimensionsPanel.cmToString(b.getFins().getSideFinDepth(), u));
    
    // length: get curv analytically for more accurate
    // and remember that the length, width, thickness probably
    // changed as the user edited the outline/rocker/cross
    double lengthCM = b.getCurvLength(true);
    
    // pay special attention to when in ft/in mode have to split out
    if (u == EditorConstants.UnitType.FT_IN) {
      // Feet-and-inches modes join the two strings from cmToStrings with three spaces. FT_IN
      // passes false and FT_IN_DEC passes true as cmToStrings' format flag.
      String[] parts = DimensionsPanel.cmToStrings(lengthCM, false);
      lengthField.setText(parts[0] + "   " + parts[1]);
    } else if (u == EditorConstants.UnitType.FT_IN_DEC) {
      String[] parts = DimensionsPanel.cmToStrings(lengthCM, true);
      lengthField.setText(parts[0] + "   " + parts[1]); // three spaces between
    } else {
      lengthField.setText(DimensionsPanel.cmToString(b.getCurvLength(true), u));
    }

    // Width and thickness are read from the board on every refresh, so they follow edits made
    // elsewhere in the editor.
    widthField.setText(DimensionsPanel.cmToString(b.getWidth(), u));
    thicknessField.setText(DimensionsPanel.cmToString(b.getThickness(), u));

    settingText = false;
  }

  /**
   * Set listeners and call setTextFields if can find board.
   */
  private void setChangeListeners(ShaperFrame2 f) {
    // The fins are snapshotted before the fields are refilled, so the first updateParameters after
    // a load compares against the newly set board.
    f.getChangeSupport().addPropertyChangeListener("newBoardSet", new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        // remember the fins of the new board so later changes can be detected
        oldFins = (Fins)getFrame().getBoard().getFins().clone();
        setTextFields();
      }
    });
  }

  public boolean isUpdateNeeded() {
    return updateNeeded;
  }

  /**
   * Set the flag saying needs updating.
   */
  public void setUpdateNeeded(boolean updateNeeded) {
    this.updateNeeded = updateNeeded;
  }
  
  /**
   * Get the current units. Based on dimensions panel if possible.
   */
  public EditorConstants.UnitType getUnits() {
    // Falls back from the dimensions panel to the board's units, and finally to CM when neither
    // exists.
    DimensionsPanel dp = getFrame().getDimensionsPanel();
    if (dp != null) {
      return dp.getUnitType();
    }
    else if (getFrame().getBoard() != null) {
      return getFrame().getBoard().getCurrentUnits();
    }
    else {
      return EditorConstants.UnitType.CM;
    }
  }

  /**
   * Package-private access that lets other code in this package attach the same listener to other
   * documents.
   */
  DocumentListener getDocumentListener() {
    return docListener;
  }

}
