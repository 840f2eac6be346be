/*
 * Reads a sample board file and checks that AkuBrdJSONEncoder returns a non-null encoding both for
 * a null board and for the real board, then prints the real board's encoding. setUp fails the run
 * when the good-board directory is missing, and getBoard turns any read error into a test failure.
 */
package test.hui.surf.board.util;

import hui.surf.board.BadBoardException;
import hui.surf.board.BoardIO;
import hui.surf.board.BoardShape;
import hui.surf.board.util.AkuBrdJSONEncoder;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import test.TestConstants;

public class AkuBrdJSONEncoderTest {
    private NumberFormat  nf  = NumberFormat.getInstance();
    double                tol = 0.0001;
    private File          dataDir;


    @Before
    public void setUp() throws Exception {
        File boardDir = new File(TestConstants.GOOD_BOARD_DIR);
        if (!boardDir.exists()) 
        	Assert.fail("Test board Data Dir not found:  " + boardDir);
        else this.dataDir = boardDir;
        nf.setMaximumFractionDigits(4);
    }

    /** Test method for {@link hui.surf.board.util.AkuBrdJSONEncoder#encode}.
     */
    @Test
    public void testEncode() {
        AkuBrdJSONEncoder encoder = new AkuBrdJSONEncoder();
        Assert.assertNotNull(encoder);
        // A null board must still encode to a non-null result, so the encoder is expected to
        // handle an empty input rather than return null.
        Assert.assertNotNull(encoder.encode(null));
        BoardShape board = getBoard("62_Generic_Shortboard.brd");
        Assert.assertNotNull(board);
        // The encoded board is only printed, not compared, so this line passes as long as encoding
        // and printing throw nothing.
        AkuBrdJSONEncoder.simplePrinter(encoder.encode(board), System.out);
    }

    /**
     * Builds the path from TestConstants.GOOD_BOARD_DIR plus the file name, independently of
     * dataDir, and returns a non-null shape or fails the test.
     */
    private BoardShape getBoard(String boardName){
        BoardShape shape = null;
        File dir = new File(TestConstants.GOOD_BOARD_DIR);
        File boardFile = new File(dir, boardName);
        try {
            shape = BoardIO.readBoardFile(boardFile);
        }
        catch (IOException e) {
            // A missing or unreadable file and a file that does not parse as a board each fail
            // with a message naming the file.
            Assert.fail("Board not found:"+boardFile);
        }
        catch (BadBoardException e) {
            Assert.fail("Bad Board found:"+ boardFile);
        }
        Assert.assertNotNull("Can't test null board:"+boardFile, shape);
        return shape;
    }

}
