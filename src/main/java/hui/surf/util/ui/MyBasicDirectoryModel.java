/*
 * Directory listing model for a file chooser that can sort entries newest first by modification
 * time. With the flag off, which is the default, it uses the standard sort. The flag is set from
 * the chooser UI's checkbox and takes effect on the next rescan.
 */
package hui.surf.util.ui;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.plaf.basic.BasicDirectoryModel;

public class MyBasicDirectoryModel extends BasicDirectoryModel {

	private boolean sortByDate = false;

	public MyBasicDirectoryModel(JFileChooser filechooser) {
		super(filechooser);
	}

	public boolean lt(File a, File b) {
		// Returns true when a's lower-cased name sorts after b's, so "b.txt" against "A.txt" gives
		// true.
		String as = a.getName().toLowerCase();
		String bs = b.getName().toLowerCase();
		return as.compareTo(bs) > 0;
	}

	public void setSortByDate(boolean b) {
		sortByDate = b;
	}

	protected void sort(Vector filevector) {
		// check if setting flag is set
		if (!sortByDate) {
			super.sort(filevector);
			return;
		}
		// newest first
		Collections.sort(filevector, new Comparator() {
			public int compare(Object o1, Object o2) {
				File f1 = (File) o1;
				File f2 = (File) o2;
				// Mapping the sign of the long difference to -1, 0 or 1 avoids casting it to int.
				// The older file gets a positive result and so sorts later.
				long diff = f1.lastModified() - f2.lastModified();
				if (diff == 0) {
					return 0;
				} else if (diff < 0) {
					return 1;
				} else {
					return -1;
				}
			}

			public boolean equals(Object o1, Object o2) {
				return compare(o1, o2) == 0;
			}
		});
	}
}
