/*
 * Reads an S3d XML board description and builds a BoardShape from it. readS3dFile parses the
 * stream with Groovy's XmlParser and walks the node tree with the small getFirstChild and getValue
 * helpers. It builds the outline, bottom, deck and cross-section slices from Bezier3d control
 * points and their two tangent lists. getCurvePoints projects each 3D point onto a chosen pair of
 * coordinates. The bottom profile must exist on the shape before the deck is read, because the
 * deck's end points are copied from it; main converts a file on disk into a board file beside it.
 */
package hui.surf.board;

import groovy.util.Node;
import groovy.util.NodeList;
import groovy.util.XmlParser;

import hui.surf.board.geom.Slice;
import hui.surf.board.geom.TailNoseCurve;
import hui.surf.core.Aku;
import hui.surf.geom.CurvePoint;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class S3dReader {

    /**
     * Only the first child with this name is returned; children.get(0) throws
     * IndexOutOfBoundsException when there is none, so every lookup below fails on a missing tag
     * and never yields null.
     */
    static Node getFirstChild (Node parent, String name) {
        List<Node> children = getChildren(parent, name);
        return children.get(0);
    }

    /**
     * Picks the second element of the same name under one parent, as getThicknessProfile does for
     * the second Thickness under Board; fewer than two such children throws
     * IndexOutOfBoundsException.
     */
    static Node getSecondChild (Node parent, String name) {
        List<Node> children = getChildren(parent, name);
        return children.get(1);
    }
    
    static Node getFirstChild (Node parent, String[] names) {
        return getFirstChildAux(parent, names, 0);
    }
    
    /**
     * Descends one name per level, e.g. {"Board","Bottom","Bezier3d"} takes the first Board, then
     * its first Bottom, then that node's first Bezier3d; pos is the level reached, so names must
     * be non-empty.
     */
    static Node getFirstChildAux (Node parent, String[] names, int pos) {
        if (pos == names.length -1) {
            return getFirstChild(parent, names[pos]);
        } else {
            return getFirstChildAux(getFirstChild(parent, names[pos]), names, pos + 1);
        }
        
    }
    /**
     * The cast relies on Node.get returning a NodeList of the direct children with that name.
     */
    static NodeList getChildren (Node parent, String name) {
        return (NodeList) parent.get(name);
    }
    
    /**
     * An element's text is the first entry of its value list; an element with no content gives an
     * empty string, which the numeric parsers below reject with NumberFormatException.
     */
    static String getValue (Node node) {
        if (((List) node.value()).size() > 0) {
            return (String) ((List) node.value()).get(0);
        } else {
            return "";
        }
    }
    
    static int getIntValue (Node node) {
        return Integer.parseInt(getValue(node));
    }

    static double getDoubleValue (Node node) {
        return Double.parseDouble(getValue(node));
    }


    /**
     * Only a DeckComputed value of "0" produces a shape; any other value reads the thickness
     * profile and then throws BadS3dFileException.
     */
    public static BoardShape readS3dFile(InputStream inputStream) throws BadS3dFileException, IOException {
        BoardShape shape = new BoardShape();
        Node doc = null;
        try {
            XmlParser parser = new XmlParser();
            // do not resolve external entities from the input file
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // The filter wraps the raw bytes before decoding, and since no charset is given the
            // reader decodes with the platform default.
            InputStreamReader reader = new InputStreamReader(new AmpFilterInputStream(inputStream));
            BufferedReader bufReader = new BufferedReader(reader);
            doc = parser.parse(bufReader);
        } catch (ParserConfigurationException e) {
            // Both parser setup errors and malformed XML reach the caller as BadS3dFileException
            // carrying only the exception's type name; SAX errors are traced and printed first.
            throw new BadS3dFileException("ParserConfigurationException");
        } catch (SAXException e) {
            Aku.trace(e);
            e.printStackTrace();
            throw new BadS3dFileException("SAXException");
        } 
        // Failures from here on are not wrapped: a missing tag throws IndexOutOfBoundsException
        // and non-numeric text throws NumberFormatException.
        Node board = getFirstChild(doc, "Board");
        double length = getDoubleValue(getFirstChild(board, "Length"));
        double thickness = getDoubleValue(getFirstChild(board, "Thickness"));
        getDoubleValue(getFirstChild(board, "Width"));
        getIntValue(getFirstChild(board, "Number_of_slices"));
        shape.setModelName(getValue(getFirstChild(board, "Name")));
        shape.author = getValue(getFirstChild(board, "Author"));
        shape.length = length;
        shape.thickness = thickness;
        shape.width = getDoubleValue(getFirstChild(board, "Width"));
        // The length is passed on so the outline's ends are pinned at x = 0 and x = length.
        shape.outline = getOutline(doc, length);
        Aku.log.info("outline is " + shape.outline);
        shape.noseRocker = getDoubleValue(getFirstChild(board, "Nose_rocker"));
        shape.tailRocker = getDoubleValue(getFirstChild(board, "Tail_rocker"));
        // Must run before getDeckProfile, which reads shape.getBottomProfile() for the deck's end
        // points.
        shape.bottomProfile = getBottom(doc, length);
        Aku.log.info("bottom is " + shape.bottomProfile);
        String deckcomputed = getValue(getFirstChild(board, "DeckComputed"));
        if (deckcomputed.equals("0")) {
            shape.topProfile = getDeckProfile(doc, shape);
            shape.slices = getSlices(doc, length);
            // Logging slices.get(4) needs at least five slices, so it is skipped when there are
            // fewer.
            if (shape.slices.size() > 4) {
                Aku.log.info("sl 4: " + shape.slices.get(4));
            }
            shape.syncProfiles(shape.getBottomProfile(), shape.getTopProfile());
            shape.adjustSlices();
            if (shape.slices.size() > 4) {
                Aku.log.info("sl 4: " + shape.slices.get(4));
            }
            shape.adjustBottom();
            // blankTailPos and cutterStartPos are given the same array object; t is then rebound
            // to a new array, so boardStartPos is separate from them.
            double[] t = {0, 0, 0};
            shape.blankTailPos = t;
            shape.setStrut1(t);
            shape.setStrut2(t);
            shape.cutterStartPos = t;
            t = new double[]{100, 0, 20};
            shape.boardStartPos = t;
            GenericRail rail = new GenericRail();
            for (Slice s: shape.getSlices()) {
                rail.addBasicRail(s);
            }
            shape.adjustSlices();
        } else {
            shape.thicknessProfile = getThicknessProfile(doc, length);
            throw new BadS3dFileException("No Deck Profile");
        }

        return shape;
    }
    
    /**
     * Control points, Tangents_1 and Tangents_2 are matched by index, so both tangent lists need
     * at least as many Point3d entries as there are control points; the projection is x-y for
     * "xy", x-z for "xz" and y-z for any other value, as slices pass "yz".
     */
    static List<CurvePoint> getCurvePoints(Node node, String coords) {
        String[] p = {"Control_points", "Polygone3d"};
        Node controlPointsNode = getFirstChild(node, p);
        NodeList controlPoints = getChildren(controlPointsNode, "Point3d");
        // The path array is changed in place, so only its first name moves to the next tangent
        // list while Polygone3d stays.
        p[0] = "Tangents_1";
        Node tangent1Node = getFirstChild(node, p);
        NodeList tangent1Points = getChildren(tangent1Node, "Point3d");
        p[0] = "Tangents_2";
        Node tangent2Node = getFirstChild(node, p);
        NodeList tangent2Points = getChildren(tangent2Node, "Point3d");
        List<CurvePoint> points = new ArrayList<CurvePoint>();
        for (int i = 0; i < controlPoints.size(); i++) {
            boolean isCont = false;
            // Each point needs its own Tangent_type_point_i element; any positive value marks the
            // point continuous, zero or negative leaves it not.
            int value = getIntValue(getFirstChild(node, "Tangent_type_point_" + i));
            if (value > 0) {
                isCont = true;
            }
            
            CurvePoint p2;
            if ("xy".equals(coords)) {
                p2 = new CurvePoint(getX((Node)controlPoints.get(i)), getY((Node)controlPoints.get(i)), 
                        getX((Node)tangent1Points.get(i)), getY((Node)tangent1Points.get(i)), 
                        getX((Node)tangent2Points.get(i)), getY((Node)tangent2Points.get(i)), isCont, false);
            } else if ("xz".equals(coords)) {
                p2 = new CurvePoint(getX((Node)controlPoints.get(i)), getZ((Node)controlPoints.get(i)), 
                        getX((Node)tangent1Points.get(i)), getZ((Node)tangent1Points.get(i)), 
                        getX((Node)tangent2Points.get(i)), getZ((Node)tangent2Points.get(i)), isCont, false);
            } else {
                p2 = new CurvePoint(getY((Node)controlPoints.get(i)), getZ((Node)controlPoints.get(i)), 
                        getY((Node)tangent1Points.get(i)), getZ((Node)tangent1Points.get(i)), 
                        getY((Node)tangent2Points.get(i)), getZ((Node)tangent2Points.get(i)), isCont, false);
            }
            
            points.add(p2);
        }
        return points;
        
    }

    static TailNoseCurve getBottom (Node node, double length) {
        String[] path = {"Board", "Bottom", "Bezier3d"};
        Node bottomNode = getFirstChild(node, path);
        return new TailNoseCurve(length, getCurvePoints(bottomNode, "xz"), 1);
    }
    
    static TailNoseCurve getThicknessProfile (Node node, double length) {
        String[] path = {"Board"};
        Node propNode = getSecondChild(getFirstChild(node, path), "Thickness");
        Node bezNode = getFirstChild(propNode, new String[]{"Bezier3d"});
        return new TailNoseCurve(length, getCurvePoints(bezNode, "xz"), 1);
    }
    
    /**
     * Collapses the first point's incoming handle and the last point's outgoing handle onto their
     * main points, then adds the bottom's first and last main points as extra end points whose
     * handles sit on them, so a deck of 5 points becomes 7 whose ends meet the bottom.
     */
    static TailNoseCurve getDeckProfile (Node node, BoardShape shape) {
        shape.getLength();
        String[] path = {"Board", "Deck", "Bezier3d"};
        Node bezNode = getFirstChild(node, path);
        List<CurvePoint> points = getCurvePoints(bezNode, "xz");
        // make the endpoints meet the bottom endpoints
        CurvePoint firstPoint = points.get(0);
        double x = firstPoint.getMain().getX();
        double y = firstPoint.getMain().getY();
        double x2 = firstPoint.getControl2().getX();
        double y2 = firstPoint.getControl2().getY();
        points.remove(0);
        points.add(0, new CurvePoint(x, y, x, y, x2, y2, false, false));
        int lastIndex = points.size() - 1;
        CurvePoint lastPoint = points.get(lastIndex);
        double x3 = lastPoint.getMain().getX();
        double y3 = lastPoint.getMain().getY();
        double x4 = lastPoint.getControl1().getX();
        double y4 = lastPoint.getControl1().getY();
        points.remove(lastIndex);
        points.add(new CurvePoint(x3, y3, x4, y4, x3, y3, false, false));
        
        List<CurvePoint> bottomPoints = shape.getBottomProfile().getPoints();
        double bx2 = bottomPoints.get(0).getMain().getX();
        double by2 = bottomPoints.get(0).getMain().getY();
        points.add(0, new CurvePoint(bx2, by2, bx2, by2, bx2, by2, false, false));
        double bx3 = bottomPoints.get(bottomPoints.size() -1).getMain().getX();
        double by3 = bottomPoints.get(bottomPoints.size()-1).getMain().getY();
        points.add(new CurvePoint(bx3, by3, bx3, by3, bx3, by3, false, false));
        
        return new TailNoseCurve(shape.getLength(), points, 1);
    }

    /**
     * The first point is moved to x = 0: a width below 0.2 snaps it and its first handle to the
     * origin; otherwise it keeps its width, e.g. 3.0 gives main (0, 3.0) and handle (0, 2.0),
     * loses continuity, and a new continuous point at (0, 0) is put in front.
     */
    static TailNoseCurve getOutline (Node node, double length) {
        String[] path = {"Board", "Outline", "Bezier3d"};
        Node bezNode = getFirstChild(node, path);
        List<CurvePoint> o = getCurvePoints(bezNode, "xy");
        Point2D main = o.get(0).getMain();
        Point2D c1 = o.get(0).getControl1();
        // first point must be on the stringer
        if (main.getY() < 0.2) {
            main.setLocation(0, 0);
            c1.setLocation(0, 0);
        } else {
            main.setLocation(0, main.getY());
            c1.setLocation(0, main.getY() * 2.0/3.0);
            o.get(0).setContinuous(false);
            CurvePoint np = new CurvePoint(0, 0, 0, 0, 0, 0, true, false);
            o.add(0, np);
        }
        // The tail end mirrors the nose at x = length, appending a continuous point at (length, 0)
        // when the end width is 0.2 or more.
        Point2D endMain = o.get(o.size()-1).getMain();
        Point2D c2 = o.get(o.size()-1).getControl2();
        if (endMain.getY() < 0.2) {
            endMain.setLocation(length, 0);
            c2.setLocation(length, 0);
        } else {
            endMain.setLocation(length, endMain.getY());
            c2.setLocation(length, endMain.getY() * 2.0/3.0);
            o.get(o.size()-1).setContinuous(false);
            CurvePoint np = new CurvePoint(length, 0, length, 0, length, 0, true, false);
            o.add(np);
        }
        
        return new TailNoseCurve(length, o, 0);
    }

    /**
     * The slice's position is the x of the first control point of Couples_n, and its profile is
     * read in y-z.
     */
    static Slice getSlice (Node node, int sliceNum) {
        String[] path = {"Board", "Couples_" + sliceNum, "Bezier3d"};
        Node bezNode = getFirstChild(node, path);
        String[] p2 = {"Control_points", "Polygone3d"};
        String[] p3 = {"Point3d", "x"};
        Node cpNode = getFirstChild(bezNode, p2);
        Node sliceXNode = getFirstChild(cpNode, p3);
        double sliceX = getDoubleValue(sliceXNode);
        return new Slice(sliceX, getCurvePoints(bezNode, "yz"));
    }
    
    /**
     * Number_of_slices counts both end slices: Couples_1 through Couples_(n-2) are read and
     * singular slices at 0 and length bracket them, so n = 10 gives ten slices, and n of 2 or less
     * gives only the two ends.
     */
    static List getSlices (Node node, double length) {
        List<Slice> slices = new ArrayList<Slice>();
        String[] path = {"Board", "Number_of_slices"};
        Node numSlicesNode = getFirstChild(node, path);
        int numSlices = getIntValue(numSlicesNode);
        // add a slice for the zero pointy end
        slices.add(Slice.makeSingularSlice(0));
        
        for (int i = 1; i < numSlices - 1; i++) {
            Slice slice = getSlice(node, i);
            List<CurvePoint> points = slice.getPoints();
            CurvePoint oldPoint = points.get(0);
            double x = oldPoint.getControl2().getX();
            // The first point is moved to the origin, keeping only the first coordinate of its
            // outgoing handle, laid along 0 height.
            CurvePoint newPoint = new CurvePoint(0, 0, 0, 0, x, 0, false, false);
            points.remove(0);
            points.add(0, newPoint);
            CurvePoint lastPointOrig = points.get(points.size() -1);
            double y1 = lastPointOrig.getControl1().getX();
            points.remove(points.size() - 1);
            double y = lastPointOrig.getMain().getY();
            // The last point is moved to first coordinate 0 at its original height; its incoming
            // handle keeps the original handle's first coordinate but takes that same height, and
            // its outgoing handle sits on the point.
            CurvePoint lastPoint = new CurvePoint(0, y, y1, y, 0, y, false, false);
            points.add(lastPoint);
            Slice s2 = new Slice(slice.getX(), points);
            slices.add(s2);
        }
        
        // add a slice for the zero narrow end
        slices.add(Slice.makeSingularSlice(length));
        return slices;
    }

    /**
     * getX, getY and getZ read the matching child of a Point3d and throw if it is missing or not
     * numeric.
     */
    static double getX (Node node) {
        Node xNode = getFirstChild(node, "x");
        double x = getDoubleValue(xNode);
        return x;
    }
    
    static double getY (Node node) {
        Node xNode = getFirstChild(node, "y");
        double y = getDoubleValue(xNode);
        return y;
    }
    
    static double getZ (Node node) {
        Node zNode = getFirstChild(node, "z");
        double z = getDoubleValue(zNode);
        return z;
    }
    
    /**
     * The input is the first argument or a default path; the output replaces the last four
     * characters of the canonical path, e.g. board.s3d becomes board-trans.brd in the same
     * directory.
     */
    public static void main(String[] args) throws Exception {
        File inFile;
        
        if (args.length == 0) {
            inFile = new File("/tmp/126Monster2012-28.s3d");
        } else {
           inFile = new File(args[0]);
        }
        String path = inFile.getCanonicalPath();
        String newPath = path.substring(0, path.length()-4) + "-trans.brd";
        File outFile = new File(newPath);
        BoardShape shape = S3dReader.readS3dFile(new FileInputStream(inFile));
        BoardIO.writeBoardFile(shape, outFile);
        
        
    }
}
