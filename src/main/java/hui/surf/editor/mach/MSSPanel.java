/*
 * Swing panel for choosing, creating, using, saving and deleting named MSS entries through an
 * editable combo box and a row of buttons, with optional buttons to import and export MSS values
 * and application preferences. The panel is its own ActionListener, so every control sends its
 * events to actionPerformed, which dispatches first by event source and then by action command.
 * Handlers move values between the machine-parameter UI held in mpp and the MSS store: useMSS
 * loads stored values into the UI and updates the board, and saving turns the UI values into a
 * BoardShape that MSS.store keeps. The text in the combo box editor decides which MSS a handler
 * acts on, and updateComboBox rebuilds the list from MSS.getChoices after changes. Feature checks
 * through Aku.enabled are made once, in build, during construction.
 */
package hui.surf.editor.mach;

import hui.surf.board.BoardShape;
import hui.surf.core.Aku;
import hui.surf.core.AkuFeatures;
import hui.surf.core.PreferencesImportExport;
import hui.surf.editor.MachineParametersInterface;
import hui.surf.settings.MSS;
import hui.surf.settings.MSSMap;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

/**
 * Registers itself on every control it creates, so actionPerformed must recognise each of them by
 * source or by action command.
 */
public class MSSPanel extends JPanel implements ActionListener {
    public static final String	EXPORT_BUTTON_NAME			= "Export MSS";
    public static final String	IMPORT_BUTTON_NAME			= "Import MSS";
    public static final String	COMBO_BOX_NAME						= "ComboBox";
    public static final String	USE_MSS_BUTTON_NAME				= "Use MSS";
    public static final String	SAVE_MSS_BUTTON_NAME			= "Save MSS";
    public static final String	DELETE_MSS_BUTTON_NAME		= "Delete MSS";

    private static final String	COMBO_BOX_CHANGED_ACTION_COMMAND						= "comboBoxChanged";
    private static final String	COMBO_BOX_EDITED_ACTION_COMMAND							= "comboBoxEdited";
    private static final String	SET_DEFAULT_ACTION_COMMAND									= "setDefaultValues";
    /**
     * Has the same text as the save button's label, but the save button is matched by source in
     * actionPerformed before any command is compared.
     */
    private static final String	SAVE_MSS_ACTION_COMMAND										= "Save MSS";
    public static final String	EXPORT_ACTION_COMMAND												= "EXPORT_MSS";
    public static final String	IMPORT_ACTION_COMMAND												= "IMPORT_MSS";
    public static final String	EXPORT_PREFERENCES_BUTTON_NAME							= "Export Prefs";
    public static final String	IMPORT_PREFERENCES_BUTTON_NAME							= "Import Prefs";
    public static final String	CLEAR_PREFERENCES_BUTTON_NAME								= "Clear Prefs";
    public static final String	CLEAR_PREFERENCES_BUTTON_COMMAND							= "Clear Preferences";
    public static final String	EXPORT_PREFERENCES_ACTION_COMMAND							= "Export Preferences";
    public static final String	IMPORT_PREFERENCES_ACTION_COMMAND							= "Import Preferences";

    /**
     * Static, so it is shared by every MSSPanel instance; while it is true, saveMSS skips saving
     * and reports success, which stops a second save prompt during chooseMSS.
     */
    private static boolean promptingForSaveInProgress = false;

    /**
     * Starts empty and is set only by useMSS; combo box events whose editor text equals it are
     * ignored, so reselecting the MSS already in use does nothing.
     */
    private String lastMSSUsed = "";
    private MachineParametersInterface mpp;
    private JComboBox<String> comboBox;
    private JButton useMSSButton, saveMSSButton, deleteMSSButton;
    /**
     * Invisible spacer that the preference buttons use as a vertical anchor, placed 6 pixels below
     * the delete button.
     */
    private JButton space1 = new JButton("      ");
    /**
     * Read by build during construction, together with the feature checks, to decide whether the
     * import/export and preference buttons are added.
     */
    private boolean enableExport = false;

    public MSSPanel( MachineParametersInterface mpp ){
    	super();
    	this.mpp = mpp;
        setOpaque(false);
        // Must run after mpp is assigned, because the listeners that build registers call into
        // mpp.
        build();
    }

