/*
 * Writes a quad mesh to an STL file, as text or in the binary layout, chosen by the flag given at
 * construction. The base class builds the vertex list and a flat index list of four indices per
 * quad, then calls writeGeometry. Both writers split each quad (a, b, c, d) into the triangles (a,
 * b, c) and (c, d, a). Both triangles get the facet normal computed from the positions a, b and c,
 * so the normals stored on the vertices are not read here.
 */
package hui.surf.cad;

import ext.gleem.linalg.Vec3d;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class STLExporter extends TriangleExporter
{
	/**
	 * Set only at construction; selects the writer used by writeGeometry.
	 */
	private boolean isBinary = false;

	public boolean getIsBinary()
	{
		return isBinary;
	}
	
	public STLExporter(boolean isBinary, ExportUnit units, boolean yIsUp, double quality)
	{
		super(units, yIsUp, quality);
		this.isBinary = isBinary;
	}	
	
	protected void writeGeometry( File file, ArrayList<Vertex> vertices, ArrayList<Integer> indices ) throws IOException
	{
		if (isBinary)
			this.writeBinary( file, vertices, indices);
		else
			this.writeAscii( file, vertices, indices);
	}

	private void writeAscii(File file, ArrayList<Vertex> vertices, ArrayList<Integer> indices) throws IOException 
	{
		DecimalFormat formater = this.getFloatFormat();

		BufferedWriter out = this.openBufferedWriter(file);
		try {
		String str;
		String solidName = "ourCoolSolid";
		str = "solid " + solidName + "\n";
		out.write(str);

		// Steps four indices at a time, one quad per pass, writing two facets; with no quads the
		// output is only the header and footer lines.
		for (int i = 0; i < indices.size(); i = i + 4) 
		{
			Vec3d x0 = vertices.get(indices.get(i + 0)).pos;
			Vec3d x1 = vertices.get(indices.get(i + 1)).pos;
			Vec3d x2 = vertices.get(indices.get(i + 2)).pos;
			Vec3d x3 = vertices.get(indices.get(i + 3)).pos;
			// One normal serves both triangles, so the second facet of a non-planar quad gets the
			// first triangle's normal.
			Vec3d n = this.calcNormal(x0, x1, x2);
			str = "facet normal " + formater.format(n.x())
					+ " " + formater.format(n.y())
					+ " " + formater.format(n.z()) + "\n";
			out.write(str);

			str = "\touter loop\n";
			out.write(str);

			str = "\t\tvertex " + formater.format(x0.x())
					+ " " + formater.format(x0.y())
					+ " " + formater.format(x0.z()) + "\n";
			out.write(str);
			str = "\t\tvertex " + formater.format(x1.x())
					+ " " + formater.format(x1.y())
					+ " " + formater.format(x1.z()) + "\n";
			out.write(str);
			str = "\t\tvertex " + formater.format(x2.x())
					+ " " + formater.format(x2.y())
					+ " " + formater.format(x2.z()) + "\n";
			out.write(str);
			str = "\tendloop\n";
			out.write(str);

			str = "endfacet\n";
			out.write(str);

			// The second triangle (x2, x3, x0) keeps the same winding direction as the first, so
			// both face the same side.
			str = "facet normal " + formater.format(n.x())
					+ " " + formater.format(n.y()) + " " + formater.format(n.z()) + "\n";
			out.write(str);
			str = "\touter loop\n";
			out.write(str);

			str = "\t\tvertex " + formater.format(x2.x()) + " " + formater.format(x2.y())
					+ " " + formater.format(x2.z()) + "\n";
			out.write(str);
			str = "\t\tvertex " +formater.format(x3.x()) + " " + formater.format(x3.y())
					+ " " + formater.format(x3.z()) + "\n";
			out.write(str);
			str = "\t\tvertex " + formater.format(x0.x()) + " " + formater.format(x0.y())
					+ " " + formater.format(x0.z()) + "\n";
			out.write(str);
			str = "\tendloop\n";
			out.write(str);

			str = "endfacet\n";
			out.write(str);
		}
		str = "endsolid " + solidName + "\n";
		out.write(str);

		} finally {
		// cerrar el archivo de escritura
		out.close();
		}
	}

	private void writeBinary(File file, ArrayList<Vertex> vertices, ArrayList<Integer> indices) throws IOException
	{
		// Two triangles per quad: 8 indices give 4 triangles.
		int triangleCount = 2 * (indices.size() / 4);
		// An 80-byte header, a 4-byte count, then 50 bytes per triangle (twelve 4-byte floats plus
		// a 2-byte attribute); 4 triangles need 84 + 200 = 284 bytes, all held in memory before
		// writing.
		ByteBuffer buffer = ByteBuffer.allocate(80 + 4 + 50 * triangleCount);
		// Binary STL stores its count and floats little-endian, while a ByteBuffer defaults to
		// big-endian.
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		
		for (int i = 0; i < 80; i++)
			buffer.put( (byte) 0);

		buffer.putInt( triangleCount);

		for (int i = 0, s = indices.size(); i < s; i = i + 4) 
		{
			Vec3d x0 = vertices.get(indices.get(i + 0)).pos;
			Vec3d x1 = vertices.get(indices.get(i + 1)).pos;
			Vec3d x2 = vertices.get(indices.get(i + 2)).pos;
			Vec3d x3 = vertices.get(indices.get(i + 3)).pos;
			Vec3d n = this.calcNormal(x0, x1, x2);

			// Coordinates are narrowed from double to float because the binary format stores
			// single precision.
			buffer.putFloat( (float) n.x());
			buffer.putFloat( (float) n.y());
			buffer.putFloat( (float) n.z());

			buffer.putFloat( (float) x0.x());
			buffer.putFloat( (float) x0.y());
			buffer.putFloat( (float) x0.z());
			
			buffer.putFloat( (float) x1.x());
			buffer.putFloat( (float) x1.y());
			buffer.putFloat( (float) x1.z());
			
			buffer.putFloat( (float) x2.x());
			buffer.putFloat( (float) x2.y());
			buffer.putFloat( (float) x2.z());

			// Attribute byte count, written as zero.
			buffer.putShort( (short) 0);
		
			buffer.putFloat( (float) n.x());
			buffer.putFloat( (float) n.y());
			buffer.putFloat( (float) n.z());

			buffer.putFloat( (float) x2.x());
			buffer.putFloat( (float) x2.y());
			buffer.putFloat( (float) x2.z());
			
			buffer.putFloat( (float) x3.x());
			buffer.putFloat( (float) x3.y());
			buffer.putFloat( (float) x3.z());
			
			buffer.putFloat( (float) x0.x());
			buffer.putFloat( (float) x0.y());
			buffer.putFloat( (float) x0.z());

			buffer.putShort( (short) 0);
		
		}
		
		// The file is opened only after the buffer is complete, so an index error before this
		// point leaves no file written.
		BufferedOutputStream out = new BufferedOutputStream( new FileOutputStream(file));
		try {
			out.write( buffer.array());
		} finally {
			out.close();
		}
	}
	
}
