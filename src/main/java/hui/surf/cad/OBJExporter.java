/*
 * Writes a mesh to a Wavefront OBJ text file: a header comment naming the units, one v line per
 * vertex, optional vn lines, then faces. The superclass supplies the vertex list and a flat index
 * list that is read four at a time as quads. Each quad is written as one four-corner face or split
 * into two triangles. Normals follow the vertex order, so a face corner can point at both by the
 * same 1-based index.
 */
package hui.surf.cad;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Export as OBJ.
 */
public class OBJExporter extends TriangleExporter {
  
  private boolean vertexNormals;
  private boolean asQuads;
  private ExportUnit units;
    
  public OBJExporter(boolean vertexNormals, boolean asQuads, boolean fixWinding, ExportUnit unit, double verticalAxis) {
    super(unit, fixWinding, verticalAxis);
    this.vertexNormals = vertexNormals;
    this.asQuads = asQuads;
  }
  
  @Override
  protected void writeGeometry(File file, ArrayList<Vertex> verts, ArrayList<Integer> inds) throws IOException {
    DecimalFormat floatFormat = getFloatFormat();
    BufferedWriter writer = openBufferedWriter(file);
    try {
    
    // write some text comments
    writer.write("# Made with AkuShaper\n#\n");
    writer.write("# units are in " + getUnits().toString() + "\n\n");

    // write vertices
    for (int i = 0; i < verts.size(); i++) {
      Vertex vert = verts.get(i);
      writer.write("v " + 
          floatFormat.format(vert.pos.x()) + " " + 
          floatFormat.format(vert.pos.y()) + " " + 
          floatFormat.format(vert.pos.z()) + "\n");
    }
    writer.write("\n");
    
    // write normals
    if (vertexNormals){
      for (int i = 0; i < verts.size(); i++) {
        Vertex vert = verts.get(i);
        writer.write("vn " + 
            floatFormat.format(vert.norm.x()) + " " + 
            floatFormat.format(vert.norm.y()) + " " + 
            floatFormat.format(vert.norm.z()) + "\n");
      }
      writer.write("\n");
    }
    
    // write faces; indices come in groups of four, OBJ indices are 1-based
    if (asQuads){
      // The index count must be a multiple of four; a leftover group of one to three indices makes
      // get throw IndexOutOfBoundsException.
      for (int i = 0; i < inds.size(); i += 4) {
        int aBase1 = inds.get(i + 0)+1;
        int aBase2 = inds.get(i + 1)+1;
        int aBase3 = inds.get(i + 2)+1;
        int aBase4 = inds.get(i + 3)+1;
        writer.write("f");
        writer.write(" " + ref(aBase1));
        writer.write(" " + ref(aBase2));
        writer.write(" " + ref(aBase3));
        writer.write(" " + ref(aBase4));
        writer.write("\n");
      }
    } else {
      // split each quad into two triangles
      for (int i = 0; i < inds.size(); i += 4) {
        int aBase1 = inds.get(i + 0)+1;
        int aBase2 = inds.get(i + 1)+1;
        int aBase3 = inds.get(i + 2)+1;
        int aBase4 = inds.get(i + 3)+1;
        writer.write("f");
        writer.write(" " + ref(aBase1));
        writer.write(" " + ref(aBase2));
        writer.write(" " + ref(aBase3));
        writer.write("\n");
        writer.write("f");
        writer.write(" " + ref(aBase3));
        writer.write(" " + ref(aBase4));
        writer.write(" " + ref(aBase1));
        writer.write("\n");
      }
    }
    } finally {
      // Closing in finally releases the file even when a write fails partway.
      writer.close();
    }
  }

  private String ref(int i) {
    // With normals, corner 5 becomes 5//5, meaning vertex 5 and normal 5 with no texture index.
    return vertexNormals ? i + "//" + i : Integer.toString(i);
  }
  
}
