/*
 * Maps table columns to the fields of a cut record, for display and for reading text back in. The
 * Columns enum fixes the column order, and each column's ordinal is its table index. GetValueAt
 * and GetColumnName turn an index into a value or a header by comparing it against those ordinals.
 * SetValueByColumnName goes the other way: it matches a header text to a field and parses the text
 * into that field's type. The table model and the log panel's column widths also rely on these
 * same ordinals, so they all stay in step through the enum.
 */
package hui.surf.books.ui;

import hui.surf.books.core.CutRecord;
import hui.surf.core.Aku;

public class CutRecordRowModel {

    /**
     * Columns in order in which they appear in the table.
     * ie: A table of CutRecords will draw columns in the order that Columns
     * appear in this enumeration.
     */
    public static enum Columns {
        NUM, ID, BOARD, BLANK, BLANK_SIZE, TAIL_POS, TOP_CUTS, TOP_SHOULDER_CUTS,
        TOP_SHOULDER_ANGLE, BOTTOM_CUTS, CUT_MARKS, NOTES };

    /**
     * Header texts double as the keys SetValueByColumnName matches, so changing one changes which
     * input name sets that field.
     */
    public static final String NUM_COLUMN_NAME            = "Num";
    public static final String ID_COLUMN_NAME             = "ID";
    public static final String BOARD_COLUMN_NAME          = "Board";
    public static final String BLANK_COLUMN_NAME          = "Blank";
    public static final String BLANK_SIZE_COLUMN_NAME     = "BS";
    public static final String TAIL_POS_COLUMN_NAME       = "T Pos";
    public static final String TOP_CUTS_COLUMN_NAME       = "T Cuts";
    public static final String TOP_SHOULDER_CUTS_COLUMN_NAME = "TS Cuts";
    public static final String TOP_SHOULDER_ANGLE_COLUMN_NAME = "TS Angle";
    public static final String BOTTOM_CUTS_COLUMN_NAME    = "B Cuts";
    public static final String CUT_MARKS_COLUMN_NAME      = "X";
    public static final String NOTES_COLUMN_NAME          = "Notes";
    /**
     * Spells out the abbreviated headers above; the printed table uses it as its footer.
     */
    public static final String COLUMN_NAME_KEY =
        "BS=>Blank Size, T=>Tail, TS=>Top Shoulder, B=>Bottom, X=>Cut Marks";

    /**
     * Returns the cell for columnIndex by testing each ordinal in turn; an index that matches no
     * column returns null.
     */
    public static Object GetValueAt(CutRecord cr, int rowIndex, int columnIndex) {
        Object value = null;
        if (columnIndex == Columns.NUM.ordinal()) {
            // Shows a 1-based row number taken from the table position, not from the record: row 0
            // shows 1.
            value = rowIndex + 1;
        } else if (columnIndex == Columns.ID.ordinal()) {
            value = cr.id;
        } else if (columnIndex == Columns.BOARD.ordinal()) {
            value = cr.board;
        } else if (columnIndex == Columns.BLANK.ordinal()) {
            value = cr.blank;
        } else if (columnIndex == Columns.BLANK_SIZE.ordinal()) {
            value = cr.blankSize;
        } else if (columnIndex == Columns.TAIL_POS.ordinal()) {
            value = cr.blankTailPos;
        } else if (columnIndex == Columns.TOP_CUTS.ordinal()) {
            value = cr.topCuts;
        } else if (columnIndex == Columns.TOP_SHOULDER_CUTS.ordinal()) {
            value = cr.topShoulderCuts;
        } else if (columnIndex == Columns.TOP_SHOULDER_ANGLE.ordinal()) {
            value = cr.topShoulderAngle;
        } else if (columnIndex == Columns.BOTTOM_CUTS.ordinal()) {
            value = cr.bottomCuts;
        } else if (columnIndex == Columns.CUT_MARKS.ordinal()) {
            // Blank slot for marking cuts by hand on the printout
            value = "___";
        } else if (columnIndex == Columns.NOTES.ordinal()) {
            value = cr.notes;
        }
        return value;
    }

    public static int GetColumnCount() {
        return Columns.values().length;
    }
    
