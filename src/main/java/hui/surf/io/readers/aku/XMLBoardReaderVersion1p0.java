/*
 * Builds a BoardShape from a version 1.0 XML board document. read stores the document and creates
 * a fresh board. process then fills the board in a fixed order: geometry (outline, upper and lower
 * profiles, length, width, slices), accessories, vendor machine and cut settings, and finally meta
 * data. Every helper writes into the shared board field, so each read call replaces the previous
 * result. processCurve is shared by the outline, the profiles and the slices. It turns the
 * definition point list into CurvePoints and reads the support guide points.
 */
package hui.surf.io.readers.aku;

import hui.surf.board.BoardShape;
import hui.surf.board.geom.Slice;
import hui.surf.board.geom.TailNoseCurve;
import hui.surf.geom.CurvePoint;
import hui.surf.geom.ICurve;
import hui.surf.io.readers.XMLReader;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLBoardReaderVersion1p0 extends XMLReader implements XMLBoardReaderImpl {

    public static final String VERSION = "1.0";

    private BoardShape board;

    public XMLBoardReaderVersion1p0() {
    }

    public BoardShape read(Document doc) {
        setDocument(doc);
        // Creating a new board on each call keeps values from an earlier document out of this one.
        board = new BoardShape();
        process();
        return board;
    }

    private void process() {
        processGeometry();
        processAccessories();
        processVendor();
        processMeta();
    }

    private void processGeometry() {
        processOutline();
        processProfile();
        setLength();
        setWidth();
        processSlices();
    }

    private void processOutline() {
        TailNoseCurve outline = new TailNoseCurve(0);
        ICurve curve = outline;
        Element el = el("outline");
        processCurve(el,curve);

        board.setOutline(outline);
    }

    private void processProfile() {
        Element el = el("profile");
        String strategy = el.getAttribute("strategy");
        
        processUpperProfile(strategy);
        processLowerProfile(strategy);
    }

    private void processUpperProfile(String strategy) {
        TailNoseCurve profile = new TailNoseCurve(1);
        ICurve curve = profile;
        Element el = el("upper-profile");
        processCurve(el,curve);

        board.setTopProfile(profile, false);
    }

    private void processLowerProfile(String strategy) {
        TailNoseCurve profile = new TailNoseCurve(1);
        ICurve curve = profile;
        Element el = el("lower-profile");
        processCurve(el,curve);

        board.setBottomProfile(profile, false);
    }

    private void setLength() {
        Element el = el("geometry");
        String attr = "length";
        double len = attrAsDouble(el, attr);

        // The stored length is the smaller of the length attribute and board.calcLength(), which
        // is called after the outline and profiles are set. For example, an attribute of 72.5 with
        // 72.0 calculated stores 72.0.
        double cLen = board.calcLength();

        len = Math.min(len, cLen);

        board.setLength(len,false);
    }

    private void setWidth() {
        Element el = el("geometry");
        String attr = "width";

        double wid = attrAsDouble(el, attr);
        board.setWidth(wid);
    }


    private void processSlices() {
        List<Slice> slices = new ArrayList<Slice>();

        // get the slice elements
        String el = "slice";
        List<Element> sls = els(el);

        for(Element s : sls) {
            // create the slice
            Slice slice = new Slice(attrAsDouble(s, "x"));
            // Each slice starts at its x attribute. The rail percentages are set only when their
            // attributes are present; otherwise the Slice keeps what its constructor gave it.
            if(hasAttr(s, "rail-divider")) { // these attributes may be missing
                slice.setRailDividerPercentage(attrAsDouble(s, "rail-divider"));
            }
            if(hasAttr(s, "rail-line")) {
                slice.setRailLinePercentage(attrAsDouble(s, "rail-line"));
            }

            // process the curve
            processCurve(s, slice);

            // Slices are kept in document order.
            slices.add(slice);
        }

        board.setSlices(slices);
    }

    private void processCurve(Element parent, ICurve curve) {
        processCurveDefinition(el("definition", parent), curve);
        processCurveSupport(el("support", parent), curve);
    }


    private void processCurveDefinition(Element parent,ICurve curve) {
        // Points come in groups: every third element, starting at index 0, is an on-curve
        // position, and the elements on either side of it are its left and right Bezier controls.
        List<CurvePoint> cps = new ArrayList<CurvePoint>();
        List<Element> ps = els("point",parent);
        for(int i = 0; i < ps.size(); i += 3) { // skip bz control points
            Element pel = ps.get(i);

            // position
            Point2D.Double pos = point2D(pel);

            // control points
            Point2D.Double rC = null, lC = null;
            // The first and last positions have no outer neighbour, so the position itself is used
            // as that control. With 7 points: i=0 gives pos 0, left 0, right 1; i=3 gives pos 3,
            // left 2, right 4; i=6 gives pos 6, left 5, right 6.
            if( i == 0) {
                lC = point2D(ps.get(i));
            } else {
                lC = point2D(ps.get(i - 1));
            }
            if( i == ps.size() - 1) {
                rC = point2D(ps.get(i));
            } else {
                rC = point2D(ps.get(i + 1));
            }

            // create control point
            CurvePoint cp = new CurvePoint(pos, lC, rC);

            // set the continuous attribute
            boolean isC = attrAsBoolean(pel, "continuous");
            // The continuous flag is taken only from the position element, never from its
            // controls.
            cp.setContinuous(isC);

            cps.add(cp);
        }
        curve.setPoints(cps);
    }

    private void processCurveSupport(Element parent, ICurve curve) {
        processGuidePoints(parent, curve);
    }

    private void processGuidePoints(Element parent, ICurve curve) {
        String gEl = "guide-points";

        Element gel = el(gEl, parent);

        // Each child returned for guide-points adds one guide point from its x and y attributes,
        // in document order.
        for(Element e : children(gel)) {
            double x = attrAsDouble(e, "x");
            double y = attrAsDouble(e, "y");

            curve.addGuidePoint(x, y);
        }
    }

    private void processAccessories() {
        String accEl = "accessories";
        Element el = el(accEl);

    }

    private void processVendor() {
        String vEl = "akushaper";

        Element akus = el(vEl);

        // Machine and cut settings are read only when the akushaper element exists; without it,
        // those board values stay as a new BoardShape leaves them.
        if(akus != null) {
            // machine settings
            String mEl = "machine-settings";
            Element mel = el(mEl, akus);
            processMachineSettings(mel);

            // cut settings
            String cEl = "cut-settings";
            Element cel = el(cEl, akus);
            processCutSettings(cel);
        }
    }

    private void processMachineSettings(Element parent) {
        processStruts(el("struts",parent));
        processActuators(el("actuators", parent));
    }

    private void processStruts(Element parent) {
        // Struts are taken by position: the first two child elements become
        // strut 1 and strut 2, so their order in the file matters.
        NodeList nl = parent.getChildNodes();
        Element strut1 = elementAt(nl, 0);
        Element strut2 = elementAt(nl, 1);

        board.setStrut1(xyz(strut1));
        board.setStrut2(xyz(strut2));
    }

    private void processActuators(Element parent) {
        // In the same way, the first three child elements give the first, second and third actuator x
        // positions.
        NodeList nl = parent.getChildNodes();
        Element a1 = elementAt(nl, 0);
        Element a2 = elementAt(nl, 1);
        Element a3 = elementAt(nl, 2);

        board.setFirstActuatorX(attrAsDouble(a1, "x"));
        board.setSecondActuatorX(attrAsDouble(a2, "x"));
        board.setThirdActuatorX(attrAsDouble(a3, "x"));
    }

    private Element elementAt(NodeList nl, int n) {
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i) instanceof Element && n-- == 0) {
                return (Element) nl.item(i);
            }
        }
        return null;
    }

    private void processCutter(Element parent) {
        board.setCutterDiam(attrAsDouble(parent, "diameter"));
        board.setCutterThickness(attrAsDouble(parent, "thickness"));
        board.setCutterStartPos(attrAsDouble(parent, "home"));
    }

    private void processCutSettings(Element parent) {
        // The cut-settings path attribute becomes the machine output folder; the blank carries its
        // own separate path.
        board.setMachOutputFolder(attr(parent,"path"));

        processCutBlank(el("blank", parent));
        processCutBoard(el("board", parent));
        processCuts(el("cuts", parent));
        processDoubleCuts(el("double-cuts",parent));
        processExtraStringer(el("extra-stringer",parent));
        processCutSpeeds(el("speeds", parent));
        processCutAngles(el("angles", parent));
    }

    private void processCutBlank(Element parent) {
        board.setBlankFileName(attr(parent, "path"));
        board.setBlankPivot(attrAsDouble(parent, "pivot"));
        board.setBlankTailPos(xyz(parent));
    }

    private void processCutBoard(Element parent) {
        board.setBoardPivot(attrAsDouble(parent, "pivot"));
        board.setBoardStartPos(xyz(parent));
    }

    private void processCuts(Element parent) {
        board.setBottomCuts(attrAsInt(parent, "bottom"));
        board.setBotRailCuts(attrAsInt(parent, "bottom-rail"));
        board.setRailCuts(attrAsInt(parent, "rail"));
        board.setTopShoulderCuts(attrAsInt(parent, "top-shoulder"));
        board.setTopCuts(attrAsInt(parent, "top"));
    }

    private void processDoubleCuts(Element parent) {
        board.setDoubleCutStringer(attrAsBoolean(parent, "enabled"));
        // The offsets are read only when double cutting is enabled; otherwise they are left as
        // they were, and their attributes may be absent.
        if(board.isDoubleCutStringer()) {
            board.setDblCutTopY(attrAsDouble(parent, "top-dy"));
            board.setDblCutTopZ(attrAsDouble(parent, "top-dz"));
            board.setDblCutBotY(attrAsDouble(parent, "bottom-dy"));
            board.setDblCutBotZ(attrAsDouble(parent, "bottom-dz"));
        }
    }

    private void processExtraStringer(Element parent) {
        // extra-stringer is optional; when it is missing, both extra Z values are left untouched.
        if(parent != null) {
            board.setTopStringerExtraZ(attrAsDouble(parent, "top"));
            board.setBotStringerExtraZ(attrAsDouble(parent, "bottom"));

        }
    }

    private void processCutSpeeds(Element parent) {
        board.setRegularSpeed(attrAsInt(parent, "regular"));

        // Attribute names and setters do not pair by name: stringer-bottom sets the bottom
        // stringer speed, while stringer-top sets the plain stringer speed.
        board.setStringerSpeedBot(attrAsInt(parent, "stringer-bottom"));
        board.setStringerSpeed(attrAsInt(parent, "stringer-top"));

        board.setRailSpeed(attrAsInt(parent, "rail"));
    }

    private void processCutAngles(Element parent) {
        board.setMaxAngle(attrAsDouble(parent, "max"));
        board.setSafetyAngle(attrAsDouble(parent, "safety"));

        // start sets the rail start angle, stop-top sets the top shoulder angle and stop-bottom
        // sets the bottom rail angle.
        board.setRailStartAngle(attrAsDouble(parent, "start"));
        board.setTopShoulderAngle(attrAsDouble(parent, "stop-top"));
        board.setBotRailAngle(attrAsDouble(parent, "stop-bottom"));
    }

    private void processMeta() {
        String mEl = "meta";
        Element mel = el(mEl);

        // The four meta children are read in order, and the customer's name is stored as the
        // rider.
        processAuthor(el("author", mel));
        processCustomer(el("customer", mel));
        processModel(el("model", mel));
        processComments(el("comments", mel));
    }

    private void processAuthor(Element parent) {
        board.setAuthor(attr(parent, "name"));
    }

    private void processCustomer(Element parent) {
        board.setRider(attr(parent, "name"));
    }

    private void processModel(Element parent) {
        board.setModelName(attr(parent, "name"));
    }

    private void processComments(Element parent) {
        // Comments come from the element's text content rather than from an attribute.
        board.setComments(parent.getTextContent());
    }

}
