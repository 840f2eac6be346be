/*
 * A JFileChooser that always installs MyFileChooserUI, whatever UI the look and feel passes to
 * setUI.
 */
package hui.surf.util.ui;

import javax.swing.JFileChooser;
import javax.swing.plaf.ComponentUI;

public class MyFileChooser extends JFileChooser {

	public MyFileChooser() {
		super();
	}

	public MyFileChooser(String s) {
		super(s);
	}

	protected void setUI(ComponentUI ui) {
		super.setUI(new MyFileChooserUI(this));
	}

}