    private void build(){
        SpringLayout layout = new SpringLayout();
        setLayout(layout);

        // combo box : CURRENT MSS - editable
        comboBox = new JComboBox<String>(buildMSSSelectionModel());
        comboBox.setName(COMBO_BOX_NAME);
        comboBox.setToolTipText("Choose MSS to use");
        comboBox.setEditable(true);
        // Registered after the model is set, so the initial selection made in
        // buildMSSSelectionModel does not reach actionPerformed.
        comboBox.addActionListener(this);
        layout.putConstraint(SpringLayout.NORTH, comboBox, 16, SpringLayout.NORTH, this);
        layout.putConstraint(SpringLayout.WEST, comboBox, 16, SpringLayout.WEST, this);
        layout.putConstraint(SpringLayout.EAST, comboBox, -10, SpringLayout.EAST, this);
        add(comboBox);

        // Use MSS button :
        useMSSButton = new JButton(USE_MSS_BUTTON_NAME);
        useMSSButton.setName(USE_MSS_BUTTON_NAME);
        useMSSButton.setToolTipText("Use selected MSS");
        useMSSButton.addActionListener(this);
        layout.putConstraint(SpringLayout.NORTH, useMSSButton, 6, SpringLayout.SOUTH, comboBox);
        add(useMSSButton);

        // Save MSS button :
        saveMSSButton = new JButton(SAVE_MSS_BUTTON_NAME);
        saveMSSButton.setName(SAVE_MSS_BUTTON_NAME);
        saveMSSButton.setToolTipText("Save to selected MSS");
        saveMSSButton.addActionListener(this);
        // Pins the use button's right edge 6 pixels left of the save button, which is aligned to
        // the combo box's right edge, so the two buttons sit side by side at the right.
        layout.putConstraint(SpringLayout.EAST, useMSSButton, -6, SpringLayout.WEST, saveMSSButton);
        layout.putConstraint(SpringLayout.NORTH, saveMSSButton, 6, SpringLayout.SOUTH, comboBox);
        layout.putConstraint(SpringLayout.EAST, saveMSSButton, 0, SpringLayout.EAST, comboBox);
        add(saveMSSButton);

        //  Delete CURRENT MSS button :
        deleteMSSButton = new JButton(DELETE_MSS_BUTTON_NAME);
        deleteMSSButton.setName(DELETE_MSS_BUTTON_NAME);
        deleteMSSButton.setToolTipText("Delete selected MSS");
        deleteMSSButton.addActionListener(this);
        deleteMSSButton.setForeground(Color.RED);
        deleteMSSButton.setBackground(Color.LIGHT_GRAY);
        layout.putConstraint(SpringLayout.NORTH, deleteMSSButton, 6, SpringLayout.SOUTH, comboBox);
        layout.putConstraint(SpringLayout.WEST, deleteMSSButton, 0, SpringLayout.WEST, comboBox);
        add(deleteMSSButton);

        // without the multiple MSS feature, disable the comboBox and the deleteMSSButton
        if( !Aku.enabled("27") ){
        	String message = "Multiple MSS available through Premium Factory plan";
        	comboBox.setToolTipText(message);
        	comboBox.setEnabled(false);
        	deleteMSSButton.setToolTipText(message);
        	deleteMSSButton.setEnabled(false);
        }

        // Preference / MSS Import/Export
        if( Aku.enabled(AkuFeatures.MSS_IMPORT_EXPORT) || enableExport)
        	addImportExportButtons(layout);
    }

