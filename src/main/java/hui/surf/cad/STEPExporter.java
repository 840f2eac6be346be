/*
 * Writes a board shape as an ISO 10303-21 (STEP) text file. export opens the writer and writes the
 * header section. It then writes the shared DATA entities: placements, centimetre and angle units,
 * the geometric context and one root shape representation. Next it appends wireframe curve sets
 * for the outline, the top and bottom profiles and the slices, as chosen in the constructor. It
 * ends with product entities that attach the root representation to a product. Every entity goes
 * through writeEntity, which numbers it from one counter, so children are written first and
 * referenced by the number it returns.
 */
package hui.surf.cad;

import hui.surf.board.BoardIO;
import hui.surf.board.BoardShape;
import hui.surf.board.geom.BadContourException;
import hui.surf.board.geom.CurveFitter;
import hui.surf.board.geom.Slice;
import hui.surf.core.Aku;
import hui.surf.geom.CurvePoint;
import hui.surf.geom.ICurve;

import java.awt.geom.Point2D;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

/**
 * An exporter writing a board shape into a STEP file.
 */
public class STEPExporter extends CADExporter {

    /**
     * Reset to 10 by writeHeader, so every run numbers its DATA entities from #10 onward.
     */
    private int nextEntity = 10;        // number of the next entity to write
    private boolean exportOutline;      // true if we should export bounding planform curve
    private boolean exportProfile;      // true if we should export top and bottom profiles
    private boolean exportSlices;       // true if we should export slices
    private boolean exportAssembly;     // true if we should export the board as a surface built from the slices
    private boolean yIsUp;              // true if Y axis should be swapped with Z
    private String desc;                // a description of the board to include in the file

    // Temporary variables used during a single export run
    private BoardShape board;
    /**
     * Set by export for each run; every write in the class goes through it, so it must be open
     * before writeHeader is called.
     */
    private BufferedWriter out;
    /**
     * Not reset between runs, so a second export on the same instance continues the curve_set and
     * wireframe_rep numbering from the first.
     */
    private int nextCurveSet = 1;
    /**
     * shapeRep, contextOfItems and zxPlane stay -1 until writeHeader fills them; geometry written
     * before the header would reference #-1.
     */
    private int shapeRep = -1;
    private int contextOfItems = -1;
    private int zxPlane = -1;

    /**
     * Entity keywords that writeEntity writes verbatim in front of the parenthesised attribute
     * list.
     */
    private static final String SHELL_BASED_SURFACE_MODEL = "SHELL_BASED_SURFACE_MODEL";
    private static final String CLOSED_SHELL = "CLOSED_SHELL";
    private static final String MANIFOLD_SURFACE_SHAPE_REPRESENTATION = "MANIFOLD_SURFACE_SHAPE_REPRESENTATION";
    private static final String ADVANCED_FACE = "ADVANCED_FACE";
    private static final String FACE_OUTER_BOUND = "FACE_OUTER_BOUND";
    private static final String EDGE_LOOP = "EDGE_LOOP";
    private static final String ORIENTED_EDGE = "ORIENTED_EDGE";
    private static final String EDGE_CURVE = "EDGE_CURVE";
    private static final String B_SPLINE_SURFACE_WITH_KNOTS = "B_SPLINE_SURFACE_WITH_KNOTS";
    private static final String VERTEX_POINT = "VERTEX_POINT";
    private static final String PLANE_ANGLE_MEASURE_WITH_UNIT = "PLANE_ANGLE_MEASURE_WITH_UNIT";
    private static final String APPLICATION_PROTOCOL_DEFINITION = "APPLICATION_PROTOCOL_DEFINITION";
    private static final String PRODUCT_RELATED_PRODUCT_CATEGORY = "PRODUCT_RELATED_PRODUCT_CATEGORY";
    private static final String PRODUCT_DEFINITION_CONTEXT = "PRODUCT_DEFINITION_CONTEXT";
    private static final String APPLICATION_CONTEXT = "APPLICATION_CONTEXT";
    private static final String PRODUCT_CONTEXT = "PRODUCT_CONTEXT";
    private static final String PRODUCT = "PRODUCT";
    private static final String PRODUCT_DEFINITION_FORMATION_WITH_SPECIFIED_SOURCE = "PRODUCT_DEFINITION_FORMATION_WITH_SPECIFIED_SOURCE";
    private static final String PRODUCT_DEFINITION = "PRODUCT_DEFINITION";
    private static final String PRODUCT_DEFINITION_SHAPE = "PRODUCT_DEFINITION_SHAPE";
    private static final String SHAPE_DEFINITION_REPRESENTATION = "SHAPE_DEFINITION_REPRESENTATION";
    private static final String PRESENTATION_LAYER_ASSIGNMENT = "PRESENTATION_LAYER_ASSIGNMENT";
    private static final String GEOMETRICALLY_BOUNDED_WIREFRAME_SHAPE_REPRESENTATION = "GEOMETRICALLY_BOUNDED_WIREFRAME_SHAPE_REPRESENTATION";
    private static final String SHAPE_REPRESENTATION_RELATIONSHIP = "SHAPE_REPRESENTATION_RELATIONSHIP";
    private static final String B_SPLINE_CURVE_WITH_KNOTS = "B_SPLINE_CURVE_WITH_KNOTS";
    private static final String GEOMETRIC_CURVE_SET = "GEOMETRIC_CURVE_SET";
    private static final String UNCERTAINTY_MEASURE_WITH_UNIT = "UNCERTAINTY_MEASURE_WITH_UNIT";
    private static final String SHAPE_REPRESENTATION = "SHAPE_REPRESENTATION";
    private static final String DIMENSIONAL_EXPONENTS = "DIMENSIONAL_EXPONENTS";
    private static final String CARTESIAN_POINT = "CARTESIAN_POINT";
    private static final String DIRECTION = "DIRECTION";
    private static final String AXIS2_PLACEMENT_3D = "AXIS2_PLACEMENT_3D";


