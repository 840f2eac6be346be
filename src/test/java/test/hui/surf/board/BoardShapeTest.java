/*
 * Tests the strut getters and setters of BoardShape. Each test builds a fresh BoardShape, sets a
 * strut array and compares what the getter returns against the input or the blank tail position.
 */
package test.hui.surf.board;

import hui.surf.board.BadBoardException;
import hui.surf.board.BoardIO;
import hui.surf.board.BoardShape;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import org.junit.Assert;
import org.junit.Test;

import test.TestConstants;

public class BoardShapeTest
{
	/**
	 * Absolute tolerance for every floating-point assertion here, so 1.00005 and 1.0 count as
	 * equal.
	 */
	double tol = 0.0001;
	private final double[] zero =
	{0, 0, 0};
	private BoardShape testBoard;

	/**
	 * Fails first when the lengths differ, then at the first index whose values differ by more
	 * than tol.
	 */
	private void arrayEquals(String msg, double[] a1, double[] a2)
	{
		int l = a1.length;
		Assert.assertEquals("Unequal length", l, a2.length);
		for (int i = 0; i < l; i++)
		{
			Assert.assertEquals(msg + " has a mismatch at index=" + i, a1[i], a2[i], this.tol);
		}
	}

	/**
	 * Reads foo.brd from the good-board directory and caches it in testBoard; read and parse
	 * errors propagate to the caller.
	 */
	private BoardShape getTestBoard() throws IOException, BadBoardException
	{
		File brdDir = new File(TestConstants.GOOD_BOARD_DIR);
		this.testBoard = BoardIO.readBoardFile(new File(brdDir, "foo.brd"));
		return this.testBoard;
	}

	private void printArray(String msg, double[] dd)
	{
		System.out.print(msg + " : ");
		for (int i = 0; i < dd.length; i++)
		{
			System.out.print(dd[i]);
			if (i < dd.length - 1)
			{
				System.out.print(",");
			}
			else
			{
				System.out.println();
			}
		}
	}

	private double[] rnd(int l)
	{
		// The seed comes from the clock, so each run gets different values in [0, 1).
		Random rnd = new Random(System.currentTimeMillis());
		double[] result = new double[l];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = rnd.nextDouble();
		}
		return result;
	}

	@Test
	public final void testGetAndSetStrut1()
	{
		BoardShape test = new BoardShape();
		Assert.assertNotNull(test);
		test.setStrut1(new double[]
		{1, 2, 3});
		// The first strut coordinate is expected to be the blank tail position plus 50 rather than
		// the value passed in, while the third keeps the given value.
		double[] blankPos = test.getBlankTailPos();
		Assert.assertEquals(blankPos[0] + 50, test.getStrut1()[0], this.tol);
		double[] d123 = this.rnd(3);
		test.setStrut1(d123);
		double[] s1 = test.getStrut1();
		Assert.assertEquals(blankPos[0] + 50, s1[0], this.tol);
		Assert.assertEquals(d123[2], s1[2], this.tol);
	}

	@Test
	public final void testGetStrut2()
	{
		BoardShape test = new BoardShape();
		Assert.assertNotNull(test);
		double[] d123 =
		{1, 2, 3};
		test.setStrut2(d123);
		this.arrayEquals("d123", d123, test.getStrut2());
		double[] random = this.rnd(3);
		test.setStrut2(random);
		this.arrayEquals("randomes", random, test.getStrut2());
	}

}