    private void addImportExportButtons( SpringLayout layout ){
        JButton exportButton = new JButton(EXPORT_BUTTON_NAME);
        exportButton.setActionCommand(EXPORT_ACTION_COMMAND);
        exportButton.setName(EXPORT_BUTTON_NAME);
        exportButton.addActionListener(this);
        exportButton.setToolTipText("Write saved values of selected MSS to a text file.");

        JButton importButton = new JButton(IMPORT_BUTTON_NAME);
        importButton.setActionCommand(IMPORT_ACTION_COMMAND);
        importButton.addActionListener(this);
        importButton.setName(IMPORT_BUTTON_NAME);
        importButton.setToolTipText("Replace or Add MSS settings with values read from a text file." +
        		" 'Apply Changes' to use these." +
        		"'Save MSS' to save MSS settings.");

        // space
        layout.putConstraint(SpringLayout.NORTH, space1, 6, SpringLayout.SOUTH, deleteMSSButton);
        layout.putConstraint(SpringLayout.WEST, space1, 6, SpringLayout.WEST, this);
        // Ties the spacer's right edge to the import button so that the spacer spans the left side
        // of the import/export row.
        layout.putConstraint(SpringLayout.EAST, space1, 6, SpringLayout.WEST, importButton);
        layout.putConstraint(SpringLayout.NORTH, importButton, 6, SpringLayout.SOUTH, deleteMSSButton);
        layout.putConstraint(SpringLayout.EAST, importButton, -6, SpringLayout.WEST, exportButton);
        // The export button hangs below the save button and the import button below the delete
        // button; both rows share the same 6-pixel gap.
        layout.putConstraint(SpringLayout.NORTH, exportButton, 6, SpringLayout.SOUTH, saveMSSButton);
        layout.putConstraint(SpringLayout.EAST, exportButton, -6, SpringLayout.EAST, this);
        space1.setVisible(false);
        add(space1);
        add(exportButton);
        add(importButton);

        // Preference buttons are added only inside the MSS import/export block, so they need both
        // that block's condition and their own.
        if(Aku.enabled(AkuFeatures.PREFERENCES_IMPORT_EXPORT) || enableExport){
        	JButton clearPrefsButton = new JButton( CLEAR_PREFERENCES_BUTTON_NAME );
        	clearPrefsButton.setActionCommand(CLEAR_PREFERENCES_BUTTON_COMMAND);
        	clearPrefsButton.setName(CLEAR_PREFERENCES_BUTTON_NAME);
        	clearPrefsButton.addActionListener(this);
        	clearPrefsButton.setToolTipText("Clear ALL values of AKU Shaper preferences.");
        	clearPrefsButton.setForeground(Color.RED);

        	JButton importPrefsButton = new JButton( IMPORT_PREFERENCES_BUTTON_NAME );
        	importPrefsButton.setActionCommand(IMPORT_PREFERENCES_ACTION_COMMAND);
        	importPrefsButton.setName(IMPORT_PREFERENCES_BUTTON_NAME);
        	importPrefsButton.addActionListener(this);
        	importPrefsButton.setToolTipText("Replace AKU Shaper preferences with value read from a text file.");

        	JButton exportPrefsButton = new JButton( EXPORT_PREFERENCES_BUTTON_NAME );
        	exportPrefsButton.setActionCommand(EXPORT_PREFERENCES_ACTION_COMMAND);
        	exportPrefsButton.setName(EXPORT_PREFERENCES_BUTTON_NAME);
        	exportPrefsButton.addActionListener(this);
        	exportPrefsButton.setToolTipText("Write values of AKU Shaper preferences to a text file.");

        	layout.putConstraint(SpringLayout.NORTH,exportPrefsButton, 6, SpringLayout.SOUTH, exportButton);
        	layout.putConstraint(SpringLayout.EAST, exportPrefsButton, -6, SpringLayout.EAST, this);
        	layout.putConstraint(SpringLayout.NORTH,importPrefsButton, 6, SpringLayout.SOUTH, importButton);
        	layout.putConstraint(SpringLayout.EAST, importPrefsButton, 0, SpringLayout.WEST, exportPrefsButton);
        	layout.putConstraint(SpringLayout.WEST, importPrefsButton, 6, SpringLayout.EAST, clearPrefsButton);
        	// The clear button is anchored to the invisible spacer rather than to a visible
        	// button, which places it on the left under the import/export row.
        	layout.putConstraint(SpringLayout.NORTH,clearPrefsButton, 6, SpringLayout.SOUTH, space1);
        	layout.putConstraint(SpringLayout.WEST, clearPrefsButton, 6, SpringLayout.WEST, this);

            add(exportPrefsButton);
            add(importPrefsButton);
            add(clearPrefsButton);
        }
    }

