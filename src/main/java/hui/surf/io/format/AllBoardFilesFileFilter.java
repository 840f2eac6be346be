/*
 * Accepts every file, as the catch-all first entry of the save filters; the format argument is
 * ignored.
 */
package hui.surf.io.format;

import java.io.File;
import java.io.FilenameFilter;

/** Support for all board formats.
 *
 */
public class AllBoardFilesFileFilter extends BoardFileFilter implements FilenameFilter {

	public AllBoardFilesFileFilter(BoardFormat format) {}
	public AllBoardFilesFileFilter() {}

	public boolean accept(File file) {
		return true;
	}

}
