/*
 * Stand-in for the eXist XML database, which can't be had here. Collections are
 * folders and resources XML files below the folder named by the setting
 * "exist.db.dir", so data outlive one run. A fresh database is a copy of the
 * folder named by "exist.db.seed" (when set) and has the user admin (group
 * dba) with an empty password; users are kept in users.properties beside the
 * collections. Queries are evaluated by Saxon-HE (see LocalQueryService).
 */
package org.exist.xmldb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.stream.Stream;

import org.orbeon.oxf.properties.PropertySet;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.Database;
import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.XMLDBException;

public class DatabaseImpl implements Database {

    public String getName() {
        return "exist";
    }

    public String[] getNames() {
        return new String[] { "exist" };
    }

    /**
     * The URI names the collection by its path from /db on; a wrong password
     * is refused and a missing collection is null.
     */
    public Collection getCollection(String uri, String user, String password) throws XMLDBException {
        File root = root();
        Properties users = users(root);
        if (user == null || !users.containsKey(user + ".password") || !users.getProperty(user + ".password").equals(password == null ? "" : password))
            throw new XMLDBException(ErrorCodes.PERMISSION_DENIED, "wrong user or password for " + user);
        int start = uri.indexOf("/db");
        if (start < 0)
            throw new XMLDBException(ErrorCodes.INVALID_URI, uri);
        String path = uri.substring(start).replaceAll("/+$", "");
        if (!new File(root, path).isDirectory())
            return null;
        return new LocalCollection(root, path, user);
    }

    public boolean acceptsURI(String uri) {
        return uri.startsWith("xmldb:exist:") || uri.startsWith("exist:");
    }

    public String getConformanceLevel() {
        return "0";
    }

    public String getProperty(String name) {
        return null;
    }

    public void setProperty(String name, String value) {
    }

    /**
     * The database folder, made from the seed folder on first use.
     */
    static synchronized File root() throws XMLDBException {
        PropertySet settings = org.orbeon.oxf.properties.Properties.instance().getPropertySet();
        File root = new File(settings.getString("exist.db.dir"));
        if (!root.isDirectory()) {
            try {
                new File(root, "db").mkdirs();
                String seed = settings.getString("exist.db.seed");
                if (seed != null) {
                    Path from = new File(seed).toPath();
                    try (Stream<Path> paths = Files.walk(from)) {
                        for (Path path : (Iterable<Path>) paths::iterator) {
                            Path to = root.toPath().resolve(from.relativize(path).toString());
                            if (Files.isDirectory(path))
                                Files.createDirectories(to);
                            else
                                Files.copy(path, to);
                        }
                    }
                }
                Properties users = users(root);
                users.setProperty("admin.password", "");
                users.setProperty("admin.group", "dba");
                storeUsers(root, users);
            } catch (IOException e) {
                throw new XMLDBException(ErrorCodes.VENDOR_ERROR, "cannot make database " + root, e);
            }
        }
        return root;
    }

    static Properties users(File root) throws XMLDBException {
        Properties users = new Properties();
        File file = new File(root, "users.properties");
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                users.load(in);
            } catch (IOException e) {
                throw new XMLDBException(ErrorCodes.VENDOR_ERROR, "cannot read users", e);
            }
        }
        return users;
    }

    static void storeUsers(File root, Properties users) throws IOException {
        try (OutputStream out = new FileOutputStream(new File(root, "users.properties"))) {
            users.store(out, "users of the database stand-in");
        }
    }
}
