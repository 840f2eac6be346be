/*
 * Builds a BoardShape from a Shape3DX XML file. readS3dFile parses the stream into a Groovy Node
 * tree and checks that the bottom, deck and outline curves exist. It then copies the board's
 * scalar sizes and turns each Bezier3d element into CurvePoint lists through getCurvePoints,
 * reshaping their end points before handing them to the board. Every lookup goes through
 * getFirstChild, so an absent element shows up as IndexOutOfBoundsException, which the node
 * finders catch to try another element layout. The bottom profile must be stored on the board
 * before the deck profile is built, because the deck curve borrows its end points.
 */
package hui.surf.io.readers;

import groovy.util.Node;
import groovy.util.NodeList;
import groovy.util.XmlParser;

import hui.surf.board.AmpFilterInputStream;
import hui.surf.board.BadBoardException;
import hui.surf.board.BadS3dFileException;
import hui.surf.board.BoardShape;
import hui.surf.board.geom.Slice;
import hui.surf.board.geom.TailNoseCurve;
import hui.surf.core.Aku;
import hui.surf.geom.CurvePoint;
import hui.surf.io.BoardFile;
import hui.surf.io.FileTypes;
import hui.surf.io.FileTypesManager;
import hui.surf.io.format.XMLBoardFormat;
import hui.surf.io.writers.BoardWriter;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * <p/>
 * Simple reader for Shape3DX files.
 */

public class Shape3DXBoardReader extends BoardReader {

    /**
     * Exposes the S3D conversion through the BoardReader contract; only the message of a
     * BadS3dFileException is carried over into the BadBoardException.
     */
    @Override
    public BoardShape read(InputStream is) throws IOException, BadBoardException {
        try {
            return readS3dFile(is);
        } catch (BadS3dFileException e) {
            throw new BadBoardException(e.getMessage());
        }
    }

    //== Tree Navigation and Attribute Value Extraction From Node

    static Node getFirstChild(Node node, String child) {
        // Returns the first child with the given name; an empty match list makes get(0) throw
        // IndexOutOfBoundsException, which the finders below use as their not-found signal.
        return (Node) getChildren(node, child).get(0);
    }

    static Node getSecondChild(Node node, String child) {
        // Used where a tag such as Thickness appears twice; throws IndexOutOfBoundsException when
        // fewer than two exist.
        return (Node) getChildren(node, child).get(1);
    }

    static Node getFirstChild(Node node, String children[]) {
        // Walks a tag path one level at a time, always taking the first match at each level.
        return getFirstChildAux(node, children, 0);
    }

    static Node getFirstChildAux(Node node, String children[], int level) {
        // Recursion stops at the last path entry, so {"Board", "StrBot", "Bezier3d"} resolves
        // Board at level 0, StrBot at level 1 and returns the first Bezier3d at level 2.
        if (level == children.length - 1) {
            return getFirstChild(node, children[level]);
        }
        node = getFirstChild(node, children[level]);
        return getFirstChildAux(node, children, ++level);

    }


    static NodeList getChildren(Node node, String name) {
        // Groovy's Node.get(name) yields the direct children with that tag as a NodeList, empty
        // when none match.
        NodeList nodes = (NodeList) node.get(name);
        nodes = (NodeList) node.get(name);
        return nodes;
    }

    static String getValue(Node node) {
        // Only the first entry of the node's value list is returned; an element with no content
        // yields an empty string, which makes getIntValue and getDoubleValue throw
        // NumberFormatException.
        if (((List) node.value()).size() > 0) {
            return (String) ((List) node.value()).get(0);
        }
        return "";
    }

    static int getIntValue(Node node) {
        return Integer.parseInt(getValue(node));
    }

    static double getDoubleValue(Node node) {
        return Double.parseDouble(getValue(node));
    }

