/*
 * Stand-in for the host platform's (Orbeon) processor: a pipeline step whose
 * named outputs can be read.
 */
package org.orbeon.oxf.processor;

public interface Processor {

    ProcessorOutput createOutput(String name);
}
