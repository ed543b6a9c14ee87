/*
 * Stand-in for eXist's XML resource: one item of a query result or one stored
 * resource, held as its serialised text (the string value for an atomic item).
 */
package org.exist.xmldb;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.XMLResource;

public class RemoteXMLResource implements XMLResource {

    protected Collection collection;

    protected String id;

    protected String content;

    RemoteXMLResource(Collection collection, String id, String content) {
        this.collection = collection;
        this.id = id;
        this.content = content;
    }

    public Collection getParentCollection() {
        return collection;
    }

    public String getId() {
        return id;
    }

    public String getDocumentId() {
        return id;
    }

    public String getResourceType() {
        return XMLResource.RESOURCE_TYPE;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object value) {
        content = "" + value;
    }

    /**
     * A document whose first child is the node.
     */
    public Node getContentAsDOM() throws XMLDBException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(content)));
        } catch (Exception e) {
            throw new XMLDBException(ErrorCodes.VENDOR_ERROR, "not XML: " + content, e);
        }
    }

    /**
     * Setting content from DOM and SAX content in either direction fail here as not implemented,
     * where eXist's XML resource supports them; SAX features are neither kept nor applied.
     */
    public void setContentAsDOM(Node node) throws XMLDBException {
        throw new XMLDBException(ErrorCodes.NOT_IMPLEMENTED, "setContentAsDOM");
    }

    public void getContentAsSAX(ContentHandler handler) throws XMLDBException {
        throw new XMLDBException(ErrorCodes.NOT_IMPLEMENTED, "getContentAsSAX");
    }

    public ContentHandler setContentAsSAX() throws XMLDBException {
        throw new XMLDBException(ErrorCodes.NOT_IMPLEMENTED, "setContentAsSAX");
    }

    public void setSAXFeature(String feature, boolean value) {
    }

    public boolean getSAXFeature(String feature) {
        return false;
    }

    public String toString() {
        return content;
    }
}