    //== S3D Conversion
    public static BoardShape readS3dFile(InputStream is) throws BadS3dFileException, IOException {
        // Any failed lookup or parse leaves by exception, so the board is returned only after
        // every field below has been read.
        BoardShape bs = new BoardShape();     // New board to be filled
        Node doc = null;

        try {
            XmlParser parser = new XmlParser();
            // Do not resolve external entities
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            // The raw stream passes through AmpFilterInputStream before decoding; the
            // InputStreamReader is created without a charset, so bytes are decoded with the
            // platform default.
            AmpFilterInputStream ais = new AmpFilterInputStream(is);
            InputStreamReader rs = new InputStreamReader(ais);
            BufferedReader isb = new BufferedReader(rs);

            doc = parser.parse(isb);
        } catch (ParserConfigurationException e) {
            Aku.trace(e);
            throw new BadS3dFileException("ParserConfigurationException " + e.getMessage());
        } catch (SAXException e) {
            // The SAX error message is dropped here, so the caller sees only the exception type
            // name.
            throw new BadS3dFileException("SAXException");
        } catch (NoClassDefFoundError e) {
            // A NoClassDefFoundError during parsing is turned into a checked BadS3dFileException,
            // so the read reports failure instead of propagating an Error.
            throw new BadS3dFileException("Missing Class Exception: " + e.getMessage());
        }

        // Board is looked up before validate runs, so a document without a Board child ends with
        // an IndexOutOfBoundsException rather than a BadS3dFileException.
        Node board = getFirstChild(doc, "Board");
        validate(doc);

        // Length, Thickness and Width
        double length = getDoubleValue(getFirstChild(board, "Length"));
        // Each scalar is the text of the first matching child of Board, parsed as a double; a
        // missing tag throws IndexOutOfBoundsException and empty text throws
        // NumberFormatException.
        double thickness = getDoubleValue(getFirstChild(board, "Thickness"));
        double width = getDoubleValue(getFirstChild(board, "Width"));

        // getDeckProfile later reads shape.getLength(), so the length must be stored on the board
        // before that step.
        bs.setLength(length, true);
        bs.setThickness(thickness);
        bs.setWidth(width);
        bs.setNoseRocker(getDoubleValue(getFirstChild(board, "Nose_rocker")));
        bs.setTailRocker(getDoubleValue(getFirstChild(board, "Tail_rocker")));
        bs.setModelName(getValue(getFirstChild(board, "Name")));
        bs.setAuthor(getValue(getFirstChild(board, "Author")));

        // Outline
        bs.setOutline(getOutline(doc, length));

        // Bottom profile
        bs.setBottomProfile(getBottom(doc, length), false);

        // Deck profile (uses the bottom profile end points)
        bs.setTopProfile(getDeckProfile(doc, bs), false);
        // Slices
        bs.setSlices(getSlices(doc, length));

        return bs;
    }

    //== Validation
    private static void validate(Node node) throws BadS3dFileException {
        // Probes the three required curves through the same finders used for reading, turning
        // their IndexOutOfBoundsException into a BadS3dFileException with a curve-specific
        // message; for the deck, the finder's own message is appended.
        try {
            getBottomNode(node);
        } catch (IndexOutOfBoundsException ex) {
            throw new BadS3dFileException("Bottom Node error/or not available.");
        }
        try {
            getDeckNode(node);
        } catch (IndexOutOfBoundsException ex) {
            throw new BadS3dFileException("Stringer profile not available. " + ex.getLocalizedMessage());
        }
        try {
            getOutlineNode(node);
        } catch (IndexOutOfBoundsException ex) {
            throw new BadS3dFileException("Outline not available");
        }
    }


    /**
     * Given a plane and a node describing a Bezier curve
     * return a list of control points.
     */
    static List<CurvePoint> getCurvePoints(Node node, String plane) {
        // Main points
        String[] path = {"Control_points", "Polygone3d"};
        // Control_points/Polygone3d holds the main points, while Tangents_1 and Tangents_2 hold
        // one handle per main point at the same index; the loop follows list1, so shorter tangent
        // lists throw IndexOutOfBoundsException.
        NodeList list1 = getChildren(getFirstChild(node, path), "Point3d");
        // Get edit points 1
        path[0] = "Tangents_1";
        // path is reused by overwriting its first entry, so the second entry stays Polygone3d for
        // all three lookups.
        NodeList list2 = getChildren(getFirstChild(node, path), "Point3d");
        // Get edit points 2
        path[0] = "Tangents_2";
        NodeList list3 = getChildren(getFirstChild(node, path), "Point3d");

        String tiltName;
        boolean cont;
        List lp = new ArrayList();
        for (int i = 0; i < list1.size(); i++) {
            // Continuity comes from a sibling element Tangent_type_point_<i> on the Bezier3d node;
            // any positive value marks the point continuous, zero or below does not.
            tiltName = "Tangent_type_point_" + i;
            // Get tangent type
            int tangentType = getIntValue(getFirstChild(node, tiltName));
            cont = (tangentType > 0);
            CurvePoint p;
            // plane picks the coordinate pair: "xy" keeps x and y, "xz" keeps x and z, and any
            // other string, such as "yz", keeps y and z; in every case Tangents_1 feeds the third
            // and fourth constructor arguments (first control) and Tangents_2 the fifth and sixth
            // (second control).
            if ("xy".equals(plane)) p = new CurvePoint(
                    getX(((Node) list1.get(i))),
                    getY(((Node) list1.get(i))),
                    getX(((Node) list2.get(i))),
                    getY(((Node) list2.get(i))),
                    getX(((Node) list3.get(i))),
                    getY(((Node) list3.get(i))),
                    cont, false);
            else if ("xz".equals(plane)) p = new CurvePoint(
                    getX(((Node) list1.get(i))),
                    getZ(((Node) list1.get(i))),
                    getX(((Node) list2.get(i))),
                    getZ(((Node) list2.get(i))),
                    getX(((Node) list3.get(i))),
                    getZ(((Node) list3.get(i))),
                    cont, false);
            else p = new CurvePoint(
                    getY(((Node) list1.get(i))),
                    getZ(((Node) list1.get(i))),
                    getY(((Node) list2.get(i))),
                    getZ(((Node) list2.get(i))),
                    getY(((Node) list3.get(i))),
                    getZ(((Node) list3.get(i))),
                    cont, false);
            lp.add(p);
        }
        return lp;
    }

