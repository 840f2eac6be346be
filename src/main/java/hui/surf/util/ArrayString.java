/*
 * Renders any value as text, printing arrays, including nested and primitive ones, as bracketed
 * comma-separated lists.
 */
package hui.surf.util;

import java.lang.reflect.Array;

public class ArrayString {

	/**
	 * ArrayString.toString([1,2,3]) == "[1,2,3]"
	 * ArrayString.toString([[1,1],[2,2],[3,3]]) == "[[1,1],[2,2],[3,3]]"
	 */
	public static String toString(Object o) {
		if (o == null || !o.getClass().isArray()) {
			return String.valueOf(o);
		} else {
			StringBuffer out = new StringBuffer();
			int length = Array.getLength(o);
			
			out.append('[');
			
			for (int i = 0; i < length; i++) {
				if (i > 0) {
					out.append(',');
				}

				// Recursing on each element handles nested arrays, and reflective access boxes
				// primitive elements.
				out.append(toString(Array.get(o, i)));
			}
			
			out.append(']');
			
			return out.toString();
		}
	}
}
