/*
 * Models one XML element: its name and namespace, the namespace declarations made on its tag, its
 * attributes, and its mixed content. The content is kept by the XmlNode base class. parse expects
 * the pull parser on this element's start tag and leaves it past the matching end tag. write emits
 * the prefixes, start tag, attributes, children and end tag in that order. getElement hands
 * lookups to the child field instead of the base class whenever child is set.
 */
package app.xml;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/// <summary>Represents a xml element subnode tree with attributes and (mixed) content.</summary>
public final class XmlElement extends XmlNode {
    public String name;
    public String namespace;
    /**
     * When non-null, getElement searches this node instead of this element's own children.
     */
    public XmlNode child;
    /**
     * Each entry is a String[3] of namespace ("" when none), name and value, and the list stays
     * null until the first attribute is seen.
     */
    public Vector attributes;
    /**
     * Each entry is a String[2] of prefix and URI, and the list stays null until a declaration on
     * this tag is read.
     */
    public Vector namespaces;

    @Override
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        // getNamespaceCount is cumulative by depth, so subtracting the parent depth's count leaves
        // only this tag's declarations; for example, 2 inherited and 3 in total give base 2 and
        // count 1, and only index 2 is read.
        int base = parser.getNamespaceCount(parser.getDepth() - 1);
        int count = parser.getNamespaceCount(parser.getDepth()) - base;
        for (int i = 0; i < count; i++) {
            String prefix = parser.getNamespacePrefix(base + i);
            String ns = parser.getNamespaceUri(base + i);
            if (null == namespaces)
                namespaces = new Vector();

            namespaces.addElement(new String[]{prefix, ns});
        }
        // The loop condition re-reads getAttributeCount on every pass.
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String attns = parser.getAttributeNamespace(i);
            String attname = parser.getAttributeName(i);
            String attval = parser.getAttributeValue(i);
            if (null == attributes) attributes = new Vector();
            // Merge with an existing attribute of the same namespace and name instead of adding a duplicate.
            boolean add_new = true;
            // A null attribute namespace becomes "", so the equals check below never sees a null
            // first element.
            String nsa = attns != null ? attns : "";
            for (int j = attributes.size() - 1; j >= 0; j--) {
                String[] attr = (String[]) attributes.elementAt(j);
                if (attr[0].equals(nsa) && attr[1].equals(attname)) {  // Attribute exists already.
                    if (attval == null) {                              // Value is omitted - remove attribute.
                        attributes.removeElementAt(j);
                    } else {                                           // Change attribute value.
                        attr[2] = attval;
                    }
                    add_new = false;
                    break;
                }
            }
            if (add_new) {
                attributes.addElement(new String[]{nsa, attname, attval});
            }
        }

        // isEmptyElementTag only reports on the current START_TAG, so it must be read before
        // nextToken moves on; a tag like <a/> is still followed by an END_TAG event.
        boolean isempty = parser.isEmptyElementTag();
        parser.nextToken();

        if (!isempty) {
            super.parse(parser);

            // A tag with no content, such as <a></a>, gets one empty ignorable-whitespace child,
            // which keeps it apart from <a/>, which gets none.
            if (getChildCount() == 0)
                addChild(XmlPullParser.IGNORABLE_WHITESPACE, "");
        }
        // require throws XmlPullParserException unless the current event is an END_TAG matching
        // the namespace and name fields; a null field is not checked.
        parser.require(XmlPullParser.END_TAG, namespace, name);
        // Moves past the end tag, so the caller continues with the token after this element.
        parser.nextToken();
    }

    @Override
    public void write(XmlSerializer writer) throws IOException {
        if (null != namespaces) {
            for (int i = 0; i < namespaces.size(); i++) {
                // XmlSerializer applies setPrefix to the next startTag, so these calls must come
                // before startTag to bind the prefixes on this element.
                writer.setPrefix(((String[])namespaces.elementAt(i))[0], ((String[])namespaces.elementAt(i))[1]);
            }
        }
        writer.startTag(namespace, name);
        // A null attribute list is written as zero attributes.
        int cnt = attributes == null ? 0 : attributes.size();
        for (int i = 0; i < cnt; i++) {
            writer.attribute(
                    ((String[]) attributes.elementAt(i))[0],
                    ((String[]) attributes.elementAt(i))[1],
                    ((String[]) attributes.elementAt(i))[2]);
        }
        writeChildren(writer);
        writer.endTag(namespace, name);
    }

    /**
     * <p>Looks up an element by namespace and name, delegating to {@code child} when it is set.</p>
     *
     * @param namespace - element namespace
     * @param name      - element name
     */
    @Override
    public XmlElement getElement(final String namespace, final String name) {
        if (child == null) {
            return super.getElement(namespace, name);
        }
        // When child is set, this element's own children are never searched.
        return child.getElement(namespace, name);
    }
}
