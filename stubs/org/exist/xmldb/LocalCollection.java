/*
 * Stand-in for an eXist collection: a folder of the database stand-in (see
 * DatabaseImpl), opened by one user.
 */
package org.exist.xmldb;

import java.io.File;

import org.xmldb.api.base.Collection;
import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.Resource;
import org.xmldb.api.base.Service;
import org.xmldb.api.base.XMLDBException;

class LocalCollection implements Collection {

    final File root;

    final String path;

    final String user;

    LocalCollection(File root, String path, String user) {
        this.root = root;
        this.path = path;
        this.user = user;
    }

    File folder() {
        return new File(root, path);
    }

    public String getName() {
        return path;
    }

    public Service[] getServices() {
        return new Service[] { new LocalQueryService(this) };
    }

    public Service getService(String name, String version) {
        if ("XQueryService".equals(name) || "XPathQueryService".equals(name))
            return new LocalQueryService(this);
        return null;
    }

    public Resource getResource(String name) throws XMLDBException {
        File file = new File(folder(), name);
        if (!file.isFile())
            return null;
        return new RemoteXMLResource(this, name, LocalQueryService.serialize(LocalQueryService.load(file)));
    }

    public String[] listResources() {
        return folder().list((folder, name) -> new File(folder, name).isFile());
    }

    public int getResourceCount() {
        return listResources().length;
    }

    public String[] listChildCollections() {
        return folder().list((folder, name) -> new File(folder, name).isDirectory());
    }

    public int getChildCollectionCount() {
        return listChildCollections().length;
    }

    public Collection getChildCollection(String name) {
        return new File(folder(), name).isDirectory() ? new LocalCollection(root, path + "/" + name, user) : null;
    }

    public Collection getParentCollection() {
        int slash = path.lastIndexOf('/');
        return slash > 0 ? new LocalCollection(root, path.substring(0, slash), user) : null;
    }

    /**
     * This stub refuses every write, from createResource through createId, with NOT_IMPLEMENTED,
     * whereas an eXist collection creates, stores and removes resources.
     */
    public Resource createResource(String id, String type) throws XMLDBException {
        throw new XMLDBException(ErrorCodes.NOT_IMPLEMENTED, "createResource");
    }

    public void removeResource(Resource resource) throws XMLDBException {
        throw new XMLDBException(ErrorCodes.NOT_IMPLEMENTED, "removeResource");
    }

    public void storeResource(Resource resource) throws XMLDBException {
        throw new XMLDBException(ErrorCodes.NOT_IMPLEMENTED, "storeResource");
    }

    public String createId() throws XMLDBException {
        throw new XMLDBException(ErrorCodes.NOT_IMPLEMENTED, "createId");
    }

    /**
     * Always reports open, and close does nothing, unlike an eXist collection, which is closed
     * after close.
     */
    public boolean isOpen() {
        return true;
    }

    public void close() {
    }

    public String getProperty(String name) {
        return null;
    }

    public void setProperty(String name, String value) {
    }
}