    /**
     * Lists every name from MSS.getChoices and selects the current namespace; DefaultComboBoxModel
     * accepts a selected item even when it is not in the list.
     */
    private ComboBoxModel<String> buildMSSSelectionModel(){
    	List<String> choices = MSS.getChoices();
		String[] words = choices.toArray(new String[choices.size()]);
		ComboBoxModel<String> model = new DefaultComboBoxModel<String>(words);
		String name = MSS.getCurrentNamespace();
		model.setSelectedItem(name);
		return model;
    }

    @Override
    public void actionPerformed( ActionEvent event ) {
		Object source = event.getSource();
		String actionCommand = event.getActionCommand();

		String id = ((Component)source).getName();
		// Both the changed and edited commands lead to chooseMSS, but only when the editor text
		// differs from the last MSS used.
		if( source == comboBox) {
			if( !getCurrentMSS_UIValue().equals(lastMSSUsed)){
				if(  actionCommand.equals(COMBO_BOX_CHANGED_ACTION_COMMAND)){
					chooseMSS();
				} else if(  actionCommand.equals(COMBO_BOX_EDITED_ACTION_COMMAND)){
					chooseMSS();
				}
			}
		} else if( source == useMSSButton) {
			useMSS();
		} else if( source == saveMSSButton) {
			saveMSS();
		} else if( source == deleteMSSButton) {
			deleteMSS();
		} else if( actionCommand.equals(SET_DEFAULT_ACTION_COMMAND)) {
			mpp.setDefaultValues();
		} else if( actionCommand.equals(EXPORT_ACTION_COMMAND)) {
			MSSImportExport ie = new MSSImportExport(this);
			ie.exportMSS();
		} else if( actionCommand.equals(IMPORT_ACTION_COMMAND)) {
			MSSImportExport ie = new MSSImportExport(this);
			ie.importMSSFile();
		} else if( actionCommand.equals(IMPORT_PREFERENCES_ACTION_COMMAND)) {
			// After a preference import the combo list is rebuilt; export and clear leave it
			// unchanged.
			PreferencesImportExport ie = new PreferencesImportExport(Aku.prefs);
			ie.importPreferences();
			updateComboBox();
		} else if( actionCommand.equals(EXPORT_PREFERENCES_ACTION_COMMAND)) {
			PreferencesImportExport ie = new PreferencesImportExport(Aku.prefs);
			ie.exportPreferences();
		}  else if( actionCommand.equals(CLEAR_PREFERENCES_BUTTON_COMMAND)) {
			PreferencesImportExport ie = new PreferencesImportExport(Aku.prefs);
			ie.clear();
		}
    }

	/**
	 * Asks user whether to overwrite this name ...
	 * @param name		- the MSS name to be overwritten
	 * @return 	whether or not the user wants to overwrite it
	 */
	public synchronized boolean promptToOverwriteMSSParameters( String name ) {
		boolean okToOverwrite = false;
		Object[] buttons = new Object[]{"Save","Cancel"};

		String message = "Overwrite MSS \"" + name + "\" with current values ?";
		// showOptionDialog returns the index of the chosen button, so choosing "Save" (index 0)
		// equals YES_OPTION; "Cancel" (1) and closing the dialog (CLOSED_OPTION, -1) leave the
		// result false.
		int choice = JOptionPane.showOptionDialog( null, message, "Save these values?",
				JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,	null, buttons, buttons[0]);

		if( choice == JOptionPane.YES_OPTION)
			okToOverwrite = true;

		return okToOverwrite;
	}

	/**
	 * Asks user whether to save the current values ...
	 * @param name		- the name to be saved
	 * @return 	whether or not the user wants to save these params'
	 */
	public synchronized boolean promptToSaveMSSParameters( String name ) {
		boolean saving = false;
		// prompt for save.
		Object[] buttons = new Object[]{"Save","Cancel"};

		// Same dialog as the overwrite prompt, differing only in the message; chooseMSS uses it
		// for names that do not exist yet.
		String message = "Save current values to " + name + " MSS?";
		int choice = JOptionPane.showOptionDialog( null, message, "Save these values?",
				JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,	null, buttons, buttons[0]);

		if( choice == JOptionPane.YES_OPTION)
			saving = true;

		return saving;
	}

