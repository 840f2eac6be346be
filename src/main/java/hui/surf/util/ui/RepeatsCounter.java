/*
 * Tallies runs of identical consecutive lines in a fixed text file into a map from run length to
 * number of runs, then logs the pairs as "length,count" in ascending length.
 */
package hui.surf.util.ui;

import hui.surf.core.Aku;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepeatsCounter {

	/**
	 * Static and never cleared, so reading a second file adds to the counts from the first.
	 */
	static Map<Integer, Integer> map = new HashMap<Integer, Integer>();

	// Counts how often each run length of identical consecutive lines occurs.
	private static void setMap(File file) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
		String line, nextLine;
		line = reader.readLine();
		int count = 1;
		// Each pass compares the held line with the next; a mismatch or end of file closes the
		// run, so lines a, a, b give {2=1, 1=1}, while an empty file leaves the map untouched.
		while (line != null) {
			nextLine = reader.readLine();

			if (nextLine == null || !line.equals(nextLine)) {
				if (map.get(count) == null) {
					map.put(count, 0);
				}

				map.put(count, 1 + map.get(count));

				if (nextLine == null) {
					// Returning inside the try still runs the finally block, so the reader is
					// closed.
					return;
				} else {
					count = 1;
					line = nextLine;
					continue;
				}
			}
			count++;
		}
		} finally {
			reader.close();
		}
	}

	public static void main(String[] args) throws IOException {
		setMap(new File("/tmp/lines.txt"));
		List<Integer> keys = new ArrayList<Integer>(map.keySet());
		Collections.sort(keys);
		for (int i: keys) {
			Aku.log.info("" + i + "," + map.get(i));
		}
	}

}
