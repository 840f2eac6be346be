/*
 * A text field whose maximum size is capped at the preferred size it has before any text is set.
 */
package hui.surf.swing;

import javax.swing.JTextField;

public class JSpringTextField extends JTextField
{

	public JSpringTextField()
	{
		setMaximumSize(getPreferredSize());
	}
	
	public JSpringTextField(String text)
	{
		this();
		setText(text);
	}
	
}
