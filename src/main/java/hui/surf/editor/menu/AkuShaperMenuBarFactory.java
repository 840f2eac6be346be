/*
 * Builds the editor's Swing menu bar and its menus, and wires each menu item to an action on the
 * shaper frame proxy. buildMenuBar must run first: it creates the shared mainMenuBar and records
 * the frame in sf, and every other builder adds to or registers items on that bar. buildFileMenu,
 * addDownloadButton and addUnusedMenus then fill the bar. Nearly every listener forwards to the
 * proxy, which does the real work. Listeners that need an open board check the proxy first and
 * show a user warning instead.
 */
package hui.surf.editor.menu;

import ext.print.PrintBrd;

import hui.surf.board.BadBoardException;
import hui.surf.board.BoardShape;
import hui.surf.cad.pdf.PDFBuilderWindow;
import hui.surf.cad.ui.ExportWindow;
import hui.surf.core.Aku;
import hui.surf.editor.Experimental;
import hui.surf.editor.ShaperFrame2;
import hui.surf.editor.SlicePanel;
import hui.surf.lic.LicensePlan;
import hui.surf.views.dialogs.AboutDialog;
import hui.surf.views.dialogs.UpdateDialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * Builds the menu bar and its menus.
 */
public class AkuShaperMenuBarFactory {
	
    /**
     * Label of the File menu item that creates a BRX file; the listener attached to it applies the
     * license-plan check.
     */
    private static final String BRX_FILE_MENU_TEXT = "Make brx file";
	

	/**
	 * Public labels for the export and import menus, so other menu code can use the same text.
	 */
	public static final String EXPORT_FORIEGN_MENU_TEXT = "Export (STL or OBJ)";
	
	public static final String EXPORT_MENU_TEXT = "Export";
	
	private static final String HELP_MENU_ABOUT_TEXT = "About AKU Shaper";
	private static final String HELP_MENU_ITEM_TEXT = "Help";
	private static final String HELP_MENU_PROBLEM_REPORT_TEXT = "Report a Problem";
	private static final String HELP_MENU_TEXT = "Help";
	private static final String HELP_MENU_TUTORIALS_TEXT = "Tutorials";
	private static final String HELP_MENU_UPDATE_CHECK_TEXT = "Check for Updates";
	private static final String HELP_MENU_VIEW_LOG_TEXT = "View Log";
	/**
	 * Opened in the browser by the Tutorials item of the Help menu.
	 */
	private static final String HELP_MENU_YOUTUBE_URL = "http://www.youtube.com/examplechannel";

	public static final String IMPORT_MENU_TEXT = "Import";
	
	/**
	 * Shared labels for the Import submenu items; the item order here matches the part indices 0,
	 * 1 and 2 passed to importPart.
	 */
	public static final String MENU_OUTLINE_TEXT = "Outline";
	public static final String MENU_PROFILE_TEXT = "Profile";
	public static final String MENU_SLICE_TEXT = "Slice";
	
	/**
	 * Saves the board and, only when the save reports success, reopens the same file from disk.
	 * The slice panel's index is read before the reopen and written back afterwards, so the user
	 * stays on the same slice. A failed save returns false and leaves the board untouched, with no
	 * reload.
	 */
	protected class SaveAndReloadAction implements ActionListener {
		
		public void actionPerformed(ActionEvent e) {
			boolean done = proxy.save();
			
			if (done) {
				SlicePanel sp = proxy.getSlicePanel();
				int sliceNum = sp.getSliceIndex();  // remember the current slice
				proxy.open(proxy.getCurrentFile());
				sp.setSliceIndex(sliceNum, false);
			}
		}
	}
	
	/**
	 * Implements the action listener for the BRX menu item of the File menu.
	 */
	private class BRXMenuActionListener implements ActionListener {
		
	    /**
	     * Parent for the upgrade message dialog, so the dialog is placed over this frame.
	     */
	    JFrame frame;
	    
	    /**
	     * Takes the frame once at creation; the license plan is not stored here but read from Aku
	     * on each click.
	     */
	    private BRXMenuActionListener(JFrame parentFrame) {
	        frame = parentFrame;
	    }
		
