package hui.surf.util;

import java.io.InputStreamReader;
import java.net.URL;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class JSON {

	public static JSONObject get(String url) throws Exception {
		JSONParser parser = new JSONParser();
		JSONObject json = (JSONObject) parser.parse(new InputStreamReader(new URL(url).openStream()));
		return json;
	}
}
