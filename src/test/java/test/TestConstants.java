/*
 * Holds fixed relative paths to the board-file directories the tests read from.
 */
package test;

public class TestConstants
{
	public static final String GOOD_BOARD_DIR = "src/test/resources/boards/good";
	public static final String MANY_BOARD_DIR = "src/test/resources/boards";
	public static final String TEN_BOARD_DIR = "src/test/resources/boards/ten";

}
