package hui.surf.editor;

import static org.junit.Assert.assertEquals;

import hui.surf.editor.EditorConstants.UnitType;

import org.junit.Test;

public class DimensionsPanelTest {

	@Test
	public void lengthsReadBackInInchesWithFractionsAndInCm() {
		// 52.07 cm is 20 1/2 inches; 12.345 cm rounds to 4 7/8 inches
		assertEquals("20 1/2", DimensionsPanel.cmToString(52.07, UnitType.FT_IN));
		assertEquals(52.07, DimensionsPanel.stringToCm(DimensionsPanel.cmToString(52.07, UnitType.FT_IN), UnitType.FT_IN), 1e-9);
		assertEquals(4.875 * 2.54, DimensionsPanel.stringToCm(DimensionsPanel.cmToString(12.345, UnitType.FT_IN), UnitType.FT_IN), 1e-9);
		assertEquals(-3.81, DimensionsPanel.stringToCm(DimensionsPanel.cmToString(-3.81, UnitType.FT_IN), UnitType.FT_IN), 1e-9);
		assertEquals(185.42, DimensionsPanel.stringToCm(DimensionsPanel.cmToString(185.42, UnitType.CM), UnitType.CM), 1e-9);
		// six feet two and a half inches, as the add-slice dialog reads it
		assertEquals((72 + 2.5) * 2.54, DimensionsPanel.stringToCm("6", "2 1/2"), 1e-9);
	}
}
