/*
 * Scales each RGB channel by a non-negative factor, capping at 255 and dropping alpha:
 * (100,50,200) times 1.5 gives (150,75,255).
 */
package hui.surf.editor;

import java.awt.Color;

public class Utils {

	public static Color adjustColor (Color color, float factor) {
		if (factor < 0f) throw new IllegalArgumentException("color factor must be positive");

		return new Color(
				(int) Math.min(color.getRed()   * factor, 255f),
				(int) Math.min(color.getGreen() * factor, 255f),
				(int) Math.min(color.getBlue()  * factor, 255f)
				);
	}
}
