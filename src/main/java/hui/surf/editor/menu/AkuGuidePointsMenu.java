/*
 * Builds the "GuidePoints" menu with a single "Edit Guide Points" item; its icon is loaded through
 * the proxy's class loader. A click first checks which tab is current. On the machine parameters,
 * machine or board info tabs it only posts a message. On any other tab it resets the tool state
 * and opens guide point editing, choosing the new or the existing editor by a flag fixed when the
 * listener is built.
 */
package hui.surf.editor.menu;

import hui.surf.editor.AkuPanels;
import hui.surf.editor.DrawPanel;
import hui.surf.editor.ShaperFrame2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

public class AkuGuidePointsMenu extends AkuMenu {
	private static final long serialVersionUID = 1L;

	public AkuGuidePointsMenu(ShaperFrame2.ShaperFrameProxy proxy, AkuShaperMenuBar mbar) throws NoSuchGUIElementException {
		super("GuidePoints", proxy, mbar);
		
		// --- Edit GuidePoints ---
		ImageIcon iconEdit = new ImageIcon(proxy.getClassLoader().getResource("images/Edit16.gif"));
		JMenuItem edGuidePointsBtn = new JMenuItem("Edit Guide Points", iconEdit);
		addMenuItem(AkuGuiItem.EDIT_GUIDE_POINTS, edGuidePointsBtn);
		// Built with the one-argument constructor, so useNewGuidePoints stays false and a click
		// takes the editGuidePoints path.
		edGuidePointsBtn.addActionListener(new EditGuidePointsActionListener(proxy));
		
	}


	// ------------ Menu Item Listeners ------------------
	public class EditGuidePointsActionListener implements ActionListener {
		ShaperFrame2.ShaperFrameProxy proxy; 
		/**
		 * Only the two-argument constructor can set this to true.
		 */
		boolean useNewGuidePoints=false;
		public EditGuidePointsActionListener(ShaperFrame2.ShaperFrameProxy proxy) {
			this.proxy=proxy;
		}
		public EditGuidePointsActionListener(ShaperFrame2.ShaperFrameProxy proxy, boolean useNewGuidePoints) {
			this.proxy=proxy;
			this.useNewGuidePoints=useNewGuidePoints;
		}
		public void actionPerformed(ActionEvent e) {
			// The panels are fetched again on every click, so the check always uses the tab
			// current at that moment.
			DrawPanel currentPanel = proxy.getPanel(AkuPanels.CURRENT_PANEL);
			DrawPanel machineParametersPanel = proxy.getPanel(AkuPanels.MACHINE_PARAMETERS_PANEL);
			DrawPanel machinePanel = proxy.getPanel(AkuPanels.MACHINE_PANEL);
			DrawPanel boardInfoPanel=proxy.getPanel(AkuPanels.BOARD_INFO_PANEL);
			if (currentPanel != machineParametersPanel &&
				currentPanel != machinePanel &&
				currentPanel != boardInfoPanel) {
				// Tool state is reset before editing starts, so an active tool does not carry over
				// into guide point editing.
				proxy.resetToolState();
				if (useNewGuidePoints) {
					proxy.editNewGuidePoints();
				} else {
					proxy.editGuidePoints();
				}
			} else {
				proxy.setUserMessage("Guide Points can't be opened in this tab.");
			}
		}
	} 
}