		/**
		 * The plan levels are compared as numbers. A plan with a lower level than Heavyweight gets
		 * the message. Any equal or higher level goes through to proxy.makeBrxFile.
		 */
		public void actionPerformed(ActionEvent e) {
			//plans below Heavyweight get an explanation instead of the BRX file
			LicensePlan license = Aku.getLicensePlan();
			if (license.planFeatureLevel() < LicensePlan.HEAVYWEIGHT.planFeatureLevel()) {
			    insufficientPlanLevel(license);
			}
			else {
			    proxy.makeBrxFile();
			}
		}

		/**
		 * Shows a message with no action: it explains BRX files, names the two plans that include
		 * them and the user's current plan, then points to the upgrade site. Lines are joined with
		 * the platform line separator, so the breaks follow the host system.
		 */
		private void insufficientPlanLevel(LicensePlan license) {
            String indent = "    ";
		    String lineSeparator = System.getProperty("line.separator");
		    StringBuilder buff = new StringBuilder();
			buff.append("BRX are secure files which the recipient of the file " + lineSeparator);
			buff.append("can cut on his AKUshaper machine but is not able to " + lineSeparator);
			buff.append("change or use the file for his personal use. He is in " + lineSeparator);
			buff.append("a sense locked out of the file. For more information" + lineSeparator);
			buff.append("see the BRX video on: " + lineSeparator);
			buff.append(indent + "http://www.youtube.com/examplechannel" + lineSeparator);
			buff.append(lineSeparator);
			buff.append("BRX files are available to " + lineSeparator);
			buff.append(LicensePlan.HEAVYWEIGHT.toString());
			buff.append(" and ");
			buff.append(LicensePlan.PREMIUMFACTORY.toString());
			buff.append(" users." + lineSeparator);
			buff.append(lineSeparator);
			buff.append("Your license plan is ");
			buff.append(license.toString() + "." + lineSeparator);
			buff.append(lineSeparator);
			buff.append("To use this feature, visit " + lineSeparator);
			buff.append(indent + "www.boardmaker.example " + lineSeparator);
			buff.append(" to upgrade your license.");
            JOptionPane.showMessageDialog(frame, buff.toString(), "License Upgrade Required", JOptionPane.INFORMATION_MESSAGE);
		
		}}

	/////////////////////////////////////////////////////////////////////
	
	AkuShaperMenuBar mainMenuBar;
	/**
	 * Gateway to the editor frame; every menu action reaches the board, panels, files and dialogs
	 * through this object.
	 */
	private ShaperFrame2.ShaperFrameProxy proxy;
	/**
	 * Set by buildMenuBar from the proxy and used as the anchor when placing the update dialog.
	 */
	protected ShaperFrame2 sf;
	
	/////////////////////////////////////////////////////////////////////
	
	public AkuShaperMenuBarFactory(ShaperFrame2.ShaperFrameProxy proxy) {
		this.proxy = proxy;
	}

