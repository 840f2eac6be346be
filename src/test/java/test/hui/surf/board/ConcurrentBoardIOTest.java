/*
 * Checks that ConcurrentBoardIO returns one board for each file in the good-board directory that
 * AkuBrdFilenameFilter accepts.
 */
package test.hui.surf.board;

import hui.surf.board.ConcurrentBoardIO;
import hui.surf.io.AkuBrdFilenameFilter;

import java.io.File;
import java.util.Vector;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import test.TestConstants;

public class ConcurrentBoardIOTest
{
	File testBoardsDir = null;

	/**
	 * Runs before each test, so every test starts from the same directory.
	 */
	@Before
	public void setUp() throws Exception
	{
		
		this.testBoardsDir = new File(TestConstants.GOOD_BOARD_DIR);
	}

	/**
	 * Test method for
	 * {@link hui.surf.board.ConcurrentBoardIO#readManagedBoards(java.io.File[], boolean)}
	 * .
	 */
	@Test
	public final void testReadManagedBoards()
	{
		ConcurrentBoardIO cbio = new ConcurrentBoardIO();
		AkuBrdFilenameFilter filter = new AkuBrdFilenameFilter();
		File[] brdFiles = this.testBoardsDir.listFiles(filter);
		// Only the count is compared, so neither the order nor the contents of the returned boards
		// are checked.
		Vector boards = cbio.readManagedBoards(brdFiles,
				false);
		Assert.assertEquals("File read size mismatch: ", brdFiles.length, boards.size());
	}

}
