/*
 * Stand-in for eXist's XQuery service interface (see DatabaseImpl).
 */
package org.exist.xmldb;

public interface XQueryService extends org.xmldb.api.modules.XQueryService {
}
