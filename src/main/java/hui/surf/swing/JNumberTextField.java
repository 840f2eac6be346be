/*
 * A size-capped text field that shows a tooltip and limits typing to digits, plus '.' when
 * decimals are allowed.
 */
package hui.surf.swing;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class JNumberTextField extends JSpringTextField
{
	public JNumberTextField(final boolean allowDecimals)
	{
		String tooltip = "Numbers only";
		if (allowDecimals) {
			tooltip += " (decimals ok)"; 
		}
		setToolTipText(tooltip);
		
		addKeyListener(new KeyAdapter() {

			@Override
			public void keyTyped(KeyEvent e) {
				char inputChar = e.getKeyChar();
				// For example '7' passes, while '.' with allowDecimals false is swapped for
				// VK_CLEAR.
				if ((inputChar < '0' || inputChar > '9') &&
					(!allowDecimals || inputChar != '.')) {
					e.setKeyChar((char)KeyEvent.VK_CLEAR);
				}
			}
		});
	}
	
	public JNumberTextField(boolean allowDecimals, String value)
	{
		this(allowDecimals);
		setText(value);
	}
}