	/** Stores the current UI values as an MSS under the given name,
	 * 	optionally asking the user first.
	 *
	 * @param name		- the MSS name
	 * @param prompt	- whether to ask the user before saving
	 * @return 	whether the values were saved
	 */
	public boolean saveParametersAsMSS( String name, boolean prompt ) {
		BoardShape uiBoard = mpp.getBoard();
		boolean okToSave = false;
		// Without a board nothing is validated or stored: mpp is told that a board is needed and
		// false is returned.
		if( uiBoard != null ) {
			mpp.validateUIParameters(true, false, false);
			if( prompt ){
				// The wording of the prompt depends on MSS.exists(name): an existing name gets the
				// overwrite question, a new one the save question.
				if( MSS.exists(name))
					okToSave = promptToOverwriteMSSParameters(name);
				else
					okToSave = promptToSaveMSSParameters(name);
			}
			else
				okToSave = true;

			if( okToSave) {
				// Activation happens before storing, so MSS.store writes the clone under this
				// name.
				MSS.activate(name);
				BoardShape clone = mpp.storeUIParametersToBoard();
				MSS.store(clone);
				// Stores the same clone again and then selects the name in the combo box, which
				// can fire a combo box event handled by actionPerformed.
				storeMSSAndSetComboBoxSelection( clone, name );
			}
		}
		else {
			mpp.notifyBoardIsNeeded(null);
		}

		return okToSave;
	}

	/** Called after user has chosen an MSS from the Combo Box.
	 * If the name does not exist yet, asks the user to save the
	 * current values under it; otherwise uses that MSS.
	 */
	private void  chooseMSS( ){
		String item = getCurrentMSS_UIValue();
		if( item != null) {
			String name = item.trim();
			// A name that is not in the store starts the create path; an existing name is
			// activated and loaded through useMSS.
			if( !MSS.exists(name) ){
				// Raised around the save so that saveMSS skips saving until the prompt and store
				// below have finished; it is reset whether or not the user saved.
				promptingForSaveInProgress = true;
				// The save prompt and first store use the user-namespace form of the typed name,
				// while MSS.add and MSS.activate below use the trimmed name itself.
				String fullName = MSS.userNamespaceName(name);
				boolean saved = saveParametersAsMSS(fullName, true);
				if( saved){
					MSS.add(name);
					MSS.activate(name);
					String namespace = MSS.getCurrentNamespace();
					BoardShape clone = mpp.storeUIParametersToBoard();
					// Stores a fresh copy of the UI values under the namespace that activation
					// made current and selects that namespace in the combo box.
					storeMSSAndSetComboBoxSelection( clone, namespace );
				}
				promptingForSaveInProgress = false;
			} else {
				MSS.activate(name);
				useMSS();
			}
		}
		// Runs on every path, so a newly added name appears in the list and the selection returns
		// to the current namespace.
		updateComboBox();
	}


	private boolean saveMSS(  ){
		// The editor text is passed without trimming, unlike chooseMSS, so surrounding spaces
		// remain part of the name.
		String name = getCurrentMSS_UIValue();
		boolean saved = true;
		if( !promptingForSaveInProgress )
			saved = saveParametersAsMSS( name,  true );
		return saved;
	}

	/**
	 * Variant of chooseMSS that validates the UI and stores directly, without the overwrite prompt
	 * or the shared in-progress flag.
	 */
	private void  chooseMSS_current( ){
		String item = getCurrentMSS_UIValue();
		if( item != null) {
			String name = item.trim();
			if( !MSS.exists(name) ){
				// should be valid here, check again anyway
				if( mpp.validateUIParameters(true, false, false)){
					boolean saved = promptToSaveMSSParameters( MSS.userNamespaceName( name) );
					if( saved){
						MSS.add(name);
						MSS.activate(name);
						String namespace = MSS.getCurrentNamespace();
						// Checked only when assertions are enabled; it expects activation of the
						// trimmed name to make that name the current namespace.
						assert namespace.equals(name);
						BoardShape clone = mpp.storeUIParametersToBoard();
						MSS.store(clone);
					}
				} else {
					// When validation fails, the current namespace is activated again and shown in
					// the combo box, and the method returns without rebuilding the list.
					String prev = MSS.getCurrentNamespace();
					MSS.activate(prev);
					comboBox.setSelectedItem(prev);
					return;
				}
			} else {
				MSS.activate(name);
				useMSS();
			}
		}
		updateComboBox();
	}

