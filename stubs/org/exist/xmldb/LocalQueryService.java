/*
 * Stand-in for eXist's XPath and XQuery services over a collection of the
 * database stand-in (see DatabaseImpl). Saxon-HE evaluates the queries with
 * XPath 2.0 / XQuery semantics over the stored resources, which doc('name')
 * reaches relative to the collection. The xmldb functions store,
 * exists-user, create-user and is-admin-user are extension functions, and
 * eXist's "update insert <xml/> into <path>" and "update delete <path>"
 * change the stored trees. Values given with declareVariable are $name.
 */
package org.exist.xmldb;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;

import net.sf.saxon.dom.DocumentWrapper;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.s9api.ExtensionFunction;
import net.sf.saxon.s9api.ItemType;
import net.sf.saxon.s9api.OccurrenceIndicator;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.SequenceType;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.XQueryCompiler;
import net.sf.saxon.s9api.XQueryEvaluator;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmEmptySequence;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmNodeKind;
import net.sf.saxon.s9api.XdmValue;
import net.sf.saxon.tree.wrapper.VirtualNode;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.CompiledExpression;
import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.ResourceSet;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.XPathQueryService;

class LocalQueryService implements XQueryService, XPathQueryService {

    static final String XMLDB = "http://exist-db.org/xquery/xmldb";

    static final Pattern INSERT = Pattern.compile("(?s)\\s*update\\s+insert\\s+(.*)\\s+into\\s+(.*)");

    static final Pattern DELETE = Pattern.compile("(?s)\\s*update\\s+delete\\s+(.*)");

    static final Processor processor = new Processor(false);

    /** The collection whose query is running, for the extension functions. */
    static final ThreadLocal<LocalCollection> running = new ThreadLocal<LocalCollection>();

    static {
        processor.registerExtensionFunction(new XmldbFunction("store", 3) {
            XdmValue apply(LocalCollection collection, String[] arguments) throws Exception {
                File folder = new File(collection.root, arguments[0]);
                folder.mkdirs();
                write(new File(folder, arguments[1]), parse(arguments[2]));
                return new XdmAtomicValue(arguments[0] + "/" + arguments[1]);
            }
        });
        processor.registerExtensionFunction(new XmldbFunction("exists-user", 1) {
            XdmValue apply(LocalCollection collection, String[] arguments) throws Exception {
                return new XdmAtomicValue(DatabaseImpl.users(collection.root).containsKey(arguments[0] + ".password"));
            }
        });
        processor.registerExtensionFunction(new XmldbFunction("is-admin-user", 1) {
            XdmValue apply(LocalCollection collection, String[] arguments) throws Exception {
                return new XdmAtomicValue("dba".equals(DatabaseImpl.users(collection.root).getProperty(arguments[0] + ".group")));
            }
        });
        processor.registerExtensionFunction(new XmldbFunction("create-user", 4) {
            XdmValue apply(LocalCollection collection, String[] arguments) throws Exception {
                Properties users = DatabaseImpl.users(collection.root);
                if (!"dba".equals(users.getProperty(collection.user + ".group")))
                    throw new XMLDBException(ErrorCodes.PERMISSION_DENIED, collection.user + " may not create users");
                users.setProperty(arguments[0] + ".password", arguments[1]);
                users.setProperty(arguments[0] + ".group", arguments[2]);
                DatabaseImpl.storeUsers(collection.root, users);
                new File(collection.root, arguments[3]).mkdirs();
                return XdmEmptySequence.getInstance();
            }
        });
    }

    final LocalCollection collection;

    final Map<String, Object> variables = new LinkedHashMap<String, Object>();

    final Map<String, String> namespaces = new HashMap<String, String>();

    LocalQueryService(LocalCollection collection) {
        this.collection = collection;
    }

    public ResourceSet queryResource(String name, String query) throws XMLDBException {
        File file = new File(collection.folder(), name);
        if (!file.isFile())
            throw new XMLDBException(ErrorCodes.NO_SUCH_RESOURCE, "no resource " + name + " in " + collection.path);
        return results(evaluate(query, new HashMap<File, DocumentWrapper>(), file));
    }

    public ResourceSet query(String query) throws XMLDBException {
        return results(evaluate(query, new HashMap<File, DocumentWrapper>(), null));
    }

    /**
     * Nothing is parsed here, so a syntax error only shows up when the expression is executed,
     * unlike eXist, whose compile reports it at once; reset does nothing.
     */
    public CompiledExpression compile(final String query) {
        return new CompiledExpression() {
            public void reset() {
            }

            public String toString() {
                return query;
            }
        };
    }

