/*
 * Stand-in for the host platform's (Orbeon) directory processor: its output is
 * a directory element with a file element for each file below the working
 * folder.
 */
package org.orbeon.oxf.processor.generator;

import org.orbeon.oxf.pipeline.api.PipelineContext;
import org.orbeon.oxf.processor.Processor;
import org.orbeon.oxf.processor.ProcessorOutput;
import org.orbeon.oxf.xml.ForwardingXMLReceiver;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class DirectoryScannerProcessor implements Processor {

    /**
     * The output name is ignored and the scan always covers every file below the working folder,
     * whereas Orbeon's processor takes its base folder and patterns from a configuration input.
     */
    public ProcessorOutput createOutput(String name) {
        return new ProcessorOutput() {
            public void read(PipelineContext pipelineContext, ForwardingXMLReceiver receiver) {
                DirectoryScanner scanner = new DirectoryScanner();
                scanner.setBasedir(".");
                scanner.scan();
                try {
                    receiver.startDocument();
                    receiver.startElement("", "directory", "directory", new AttributesImpl());
                    for (String file : scanner.getIncludedFiles()) {
                        AttributesImpl attributes = new AttributesImpl();
                        attributes.addAttribute("", "name", "name", "CDATA", file);
                        receiver.startElement("", "file", "file", attributes);
                        receiver.endElement("", "file", "file");
                    }
                    receiver.endElement("", "directory", "directory");
                    receiver.endDocument();
                } catch (SAXException e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }
}
