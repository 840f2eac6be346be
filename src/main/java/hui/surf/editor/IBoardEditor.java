/*
 * Declares what a board editor offers the rest of the program: access to the current BoardShape;
 * opening new or existing board files, optionally with a text argument; saving and save-as;
 * tracking the current file and whether it is modified; printing to PDF or sending G-code files to
 * a printer; and reaching its change support and Shaper.
 */
package hui.surf.editor;

import hui.surf.board.BoardShape;
import hui.surf.board.ChangeSupport;
import hui.surf.io.BoardFile;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * An interface on a BoardEditor.
 * 
 */
public interface IBoardEditor {

	public BoardShape getBoard();

	public void openNewBoard();

	public boolean openNewBoard(File file);

	public boolean openNewBoard(File boardFile, String text);

	public boolean open(File boardFile);

	public boolean open(File boardFile, String text);

	public void bringToFront();

	public boolean save();

	public boolean saveAs() throws IOException;

	public boolean isModified();

	public File getCurrentFile();

	public String getCurrentFileName();

	public void setCurrentFile(BoardFile boardFile);

	public void setCurrentFile(File file);

	public void printToPDFFile(BoardShape board, String fileName);

	public void printToPDFFile(BoardShape board, File file);

	public ChangeSupport getChangeSupport();

	public Shaper getShaper();

	public void printToPrinter(List<File> gcodes);

	public boolean isMachineVersion();

}
