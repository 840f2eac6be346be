/*
 * Holds five export menu items, supplied after construction through protected setters, and
 * switches their enabled state one at a time or in groups. Every toggle returns this, so calls can
 * be chained, for example setEnabledAll(false).setEnabledPdfMenu(true). The toggles use the stored
 * fields directly, so each item's setter must run before its toggle is first called.
 */
package hui.surf.editor.menu;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class AkuExportMenu extends JMenu {
	private static final long serialVersionUID = 1L;
	protected JMenuItem export3DMI;
	protected JMenuItem exportProfileMI;
	protected JMenuItem exportSliceMI;
	protected JMenuItem exportOutlineMI;
	protected JMenuItem exportPdfMI;

	public AkuExportMenu(String title) {
		super(title);
	}

	protected void setExport3DMenuItem(JMenuItem export3DMI) {
		this.export3DMI = export3DMI;
	}

	protected void setExportProfileMenuItem(JMenuItem exportProfileMI) {
		this.exportProfileMI = exportProfileMI;
	}

	protected void setExportSliceMenuItem(JMenuItem exportSliceMI) {
		this.exportSliceMI = exportSliceMI;
	}

	protected void setExportOutlineMenuItem(JMenuItem exportOutlineMI) {
		this.exportOutlineMI = exportOutlineMI;
	}

	protected void setPdfMenuItem(JMenuItem exportPdfMI) {
		this.exportPdfMI = exportPdfMI;
	}

	/**
	 * Reaches all five items through the 3D toggle, the three-item profile/slice/outline group and
	 * the PDF toggle.
	 */
	public AkuExportMenu setEnabledAll(boolean enabled) {
		setEnabledExport3DMenuItem(enabled);
		setEnabledProfileSliceOutline(enabled);
		setEnabledPdfMenu(enabled);
		return this;
	}

	/**
	 * Groups the profile, slice and outline exports so they can be switched together without
	 * touching the 3D or PDF items.
	 */
	public AkuExportMenu setEnabledProfileSliceOutline(boolean enabled) {
		setEnabledExportProfileMI(enabled);
		setEnabledExportSliceMI(enabled);
		setEnabledExportOutlineMI(enabled);
		return this;
	}

	public AkuExportMenu setEnabledExport3DMenuItem(boolean enabled) {
		export3DMI.setEnabled(enabled);
		return this;
	}

	public AkuExportMenu setEnabledExportProfileMI(boolean enabled) {
		exportProfileMI.setEnabled(enabled);
		return this;
	}

	public AkuExportMenu setEnabledExportSliceMI(boolean enabled) {
		exportSliceMI.setEnabled(enabled);
		return this;
	}

	public AkuExportMenu setEnabledExportOutlineMI(boolean enabled) {
		exportOutlineMI.setEnabled(enabled);
		return this;
	}

	public AkuExportMenu setEnabledPdfMenu(boolean enabled) {
		exportPdfMI.setEnabled(enabled);
		return this;
	}

}
