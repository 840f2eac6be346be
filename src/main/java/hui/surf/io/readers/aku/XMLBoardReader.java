/*
 * Parses an XML board document and passes it to a reader for the document's version. read parses
 * the stream into the doc field, then parse reads the root's version attribute. It loads the class
 * named XMLBoardReaderVersion plus that version with dots turned into "p", and that class fills in
 * the BoardShape. If that class cannot be loaded or created, the 1.0 reader is used instead. read
 * must run before parse, because both rely on doc.
 */
package hui.surf.io.readers.aku;

import hui.surf.board.BadBoardException;
import hui.surf.board.BoardShape;
import hui.surf.core.Aku;
import hui.surf.editor.ShaperFrame2;
import hui.surf.io.readers.BoardReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.WindowConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLBoardReader extends BoardReader {

    private Document doc;

    public XMLBoardReader() { }

    public BoardShape read(InputStream is) throws BadBoardException, IOException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // do not resolve external entities or DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource input = new InputSource(is);
            doc = db.parse(input);
        } catch (SAXException e) {
            // Parse errors and configuration errors are each logged at fine level and then
            // rethrown as BadBoardException carrying the original message.
            Aku.log.fine("sax execption xml board read exception");
            throw new BadBoardException(e.getMessage());
        } catch (ParserConfigurationException e) {
            Aku.log.fine("parser config execption xml board read exception");
            throw new BadBoardException(e.getMessage());
        }

        return parse();
    }

    private BoardShape parse() {
        String version = parseVersion();
        XMLBoardReaderImpl impl = getReader(version);
        return impl.read(doc);
    }

    private XMLBoardReaderImpl getReader(String version) {
        XMLBoardReaderImpl impl;

        try {
            // Version "1.0" names XMLBoardReaderVersion1p0, and "2.1" would name
            // XMLBoardReaderVersion2p1.
            String reader = "hui.surf.io.readers.aku.XMLBoardReaderVersion"
                + version.replace(".","p");
            Class clazz = Class.forName(reader);
            impl = (XMLBoardReaderImpl) clazz.newInstance();
        } catch(Exception e) {
            // Any exception here, such as a missing class, a failed instantiation or a failed
            // cast, is traced and then falls back to the 1.0 reader, so a document with an unknown
            // version is still read by the 1.0 rules.
            Aku.trace(e);
            impl = getDefaultReader();
        }

        return impl;
    }

    private XMLBoardReaderImpl getDefaultReader() {
        return new XMLBoardReaderVersion1p0();
    }

    private String parseVersion() {
        Element root = doc.getDocumentElement();
        String version;
        try {
            version = root.getAttribute("version");
        } catch (NumberFormatException e) {
            version = "1.0";
        }
        return version;
    }
    
    // test
    public static void main(String[] args) throws Exception {
        // Opens the file named by the first argument in an editor frame that exits the program
        // when it is closed.
        ShaperFrame2 frame = new ShaperFrame2();
        frame.open(new File(args[0]));
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    }

}
