/*
 * Base class for the board JSON encoders, supplying a no-argument constructor and a static helper
 * that prints a JSON object's entries to a stream.
 */
package hui.surf.board.util;

import java.io.PrintStream;
import java.util.TreeSet;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Base for JSON encoding/decoding of board shapes.
 */
public class BoardJSONEncoderDecoder{

	public BoardJSONEncoderDecoder() {
		super();
	}

	/** Prints each key and value of obj, sorted by key. */
	public static void simplePrinter(JSONObject obj, PrintStream stream){
		// Copying the keys into a TreeSet prints them in String order, whatever order the map
		// holds. Keys must be non-null Strings for the TreeSet and the loop variable.
		TreeSet<String> treeSet = new TreeSet<>(obj.keySet());
		Object val;
		for (String key: treeSet){
			val = obj.get(key);
			if (val instanceof JSONArray){
				JSONArray arr = (JSONArray)val;
				stream.println(key + " : " + arr);
			}
			else{
				stream.println(key + " : " + val);
			}
		}
		// Flushes once, after all entries are printed.
		stream.flush();
	}
}
