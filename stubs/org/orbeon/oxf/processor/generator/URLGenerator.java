/*
 * Stand-in for the host platform's (Orbeon) URL generator: parses the XML at a
 * URL (a string without a scheme is a file path), namespace-aware, and sends
 * its SAX events to the receiver. Failures are unchecked.
 */
package org.orbeon.oxf.processor.generator;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.orbeon.oxf.pipeline.api.PipelineContext;
import org.orbeon.oxf.processor.Processor;
import org.orbeon.oxf.processor.ProcessorOutput;
import org.orbeon.oxf.xml.ForwardingXMLReceiver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class URLGenerator implements Processor {

    protected String url;

    public URLGenerator(String url) {
        this.url = url;
    }

    public ProcessorOutput createOutput(String name) {
        return new ProcessorOutput() {
            public void read(PipelineContext pipelineContext, ForwardingXMLReceiver receiver) {
                try {
                    // Whatever the output name or content type, the stub always parses the URL as
                    // XML, whereas Orbeon's URL generator can also read text and HTML content.
                    URL location = url.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*") ? new URL(url) : new File(url).toURI().toURL();
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    XMLReader reader = factory.newSAXParser().getXMLReader();
                    reader.setContentHandler(receiver);
                    reader.setProperty("http://xml.org/sax/properties/lexical-handler", receiver);
                    try (InputStream in = location.openStream()) {
                        InputSource source = new InputSource(in);
                        source.setSystemId(location.toString());
                        reader.parse(source);
                    }
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new RuntimeException("cannot read " + url, e);
                }
            }
        };
    }

    public String toString() {
        return "URLGenerator " + url;
    }
}
