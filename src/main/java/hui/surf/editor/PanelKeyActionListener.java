package hui.surf.editor;

import hui.surf.core.Aku;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/* The KeyActionListener needs to be associated with a specific tab and the actionPerformed will
 * advance the proper panel to the front */

public class PanelKeyActionListener implements ActionListener {
	private int whichPanel;
	Shaper shaper;
	public PanelKeyActionListener(Shaper shaper, int whichPanel) {
		this.shaper = shaper;
		if (whichPanel < 0 || whichPanel > shaper.getTabCount()) {
			Aku.log.severe("Invalid tab " + whichPanel + " selected by panelKeyActionListener");
		}
		this.whichPanel = whichPanel;
	}
    @Override
    public void actionPerformed(ActionEvent e) {
		shaper.setCurrentPanelIndex(whichPanel);
	}
}
