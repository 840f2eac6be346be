/*
 * Builds the PDF export save dialog: a file chooser whose accessory holds the page, color, grid
 * and output-mode settings. showSaveDialog first makes sure the board has been saved, then
 * proposes a dated file name. On approval, doExport hands the board, chosen file and settings to
 * PDFExporter, draws each enabled view and exports. ChooserClass appends the PDF extension and
 * asks before overwriting a file.
 */
package hui.surf.cad.pdf;

import hui.surf.board.BoardShape;
import hui.surf.cad.PDFExporter;
import hui.surf.core.Aku;
import hui.surf.core.AkuPrefs;
import hui.surf.editor.ShaperFrame2;
import hui.surf.io.FileTypes;
import hui.surf.io.FileTypesManager;
import hui.surf.util.ui.AkuMessages;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * PDF exporting form.
 */

public class PDFBuilderWindow
{
    private static final String EXPORT_PDF_DIALOG_TITLE = "Export PDF";
    private BoardShape board; 

    /**
     * The extension is looked up once and used both for the default name and for the suffix check
     * in ChooserClass.
     */
    private static String pdfExtension = FileTypesManager.getFormatExtension( FileTypes.PDF );

    /**
     * Each view keeps one settings page for the life of the window, so choices carry over between
     * exports.
     */
    private final PDFPage outline = new PDFPage(PDFPage.View.OUTLINE);
    private final PDFPage profile = new PDFPage(PDFPage.View.PROFILE);
    private final PDFPage slices  = new PDFPage(PDFPage.View.SLICES);
    private final PDFPage individualSlices = new PDFPage(PDFPage.View.INDV_SLICES);
    private final PDFColors colors = new PDFColors();
    private final PDFGrid   grid = new PDFGrid();
    
    private final JRadioButton asPages = new JRadioButton( "As Pages" );
    private final JRadioButton asFiles = new JRadioButton( "As Individual Files" );
    
    private JScrollPane sp;
    
    public PDFBuilderWindow() {
		initPanels();
	}    