    /**
     * Returns an empty string for an index that matches no column, so the table still gets a
     * non-null header.
     */
    public static String GetColumnName(int columnIndex) {
        String name = "";
        if (columnIndex == Columns.NUM.ordinal()) {
            name = NUM_COLUMN_NAME;
        } else if (columnIndex == Columns.ID.ordinal()) {
            name = ID_COLUMN_NAME;
        } else if (columnIndex == Columns.BOARD.ordinal()) {
            name = BOARD_COLUMN_NAME;
        } else if (columnIndex == Columns.BLANK.ordinal()) {
            name = BLANK_COLUMN_NAME;
        } else if (columnIndex == Columns.BLANK_SIZE.ordinal()) {
            name = BLANK_SIZE_COLUMN_NAME;
        } else if (columnIndex == Columns.TAIL_POS.ordinal()) {
            name = TAIL_POS_COLUMN_NAME;
        } else if (columnIndex == Columns.TOP_CUTS.ordinal()) {
            name = TOP_CUTS_COLUMN_NAME;
        } else if (columnIndex == Columns.TOP_SHOULDER_CUTS.ordinal()) {
            name = TOP_SHOULDER_CUTS_COLUMN_NAME;
        } else if (columnIndex == Columns.TOP_SHOULDER_ANGLE.ordinal()) {
            name = TOP_SHOULDER_ANGLE_COLUMN_NAME;
        } else if (columnIndex == Columns.BOTTOM_CUTS.ordinal()) {
            name = BOTTOM_CUTS_COLUMN_NAME;
        } else if (columnIndex == Columns.CUT_MARKS.ordinal()) {
            name = CUT_MARKS_COLUMN_NAME;
        } else if (columnIndex == Columns.NOTES.ordinal()) {
            name = NOTES_COLUMN_NAME;
        }
        return name;
    }

    /*
     * Sets the CutRecord field that belongs to the named column, converting
     * the raw text value to the field's type.
     */
    public static void SetValueByColumnName(CutRecord cr, String name, String value) {
        // Names are matched ignoring case, so "t cuts" sets topCuts; a null name throws here,
        // before any branch runs.
        if (name.compareToIgnoreCase(ID_COLUMN_NAME) == 0) {
            cr.id = value;
        } else if (name.compareToIgnoreCase(BOARD_COLUMN_NAME) == 0) {
            cr.board = value;
        } else if (name.compareToIgnoreCase(BLANK_COLUMN_NAME) == 0) {
            cr.blank = value;
        } else if (name.compareToIgnoreCase(BLANK_SIZE_COLUMN_NAME) == 0) {
            cr.blankSize = value;
        } else if (name.compareToIgnoreCase(TAIL_POS_COLUMN_NAME) == 0) {
            // Numeric fields throw if the text does not parse; Integer.parseInt throws
            // NumberFormatException on null, and Double.parseDouble throws NullPointerException on
            // null.
            cr.blankTailPos = Double.parseDouble(value);
        } else if (name.compareToIgnoreCase(TOP_CUTS_COLUMN_NAME) == 0) {
            cr.topCuts = Integer.parseInt(value);
        } else if (name.compareToIgnoreCase(TOP_SHOULDER_CUTS_COLUMN_NAME) == 0) {
            cr.topShoulderCuts = Integer.parseInt(value);
        } else if (name.compareToIgnoreCase(TOP_SHOULDER_ANGLE_COLUMN_NAME) == 0) {
            cr.topShoulderAngle = Double.parseDouble(value);
        } else if (name.compareToIgnoreCase(BOTTOM_CUTS_COLUMN_NAME) == 0) {
            cr.bottomCuts = Integer.parseInt(value);
        } else if (name.compareToIgnoreCase(CUT_MARKS_COLUMN_NAME) == 0) {
            // Cut marks are not read back
        } else if (name.compareToIgnoreCase(NOTES_COLUMN_NAME) == 0) {
            // Both a null value and the literal text "null" become an empty note, so a stored
            // "null" does not come back as a word.
            cr.notes = value == null || value.compareTo("null") == 0 ? "" : value;
        } else {
            // Any other header, including "Num", reaches this branch and leaves the record
            // unchanged.
            Aku.log.warning("CutRecordRowModel::Don't know how to read " + name);
        }
    }
}
