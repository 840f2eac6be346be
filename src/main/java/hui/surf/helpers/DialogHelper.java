/*
 * Centers a dialog over the main application frame, then shows it.
 */
package hui.surf.helpers;

import hui.surf.core.Aku;

import javax.swing.JDialog;

public class DialogHelper
{
    public static void show(JDialog dialog)
    {
        dialog.setLocationRelativeTo(Aku.frame);
        dialog.setVisible(true);
    }
}
