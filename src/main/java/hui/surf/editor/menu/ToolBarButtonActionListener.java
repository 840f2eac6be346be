/*
 * Handles a tool bar button that switches the editor's unit type. The listener sets the type
 * through the proxy, then refreshes the information text in the dimensions panel. That text
 * depends on which panel is current: the machine parameters panel gets a fixed note, and the slice
 * panel gets its slice info rebuilt.
 */
package hui.surf.editor.menu;

import hui.surf.editor.AkuPanels;
import hui.surf.editor.DimensionsPanel;
import hui.surf.editor.DrawPanel;
import hui.surf.editor.EditorConstants;
import hui.surf.editor.ShaperFrame2;
import hui.surf.editor.SlicePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An action listener for a tool bar button that sets the unit type.
 */
public class ToolBarButtonActionListener implements ActionListener {
	ShaperFrame2.ShaperFrameProxy proxy;
	EditorConstants.UnitType type;
	
	/**
	 * The constructor.
	 * @param proxy The proxy to talk to ShaperFrame2.
	 * @param type The type to send to ShaperFrame2.
	 */
	public ToolBarButtonActionListener( ShaperFrame2.ShaperFrameProxy proxy, EditorConstants.UnitType type ) {
		super();
		this.type = type;
		this.proxy = proxy;
	}

	@Override
	public void actionPerformed( ActionEvent arg0 ) {
		// The unit type is set before the text is rebuilt so that the slice info below is produced
		// after the change.
		proxy.setUnitType( type );
		proxy.validate();
		SlicePanel slicePanel = proxy.getSlicePanel();
		DrawPanel currentPanel = proxy.getPanel( AkuPanels.CURRENT_PANEL );
		DrawPanel machineParametersPanel = proxy.getPanel( AkuPanels.MACHINE_PARAMETERS_PANEL );
		DimensionsPanel dimensionsPanel = proxy.getDimensionsPanel();
		// Compares panel references; for the machine parameters panel the unit choice does not
		// apply, so a fixed note is shown instead.
		if ( currentPanel == machineParametersPanel ) {
			dimensionsPanel.setInfoDialogText("Machine parameters can only be set in millimeters.");
		}
		if ( currentPanel == slicePanel ) {
			// Rebuilds the info text for the slice currently selected in the slice panel.
			dimensionsPanel.setInfoDialogText( slicePanel.getSliceInfoText( slicePanel.getSliceIndex() ) );
		}
	}

}
