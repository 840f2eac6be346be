package test.hui.surf.core;

import hui.surf.core.Aku;
import hui.surf.core.AkuPrefsEnum;

import java.awt.Color;
import java.util.prefs.Preferences;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/** Tests for major AkuPrefsEnum methods.  We test the required invariants,
 *  so that the methods satisfy the API contract.
 */
public class AkuPrefsEnumTest {
	double precision = 0.00001;
	
	@Before
	public void setUp() throws Exception {
	}
	
	/** Test method for {@link hui.surf.core.AkuPrefsEnum#getBool}.
	 */
	@Test
	public final void testGetBoolean() {
		Assert.assertTrue(AkuPrefsEnum.SHOW_BAY.getBool(Aku.prefs));
	}

	/** Test method for {@link hui.surf.core.AkuPrefsEnum#getDefaultDouble()}.
	 */
	@Test
	public final void testGetDefaultDouble() {
		Assert.assertEquals(AkuPrefsEnum.ANGEL_WING_ANGLE.getDefaultDouble(), 70.0, precision);
	}

	/** Test method for {@link hui.surf.core.AkuPrefsEnum#getMaxValidValue()}.
	 */
	@Test
	public final void testGetMaxValidValue() {
		Assert.assertEquals(90.0, AkuPrefsEnum.ANGEL_WING_ANGLE.getMaxValidValue(), precision);
		Assert.assertEquals(32.0, AkuPrefsEnum.CUTTER_DIAM.getMaxValidValue(), precision);
	}

	/** Test method for {@link hui.surf.core.AkuPrefsEnum#getMinValidValue()}.
	 */
	@Test
	public final void testGetMinValidValue() {
		Assert.assertEquals(45.0, AkuPrefsEnum.ANGEL_WING_ANGLE.getMinValidValue(), precision);
		Assert.assertEquals(Double.MIN_VALUE, AkuPrefsEnum.CONTROLLER.getMinValidValue(), precision);		
	}

	/** Test method for {@link hui.surf.core.AkuPrefsEnum#isValid(double)}.
	 */
	@Test
	public final void testIsValid() {
		Assert.assertFalse(AkuPrefsEnum.ANGEL_WING_ANGLE.isValid(1000));
	}

	/** Test method for {@link hui.surf.core.AkuPrefsEnum#getValidRange()}.
	 */
	@Test
	public final void testValidRange() {
		double[] validRange = AkuPrefsEnum.BACKGROUND_COLOR.getValidRange();
		Assert.assertEquals(Double.MIN_VALUE, validRange[0], precision);
		Assert.assertEquals(Double.MAX_VALUE, validRange[1], precision);	
	}


	/** Test method to get preference that should never be null.
	 */
	@Test
	public final void testBoardColorPreferences() {
		Preferences prefs = Aku.prefs;
		for (AkuPrefsEnum ape : AkuPrefsEnum.getBoardColorPreferences()) {
			prefs.remove(ape.getCode());
			Color expected = Color.BLACK;
			Color actual = ape.getColor(prefs);
			Assert.assertEquals("Wrong default Color: Key =" + ape.getCode(), expected, actual);			
		}
		//
		AkuPrefsEnum ape = AkuPrefsEnum.BOARD_FILL_COLOR;
		Color actual = ape.getColor(prefs);
		Assert.assertEquals(ape.getDefaultColor(), actual);
	}


}
