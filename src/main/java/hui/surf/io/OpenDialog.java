/*
 * Drives the file dialogs for opening and saving boards. Opening reuses one JFileChooser built in
 * the constructor, whose filters are rebuilt whenever the license manager notifies its observers,
 * and returns the choice as a BoardFile whose format is later identified from the file. Saving
 * builds a fresh chooser on each call and shows it in a loop until the user cancels or gives a
 * usable name with a board filter selected. save_old wraps the result in a BoardFile carrying the
 * chosen format, while save returns the bare File and leaves the format in saveFormat for
 * getSaveFormat.
 */
package hui.surf.io;

import hui.surf.core.Aku;
import hui.surf.core.AkuPrefs;
import hui.surf.core.AkuPrefsEnum;
import hui.surf.editor.CurvePreviewer;
import hui.surf.editor.ExtFileFilter;
import hui.surf.editor.ShaperFrame2;
import hui.surf.io.format.AllBoardFilesFileFilter;
import hui.surf.io.format.BoardFileFilter;
import hui.surf.io.format.BoardFormat;
import hui.surf.util.ui.AkuMessages;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class OpenDialog
{
    /**
     * Name put in the filename field when no current file is given, or after an empty name is
     * rejected.
     */
    public static final String UNTITLED_BOARD_DEFAULT_NAME = "Untitled_Board";
    public static final String SAVE_AS_DIALOG_TITLE = "Save as";
    public static final String PERIOD = ".";

    private ShaperFrame2 frame;
    private JFileChooser fileChooser;
    /**
     * Written only by save on a successful choice; cancelling leaves the value from an earlier
     * call.
     */
    private BoardFormat saveFormat;

    /**
     * Line separator used to break up the plain-text warnings built below.
     */
    private String nl = System.getProperty("line.separator");
    
    public OpenDialog(ShaperFrame2 frame)
    {
        this.frame = frame;
        // The filter set depends on Aku.enabled, so each notification clears the shared chooser's
        // filters and adds them again.
        Aku.getLicenseManager().addObserver(new Observer()
        {
            public void update(Observable o, Object arg)
            {
                updateFilters();
            }
        });

        // Must follow the frame assignment, because addPreview hands the frame to the previewer.
        initializeFileChooser();
    }

    private void initializeFileChooser()
    {
        fileChooser = new JFileChooser();
        fileChooser.setPreferredSize(new Dimension(1024, 600));
        // With the accept-all filter off, only the filters added by addFilters are offered.
        fileChooser.setAcceptAllFileFilterUsed(false);
        addFilters();
        addPreview();
    }

    /**
     * Unlike the no-argument version, this one starts in the given directory and does not record
     * the chosen directory in the preferences; cancel returns null.
     */
    public BoardFile chooseFile(File dir)
    {
        BoardFile bf = null;

        fileChooser.setCurrentDirectory(dir);
        int returnVal = fileChooser.showOpenDialog(frame);
        if (JFileChooser.APPROVE_OPTION == returnVal)
        {

            File file = fileChooser.getSelectedFile();

            if (file == null)
                bf = null;
            else
                bf = new BoardFile((file));
        }

        return bf;
    }

    public BoardFile chooseFile()
    {
        BoardFile bf = null;

        fileChooser.setCurrentDirectory(AkuPrefs.getLastOpenDir());
        int returnVal = fileChooser.showOpenDialog(frame);
        if (JFileChooser.APPROVE_OPTION == returnVal)
        {
            File file = fileChooser.getSelectedFile();

            if (file == null)
            {
                bf = null;
            }
            else
            {
                // Remembers the chosen file's folder so that the next open starts there.
                AkuPrefs.setLastOpenDir(file.getParent());
                // No format is given, so BoardFile identifies it from the file on first use.
                bf = new BoardFile(file);
            }
        }

        return bf;
    }

    public BoardFile open()
    {
        return chooseFile();
    }

    public BoardFile save_old()
    {
        return save_old(null);
    }

    /**
     * Starts in the last save directory with the all-board-files filter selected and every
     * saveable format filter offered.
     */
    public BoardFile save_old(File curFile )
    {
        Vector formatFilters = BoardFileFilter.getSaveableFileFormatFilters();    // All filters....
        File initialDirectory = AkuPrefs.getLastSaveDir();                          // where to save
        Dimension preferredSize = new Dimension(1024, 600);

        return save_old(curFile, 
        		initialDirectory, 
        		new AllBoardFilesFileFilter(), 
        		formatFilters, 
        		preferredSize, 
        		frame);
    }

    
    private BoardFile save_old(
    		File selectedFile,
    		File defaultDirectory,
    		BoardFileFilter filter,
    		Vector<BoardFileFilter> filters,
    		Dimension preferredSize,
    		JFrame frame)
    {
        if (selectedFile == null)
        {
            // Placeholder whose name is put back in the field after an empty name is entered.
            selectedFile = new File(UNTITLED_BOARD_DEFAULT_NAME);
        }
        
        File outputFile = null;
        BoardFile result = null;
        String str = "";

        try
        {

            // Resolving the path can throw; that IOException skips the dialog entirely, and the
            // method logs it and returns null.
            outputFile = selectedFile.getCanonicalFile();

            boolean finished = false;
            BoardFileFilter selectedFileFilter = null;
            // Built once before the loop, so the directory and filter the user picked stay in
            // place when the dialog reopens after a warning.
            JFileChooser chooser = createSavedBoardChooser(outputFile,
                    defaultDirectory,
                    filter,
                    filters,
                    preferredSize);

            while (!finished)
            {
                if (JFileChooser.APPROVE_OPTION != chooser.showSaveDialog(frame))
                {
                    Aku.log.finest("OpenDialog::file prompt cancelled");
                    finished = true;
                    // A null output file makes the method return null.
                    outputFile = null;
                }
                else
                {
                    outputFile = chooser.getSelectedFile();
                    // Trimmed before measuring, so a name made only of spaces counts as empty.
                    String basefilename = outputFile.getName().trim();

                    // get the basefilename length and any extension period
                    int length = basefilename.length();
                    // Only a period at index zero is rejected: ".brd" gives 0 and is refused,
                    // "fin.brd" gives 3 and passes, and a name without a period gives -1 and
                    // passes.
                    int extensionPeriodIndex = basefilename.lastIndexOf(PERIOD);

                    if (length == 0)
                    {
                        // no file name in filename field
                        str = createEmptyFilenameWarningMessage().toString();
                        warningMessage(frame, str);
                        chooser.setSelectedFile(selectedFile); // reset filename
                        finished = false;
                        continue;
                    }
                    else if (extensionPeriodIndex == 0)
                    {
                        // filename only contains the extension
                        str = createExtensionOnlyFilenameWarningMessage().toString();
                        warningMessage(frame, str);
                        finished = false;
                        continue;
                    }

                    // success if file filter selected
                    FileFilter filterSelection = chooser.getFileFilter();
                    // The loop ends only when the selected filter is a BoardFileFilter; any other
                    // filter shows a message and reopens the dialog.
                    if (filterSelection instanceof BoardFileFilter)
                    {
                        finished = true;
                        selectedFileFilter = (BoardFileFilter)filterSelection;
                    }
                    else
                    {
                        warningMessage(frame, AkuMessages.msg(-8));
                    }
                }
            }

            if (outputFile == null)
            {
                result = null;
            }
            else
            {
                // The filter's format decides both how forFile adjusts the chosen file and which
                // format the returned BoardFile carries.
                BoardFormat format = selectedFileFilter.getFormat();
                BoardFile selectedBoardFile = new BoardFile((format.forFile(outputFile)), format);
                result = selectedBoardFile;
            }
            Aku.log.fine("OpenDialog::save is returning: " + outputFile);
        }
        catch (IOException e)
        {
            Aku.log.severe("OpenDialog::save had error creating selectedFile:"+ e.getMessage());
        }

        return result;
    }

    /**
     * Returns the chosen file, or null on cancel or on failed path validation; read getSaveFormat
     * afterwards for the chosen format.
     */
    public File save(File selectedFile)
    {
        Vector filters = BoardFileFilter.getSaveableFileFormatFilters(); // All filters
        File defaultDirectory = AkuPrefs.getLastSaveDir();							   // where to save
        Dimension preferredSize = new Dimension(1024, 600);

        return save(selectedFile, 
        		defaultDirectory, 
        		new AllBoardFilesFileFilter(), 
        		filters, 
        		preferredSize, 
        		frame);
    }

    
    
    // Workhorse method...
    private File save(
    		File selectedFile,
    		File defaultDirectory,
    		BoardFileFilter filter,
    		Vector<BoardFileFilter> filters,
    		Dimension preferredSize,
    		JFrame frame)
    {
        // The chooser is seeded from the caller's file before the placeholder is substituted, so a
        // null file leaves the name field blank at first.
        File outputFile = selectedFile;

        if (selectedFile == null)
        {
            selectedFile = new File(UNTITLED_BOARD_DEFAULT_NAME);
        }
        
        String str = "";
        boolean finished = false;

        JFileChooser chooser = createSavedBoardChooser(outputFile,			// Current file -- its name is preselected.
                defaultDirectory,                  							// Initial directory -- place to save
                filter,
                filters,
                preferredSize);

        while (!finished)
        {
	        if (JFileChooser.APPROVE_OPTION != chooser.showSaveDialog(frame))	// Show the Update dialog and wait for response.
	        {
	            outputFile = null;
	            finished = true;
	        }
	        else
	        {
	            outputFile = chooser.getSelectedFile();
	            String fileName = outputFile.getName();
	            int nLen = fileName.length();
            	// Index of the last period; zero means the name consists only of an extension.
            	int nPeriod = fileName.lastIndexOf(".");		// File format separator.
            	
	            // File Naming and Location Validation
            	if (AkuPrefsEnum.WARN_IF_INVALID_FILEPATH.getBool(Aku.prefs))
            	{
	            	// When the preference is on, a failed check shows the validator's message and
	            	// ends the whole dialog with null instead of letting the user retry; it runs
	            	// before the empty-name test below.
	            	FilePathValidator filepathValidator = new FilePathValidator();
	            	str = filepathValidator.validate(outputFile.getParentFile(), fileName);            	

            		if( str != null )
            		{
            			warningMessage( frame, str );
        	            finished = true;
            			outputFile = null;
            			break;
            		}
            	}
            	
                // Unlike save_old, this method does not trim the name, so a name made of spaces
                // passes this test.
                if (nLen == 0)
                {
                    // no file name in filename field
                    str = createEmptyFilenameWarningMessage().toString();
                    warningMessage(frame, str);
                    chooser.setSelectedFile(selectedFile); // reset filename
                    finished = false;
                    continue;
                }
                else if (nPeriod == 0)
                {
                    // filename only contains the extension
                    str = createExtensionOnlyFilenameWarningMessage().toString();
                    warningMessage(frame, str);
                    finished = false;
                    continue;
                }

                FileFilter filterSelection = chooser.getFileFilter();
                if (filterSelection instanceof BoardFileFilter)
                {
                    finished = true;
                    // The format is recorded only here, once a board filter was chosen with an
                    // acceptable name.
                    saveFormat = ((BoardFileFilter) filterSelection).getFormat();
                }
                else
                {
                    warningMessage(frame, AkuMessages.msg(-8));
                }
	        }
        }
        
        return outputFile;
    }
    
    /** The format of the filter chosen in the last save dialog; null for all board files. */
    public BoardFormat getSaveFormat()
    {
        return saveFormat;
    }

    private StringBuilder createEmptyFilenameWarningMessage()
    {
        StringBuilder message = new StringBuilder("Filename may not be empty.");
        message.append(nl);
        message.append(nl);
        message.append("Please enter a valid file name or press Cancel.");
        return message;
    }

    private StringBuilder createExtensionOnlyFilenameWarningMessage()
    {
        StringBuilder message = new StringBuilder(
        		"Filename may not contain only a file type extension.");
        message.append(nl);
        message.append(nl);
        message.append("Please enter a valid file name or press Cancel.");

        return message;
    }

    
    /**
     * Only the name of selectedFile is kept, so the dialog opens in defaultDirectory rather than
     * in the file's own folder.
     */
    private JFileChooser createSavedBoardChooser(File selectedFile, 
    		File defaultDirectory, 
    		BoardFileFilter currentFilter,
    		Vector<BoardFileFilter> boardFileFilters, Dimension preferredSize) {
    
        JFileChooser chooser = new JFileChooser(defaultDirectory);

        Aku.log.fine("Using saveSwing/JFileChooser to save file. init file ="+ selectedFile + " init directory="+ defaultDirectory);
        
        if (selectedFile != null) {
            chooser.setSelectedFile(new File(selectedFile.getName()));
        }

        // Hiding accept-all means every filter the user can pick comes from boardFileFilters or
        // currentFilter.
        chooser.setAcceptAllFileFilterUsed(false);

        for (BoardFileFilter filter : boardFileFilters) {
            chooser.addChoosableFileFilter(filter);
        }
        
        chooser.setFileFilter(currentFilter);

        chooser.setPreferredSize(preferredSize);

        return chooser;
    }

    
    
    /**
     * The removal loop runs over the array returned before any filter is removed; addFilters then
     * restores the set and selects the board filter again.
     */
    private void updateFilters()
    {
        // remove all filters
        for (FileFilter fileFilter : fileChooser.getChoosableFileFilters())
        {
            fileChooser.removeChoosableFileFilter(fileFilter);
        }
        // add the filters again
        addFilters();
    }

    private void addFilters()
    {
        // The board filter is always present and becomes the selected one; the three further
        // filters appear only when Aku.enabled("4") is true.
        ExtFileFilter boardFilter = new ExtFileFilter("Board Files (*.brd, *.brx)", ExtFileFilter.BOARD_EXTS);
        fileChooser.addChoosableFileFilter(boardFilter);

        if( Aku.enabled("4"))
        {
            fileChooser.addChoosableFileFilter(new ExtFileFilter("Shape3D Files (*.s3d)", ExtFileFilter.S3D_EXT));
            fileChooser.addChoosableFileFilter(new ExtFileFilter("Shape3D X Files (*.s3dx)", ExtFileFilter.S3DX_EXT));
            fileChooser.addChoosableFileFilter(new ExtFileFilter("DSD Files (*.srf)", ExtFileFilter.SRF_EXT));
        }

        fileChooser.setFileFilter(boardFilter);
    }

    private void addPreview()
    {
        // add the curve previewer as the accessory
        fileChooser.setAccessory(new CurvePreviewer(frame, fileChooser));
    }

    private void warningMessage(JFrame frame, String str)
    {
        // Every warning in this class is shown as an error dialog titled Save As.
        JOptionPane.showMessageDialog(frame, str, "Save As", JOptionPane.ERROR_MESSAGE);
    }
}