    // Skip over error checking; sort of an internal API; return bottom node
    static Node getBottomNode(Node node) {
        // Tries the StrBot layout first and, when any step of that path is absent, falls back to
        // curveDefSide0/BezierDef; if the fallback also fails, its IndexOutOfBoundsException
        // reaches the caller, which validate turns into a BadS3dFileException.
        try {
            return getFirstChild(node, new String[]{"Board", "StrBot", "Bezier3d"});
        } catch (IndexOutOfBoundsException ex) {
        }
        return getFirstChild(node, new String[]{"Board", "curveDefSide0", "BezierDef", "Bezier3d"});
    }

    /**
     * Get the bottom profile (a "side lengthwise" view curve).
     * Uses the supplied length.
     */
    static TailNoseCurve getBottom(Node node, double length) {
        // Converts the bottom Bezier3d with x paired with z for every point.
        Node c = getBottomNode(node);
        List cp = getCurvePoints(c, "xz");
        return new TailNoseCurve(length, cp, 1);
    }

    // Profile from the second "Thickness" node of the board
    static TailNoseCurve getThicknessProfile(Node node, double length) {
        // Takes the second Thickness child of Board, whereas readS3dFile reads the first one as
        // the scalar thickness; the Bezier3d under it is converted with x paired with z.
        Node board = getFirstChild(node, new String[]{"Board"});
        Node thic = getSecondChild(board, "Thickness");
        Node c = getFirstChild(thic, new String[]{"Bezier3d"});
        return new TailNoseCurve(length, getCurvePoints(c, "xz"), 1);
    }

    // Skip over error checking; sort of an internal API
    static Node getDeckNode(Node node) {
        // Same two-layout search as getBottomNode, StrDeck then curveDefSide4/BezierDef, but a
        // double miss logs a warning and throws a fresh IndexOutOfBoundsException whose multi-line
        // message validate appends to its own.
        Node c;
        try {
            c = getFirstChild(node, new String[]{"Board", "StrDeck", "Bezier3d"});
        } catch (IndexOutOfBoundsException ex) {
            Node c1 = null;
            try {
                c = getFirstChild(node, new String[]{"Board", "curveDefSide4", "BezierDef", "Bezier3d"});
            } catch (IndexOutOfBoundsException ex2) {
                Aku.log.warning("Unrecognized Shape3D structure. Can't find DeckNode ");
                String lineSep = System.getProperty("line.separator");
                throw new IndexOutOfBoundsException(lineSep + "(Unreadable Shape3D File)." + lineSep + "Try changing 'Deck Computed' setting.");
            }
        }
        return c;
    }

