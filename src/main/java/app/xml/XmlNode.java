/*
 * Stores the mixed content of an xml document or element as two parallel vectors: the child
 * objects, and their pull-parser event types. parse fills them from a pull parser, handing each
 * start tag to a new XmlElement. write replays the children through an XmlSerializer in the same
 * order. Because each token keeps its own type, comments, CDATA, entity references and whitespace
 * are written back as the same kind of event they were read as.
 */
package app.xml;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A node of a parsed xml tree: its children in document order, each with its pull-parser token
 * type (START_TAG for an XmlElement; TEXT, CDSECT, COMMENT, ... for text held as a String).
 */
public class XmlNode {
    /**
     * Index i of children and index i of types describe the same child. Both vectors are private
     * and filled only by addChild, which keeps their lengths equal.
     */
    private final Vector<Object> children = new Vector<>();
    private final Vector<Integer> types = new Vector<>();

    public void addChild(int type, Object child) {
        children.addElement(child);
        types.addElement(type);
    }

    public int getChildCount() {
        return children.size();
    }

    /** The first child element of this namespace (null: any) and name, or null. */
    public XmlElement getElement(String namespace, String name) {
        // Text children are skipped, and the name must match exactly. A null name throws as soon
        // as an element child is reached.
        for (int i = 0; i < children.size(); i++) {
            if (children.elementAt(i) instanceof XmlElement) {
                XmlElement element = (XmlElement) children.elementAt(i);
                if ((namespace == null || namespace.equals(element.namespace)) && name.equals(element.name)) {
                    return element;
                }
            }
        }
        return null;
    }

    /** Reads children until the parser stands on an end tag (this element's) or the document's end. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        // The loop relies on each branch moving the parser forward: XmlElement.parse for a start
        // tag, nextToken for everything else. nextToken is used so that comments, CDATA, entity
        // references and whitespace arrive as separate events.
        while (parser.getEventType() != XmlPullParser.END_TAG
                && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            int type = parser.getEventType();
            if (type == XmlPullParser.START_TAG) {
                XmlElement element = new XmlElement();
                element.namespace = parser.getNamespace();
                element.name = parser.getName();
                element.parse(parser);
                addChild(type, element);
            } else {
                // For &amp; the stored child is the name "amp", which writeChildren later passes
                // to entityRef. Every other token keeps its text.
                addChild(type, type == XmlPullParser.ENTITY_REF ? parser.getName() : parser.getText());
                parser.nextToken();
            }
        }
    }

    /**
     * The base class writes only its children, with no tag around them.
     */
    public void write(XmlSerializer writer) throws IOException {
        writeChildren(writer);
    }

    public void writeChildren(XmlSerializer writer) throws IOException {
        for (int i = 0; i < children.size(); i++) {
            Object child = children.elementAt(i);
            // The dispatch uses the stored type rather than instanceof, because text, comments and
            // CDATA are all Strings. TEXT and any unlisted type fall through to text().
            switch (types.elementAt(i)) {
                // Element children are written through their own write method.
                case XmlPullParser.START_TAG:
                    ((XmlNode) child).write(writer);
                    break;
                case XmlPullParser.CDSECT:
                    writer.cdsect((String) child);
                    break;
                case XmlPullParser.COMMENT:
                    writer.comment((String) child);
                    break;
                case XmlPullParser.ENTITY_REF:
                    writer.entityRef((String) child);
                    break;
                case XmlPullParser.PROCESSING_INSTRUCTION:
                    writer.processingInstruction((String) child);
                    break;
                case XmlPullParser.DOCDECL:
                    writer.docdecl((String) child);
                    break;
                case XmlPullParser.IGNORABLE_WHITESPACE:
                    writer.ignorableWhitespace((String) child);
                    break;
                default:
                    writer.text((String) child);
                    break;
            }
        }
    }
}
