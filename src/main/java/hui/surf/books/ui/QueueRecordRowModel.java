/*
 * Holds static helpers that map QueueRecord fields to table columns, using the ordinals of the
 * Columns enum as column indices; there is one column, which shows the record's board value.
 */
package hui.surf.books.ui;

import hui.surf.books.core.QueueRecord;
import hui.surf.core.Aku;

public class QueueRecordRowModel {
    public static final String BOARD_COLUMN_NAME = "Board";

    public static enum Columns {
        BOARD
    }

    /**
     * Returns r.board for the BOARD ordinal (0) and null for any other index.
     */
    public static Object GetValueAt(QueueRecord r, int columnIndex) {
        String s = null;
        if (columnIndex == Columns.BOARD.ordinal())
            s = r.board;
        return s;
    }

    public static int GetColumnCount() {
        // Equals the number of Columns constants, currently 1.
        return Columns.values().length;
    }

    /**
     * Unknown indices get an empty name instead of an exception.
     */
    public static String GetColumnName(int columnIndex) {
        String stringToReturn = "";
        if (columnIndex == Columns.BOARD.ordinal()) {
            stringToReturn = BOARD_COLUMN_NAME;
        }
        return stringToReturn;
    }

    public static final String COLUMN_NAME_KEY = "";

    /**
     * Matches the name ignoring case, so "board" and "BOARD" both set r.board; any other name is
     * logged and nothing changes.
     */
    public static void SetValueByColumnName(QueueRecord r, String columnName,
            String value) {
        if (columnName.compareToIgnoreCase(BOARD_COLUMN_NAME) == 0) {
            r.board = value;
        } else {
            Aku.log.warning("QueueRecordRowModel::Don't know how to read "
                    + columnName);
        }
    }
}
