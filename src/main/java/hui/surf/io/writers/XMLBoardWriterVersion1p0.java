/*
 * Serializes a BoardShape into a version 1.0 XML document by building a DOM tree and streaming it
 * out. write stores the board and creates a fresh Document, then build() assembles the root from
 * nested builder methods. Each builder creates its element through el() and fills attributes
 * through attr(), which formats numbers the same way everywhere. All builders read the shared
 * board and doc fields, so they only work after initialize() inside a write call. save() then
 * transforms the tree into bytes on the caller's stream without closing it.
 */
package hui.surf.io.writers;

import hui.surf.board.BoardShape;
import hui.surf.board.geom.Slice;
import hui.surf.geom.CurvePoint;
import hui.surf.geom.GuidePoint;
import hui.surf.geom.ICurve;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLBoardWriterVersion1p0 extends BoardWriter {
	 
	/**
	 * Written into the root's version attribute, and matched by XMLBoardWriter.version to select
	 * this class.
	 */
	public static final String VERSION = "1.0";
	/**
	 * Both fields are replaced on every write call, so one instance must not run two writes at
	 * once.
	 */
	private Document doc;
	private BoardShape board;
	
	public XMLBoardWriterVersion1p0() {
		super();
	}

	public void write(BoardShape board, OutputStream stream)
			throws IOException, UnsupportedBoardFormatException {
		this.board = board;
		
		// Parser and transformer failures are rethrown as IOException carrying only the message,
		// so callers see just the exceptions the BoardWriter contract declares.
		try {
			// Order matters: build needs the document from initialize, and save serializes
			// whatever build attached.
			initialize();
			build();
			save(stream);
		} catch (ParserConfigurationException e) {
			throw new IOException(e.getMessage());
		} catch (TransformerException e) {
			throw new IOException(e.getMessage());
		}
	}
	
	private void initialize() throws ParserConfigurationException {
		// A new empty Document on every call keeps elements from an earlier write out of this
		// output.
		doc = DocumentBuilderFactory.newInstance()
			.newDocumentBuilder().newDocument();
	}
	
	private void build() {
		
		// The root attributes identify the format version and the producer, ahead of the five
		// section elements.
		Element root = el("board");
		attr(root, "version", VERSION);
		attr(root, "generated-by", "akushaper");
	
		root.appendChild(buildSpecs());
		root.appendChild(buildGeometry());
		root.appendChild(buildAccessories());
		root.appendChild(buildVendor());
		root.appendChild(buildMeta());
		
		// The root is attached last; its children appear in the output in the order they were
		// appended above.
		doc.appendChild(root);
	}
	
	private Element buildSpecs() {
		
		Element root = el("specs");
		
		root.appendChild(buildGeneralSpecs());
		root.appendChild(buildRockerSpecs());
		
		return root;
	}
	
	private Element buildGeneralSpecs() {
		Element root = el("general");
		
		// General length comes from getCurvLength(true), while the geometry element uses
		// getLength(), so the two length attributes can differ.
		attr(root, "length", board.getCurvLength(true));
		attr(root, "width", board.getWidth());
		attr(root, "thickness", board.getThickness());
		attr(root, "volume", board.getVolume());
		
		return root;
	}
	
	private Element buildRockerSpecs() {
		Element root = el("rocker");
		attr(root, "nose", board.getNoseRocker());
		attr(root, "nose-12", board.getNoseRockerOneFoot());
		attr(root, "tail", board.getTailRocker());
		attr(root, "tail-12", board.getTailRockerOneFoot());
		return root;
	}
	
	private Element buildGeometry() {
		
		Element root = el("geometry");
		
		addGeometryAttributes(root);
		
		root.appendChild(buildOutline());
		root.appendChild(buildProfile());
		root.appendChild(buildSlices());
		
		return root;
	}
	
	private void addGeometryAttributes(Element root) {
		attr(root, "length", board.getLength());
		attr(root, "width", board.getWidth());
		attr(root, "thickness", board.getThickness());
		attr(root, "volume", board.getVolume());
	}
	
	private Element buildOutline() {
		return buildCurve("outline", board.getOutline(), "xy");
	}
	
	private Element buildProfile() {
		Element root = el("profile");
		attr(root, "strategy", "stringer");
		// Both profile curves use the xz projection, but their second coordinate still lands in
		// the y attribute through buildPoint.
		root.appendChild(buildCurve("upper-profile", board.getTopProfile(), "xz"));
		root.appendChild(buildCurve("lower-profile", board.getBottomProfile(), "xz"));
		return root;
	}
	
	private Element buildSlices() {
		Element root = el("slices");
		
		// One slice element is written per entry, in the order getSlices returns them; an empty
		// collection yields an empty slices element.
		for (Slice slice : board.getSlices()) {
			root.appendChild(buildSlice(slice));
		}
		return root;
	}
	
	private Element buildSlice(Slice slice) {
		// A slice reuses the curve layout and adds its x station and the two percentage attributes
		// to the same element.
		Element root = buildCurve("slice", slice, "yz");
		attr(root, "x", slice.getX());
		attr(root, "rail-divider", slice.getRailDividerPercentage());
		attr(root, "rail-line", slice.getRailLinePercentage());
		return root;
	}
	
	/**
	 * Each curve element holds a definition with its Bezier points and a support block with its
	 * guide points.
	 */
	private Element buildCurve(String curveId, ICurve curve, String proj) {
		Element root = el(curveId);
		root.appendChild(buildCurveDefinition(curve, proj));
		root.appendChild(buildCurveSupport(curve));
		
		return root;
	}
	
	private Element buildCurveDefinition(ICurve curve, String proj) {
		Element root = el("definition");
		
		attr(root, "projection", proj);
		attr(root, "format", "cubic-bezier");
		
		CurvePoint first = curve.getFirstPoint();
		CurvePoint last = curve.getLastPoint();
		// The raw Iterator needs the cast below; first and last are compared by identity to drop
		// the outer control handles.
		Iterator it = curve.getPoints().iterator();
		
		while (it.hasNext()) {
			CurvePoint pt = (CurvePoint) it.next();
			for (Element elm : buildCurvePoints(first, last, pt)) {
				root.appendChild(elm);
			}
		}
			
		return root;
	}
	
	/**
	 * Emits the handles around one knot as incoming control, knot, outgoing control, leaving out
	 * the incoming handle on the first point and the outgoing one on the last. For points A, B, C
	 * the definition holds A, A.c2, B.c1, B, B.c2, C.c1, C, which is 3n - 2 point elements. A
	 * single-point curve yields only its main point.
	 */
	private List<Element> buildCurvePoints(CurvePoint first, CurvePoint last, CurvePoint pt) {
		List<Element> list = new ArrayList<Element>();
		Point2D.Double main = pt.getMain();
		Point2D.Double control1 = pt.getControl1();
		Point2D.Double control2 = pt.getControl2();
		
		if (pt != first) {
			list.add(buildPoint("point", control1));
		}
		
		Element mainPoint = buildPoint("point", main);
		// Only the main point carries the continuous flag, written as true or false by
		// String.valueOf.
		attr(mainPoint, "continuous", pt.isContinuous());
		list.add(mainPoint);
		
		if (pt != last) {
			list.add(buildPoint("point", control2));
		}
		
		return list;
	}
	
	private Element buildCurveSupport(ICurve curve) {
		Element root = el("support");
		
		root.appendChild(buildGuidePoints(curve));
		
		return root;
	}
	
	private Element buildGuidePoints(ICurve curve) {
		Element root = el("guide-points");
		Iterator it = curve.getGuidePointSet().iterator();
		
		while(it != null && it.hasNext()) {
			GuidePoint pt = (GuidePoint) it.next();
			Element guidePoint = buildPoint("guide-point", pt.getPoint());
			// Guide points always get an empty color attribute, so the attribute is present even
			// though no color is read here.
			attr(guidePoint, "color", "");
			root.appendChild(guidePoint);
		}
		
		return root;
	}
	
	/**
	 * The second coordinate always goes to y regardless of projection, so an xz or yz curve stores
	 * z under y; read it together with the definition's projection attribute.
	 */
	private Element buildPoint(String pointId, Point2D pt) {
		Element root = el(pointId);
		attr(root, "x", pt.getX());
		attr(root, "y", pt.getY());
		return root;
	}
	
	private Element buildAccessories() {
		Element root = el("accessories");
		
		root.appendChild(buildFins());
		
		return root;
	}
	
	private Element buildVendor() {
		Element root = el("vendor");
		
		// dsd and shape3d are written as empty elements; only the akushaper block has content.
		root.appendChild(el("dsd"));
		root.appendChild(el("shape3d"));
		root.appendChild(buildAku());
		
		return root;
	}
	
	private Element buildAku() {
		Element root = el("akushaper");
		
		root.appendChild(buildMachine());
		root.appendChild(buildCutInstruction());
		
		return root;
	}
	
	private Element buildMachine() {
		Element root = el("machine-settings");
		root.appendChild(buildStruts());
		root.appendChild(buildActuators());
		return root;
	}
	
	/**
	 * The child order here fixes the order of the cut-setting elements in the file.
	 */
	private Element buildCutInstruction() {
		Element root = el("cut-settings");
		
		attr(root, "path", board.getMachOutputFolder());
		root.appendChild(buildBlank());
		root.appendChild(buildBoardInBlank());
		root.appendChild(buildCuts());
		root.appendChild(buildDoubleCuts());
		root.appendChild(buildExtraStringer());
		root.appendChild(buildCuttingSpeeds());
		root.appendChild(buildCuttingAngles());
		
		return root;
	}
	
	private Element buildBlank() {
		Element root = el("blank");
		attr(root, "path", board.getBlankFileName());
		attr(root, "pivot", board.getBlankPivot());
		// Blank and board positions are three-element arrays written as x, y, z attributes.
		positionAsXYZ(root, board.getBlankTailPos());
		return root;
	}
	
	private Element buildBoardInBlank() {
		Element root = el("board");
		attr(root, "pivot", board.getBoardPivot());
		positionAsXYZ(root, board.getBoardStartPos());
		return root;
	}
	
	private Element buildStruts() {
		Element root = el("struts");
		root.appendChild(buildStrut(board.getStrut1()));
		root.appendChild(buildStrut(board.getStrut2()));
		return root;
	}
	
	private Element buildStrut(double[] strut) {
		Element root = el("strut");
		positionAsXYZ(root, strut);
		return root;
	}
	
	private Element buildActuators() {
		Element root = el("actuators");
		root.appendChild(buildActuator(board.getFirstActuatorX()));
		root.appendChild(buildActuator(board.getSecondActuatorX()));
		root.appendChild(buildActuator(board.getThirdActuatorX()));
		return root;
	}
	
	private Element buildActuator(double x) {
		Element root = el("actuator");
		attr(root, "x", x);
		return root;
	}
	
	private Element buildCuts() {
		Element root = el("cuts");
		
		attr(root, "top", board.getTopCuts());
		attr(root, "top-shoulder", board.getTopShoulderCuts());
		attr(root, "rail", board.getRailCuts());
		attr(root, "bottom-rail", board.getBotRailCuts());
		attr(root, "bottom", board.getBottomCuts());
		
		return root;
	}
	
	private Element buildDoubleCuts() {
		Element root = el("double-cuts");
		
		attr(root, "enabled", board.isDoubleCutStringer());
		attr(root, "top-dy", board.getDblCutTopY());
		attr(root, "top-dz", board.getDblCutTopZ());
		attr(root, "bottom-dy", board.getDblCutBotY());
		attr(root, "bottom-dz", board.getDblCutBotZ());
		return root;
	}
	
	private Element buildExtraStringer() {
		Element root = el("extra-stringer");
		
		attr(root, "top", board.getTopStringerExtraZ());
		attr(root, "bottom", board.getBotStringerExtraZ());
		
		return root;
	}
	
	private Element buildCutMargins() {
		Element root = el("margins");
		
		return root;
	}
	
	private Element buildCutter() {
		Element root = el("cutter");
		
		attr(root, "diameter", board.getCutterDiam());
		attr(root, "thickness", board.getCutterThickness());
		// home takes only the third component of the cutter start position.
		attr(root, "home", board.getCutterStartPos()[2]);
		
		return root;
	}
	
	private Element buildCuttingSpeeds() {
		Element root = el("speeds");
		
		attr(root, "regular", board.getRegularSpeed());
		attr(root, "stringer-top", board.getStringerSpeed());
		attr(root, "stringer-bottom", board.getStringerSpeedBot());
		attr(root, "rail", board.getRailSpeed());
		
		return root;
	}
	
	private Element buildCuttingAngles() {
		Element root = el("angles");
		
		attr(root, "safety", board.getSafetyAngle());
		attr(root, "max", board.getMaxAngle());
		
		attr(root, "start", board.getRailStartAngle());
		attr(root, "stop-top", board.getTopShoulderAngle());
		attr(root, "stop-bottom", board.getBotRailAngle());
		
		return root;
	}
	
	private Element buildMeta() {
		Element root = el("meta");
		root.appendChild(buildComment());
		root.appendChild(buildModel());
		root.appendChild(buildAuthor());
		root.appendChild(buildSurfer());
		return root;
	}
	
	private Element buildComment() {
		Element root = el("comments");
		
		// The comment text is placed in a CDATA section, so markup characters in it are written
		// without escaping.
		CDATASection cdata = doc.createCDATASection("");
		String comments = board.getComments();
		if (comments != null) {
			cdata.setTextContent(comments);
		}
		root.appendChild(cdata);
		
		return root;
	}
	
	private Element buildModel() {
		Element root = el("model");
		
		attr(root, "name", board.getModelName());
		// Fields with no board getter are written as empty strings, so these attributes are always
		// present.
		attr(root, "surfer", "");
		attr(root, "url", "");
		
		return root;
	}
	
	private Element buildAuthor() {
		Element root = el("author");
		
		attr(root, "name", board.getAuthor());
		attr(root, "company", "");
		attr(root, "url", "");
		
		return root;
	}
	
	private Element buildSurfer() {
		Element root = el("customer");
		
		attr(root, "name", board.getRider());
		attr(root, "height", "");
		attr(root, "weight", "");
		attr(root, "skill", "");
		
		return root;
	}
	
	private Element buildFins() {
		Element root = el("fins");
		
		// The fins setup is a fixed value and is not read from the board.
		attr(root, "setup", "thruster");
		
		return root;
	}
	
	/**
	 * A default Transformer does an identity copy with no indentation; the stream stays open for
	 * the caller to close.
	 */
	private void save(OutputStream stream) throws TransformerException {
		Transformer tr = TransformerFactory.newInstance().newTransformer();
		tr.transform(new DOMSource(doc), new StreamResult(stream));
	}
	
	/*
	 * Utility functions
	 * */
	
	private Element el(String id) {
		// Elements belong to the current doc, so this works only after initialize in the same
		// write.
		return this.doc.createElement(id);
	}
	
	/**
	 * Float and Double values, including autoboxed primitive doubles, are printed with at most six
	 * decimals, no grouping and no trailing zeros, always using a period as decimal symbol. For
	 * example, 1234.56789012 becomes 1234.56789 and 2.0 becomes 2. A null value becomes an empty
	 * attribute, and other values use String.valueOf.
	 */
	private void attr(Element el, String attrId, Object attr) {
		if (attr instanceof Float || attr instanceof Double) {
			DecimalFormat df = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US));
			df.setGroupingUsed(false);
			attr = df.format(attr);
		}
		el.setAttribute(attrId, attr == null ? "" : String.valueOf(attr));
	}
	
	/**
	 * Expects at least three entries; a shorter array throws ArrayIndexOutOfBoundsException before
	 * the missing attribute is set.
	 */
	private void positionAsXYZ(Element el, double[] xyz) {
		attr(el, "x", xyz[0]);
		attr(el, "y", xyz[1]);
		attr(el, "z", xyz[2]);
	}
}
