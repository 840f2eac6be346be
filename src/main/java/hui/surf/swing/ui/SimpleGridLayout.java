package hui.surf.swing.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;

/** A grid of the given number of columns that installs itself on its container;
 * components added through it fill the grid row by row.
 */
public class SimpleGridLayout extends GridLayout
{
	private Container target;

	public SimpleGridLayout(Container target, int columns)
	{
		super(0, columns);
		this.target = target;
		target.setLayout(this);
	}

	public void add(Component component)
	{
		target.add(component);
	}
}
