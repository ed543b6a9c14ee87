/*
 * Stand-in for the host platform's (Orbeon) forwarding receiver: passes every
 * SAX event on to a content handler and a lexical handler.
 */
package org.orbeon.oxf.xml;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;

/**
 * Passes each SAX content event to the content handler and each lexical event (DTD, entity, CDATA,
 * comment) to the lexical handler, unchanged and in the order received. Neither handler is checked
 * for null, so a null handler throws NullPointerException on the first event sent to it.
 */
public class ForwardingXMLReceiver implements ContentHandler, LexicalHandler {

    protected ContentHandler contentHandler;

    protected LexicalHandler lexicalHandler;

    public ForwardingXMLReceiver(ContentHandler contentHandler, LexicalHandler lexicalHandler) {
        this.contentHandler = contentHandler;
        this.lexicalHandler = lexicalHandler;
    }

    public void setDocumentLocator(Locator locator) {
        contentHandler.setDocumentLocator(locator);
    }

    public void startDocument() throws SAXException {
        contentHandler.startDocument();
    }

    public void endDocument() throws SAXException {
        contentHandler.endDocument();
    }

    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        contentHandler.startPrefixMapping(prefix, uri);
    }

    public void endPrefixMapping(String prefix) throws SAXException {
        contentHandler.endPrefixMapping(prefix);
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        contentHandler.startElement(uri, localName, qName, atts);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        contentHandler.endElement(uri, localName, qName);
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        contentHandler.characters(ch, start, length);
    }

    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        contentHandler.ignorableWhitespace(ch, start, length);
    }

    public void processingInstruction(String target, String data) throws SAXException {
        contentHandler.processingInstruction(target, data);
    }

    public void skippedEntity(String name) throws SAXException {
        contentHandler.skippedEntity(name);
    }

    public void startDTD(String name, String publicId, String systemId) throws SAXException {
        lexicalHandler.startDTD(name, publicId, systemId);
    }

    public void endDTD() throws SAXException {
        lexicalHandler.endDTD();
    }

    public void startEntity(String name) throws SAXException {
        lexicalHandler.startEntity(name);
    }

    public void endEntity(String name) throws SAXException {
        lexicalHandler.endEntity(name);
    }

    public void startCDATA() throws SAXException {
        lexicalHandler.startCDATA();
    }

    public void endCDATA() throws SAXException {
        lexicalHandler.endCDATA();
    }

    public void comment(char[] ch, int start, int length) throws SAXException {
        lexicalHandler.comment(ch, start, length);
    }
}
