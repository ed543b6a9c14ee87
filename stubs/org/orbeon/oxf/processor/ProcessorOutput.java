/*
 * Stand-in for the host platform's (Orbeon) processor output: reading it sends
 * the output's XML as SAX events to the receiver.
 */
package org.orbeon.oxf.processor;

import org.orbeon.oxf.pipeline.api.PipelineContext;
import org.orbeon.oxf.xml.ForwardingXMLReceiver;

public interface ProcessorOutput {

    void read(PipelineContext pipelineContext, ForwardingXMLReceiver receiver);
}