    /**
     * Get the deck profile (a "side lengthwise" view curve).
     * The end points of the deck stringer are rebuilt and the
     * end points of the board's bottom profile are added at both ends.
     */
    static TailNoseCurve getDeckProfile(Node node, BoardShape shape) {
        shape.getLength();
        // Collect the deck points
        List deckPoints = getCurvePoints(getDeckNode(node), "xz");

        // Tail point: first control collapsed onto the point
        CurvePoint tailPoint = (CurvePoint) deckPoints.get(0);
        // The tail point is replaced rather than edited: the new one keeps its position and second
        // control, puts its first control on the point itself and is marked not continuous.
        double tailx = tailPoint.getMain().getX();
        double taily = tailPoint.getMain().getY();
        double c1x = tailPoint.getControl2().getX();
        double c1y = tailPoint.getControl2().getY();
        deckPoints.remove(0);
        deckPoints.add(0, new CurvePoint(tailx, taily, tailx, taily, c1x, c1y, false, false));
        // Nose point: second control collapsed onto the point
        int nosePlace = deckPoints.size() - 1;
        CurvePoint nosePoint = (CurvePoint) deckPoints.get(nosePlace);
        double nosex = nosePoint.getMain().getX();
        double nosey = nosePoint.getMain().getY();
        double c2x = nosePoint.getControl1().getX();
        double c2y = nosePoint.getControl1().getY();
        deckPoints.remove(nosePlace);
        deckPoints.add(new CurvePoint(nosex, nosey, c2x, c2y, nosex, nosey, false, false));

        // Add the bottom profile end points
        List bottomPoints = shape.getBottomProfile().getPoints();
        // Reads the bottom profile already stored on the board, so readS3dFile must set it before
        // calling this.
        double bottomTailx = ((CurvePoint) bottomPoints.get(0)).getMain().getX();
        double bottomTaily = ((CurvePoint) bottomPoints.get(0)).getMain().getY();
        // The added bottom end points carry both controls on the point itself and are not
        // continuous.
        deckPoints.add(0, new CurvePoint(bottomTailx, bottomTaily, bottomTailx, bottomTaily, bottomTailx, bottomTaily, false, false));
        double bottomNosex = ((CurvePoint) bottomPoints.get(bottomPoints.size() - 1)).getMain().getX();
        double bottomNosey = ((CurvePoint) bottomPoints.get(bottomPoints.size() - 1)).getMain().getY();
        deckPoints.add(new CurvePoint(bottomNosex, bottomNosey, bottomNosex, bottomNosey, bottomNosex, bottomNosey, false, false));

        // The curve length comes from the board rather than from a parameter.
        return new TailNoseCurve(shape.getLength(), deckPoints, 1);
    }

    // Skip over error checking; sort of an internal API
    static Node getOutlineNode(Node node) {
        Node c;
        try {
            // Outline search: Otl first, then curveDefTop1/BezierDef; a miss in both propagates
            // IndexOutOfBoundsException.
            c = getFirstChild(node, new String[]{"Board", "Otl", "Bezier3d"});
        } catch (IndexOutOfBoundsException ex) {
            c = getFirstChild(node, new String[]{"Board", "curveDefTop1", "BezierDef", "Bezier3d"});
        }
        return c;
    }

    static TailNoseCurve getOutline(Node node, double length) {
        Point2D pc;

        // The outline uses x paired with y; the edits below move the points returned by getMain,
        // getControl1 and getControl2 through setLocation instead of building new points.
        List cp = getCurvePoints(getOutlineNode(node), "xy");

        // SMART EXTENSIONS OF THE OUTLINE TO ZERO WIDTH

        // Correct near-vertical start, extend to zero width
        pc = ((CurvePoint) cp.get(0)).getMain();
        Point2D c1 = ((CurvePoint) cp.get(0)).getControl1();
        // A tail width below 0.2 snaps the point and its first control to (0,0). Otherwise, for a
        // tail width of 6, the point becomes (0,6), its first control (0,4), it is marked not
        // continuous, and a continuous point at (0,0) is put in front.
        if (pc.getY() < 0.2) {
            pc.setLocation(0, 0);        // Tail: move up to zero
            c1.setLocation(0, 0);
        } else {
            pc.setLocation(0, pc.getY());        // Tail: move up to zero
            c1.setLocation(0, 2 * pc.getY() / 3);      // Tail: control at two thirds of the width
            ((CurvePoint) cp.get(0)).setContinuous(false);     // since they are not continuous
            cp.add(0, new CurvePoint(0, 0, 0, 0, 0, 0, true, false));
        }
        // Similar handling of nose
        pc = ((CurvePoint) cp.get(cp.size() - 1)).getMain();
        Point2D c2 = ((CurvePoint) cp.get(cp.size() - 1)).getControl2();
        // The nose follows the same rule at x = length using the second control; with length 180
        // and a nose width of 3 the point becomes (180,3), its control (180,2), and (180,0) is
        // appended.
        if (pc.getY() < 0.2) {
            pc.setLocation(length, 0);        // move up to zero
            c2.setLocation(length, 0);
        } else {
            pc.setLocation(length, pc.getY());        // move up to end
            c2.setLocation(length, 2 * pc.getY() / 3);  // lengthen to end
            ((CurvePoint) cp.get(cp.size() - 1)).setContinuous(false);      // since they are not continuous
            cp.add(new CurvePoint(length, 0, length, 0, length, 0, true, false));
        }

        // Unlike the profiles, the outline is built with 0 as the last TailNoseCurve argument.
        return new TailNoseCurve(length, cp, 0);
    }


