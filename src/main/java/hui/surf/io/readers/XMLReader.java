/*
 * Holds a parsed DOM Document and gives subclasses short helpers to find elements by tag and read
 * attributes as numbers, booleans and points. setDocument must be called before the one-argument
 * el and els, which search from the document element. Tag lookups cover descendants at any depth
 * in document order.
 */
package hui.surf.io.readers;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class XMLReader {

    private Document doc;

    protected void setDocument(Document doc) {
        this.doc = doc;
    }
    
    protected Document getDocument() {
        return doc;
    }

    /**
     * Copies a live DOM NodeList into an ArrayList, so later document changes do not alter the
     * returned list.
     */
    protected List list(NodeList nodeList) {
        List result = new ArrayList();
        for (int i = 0; i < nodeList.getLength(); i++) {
            result.add(nodeList.item(i));
        }
        return result;
    }

    /**
     * Convenience method. Returns the first element from <code>els(name).get(0)</code>.
     */
    protected Element el(String name) {
        // Throws IndexOutOfBoundsException when no element of that name exists under the document
        // element.
        return els(name).get(0);
    }

    protected Element el(String name, Element el) {
        List els = els(name, el);
        // Unlike el(name), returns null when nothing matches.
        return (els.size() == 0 ? null : (Element) els.get(0));
    }
    
    protected List<Element> els(String name) {
        return els(name, doc.getDocumentElement());
    }

    protected List<Element> els(String name, Element el) {
        return list(el.getElementsByTagName(name));
    }
    
    protected List<Element> children(Element el) {
        List<Element> result = new ArrayList<Element>();
        NodeList nodes = el.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element) {
                result.add((Element) nodes.item(i));
            }
        }
        return result;
    }

    // == Getters for primitive element attributes.

    protected boolean hasAttr(Element el, String name) {
        // An attribute written as name="" counts as absent.
        return el.hasAttribute(name) && !attr(el, name).isEmpty();
    }
    
    protected String attr(Element el, String name) {
        // DOM getAttribute returns an empty string for a missing attribute, so the numeric getters
        // then throw NumberFormatException.
        return el.getAttribute(name);
    }

    protected int attrAsInt(Element el, String name) {
        return Integer.parseInt(attr(el, name));
    }

    protected double attrAsDouble(Element el, String name) {
        return Double.parseDouble(attr(el, name));
    }

    protected boolean attrAsBoolean(Element el, String name) {
        // true only for "true" in any letter case; missing or other text gives false.
        return Boolean.parseBoolean(attr(el, name));
    }

    /**
     * Assumes that the element has attributes <code>x</code>,
     * <code>y</code>, and <code>z</code> that can be
     * translated to double.
     */
    protected double[] xyz(Element point) {
        return new double[]{
                attrAsDouble(point, "x"),
                attrAsDouble(point, "y"),
                attrAsDouble(point, "z")
        };
    }


    /**
     * Assumes that the element has attributes <code>x</code> and
     * <code>y</code> that can be translated to double.
     */
    protected Point2D.Double point2D(Element e) {
        return new Point2D.Double(attrAsDouble(e, "x"), attrAsDouble(e, "y"));
    }
}
