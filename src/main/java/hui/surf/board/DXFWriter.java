/*
 * Writes the top cut path of a machine writer as an ASCII DXF file <baseFilename>.dxf: one 3D POLYLINE
 * in the ENTITIES section, one VERTEX per writeVertex. writeTailAndClose ends the file; later calls do
 * nothing.
 */
package hui.surf.board;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class DXFWriter {

	private PrintWriter out;

	public DXFWriter(String baseFilename) throws IOException {
		out = new PrintWriter(new BufferedWriter(new FileWriter(baseFilename + ".dxf")));
	}

	private void group(int code, Object value) {
		out.print(code);
		out.print("\r\n");
		out.print(value);
		out.print("\r\n");
	}

	public void writeHeader() {
		group(0, "SECTION");
		group(2, "ENTITIES");
		group(0, "POLYLINE");
		group(8, "0");
		group(66, 1);
		group(70, 8); // 3D polyline
	}

	public void writeVertex(double x, double y, double z) throws IOException {
		if (out == null)
			throw new IOException("DXF file already closed");
		group(0, "VERTEX");
		group(8, "0");
		group(10, x);
		group(20, y);
		group(30, z);
		group(70, 32); // 3D polyline vertex
		if (out.checkError())
			throw new IOException("Error writing DXF file");
	}

	public void writeTailAndClose() {
		if (out == null)
			return;
		group(0, "SEQEND");
		group(0, "ENDSEC");
		group(0, "EOF");
		out.close();
		out = null;
	}
}