    /**
     * Runs an update statement on the stored trees and writes them back, or
     * else runs the query.
     */
    public ResourceSet execute(CompiledExpression expression) throws XMLDBException {
        // one statement at a time, so that an update reads and writes a resource undisturbed
        synchronized (LocalQueryService.class) {
            return run(expression.toString());
        }
    }

    protected ResourceSet run(String query) throws XMLDBException {
        Matcher insert = INSERT.matcher(query);
        Matcher delete = DELETE.matcher(query);
        // Only a whole statement of the form update insert ... into ... or update delete ... is
        // applied as an update; eXist also offers replace, value, rename and other insert
        // positions, and those are passed on here as plain queries.
        if (!insert.matches() && !delete.matches())
            return query(query);
        Map<File, DocumentWrapper> loaded = new HashMap<File, DocumentWrapper>();
        XdmValue targets = evaluate(insert.matches() ? insert.group(2) : delete.group(1), loaded, null);
        XdmValue content = insert.matches() ? evaluate(insert.group(1), new HashMap<File, DocumentWrapper>(), null) : null;
        for (XdmItem target : targets) {
            if (!(target instanceof XdmNode))
                throw new XMLDBException(ErrorCodes.VENDOR_ERROR, "update target is not a node: " + target);
            Node node = (Node) ((VirtualNode) ((XdmNode) target).getUnderlyingNode()).getRealNode();
            if (content == null && node instanceof Attr) {
                ((Attr) node).getOwnerElement().removeAttributeNode((Attr) node);
            } else if (content == null) {
                node.getParentNode().removeChild(node);
            } else {
                for (XdmItem item : content) {
                    Document document = node.getOwnerDocument();
                    try {
                        node.appendChild(item instanceof XdmNode
                                ? document.importNode(parse(serialize((XdmNode) item)).getDocumentElement(), true)
                                : document.createTextNode(item.getStringValue()));
                    } catch (Exception e) {
                        throw new XMLDBException(ErrorCodes.VENDOR_ERROR, "cannot insert " + item, e);
                    }
                }
            }
        }
        try {
            for (Map.Entry<File, DocumentWrapper> entry : loaded.entrySet())
                write(entry.getKey(), (Document) entry.getValue().docNode);
        } catch (IOException e) {
            throw new XMLDBException(ErrorCodes.VENDOR_ERROR, "cannot store update", e);
        }
        return new LocalResourceSet();
    }

    protected XdmValue evaluate(String query, final Map<File, DocumentWrapper> loaded, File context) throws XMLDBException {
        try {
            XQueryCompiler compiler = processor.newXQueryCompiler();
            compiler.setBaseURI(collection.folder().toURI());
            compiler.declareNamespace("xmldb", XMLDB);
            for (Map.Entry<String, String> namespace : namespaces.entrySet())
                compiler.declareNamespace(namespace.getKey(), namespace.getValue());
            StringBuilder prolog = new StringBuilder();
            for (String name : variables.keySet())
                prolog.append("declare variable $").append(name).append(" external; ");
            XQueryEvaluator evaluator = compiler.compile(prolog + query).load();
            for (Map.Entry<String, Object> variable : variables.entrySet()) {
                Object value = variable.getValue();
                // A Number is bound as an integer with any fraction cut off, so 2.5 becomes 2, and
                // any other value is bound as its string; eXist binds Java values such as Double
                // or Boolean to matching XQuery types.
                evaluator.setExternalVariable(new QName(variable.getKey()), value instanceof Number
                        ? new XdmAtomicValue(((Number) value).longValue()) : new XdmAtomicValue("" + value));
            }
            evaluator.setURIResolver((href, base) -> {
                File file = href.startsWith("/db") ? new File(collection.root, href) : new File(URI.create(base).resolve(href));
                return wrap(loaded, file).getRootNode();
            });
            if (context != null)
                evaluator.setContextItem(new XdmNode(wrap(loaded, context).getRootNode()));
            running.set(collection);
            try {
                return evaluator.evaluate();
            } finally {
                running.remove();
            }
        } catch (SaxonApiException | TransformerException e) {
            throw new XMLDBException(ErrorCodes.VENDOR_ERROR, "query failed: " + e.getMessage() + "\n" + query, e);
        }
    }

    protected DocumentWrapper wrap(Map<File, DocumentWrapper> loaded, File file) throws TransformerException {
        DocumentWrapper wrapper = loaded.get(file);
        if (wrapper == null) {
            if (!file.isFile())
                throw new TransformerException("no resource " + file.getName() + " in " + collection.path);
            try {
                wrapper = new DocumentWrapper(load(file), file.toURI().toString(), processor.getUnderlyingConfiguration());
            } catch (XMLDBException e) {
                throw new TransformerException(e);
            }
            loaded.put(file, wrapper);
        }
        return wrapper;
    }

