/*
 * Opens the 3D export window for the board currently in the given shaper frame, first reporting
 * when there is no board to export. When the board came from a file, the window's output path is
 * set to that file's absolute path without its extension.
 */
package hui.surf.cad;

import hui.surf.board.BoardShape;
import hui.surf.cad.ui.ExportWindow;
import hui.surf.core.Aku;
import hui.surf.editor.ShaperFrame2;
import hui.surf.io.BoardFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class Board3DExportActionListener implements ActionListener {

    ExportWindow exportWindow;
    BoardFile currentBoardFile;
    BoardShape boardShape;
    ShaperFrame2 sf;

    public Board3DExportActionListener(ShaperFrame2 sf,
            ExportWindow exportWindow) {
        this.sf = sf;
        this.exportWindow = exportWindow;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        boardShape = sf.getBoard();
        currentBoardFile = sf.getCurrentBoardFile();

        // Board and file are read fresh on every action, so the window always reflects the frame's
        // current board.
        if (boardShape == null) {
            Aku.notifyNoBaordToExport();
        } else {
            if (currentBoardFile != null) {
                String path = currentBoardFile.getFile().getAbsolutePath();
                // Strips the last extension, so "/boards/fish.s3d" becomes "/boards/fish". When no
                // board file exists, the window keeps whatever path it already had.
                path = path.replaceFirst("[.][^.]+$", "");
                exportWindow.setOutputPath(path);
            }

            // The window is refreshed before it is shown, so it never appears with stale contents.
            exportWindow.update();
            exportWindow.setVisible(true);
        }
    }
}