	private void updateComboBox(){
		// have to recreate MSS list ...
		ComboBoxModel<String> currentModel = buildMSSSelectionModel();
		// Clears the old model before the rebuilt model replaces it; the new model's selection
		// comes from MSS.getCurrentNamespace.
		comboBox.removeAllItems();
		comboBox.setModel(currentModel);
	}

	private void storeMSSAndSetComboBoxSelection(BoardShape clone, String name){
		MSS.store(clone);
		comboBox.setSelectedItem(name);
	}

	/**
	 * Used by MSSImportExport to store imported values under a name,
	 * select that name and use it.
	 * @param name			- the MSS name
	 * @param namespace		- the values to store
	 */
	public void storeMSSAndSetComboBoxSelection(String name, MSSMap namespace ){

 		// The list is rebuilt before selecting, so the stored name is already present as an entry
 		// when it is selected.
 		MSS.store(name, namespace);
		updateComboBox();
		comboBox.setSelectedItem(name);

		// Must come after the selection, because useMSS reads the name from the combo box editor.
		useMSS();
	}

	/**
	 * Activates the MSS named in the combo box, loads its values into
	 * the UI and updates the board.
	 */
	private void useMSS(  ){

		String namespace = getCurrentMSS_UIValue();
		// Only a name known to MSS is loaded; any other text, including an empty editor, is logged
		// and reported in an error dialog.
		if( MSS.exists(namespace)){
			// set current parameters and update screen.
			MSS.activate(namespace);
			mpp.setUIParamFromMSS();
			boolean onLoad = true;
			// The true argument is passed as onLoad, marking this validation as part of loading an
			// MSS.
			mpp.validateParametersAndUpdateBoard( onLoad );
			// Recorded only after a successful load, so a failed name is not remembered and
			// selecting it again triggers chooseMSS again.
			lastMSSUsed = namespace;
		} else {
			Aku.log.fine("Ignoring Invalid MSS \"" + namespace + "\"");
			String msg = "MSS Settings Error";
			notifyUserOfInvalidNamespace( msg, namespace );
		}
	}

	/** Returns the string in the combo box editor, or "" if there is none.
	 * @return 	the MSS name shown in the combo box
	 */
	public String getCurrentMSS_UIValue(){
		ComboBoxEditor editor = comboBox.getEditor();
		// Reads the editor, not the model's selection, so text typed but not yet committed is what
		// handlers act on.
		String namespace = (String)editor.getItem();
		if( namespace == null )
			namespace = "";
		return namespace;
	}

	private void notifyUserOfInvalidNamespace( String title, String namespace) {
		String msg = "No MSS settings found under name: \"" + namespace + "\"";
		// Passing an array shows each string on its own line in the message dialog.
		String[] displayStrings = new String[]{ msg, "Did you save them ?" };
		JOptionPane.showMessageDialog(null, displayStrings, title, JOptionPane.ERROR_MESSAGE );
	}

	/**
	 * Get rid of a specific MSS
	 */
	private void deleteMSS( ){
		String currentName = MSS.getCurrentName();
		// The name to delete comes from the combo box editor, so the user confirms and deletes
		// whatever name is shown there.
		String namespace = getCurrentMSS_UIValue();

		// confirm
		String message = String.format("Are you sure you want to delete \"%s\" MSS ?",namespace );
		Object[] buttons = new Object[]{"Delete","Cancel"};
		int choice = JOptionPane.showOptionDialog(null, message, "Delete MSS ?",
				JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,	null, buttons, buttons[0]);

		if( choice == JOptionPane.YES_OPTION){
			MSS.delete(namespace);
			// Rebuilt only after a confirmed delete, so the removed name leaves the list; choosing
			// Cancel or closing the dialog changes nothing.
			updateComboBox();
		}
	}

}
