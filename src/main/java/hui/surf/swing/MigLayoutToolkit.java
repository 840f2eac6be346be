package hui.surf.swing;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/*******************************************************************************
 * Provides several static methods that can be used to construct commonly needed
 * elements in UI panels.
 */
public class MigLayoutToolkit
{
	static final Color LABEL_COLOR = new Color(0, 70, 213);

	/*****************************************************************************
	 * adds a section header to the specified panel. Section headers start a new
	 * section in the layout.
	 */
	public static void addSeparator(JPanel panel, String text)
	{
		JLabel sepLabel = createLabel(text);
		sepLabel.setForeground(LABEL_COLOR);
		panel.add(sepLabel, "gapbottom 1, span, split 2");
		panel.add(new JSeparator(), "gapleft rel, growx");
	}

	/*****************************************************************************
	 * returns a standard label.
	 */
	public static JLabel createLabel(String text)
	{
		return createLabel(text, 10);
	}

	/*****************************************************************************
	 * returns a standard label with the given horizontal alignment.
	 */
	public static JLabel createLabel(String text, int horizontalAlignment)
	{
		return new JLabel(text, horizontalAlignment);
	}
}