    /**
     * Creates new STEP exporter instance.
     *
     * @param exportOutline   true if you wish to export the planform outline
     * @param exportProfile   should we export top and bottom profiles
     * @param exportSlices    should we export crossing slices
     * @param exportAssembly  should we export the board as a surface built from the slices
     * @param yIsUp           true if Y should be used as up-vector
     * @param desc            a description of the board to include in the file
     */
    public STEPExporter(boolean exportOutline, boolean exportProfile, boolean exportSlices, boolean exportAssembly, boolean yIsUp, String desc) {
        this.exportOutline = exportOutline;
        this.exportProfile = exportProfile;
        this.exportSlices = exportSlices;
        this.exportAssembly = exportAssembly;
        this.yIsUp = yIsUp;
        this.desc = desc;
    }


    /**
     * Exports and converts the shape and writes it into the file.
     *
     * @param shape  the shape to export
     * @param file   the file to export into
     * @throws IOException  if something goes wrong with the file
     */
    @Override
    public void export(BoardShape shape, File file) throws IOException, BadContourException {
        // The board is kept only for this run, and the writer opened next is the target of every
        // entity written below.
        board = shape;
        out = openBufferedWriter(file);
        try {

        // The header also restarts entity numbering and creates the shared context, so it must
        // come before the parts that reference it.
        writeHeader(file.getName());
        List sliceSurfaces = new ArrayList();
        // Each enabled part adds its own curve set and wireframe representation tied to the same
        // root representation, so any mix of flags yields one document.
        if (exportOutline)
            exportOutline(shape);
        if (exportProfile)
            exportProfile(shape);
        if (exportSlices)
            exportSlices(shape);
        // The footer links the root representation to a product; closing the writer flushes the
        // buffered text.
        writeFooter();
        } finally {
            out.close();
        }
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Other methods.
    //
    //////////////////////////////////////////////////////////////////////////

    private void writeHeader(String fileName) throws IOException {
        // replace apostrophes in the description, they would end the STEP string
        StringBuffer desc2 = new StringBuffer(desc);
        // A null description fails at the StringBuffer constructor above. Each quote becomes a
        // space, e.g. it's becomes it s.
        for (int i = 0; i < desc2.length(); i++)
            if (desc2.charAt(i) == '\'')
                desc2.setCharAt(i, ' ');
        // The cleaned text replaces the field, so a later run on this instance starts from it.
        desc = desc2.toString();

        // FILE_DESCRIPTION takes a list of strings, hence the quoted value wrapped in parentheses,
        // e.g. hello becomes ('hello').
        String descS = "'" + desc + "'";
        descS = "(" + descS + ")";
        String creationDate = "'" + ISO8601() + "'";

        // The exchange structure opens with this keyword, then holds a HEADER and a DATA section,
        // each closed by ENDSEC.
        out.write("ISO-10303-21;\n");

        out.write("HEADER;\n");
        out.write("/* Generated by Aku Shaper\n");
        out.write(" * (www.shaper-tools.example)\n");
        out.write(" */\n");
        out.write("/* OPTION: using custom schema-name function */\n\n");

        out.write("FILE_DESCRIPTION(\n");
        out.write("/* description */ " + descS + ",\n");
        out.write("/* implementation_level */ '2;1');\n\n");

        out.write("FILE_NAME(\n");
        out.write("/* name */ '" + fileName.replace("'", "''") + "',\n");
        out.write("/* time_stamp */ " + creationDate + ",\n");
        out.write("/* author */ (''),\n");
        out.write("/* organization */ (''),\n");
        out.write("/* preprocessor_version */ 'ST-DEVELOPER v15',\n");
        out.write("/* originating_system */ '',\n");
        out.write("/* authorisation */ '');\n\n");

        // The declared schema tells readers which entity set to check the DATA section against.
        out.write("FILE_SCHEMA (('AUTOMOTIVE_DESIGN'));\n");
        out.write("ENDSEC;\n\n");
        // Numbering restarts here for every run, so the first DATA entity is always #10.
        nextEntity = 10;

        // write actual data header
        out.write("DATA;\n");

        // All-zero exponents mark a dimensionless quantity; the degree unit below refers to it.
        int id_DIMENSIONAL_EXPONENTS_1 = writeEntity(DIMENSIONAL_EXPONENTS, new String[]{"0.", "0.", "0.", "0.", "0.", "0.", "0."});
        // Two identical placements are built from separate entities: the origin, a Z axis of
        // (0,0,1) and an X reference direction of (1,0,0).
        int id_DIRECTION_1 = writeEntity(DIRECTION, new String[]{"''", "(1.,0.,0.)"});
        int id_DIRECTION_2 = writeEntity(DIRECTION, new String[]{"''", "(0.,0.,1.)"});
        int id_POINT_1 = writeEntity(CARTESIAN_POINT, new String[]{"''", "(0.,0.,0.)"});
        int id_DIRECTION_3 = writeEntity(DIRECTION, new String[]{"''", "(1.,0.,0.)"});
        int id_DIRECTION_4 = writeEntity(DIRECTION, new String[]{"''", "(0.,0.,1.)"});
        int id_POINT_2 = writeEntity(CARTESIAN_POINT, new String[]{"''", "(0.,0.,0.)"});

        // AXIS2_PLACEMENT_3D takes a name, a location, an axis and a reference direction in that
        // order. zxPlane is kept because every wireframe and shell representation lists it beside
        // its items.
        zxPlane = writeEntity(AXIS2_PLACEMENT_3D, new String[]{"'', #" + id_POINT_1 + ",#" + id_DIRECTION_2 + ",#" + id_DIRECTION_1});
        int id_otherPlane = writeEntity(AXIS2_PLACEMENT_3D, new String[]{"'', #" + id_POINT_2 + ",#" + id_DIRECTION_4 + ",#" + id_DIRECTION_3});

        // define units
        int id_centiUnit = writeEntity("", new String[]{"\nLENGTH_UNIT()\nNAMED_UNIT(*)\nSI_UNIT(.CENTI.,.METRE.)\n"});
        // The geometric tolerance is 0.001 in the centimetre unit, i.e. 0.01 mm.
        int id_distUncert = writeEntity(UNCERTAINTY_MEASURE_WITH_UNIT, new String[]{
            "LENGTH_MEASURE(0.001)", "#" + id_centiUnit, "'DISTANCE_ACCURACY_VALUE'",
            "'Maximum model space distance between geometric entities at asserted connectivities'"
        });
        int id_steradian = writeEntity("", new String[]{"\nNAMED_UNIT(*)\nSI_UNIT($,.STERADIAN.)\nSOLID_ANGLE_UNIT()\n"});
        int id_radianUnit = writeEntity("", new String[]{"\nNAMED_UNIT(*)\nPLANE_ANGLE_UNIT()\nSI_UNIT($,.RADIAN.)\n"});
        // 0.01745329252 is one degree in radians, so the conversion-based DEGREES unit below is
        // defined through the radian unit.
        int id_measure = writeEntity(PLANE_ANGLE_MEASURE_WITH_UNIT, new String[]{"PLANE_ANGLE_MEASURE(0.01745329252)", "#" + id_radianUnit});
        int id_degreeUnit = writeEntity("", new String[]{"\nCONVERSION_BASED_UNIT('DEGREES',#" + id_measure + ")\nNAMED_UNIT(#" + id_DIMENSIONAL_EXPONENTS_1 + ")\nPLANE_ANGLE_UNIT()\n"});

        // write unit dependent context
        contextOfItems = writeEntity("", new String[]{
            "\nGEOMETRIC_REPRESENTATION_CONTEXT(3)\nGLOBAL_UNCERTAINTY_ASSIGNED_CONTEXT((#" + id_distUncert + "))\n" +
            "GLOBAL_UNIT_ASSIGNED_CONTEXT((#" + id_steradian + ",#" + id_degreeUnit + ",#" + id_centiUnit + "))\n" +
            "REPRESENTATION_CONTEXT('ID1','3D')\n"
        });

        // shape representation
        shapeRep = writeEntity(SHAPE_REPRESENTATION, new String[]{"'Document'", "(#" + zxPlane + ",#" + id_otherPlane + ")", "#" + contextOfItems});
    }

    private void exportOutline(BoardShape shape) throws IOException {
        List curves = new ArrayList();

        // write on plane Z = 0
        curves.add(Integer.valueOf(
            writeBSplineCurve(shape.getOutline(), Plane.XY, 0.0, 0.0, 0.0, Axis.Y)
        ));

        // finally write everything
        writeVisibleCurveSet(curves, false);
    }

    private void exportSlices(BoardShape shape) throws IOException {
        Plane plane = Plane.YZ;
        List curves = new ArrayList();

        for (Iterator it = shape.getSlices().iterator(); it.hasNext();) {
            Slice slice = (Slice)it.next();
            // The rocker is the slice's Z offset. For example, a slice at x 50 with rocker 3 maps
            // its point (10, 2) to (50, 10, 5) in the YZ plane; Axis.X mirrors it across y so the
            // cross-section closes.
            double rocker = shape.rocker(slice.getX());

            // write slice itself
            int id_spline = writeBSplineCurve(slice, plane, slice.getX(), 0, rocker, Axis.X);
            // Each slice curve gets its own Default layer, in addition to the one
            // writeVisibleCurveSet gives the whole set.
            writeEntity(PRESENTATION_LAYER_ASSIGNMENT, new String[]{"'Default'", "''", "(#" + id_spline + ")"});

            curves.add(Integer.valueOf(id_spline));
        }

        // wrap them up
        writeVisibleCurveSet(curves, false);
    }

    /**
     * Builds a closed face from the slices. It writes the slice curves as a wireframe and one edge
     * per slice between its first and last points. An edge loop of those edges bounds the face. A
     * B-spline surface is formed from CurveFitter.twoSpline points of an intermediate slice at
     * each slice position.
     */
    private void exportAssembly(BoardShape shape) throws IOException, BadContourException {
        Plane plane = Plane.YZ;
        List slices = shape.getSlices();
        List curves = new ArrayList();

        // first write all the slice curves
        String curveIDs = "(";
        for (int i = 0; i < slices.size(); i++) {
            Slice slice = (Slice)slices.get(i);
            int id_spline = writeBSplineCurve(slice, Plane.YZ, slice.getX(), 0.0, shape.rocker(slice.getX()), Axis.X);
            curveIDs += "#" + id_spline;
            curveIDs += (i < slices.size() - 1) ? "," : ")";
            curves.add(Integer.valueOf(id_spline));
        }
        // nextCurveSet is read here and post-incremented in the wireframe name, so both entities
        // share one number.
        int id_curveSet = writeEntity(GEOMETRIC_CURVE_SET, new String[]{"'curve_set_" + (nextCurveSet) + "'", curveIDs});
        int id_wireframe = writeEntity(GEOMETRICALLY_BOUNDED_WIREFRAME_SHAPE_REPRESENTATION, new String[]{
            "'wireframe_rep_" + (nextCurveSet++) + "'", "(#" + id_curveSet + ",#" + zxPlane + ")", "#" + contextOfItems
        });
        writeEntity(SHAPE_REPRESENTATION_RELATIONSHIP, new String[]{
            "''", "''", "#" + shapeRep, "#" + id_wireframe
        });

        // edges running along each slice curve between its end points
        List edgeCurves = new ArrayList();
        // Index i pairs each slice with curves.get(i), because both loops walk the same list in
        // the same order.
        for (int i = 0; i < slices.size(); i++) {
            Slice slice = (Slice)slices.get(i);
            double x = slice.getX();
            double rocker = shape.rocker(x);
            List points = slice.getPoints();
            Point2D.Double start = ((CurvePoint)points.get(0)).getMain();
            Point2D.Double end = ((CurvePoint)points.get(points.size() - 1)).getMain();
            // Vertices are written as new points, separate from the curve's control points. They
            // lie at the same coordinates because the same plane and offsets are used.
            int id_startVertex = writeEntity(VERTEX_POINT, new String[]{"''", "#" + writeCurvePoint(start, plane, x, 0.0, rocker)});
            int id_endVertex = writeEntity(VERTEX_POINT, new String[]{"''", "#" + writeCurvePoint(end, plane, x, 0.0, rocker)});
            edgeCurves.add(Integer.valueOf(writeEntity(EDGE_CURVE, new String[]{
                "''", "#" + id_startVertex, "#" + id_endVertex, "#" + curves.get(i), ".T."
            })));
        }

        List orientedEdges = new ArrayList();
        for (Iterator it = edgeCurves.iterator(); it.hasNext();) {
            Integer edgeId = (Integer)it.next();
            // The two '*' attributes are derived from the edge itself in STEP, and .T. keeps the
            // edge curve's own direction.
            orientedEdges.add(Integer.valueOf(writeEntity(ORIENTED_EDGE, new String[]{"''", "*", "*", "#" + edgeId, ".T."})));
        }

        String edgeIDs = "(";
        for (int i = 0; i < orientedEdges.size(); i++) {
            edgeIDs += "#" + orientedEdges.get(i);
            edgeIDs += (i < orientedEdges.size() - 1) ? "," : ")";
        }
        int id_edgeLoop = writeEntity(EDGE_LOOP, new String[]{"''", edgeIDs});
        // .T. states that the loop bounds the face in its given orientation.
        int id_outerBound = writeEntity(FACE_OUTER_BOUND, new String[]{"''", "#" + id_edgeLoop, ".T."});

        // control points of the surface, one row per slice
        List rows = new ArrayList();
        for (int i = 0; i < slices.size(); i++) {
            Slice slice = (Slice)slices.get(i);
            List row = new ArrayList();
            // One row per slice: each fitted pair becomes a 2D point placed in the YZ plane at the
            // slice's X and rocker, the same transform the slice curves use.
            for (double[] pt : CurveFitter.twoSpline(Slice.makeIntermediateSlice(shape, slice.getX(), -1).getPoints(), false)) {
                int id_point = writeCurvePoint(new Point2D.Double(pt[0], pt[1]), Plane.YZ, slice.getX(), 0.0, shape.rocker(slice.getX()));
                System.out.println("Point at (" + pt[0] + "," + pt[1] + ")");
                row.add(Integer.valueOf(id_point));
            }
            rows.add(row);
        }

        // Nests the rows as a list of lists, e.g. rows [[1,2],[3]] become ((#1,#2),(#3)).
        String cps = "(";
        for (int i = 0; i < rows.size(); i++) {
            List row = (List)rows.get(i);
            String rowIDs = cps + "(";
            for (int j = 0; j < row.size(); j++) {
                rowIDs += "#" + row.get(j);
                if (j < row.size() - 1) rowIDs += ",";
            }
            cps = rowIDs + ((i < rows.size() - 1) ? ")," : "))");
        }

        // knot multiplicities and knot values in u direction
        String uMultiplicities = "(4,";
        // The u lists are fixed whatever the board: multiplicities (4,3,3,3,3,3,4) and knot values
        // 0. to 6., clamped at both ends by multiplicity 4.
        for (int i = 0; i < 5; i++) uMultiplicities += "3,";
        uMultiplicities += "4)";
        String uKnots = "(";
        for (int i = 0; i < 7; i++) {
            uKnots += Integer.toString(i) + ".";
            uKnots += (i < 7 - 1) ? "," : ")";
        }

        // knot multiplicities and knot values in v direction
        String vMultiplicities = "(4,";
        // The v lists grow with the slice count. For example, four slices give (4,3,3,4) and
        // (0.,1.,2.,3.), one entry per slice for two or more slices.
        for (int i = 0; i < slices.size() - 2; i++) vMultiplicities += "3,";
        vMultiplicities += "4)";
        String vKnots = "(";
        for (int i = 0; i < slices.size(); i++) {
            vKnots += Integer.toString(i) + ".";
            vKnots += (i < slices.size() - 1) ? "," : ")";
        }

        // The attributes are, in order: name, degrees 3 and 1, control points, form, u and v
        // closed true, not self-intersecting, then both multiplicity lists, both knot lists and
        // the knot type.
        int id_surface = writeEntity(B_SPLINE_SURFACE_WITH_KNOTS, new String[]{
            "''", "3", "1", cps, ".UNSPECIFIED.", ".T.", ".T.", ".F.",
            uMultiplicities, vMultiplicities, uKnots, vKnots, ".UNSPECIFIED."
        });
        // Face, closed shell, surface model and manifold representation wrap the surface step by
        // step. The last is attached to shapeRep like the wireframes, so it is reachable from the
        // root.
        int id_face = writeEntity(ADVANCED_FACE, new String[]{"''", "(#" + id_outerBound + ")", "#" + id_surface, ".T."});
        int id_shell = writeEntity(CLOSED_SHELL, new String[]{"''", "(#" + id_face + ")"});
        int id_surfaceModel = writeEntity(SHELL_BASED_SURFACE_MODEL, new String[]{"'shell_1'", "(#" + id_shell + ")"});
        int id_shellRep = writeEntity(MANIFOLD_SURFACE_SHAPE_REPRESENTATION, new String[]{
            "'shell_rep_0'", "(#" + id_surfaceModel + ",#" + zxPlane + ")", "#" + contextOfItems
        });
        writeEntity(PRESENTATION_LAYER_ASSIGNMENT, new String[]{"'Default'", "''", "(#" + id_surfaceModel + ")"});
        writeEntity(SHAPE_REPRESENTATION_RELATIONSHIP, new String[]{"''", "''", "#" + shapeRep, "#" + id_shellRep});
    }

    private void exportProfile(BoardShape shape) throws IOException {
        List curves = new ArrayList();

        // Profiles use the XZ plane with no offset and Axis.NONE, so they stay open curves from
        // the first to the last point, with no mirrored half.
        curves.add(Integer.valueOf(
            writeBSplineCurve(shape.getTopProfile(), Plane.XZ, 0.0, 0.0, 0.0, Axis.NONE)
        ));
        curves.add(Integer.valueOf(
            writeBSplineCurve(shape.getBottomProfile(), Plane.XZ, 0.0, 0.0, 0.0, Axis.NONE)
        ));

        // write everything
        writeVisibleCurveSet(curves, false);
    }

    /**
     * Wraps curve ids into a named curve set and a wireframe representation and attaches it to
     * shapeRep. It then assigns the Default layer to the whole list, or one assignment per curve
     * when makeMute is set.
     */
    private void writeVisibleCurveSet(List<Integer> curves, boolean makeMute) throws IOException {
        // Builds e.g. (#12,#40) from two ids; an empty list gives ().
        String cvsIDs = "(";
        for (int i = 0; i < curves.size(); i++) {
            cvsIDs += "#" + curves.get(i);
            if (i < curves.size() - 1) cvsIDs += ",";
        }
        cvsIDs += ")";
        int id_curveSet = writeEntity(GEOMETRIC_CURVE_SET, new String[]{"'curve_set_" + (nextCurveSet) + "'", cvsIDs});
        int id_wireframe = writeEntity(GEOMETRICALLY_BOUNDED_WIREFRAME_SHAPE_REPRESENTATION, new String[]{
            "'wireframe_rep_" + (nextCurveSet++) + "'", "(#" + id_curveSet + ",#" + zxPlane + ")", "#" + contextOfItems
        });
        writeEntity(SHAPE_REPRESENTATION_RELATIONSHIP, new String[]{
            "''", "''", "#" + shapeRep, "#" + id_wireframe
        });

        if (makeMute)
            for (Iterator<Integer> it = curves.iterator(); it.hasNext();) {
                int curveId = it.next().intValue();
                // final assignment
                writeEntity(PRESENTATION_LAYER_ASSIGNMENT, new String[]{"'Default'", "''", "(#" + curveId + ")"});
            }
        else 
            // final assignment
            writeEntity(PRESENTATION_LAYER_ASSIGNMENT, new String[]{"'Default'", "''", cvsIDs});
    }

    private void writeFooter() throws IOException {
        // application context
        int id_appCtx = writeEntity(APPLICATION_CONTEXT, new String[]{
            "'data for automotive mechanical design processes'"
        });
        int id_prodCtx = writeEntity(PRODUCT_CONTEXT, new String[]{
            "'3D Mechanical Parts'", "#" + id_appCtx, "'mechanical'"
        });

        // products
        int id_product = writeEntity(PRODUCT, new String[]{
            "'Document'", "'Document'", "'Aku converted into STEP'", "(#" + id_prodCtx + ")"
        });
        int id_prodDef = writeEntity(PRODUCT_DEFINITION_FORMATION_WITH_SPECIFIED_SOURCE, new String[]{
            "'A'", "'First version'", "#" + id_product, ".MADE."
        });
        int id_prodDefCtx = writeEntity(PRODUCT_DEFINITION_CONTEXT, new String[]{
            "'3D Mechanical Parts'", "#" + id_appCtx, "'design'"
        });
        int id_prodDef2 = writeEntity(PRODUCT_DEFINITION, new String[]{
            "'A'", "'First version'", "#" + id_prodDef, "#" + id_prodDefCtx
        });
        int id_prodDefShape = writeEntity(PRODUCT_DEFINITION_SHAPE, new String[]{
            "'Document'", "''", "#" + id_prodDef2
        });
        // This links the product definition shape to shapeRep, which makes the geometry written
        // earlier the shape of the product.
        writeEntity(SHAPE_DEFINITION_REPRESENTATION, new String[]{"#" + id_prodDefShape, "#" + shapeRep});
        writeEntity(PRODUCT_RELATED_PRODUCT_CATEGORY, new String[]{"'tool'", "'tool'", "(#" + id_product + ")"});
        writeEntity(APPLICATION_PROTOCOL_DEFINITION, new String[]{"'Draft International Standard'", "'automotive_design'", "1999", "#" + id_appCtx});

        // Closes the DATA section and then the whole exchange structure; nothing may be written
        // after it.
        out.write("ENDSEC;\n");
        out.write("END-ISO-10303-21;\n");
    }

    private int writePoint(double x, double y, double z) throws IOException {
        // Every point in the file passes through here, so yIsUp swaps Y and Z for all geometry at
        // once, e.g. (1,2,3) is written as (1,3,2).
        if (yIsUp) {
            double oldY = y;
            y = z;
            z = oldY;
        }
        // Coordinates use Java's double string form, such as 10.0 or 1.0E-4.
        return writeEntity(CARTESIAN_POINT, new String[]{"''", "(" + x + "," + y + "," + z + ")"});
    }

    /**
     * Writes the point lying on the specified plane. The place of the plane is defined by given coordinates, so
     * we just need to expand 2D point to a 3D one.
     *
     * @param pt      the point to write
     * @param plane   the plane that this point lies on
     * @param x, y, z coordinates of the plane place
     */
    private int writeCurvePoint(Point2D.Double pt, Plane plane, double x, double y, double z) throws IOException {
        // The 2D point is added to the plane origin along the plane's two axes, and the third
        // coordinate keeps the origin's value, e.g. XZ with origin 0 maps (5,1) to (5,0,1).
        switch (plane) {
        case XY:
            x += pt.x;
            y += pt.y;
            break;
        case YZ:
            y += pt.x;
            z += pt.y;
            break;
        case XZ:
            x += pt.x;
            z += pt.y;
            break;
        }
        return writePoint(x, y, z);
    }

    /**
     * Turns main points with Bezier-style handles into one cubic B-spline. Control points run main
     * and control2 for the first point, control1, main and control2 for each inner point, and
     * control1 and main for the last. This gives 3(n-1)+1 control points for n points.
     */
    private int writeBSplineCurve(ICurve curve, Plane plane, double x, double y, double z, Axis axis) throws IOException {
        List curvePoints = curve.getPoints();

            // Counts the first main point; each inner point, the end point and each mirrored point
            // add one, and the total drives both knot lists.
            int pointCount = 1;

            // The first main point's id is kept so the mirrored half can end on that very entity,
            // closing the curve.
            int id = writeCurvePoint(((CurvePoint)curvePoints.get(0)).getMain(), plane, x, y, z);
            String cps = "(#" + id + ",#" + writeCurvePoint(((CurvePoint)curvePoints.get(0)).getControl2(), plane, x, y, z) + ",";
            for (int i = 1; i < curvePoints.size() - 1; i++) {
                CurvePoint cp = (CurvePoint)curvePoints.get(i);
                int c1 = writeCurvePoint(cp.getControl1(), plane, x, y, z);
                int m = writeCurvePoint(cp.getMain(), plane, x, y, z);
                int c2 = writeCurvePoint(cp.getControl2(), plane, x, y, z);
                cps += "#" + c1 + ",#" + m + ",#" + c2 + ",";
                pointCount++;
            }

            CurvePoint endPoint = (CurvePoint)curvePoints.get(curvePoints.size() - 1);
            cps += "#" + writeCurvePoint(endPoint.getControl1(), plane, x, y, z) + "," +
                "#" + writeCurvePoint(endPoint.getMain(), plane, x, y, z);
            pointCount += 1;

            // With an axis, handles and points are replayed backwards with that coordinate
            // negated. In reverse order control2 precedes main and control1 follows, which keeps
            // each handle beside its own segment.
            if (axis != Axis.NONE) {
            // add the mirrored half, closing the loop at the first point
                Point2D.Double fc1 = (Point2D.Double)endPoint.getControl1().clone();
                Point2D.Double fc2 = (Point2D.Double)((CurvePoint)curvePoints.get(0)).getControl2().clone();

                if (axis == Axis.X) {
                    fc1.x = -fc1.x;
                    fc2.x = -fc2.x;
                } else if (axis == Axis.Y) {
                    fc1.y = -fc1.y;
                    fc2.y = -fc2.y;
                }

                cps += ",#" + writeCurvePoint(fc1, plane, x, y, z) + ",";
                for (int i = curvePoints.size() - 2; i > 0; i--) {
                    CurvePoint cp = (CurvePoint)curvePoints.get(i);
                    Point2D.Double hp1 = (Point2D.Double)cp.getControl2().clone();
                    Point2D.Double p = (Point2D.Double)cp.getMain().clone();
                    Point2D.Double ap1 = (Point2D.Double)cp.getControl1().clone();
                    if (axis == Axis.X) {
                        hp1.x = -hp1.x;
                        p.x = -p.x;
                        ap1.x = -ap1.x;
                    } else if (axis == Axis.Y) {
                        hp1.y = -hp1.y;
                        p.y = -p.y;
                        ap1.y = -ap1.y;
                    }
                    cps += "#" + writeCurvePoint(hp1, plane, x, y, z) + ",";
                    cps += "#" + writeCurvePoint(p, plane, x, y, z) + ",";
                    cps += "#" + writeCurvePoint(ap1, plane, x, y, z) + ",";

                    pointCount++;
                }

                // fc2 is the mirrored first handle, leading into the first main point written
                // again by id.
                cps += "#" + writeCurvePoint(fc2, plane, x, y, z) + ",";

                pointCount++;
                cps +="#" + id;
            }

            cps += ")";

            // make up knot multiplicities
            String knots = "(4,";
            // For three points without mirroring there are 7 control points and pointCount 3. This
            // list is then (4,3,4), summing to 11 = 7 + 3 + 1 for a cubic. Mirrored, there are 13
            // control points and pointCount 5, giving (4,3,3,3,4), summing to 17.
            for (int i = 0; i < pointCount - 2; i++) knots += "3,";
            knots += "4)";
            
            // make up knot values
            String multiplicities = "(";
            // Knot values are 0., 1., 2. and so on, one per main point, e.g. (0.,1.,2.) for three
            // points.
            for (int i = 0; i < pointCount; i++) {
                multiplicities += Integer.toString(i) + ".";
                if (i < pointCount - 1) multiplicities += ",";
            }
            multiplicities += ")";

            // write the curve
            return writeEntity(B_SPLINE_CURVE_WITH_KNOTS, new String[] {
                "''", "3", cps,
                    ".UNSPECIFIED.", ".F.", ".F.",
                    knots, multiplicities, ".UNSPECIFIED."
            });
    }

    /**
     * Writes an entity to the underlying stream.
     *
     * @param name     the name of the entity to write
     * @param values   the property values to write
     * @return an identifier assigned to the written entity
     * @throws IOException during IO errors
     */
    private int writeEntity(String name, String[] values) throws IOException {
        // Ids come from one counter, so a number is known only once its entity is written. Callers
        // therefore write children first and pass their #ids into the parent's values.
        int id = nextEntity++;
        out.write("#" + id + "=" + name + "(");
        for (int i = 0; i < values.length; i++) {
            // Values are joined by commas with none after the last, e.g. DIRECTION with {"''",
            // "(1.,0.,0.)"} gives DIRECTION('',(1.,0.,0.));
            out.write((i == values.length - 1) ? values[i] : (values[i] + ","));
        }
        out.write(");\n");

        return id;
    }

    /**
     * Returns the current timestamp in ISO 8601 format as per the following example:
     * <pre>
     *   2003-07-04T13:21:51+05:00
     * </pre>
     *
     * @return the date in ISO 8601
     */
    private static String ISO8601() {
        // Uses the default time zone; the Z pattern renders the offset without a colon, e.g.
        // +0500.
        Date date = GregorianCalendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        // The first 19 characters are date and time and the offset sign and hours take three more,
        // so index 22 falls between offset hours and minutes, where the colon goes.
        String result = sdf.format(date);

        // need to return "2003-07-04T13:21:51+05:00"
        // but we're at    "2003-07-04T13:21:51+0500"
        return result.substring(0, 22) + ":" + result.substring(22);
    }

    /**
     * Test run.
     */
    public static void main(String args[]) {
        // Reads a board and exports outline, profiles and slices with no axis swap; any failure is
        // traced and printed.
        try {
            BoardShape board = BoardIO.readBoardFile(new File("c:/board.brd"));

            STEPExporter exporter = new STEPExporter(true, true, true, false, false, "this is me testing\nout some comments");
            exporter.export(board, new File("c:/board.stp"));
        } catch (Exception e) {
            Aku.trace(e);
            e.printStackTrace();
        }
    }
}