	/**
	 * Starts visible only when the updater already reports an update. Clicking the button asks the
	 * updater to download it. The observer makes the button visible on any notification and
	 * ignores the argument, so once shown it is never hidden here. mainMenuBar must already exist,
	 * or adding the button fails with a NullPointerException.
	 */
	public void addDownloadButton() {
		final JButton downloadButton = new JButton("Update Available");
		downloadButton.setVisible(Aku.updater.updateAvailable());
		downloadButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Aku.updater.download();				
			}
			
		});
		mainMenuBar.addDownloadButton(downloadButton);
		Aku.updater.addObserver(new Observer() {

			@Override
			public void update(Observable observable, Object arg) {
				downloadButton.setVisible(true);
				
			}
			
		});
	}

	/**
	 * Adds the dimensions, guide points, show/hide, slices, license and help menus to the menu bar.
	 */
	public void addUnusedMenus() {
		// The menus are added in a fixed order. A NoSuchGUIElementException from any builder stops
		// all menus after it from being added. The exception is logged at info level and not
		// passed on, so the caller cannot tell which menus are missing.
		try {
			AkuDimensionsMenu dimensionsMenu = buildDimensionsMenu();
			mainMenuBar.addMenu(AkuGuiItem.DIMENSIONS_MENU, dimensionsMenu);
			AkuGuidePointsMenu guidePointsMenu = buildGuidePointsMenu();
			mainMenuBar.addMenu(AkuGuiItem.GUIDE_POINTS_MENU, guidePointsMenu);
			AkuOptionsMenu optionsMenu2 = buildShowHideMenu();
			mainMenuBar.addMenu(AkuGuiItem.SHOW_HIDE_MENU, optionsMenu2);
			AkuMenu slicesMenu = buildSlicesMenu();
			mainMenuBar.addMenu(AkuGuiItem.SLICES_MENU, slicesMenu);

			// The licensing menu and help menu go through their own bar methods rather than
			// addMenu with a GUI item key.
			LicensingMenu licenseMenu = new LicensingMenu(proxy);
			mainMenuBar.addLicenseMenu(licenseMenu);

			JMenu helpMenu = buildHelpMenu();
			mainMenuBar.addHelpMenu(helpMenu);
		}
		catch (NoSuchGUIElementException ex) {
			Aku.log.info("Unable to addUnusedMenus: " + ex.getLocalizedMessage());
		}

	}	
	
	/**
	 * Return the Options menu
	 * @return AkuOptionsMenu instance
	 * @throws NoSuchGUIElementException
	 */
	public AkuOptionsMenu buildShowHideMenu() throws NoSuchGUIElementException {
		// Passes the shared bar to the menu along with the proxy, so buildMenuBar must have run
		// before this.
		AkuOptionsMenu optionsMenu = new AkuOptionsMenu(proxy, mainMenuBar);
		return optionsMenu;
	}
	
	/**
	 * Same pattern as the show/hide menu: the new menu gets the proxy and the shared bar.
	 */
	public AkuDimensionsMenu buildDimensionsMenu() throws NoSuchGUIElementException
	{
		AkuDimensionsMenu dimensionsMenu = new AkuDimensionsMenu(proxy, mainMenuBar);
		return dimensionsMenu;
	}
	
	public AkuGuidePointsMenu buildGuidePointsMenu() throws NoSuchGUIElementException
	{
		AkuGuidePointsMenu guidePointsMenu = new AkuGuidePointsMenu(proxy, mainMenuBar);
		return guidePointsMenu;
	}
	
	public JMenu buildFileMenu(){
		
        // The menu is added to the bar at once, so the bar must already exist. Each item below
        // appears in the order it is added.
        JMenu fileMenu = mainMenuBar.add(new JMenu("XFile"));
		fileMenu.setMnemonic(KeyEvent.VK_F);
		
		// Icons are loaded as resources through the proxy's class loader, so these image paths
		// must be on that loader's path.
		ClassLoader cl = proxy.getClassLoader();
		ImageIcon newIcon = new ImageIcon(cl.getResource("images/New16.gif"));
		JMenuItem newBoardItem = fileMenu.add(new JMenuItem("New", newIcon));
		newBoardItem.setMnemonic(KeyEvent.VK_N);
		newBoardItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Aku.SHORTCUT_MASK));
		
		ImageIcon openIcon = new ImageIcon(cl.getResource("images/Open16.gif"));
		JMenuItem openBoardItem = fileMenu.add(new JMenuItem("Open", openIcon));
		openBoardItem.setMnemonic(KeyEvent.VK_O);
		openBoardItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Aku.SHORTCUT_MASK));
		
		// The recent-files submenu belongs to the bar. It is filled from preferences right after
		// being attached.
		fileMenu.add(mainMenuBar.getRecentFilesMenu());
		proxy.updateRecentFilesFromPrefs();

		// The Board Manager item is added only when Aku reports this flag as enabled; otherwise
		// the menu has no such item or shortcut.
		if (Aku.enabled("5")) {
			JMenuItem designManagerItem = fileMenu.add(new JMenuItem("Board Manager"));
			designManagerItem.setMnemonic(KeyEvent.VK_M);
			designManagerItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, Aku.SHORTCUT_MASK));
			designManagerItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					proxy.getDesignManagerFrame().reloadAndShow();
									}});
		}
		
		
		// Shown only when the scanning flag in Experimental is on.
		if (Experimental.SCANNING) {
			fileMenu.add(new JSeparator());
			JMenuItem openItem = fileMenu.add(new JMenuItem("Make Scan File", openIcon));
			openItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					proxy.makeScanFile();
				}});
		}
		
		fileMenu.add(new JSeparator());
		
		JMenuItem ghostItem = fileMenu.add(new JMenuItem("Ghost Board", openIcon));
		// Several items and submenus are handed to the bar through setters, so the bar can reach
		// them after this method returns.
		mainMenuBar.setGhostMenuItem(ghostItem);
		
		//image board menu
		JMenu imageBoardMenu = (JMenu)fileMenu.add(new JMenu("Image Board"));
		mainMenuBar.setImageBoardMenu(imageBoardMenu);
		
		// Index 0 and index 1 are passed to importImage for these two items. Their listeners are
		// attached near the end of this method.
		JMenuItem imageBoardOutlineItem = imageBoardMenu.add(new JMenuItem("Outline", openIcon));
		JMenuItem imageBoardProfileItem = imageBoardMenu.add(new JMenuItem("Profile", openIcon));

		fileMenu.add(new JSeparator());
		
		ImageIcon saveIcon = new ImageIcon(cl.getResource("images/Save16.gif"));
		JMenuItem saveBoardItem = fileMenu.add(new JMenuItem("Save", saveIcon));
		saveBoardItem.setMnemonic(KeyEvent.VK_S);
		saveBoardItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Aku.SHORTCUT_MASK));
		// Registered with the bar so the bar can reach it later, like the Save and Reload and Save
		// As items below.
		mainMenuBar.setSaveMenuItem(saveBoardItem);
		
		JMenuItem saveReloadBoardItem = fileMenu.add(new JMenuItem("Save and Reload", saveIcon));
		saveReloadBoardItem.setMnemonic(KeyEvent.VK_R);
		saveReloadBoardItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, Aku.SHORTCUT_MASK));
		mainMenuBar.setSaveReloadMenuItem(saveReloadBoardItem);
		
		ImageIcon saveAsIcon = new ImageIcon(cl.getResource("images/SaveAs16.gif"));
		JMenuItem saveAsBoardItem = fileMenu.add(new JMenuItem("Save As", saveAsIcon));
		saveAsBoardItem.setMnemonic(KeyEvent.VK_A);
		saveAsBoardItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, Aku.SHORTCUT_MASK));
		mainMenuBar.setSaveAsMenuItem(saveAsBoardItem);
		
		fileMenu.add(new JSeparator());
		
		JMenuItem makeBRXItem;
		// The BRX item is always created; the license check happens only when it is clicked.
		makeBRXItem = new JMenuItem(BRX_FILE_MENU_TEXT);
		fileMenu.add(makeBRXItem);
		fileMenu.add(new JSeparator());

		mainMenuBar.setMakeBRXFileMenuItem(makeBRXItem);
		
		ImageIcon printIcon = new ImageIcon(cl.getResource("images/Print16.gif"));
		// Full-page print, PDF, slices, outline and profile items all live in this submenu. The
		// submenu itself is what setPrintMenuItem receives.
		JMenu printMenu = (JMenu) fileMenu.add(new JMenu("Print"));
		JMenuItem printReportItem = printMenu.add(new JMenuItem("Print Board Info Page", printIcon));
		ImageIcon pdfIcon = new ImageIcon(cl.getResource("images/acrobat.gif"));
		JMenuItem printPdfItem = printMenu.add(new JMenuItem("Make a PDF file to send to friends/customers", pdfIcon));
		mainMenuBar.setPrintMenuItem(printMenu);
		
		// The print icon is loaded a second time and shared by the three full-size print items.
		printIcon = new ImageIcon(cl.getResource("images/Print16.gif"));
		JMenuItem printFullSizedSlicesItem = printMenu.add(new JMenuItem("Print full sized slices, one per page", printIcon));
		mainMenuBar.setPrintSlicesMenuItem(printFullSizedSlicesItem);
		
		JMenuItem printFullSizedOutlineItem = printMenu.add(new JMenuItem("Print outline full sized", printIcon));
		mainMenuBar.setPrintFullSizedOutlineMenuItem(printFullSizedOutlineItem);
		JMenuItem printFullSizedProfileItem = printMenu.add(new JMenuItem("Print profile full sized", printIcon));
		mainMenuBar.setPrintFullSizedProfileMenuItem(printFullSizedProfileItem);
		fileMenu.add(new JSeparator());
		
		// The Production Window item and its trailing separator appear only when this flag is
		// enabled.
		if (Aku.enabled("14")) {
			JMenuItem productionFrameItem = fileMenu.add(new JMenuItem("Production Window"));
			productionFrameItem.setMnemonic(KeyEvent.VK_P);
			productionFrameItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, Aku.SHORTCUT_MASK));
			productionFrameItem.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					proxy.getProductionFrame().setVisible(true);
					proxy.getProductionFrame().requestFocus();
				}});
			fileMenu.add(new JSeparator());
		}
		
		JMenu importMenu = (JMenu) fileMenu.add(new JMenu(IMPORT_MENU_TEXT));
		
		JMenuItem importOutlineItem = importMenu.add(new JMenuItem(MENU_OUTLINE_TEXT, openIcon));
		JMenuItem importProfileItem = importMenu.add(new JMenuItem(MENU_PROFILE_TEXT, openIcon));
		JMenuItem importSliceItem = importMenu.add(new JMenuItem(MENU_SLICE_TEXT, openIcon));

		mainMenuBar.setImportMenu(importMenu);

		// The export menu depends on the license plan and on whether the proxy supplies a PDF
		// builder. A null builder is passed on as hasPdfBuilder false rather than causing a
		// failure here.
		LicensePlan license = Aku.getLicensePlan();
		PDFBuilderWindow pdfBuilder = proxy.getPdfBuilder();
		boolean hasPdfBuilder = pdfBuilder != null;
		ExportWindow exportWindow = proxy.getExportWindow();
		ExportMenuFactory exportMenuFactory = new ExportMenuFactory(proxy.getFrame(), pdfBuilder, exportWindow);
		AkuExportMenu exportMenu = exportMenuFactory.buildExportMenu(openIcon, hasPdfBuilder, license);
		mainMenuBar.setExportMenu(exportMenu);
		fileMenu.add(exportMenu);
		
		
		
		fileMenu.add(new JSeparator());

		// The mnemonic is X while the accelerator is Q with the shortcut mask, so the keyboard
		// shortcut and the underlined letter differ.
		JMenuItem quitItem = fileMenu.add(new JMenuItem("Exit"));
		quitItem.setMnemonic(KeyEvent.VK_X);
		quitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, Aku.SHORTCUT_MASK));
		
		// Listeners are attached only after all items exist. Each one forwards to a proxy method
		// with no checks of its own.
		newBoardItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				proxy.openNewBoard();
			}});
		
		openBoardItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				proxy.open();
			}});
		
		ghostItem.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				proxy.openGhostBoard();
			}
		});
		
		saveBoardItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				proxy.save();
			}});
		
		// Save and Reload uses the inner action class so that the slice position survives the
		// reload.
		saveReloadBoardItem.addActionListener(new SaveAndReloadAction());
		
		saveAsBoardItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				proxy.saveAs();
			}});
		
		// The listener from makeBrxMenuActionListener decides at click time whether to make the
		// file or explain the plan limit.
		if (makeBRXItem != null)
			makeBRXItem.addActionListener(makeBrxMenuActionListener(proxy.getLicensePlan()));
		
		// Each print listener first checks for an open board. With no board, the proxy shows the
		// same warning and nothing is printed. printToPrinter(false) is used here and
		// printToPrinter(true) for the full-size slices item.
		printReportItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (proxy.getBoard() == null) {
					proxy.setUserWarning("Error 96734. You need have a board open.");
				} else {
					proxy.printToPrinter(false);
				}
			}});
		
		printPdfItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (proxy.getBoard() == null) {
					proxy.setUserWarning("Error 96734. You need have a board open.");
				} else {
					proxy.printToPDFFile();
				}
			}});
		
		printFullSizedSlicesItem.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				if (proxy.getBoard() == null) {
					proxy.setUserWarning("Error 96734. You need have a board open.");
				} else {
					proxy.printToPrinter(true);
				}
			}
		});
		
		printFullSizedOutlineItem.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				if (proxy.getBoard() == null) {
					proxy.setUserWarning("Error 96734. You need have a board open.");
				} else {
					// A new PrintBrd is built around the current board on every click, so it
					// always prints the board open at that moment.
					new PrintBrd(proxy.getBoard()).printOutline();
				}
			}
		});
		
		printFullSizedProfileItem.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				if (proxy.getBoard() == null) {
					proxy.setUserWarning("Error 96734. You need have a board open.");
				} else {
					new PrintBrd(proxy.getBoard()).printProfile();
				}
			}
		});
		
		//import
				importOutlineItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							proxy.importPart(0);
						} catch (IOException ex) {
							Aku.log.warning("IO error in importing: " + ex.getMessage());
							proxy.setUserWarning("Error 187. There is something wrong with your file.");
						} catch (BadBoardException bbe) {
							// This path writes to standard error rather than to Aku.log, unlike
							// the IO path above it.
							System.err.println("Invalid outline on importing: " + bbe.getMessage());
							proxy.setUserWarning("Error 187. There is something wrong with your file.");
						}
					}});
				
				importProfileItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							proxy.importPart(1);
						} catch (IOException ex) {
							Aku.log.warning("IO error in saving: " + ex.getMessage());
							proxy.setUserWarning("Error 187. There is something wrong with your file.");
						} catch (BadBoardException bbe) {
							System.err.println("Invalid profile on importing: " + bbe.getMessage());
							proxy.setUserWarning("Error 187. There is something wrong with your file.");
						}
					}});
				
				// The slice import's IO warning adds "File Not Saved" to the text; the other two
				// import items do not.
				importSliceItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							proxy.importPart(2);
						} catch (IOException ex) {
							Aku.log.warning("IO error in saving: " + ex.getMessage());
							proxy.setUserWarning("Error 187. File Not Saved. There is something wrong with your file.");
						} catch (BadBoardException bbe) {
							Aku.log.warning("Invalid slice on importing: " + bbe.getMessage());
							proxy.setUserWarning("Error 187. There is something wrong with your file.");
						}
					}});
				
				// image board
				imageBoardOutlineItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							proxy.importImage(0);
						} catch (IOException ex) {
							Aku.log.warning("IO error loading image: " + ex.getMessage());
							proxy.setUserWarning("Error 187. Image Not Loaded. There is something wrong with your file.");
						}
					}});
				
				imageBoardProfileItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							proxy.importImage(1);
						} catch (IOException ex) {
							Aku.log.warning("IO error loading image: " + ex.getMessage());
							proxy.setUserWarning("Error 187. Image Not Loaded. There is something wrong with your file.");
						}
					}});
				
		// Exit hands over to the proxy.
		quitItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				proxy.quit();
			}});
		return fileMenu;
		
	}
	
	/**
	 * Builds a standalone Help menu that is not attached to the bar; addUnusedMenus passes it to
	 * addHelpMenu. The Help item opens a page built by Aku.server from a path. Tutorials opens a
	 * fixed address. Report and View Log forward to the proxy.
	 */
	public JMenu buildHelpMenu() {
		JMenu helpMenu = new JMenu(HELP_MENU_TEXT);
		JMenuItem helpItem = helpMenu.add(new JMenuItem(HELP_MENU_ITEM_TEXT));
		helpItem.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Aku.openUrl(Aku.server.url("/help"));
			}
		});
		JMenuItem tutorialsItem = helpMenu.add(new JMenuItem(HELP_MENU_TUTORIALS_TEXT));
		tutorialsItem.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Aku.openUrl(HELP_MENU_YOUTUBE_URL);
			}
		});
		JMenuItem helpUpdateItem = helpMenu.add(new JMenuItem(HELP_MENU_UPDATE_CHECK_TEXT));
		helpUpdateItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A new update dialog is created on each click and centred on sf. If buildMenuBar
				// has not set sf, it is placed by the null-component rule of
				// setLocationRelativeTo.
				JDialog aboutDialog = new UpdateDialog();
				aboutDialog.setLocationRelativeTo(sf);
				aboutDialog.setVisible(true);
			}
		});
		JMenuItem reportItem = helpMenu.add(new JMenuItem(HELP_MENU_PROBLEM_REPORT_TEXT));
		reportItem.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				proxy.showHelpForm();
			}
		});
		JMenuItem viewLogItem = helpMenu.add(new JMenuItem(HELP_MENU_VIEW_LOG_TEXT));
		viewLogItem.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				proxy.showLog();
			}
		});
		helpMenu.add(new JSeparator());
		JMenuItem aboutItem = helpMenu.add(new JMenuItem(HELP_MENU_ABOUT_TEXT));
		aboutItem.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A new About dialog is built on every click and shown through Aku.openDialog.
				Aku.openDialog(new AboutDialog());
			}
		});
		return helpMenu;
	}

	/**
	 * Each call replaces mainMenuBar with a fresh, empty bar. Menus built earlier stay on the old
	 * bar, so this should be called once and before the other builders.
	 */
	public AkuShaperMenuBar buildMenuBar() {			
		
		mainMenuBar = new  AkuShaperMenuBar();
		this.sf = proxy.getFrame();
		// thin bottom border
		mainMenuBar.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(225,225,225)));
		
		return mainMenuBar;
	}
	
	/**
	 * The menu starts disabled. Every listener in it requires an open board and requires the slice
	 * panel to be the current panel. The panel test is a reference comparison, so another panel
	 * showing slice data still fails it.
	 */
	protected AkuMenu buildSlicesMenu() {
		AkuMenu slicesMenu = new AkuMenu("Slices", proxy);
		slicesMenu.setEnabled(false);
		JMenuItem addSliceItem = slicesMenu.add(new JMenuItem("Add a New Slice"));
		JMenuItem moveSliceItem = slicesMenu.add(new JMenuItem("Move Current Slice"));
		JMenuItem deleteSliceItem = slicesMenu.add(new JMenuItem("Delete Current Slice"));
		JMenuItem checkAnglesItem = slicesMenu.add(new JMenuItem("Bad Points Check"));

		checkAnglesItem.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				BoardShape board = proxy.getBoard();
				if (board == null || proxy.getCurrentPanel() != proxy.getSlicePanel()) {
					proxy.setUserWarning("You must be looking at a slice or have a board open.");
				} else {
					// Passes null for both arguments, then repaints the current panel so any
					// marked points show.
					proxy.showCheckAnglesDialog(null, null);
					proxy.getCurrentPanel().repaint();
				}
			}
		});

		addSliceItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				BoardShape board = proxy.getBoard();
				if (board == null || proxy.getCurrentPanel() != proxy.getSlicePanel()) {
					proxy.setUserWarning("You must be looking at a slice or have a board open.");
				} else {
					proxy.showAddSliceDialog();
					proxy.getCurrentPanel().repaint();
				}
			}
		});

		moveSliceItem.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				BoardShape board = proxy.getBoard();
				if (board == null || proxy.getCurrentPanel() != proxy.getSlicePanel()) {
					proxy.setUserWarning("You must be looking at a slice or have a board open.");
				} else {
					// Only logs the current panel after the dialog; unlike add and check, it does
					// not repaint.
					proxy.showMoveSliceDialog();
						Aku.log.info("" + proxy.getCurrentPanel());
				}
			}
		});
		
		deleteSliceItem.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				BoardShape board = proxy.getBoard();
				if (board == null || proxy.getCurrentPanel() != proxy.getSlicePanel()) {
					proxy.setUserWarning("You must be looking at a slice or have a board open.");
				} else {
					// Removal is refused while the board has fewer than 4 slices. For example, 3
					// slices gives the warning, while 4 slices allows removal down to 3. After a
					// removal the panel repaints and a confirmation message is shown.
					if (board.getSlices().size() < 4) {
						proxy.setUserWarning("You cannot remove the last slice.");
					} else {
						proxy.getSlicePanel().removeSlice();
						proxy.setUserMessage("Slice Deleted.");
						proxy.getCurrentPanel().repaint();
					}
				}
			}
		});
		
		return slicesMenu;
	}

	/**
	 * Returns a new BRX listener bound to the proxy's frame. The license is read from Aku on each
	 * click rather than taken from the argument.
	 */
	public ActionListener makeBrxMenuActionListener(LicensePlan pln) {
		return new BRXMenuActionListener(proxy.getFrame());
	}

}