    public void showSaveDialog( BoardShape aBoard, ShaperFrame2 frame ) {
    	
    	//
    	// Save board if no currently opened file ( Untitled )
    	//
    	if( frame.getCurrentFile() == null ) {
    		// After saveAs the method calls itself again. If there is still no current file, the
    		// prompt repeats until the user saves or picks Cancel, and Cancel returns without
    		// exporting.
    		int n = JOptionPane.showConfirmDialog( frame, 
    				"Board file must be saved before a PDF can be exported", 
    				"PDF Export", 
    				JOptionPane.OK_CANCEL_OPTION);
    		if( n == JOptionPane.OK_OPTION )
            {
    			frame.saveAs();
            }
    		if( n == JOptionPane.OK_OPTION )
            {
            	showSaveDialog(aBoard, frame);
            }
            return;
    	}

        // A new chooser is made on every call, but it reuses the single accessory scroll pane
        // built in initPanels.
        final ChooserClass chooser = new ChooserClass();
        // The board is kept in a field because doExport runs later, from the chooser's listener.
        board = aBoard ;
	    final DateFormat sdf = new SimpleDateFormat("yyMMdd");
	    final Date d = new Date();

        final  Dimension dim = new Dimension(990, 745);
        chooser.setPreferredSize(dim);
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setAcceptAllFileFilterUsed(false);
        String ext = FileTypesManager.getChooserFilter( FileTypes.PDF );
        chooser.setFileFilter( new FileNameExtensionFilter( "Adobe PDF",  ext));
        chooser.setAccessory( sp );
        chooser.setCurrentDirectory( AkuPrefs.getLastOpenDir() );
        chooser.setDialogTitle( EXPORT_PDF_DIALOG_TITLE );
        String currentFileName = frame.getCurrentFileName();
        // The regex removes only the last extension: "board.s3d" becomes "board", "a.b.c" becomes
        // "a.b", and a name with no dot stays as it is.
        String currentFileNameNoExt = currentFileName.replaceFirst( "[.][^.]+$", "" );
        
        // default file name: boardFileName_date.pdf
        String df = currentFileNameNoExt + "_" + sdf.format(d) + pdfExtension;
        chooser.setSelectedFile( new File( df )  );
       
        // The listener hears both approve and cancel, but exports only on approve. Either way it
        // hides the chooser afterwards.
        chooser.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
            	// The approve command arrives only when ChooserClass.approveSelection reaches
            	// super.approveSelection, so a refused overwrite never exports.
            	if( e.getActionCommand().equals(JFileChooser.APPROVE_SELECTION) ) {
                    try {
                        doExport( chooser.getSelectedFile() );
                    } 
                    catch (Exception e1) {
                    	Aku.trace( e1 );
                        e1.printStackTrace();
                        JOptionPane.showMessageDialog( chooser,
                                "The PDF could not be exported.\n" + e1.getMessage(),
                                EXPORT_PDF_DIALOG_TITLE,
                                JOptionPane.ERROR_MESSAGE );
                    }   
                }
                chooser.setVisible( false );
            }
        } );

        chooser.showSaveDialog( frame );
        
}
    private void initPanels() {
        final JPanel main = new JPanel();
    	main.setLayout( new BoxLayout( main, BoxLayout.Y_AXIS ) );
    	main.setBorder( new EmptyBorder( 8,8,8,8));
    	// The vertical scrollbar is always shown and horizontal scrolling is disabled, so the
    	// settings stack fits the fixed 400x400 accessory width.
    	sp = new JScrollPane( main, 
    			ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, 
    			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
    	sp.setPreferredSize( new Dimension(400,400));
    	
    	main.add( outline.getPanel() );
    	main.add( Box.createRigidArea(new Dimension(1,16)) );
    	main.add( profile.getPanel() );
    	main.add( Box.createRigidArea(new Dimension(1,16)) );
    	main.add( slices.getPanel() );
    	main.add( Box.createRigidArea(new Dimension(1,16)) );
    	main.add( individualSlices.getPanel() );
    	main.add( Box.createRigidArea(new Dimension(1,16)) );

    	main.add( colors.getPanel() );
    	main.add( Box.createRigidArea(new Dimension(1,16)) );  
    	main.add( grid.getPanel() );  
    	main.add( Box.createRigidArea(new Dimension(1,16)) );  

    	
    	// The group makes the two modes exclusive, and "As Pages" is the default. doExport passes
    	// asFiles.isSelected() on to the exporter.
    	ButtonGroup bg = new ButtonGroup();
    	bg.add( asPages );
    	bg.add( asFiles );
    	asPages.setSelected( true );
    	
    	JPanel pp = new JPanel( new GridLayout( 1,2 ) );
    	pp.add( asPages );
    	pp.add( asFiles );
    	main.add( pp );
    	main.add( Box.createRigidArea( new Dimension(1,16)) );    
    }
    
	private void doExport( File selectedFile ) 
    throws Exception
    {
		PDFExporter pdf = new PDFExporter( board, selectedFile, asFiles.isSelected(), colors, grid );

		// Pages are drawn in this fixed order, outline, profile, slices and then individual
		// slices, and only for views that are enabled.
		if( outline.isEnabled() ) {
    		pdf.drawPage( outline );
    	}
    	if( profile.isEnabled() ) {
    		pdf.drawPage(profile);
    	}
    	if( slices.isEnabled() ) {
    		pdf.drawPage(slices);
    	}
    	if(individualSlices.isEnabled())
    	{
    		pdf.drawPage(individualSlices);
    	}
    	// export runs only after every enabled page has been drawn.
    	pdf.export();
	}
	
	
	
    static class ChooserClass extends JFileChooser 
    {
		private static final long serialVersionUID = 1L;
        public ChooserClass() {
        	super();
        }      // ChooserClass()
        @Override
        public void approveSelection() {
            File f = getSelectedFile();
            if(f != null) {
                // The suffix check is case-sensitive and only appends the extension when it is
                // missing.
                if( !(f.getAbsolutePath().endsWith( pdfExtension) ) ) {
                    f = new File( f.getAbsolutePath() + pdfExtension );                    
                    setSelectedFile( f );
                }
                if(f.exists() && getDialogType() == JFileChooser.SAVE_DIALOG) {
                    // -7: "file exists" message
                    int result = JOptionPane.showConfirmDialog( this, 
                            AkuMessages.msg( -7 ),
                            "Existing file",
                            JOptionPane.YES_NO_OPTION);
                    // These are JOptionPane codes: -1 means the dialog was closed and 1 means No,
                    // and both keep the chooser open. 0 means Yes and approves the overwrite.
                    switch( result ) 
                    {
                        case -1:
                            return;
                        case 0:
                            super.approveSelection();
                            return;
                        case 1:
                            return;
                        default:
                            break;
                    }
                }
                // This is reached when the file does not exist or the dialog is not a save dialog.
                // A null selection is ignored.
                super.approveSelection();
            } // if f != null
        }      // approveSelection
        
    }      // ChooserClass
    
}    // PDFBuilderWindow
