/*
 * Downloads a URL and parses its body as one JSON object; the reader always closes, and network,
 * parse or cast errors propagate.
 */
package hui.surf.util;

import java.io.InputStreamReader;
import java.net.URL;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class JSON {

	public static JSONObject get(String url) throws Exception {
		JSONParser parser = new JSONParser();
		try (InputStreamReader reader = new InputStreamReader(new URL(url).openStream())) {
			JSONObject json = (JSONObject) parser.parse(reader);
			return json;
		}
	}
}
