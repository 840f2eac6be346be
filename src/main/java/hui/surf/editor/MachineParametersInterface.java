package hui.surf.editor;

import hui.surf.board.BoardShape;

/**
 * Mark all functions with respsect to machine specs (MSS)
 *
 */
public interface MachineParametersInterface {
    /** get in mss values and put on UI */
    void setUIParamFromMSS();

    /** get default values for machine parameters */
    void setDefaultValues();

    /*** Validate values in UserInterface
     * @param update
     * @param keepOnValidating
     * @param silent
     * @return true if OK, false if violated
     */
    boolean validateUIParameters(boolean update, boolean keepOnValidating, boolean silent);

    /**
     * take machine parameters out of text fields from user and put in Board Object
     *
     * @param clearOnFailed true if machine parameters should be reset to previous values if fail
     * @param silent        do not raise error message if true
     */
    void updateParametersInBoardFromUI(boolean clearOnFailed, boolean silent);

    /**
     * display message for user
     *
     * @param msg
     */
    void notifyBoardIsNeeded(String msg);

    /**
     * store the UI parameters into a board
     */
    BoardShape storeUIParametersToBoard();

    BoardShape getBoard();

    /** put stored maching parameters into current active board */
    void setBoardParametersFromMSS();

    /** refresh all text fields from current board */
    void setTextFieldsFromCurrentBoard();

    void setUpdateNeeded(boolean update);

    void validateParametersAndUpdateBoard(boolean updateBoard);
}
