/*
 * Tells the XML format from BRD by whether the file's first line contains an XML declaration,
 * using BRD when the file is missing or cannot be read.
 */
package hui.surf.io.format;

import hui.surf.core.Aku;

import java.io.File;
import java.util.Scanner;

/** Identifies the file format for the Akubird BRD or XML files
 * based on file contents.
 */
public class AkuFormatIdentifier {

	public static BoardFormat identify(File file) {

		if (!file.exists()) {
			return new BRDBoardFormat();
		}
		BoardFormat format;
		try (Scanner scanner = new Scanner(file)) {
			String line = scanner.nextLine();
			if (line.contains("<?xml")) {
				format = new XMLBoardFormat();
			} else {
				format = new BRDBoardFormat();
			}
			scanner.close();
		} catch (Exception e) {
			Aku.log.warning("Unable to identify file format of board file:"+file);
			format = new BRDBoardFormat();
		}
		return format;
	}
}
