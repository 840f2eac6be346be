/*
 * Turns a JSON reply into an activation result: an "error" string marks failure and becomes the
 * message, otherwise the object is built into a License.
 */
package hui.surf.lic;

import hui.surf.util.JSON;

import org.json.simple.JSONObject;

public class ActivationAttempt {

    /* fields */
    public License license = null;
    public boolean success = false;
    public String message = "";

    /* methods */
    public void fetch(String response) throws Exception {
        JSONObject json = JSON.get(response);
        String error = (String) json.get("error");
        // Any reply without an "error" key counts as success, even if the License built from it
        // has null fields.
        if (error == null) {
            license = LicenseBuilder.parse(json);
            success = true;
        } else {
            success = false;
            message = error;
        }
    }

}
