package hui.surf.dm.ui;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel that shows the path and a visual preview of a selected board file.
 * 
 * 
 *
 */
public class FilePreviewPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	
	// components
	private JTextField mFilePathTextField = null;
	private BoardPreviewPanel mBoardPreviewPanel = null;

	// the file that we are previewing
	private File mFile = null;

	/**
	 * Default constructor.
	 */
	public FilePreviewPanel() {
		initComponents();
	}

	/**
	 * Set up the GUI components for this panel.
	 */
	private void initComponents() {

		// file path field
		mFilePathTextField = new JTextField();
		mFilePathTextField.setEditable(false);
		mFilePathTextField.setBorder(BorderFactory.createEtchedBorder());

		// board shape preview panel
		mBoardPreviewPanel = new BoardPreviewPanel();

		JPanel filePathPanel = createFilePathPanel();

		setLayout(new BorderLayout());
		add(filePathPanel, BorderLayout.NORTH);
		add(mBoardPreviewPanel, BorderLayout.CENTER);
		add(new JLabel(" "), BorderLayout.SOUTH);
	}

	/**
	 * Create the file path panel with a descriptive label 
	 * and filePathTextField.
	 * 
	 * @return file path panel.
	 */
	private JPanel createFilePathPanel() {
		JPanel outerFlow = new JPanel();
		outerFlow.setLayout(new BorderLayout());
		outerFlow.add(new JLabel("  Selected file location: "), BorderLayout.WEST);
		outerFlow.add(mFilePathTextField, BorderLayout.CENTER);
		outerFlow.add(new JLabel(" "), BorderLayout.EAST);
		return outerFlow;
	}
	
	
	/**
	 * Set the file to be previewed.
	 * 
	 * @param aFile
	 */
	public void setFile(File aFile) {
		mFile = aFile;
		mFilePathTextField.setText(aFile.getAbsolutePath());
		mBoardPreviewPanel.setBoard(aFile);
	}
	
	
	public static void main(String[] args) {
		JFrame testFrame = new JFrame();
		FilePreviewPanel fpp = new FilePreviewPanel();
		
		fpp.setFile(new File("/Users/sampleuser/Documents/boards/eagleswing/eagleswing.brd"));
		
		testFrame.add(fpp);
		testFrame.setSize(400, 400);
		testFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		testFrame.setVisible(true);

	}
}
