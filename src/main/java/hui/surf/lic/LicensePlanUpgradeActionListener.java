/*
 * Opens an upgrade dialog when an action fires, with a message built from an optional line naming
 * the current plan followed by the text AkuMessages gives for -6 and the source string.
 */
package hui.surf.lic;

import hui.surf.core.Aku;
import hui.surf.lic.ui.UpgradeDialog;
import hui.surf.util.ui.AkuMessages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class LicensePlanUpgradeActionListener implements ActionListener {
    
    String planMessage;
    String msgSrc;
    
    public static final String LINE_SEP = System.getProperty("line.separator");
    
    public LicensePlanUpgradeActionListener(String msgSrc) {
        this.msgSrc = msgSrc;
        this.planMessage = "";
    }
    
    public LicensePlanUpgradeActionListener(LicensePlan plan, String msgSrc) {
        this.msgSrc = msgSrc;
        // The two separators leave a blank line between the plan line and the following message.
        this.planMessage = "Your plan is: " + plan.toString() + LINE_SEP + LINE_SEP;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        String userMessage = planMessage == null ? "" : planMessage;
        userMessage += AkuMessages.msg(-6, msgSrc);
        Aku.openDialog(new UpgradeDialog(userMessage));
    }
}
