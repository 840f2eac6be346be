/*
 * Builds the "Dimensions" menu: five radio items, each choosing one unit type for the editor, with
 * a shared ButtonGroup so only one stays selected. Each item gets its own listener, which holds
 * the unit and the toolbar button to mirror. On a click the listener selects that toolbar button
 * through the proxy, sets the unit type and revalidates the menu. It then refreshes text that
 * depends on the current tab. Items are stored through addMenuItem under distinct AkuGuiItem keys,
 * so a repeated key would make the constructor throw NoSuchGUIElementException.
 */
package hui.surf.editor.menu;

import hui.surf.core.Aku;
import hui.surf.editor.AkuPanels;
import hui.surf.editor.DimensionsPanel;
import hui.surf.editor.DrawPanel;
import hui.surf.editor.EditorConstants;
import hui.surf.editor.ShaperFrame2;
import hui.surf.editor.SlicePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

// ------------- Dimenions Menu -------------------
public class AkuDimensionsMenu extends AkuMenu {
	private static final long serialVersionUID = 1L;

	public AkuDimensionsMenu(ShaperFrame2.ShaperFrameProxy proxy, AkuShaperMenuBar mbar) throws NoSuchGUIElementException {
		super("Dimensions", proxy, mbar);
		this.proxy = proxy;

		// One group spans all five items, so picking any unit deselects the one chosen before.
		ButtonGroup group = new ButtonGroup();

		JRadioButtonMenuItem rbMenuItem = new JRadioButtonMenuItem("Feet and Inches");
		rbMenuItem.setMnemonic(KeyEvent.VK_F);
		// The Shift mask and the platform shortcut mask from Aku are summed into one modifier
		// value for the accelerator.
		rbMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.SHIFT_MASK + Aku.SHORTCUT_MASK));
		rbMenuItem.addActionListener(new DimensionsMenuItemActionListener(proxy, EditorConstants.UnitType.FT_IN,
				AkuGuiItem.FEET_INCHES_TOOLBAR_BUTTON));
		// Stores the item under its key and adds it to this menu; a key already present throws
		// instead.
		addMenuItem(AkuGuiItem.FEET_INCHES, rbMenuItem);
		group.add(rbMenuItem);

		rbMenuItem = new JRadioButtonMenuItem("Centimeters");
		rbMenuItem.setMnemonic(KeyEvent.VK_P);
		rbMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Aku.SHORTCUT_MASK + ActionEvent.SHIFT_MASK));
		rbMenuItem.addActionListener(new DimensionsMenuItemActionListener(proxy, EditorConstants.UnitType.CM,
				AkuGuiItem.CENTIMETERS_TOOLBAR_BUTTON));
		group.add(rbMenuItem);
		addMenuItem(AkuGuiItem.CENTIMETERS, rbMenuItem);

		rbMenuItem = new JRadioButtonMenuItem("Millimeters");
		rbMenuItem.setMnemonic(KeyEvent.VK_S);
		rbMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.SHIFT_MASK + Aku.SHORTCUT_MASK));
		rbMenuItem.addActionListener(new DimensionsMenuItemActionListener(proxy, EditorConstants.UnitType.MM,
				AkuGuiItem.MILIMETERS_TOOLBAR_BUTTON));
		group.add(rbMenuItem);
		addMenuItem(AkuGuiItem.MILLIMETERS, rbMenuItem);

		// This item and the next get no mnemonic or accelerator, so they are reached only through
		// the menu or their toolbar buttons.
		rbMenuItem = new JRadioButtonMenuItem("Feet in Decimal Style");
		group.add(rbMenuItem);
		addMenuItem(AkuGuiItem.FEET_DECIMAL, rbMenuItem);
		rbMenuItem.addActionListener(new DimensionsMenuItemActionListener(proxy, EditorConstants.UnitType.FT_IN_DEC,
				AkuGuiItem.FEET_IN_DECIMAL_TOOLBAR_BUTTON));
		
		rbMenuItem = new JRadioButtonMenuItem("Feet, Inches and Millimeters");
		group.add(rbMenuItem);
		addMenuItem(AkuGuiItem.FEET_INCHES_MILIMETERS, rbMenuItem);
		rbMenuItem.addActionListener(new DimensionsMenuItemActionListener(proxy, EditorConstants.UnitType.FT_MM,
				AkuGuiItem.FEET_IN_MM_TOOLBAR_BUTTON));
	}

	// ---------------- Dimensions Menu -----------------
	// ------------ Menu Item Listeners ------------------
	public class DimensionsMenuItemActionListener implements ActionListener {
		ShaperFrame2.ShaperFrameProxy proxy;
		/**
		 * Toolbar button that is selected whenever this listener's unit is chosen, keeping toolbar
		 * and menu in step.
		 */
		AkuGuiItem guiItemToSelect;
		EditorConstants.UnitType units;

		public DimensionsMenuItemActionListener(ShaperFrame2.ShaperFrameProxy proxy, EditorConstants.UnitType units, AkuGuiItem guiItemToSelect) {
			this.proxy = proxy;
			this.units = units;
			this.guiItemToSelect = guiItemToSelect;
		}

		public void actionPerformed(ActionEvent e) {
			// Selection goes through the proxy by key, so the toolbar button is found without a
			// direct reference.
			proxy.setSelected(guiItemToSelect, true);
			proxy.setUnitType(units);
			AkuDimensionsMenu.this.validate();
			SlicePanel slicePanel = proxy.getSlicePanel();
			DrawPanel currentPanel = proxy.getPanel(AkuPanels.CURRENT_PANEL);
			DrawPanel machineParametersPanel = proxy.getPanel(AkuPanels.MACHINE_PARAMETERS_PANEL);
			DimensionsPanel dimensionsPanel = proxy.getDimensionsPanel();

			// Panels are compared by reference. On the machine parameters tab the unit type is
			// still changed above; only a message is added.
			if (currentPanel == machineParametersPanel)
				proxy.setUserMessage("Machine parameters can only be set in millimeters.");
			// On the slice tab the info dialog text is rebuilt for the current slice index, after
			// the unit change has been applied.
			if (currentPanel == slicePanel) {
				dimensionsPanel.setInfoDialogText(slicePanel.getSliceInfoText(slicePanel.getSliceIndex()));
			}
		}
	} // listener

}
