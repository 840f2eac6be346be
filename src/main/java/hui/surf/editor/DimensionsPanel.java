/*
 * The strip under the tabs that shows the board's main dimensions in the unit chosen from the
 * Dimensions menu or the unit buttons, with an info line beside them (slice position, or a message
 * that a caller colours red on errors). Its static methods turn lengths (always held in cm) into
 * text in a unit and read typed text back into cm; the whole program formats and parses lengths
 * through them.
 */
package hui.surf.editor;

import hui.surf.board.BoardShape;
import hui.surf.core.Aku;
import hui.surf.util.Conversions;
import hui.surf.util.Parser;
import hui.surf.util.Units;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DimensionsPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private static final DecimalFormatSymbols POINT = DecimalFormatSymbols.getInstance(Locale.US);

	final ShaperFrame2 frame;
	private EditorConstants.UnitType unitType = EditorConstants.UnitType.FT_IN;

	private final JLabel lengthLabel = new JLabel();
	private final JLabel curvLengthLabel = new JLabel();
	private final JLabel widthLabel = new JLabel();
	private final JLabel thicknessLabel = new JLabel();
	private final JLabel noseRockerLabel = new JLabel();
	private final JLabel tailRockerLabel = new JLabel();
	private final JLabel volumeLabel = new JLabel();
	private final JLabel infoLabel = new JLabel(" ");

	/**
	 * The frame's change support must exist already: the panel refreshes itself on "newBoardSet".
	 */
	public DimensionsPanel(ShaperFrame2 frame) {
		super(new BorderLayout());
		this.frame = frame;
		setBackground(Aku.style.bottomPanelBackgroundColor);
		setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));

		JPanel values = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
		values.setOpaque(false);
		addValue(values, "Length:", lengthLabel);
		addValue(values, "Length (oc):", curvLengthLabel);
		addValue(values, "Width:", widthLabel);
		addValue(values, "Thickness:", thicknessLabel);
		addValue(values, "Nose rocker:", noseRockerLabel);
		addValue(values, "Tail rocker:", tailRockerLabel);
		addValue(values, "Volume:", volumeLabel);
		add(values, BorderLayout.NORTH);

		infoLabel.setForeground(Aku.style.coordinatesFontColor);
		add(infoLabel, BorderLayout.SOUTH);

		frame.getChangeSupport().addPropertyChangeListener("newBoardSet", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				setTextFields();
			}
		});
	}

	private void addValue(JPanel values, String name, JLabel value) {
		values.add(new JLabel(name));
		value.setForeground(Aku.style.coordinatesFontColor);
		values.add(value);
	}

	public EditorConstants.UnitType getUnitType() {
		return unitType;
	}

	/**
	 * Changes the display unit and shows the board's dimensions in it.
	 */
	public void setUnitType(EditorConstants.UnitType unitType) {
		this.unitType = unitType;
		setTextFields();
	}

	/**
	 * Shows the current board's dimensions in the current unit; blank when there is no board.
	 */
	public void setTextFields() {
		BoardShape b = frame.getBoard();
		if (b == null) {
			for (JLabel l : new JLabel[] { lengthLabel, curvLengthLabel, widthLabel, thicknessLabel,
					noseRockerLabel, tailRockerLabel, volumeLabel }) {
				l.setText("");
			}
			return;
		}
		lengthLabel.setText(lengthText(b.getLength()));
		curvLengthLabel.setText(lengthText(b.getCurvLength(true)));
		widthLabel.setText(cmToString3(b.getWidth(), unitType));
		thicknessLabel.setText(cmToString3(b.getThickness(), unitType));
		noseRockerLabel.setText(cmToString3(b.getNoseRocker(), unitType));
		tailRockerLabel.setText(cmToString3(b.getTailRocker(), unitType));
		volumeLabel.setText(b.getVolumeLiters() + " L");
	}

	/**
	 * A board length: feet and inches in the feet units, else as cmToString3.
	 */
	private String lengthText(double cm) {
		if (unitType == EditorConstants.UnitType.FT_IN || unitType == EditorConstants.UnitType.FT_MM
				|| unitType == EditorConstants.UnitType.FT_IN_DEC) {
			String[] parts = cmToStrings(cm, unitType == EditorConstants.UnitType.FT_IN_DEC);
			return parts[0] + "' " + parts[1] + "\"";
		}
		return cmToString3(cm, unitType);
	}

	/**
	 * Shows a line of information in the default colour.
	 */
	public void setInfoDialogText(String text) {
		infoLabel.setForeground(Aku.style.coordinatesFontColor);
		infoLabel.setText(text == null || text.isEmpty() ? " " : text);
	}

	public void setInfoDialogTextColor(Color color) {
		infoLabel.setForeground(color);
	}

	// ---------------------------------------------------------------- unit conversions

	private static String format(double value, String pattern) {
		return new DecimalFormat(pattern, POINT).format(value);
	}

	/**
	 * A length as a number in the unit, without a unit label, for text fields: cm and mm in
	 * decimals, FT_IN as whole inches and sixteenths ("20 1/2"), FT_IN_DEC and IN_DEC as decimal
	 * inches, FT as whole feet and IN as the inches past the whole feet, in eighths. FT_MM shows mm.
	 * The text reads back with stringToCm in the same unit (FT and IN are print parts and do not).
	 */
	public static String cmToString(double cm, EditorConstants.UnitType unit) {
		switch (unit) {
		case CM:
			return format(cm, "0.##");
		case MM:
		case FT_MM:
			return format(Conversions.convertCMToMM(cm), "0.#");
		case FT:
			return Conversions.displayLengthFeet(cm);
		case IN:
			return Conversions.displayLengthInches(cm);
		case FT_IN_DEC:
		case IN_DEC:
			return Conversions.displayInchesDecimal(cm);
		default:
			return Conversions.displayToSixteenth(cm).trim();
		}
	}

	/**
	 * A length as a plain decimal number in the unit, without fractions or a unit label, for the
	 * machine-parameter fields.
	 */
	public static String cmToString2(double cm, EditorConstants.UnitType unit) {
		switch (unit) {
		case CM:
			return format(cm, "0.00");
		case MM:
		case FT_MM:
			return format(Conversions.convertCMToMM(cm), "0.0");
		case FT:
			return format(Units.toFeet(cm), "0.###");
		default:
			return format(Units.toInches(cm), "0.###");
		}
	}

	/**
	 * A length with its unit mark, for text drawn on the panels.
	 */
	public static String cmToString3(double cm, EditorConstants.UnitType unit) {
		switch (unit) {
		case CM:
			return format(cm, "0.#") + " cm";
		case MM:
		case FT_MM:
			return format(Conversions.convertCMToMM(cm), "0") + " mm";
		case FT:
			return cmToString(cm, unit) + "'";
		default:
			return cmToString(cm, unit) + "\"";
		}
	}

	/**
	 * A length as {feet, inches past the feet}: inches in decimals, or else in sixteenths.
	 */
	public static String[] cmToStrings(double cm, boolean decimal) {
		if (decimal) {
			return Conversions.displayLengthFeetInDec(cm);
		}
		int[] ftIn16 = Conversions.cmToFtInSixteenths(cm);
		return new String[] { Integer.toString(ftIn16[0]),
				(ftIn16[1] + " " + Conversions.sixteenthsToString(ftIn16[2])).trim() };
	}

	/**
	 * An area given in square cm, in the unit's square measure with its label.
	 */
	public static String squareCMToString(double squareCm, EditorConstants.UnitType unit) {
		switch (unit) {
		case CM:
			return format(squareCm, "0.#") + " sq cm";
		case MM:
		case FT_MM:
			return format(squareCm * 100.0, "0") + " sq mm";
		default:
			return format(Units.toSquareInches(squareCm), "0.##") + " sq in";
		}
	}

	/**
	 * Reads a decimal number or a fraction: "2.5", "3/8", "1 3/8", "-1 3/8".
	 * 
	 * @throws NumberFormatException
	 *             when the text is neither
	 */
	public static double readFraction(String text) throws NumberFormatException {
		String t = text.trim();
		boolean negative = t.startsWith("-");
		if (negative) {
			t = t.substring(1).trim();
		}
		double value;
		int slash = t.indexOf('/');
		if (slash < 0) {
			value = Double.parseDouble(t);
		} else {
			int space = t.lastIndexOf(' ');
			String fraction = t.substring(space + 1);
			if (slash != t.lastIndexOf('/') || fraction.startsWith("/") || fraction.endsWith("/")) {
				throw new NumberFormatException("Not a fraction: " + text);
			}
			value = Parser.parseFraction(fraction);
			if (space > 0) {
				value += Double.parseDouble(t.substring(0, space).trim());
			}
		}
		return negative ? -value : value;
	}

	/**
	 * Reads text typed in the unit and returns cm. Inch units read inches (with fractions), FT
	 * reads feet, FT_MM reads mm.
	 * 
	 * @throws NumberFormatException
	 *             when the text is not a number
	 */
	public static double stringToCm(String text, EditorConstants.UnitType unit) throws NumberFormatException {
		double value = readFraction(text);
		switch (unit) {
		case CM:
			return value;
		case MM:
		case FT_MM:
			return Conversions.convertMMToCM(value);
		case FT:
			return Conversions.convertFTToCM(value);
		default:
			return Conversions.convertINToCM(value);
		}
	}

	/**
	 * Reads feet and inches (with fractions) and returns cm; an empty field counts as 0.
	 */
	public static double stringToCm(String feet, String inches) throws NumberFormatException {
		return stringToCm(feet, inches, EditorConstants.UnitType.FT_IN);
	}

	/**
	 * Reads whole feet and the rest in the unit's small measure (inches, or mm for FT_MM) and
	 * returns cm; an empty field counts as 0.
	 */
	public static double stringToCm(String feet, String inches, EditorConstants.UnitType unit)
			throws NumberFormatException {
		double cm = feet.trim().isEmpty() ? 0.0 : Conversions.convertFTToCM(readFraction(feet));
		if (!inches.trim().isEmpty()) {
			cm += stringToCm(inches, unit);
		}
		return cm;
	}
}
