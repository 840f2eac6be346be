/*
 * Builds the Export menu for the shaper frame with three cross-section items, one 3D item and one
 * PDF item. Each item gets either a working action or a license upgrade listener. buildExportMenu
 * creates the items, registers each with the AkuExportMenu through its setters and attaches
 * listeners, while build3DExportMenuItem and createExportMenuLabel supply the 3D entry. Feature
 * checks run once, while the menu is built, so the listener chosen for an item stays fixed for
 * that menu. A plan at guest level then disables all five items.
 */
package hui.surf.editor.menu;

import hui.surf.board.BoardShape;
import hui.surf.cad.Board3DExportActionListener;
import hui.surf.cad.pdf.PDFBuilderWindow;
import hui.surf.cad.ui.ExportWindow;
import hui.surf.core.Aku;
import hui.surf.core.AkuFeatures;
import hui.surf.editor.ShaperFrame2;
import hui.surf.geom.CurveTypeEnum;
import hui.surf.lic.LicensePlan;
import hui.surf.lic.LicensePlanManager;
import hui.surf.util.ui.AkuMessages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

public class ExportMenuFactory {

	public static final String EXPORT_MENU_TEXT = "Export";
	public static final String MENU_OUTLINE_TEXT = "Outline";
	public static final String MENU_PROFILE_TEXT = "Profile";
	public static final String MENU_SLICE_TEXT = "Slice";
	
	/**
	 * Frame whose board is exported and whose feature checks decide which listener each item gets.
	 */
	private ShaperFrame2 sf;
	private PDFBuilderWindow pdfBuilder;
	private ExportWindow exportWindow;
	private static final String EXPORT_PDF_MENU_TEXT = "Export PDF";

	public ExportMenuFactory(ShaperFrame2 sf, PDFBuilderWindow pdfBuilder, ExportWindow exportWindow) {
		this.sf = sf;
		this.pdfBuilder = pdfBuilder;
		this.exportWindow  = exportWindow;
	}
	
