package hui.surf.editor;

import hui.surf.board.AkuControllers;
import hui.surf.board.BadBoardException;
import hui.surf.board.BadMaxSurfFileException;
import hui.surf.board.BadS3dFileException;
import hui.surf.board.BoardShape;
import hui.surf.board.MachineWriter;
import hui.surf.board.MachineWriterFactory;
import hui.surf.board.Writer;
import hui.surf.board.geom.BadContourException;
import hui.surf.board.geom.BoardCoordException;
import hui.surf.board.geom.Slice;
import hui.surf.board.geom.StrutPositionException;
import hui.surf.core.Aku;
import hui.surf.core.AkuPrefsEnum;
import hui.surf.editor.mach.MSSPanel;
import hui.surf.geom.ICurve;
import hui.surf.io.BoardFile;
import hui.surf.io.readers.BoardReader;
import hui.surf.machine.CutInstruction;
import hui.surf.settings.MSS;
import hui.surf.settings.MSSMap;
import hui.surf.swing.ui.AkuLogoPane;
import hui.surf.swing.ui.FormField;
import hui.surf.swing.ui.GradientLabel;
import hui.surf.swing.ui.LinearLayout;
import hui.surf.swing.ui.Pane;
import hui.surf.swing.ui.TitlePane;
import hui.surf.swing.ui.UI;
import hui.surf.util.ui.AkuMessages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class MachineParametersPanel extends DrawPanel implements MachineParametersInterface {

	/** tool tip for the apply button */
	private static final String APPLY_BUTTON_TOOLTIP = "Verify parameter values and update board display.";

	public final String MACHINE_LENGTH_TOOLTIP = "3707 = 12' , 4010 = 13' , 4925 = 16'  ";

	// limits and preference keys
	public static final String FIRST_ACTUATOR_STR = "firstActuatorX";
	public static final String MACH_LENGTH_STR = "MachLength";
	public static final double MAX_CUTTER_DIAM = 32.0;
	public static final double MAX_MACH_LENGTH = 900.0;
	public static final int MAX_MACHINE_SPEED = 500;
	public static final double MAX_STRINGER_EXTRA_Z = 0.2;
	public static final double MAX_Z_HOME_POSITION = 90.0;
	public static final double MIN_CUTTER_DIAM = 15.0;
	public static final double MIN_MACH_LENGTH = 300.0;
	public static final int MIN_MACHINE_SPEED = 0;
	public static final double MIN_Z_HOME_POSITION = 20.0;
	public static final String SECOND_ACTUATOR_STR = "secondActuatorX";
	public static final String THIRD_ACTUATOR_STR = "thirdActuatorX";
	private FormField awAngleField;

	private double awDist = 100.0;
	private FormField awDistField;

	private JTextField blankFileField;
	private JTextField outputFolderMachineFileField;

	private FormField botRailAngleField;
	private double botStringerExtraZ;
	private String currentFolder;
	private JCheckBox dblCutBotStringCheck;
	private JDialog dblCutDialog;
	boolean angelWingsDefault;

	private JCheckBox dblCutStringerCheck;

	private JCheckBox noseAngelWingsCheck;
	private JCheckBox tailAngelWingsCheck;
	private JCheckBox angelWingsCheck;

	/** these fields are in mm, the board values * 10 */
	private JTextField delYtopTF;
	private JTextField delZtopTF;
	private JTextField delYbotTF;
	private JTextField delZbotTF;
	private DimensionsPanel dimensionsPanel;
	private JButton editDblCutBtn;
	private FormField firstActuatorField;
	private FormField secondActuatorField;
	private FormField thirdActuatorField;

	/** current X value of the first Actuator in cm */
	double firstActuatorX;

	/** should gCode be used instead of (old) .plt files */
	private boolean gCode;

	/** combo box that holds our controller choices from AkuControllers */
	private MachineControllerComboBox machineController;

	/** image panel that shows the machine */
	private MachinePanel machinePanel;

	private TitlePane machineParamPane;
	private TitlePane cutFileParamPane;
	private TitlePane machineFilePane;
	private TitlePane machineSpeedsPane;
	private TitlePane miscPane;
	private TitlePane actuatorPane;

	private TitlePane angelWingsPane;

	/** machine length in cm */
	private double machLength;

	private boolean newBlade;
	private JCheckBox newBladeCheck;
	private JCheckBox usePltCodeCheck;

	/** 12/13/16 foot options */
	private double[] possibleMachLengths;

	/** String versions of machine length */
	private String[] possibleMachLengthStrings;

	private FormField railStartAngleField;

	private FormField safetyAngleField;

	/** current X value of the Second Actuator */
	double secondActuatorX;

	private boolean settingText;

	/** parent pane that will hold all other panels */
	private AkuLogoPane stage;

	private DoubleFormField tailStopField;

	private DoubleFormField firstStrutField;

	private DoubleFormField secondStrutField;

	private DoubleFormField homePositionField;

	/** combination of cutter thickness/diameter */
	private DoubleFormField cutterThickDiamField;

	/** current X value of the third Actuator in cm */
	double thirdActuatorX;

	private FormField topCutsField;
	private FormField shoulderCutsField;

	private FormField bottomCutsField;

	private FormField botRailCutsField;

	private FormField topStringerExtraZField;

	private FormField botStringerExtraZField;

	private FormField topRailAngleField;

	/** length of machine */
	private JTextField machLengthField;

	/** how much extra to add to the depth of the Top Stringer cut in cm */
	private double topStringerExtraZ;

	private FormField toTailField;
	private FormField stringerTopField;
	private FormField stringerBotField;
	private FormField generalBoardSpField;
	private FormField railSpeedField;

	/** tells if the user is going in MM or inches */
	private EditorConstants.UnitType unitType;

	private boolean updateNeeded;

	/** whether or not to tell the user about a blank problem */
	private boolean warnBadBlank;

	/**
	 * validate the parameters in the UI and, if they are valid, set them into the board
	 * 
	 */
	public void validateParametersAndUpdateBoard(boolean notify) {
		if (this.getFrame().getBoard() != null) {
			warnBadBlank = true;
			if (validateUIParameters(notify, true, false)) {
				updateParametersInBoardFromUI(true, false);
			}
		}
		else if (notify) {
			notifyBoardIsNeeded(null);
		}
	}

	private MachineControllerComboBox makeMachineControllerComboBox() {
		return new MachineControllerComboBox();
	}

	public MachineParametersPanel(ShaperFrame2 frame) {
		super(frame);

		// initialize fields
		angelWingsDefault = true;
		angelWingsCheck = new JCheckBox("Angel Wings  ", true);
		awAngleField = new FormField("A. Wing Angle", new Integer(90).intValue(), "degs", 45);
		awDistField = new FormField("A. Wing Dist", new Integer(90).intValue(), "mm", 45);
		blankFileField = new JTextField();
		outputFolderMachineFileField = new JTextField();
		botRailAngleField = new FormField("Bot Rail End", new Integer(100).intValue(), "degs", 45);
		botStringerExtraZ = 0.0;
		currentFolder = System.getProperty("user.dir");
		dblCutBotStringCheck = new JCheckBox("Dbl Cut Bot Stringer", false);
		dblCutStringerCheck = new JCheckBox("Dbl Cut Str    ", false);
		noseAngelWingsCheck = new JCheckBox("Nose  ", angelWingsDefault);
		tailAngelWingsCheck = new JCheckBox("Tail  ", angelWingsDefault);
		delYtopTF = new JTextField(6);
		delZtopTF = new JTextField(6);
		delYbotTF = new JTextField(6);
		delZbotTF = new JTextField(6);
		editDblCutBtn = new JButton("Edit");
		firstActuatorField = new FormField("First", new Integer(60).intValue(), "mm", 35);
		secondActuatorField = new FormField("Second", new Integer(60).intValue(), "mm", 35);
		thirdActuatorField = new FormField("Third", new Integer(60).intValue(), "mm", 35);
		firstActuatorX = -1.0;
		gCode = true;
		machLength = -1.0;
		newBlade = true;
		newBladeCheck = new JCheckBox("New Blade", true);
		usePltCodeCheck = new JCheckBox("Use Plt Code", false);
		possibleMachLengths = new double[] { 368.0, 399.0, 520.0 };
		possibleMachLengthStrings = new String[] { "12 ft", "13 ft", "16 ft" };
		railStartAngleField = new FormField("Rail Start", new Integer(90).intValue(), "degs", 45);
		safetyAngleField = new FormField("Safety Angle", new Integer(90).intValue(), "degs", 45);
		secondActuatorX = -1.0;
		settingText = false;
		tailStopField = new DoubleFormField("Tail Stop");
		firstStrutField = new DoubleFormField("First Strut");
		secondStrutField = new DoubleFormField("Second Strut");
		homePositionField = new DoubleFormField("Cutter Z Position");
		cutterThickDiamField = new DoubleFormField("Cutter Thick/Diam");
		thirdActuatorX = -1.0;
		topCutsField = new FormField("Top Cuts", new Integer(120).intValue());
		shoulderCutsField = new FormField("Top Rail Cuts", new Integer(120).intValue());
		bottomCutsField = new FormField("Bottom Cuts", new Integer(120).intValue());
		botRailCutsField = new FormField("Bot Rail Cuts", new Integer(120).intValue());
		topStringerExtraZField = new FormField("Top Strgr Extra Z", new Integer(120).intValue());
		botStringerExtraZField = new FormField("Bot Strgr Extra Z", new Integer(110).intValue(), "mm", 45);
		topRailAngleField = new FormField("Top Rail End", new Integer(100).intValue(), "degs", 45);
		machLengthField = new JTextField();
		topStringerExtraZ = 0.0;
		toTailField = new FormField("To Tail", new Integer(115).intValue(), "mm/sec", 55);
		stringerTopField = new FormField("Stringer Top", new Integer(115).intValue(), "mm/sec", 55);
		stringerBotField = new FormField("Stringer Bot", new Integer(115).intValue(), "mm/sec", 55);
		generalBoardSpField = new FormField("General Board Sp", new Integer(115).intValue(), "mm/sec", 55);
		railSpeedField = new FormField("Rail Speed", new Integer(115).intValue(), "mm/sec", 55);
		unitType = EditorConstants.UnitType.MM;
		updateNeeded = false;
		warnBadBlank = true;

		machineController = makeMachineControllerComboBox();
		setShowDimensionPanel(false);
		machinePanel = new MachinePanel(frame);
		machinePanel.setBigWindow(false);
		machinePanel.setPreferredSize(new Dimension(800, 100));
		dimensionsPanel = getFrame().getDimensionsPanel();

		setupDocumentListeners();

		// makes us see the board, but dragging does nothing
		this.removeMouseListener(this);
		this.removeMouseMotionListener(this);

		setLayout(new BorderLayout());
		add(stage = new AkuLogoPane(), BorderLayout.NORTH);
		add(new JScrollPane(machinePanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);

		stage.setLayout(LinearLayout.vertical());
		stage.setBorder(BorderFactory.createEmptyBorder(16, 16, 0, 16));
		setupMainPanes();

		machLength = AkuPrefsEnum.MACH_LENGTH.get(Aku.prefs);

		machLengthField.setToolTipText(MACHINE_LENGTH_TOOLTIP);
		topStringerExtraZField.setToolTipText("deeper Stringer cut; 0.5 for 1/2 mm");
		botStringerExtraZField.setToolTipText("deeper Stringer cut; 0.5 for 1/2 mm");

		// set up tool tip for angel wing angle
		String tip = AkuMessages.msg(-11, (int) AkuPrefsEnum.ANGEL_WING_ANGLE.getMinValidValue(),
				(int) AkuPrefsEnum.ANGEL_WING_ANGLE.getMaxValidValue());
		awAngleField.getTextField().setToolTipText(tip);
		awAngleField.setToolTipText(tip);

		// for tool tip for angel wing distance
		tip = AkuMessages.msg(-12, (int) (10.0 * AkuPrefsEnum.ANGEL_WING_DISTANCE.getMinValidValue()),
				(int) (10.0 * AkuPrefsEnum.ANGEL_WING_DISTANCE.getMaxValidValue()));
		awDistField.getTextField().setToolTipText(tip);
		awDistField.setToolTipText(tip);

		// safetyAngleField
		tip = AkuMessages.msg(-13, (int) AkuPrefsEnum.SAFETY_ANGLE.getMinValidValue(), (int) AkuPrefsEnum.SAFETY_ANGLE
				.getMaxValidValue());
		safetyAngleField.getTextField().setToolTipText(tip);
		safetyAngleField.setToolTipText(tip);

		// we want to automatically update our fields when a new board comes
		// in
		frame.getChangeSupport().addPropertyChangeListener("newBoardSet",
				new PropertyChangeListener() {

					public void propertyChange(PropertyChangeEvent arg0) {
						onNewBoard();
					}
				});

		setTextFieldsFromCurrentBoard();
	}

	public void abortUpdateParameters(String message) {
		JOptionPane.showMessageDialog(this, "MSS parameter errors\n\n" + message, "Unable to save",
				JOptionPane.ERROR_MESSAGE);
		this.repaint();
	}

	/**
	 * get method for panels that just have a label and something else; idea is to make all those
	 * lines have the same label with as easily as possible
	 * 
	 * @param string
	 *            the string for the label
	 * @param component
	 *            component next to the label
	 * @return pane with the label and component horizontal
	 */
	private Pane addLabeledComponent(String string, JComponent component) {
		Pane result = new Pane(LinearLayout.horizontal());
		result.setOpaque(false);
		result.setBorder(null);
		result.add(new JLabel(string));
		result.add(component);

		return result;
	}

	private boolean appendDoubleFieldRangeError(double value, double mult, double minV, double maxV,
			String descrip, Vector<String> errors) {
		boolean result = true;
		try {
			result = appendRangeError(value * mult, minV, maxV, "Value of field " + descrip
					+ " must be between " + minV + " and " + maxV, errors);
		}
		catch (NumberFormatException e) {
			// catch invalid numbers
			errors.add("Invalid Number in field :" + descrip);
		}
		return result;
	}

	private boolean appendDoubleFieldRangeError(String doubleField, double mult, double minV,
			double maxV, String descrip, Vector<String> errors) {
		boolean result = true;
		try {
			result = appendRangeError(Double.parseDouble(doubleField) * mult, minV, maxV,
					"Value of field " + descrip + " must be between " + minV + " and " + maxV, errors);
		}
		catch (NumberFormatException e) {
			// catch invalid numbers
			errors.add("Invalid Number in field :" + descrip);
		}
		return result;
	}

	private boolean appendIntFieldRangeError(String num, int minV, int maxV, String descrip,
			Vector<String> errors) {
		boolean result = true;
		try {
			result = appendRangeError(Integer.parseInt(num), minV, maxV, "Value of " + descrip
					+ " must be between " + minV + " and " + maxV, errors);
		}
		catch (NumberFormatException e) {
			// catch invalid numbers
			errors.add("Invalid Number in field :" + descrip);
			result = false;
		}
		return result;
	}

	private boolean appendRangeError(double value, double minV, double maxV, String message,
			Vector<String> errors) {
		boolean result = true;
		if ((value < minV) || (value > maxV)) {
			errors.add(message);
			result = false;
		}
		return result;
	}

	private TitlePane buildMSSPane() {
		TitlePane result = new TitlePane("Machine Standard Settings", UI.TITLE_GRAY_1, UI.TITLE_GRAY_2);
		MSSPanel panel = new MSSPanel(this);
		Pane p = new Pane(LinearLayout.vertical());
		p.add(panel);

		result.add(panel);
		return result;
	}

	public CutInstruction createCutInstruction() {
		BoardShape board = this.getBoard();
		CutInstruction result = new CutInstruction();
		result.board(board);
		result.blank(board.getBlank());
		return result;
	}

	/**
	 * print out the current parameters of the given board
	 */
	public void debug_report(String msg, BoardShape board) {
		final String indent = "       ";
		Aku.log.finer(msg);

		Aku.log.finer(indent + "AW DblCutBotStringer | Board " + board.isDoubleCutStringer() + " Fld:["
				+ dblCutBotStringCheck.isSelected() + "]");
		Aku.log.finer(indent + "DblCutStringer | Board " + board.isDoubleCutStringer() + " Fld:["
				+ dblCutStringerCheck.isSelected() + "]");
		Aku.log.finer(indent + "BotStringerExtraZ | Board " + board.getBotStringerExtraZ() + " Fld=["
				+ botStringerExtraZField.getText() + "]");
		Aku.log.finer(indent + "AWAngle | Board " + board.getAWAngle() + " Fld:" + awAngleField.getText());
		Aku.log.finer(indent + "AWDIst | Board " + board.getAWDist() + " Fld:" + awDistField.getText());
		Aku.log.finer(indent + "safetyAngle | Board " + board.getSafetyAngle() + " Fld:"
				+ safetyAngleField.getText());
		Aku.log.finer(indent + "machineFilePath " + board.getMachOutputFolder());
	}

	public void editDblCutStringer() {
		if (getBoard() == null) {
			return;
		}
		if (Aku.enabled("12")) {
			showDblCutDialog();
		}
	}

	/**
	 * @return null for this class
	 */
	public ICurve getCurve() {
		return null;
	}

	public MachinePanel getMachinePanel() {
		return machinePanel;
	}

	/**
	 * get a MSS index with machine data values from the UI fields
	 */
	public MSSMap getUIMSSValues() {
		MSSMap result = new MSSMap();

		// set the tailStopX
		try {
			result.setTailStopX(Double.parseDouble(tailStopField.fieldA.getText()));
		}
		catch (NumberFormatException e) {
		}

		return result;
	}

	private String getStringerExtraZWarning() {
		return "The Extra Z must be between "
				+ DimensionsPanel.cmToString(-MachineParametersPanel.MAX_STRINGER_EXTRA_Z,
						EditorConstants.UnitType.MM) + " and "
				+ DimensionsPanel.cmToString(MachineParametersPanel.MAX_STRINGER_EXTRA_Z,
						EditorConstants.UnitType.MM) + ".";

	}

	public boolean isDisplayUsePltCodeVisible() {
		return usePltCodeCheck.isVisible();
	}

	public boolean isUpdateNeeded() {
		return updateNeeded;
	}

	/**
	 * Make a standard pane for a combo box that presents the string on the left and the combo box next to
	 * it.
	 * 
	 * @param fullString
	 *            the string to display instead of a label for now
	 * @param comboBox
	 *            the box to display
	 * @param labelWidth
	 *            width of the label in pixels
	 * @return a pane with the combo box and string
	 */
	public Pane makeComboPane(String fullString, JComboBox<?> comboBox, final int labelWidth) {
		Pane resul;
		resul = new Pane(new BorderLayout());
		resul.setOpaque(false);

		JLabel l = new JLabel(fullString) {
			public Dimension getPreferredSize() {
				Dimension result = super.getPreferredSize();
				result.width = labelWidth;
				return result;
			}
		};
		resul.add(l, BorderLayout.WEST);
		l.setForeground(UI.DARK_GRAY);

		resul.add(comboBox);
		return resul;
	}

	/**
	 * write the machine cutting files for the board into its machine output folder
	 * 
	 * @param board
	 *            the board to cut
	 * @param fileBaseName
	 *            file name whose extension is replaced
	 * @param doAngleCheck
	 *            whether to check the slice curvatures against the cutter
	 */
	private void makeCuttingFiles(BoardShape board, String fileBaseName, boolean doAngleCheck) {
		updateParametersInBoardFromUI(true, true);
		if (board == null) {
			return;
		}

		if (board == getBoard()) {
			setActuators();
		}

		MachineWriter writer = null;

		if ((board.getSecurityLevel() == 0) && !Aku.machine.isEnabled()) {
			this.getFrame().setUserWarning("Error. Only .brx files can be processed.");
			return;
		}

		if (board.getCutterDiam() <= 0.0) {
			this.getFrame().setUserWarning(
					"Error. Cutter Diameter must be a positive number. No files were made.");
			return;
		}

		if (Writer.isMachineValid() != 0) {
			this.getFrame().setUserWarning("Error 4220-" + Writer.isMachineValid() + ": unable to make cutting files");
			return;
		}

		if ((board.getBoardStartPos()[0] - board.getBlankTailPos()[0] + board.getLength()) > this.machLength) {
			if (!Aku.enabled("16")) {
				this.getFrame().setUserWarning(
						"This board is too long for your machine. Contact us about special software for extra long boards.");
				return;
			}
			else {
				board.setMachineLength(this.machLength);
				this.getFrame()
						.setUserWarning("This board is too long for your machine. We will cut all but the nose.");
			}
		}

		List checkedVal = null;
		if (doAngleCheck) {
			checkedVal = board.checkSliceCurvatures(board.getCutterDiam() / 2);
		}
		if (checkedVal != null) {
			double[] point = (double[]) checkedVal.get(1);
			final String y = DimensionsPanel.cmToString(point[0], getFrame().getUnitType());
			final String z = DimensionsPanel.cmToString(point[1], getFrame().getUnitType());
			final String warn = "Warning. Too much curvature on slice " + checkedVal.get(0) + " near y = "
					+ y + ", z = " + z;
			this.getFrame().setUserWarning(warn);
			Aku.log.warning(warn);
		}

		int dotPos = fileBaseName.lastIndexOf('.');
		if (dotPos != -1) {
			fileBaseName = fileBaseName.substring(0, dotPos);
		}

		fileBaseName = new File(board.getMachOutputFolder(), fileBaseName).getPath();

		if (!getFrame().isCutTopFirst()) {
			fileBaseName += "_bf";
		}

		try {
			boolean noseAngelWings = noseAngelWingsCheck.isSelected();
			boolean tailAngelWings = tailAngelWingsCheck.isSelected();
			writer = MachineWriterFactory.getMachineWriter(fileBaseName, board, gCode, noseAngelWings,
					tailAngelWings, newBlade);

			writer.setThreeDData(false);
			writer.writeMachFile(true);
			writer.writeMachFile(false);

			final String newLine = System.getProperty("line.separator");
			String statusMessage = "Files written to: " + newLine + board.getMachOutputFolder() + newLine
					+ " at  " + this.getFrame().getTime();

			if (board.getBlank() != null) {
				// also add message about the board set in the blank
				double tailOffset = board.getBoardStartPos()[0] - board.getBlankTailPos()[0];
				double noseDistance = board.getBlank().getLength() - board.getLength() - tailOffset;
				final String tailOffsetString = DimensionsPanel.cmToString(tailOffset, this.getFrame()
						.getUnitType());
				final String noseDistanceString = DimensionsPanel.cmToString(noseDistance, this.getFrame()
						.getUnitType());

				Aku.log.fine("Board in blank tailOffset: " + tailOffsetString);
				statusMessage += newLine + "Board in blank x start: " + tailOffsetString + newLine
						+ "Nose Distance: " + noseDistanceString;

			}

			Aku.log.info("Success writing cutting file to:" + fileBaseName);
			this.getFrame().setUserMessage(statusMessage);

			if (this.getFrame().showFileMadePopup()) {
				JOptionPane.showMessageDialog(getFrame(), statusMessage);
			}

		}
		catch (BadContourException e1) {
			final List concave = board.checkSlicesConvexity();
			final List dps = board.checkSlicesDeadPoints();

			if ((concave.size() > 0) || (dps.size() > 0)) {
				this.getFrame().showCheckAnglesDialog(concave, dps);
			}
		}
		catch (IOException e2) {
			final String errorText = "Error creating machine file. Diameter, Machine output folder or something else is wrong.";
			this.notifyUserOfBadMachineFileWrite("Unable to write machine file", errorText);
			this.getFrame().setUserMessage(errorText);
		}
		catch (BoardCoordException e2) {
			this.notifyUserOfBadMachineFileWrite("Error writing machine file",
					"Unable to write machine file. Ensure that both struts are under the board.");
		}
		catch (RuntimeException re) {
			final String msg = re.getLocalizedMessage();
			Aku.log.severe("Error writing cutting file: " + msg);
			this.getFrame().setUserMessage("Runtime exception. One of your fields is messed up." + msg);
		}
	}

	/**
	 * Make cutting files for the board contained in the given file.
	 * 
	 * @param file
	 */
	private void makeCuttingFiles(File file) {
		try {
			final BoardShape board = BoardReader.read(file);
			makeCuttingFiles(board, file.getName(), false);
		}
		catch (Exception e) {
			Aku.trace(e, "Unable to make cutting files");
			JOptionPane.showMessageDialog(this, e.toString(), "Exception, skipping",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Make the dialog for selecting the Y and Z varibales to which we will cut the top and bottom of
	 * stringers if a double cut.
	 */
	private void makeDblCutDialog() {
		dblCutDialog = new JDialog(frame, true);
		dblCutDialog.setTitle("Set Double Cut Y and Z Parameters");
		dblCutDialog.getContentPane().setLayout(new BorderLayout());
		dblCutDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		seUIDblCutValuesfromBoard();

		final JPanel buttonPnl = new JPanel();
		final JPanel top = new JPanel();
		top.add(new JLabel("Top:  \u0394Y "));
		top.add(this.delYtopTF);
		top.add(new JLabel(" mm       \u0394Z "));
		top.add(this.delZtopTF);
		top.add(new JLabel(" mm "));

		final JPanel bot = new JPanel();
		bot.add(new JLabel("Bot:  \u0394Y "));
		bot.add(this.delYbotTF);
		bot.add(new JLabel(" mm       \u0394Z "));
		bot.add(this.delZbotTF);
		bot.add(new JLabel(" mm "));

		/*
		 * create the buttons and make them respond to events
		 */
		final JButton cancel = new JButton("Cancel");
		final JButton ok = new JButton("OK");

		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				dblCutDialog.dispose();
			}
		});

		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				boolean goodVal = true;
				double ty = 0, tz = 0, by = 0, bz = 0;
				try {
					ty = DimensionsPanel.stringToCm(delYtopTF.getText(), EditorConstants.UnitType.MM);
					tz = DimensionsPanel.stringToCm(delZtopTF.getText(), EditorConstants.UnitType.MM);
					by = DimensionsPanel.stringToCm(delYbotTF.getText(), EditorConstants.UnitType.MM);
					bz = DimensionsPanel.stringToCm(delZbotTF.getText(), EditorConstants.UnitType.MM);

				}
				catch (NumberFormatException nfe) {
					goodVal = false;
				}

				if (goodVal) {
					String lineSep = System.getProperty("line.separator");
					// limits are in cm
					if ((ty > 2.0) || (ty < -2.0) || (tz > 4.0) || (tz < -2.0) || (by > 2.0) || (by < -2.0)
							|| (bz > 4.0) || (bz < -2.0)) {

						getFrame().setUserWarning(
								"Error. " + lineSep + "Y values must be between " + (-20.0) + " mm. and "
										+ 20.0 + " mm., " + lineSep + "Z values between " + (-20.0)
										+ " mm. and " + 40.0 + " mm.");

					}
					else {
						getBoard().setDblCutTopY(ty);
						getBoard().setDblCutTopZ(tz);
						getBoard().setDblCutBotY(by);
						getBoard().setDblCutBotZ(bz);
					}
				}
				else {
					getFrame().setUserWarning("Error. Bad number format.");
				}
				dblCutDialog.dispose();
			}
		});

		buttonPnl.add(ok);
		buttonPnl.add(cancel);

		// Add the buttons and attributes to the Dialog
		dblCutDialog.getContentPane().add("North", top);
		dblCutDialog.getContentPane().add("Center", bot);
		dblCutDialog.getContentPane().add("South", buttonPnl);

		final Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

		final int xMax = dim.width;
		final int yMax = dim.height;
		final int x = xMax * 1 / 15;
		final int y = yMax * 2 / 5;

		dblCutDialog.setLocation(x, y);
		dblCutDialog.pack();
		dblCutDialog.validate();
	}

	/**
	 * Make multiple cutting files, displaying the progress of our work.
	 * 
	 * @param files
	 */
	public void makeMultipleCuttingFiles(List<File> files) {
		getFrame().setUserMessage("Making cutting files for " + files.size() + (files.size() == 1 ? " board" : " boards"));

		for (File file : files) {
			makeCuttingFiles(file);
		}
	}

	private void notifyUserOfBadMachineFileWrite(String title, String errorText) {
		JOptionPane.showMessageDialog(this, errorText, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Display a popup message to the user listing the invalid parmaters stored in the given list.
	 * 
	 * @param invalidParameters
	 */
	private void notifyUserOfInvalidParameters(String title, Vector<String> invalidParameters) {
		final String[] strings = invalidParameters.toArray(new String[0]);
		JOptionPane.showMessageDialog(this, strings, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Display a popup message to the user listing the warenst in the given list.
	 * 
	 * @param invalidParameters
	 */
	private void warnUserOfInvalidParameters(String title, Vector<String> invalidParameters) {
		final String[] strings = invalidParameters.toArray(new String[0]);
		JOptionPane.showMessageDialog(this, strings, title, JOptionPane.WARNING_MESSAGE);
	}

	private void onNewBoard() {
		BoardShape board = getBoard();
		if (board == null) {
			return;
		}

		topStringerExtraZ = board.getTopStringerExtraZ();
		botStringerExtraZ = board.getBotStringerExtraZ();
		firstActuatorX = board.getFirstActuatorX();
		secondActuatorX = board.getSecondActuatorX();
		thirdActuatorX = board.getThirdActuatorX();
		warnBadBlank = true;

		settingText = true;

		machLengthField.setText(DimensionsPanel.cmToString(machLength, EditorConstants.UnitType.MM));

		firstActuatorField.setText(DimensionsPanel.cmToString(firstActuatorX, EditorConstants.UnitType.MM));
		secondActuatorField.setText(DimensionsPanel.cmToString(secondActuatorX, EditorConstants.UnitType.MM));
		thirdActuatorField.setText(DimensionsPanel.cmToString(thirdActuatorX, EditorConstants.UnitType.MM));

		if (Aku.enabled("12")) {
			dblCutStringerCheck.setSelected(board.isDoubleCutStringer());
			seUIDblCutValuesfromBoard();
			setTopAndBottomExtraZFieldsFromBoard(board);

		}
		else {
			dblCutStringerCheck.setSelected(false);
		}

		machineController.setSelectedItem(board.getController());

		machineController.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				setUpdateNeeded(true);
			}
		});

		settingText = false;
	}

	public void setActuators() {
		double newFirstActuatorX = -1;
		boolean valid = true;
		try {
			newFirstActuatorX = DimensionsPanel.readFraction(firstActuatorField.getText());
		}
		catch (NumberFormatException e) {
			valid = false;
			getFrame().setUserWarning("Invalid Number in First Actuator");
			firstActuatorField.setText(DimensionsPanel.cmToString(firstActuatorX, EditorConstants.UnitType.MM));
			repaint();
		}

		if (valid) {
			setFirstActuatorX(newFirstActuatorX);
		}

		double newSecondActuatorX = -1;
		valid = true;
		try {
			newSecondActuatorX = DimensionsPanel.readFraction(secondActuatorField.getText());
		}
		catch (NumberFormatException e) {
			valid = false;
			getFrame().setUserWarning("Invalid Number in Second Actuator");
			secondActuatorField.setText(DimensionsPanel.cmToString(secondActuatorX, EditorConstants.UnitType.MM));
			repaint();
		}

		if (valid) {
			setSecondActuatorX(newSecondActuatorX);
		}

		double newThirdActuatorX = -1;
		valid = true;
		try {
			newThirdActuatorX = DimensionsPanel.readFraction(thirdActuatorField.getText());
		}
		catch (NumberFormatException e) {
			valid = false;
			getFrame().setUserWarning("Invalid Number in Third Actuator");
			thirdActuatorField.setText(DimensionsPanel.cmToString(thirdActuatorX, EditorConstants.UnitType.MM));
			repaint();
		}

		if (valid) {
			setThirdActuatorX(newThirdActuatorX);
		}
	}

	public void setActuatorXsFromMSS() {
		firstActuatorX = MSS.getFirstActuatorX();
		secondActuatorX = MSS.getSecondActuatorX();
		thirdActuatorX = MSS.getThirdActuatorX();
	}

	/**
	 * set the angel wing choices of the check boxes into the board
	 * 
	 * @param b
	 */
	public void setAngelWings(BoardShape b) {
		b.setNoseAngelWings(noseAngelWingsCheck.isSelected());
		b.setTailAngelWings(tailAngelWingsCheck.isSelected());
	}

	/**
	 * update the parameters of the board from the machine standard settings
	 */
	public void setBoardParametersFromMSS() {
		this.setBoardParametersFromMSS(getBoard());
	}

	public void setBoardParametersFromMSS(BoardShape board) {
		if (board != null) {
			AkuPrefsEnum[] mssPreferences = MSS.getMSSPreferences();
			MSS.apply(mssPreferences, board);
		}
	}

	/**
	 * update the UI parameters from a BoardShape that may be in the frame. If there is no board create one.
	 * The machine standard settings are applied to the board first.
	 */
	public void setUIParamFromMSS() {
		BoardShape board = getBoard();
		if (board == null) {
			board = new BoardShape();
		}
		setBoardParametersFromMSS(board);

		setTextFieldsFromBoard(board);

		// force a lazy board to update before we read it
		// again
		setUpdateNeeded(true);
	}

	/**
	 * set the boolean value for on this check box
	 * 
	 * @param e
	 *            tells whether or not this is a double cut stringer
	 */
	public void setDblCutStringer(ItemEvent e) {
		if (getBoard() == null) {
			return;
		}
		if (e.getStateChange() == ItemEvent.SELECTED) {
			getBoard().setDoubleCutStringer(true);
		}
		else if (e.getStateChange() == ItemEvent.DESELECTED) {
			getBoard().setDoubleCutStringer(false);
		}
	}

	/**
	 * set the double cutting UI fields from the board parameters
	 */
	private void seUIDblCutValuesfromBoard() {
		BoardShape b = getBoard();
		if (b != null) {
			delYtopTF.setText(Double.toString(b.getDblCutTopY() * 10.0));
			delZtopTF.setText(Double.toString(b.getDblCutTopZ() * 10.0));
			delYbotTF.setText(Double.toString(b.getDblCutBotY() * 10.0));
			delZbotTF.setText(Double.toString(b.getDblCutBotZ() * 10.0));
		}
	}

	/**
	 * apply the double cut parameters of the number fields to the board.
	 */
	private void setBoardDblCutValuesFromUI() {
		BoardShape b = getBoard();
		if (b != null) {
			double delYtop = Double.parseDouble(delYtopTF.getText()) / 10.0;
			double delZtop = Double.parseDouble(delZtopTF.getText()) / 10.0;
			double delYbot = Double.parseDouble(delYbotTF.getText()) / 10.0;
			double delZbot = Double.parseDouble(delZbotTF.getText()) / 10.0;
			b.setDblCutTopY(delYtop);
			b.setDblCutTopZ(delZtop);
			b.setDblCutBotY(delYbot);
			b.setDblCutBotZ(delZbot);
		}
	}

	/**
	 * set our parameters back to their defaults
	 */
	public void setDefaultValues() {
		AkuPrefsEnum[] mssPreferences = MSS.getMSSPreferences();

		BoardShape shape = new BoardShape();
		MSS.apply(mssPreferences, shape);
		setTextFieldsFromBoard(shape);

	}

	public void setDisplayUsePltCodeVisible(boolean b) {
		usePltCodeCheck.setVisible(b);
	}

	/**
	 * change firstActuatorX to newVal in the current board
	 * 
	 * @param newVal
	 */
	public void setFirstActuatorX(double newVal) {
		final double cm = newVal / 10.0;
		firstActuatorX = cm;
		getBoard().setFirstActuatorX(cm);
		getFrame().getPrefs().putDouble(FIRST_ACTUATOR_STR, cm);
	}

	public void setSecondActuatorX(double newVal) {
		final double cm = newVal / 10.0;
		secondActuatorX = cm;
		getBoard().setSecondActuatorX(cm);
		getFrame().getPrefs().putDouble(SECOND_ACTUATOR_STR, cm);
	}

	public boolean setStringerExtraZ(double mm, boolean top) {
		double val = mm / 10.0;
		if ((val < -MAX_STRINGER_EXTRA_Z) || (val > MAX_STRINGER_EXTRA_Z)) {
			return false;
		}
		if (top) {
			topStringerExtraZ = val;
			getBoard().setTopStringerExtraZ(val);
		}
		else {
			botStringerExtraZ = val;
			getBoard().setBotStringerExtraZ(val);
		}
		return true;
	}

	/**
	 * set all textFields in our tab to be editable or not depending on our argument value
	 * 
	 * @param val
	 *            whether or not the fields should be editable
	 */
	public void setTextFieldsEditable(boolean val) {
		this.tailStopField.getTextFieldA().setEditable(val);
		this.firstStrutField.getTextFieldB().setEditable(val);
		this.secondStrutField.getTextFieldA().setEditable(val);
		this.secondStrutField.getTextFieldB().setEditable(val);
		this.homePositionField.getTextFieldB().setEditable(val);
		this.topCutsField.setEditable(val);
		this.bottomCutsField.setEditable(val);
		this.shoulderCutsField.setEditable(val);
		this.botRailCutsField.setEditable(val);
		this.machLengthField.setEditable(val);
		this.topStringerExtraZField.setEditable(val);
		this.botStringerExtraZField.setEditable(val);
		this.topRailAngleField.setEditable(val);
		this.botRailAngleField.setEditable(val);
		this.safetyAngleField.setEditable(val);
		this.awDistField.setEditable(val);
		this.awAngleField.setEditable(val);
		this.railStartAngleField.setEditable(val);
		this.cutterThickDiamField.getTextFieldA().setEditable(val);
		this.cutterThickDiamField.getTextFieldB().setEditable(val);
		this.blankFileField.setEditable(val);
		this.outputFolderMachineFileField.setEditable(val);
		this.toTailField.setEditable(val);
		this.stringerTopField.setEditable(val);
		this.stringerBotField.setEditable(val);
		this.generalBoardSpField.setEditable(val);
		this.railSpeedField.setEditable(val);
		this.firstActuatorField.setEditable(val);
		this.secondActuatorField.setEditable(val);
		this.thirdActuatorField.setEditable(val);

	}

	/**
	 * set the tail Stop X value as it is centimeters
	 * 
	 * @param val
	 */
	private void setTailStopX(double val) {
		setTailStopX(DimensionsPanel.cmToString2(val, unitType));
	}

	private void setTailStopX(String txt) {
		tailStopField.setTextA(txt);
		setUpdateNeeded(true);

	}

	/**
	 * set the text fields from the board data
	 * 
	 * @param b
	 *            Board to read data from
	 */
	public void setTextFieldsFromBoard(BoardShape b) {
		if (b == null) {
			return;
		}
		settingText = true;

		// reset the strut warning colors
		firstStrutField.setTextBColor(null);
		secondStrutField.setTextBColor(null);
		unitType = EditorConstants.UnitType.MM;

		// set tail stop x
		setTailStopX(b.getBlankTailPos()[0]);
		tailStopField.setTextB(DimensionsPanel.cmToString(40.0, unitType));

		// first strut
		firstStrutField.setTextA(DimensionsPanel.cmToString2(b.getBlankTailPos()[0] + BoardShape.BLANK_TO_STRUT1, unitType));
		firstStrutField.setTextB(DimensionsPanel.cmToString2(b.getStrut1()[2], unitType));

		// second strut
		secondStrutField.setTextA(DimensionsPanel.cmToString2(b.getStrut2()[0], unitType));
		secondStrutField.setTextB(DimensionsPanel.cmToString2(b.getStrut2()[2], unitType));

		// homePositionField
		homePositionField.setTextA(DimensionsPanel.cmToString2(b.getCutterStartPos()[0], unitType));
		homePositionField.setTextB(DimensionsPanel.cmToString2(b.getCutterStartPos()[2], unitType));

		cutterThickDiamField.setTextA(DimensionsPanel.cmToString2(b.getCutterThickness(), unitType));
		cutterThickDiamField.setTextB(DimensionsPanel.cmToString2(b.getCutterDiam(), unitType));

		topCutsField.setText(Integer.toString(b.getTopCuts() * 2));
		bottomCutsField.setText(Integer.toString(b.getBottomCuts() * 2));
		shoulderCutsField.setText(Integer.toString(b.getTopShoulderCuts()));
		botRailCutsField.setText(Integer.toString(b.getBotRailCuts()));
		topRailAngleField.setText(DimensionsPanel.cmToString(b.getTopShoulderAngle(),
				EditorConstants.UnitType.CM));

		botRailAngleField.setText(DimensionsPanel.cmToString(b.getBotRailAngle(),
				EditorConstants.UnitType.CM));

		safetyAngleField.setText(DimensionsPanel.cmToString(b.getSafetyAngle(),
				EditorConstants.UnitType.CM));

		awAngleField.setText(DimensionsPanel.cmToString(b.getAWAngle(), EditorConstants.UnitType.CM));

		awDistField.setText(DimensionsPanel.cmToString(b.getAWDist(), unitType));

		railStartAngleField.setText(DimensionsPanel.cmToString(b.getRailStartAngle(),
				EditorConstants.UnitType.CM));

		toTailField.setText(Integer.toString(b.getToTailSpeed()));

		stringerTopField.setText(Integer.toString(b.getStringerSpeed()));

		stringerBotField.setText(Integer.toString(b.getStringerSpeedBot()));

		generalBoardSpField.setText(Integer.toString(b.getRegularSpeed()));

		railSpeedField.setText(Integer.toString(b.getRailSpeed()));

		noseAngelWingsCheck.setSelected(b.getNoseAngelWings());
		tailAngelWingsCheck.setSelected(b.getTailAngelWings());

		firstActuatorField.setText(DimensionsPanel.cmToString(b.getFirstActuatorX(), unitType));

		secondActuatorField.setText(DimensionsPanel.cmToString(b.getSecondActuatorX(), unitType));

		thirdActuatorField.setText(DimensionsPanel.cmToString(b.getThirdActuatorX(), unitType));

		machLength = b.getMachineLength();

		machLengthField.setText(String.valueOf(machLength * 10.0));

		blankFileField.setText(b.getBlankFileName());

		setTopAndBottomExtraZFieldsFromBoard(b);

		String machOutputFolder = b.getMachOutputFolder();
		if ((machOutputFolder == null)) {
			machOutputFolder = MSS.getMachOutputFolder();
			outputFolderMachineFileField.setText(machOutputFolder);
		}
		outputFolderMachineFileField.setText(machOutputFolder);

		machineController.setSelectedItem(b.getController());

		if (Aku.enabled("12")) {
			dblCutStringerCheck.setSelected(b.isDoubleCutStringer());
			seUIDblCutValuesfromBoard();
		}
		else {
			dblCutStringerCheck.setSelected(false);
		}

		settingText = false;
		this.repaint();
	}

	/**
	 * Set our UI from the current board.
	 */
	public void setTextFieldsFromCurrentBoard() {
		this.setTextFieldsFromBoard(getFrame().getBoard());
	}

	/**
	 * change thirdActuatorX to newVal in the current board
	 * 
	 * @param newVal
	 */
	public void setThirdActuatorX(double newVal) {
		final double cm = newVal / 10.0;
		thirdActuatorX = cm;
		getBoard().setThirdActuatorX(cm);
		getFrame().getPrefs().putDouble(THIRD_ACTUATOR_STR, cm);
	}

	private void setTopAndBottomExtraZFieldsFromBoard(BoardShape b) {
		topStringerExtraZ = b.getTopStringerExtraZ();
		botStringerExtraZ = b.getBotStringerExtraZ();
		topStringerExtraZField.setText(DimensionsPanel.cmToString(topStringerExtraZ,
				EditorConstants.UnitType.MM));
		botStringerExtraZField.setText(DimensionsPanel.cmToString(botStringerExtraZ,
				EditorConstants.UnitType.MM));

	}

	/**
	 * does nothing; this panel always uses mm
	 * 
	 * @param val
	 *            the unit type
	 */
	public void setUnitType(EditorConstants.UnitType val) {
	}

	/**
	 * initialize the UI details of the panel for the actuators pane
	 */
	private void setupActuatorPane() {
		Pane pane = actuatorPane.getStage();
		Pane p = new Pane(LinearLayout.horizontal());
		p.setOpaque(false);
		Pane p1 = new Pane(LinearLayout.vertical());
		p1.setOpaque(false);
		p1.add(firstActuatorField);
		p1.add(secondActuatorField);
		p1.add(thirdActuatorField);
		p1.add(new JLabel(), new Integer(18));

		p.add(p1, new Integer(140));
		p.add(new JLabel(), new Integer(16));

		Pane l = new Pane(LinearLayout.vertical());
		l.setOpaque(false);
		p.add(l, new Integer(170));
		pane.add(p);
	}

	/**
	 * initialize the UI details of the panel for the angel wings pane
	 */
	private void setupAngelWingsPane() {
		Pane pane = angelWingsPane.getStage();
		Pane p = new Pane(LinearLayout.horizontal());
		p.setOpaque(false);
		Pane p1 = new Pane(LinearLayout.vertical());
		p1.setOpaque(false);

		Pane checks = new Pane(LinearLayout.horizontal());
		JLabel lab = new JLabel("Angel Wings ");
		lab.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 8));
		checks.add(lab);
		checks.setOpaque(false);
		checks.add(wrapCheckBox(noseAngelWingsCheck));
		checks.add(wrapCheckBox(tailAngelWingsCheck));
		noseAngelWingsCheck.setToolTipText("angel wings on the front only");
		tailAngelWingsCheck.setToolTipText("angel wings on the back only");
		p1.add(checks);

		p1.add(awAngleField);
		p1.add(awDistField);
		p1.add(safetyAngleField);
		p1.add(new JLabel(), new Integer(18));

		p.add(p1, new Integer(200));
		p.add(new JLabel(), new Integer(16));

		Pane l = new Pane(LinearLayout.vertical());
		l.setOpaque(false);
		p.add(l, new Integer(170));
		pane.add(p);
	}

	/**
	 * initialize the UI details of the panel for the (board) cutting file pane
	 */
	private void setupCutFileParamPane() {
		Pane g = cutFileParamPane.getStage();
		g.setLayout(LinearLayout.horizontal());

		Pane p = new Pane(LinearLayout.vertical());
		p.setOpaque(false);
		p.add(topCutsField);
		p.add(shoulderCutsField);
		p.add(bottomCutsField);
		p.add(botRailCutsField);
		p.add(topStringerExtraZField);

		// left
		g.add(p, new Integer(170));
		g.add(new JLabel(), new Integer(16));

		// right
		Pane r = new Pane(LinearLayout.vertical());
		r.setOpaque(false);
		r.add(topRailAngleField);

		// put these up only when we're licensed
		if (Aku.enabled("13")) {
			r.add(botRailAngleField);
			r.add(railStartAngleField);
			r.add(setupDblCutStringerPanel());
			r.add(botStringerExtraZField);
		}

		g.add(r, new Integer(190));
	}

	public void setUpdateNeeded(boolean val) {
		updateNeeded = val;
	}

	private Pane setupDblCutStringerPanel() {
		if (Aku.enabled("12")) {

			Pane pnl = new Pane(LinearLayout.horizontal());
			pnl.add(wrapCheckBox(dblCutStringerCheck));
			pnl.add(editDblCutBtn);
			pnl.setOpaque(false);

			editDblCutBtn.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					editDblCutStringer();
				}
			});

			dblCutStringerCheck.addItemListener(new ItemListener() {

				public void itemStateChanged(ItemEvent e) {
					setDblCutStringer(e);
				}
			});
			return pnl;
		}
		else {
			dblCutBotStringCheck.addItemListener(new ItemListener() {

				public void itemStateChanged(ItemEvent e) {
					setDblCutStringer(e);
				}
			});
			return wrapCheckBox(dblCutBotStringCheck);
		}
	}

	private void setupDocumentListeners() {
		DocumentListener dl = new DocumentListener() {

			public void changedUpdate(DocumentEvent arg0) {
				if (!settingText) {
					getFrame().setModified(true);
					setUpdateNeeded(true);
				}
			}

			public void insertUpdate(DocumentEvent arg0) {
				if (!settingText) {
					getFrame().setModified(true);
					setUpdateNeeded(true);
				}
			}

			public void removeUpdate(DocumentEvent arg0) {
				if (!settingText) {
					getFrame().setModified(true);
					setUpdateNeeded(true);
				}
			}
		};

		DocumentListener tailStopFieldDocListener = new DocumentListener() {

			public void changedUpdate(DocumentEvent arg0) {
				if (!settingText) {
					getFrame().setModified(true);
					setUpdateNeeded(true);

					// update the other stop
					double xT = DimensionsPanel.stringToCm(tailStopField.getTextA(),
							unitType);
					firstStrutField.setTextA(DimensionsPanel.cmToString2(xT + BoardShape.BLANK_TO_STRUT1, unitType));

				}
			}

			public void insertUpdate(DocumentEvent arg0) {
				if (!settingText) {
					getFrame().setModified(true);
					setUpdateNeeded(true);

					// update the other stop
					double xT = DimensionsPanel.stringToCm(tailStopField.getTextA(),
							unitType);
					firstStrutField.setTextA(DimensionsPanel.cmToString2(xT + BoardShape.BLANK_TO_STRUT1, unitType));

				}
			}

			public void removeUpdate(DocumentEvent arg0) {
				if (!settingText) {
					getFrame().setModified(true);
					setUpdateNeeded(true);

					// update the other stop
					double xT = DimensionsPanel.stringToCm(tailStopField.getTextA(),
							unitType);
					firstStrutField.setTextA(DimensionsPanel.cmToString2(xT + BoardShape.BLANK_TO_STRUT1, unitType));
				}
			}
		};

		// these fields are derived and not edited directly
		tailStopField.getTextFieldB().setEditable(false);
		firstStrutField.getTextFieldA().setEditable(false);
		homePositionField.getTextFieldA().setEditable(false);
		tailStopField.getTextFieldA().getDocument().addDocumentListener(tailStopFieldDocListener);
		firstStrutField.getTextFieldB().getDocument().addDocumentListener(dl);
		secondStrutField.getTextFieldA().getDocument().addDocumentListener(dl);
		secondStrutField.getTextFieldB().getDocument().addDocumentListener(dl);
		homePositionField.getTextFieldB().getDocument().addDocumentListener(dl);
		topCutsField.getDocument().addDocumentListener(dl);
		shoulderCutsField.getDocument().addDocumentListener(dl);
		bottomCutsField.getDocument().addDocumentListener(dl);
		botRailCutsField.getDocument().addDocumentListener(dl);
		topRailAngleField.getDocument().addDocumentListener(dl);
		botRailAngleField.getDocument().addDocumentListener(dl);
		safetyAngleField.getDocument().addDocumentListener(dl);
		awDistField.getDocument().addDocumentListener(dl);
		awAngleField.getDocument().addDocumentListener(dl);
		railStartAngleField.getDocument().addDocumentListener(dl);
		machLengthField.getDocument().addDocumentListener(dl);
		topStringerExtraZField.getDocument().addDocumentListener(dl);
		botStringerExtraZField.getDocument().addDocumentListener(dl);
		blankFileField.getDocument().addDocumentListener(dl);
		outputFolderMachineFileField.getDocument().addDocumentListener(dl);
		cutterThickDiamField.getTextFieldA().getDocument().addDocumentListener(dl);
		cutterThickDiamField.getTextFieldB().getDocument().addDocumentListener(dl);
		toTailField.getDocument().addDocumentListener(dl);
		stringerTopField.getDocument().addDocumentListener(dl);
		stringerBotField.getDocument().addDocumentListener(dl);
		generalBoardSpField.getDocument().addDocumentListener(dl);
		railSpeedField.getDocument().addDocumentListener(dl);

		ActionListener ac = new CheckboxActionListener();
		noseAngelWingsCheck.addActionListener(ac);
		tailAngelWingsCheck.addActionListener(ac);

		firstActuatorField.getDocument().addDocumentListener(dl);
		secondActuatorField.getDocument().addDocumentListener(dl);
		thirdActuatorField.getDocument().addDocumentListener(dl);
	}

	/**
	 * initialize the UI details of the panel for machine pane
	 */
	private void setupMachineFilePane() {
		Pane pane = machineFilePane.getStage();

		Color buttonColor = new Color(230, 230, 230);

		pane.add(new JLabel("Choose Blank File"), new Integer(18));
		Pane blankPane = new Pane(new BorderLayout());
		JButton selectButton = new JButton("Select");
		selectButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				BoardShape board = getBoard();
				if (board == null) {
					notifyBoardIsNeeded(null);
				}
				else {

					try {
						File dir = new File(AkuPrefsEnum.LAST_BLANK_DIRECTORY.getString(Aku.prefs));
						BoardFile file = Aku.chooseFileToOpen(dir);
						if (file != null) {
							AkuPrefsEnum.LAST_BLANK_DIRECTORY.set(Aku.prefs, file.getDirectory()
									.getAbsolutePath());
							blankFileField.setText(file.getPath());
							board.setBlankFile(file.getPath(), getFrame().isCutTopFirst());
							getFrame().getChangeSupport().firePropertyChange("newBoardSet",
									null, null);
							getFrame().setModified(true);
						}
					}
					catch (IOException e1) {
						Aku.log.warning("IO error on file in setting the blank.");
					}
					catch (StrutPositionException e1) {
						Aku.log.warning("Strut error on file in setting the blank. " + e1.getLocalizedMessage());
					}
					catch (BadBoardException e1) {
						Aku.log.warning("Bad board file in setting the blank.");
					}
					catch (BadS3dFileException e1) {
						Aku.log.warning("S3D Bad board file in setting the blank.");
					}
					catch (BadMaxSurfFileException e1) {
						Aku.log.warning("Bad Max Surf board file in setting the blank.");
					}
				}
			}
		});
		selectButton.setBackground(buttonColor);
		blankPane.add(blankFileField);
		blankPane.add(selectButton, BorderLayout.EAST);
		pane.add(blankPane, new Integer(18));
		pane.add(new JLabel(), new Integer(8));

		pane.add(new JLabel("Choose Output Folder for Machine File"), new Integer(18));
		Pane machinePane = new Pane(new BorderLayout());
		JButton selectFolderButton = new JButton("Select");
		selectFolderButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (getFrame().getBoard() == null) {
					notifyBoardIsNeeded(null);
					return;
				}
				File dir = new File(MSS.getMachOutputFolder());
				File folder = Aku.chooseMachineFileDirectory(dir);
				if (folder == null) {
					return;
				}
				String path = folder.getAbsolutePath();
				outputFolderMachineFileField.setText(path);
				getFrame().getBoard().setMachOutputFolder(path);
				getFrame().setModified(true);
			}
		});
		selectFolderButton.setBackground(buttonColor);
		outputFolderMachineFileField
				.setToolTipText("Set from current board, otherwise from Machine Standard Settings.");
		machinePane.add(outputFolderMachineFileField);
		machinePane.add(selectFolderButton, BorderLayout.EAST);
		pane.add(machinePane, new Integer(18));
		pane.add(new JLabel(), new Integer(32));

		TitlePane sep = (new TitlePane("", new Color(30, 30, 30, 70), new Color(30, 30, 30, 0)));
		pane.add(sep, new Integer(1));

		Pane buttons = new Pane(LinearLayout.horizontal()) {
			public Dimension getPreferredSize() {
				Dimension r = super.getPreferredSize();
				r.height = 24;
				return r;
			}
		};
		buttons.setOpaque(false);

		JButton applyButton = new JButton("Apply Changes");
		applyButton.addActionListener(new ApplyChangesActionListener(true));
		applyButton.setToolTipText(APPLY_BUTTON_TOOLTIP);
		buttons.add(applyButton);

		if (Aku.machine.isEnabled()) {
			buttons.add(new JLabel(), new Integer(2));

			JButton makeMachineFileButton = new JButton("Make File");
			makeMachineFileButton.setToolTipText("Create the Machine Cutting File in the above directory.");
			makeMachineFileButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					BoardShape board = frame.getBoard();
					if (board == null) {
						notifyBoardIsNeeded(null);
					}
					else {

						// this updates all parameters too
						if (validateUIParameters(true, true, true)) {
							updateParametersInBoardFromUI(true, false);

							if (Aku.enabled("14")) {
								Aku.log.warning("Creating cut record regardless of file creation");
							}

							String currentFileName = getFrame().getCurrentFileName();
							makeCuttingFiles(board, currentFileName, true);

						}
					}
				}
			});
			buttons.add(makeMachineFileButton);
		}
		pane.add(buttons);
	}

	public void notifyBoardIsNeeded(String addon) {
		String s = "This action requires that a board be open.";
		if (addon != null) {
			s = addon;
		}
		JOptionPane.showMessageDialog(MachineParametersPanel.this.frame, s);
	}

	/**
	 * initialize the UI details of the panel for machine parameters pane
	 */
	private void setupMachineParamPane() {
		GradientLabel g = machineParamPane.getTitleLabel();
		g.setLayout(LinearLayout.horizontal());

		g.add(new JLabel(), new Integer(180));

		Border b = BorderFactory.createEmptyBorder(3, 0, 0, 0);
		JLabel xLabel = new JLabel("X:");
		JLabel zLabel = new JLabel("Z:");
		xLabel.setBorder(b);
		zLabel.setBorder(b);
		g.add(xLabel, new Integer(58));
		g.add(zLabel, new Integer(55));

		Pane p = machineParamPane.getStage();
		p.setLayout(LinearLayout.vertical());
		p.add(tailStopField);
		p.add(firstStrutField);
		p.add(secondStrutField);

		if (Aku.machine.isEnabled()) {
			p.add(homePositionField);
			p.add(cutterThickDiamField);

			JComponentPaneWithSpace machineLengthPane = new JComponentPaneWithSpace("Machine Length",
					machLengthField, " mm");
			machineLengthPane.setToolTipText(MACHINE_LENGTH_TOOLTIP);

			p.add(machineLengthPane);
			p.add(new JComponentPane("Controller", machineController));
		}
	}

	/**
	 * initialize the UI details of the panel for machine speeds pane
	 */
	private void setupMachineSpeedsPane() {
		Pane pane = machineSpeedsPane.getStage();
		Pane p = new Pane(LinearLayout.horizontal());
		p.setOpaque(false);
		Pane p1 = new Pane(LinearLayout.vertical());
		p1.setOpaque(false);
		p1.add(stringerTopField);
		p1.add(stringerBotField);
		p1.add(generalBoardSpField);
		if (Aku.enabled("17")) {
			p1.add(railSpeedField);
		}
		else {
			p1.add(new JLabel(), new Integer(18));
		}

		p.add(p1, new Integer(220));
		p.add(new JLabel(), new Integer(16));

		Pane l = new Pane(LinearLayout.vertical());
		l.setOpaque(false);
		p.add(l, new Integer(170));
		pane.add(p);
	}

	/**
	 * lay out the title panes in two rows on the stage
	 */
	private void setupMainPanes() {
		Pane topRow = new Pane(LinearLayout.horizontal());
		topRow.setOpaque(false);
		topRow.setPreferredWidth(800);
		topRow.add(machineParamPane = new TitlePane("Machine Parameters", UI.TITLE_GRAY_1, UI.TITLE_GRAY_2),
				new Integer(396));
		setupMachineParamPane();
		topRow.add(new JLabel(), new Integer(8));
		topRow.add(cutFileParamPane = new TitlePane("Cutting File Parameters", UI.TITLE_GRAY_1, UI.TITLE_GRAY_2),
				new Integer(396));
		setupCutFileParamPane();
		if (Aku.machine.isEnabled()) {
			topRow.add(buildMSSPane(), new Integer(396));
		}
		stage.add(topRow);
		stage.add(new JLabel(), new Integer(8));

		Pane bottomRow = new Pane(LinearLayout.horizontal());
		bottomRow.setOpaque(false);
		bottomRow.setPreferredWidth(800);
		bottomRow.add(machineFilePane = new TitlePane("Machine File", UI.TITLE_GRAY_1, UI.TITLE_GRAY_2),
				new Integer(396));
		setupMachineFilePane();
		bottomRow.add(new JLabel(), new Integer(8));
		bottomRow.add(machineSpeedsPane = new TitlePane("Machine Speeds", UI.TITLE_GRAY_1, UI.TITLE_GRAY_2),
				new Integer(236));
		setupMachineSpeedsPane();
		bottomRow.add(new JLabel(), new Integer(8));
		bottomRow.add(actuatorPane = new TitlePane("Actuators", UI.TITLE_GRAY_1, UI.TITLE_GRAY_2),
				new Integer(160));
		setupActuatorPane();
		if (Aku.enabled("13")) {
			bottomRow.add(new JLabel(), new Integer(8));
			bottomRow.add(angelWingsPane = new TitlePane("Angel Wings", UI.TITLE_GRAY_1, UI.TITLE_GRAY_2),
					new Integer(236));
			setupAngelWingsPane();
		}
		stage.add(bottomRow);
	}

	/**
	 * set the tab order of the tail stop and strut fields
	 */
	private void setTabOrder() {
		Component[] order = { tailStopField.getTextFieldB(), firstStrutField.getTextFieldB(),
				secondStrutField.getTextFieldB() };
		setFocusTraversalPolicy(new MyFocusTraversalPolicy(order));
	}

	public void setFocusPolicy() {
	}

	/**
	 * initialize the UI details of the panel for misc parameters pane
	 */
	private void setupMiscPane() {
		Pane g = miscPane.getStage();
		if (Aku.machine.isOldMachine()) {
			g.add(wrapCheckBox(this.usePltCodeCheck));

			usePltCodeCheck.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent ie) {
					if (usePltCodeCheck.isSelected()) {
						gCode = false;
					}
					else {
						gCode = true;
					}
				}
			});
		}
	}

	/**
	 * Show the dialog for selecting the Y and Z varibales to which we will cut the top and bottom of
	 * stringers if a double cut.
	 */
	private void showDblCutDialog() {
		if (dblCutDialog != null) {
			dblCutDialog.dispose();
		}
		if (getBoard() == null) {
			return;
		}
		this.makeDblCutDialog();
		dblCutDialog.setVisible(true);
		dblCutDialog.dispose();
	}

	/**
	 * update and return the board that is currently in our frame from the data read in from the UI
	 * 
	 * @return the current board, or a new board if there is none
	 */
	public BoardShape storeUIParametersToBoard() {
		BoardShape result = getBoard();
		if (result == null) {
			result = new BoardShape();
		}
		updateParametersInBoardFromUI(false, true);
		return result;
	}

	public void updateParameters() {
		updateParametersInBoardFromUI(false, true);
	}

	/**
	 * go through and set the parameters from the UI into the board
	 * 
	 */
	public void updateParametersInBoardFromUI(boolean strict, boolean report) {
		boolean valid = true;
		BoardShape board = this.getFrame().getBoard();
		if ((board == null) || !updateNeeded) {
			return;
		}
		try {

			settingText = true;

			// ======== test tailStopField ========
			double[] d = new double[3];
			unitType = EditorConstants.UnitType.MM;

			d[0] = DimensionsPanel.stringToCm(tailStopField.getTextA(),
					unitType);
			d[2] = DimensionsPanel.stringToCm(tailStopField.getTextB(),
					unitType);

			double[] xTailLimits = AkuPrefsEnum.X_TAIL_STOP.getValidRange();

			if (strict && ((d[0] > xTailLimits[1]) || (d[0] < xTailLimits[0]))) {
				// force the tailStopField to go back to the backup value if
				// bad
				setTailStopX(DimensionsPanel
						.cmToString2(board.getBlankTailPos()[0], EditorConstants.UnitType.MM));

				// copy the new position to the other stop
				firstStrutField.setTextA(DimensionsPanel.cmToString2(board
						.getBlankTailPos()[0]
						+ BoardShape.BLANK_TO_STRUT1, unitType));

				d[0] = DimensionsPanel.stringToCm(tailStopField.getTextA(), unitType);

				if (report) {
					abortUpdateParameters("The X Tail Stop must be between "
							+ DimensionsPanel.cmToString2(xTailLimits[0], EditorConstants.UnitType.MM)
							+ " and "
							+ DimensionsPanel.cmToString2(xTailLimits[1], EditorConstants.UnitType.MM));
				}
				return;
			}

			board.setBlankTailPos(d);

			// ======= firstStrutField ========
			double[] d1 = new double[3];

			d1[0] = d[0] + BoardShape.BLANK_TO_STRUT1;
			d1[2] = DimensionsPanel.stringToCm(firstStrutField.getTextB(),
					unitType);
			// If the new value is out of range then we want to inform the user
			double zTop = AkuPrefsEnum.Z_FIRST_STRUT.getMaxValidValue();
			double zBot = AkuPrefsEnum.Z_FIRST_STRUT.getMinValidValue();
			if (strict && ((d1[2] > zTop) || (d1[2] < zBot))) {
				// force the textfield to go back to the backup value if bad
				String s = DimensionsPanel.cmToString2(board.getStrut1()[2], EditorConstants.UnitType.MM);
				firstStrutField.setTextB(s);

				if (report) {
					abortUpdateParameters("The Z for the First Strut must be between "
							+ DimensionsPanel.cmToString2(zBot, EditorConstants.UnitType.MM) + " and "
							+ DimensionsPanel.cmToString2(zTop, EditorConstants.UnitType.MM));
				}
				return;
			}
			board.setStrut1(d1);

			// ======= secondStrutField ========
			double[] d2 = new double[3];
			boolean validXStrut2 = true;

			// x
			d2[0] = DimensionsPanel.stringToCm(secondStrutField.getTextA(),
					unitType);
			d2[2] = DimensionsPanel.stringToCm(secondStrutField.getTextB(),
					unitType);
			double[] range = AkuPrefsEnum.X_SECOND_STRUT.getValidRange();

			if (strict && ((d2[0] > range[1]) || (d2[0] < range[0]))) {
				// force the textfield to go back to the backup value if bad
				validXStrut2 = false;
				String s = DimensionsPanel.cmToString2(board.getStrut2()[0], EditorConstants.UnitType.MM);
				secondStrutField.setTextA(s);
				if (report) {
					abortUpdateParameters("The X for the Second Strut must be between "
							+ DimensionsPanel.cmToString2(range[0], EditorConstants.UnitType.MM) + " and "
							+ DimensionsPanel.cmToString2(range[1], EditorConstants.UnitType.MM) + " mm.");
				}
				return;
			}

			// z
			zTop = AkuPrefsEnum.Z_SECOND_STRUT.getMaxValidValue();
			zBot = AkuPrefsEnum.Z_SECOND_STRUT.getMinValidValue();
			if (strict && ((d2[2] > zTop) || (d2[2] < zBot))) {
				validXStrut2 = false;
				// force the textfield to go back to the backup value if bad
				String s = DimensionsPanel.cmToString2(board.getStrut2()[2], EditorConstants.UnitType.MM);
				secondStrutField.setTextB(s);
				if (report) {
					abortUpdateParameters("The Z for the Second Strut must be between "
							+ DimensionsPanel.cmToString2(zBot, EditorConstants.UnitType.MM) + " and "
							+ DimensionsPanel.cmToString2(zTop, EditorConstants.UnitType.MM));
				}
				return;
			}

			if (validXStrut2) {
				board.setStrut2(d2);
			}

			// =============== blankFileField =================
			// set the new blank in the board
			boolean topDown = getFrame().isCutTopFirst();
			try {
				// only set the blank if its name differs from the one
				// that's already there
				String oldBlankName = board.getBlankFileName();
				String newBlankName = blankFileField.getText();
				if ((newBlankName != null) && !newBlankName.equals(oldBlankName == null ? "" : oldBlankName)) {
					setBoardBlankFile(strict, board, topDown);
				}
				board.positionBlank(topDown);

			}
			// if the blank setting failed on strut position, tell the user and
			// keep going
			catch (StrutPositionException e) {
				setUpdateNeeded(true);
				Aku.log.warning(e.getLocalizedMessage());
				abortUpdateParameters(e.getLocalizedMessage());
			}

			// ================= homePositionField
			// set the home position value if data it is okay
			double[] d3 = new double[3];
			d3[0] = DimensionsPanel.stringToCm(homePositionField.getTextA(),
					unitType);
			d3[2] = DimensionsPanel.stringToCm(homePositionField.getTextB(),
					unitType);

			if (strict && ((d3[2] > MAX_Z_HOME_POSITION) || (d3[2] < MIN_Z_HOME_POSITION))) {
				// set the bad value back to the backup value
				String s = DimensionsPanel.cmToString2(board
						.getCutterStartPos()[2], EditorConstants.UnitType.MM);
				homePositionField.setTextB(s);

				if (report) {
					abortUpdateParameters("The Z for the Home Position must be between "
							+ DimensionsPanel.cmToString2(MIN_Z_HOME_POSITION,
									EditorConstants.UnitType.MM)
							+ " and "
							+ DimensionsPanel.cmToString2(MAX_Z_HOME_POSITION,
									EditorConstants.UnitType.MM));
				}
				return;
			}
			board.setCutterStartPos(d3);

			// set cutter Diameter
			double temp = DimensionsPanel.stringToCm(cutterThickDiamField
					.getTextB(), unitType);
			if (strict && ((temp > MAX_CUTTER_DIAM) || (temp < MIN_CUTTER_DIAM))) {
				// set the bad value back to the backup value
				String s = DimensionsPanel.cmToString2(board.getCutterDiam(), EditorConstants.UnitType.MM);
				cutterThickDiamField.setTextB(s);

				if (report) {
					abortUpdateParameters("The Cutter Diameter must be between "
							+ DimensionsPanel.cmToString2(MIN_CUTTER_DIAM, EditorConstants.UnitType.MM) + " and "
							+ DimensionsPanel.cmToString2(MAX_CUTTER_DIAM, EditorConstants.UnitType.MM));
				}
				return;
			}
			board.setCutterDiam(temp);

			// set cutter thickness
			temp = DimensionsPanel.stringToCm(cutterThickDiamField.getTextA(), unitType);
			board.setCutterThickness(temp);

			// set number of top cuts
			board.setTopCuts(Integer.parseInt(topCutsField.getText()) / 2);

			// set number of bottom cuts
			board.setBottomCuts(Integer.parseInt(bottomCutsField.getText()) / 2);

			// set number of top shoulder cuts
			board.setTopShoulderCuts(Integer.parseInt(shoulderCutsField.getText()));

			// set number of bottom rail cuts
			board.setBotRailCuts(Integer.parseInt(botRailCutsField.getText()));

			// set top rail angle
			boolean success = board.setTopShoulderAngle(DimensionsPanel.readFraction(topRailAngleField
					.getText()));
			if (success) {
				botRailCutsField.setText(Integer.toString(board.getBotRailCuts()));
				this.repaint();
			}

			if (strict && !success) {
				topRailAngleField.setText(DimensionsPanel.cmToString(board.getTopShoulderAngle(),
						EditorConstants.UnitType.CM));
				if (report) {
					abortUpdateParameters("The Top Rail End Angle must be between 35.0 and 140.0 and also needs to be 10 degrees greater than Rail Start.");
				}
				return;
			}

			// set Bot Rail End Angle
			double railAngle = DimensionsPanel.readFraction(botRailAngleField.getText());
			success = board.setBotRailAngle(railAngle);
			if (strict && !success) {
				botRailAngleField.setText(DimensionsPanel.cmToString(board.getBotRailAngle(),
						EditorConstants.UnitType.CM));
				if (report) {
					abortUpdateParameters("The Bot Rail Angle must be between 0.0 and " + BoardShape.MAX_BOT_ANGLE);
				}
				return;
			}

			// Safety Angle
			try {
				temp = board.getSafetyAngle();
				temp = textToDoubleAngleWithOptionalValidation(safetyAngleField, temp,
						AkuPrefsEnum.SAFETY_ANGLE, strict, "Safety Angle");
				board.setSafetyAngle(temp);
			}
			catch (IllegalArgumentException iae) {
				if (report) {
					abortUpdateParameters(iae.getMessage());
				}
				return;
			}

			// Angel Wing Angle
			try {
				temp = board.getAWAngle();
				temp = textToDoubleAngleWithOptionalValidation(awAngleField, temp, AkuPrefsEnum.ANGEL_WING_ANGLE,
						strict, "Angel Wing Angle");
				board.setAWAngle(temp);
			}
			catch (IllegalArgumentException iae) {
				if (report) {
					abortUpdateParameters(iae.getMessage());
				}
				return;
			}

			// Angel Wing Distance
			boolean parsable = true;
			try {
				temp = DimensionsPanel.readFraction(awDistField.getText());
			}
			catch (NumberFormatException e3) {
				parsable = false;
				// put a sensible answer back into the field
				awDistField.setText(DimensionsPanel.cmToString(board.getAWDist(), EditorConstants.UnitType.MM));
				if (strict) {
					if (report) {
						abortUpdateParameters("Invalid Angel Wing Distance");
					}
					return;
				}
			}
			if (parsable) {
				success = board.setAWDist(temp / 10.0);
				if (success) {
					awDist = temp / 10.0;
				}
				else {
					awDistField.setText(DimensionsPanel.cmToString(board.getAWDist(), EditorConstants.UnitType.MM));
				}
				if (strict && !success) {
					if (report) {
						abortUpdateParameters("The Angel Wing Distance must be between "
								+ DimensionsPanel.cmToString(3.0, EditorConstants.UnitType.MM)
								+ " and "
								+ DimensionsPanel.cmToString(30.0, EditorConstants.UnitType.MM) + ".");
					}
					return;
				}
			}

			// Rail Start Angle
			parsable = true;
			try {
				railAngle = DimensionsPanel.readFraction(railStartAngleField.getText());
			}
			catch (NumberFormatException e2) {
				parsable = false;
				// force bad number to be overwritten
				railStartAngleField.setText(DimensionsPanel.cmToString(board.getRailStartAngle(),
						EditorConstants.UnitType.CM));

				if (strict) {
					if (report) {
						abortUpdateParameters("Invalid Number for Rail Angle");
					}
					return;
				}
			}

			if (parsable) {
				success = board.setRailStartAngle(railAngle);
				if (strict && !success) {
					railStartAngleField.setText(DimensionsPanel.cmToString(board.getRailStartAngle(),
							EditorConstants.UnitType.CM));
					if (report) {
						abortUpdateParameters("The Rail Start Angle must be between 5.0 and 60.0 and must be 10 degrees less than Top Rail End Angle");
					}
					return;
				}
			}

			// ========== machLengthField
			parsable = true;
			double newMachineLength = -1;
			try {
				newMachineLength = DimensionsPanel.readFraction(machLengthField.getText());
			}
			catch (NumberFormatException e2) {
				parsable = false;
				machLengthField.setText(DimensionsPanel.cmToString(machLength, EditorConstants.UnitType.MM));
				if (strict) {
					if (report) {
						abortUpdateParameters("Invalid Number Mach Length");
					}
					return;
				}
			}
			if (parsable && Aku.machine.isEnabled()) {
				double newLength = newMachineLength / 10.0;
				if (strict && ((newLength < MIN_MACH_LENGTH) || (newLength > MAX_MACH_LENGTH))) {
					machLengthField.setText(DimensionsPanel.cmToString(machLength, EditorConstants.UnitType.MM));
					if (report) {
						abortUpdateParameters("The Machine Length must be between "
								+ DimensionsPanel.cmToString(MIN_MACH_LENGTH, EditorConstants.UnitType.MM) + " and "
								+ DimensionsPanel.cmToString(MAX_MACH_LENGTH, EditorConstants.UnitType.MM)
								+ ".");
					}
					return;
				}
				machLength = newLength;
				board.setMachineLength(machLength);
			}

			// ======= Stringer Extra Z
			// top
			success = false;
			try {
				success = setStringerExtraZ(DimensionsPanel.readFraction(topStringerExtraZField.getText()),
						true);
			}
			catch (NumberFormatException nfe) {
				success = false;
			}

			if (!success) {
				if (report) {
					abortUpdateParameters(getStringerExtraZWarning());
				}
				return;
			}

			// bottom
			success = false;
			try {
				success = setStringerExtraZ(DimensionsPanel.readFraction(botStringerExtraZField.getText()),
						false);
			}
			catch (NumberFormatException nfe) {
				success = false;
			}
			if (!success) {
				if (report) {
					abortUpdateParameters(getStringerExtraZWarning());
				}
				return;
			}

			// =========== Speeds
			// to Tail
			temp = Integer.parseInt(toTailField.getText());

			// we need the board parameters to be correct
			if (strict && ((temp > MAX_MACHINE_SPEED) || (temp < MIN_MACHINE_SPEED))) {
				toTailField.setText(Integer.toString(board.getToTailSpeed()));
				if (report) {
					abortUpdateParameters("The To Tail speed must be between " + MIN_MACHINE_SPEED
							+ " and " + MAX_MACHINE_SPEED);
				}
				return;
			}
			board.setToTailSpeed((int) temp);

			// Top Stringer Speed
			temp = Integer.parseInt(stringerTopField.getText());

			// we need the board parameters to be correct
			if (strict && ((temp > MAX_MACHINE_SPEED) || (temp < MIN_MACHINE_SPEED))) {
				stringerTopField.setText(Integer.toString(board.getStringerSpeed()));
				if (report) {
					abortUpdateParameters("The Stringer Top Speed must be between " + MIN_MACHINE_SPEED
							+ " and " + MAX_MACHINE_SPEED);
				}
				return;
			}
			board.setStringerSpeed((int) temp);

			// Bot Stringer Speed
			temp = Integer.parseInt(stringerBotField.getText());

			// we need the board parameters to be correct
			if (strict && ((temp > MAX_MACHINE_SPEED) || (temp < MIN_MACHINE_SPEED))) {
				stringerBotField.setText(Integer.toString(board.getStringerSpeedBot()));
				if (report) {
					abortUpdateParameters("The Stringer Bot Speed must be between " + MIN_MACHINE_SPEED
							+ " and " + MAX_MACHINE_SPEED);
				}
				return;
			}
			board.setStringerSpeedBot((int) temp);

			// General Board Speed Speed
			temp = Integer.parseInt(generalBoardSpField.getText());

			// we need the board parameters to be correct
			if (strict && ((temp > MAX_MACHINE_SPEED) || (temp < MIN_MACHINE_SPEED))) {
				generalBoardSpField.setText(Integer.toString(board.getRegularSpeed()));
				if (report) {
					abortUpdateParameters("The General Board Speed must be between " + MIN_MACHINE_SPEED
							+ " and " + MAX_MACHINE_SPEED);
				}
				return;
			}
			board.setRegularSpeed((int) temp);

			// Rail Speed
			int r = Integer.parseInt(railSpeedField.getText());
			Aku.log.info("Rail speed parsed as " + r + " min " + MIN_MACHINE_SPEED + " / max " + MAX_MACHINE_SPEED);
			// we need the board parameters to be correct
			if (strict && ((r > MAX_MACHINE_SPEED) || (r < MIN_MACHINE_SPEED))) {
				railSpeedField.setText(Integer.toString(board.getRailSpeed()));
				if (report) {
					abortUpdateParameters("The Rail Speed must be between " + MIN_MACHINE_SPEED + " and "
							+ MAX_MACHINE_SPEED);
				}
				return;
			}
			board.setRailSpeed(r);

			setAngelWings(board);

			setActuators();

			board.setController(machineController.getSelected());

			if (Aku.enabled("12")) {
				seUIDblCutValuesfromBoard();
				setBoardDblCutValuesFromUI();
			}

			// set the machine output folder
			board.setMachOutputFolder(outputFolderMachineFileField.getText());
			// basically we got no error then clear out the contours and
			// start fresh. Otherwise we might have contours with one set
			// of parameters and other contours with other parameters.
			for (Slice slice : board.getSlices()) {
				slice.nullOutContour();
			}
			this.repaint();

		}
		catch (NumberFormatException nfe) {
			getFrame().setUserMessage("Apply Changes Failed! One of your fields is messed up.");
			getFrame().getDimensionsPanel().setInfoDialogTextColor(Color.RED);
			Toolkit.getDefaultToolkit().beep();
			valid = false;
		}
		finally {
			// we always want to turn off settingText when we leave this method
			settingText = false;
		}

		if (strict && valid) {
			setUpdateNeeded(false);
		}

		if (valid) {
			getFrame().setUserMessage("Changes Applied.");
		}

		return;
	}

	/**
	 * load the blank named in the blank file field into the board
	 * 
	 * @param strict
	 *            whether a failed load is reported to the user
	 * @param b
	 *            the board to set the blank in
	 * @param topDown
	 *            whether the top is cut first
	 */
	private void setBoardBlankFile(boolean strict, BoardShape b, boolean topDown) throws StrutPositionException {
		final String name = blankFileField.getText();
		try {
			// this assumes that the name in the blank file has changed!
			b.setBlankFile(name, topDown);
		}
		catch (BoardCoordException bce) {
			getFrame().setUserWarning("Error: " + bce.getLocalizedMessage());

		}
		catch (Exception e) {
			if (warnBadBlank && strict) {
				warnBadBlank = false;
				getFrame().setUserWarning("Error: Could not load blank file: " + blankFileField.getText());
			}
		}

	}

	/**
	 * check to see if the string in someFormField is a valid double angle; give details to pop up window if
	 * it is not; if valid return the parsed value of the UI text in order to place it in the board
	 * 
	 * @return the double in the UI field
	 * @throws IllegalArgumentException
	 *             if the text is not a number, or when strict, out of range
	 */
	public double textToDoubleAngleWithOptionalValidation(FormField someFormField, double backupVal,
			AkuPrefsEnum someMachParam, boolean strict, String description)
			throws IllegalArgumentException {

		double newVal = backupVal;
		String val = "imparsable";
		try {
			// read the value from the UI
			val = someFormField.getText();
			newVal = DimensionsPanel.readFraction(val);
		}
		catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid number for " + description + "\" " + val + "\"");
		}

		// if we are strict, we make sure that we are still valid
		if (strict && !someMachParam.inValidRange(newVal)) {

			// set the old value back
			someFormField.setText(DimensionsPanel.cmToString(backupVal, EditorConstants.UnitType.CM));

			final double[] range = someMachParam.getValidRange();

			throw new IllegalArgumentException("Invalid value for " + description + "\" " + backupVal
					+ "\" The " + description + " must be between " + range[0] + " and " + range[1]);
		}
		return newVal;
	}

	/**
	 * validate the UI parameters if there is an open board, otherwise tell the user that a board is needed
	 * 
	 * @return true if there is an open board and its parameters are valid
	 */
	public boolean confirmBoardAndValidateUIParameters(boolean demands) {

		boolean result = false;
		if (this.getFrame().getBoard() == null) {
			notifyBoardIsNeeded(null);
		}
		else {
			result = validateUIParameters(demands, false, false);
		}
		return result;
	}

	/**
	 * check for questionable parameters, changing odd numbers of cuts to even ones
	 * 
	 * @return list of questionable parameters, empty if none
	 */
	public Vector<String> warnAboutQuestionableParameters(boolean checkFolder) {

		Vector<String> badParameters = new Vector<String>();

		// check to see if the first and second strut have a proper height
		// but if the machine is disabled don't
		final AkuControllers controller = AkuControllers.getByName((String) machineController
				.getSelectedItem());
		if (Aku.machine.isEnabled()) {
			// check strut heights for old controllers
			if (controller == AkuControllers.AKU_C1 || controller == AkuControllers.AKU_C2) {
				boolean strutHeightIsOdd = false;
				Color textColor = Color.RED;

				double strutHeight = DimensionsPanel.stringToCm(firstStrutField.getTextB(),
						unitType);
				if (!AkuPrefsEnum.STRUT_HEIGHT_RANGE.inValidRange(strutHeight)) {
					strutHeightIsOdd = true;
					firstStrutField.setTextBColor(textColor);
				}
				else {
					firstStrutField.setTextBColor(null);
				}
				strutHeight = DimensionsPanel.stringToCm(secondStrutField.getTextB(), unitType);
				if (!AkuPrefsEnum.STRUT_HEIGHT_RANGE.inValidRange(strutHeight)) {
					strutHeightIsOdd = AkuPrefsEnum.WARN_IF_IRREGULAR_STRUT.getBool(Aku.prefs);
					secondStrutField.setTextBColor(textColor);
				}
				else {
					secondStrutField.setTextBColor(null);
				}

				if (strutHeightIsOdd) {
					double[] z_valid_range = AkuPrefsEnum.STRUT_HEIGHT_RANGE.getValidRange();

					// convert into mm
					z_valid_range[0] *= 10.0;
					z_valid_range[1] *= 10.0;

					final String newLine = System.getProperty("line.separator");
					String message = "Please check the Z Values for your First and Second Strut. " + newLine
							+ "For an AKU machine they should be between " + z_valid_range[0] + " mm."
							+ " and " + z_valid_range[1] + " mm." + newLine + "Most AKU machines will use "
							+ "280 mm.";
					badParameters.add(message);
				}
			}

			// Fix up the top and bottom number of cuts
			int numCuts = Integer.parseInt(this.topCutsField.getText());
			// if the number is odd, make it even
			if (numCuts % 2 != 0) {
				final String cont = "The number of Top cuts must be even. Changing your value of " + numCuts
						+ " to ";
				--numCuts;
				this.topCutsField.setText(Integer.toString(numCuts));
				badParameters.add(cont + numCuts);
			}

			numCuts = Integer.parseInt(this.bottomCutsField.getText());
			// if the number is odd, make it even
			if (numCuts % 2 != 0) {
				final String cont = "The number of Bottom cuts must be even. Changing your value of "
						+ numCuts + " to ";
				--numCuts;
				this.bottomCutsField.setText(Integer.toString(numCuts));
				badParameters.add(cont + numCuts);
			}

			// validate the machine file output folder
			if (checkFolder) {
				validateMachineFileOutputFolder(badParameters);
			}

		}
		return badParameters;
	}

	/**
	 * evaluate the parameters in the UI in an overly strict way and return whether there is a problem
	 * 
	 * @param demands
	 *            whether the warnings and errors are shown to the user
	 * @param checkMachineFolderPath
	 *            also check the machine folder path; used for exporting to file
	 * @param checkBoardFolderPath
	 *            also check that the current board has a file name
	 * 
	 * @return whether or not the parameters are valid
	 */
	public boolean validateUIParameters(boolean demands, boolean checkMachineFolderPath, boolean checkBoardFolderPath) {
		try {
			return validateUIParametersChecked(demands, checkMachineFolderPath, checkBoardFolderPath);
		}
		catch (NumberFormatException nfe) {
			Vector<String> invalidParameters = new Vector<String>();
			invalidParameters.add("Invalid number: " + nfe.getMessage() + "\n");
			if (demands)
				notifyUserOfInvalidParameters("Invalid Machine Parameters", invalidParameters);
			return false;
		}
	}

	private boolean validateUIParametersChecked(boolean demands, boolean checkMachineFolderPath, boolean checkBoardFolderPath) {
		boolean valid = true;
		final String newLine = "\n";

		// do questionable parameter check about the first and second strut;
		// during the check this routine will fix the questionable parameters
		final Vector<String> questionableParams = warnAboutQuestionableParameters(!checkMachineFolderPath);

		// collect all invalid parameters here and report them together

		double zBot;
		double zTop;
		double[] errorVals;
		Vector<String> invalidParameters = new Vector<String>();
		EditorConstants.UnitType unitType = EditorConstants.UnitType.MM;
		final double mult = 10.0;

		double temp;
		// check tailStopField here; no pretty error messag
		if (valid) {
			double[] d = new double[3];

			d[0] = DimensionsPanel.stringToCm(tailStopField.getTextA(), unitType);
			d[2] = DimensionsPanel.stringToCm(tailStopField.getTextB(), unitType);

			errorVals = AkuPrefsEnum.X_TAIL_STOP.getValidRange();

			errorVals[0] *= mult;
			errorVals[1] *= mult;
			valid = (valid) && (appendDoubleFieldRangeError(d[0], mult, errorVals[0], errorVals[1],
					"Tail Stop X", invalidParameters));
		}

		// ============ firstStrutField =============
		double[] d1 = new double[3];

		final double xTail = DimensionsPanel.stringToCm(tailStopField.getTextA(),
				unitType);
		d1[0] = xTail + BoardShape.BLANK_TO_STRUT1;

		d1[2] = DimensionsPanel.stringToCm(firstStrutField.getTextB(),
				unitType);

		// If the new value is out of range then we want to inform the user
		zTop = AkuPrefsEnum.Z_FIRST_STRUT.getMaxValidValue();
		zBot = AkuPrefsEnum.Z_FIRST_STRUT.getMinValidValue();
		if ((d1[2] > zTop) || (d1[2] < zBot)) {
			// create the problem message
			StringBuilder result = new StringBuilder();
			result.append("The Z for the First Strut must be between ");
			result.append(DimensionsPanel.cmToString2(zBot, EditorConstants.UnitType.MM));
			result.append(" and ");
			result.append(DimensionsPanel.cmToString2(zTop, EditorConstants.UnitType.MM));
			result.append(newLine);
			invalidParameters.add(result.toString());
			valid = false;
		}

		// =============== secondStrutField =================
		double[] d2 = new double[3];

		d2[0] = DimensionsPanel.stringToCm(secondStrutField.getTextA(),
				unitType);
		d2[2] = DimensionsPanel.stringToCm(secondStrutField.getTextB(),
				unitType);

		double[] range = AkuPrefsEnum.X_SECOND_STRUT.getValidRange();

		if ((d2[0] > range[1]) || (d2[0] < range[0])) {
			// create the problem message
			StringBuilder result = new StringBuilder();
			result.append("The X for the Second Strut must be between ");
			result.append(DimensionsPanel.cmToString2(range[0], EditorConstants.UnitType.MM));
			result.append(" and ");
			result.append(DimensionsPanel.cmToString2(range[1], EditorConstants.UnitType.MM));
			result.append(newLine);
			invalidParameters.add(result.toString());
			valid = false;
		}

		zTop = AkuPrefsEnum.Z_SECOND_STRUT.getMaxValidValue();
		zBot = AkuPrefsEnum.Z_SECOND_STRUT.getMinValidValue();
		if ((d2[2] > zTop) || (d2[2] < zBot)) {
			// create the problem message
			StringBuilder result = new StringBuilder();
			result.append("The Z for the Second Strut must be between ");
			result.append(DimensionsPanel.cmToString2(zBot, EditorConstants.UnitType.MM));
			result.append(" and ");
			result.append(DimensionsPanel.cmToString2(zTop, EditorConstants.UnitType.MM));
			result.append(newLine);
			invalidParameters.add(result.toString());

			valid = false;
		}

		// =============== homePositionField =================
		double[] d3 = new double[3];
		d3[0] = DimensionsPanel.stringToCm(homePositionField.getTextA(),
				unitType);
		d3[2] = DimensionsPanel.stringToCm(homePositionField.getTextB(),
				unitType);

		if ((d3[2] > MAX_Z_HOME_POSITION) || (d3[2] < MIN_Z_HOME_POSITION)) {
			StringBuilder result = new StringBuilder();
			result.append("The Z for the Home Position must be between ");
			result.append(DimensionsPanel.cmToString2(MIN_Z_HOME_POSITION,
					EditorConstants.UnitType.MM));
			result.append(" and ");
			result.append(DimensionsPanel.cmToString2(MAX_Z_HOME_POSITION,
					EditorConstants.UnitType.MM));
			result.append(newLine);
			invalidParameters.add(result.toString());
			valid = false;
		}

		// cutter Diameter
		temp = DimensionsPanel.stringToCm(cutterThickDiamField.getTextB(), unitType);
		if ((temp > MAX_CUTTER_DIAM) || (temp < MIN_CUTTER_DIAM)) {
			StringBuilder result = new StringBuilder();
			result.append("The Cutter Diameter must be between ");
			result.append(DimensionsPanel.cmToString2(MIN_CUTTER_DIAM, EditorConstants.UnitType.MM));
			result.append(" and ");
			result.append(DimensionsPanel.cmToString2(MAX_CUTTER_DIAM, EditorConstants.UnitType.MM));
			result.append(newLine);
			invalidParameters.add(result.toString());
			valid = false;
		}

		double topAngle, botAngle, minValidValue, maxValidValue;

		// Top Rail End Angle
		try {
			topAngle = DimensionsPanel.readFraction(topRailAngleField.getText());
			minValidValue = 35.0;
			maxValidValue = 140;
			valid = (valid) && (appendRangeError(topAngle, minValidValue, maxValidValue,
					"The Top Rail End Angle must be between " + minValidValue + " and " + maxValidValue
							+ " and also needs to be 10 degrees " + "greater than Rail Start."
							+ newLine, invalidParameters));
		}
		catch (NumberFormatException nfe) {
			invalidParameters.add("Invalid number for Top Rail End Angle :\"" + topRailAngleField.getText()
					+ "\"" + newLine);
			valid = false;
		}

		// Bot Rail End Angle
		try {
			botAngle = DimensionsPanel.readFraction(botRailAngleField.getText());
			minValidValue = 0;
			maxValidValue = BoardShape.MAX_BOT_ANGLE;
			valid = (valid) && (appendRangeError(botAngle, minValidValue, maxValidValue,
					"The Bot Rail End Angle must be between " + minValidValue + " and " + BoardShape.MAX_BOT_ANGLE
							+ newLine, invalidParameters));
		}
		catch (NumberFormatException nfe) {
			invalidParameters.add("Invalid number for Bot Rail End Angle :\"" + botRailAngleField.getText()
					+ "\"" + newLine);
			valid = false;
		}

		// Safety Angle
		try {
			double safetyAngle = DimensionsPanel.readFraction(safetyAngleField.getText());
			minValidValue = 90;
			maxValidValue = 120;
			if ((safetyAngle < minValidValue) || (safetyAngle > maxValidValue)) {
				invalidParameters.add("The Safety Angle must be between " + minValidValue + " and "
						+ maxValidValue + newLine);
				valid = false;
			}
		}
		catch (NumberFormatException nfe) {
			invalidParameters.add("Invalid number for Safety Angle :\"" + safetyAngleField.getText() + "\""
					+ newLine);
			valid = false;
		}

		// Angel Wing Angle
		String numberName = "Angel Wing Angle";
		String awAngleText = awAngleField.getText();
		try {
			double angle = DimensionsPanel.readFraction(awAngleText);
			minValidValue = 25;
			maxValidValue = 90;
			if ((angle < minValidValue) || (angle > maxValidValue)) {
				invalidParameters.add("The " + numberName + " of " + angle + " must be between "
						+ minValidValue + " and " + maxValidValue + newLine);
				valid = false;
			}
		}
		catch (NumberFormatException e) {
			invalidParameters.add("Invalid number for " + numberName + " \"" + awAngleText + "\"" + newLine);
			valid = false;
		}

		// Angel Wing Distance
		minValidValue = 3;
		maxValidValue = 30;

		String awDistText = awDistField.getText();
		try {
			double dist = DimensionsPanel.readFraction(awDistText);
			valid = (valid) && (appendRangeError(dist / 10.0, minValidValue, maxValidValue,
					"The Angel Wing Distance must be between "
							+ DimensionsPanel.cmToString(minValidValue, EditorConstants.UnitType.MM) + " and "
							+ DimensionsPanel.cmToString(maxValidValue, EditorConstants.UnitType.MM) + ".",
					invalidParameters));
		}
		catch (NumberFormatException e) {
			this.abortUpdateParameters("Invalid Angel Wing Distance" + " \"" + awDistText + "\"");
			valid = false;
		}

		// Rail Start Angle
		String numStr = railStartAngleField.getText();
		try {
			double temp2 = DimensionsPanel.readFraction(numStr);
			minValidValue = 5.0;
			maxValidValue = 60.0;
			valid = (valid) && (appendRangeError(temp2, minValidValue, maxValidValue,
					"The Rail Start Angle must be between " + minValidValue + " and " + maxValidValue
							+ " and must be 10 degrees less than Top Rail End Angle" + newLine,
					invalidParameters));
		}
		catch (NumberFormatException e2) {
			this.abortUpdateParameters("Invalid Number for Rail Angle \"" + numStr + "\"");
			valid = false;
		}

		// ========== machLengthField
		String valStr = "";
		if (Aku.machine.isEnabled()) {
			try {
				valStr = machLengthField.getText();
				double mLength = DimensionsPanel.readFraction(valStr) / 10.0;
				valid = (valid) && (appendRangeError(mLength, MIN_MACH_LENGTH, MAX_MACH_LENGTH,
						"The Machine Length must be between "
								+ DimensionsPanel.cmToString(MIN_MACH_LENGTH, EditorConstants.UnitType.MM)
								+ " and "
								+ DimensionsPanel.cmToString(MAX_MACH_LENGTH, EditorConstants.UnitType.MM)
								+ ".", invalidParameters));

			}
			catch (NumberFormatException e2) {
				invalidParameters.add("Invalid Number Mach Length \"" + valStr + "\"");
				valid = false;
			}
		}

		// ======= Stringer Extra Z
		// top stringer
		valStr = topStringerExtraZField.getText();
		try {
			minValidValue = AkuPrefsEnum.TOP_STRINGER_EXTRA_Z.getMinValidValue();
			maxValidValue = AkuPrefsEnum.TOP_STRINGER_EXTRA_Z.getMaxValidValue();
			double extraZ = DimensionsPanel.readFraction(valStr) / 10.0;
			valid = (valid)
					&& (appendRangeError(extraZ,
							minValidValue, maxValidValue,
							"Top Stringer Extra Z must be between "
									+ DimensionsPanel.cmToString(minValidValue, EditorConstants.UnitType.MM)
									+ " and "
									+ DimensionsPanel
											.cmToString(maxValidValue, EditorConstants.UnitType.MM),
							invalidParameters));

		}
		catch (NumberFormatException nfe) {
			invalidParameters.add("Invalid Top Stringer Extra Z : \"" + valStr + "\"");
			valid = false;
		}

		// bottom stringer
		valStr = botStringerExtraZField.getText();
		try {
			minValidValue = AkuPrefsEnum.BOT_STRINGER_EXTRA_Z.getMinValidValue();
			maxValidValue = AkuPrefsEnum.BOT_STRINGER_EXTRA_Z.getMaxValidValue();
			double extraZ = DimensionsPanel.readFraction(valStr) / 10.0;
			valid = (valid)
					&& (appendRangeError(extraZ,
							minValidValue, maxValidValue,
							"Bottom Stringer Extra Z must be between "
									+ DimensionsPanel.cmToString(minValidValue, EditorConstants.UnitType.MM)
									+ " and "
									+ DimensionsPanel
											.cmToString(maxValidValue, EditorConstants.UnitType.MM),
							invalidParameters));

		}
		catch (NumberFormatException nfe) {
			invalidParameters.add("Invalid Bottom Stringer Extra Z : \"" + valStr + "\"");
			valid = false;
		}

		// =========== Speeds
		valid = valid && appendIntFieldRangeError(toTailField.getText(), MIN_MACHINE_SPEED,
				MAX_MACHINE_SPEED, "To Tail Speed", invalidParameters);
		valid = valid && appendIntFieldRangeError(stringerTopField.getText(), MIN_MACHINE_SPEED,
				MAX_MACHINE_SPEED, "Stringer Top Speed", invalidParameters);
		valid = valid && appendIntFieldRangeError(stringerBotField.getText(), MIN_MACHINE_SPEED,
				MAX_MACHINE_SPEED, "Stringer Bot Speed", invalidParameters);
		valid = valid && appendIntFieldRangeError(generalBoardSpField.getText(), MIN_MACHINE_SPEED,
				MAX_MACHINE_SPEED, "General Board Speed ", invalidParameters);
		valid = valid && appendIntFieldRangeError(railSpeedField.getText(), MIN_MACHINE_SPEED, MAX_MACHINE_SPEED,
				"Rail Speed ", invalidParameters);

		// =============== machineValid =================
		// if it needs the machine data path then check it here
		if (checkMachineFolderPath) {
			valid = valid && validateMachineFileOutputFolder(invalidParameters);
		}

		if (checkBoardFolderPath) {
			String boardFileName = getFrame().getCurrentFileName();
			if (boardFileName == null) {
				invalidParameters.add("Current Board has no file name. Save Board, and try again");
			}
			valid = valid && (boardFileName != null);
		}

		boolean displayOK = true;
		if (displayOK) {
			// we want to display both warnings and errors
			Vector<String> finalParams = new Vector<String>();
			boolean hadProblems = false;
			if (invalidParameters.size() > 0) {
				hadProblems = true;
				finalParams.add("-- Errors ---");
				finalParams.addAll(invalidParameters);
				// separate questionable parameters and the regular
				// validate parameters
				if (questionableParams.size() > 0) {
					finalParams.add(newLine);
					finalParams.add(newLine);
				}
			}
			if (questionableParams.size() > 0) {
				finalParams.add("-- Warnings ---");

				finalParams.addAll(questionableParams);
			}

			if ((finalParams.size() > 0) && demands) {
				if (hadProblems) {
					notifyUserOfInvalidParameters("Machine Parameter Warnings and Errors", finalParams);
				}
				else {
					warnUserOfInvalidParameters("Machine Parameter Warnings", finalParams);
				}
			}
		}
		else {

			// we want to account for warnings first
			if (questionableParams.size() > 0) {
				// assume that the user will want to take care of these and so not
				// ding them
				warnUserOfInvalidParameters("Machine Parameter Warning", questionableParams);
			}

			if (invalidParameters.size() > 0) {
				valid = false;
				if (demands) {
					/*
					 * this version is a dialogue box that appears on the screen
					 */
					notifyUserOfInvalidParameters("Invalid Machine Parameters", invalidParameters);
				}

				StringBuffer sb = new StringBuffer();
				sb.append("Failed Machine Parameter validation: " + newLine);
				sb.append(invalidParameters.toString());
				Aku.log.warning(sb.toString());
			}
			else {
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * Check if we have a valid machine file output folder. If we don't, then add a message about it to the
	 * given list.
	 * 
	 * @param errorsOut
	 *            the errors Vector, to which we may add errors.
	 * @return whether or not the output folder for machine files is valid
	 */
	private boolean validateMachineFileOutputFolder(Vector<String> errorsOut) {

		final String newLine = System.getProperty("line.separator");
		boolean retVal = true;
		String output = outputFolderMachineFileField.getText();
		File machOutputFolder = new File(output);
		if (!machOutputFolder.exists()) {
			File parentFile = machOutputFolder.getParentFile();
			if ((parentFile == null) || !parentFile.canWrite()) {
				if (errorsOut.size() == 0) {
					errorsOut.add("Invalid machine file output folder: \"" + output + "\"");
					errorsOut.add(newLine);
				}

				else {
					errorsOut.add(newLine);
					errorsOut.add("Invalid machine file output folder: \"" + output + "\"");

				}
				retVal = false;
			}
		}

		return retVal;

	}

	/**
	 * wrap any willy boxes like checks in a subpane because otherwise they look too big
	 */
	private Pane wrapCheckBox(JCheckBox box) {
		box.setOpaque(false);
		box.setBorder(null);
		Pane pnl = new Pane(LinearLayout.horizontal()) {
			@Override
			public Dimension getPreferredSize() {
				final int defaultHeight = 18;
				Dimension r = super.getPreferredSize();
				Insets ins = getBorder().getBorderInsets(this);
				r.height = defaultHeight + ins.top + ins.bottom;

				return r;
			}
		};
		pnl.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
		pnl.setOpaque(false);
		pnl.add(box);
		return pnl;
	}

	private class CheckboxActionListener implements ActionListener {

		public void actionPerformed(ActionEvent arg0) {

			Object source = arg0.getSource();
			if (source instanceof JCheckBox) {
				JCheckBox b = (JCheckBox) source;
			}
			if (!settingText) {
				getFrame().setModified(true);
				setUpdateNeeded(true);
			}
		}
	}

	/**
	 * draw a set of label and an Component inside a horizontal Pane to fill out a line that looks like
	 * something we want to right out
	 */
	private class JComponentPane extends Pane {

		private static final long serialVersionUID = 1L;

		JLabel label;
		private final int widthOfCenterColumns = 118;

		/**
		 * @param comp
		 *            component that needs to be represented here
		 */
		public JComponentPane(String description, JComponent comp) {
			super(LinearLayout.horizontal());

			common_init(description, comp, widthOfCenterColumns);
		}

		/**
		 * initialization code common to all the constructors
		 * 
		 * @param string
		 * @param comp
		 */
		private void common_init(String string, JComponent comp, int widthOfCenter) {
			this.setOpaque(false);
			label = new JLabel(string);

			// give enough space to keep column lines
			this.add(label, new Integer(172));
			label.setForeground(UI.DARK_GRAY);
			label.setOpaque(false);

			this.add(comp, new Integer(widthOfCenter));
			setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
		}

		/**
		 * fix the preferred height to one row plus the border insets
		 */
		public Dimension getPreferredSize() {
			final int defaultHeight = 18;
			Dimension r = super.getPreferredSize();
			Insets ins = getBorder().getBorderInsets(this);
			r.height = defaultHeight + ins.top + ins.bottom;

			return r;
		}
	}

	/**
	 * draw a set of label and an Component inside a horizontal Pane to fill out a line that looks like
	 * something we want to right out
	 */
	private class JComponentPaneWithSpace extends Pane {
		JLabel label;
		private final int widthOfCenterColumns = 118;

		/**
		 * @param comp
		 *            component that needs to be represented here
		 */
		public JComponentPaneWithSpace(String description, JComponent comp, String unit) {
			super(LinearLayout.horizontal());

			final int smallLen = 58;
			common_init(description, comp, smallLen, unit);
		}

		public JComponentPaneWithSpace(String description, JComponent comp, int widthOfField) {
			super(LinearLayout.horizontal());
			common_init(description, comp, widthOfField, null);
		}

		/**
		 * initialization code common to all the constructors
		 * 
		 * @param string
		 * @param comp
		 */
		private void common_init(String string, JComponent comp, int widthOfField, String endTx) {
			this.setOpaque(false);
			label = new JLabel(string);

			this.add(label, new Integer(172));
			label.setForeground(UI.DARK_GRAY);

			comp.setBorder(UI.GRAY_LINE_BORDER);
			this.add(comp, new Integer(widthOfField));

			final int gap = widthOfCenterColumns - widthOfField;

			this.add(new JLabel(), new Integer(gap));

			if (endTx != null) {
				JLabel tx = new JLabel(endTx);
				this.add(tx);
				tx.setForeground(UI.DARK_GRAY);
			}
			setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
		}

		/**
		 * fix the preferred height to one row plus the border insets
		 */
		public Dimension getPreferredSize() {
			final int htOfScaled = 18;
			Dimension r = super.getPreferredSize();
			Insets ins = getBorder().getBorderInsets(this);
			r.height = htOfScaled + ins.top + ins.bottom;

			return r;
		}
	}

	/**
	 * container class that holds two fields and a label: the first field for x, the second for z
	 */
	private class DoubleFormField extends Pane {

		JTextField fieldA, fieldB;
		JLabel label;
		JLabel rightLabel;

		/**
		 * @param lab
		 *            text of the label
		 */
		public DoubleFormField(String lab) {
			super(LinearLayout.horizontal());
			this.setOpaque(false);
			label = new JLabel(lab);

			// give enough space to keep column lines
			this.add(label, new Integer(172));
			label.setForeground(UI.DARK_GRAY);

			// add the two fields
			fieldA = new JTextField();
			fieldA.setBorder(UI.GRAY_LINE_BORDER);
			this.add(fieldA, new Integer(58));
			this.add(new JLabel(), new Integer(2));
			fieldB = new JTextField();
			fieldB.setBorder(UI.GRAY_LINE_BORDER);
			this.add(fieldB, new Integer(58));

			rightLabel = new JLabel(" mm");
			this.add(rightLabel);
			rightLabel.setForeground(UI.DARK_GRAY);

			this.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
		}

		public void setTextAColor(Color val) {
			if (val == null) {
				fieldA.setForeground(UI.DARK_GRAY);
			}
			else {
				fieldA.setForeground(val);
			}
		}

		public void setTextBColor(Color val) {
			if (val == null) {
				fieldB.setForeground(UI.DARK_GRAY);
			}
			else {
				fieldB.setForeground(val);
			}
		}

		public void clear() {
			fieldA.setText("");
			fieldB.setText("");
		}

		/**
		 * fix the preferred height to one row plus the border insets
		 */
		public Dimension getPreferredSize() {
			final int defaultHeight = 18;
			Dimension r = super.getPreferredSize();
			Insets ins = getBorder().getBorderInsets(this);
			r.height = defaultHeight + ins.top + ins.bottom;
			return r;
		}

		public String getTextA() {
			return fieldA.getText();
		}

		public String getTextB() {
			return fieldB.getText();
		}

		/**
		 * @return the fieldA
		 */
		public JTextField getTextFieldA() {
			return fieldA;
		}

		/**
		 * @return the fieldB
		 */
		public JTextField getTextFieldB() {
			return fieldB;
		}

		public void setTextA(String val) {
			fieldA.setText(val);
		}

		public void setTextB(String val) {
			fieldB.setText(val);
		}
	}

	/**
	 * Implementation of FocusTraversalPolicy that lists the order in which we want the tab to work
	 */
	private class MyFocusTraversalPolicy extends FocusTraversalPolicy {
		Vector<Component> tabOrder;

		public MyFocusTraversalPolicy(Component[] order) {
			tabOrder = new Vector<Component>();
			for (int i = 0; i < order.length; i++) {
				tabOrder.add(order[i]);
			}
		}

		public Component getComponentAfter(Container aContainer, Component aComponent) {
			int index = tabOrder.indexOf(aComponent);
			if (index == -1) {
				throw new IllegalArgumentException("Unknown Component:  " + aComponent);
			}
			if (index < tabOrder.size() - 1) {
				index++;
			}
			else {
				index = 0;
			}
			return tabOrder.get(index);
		}

		public Component getComponentBefore(Container aContainer, Component aComponent) {
			int index = tabOrder.indexOf(aComponent);
			if (index == -1) {
				throw new IllegalArgumentException("Unknown Component:  " + aComponent);
			}
			return tabOrder.get(index);
		}

		public Component getDefaultComponent(Container aContainer) {
			Component comp = tabOrder.get(0);
			return comp;
		}

		public Component getFirstComponent(Container aContainer) {
			return tabOrder.get(0);
		}

		public Component getLastComponent(Container aContainer) {
			int index = tabOrder.size() - 1;
			return tabOrder.get(index);
		}
	}

	private class ApplyChangesActionListener implements ActionListener {

		/** whether or not we want to display what we did */
		private boolean notify = true;

		/** listener to apply parameters to the current board */
		private ApplyChangesActionListener(boolean notifyThroughDialogue) {
			notify = notifyThroughDialogue;
		}

		public void actionPerformed(ActionEvent arg0) {

			// force a lazy board to update before we read it
			setUpdateNeeded(true);
			validateParametersAndUpdateBoard(notify);

		}
	}
}
