/*
 * Fills a combo box with the toString of each AkuControllers constant, in declaration order, and
 * keeps a parallel array so getSelected maps the selected index back to that same string.
 */
package hui.surf.editor;

import hui.surf.board.AkuControllers;

import javax.swing.JComboBox;

public class MachineControllerComboBox extends JComboBox<String> {
	private static final long serialVersionUID = 1L;
	String[] choicesArray = null;

	public MachineControllerComboBox() {
		AkuControllers[] controllerTypes = AkuControllers.values();
		final int choicesLength = controllerTypes.length;
		choicesArray = new String[choicesLength];
		for (int i = 0; i < choicesLength; i++) {
			choicesArray[i] = controllerTypes[i].toString();
			addItem(choicesArray[i]);
		}
	}

	public String getSelected() {
		int index = this.getSelectedIndex();
		return choicesArray[index];
	}
}