    protected ResourceSet results(XdmValue value) {
        LocalResourceSet resourceSet = new LocalResourceSet();
        for (XdmItem item : value) {
            boolean tree = item instanceof XdmNode && (((XdmNode) item).getNodeKind() == XdmNodeKind.ELEMENT
                    || ((XdmNode) item).getNodeKind() == XdmNodeKind.DOCUMENT);
            resourceSet.addResource(new RemoteXMLResource(collection, null, tree ? serialize((XdmNode) item) : item.getStringValue()));
        }
        return resourceSet;
    }

    static Document load(File file) throws XMLDBException {
        try {
            return parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new XMLDBException(ErrorCodes.VENDOR_ERROR, "cannot read " + file, e);
        }
    }

    static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    static String serialize(Document document) {
        return serialize(processor.newDocumentBuilder().wrap(document));
    }

    /**
     * Without declaration or indentation, so a node's start tag is on its first line.
     */
    static String serialize(XdmNode node) {
        StringWriter writer = new StringWriter();
        Serializer serializer = processor.newSerializer(writer);
        serializer.setOutputProperty(Serializer.Property.OMIT_XML_DECLARATION, "yes");
        serializer.setOutputProperty(Serializer.Property.INDENT, "no");
        try {
            serializer.serializeNode(node);
        } catch (SaxonApiException e) {
            throw new IllegalStateException(e);
        }
        return writer.toString();
    }

    static void write(File file, Document document) throws IOException {
        Files.write(file.toPath(), serialize(document).getBytes(StandardCharsets.UTF_8));
    }

    public void declareVariable(String name, Object value) {
        variables.put(name, value);
    }

    public void setNamespace(String prefix, String uri) {
        namespaces.put(prefix, uri);
    }

    public String getNamespace(String prefix) {
        return namespaces.get(prefix);
    }

    public void removeNamespace(String prefix) {
        namespaces.remove(prefix);
    }

    public void clearNamespaces() {
        namespaces.clear();
    }

    /**
     * Ignored here, while in eXist this switches XPath 1.0 compatibility on or off.
     */
    public void setXPathCompatibility(boolean compatible) {
    }

    /**
     * Ignored here; in eXist it sets where imported modules with relative locations are looked up.
     */
    public void setModuleLoadPath(String path) {
    }

    public String getName() {
        return "XQueryService";
    }

    public String getVersion() {
        return "1.0";
    }

    /**
     * Ignored, so the service stays bound to the collection it was made for, where the XML:DB API
     * expects this call to switch to another collection.
     */
    public void setCollection(Collection collection) {
    }

    /**
     * No property is kept, so this always gives null and setProperty has no effect; in eXist such
     * properties set output options like indentation, while results here are never indented.
     */
    public String getProperty(String name) {
        return null;
    }

    public void setProperty(String name, String value) {
    }

    /**
     * An xmldb: function whose arguments are taken as strings (a node as its
     * serialised text).
     */
    abstract static class XmldbFunction implements ExtensionFunction {

        final String name;

        final int arity;

        XmldbFunction(String name, int arity) {
            this.name = name;
            this.arity = arity;
        }

        public QName getName() {
            return new QName(XMLDB, name);
        }

        public SequenceType getResultType() {
            return SequenceType.makeSequenceType(ItemType.ANY_ITEM, OccurrenceIndicator.ZERO_OR_MORE);
        }

        public SequenceType[] getArgumentTypes() {
            SequenceType[] types = new SequenceType[arity];
            java.util.Arrays.fill(types, SequenceType.makeSequenceType(ItemType.ANY_ITEM, OccurrenceIndicator.ZERO_OR_MORE));
            return types;
        }

        public XdmValue call(XdmValue[] values) throws SaxonApiException {
            String[] arguments = new String[values.length];
            for (int i = 0; i < values.length; i++)
                arguments[i] = values[i].size() == 0 ? "" : values[i].itemAt(0) instanceof XdmNode
                        ? serialize((XdmNode) values[i].itemAt(0)) : values[i].itemAt(0).getStringValue();
            try {
                return apply(running.get(), arguments);
            } catch (Exception e) {
                throw new SaxonApiException("xmldb:" + name + " failed: " + e.getMessage(), e);
            }
        }

        abstract XdmValue apply(LocalCollection collection, String[] arguments) throws Exception;
    }
}