	public AkuExportMenu buildExportMenu(ImageIcon exportIcon, boolean sfIsEnabledLicenseServer, LicensePlan currentPlan) {

		AkuExportMenu exportMenu = new AkuExportMenu(EXPORT_MENU_TEXT);
		JMenuItem exportOutline = exportMenu.add(new JMenuItem(MENU_OUTLINE_TEXT,
				exportIcon));
		JMenuItem exportProfile = exportMenu.add(new JMenuItem(MENU_PROFILE_TEXT,
				exportIcon));
		JMenuItem exportSlice = exportMenu.add(new JMenuItem(MENU_SLICE_TEXT,
				exportIcon));
		
		exportMenu.setExportProfileMenuItem(exportProfile);
		exportMenu.setExportSliceMenuItem(exportSlice);
		exportMenu.setExportOutlineMenuItem(exportOutline);
	        
	        
		// One listener class serves all three items; the curve type given here is what sf.export
		// receives on click.
		exportProfile.addActionListener(new exportCrossSectionActionListener(
				CurveTypeEnum.PROFILE));
		exportSlice.addActionListener(new exportCrossSectionActionListener(
				CurveTypeEnum.SLICE));
		exportOutline.addActionListener(new exportCrossSectionActionListener(
				CurveTypeEnum.OUTLINE));
		

		JMenuItem export3DItem = build3DExportMenuItem(currentPlan, exportMenu);
		exportMenu.add(export3DItem);
		
		JMenuItem exportPDFMenuItem = new JMenuItem(EXPORT_PDF_MENU_TEXT);
		// Only one of the two listeners is attached: with feature key "42" enabled the click opens
		// the PDF builder, otherwise it offers an upgrade.
		boolean licPDFExportFound = sf.isFeatureEnabled("42");
		exportMenu.setPdfMenuItem(exportPDFMenuItem);
		if (licPDFExportFound) {
			exportPDFMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					BoardShape currentBoard = sf.getBoard();
					// With no board loaded there is nothing to write, so the user is notified and
					// the PDF dialog is not opened.
					if (currentBoard == null)
						Aku.notifyNoBaordToExport();
					else {
						pdfBuilder.showSaveDialog(currentBoard, sf);
					}
				}
			});
		} else {
			exportPDFMenuItem.addActionListener(LicensePlanManager.getUpgradeListener(currentPlan, "Export to a PDF File"));
		}
		exportMenu.add(exportPDFMenuItem);
		
		
		// This runs after the listeners are attached, so guest items still carry listeners but
		// cannot be clicked. Comparing feature levels rather than plan objects treats any plan
		// with the guest level the same way.
		if (currentPlan.planFeatureLevel() == LicensePlan.GUEST.planFeatureLevel()) {
			export3DItem.setEnabled(false);
			exportProfile.setEnabled(false);
			exportSlice.setEnabled(false);
			exportOutline.setEnabled(false);
			exportPDFMenuItem.setEnabled(false);
		}

		return exportMenu;
	}

	private JMenuItem build3DExportMenuItem(LicensePlan currentPlan, AkuExportMenu exportMenu) {
		String menuItemLabel = createExportMenuLabel();
		JMenuItem export3DMenuItem = new JMenuItem(menuItemLabel);
		exportMenu.setExport3DMenuItem(export3DMenuItem);
		
		boolean sfHasSTLExportFeature = sf.isFeatureEnabled("41");
		boolean sfHasSTPExportFeature = sf.isFeatureEnabled("43");
		// The real 3D action is attached when feature key "41" or "43" is on, or when the plan has
		// the heavyweight feature level; otherwise a click offers an upgrade.
		if ( sfHasSTLExportFeature || sfHasSTPExportFeature 
				|| (currentPlan.planFeatureLevel() == LicensePlan.HEAVYWEIGHT.planFeatureLevel())) {
			export3DMenuItem.addActionListener(new Board3DExportActionListener(this.sf, this.exportWindow));
		} else {
			export3DMenuItem.addActionListener(
					LicensePlanManager.getUpgradeListener(currentPlan, "3D File Export"));
		}
		
		
		return export3DMenuItem;
	}
	
	/**
	 * Example: with STL and STEP enabled but not OBJ, i=0 appends " (STL" and i=1 appends " or
	 * STP", giving "Export (STL or STP)". With none enabled the label stays "Export", because the
	 * closing parenthesis is added only when a format was found.
	 */
	private String createExportMenuLabel() {
		StringBuilder exportString = new StringBuilder (EXPORT_MENU_TEXT);
		
		Vector<String> exportFormats = new Vector<String>();
		
		if (Aku.enabled(AkuFeatures.STL_EXPORTS))
			exportFormats.add("STL");
		if (Aku.enabled(AkuFeatures.OBJ_EXPORTS))
			exportFormats.add("OBJ");
		if (Aku.enabled(AkuFeatures.STEP_EXPORTS))
			exportFormats.add("STP");
		
		for (int i=0;i<exportFormats.size();i++) {
			if (i == 0)
				exportString.append(" (" + exportFormats.get(i));
			else
				exportString.append(" or " + exportFormats.get(i) );
		}
		
		if (exportFormats.size() > 0)
			exportString.append(")");
				
		
		return exportString.toString();
	}

	private class exportCrossSectionActionListener
	implements ActionListener {

		CurveTypeEnum crossSectionType;

		private exportCrossSectionActionListener(CurveTypeEnum crossSectionType) {
			super();
			this.crossSectionType = crossSectionType;
		}

		/**
		 * An IOException is not rethrown: it is logged and a user warning is set, so the click
		 * handler returns normally.
		 */
		public void actionPerformed(ActionEvent e) {
			try 
			{
				sf.export(this.crossSectionType);
			}
			catch (IOException iox)
			{
				Aku.log.warning(AkuMessages.msg(-2, iox.getMessage()));
				sf.setUserWarning(AkuMessages.msg(187));
			}
		}

	}
}
