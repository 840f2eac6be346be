/*
 * Builds upgrade listeners, with or without the user's current plan named in the message.
 */
package hui.surf.lic;

import java.awt.event.ActionListener;

public class LicensePlanManager {
    
    public static ActionListener getUpgradeListener(LicensePlan plan, String msgSrc) {
        return new LicensePlanUpgradeActionListener(plan, msgSrc);
    }
    
    public static ActionListener getUpgradeListener(String msgSrc) {
        return new LicensePlanUpgradeActionListener(msgSrc);
    }
}
