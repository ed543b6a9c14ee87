/*
 * Stand-in for an eXist query result: one RemoteXMLResource an item.
 */
package org.exist.xmldb;

import java.util.ArrayList;
import java.util.List;

import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.Resource;
import org.xmldb.api.base.ResourceIterator;
import org.xmldb.api.base.ResourceSet;
import org.xmldb.api.base.XMLDBException;

class LocalResourceSet implements ResourceSet {

    final List<Resource> resources = new ArrayList<Resource>();

    public Resource getResource(long index) throws XMLDBException {
        if (index < 0 || index >= resources.size())
            throw new XMLDBException(ErrorCodes.NO_SUCH_RESOURCE, "no result " + index + " of " + resources.size());
        return resources.get((int) index);
    }

    public void addResource(Resource resource) {
        resources.add(resource);
    }

    public void addAll(ResourceSet resourceSet) throws XMLDBException {
        for (long i = 0; i < resourceSet.getSize(); i++)
            addResource(resourceSet.getResource(i));
    }

    public void removeResource(long index) {
        resources.remove((int) index);
    }

    public ResourceIterator getIterator() {
        final java.util.Iterator<Resource> iterator = new ArrayList<Resource>(resources).iterator();
        return new ResourceIterator() {
            public boolean hasMoreResources() {
                return iterator.hasNext();
            }

            public Resource nextResource() throws XMLDBException {
                if (!iterator.hasNext())
                    throw new XMLDBException(ErrorCodes.NO_SUCH_RESOURCE, "no more results");
                return iterator.next();
            }
        };
    }

    /**
     * Always fails as not implemented, whereas in the XML:DB API and eXist this gives one resource
     * holding all the members.
     */
    public Resource getMembersAsResource() throws XMLDBException {
        throw new XMLDBException(ErrorCodes.NOT_IMPLEMENTED, "getMembersAsResource");
    }

    public long getSize() {
        return resources.size();
    }

    public void clear() {
        resources.clear();
    }

    public String toString() {
        return resources.toString();
    }
}
