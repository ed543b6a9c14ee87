/*
 * Stand-in for the host platform's (Orbeon) pipeline context: the state of one
 * request, handed to processor outputs when they are read.
 */
package org.orbeon.oxf.pipeline.api;

public class PipelineContext {
}
