/*
 * Chooses a BoardFormat from the lowercased file name's ending, testing Shape3D, Shape3DX, SRF,
 * DXF and BRX in turn, and otherwise inspects the file's content through AkuFormatIdentifier. DXF
 * names yield null, so callers must handle a missing format.
 */
package hui.surf.io.format;

import hui.surf.io.FileTypes;
import hui.surf.io.FileTypesManager;

import java.io.File;

/** Identifies the file format based on the file name, falling back to the file contents.
 */
public class BoardFormatIdentifier {

	public static BoardFormat identify(File file) {

		String name = file.getName().toLowerCase();
		BoardFormat format;
		// use file name first, then try content
		if (name.endsWith(FileTypesManager.getFormatExtension(FileTypes.SHAPE3D))) {
			format = new Shape3DBoardFormat();
		} else if (name.endsWith(FileTypesManager.getFormatExtension(FileTypes.SHAPE3DX))) {
			format = new Shape3DXBoardFormat();
		} else if (name.endsWith(FileTypesManager.getFormatExtension(FileTypes.SRF))) {
			// SRF names map to DSDBoardFormat.
			format = new DSDBoardFormat();
		} else if (name.endsWith(FileTypesManager.getFormatExtension(FileTypes.DXF))) {
			// DXF has no board format
			format = null;
		} else if (name.endsWith(FileTypesManager.getFormatExtension(FileTypes.AKUBRX))) {
			format = new BRXBoardFormat();
		} else {
			// try Aku formats - BRD, XML
			format = AkuFormatIdentifier.identify(file);
		}
		return format;
	}
}
