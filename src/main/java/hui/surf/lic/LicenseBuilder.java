/*
 * Reads license data from a JSON file or object and hands it to License as an unauthenticated
 * SimpleLicense, so the checksum and signature in the JSON are what later validation checks.
 */
package hui.surf.lic;

import hui.surf.core.Aku;

import java.io.File;
import java.io.FileReader;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class LicenseBuilder {

    /**
     * Returns null and logs on any failure: unreadable file, bad JSON, a top-level value that is
     * not an object, or a failed conversion.
     */
    public static License read(File file) {
        License license = null;
        try {
            JSONParser parser = new JSONParser();
            Object obj = parser.parse(new FileReader(file));
            JSONObject json = (JSONObject) obj;
            license = parse(json);
        } catch (Exception e) {
            Aku.log.severe(e.getMessage());
        }
        return license;
    }

    /**
     * Missing keys leave fields null; a present value that is not a string makes the cast throw.
     */
    public static License parse(JSONObject json) {
        SimpleLicense sr = new SimpleLicense();

        sr.name = (String)json.get("name");
        sr.plan = (String)json.get("plan");
        sr.username = (String)json.get("username");
        sr.features = (String)json.get("features");
        sr.system = (String)json.get("system");
        sr.machine = (String)json.get("machine");
        sr.checksum = (String)json.get("checksum");
        sr.signature = (String)json.get("signature");
        sr.activatedAt = (String)json.get("activated_at");
        sr.expiresAt = (String)json.get("expires_at");

        return License.parse(sr);
    }

}