    static Slice getSlice(Node node, int n) {
        // Slice n lives under Board/Couples_<n>; its position is the x of the first Point3d in its
        // control polygon, and its points pair y with z.
        String s = "Couples_" + n;
        Node c = getFirstChild(node, new String[]{"Board", s, "Bezier3d"});
        double sliceX = getDoubleValue(getFirstChild(getFirstChild(c, new String[]{"Control_points", "Polygone3d"}), new String[]{"Point3d", "x"}));
        return new Slice(sliceX, getCurvePoints(c, "yz"));
    }

    static List getSlices(Node node, double length) {
        List plist = new ArrayList();
        // Number_of_slices sets how many Couples_<i> elements are read, starting at Couples_0;
        // zero or a negative count yields an empty list, and a count above the elements present
        // throws IndexOutOfBoundsException.
        Node boardNode = getFirstChild(node, new String[]{"Board", "Number_of_slices"});
        int n = getIntValue(boardNode);

        for (int i = 0; i < n; i++) {
            Slice slice = getSlice(node, i);
            List lp = slice.getPoints();
            // The first point is rebuilt at the origin, keeping only the x of its second control;
            // an original second control at (4.5, 0.8) becomes (4.5, 0) on a point at (0,0).
            Point2D c2 = ((CurvePoint) lp.get(0)).getControl2();
            // Replace the first point by one at the origin
            CurvePoint point = new CurvePoint(0, 0, 0, 0, c2.getX(), 0, false, false);
            lp.remove(0);
            lp.add(0, point);

            // The last point moves to x = 0 at its own height yy, its first control keeps its x
            // but is levelled to yy, and its second control sits on the point; main (1.2, 3.0)
            // with first control (2.0, 2.9) becomes (0, 3.0) with control (2.0, 3.0).
            Point2D pc = ((CurvePoint) lp.get(lp.size() - 1)).getMain();
            Point2D c1 = ((CurvePoint) lp.get(lp.size() - 1)).getControl1();
            lp.remove(lp.size() - 1);
            double yy = pc.getY();
            // Replace the last point by one on the center line at the same height
            point = new CurvePoint(0F, yy, c1.getX(), yy, 0F, yy, false, false);
            lp.add(point);
            // A new Slice is built from the edited list at the original slice position.
            plist.add(new Slice(slice.getX(), lp));
        }
        return plist;
    }

    //== Utility routines

    static double getX(Node node) {
        // Each coordinate reader returns the text of the point's first x, y or z child as a
        // double.
        Node child = getFirstChild(node, "x");
        return getDoubleValue(child);
    }

    static double getY(Node node) {
        Node child = getFirstChild(node, "y");
        return getDoubleValue(child);
    }

    static double getZ(Node node) {
        Node child = getFirstChild(node, "z");
        return getDoubleValue(child);
    }

    /**
     * Argument is s3d file to test or convert.
     */
    public static void main(String[] args) throws Exception {
        // Command-line conversion: reads the file named by the first argument, or a fixed default
        // when none is given, and writes the board twice beside it, each output named after the
        // input file plus an extension from FileTypesManager.
        File file = new File(args.length == 0 ? "/Users/example/Documents/Boards/Foreign/Good/s3dx/LayerWings.s3dx" : args[0]);

        // Set up file names
        String brdString = FileTypesManager.getFormatExtension(FileTypes.AKUBRD);
        String xmlBrdString = FileTypesManager.getFormatExtension(FileTypes.AKUBRDXML);
        File xml = new File(file.getParent(), file.getName() + xmlBrdString);
        File brd = new File(file.getParent(), file.getName() + brdString);

        BoardShape shape = BoardReader.read(file);
        // WRITE IT BACK OUT AS AKU BOARD
        BoardWriter.write(shape, new BoardFile(xml, new XMLBoardFormat()));
        BoardWriter.write(shape, new BoardFile(brd, new XMLBoardFormat()));
    }
}
