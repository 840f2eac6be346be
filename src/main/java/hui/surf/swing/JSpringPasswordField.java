/*
 * A password field whose maximum size is capped at its preferred size when it is built.
 */
package hui.surf.swing;

import javax.swing.JPasswordField;

public class JSpringPasswordField extends JPasswordField
{
	public JSpringPasswordField()
	{
		setMaximumSize(getPreferredSize());
	}
	
	public JSpringPasswordField(String text)
	{
		this();
		setText(text);
	}
	
}
