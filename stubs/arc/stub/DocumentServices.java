package arc.stub;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.client.xml.XmlWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * Stands in for the server's document services: document namespaces and document types
 * kept in memory (asset.doc.namespace.* and asset.doc.type.*). A type is named "ns:name"; a name
 * without a colon, or in namespace ":", is in the global namespace, which always exists. Usage
 * counts are counted over the assets of the asset stand-in whose meta holds the type.
 */
public class DocumentServices {

    /** One document type. definition is the XML of the definition element's children. */
    static class Type {
        long id;
        String ns;
        String name;
        int version = 1;
        String label, description, instructions, sourceOfTruth, dfor = "asset", definition = "";
        List<String> tags = new ArrayList<String>();

        String qualified() {
            return ns == null ? name : ns + ":" + name;
        }
    }

    /** Document namespaces: name to description and mapping. */
    static final Map<String, String[]> NAMESPACES = new TreeMap<String, String[]>(Map.of(":", new String[2]));
    static final Map<String, Type> TYPES = new TreeMap<String, Type>();
    private static long _lastId;

    static void register() {
        StubServer.add("asset.doc.type.describe", c -> {
            synchronized (TYPES) {
                Type t = TYPES.get(qualified(c.args.value("type")));
                if (t == null) {
                    if (c.args.booleanValue("type/@must-exist", true)) {
                        throw new Exception("No such document type: " + c.args.value("type"));
                    }
                    return;
                }
                c.w.push("type", new String[] { "id", String.valueOf(t.id), "name", t.qualified(), "for", t.dfor, "version",
                        String.valueOf(t.version) });
                c.w.add("label", t.label);
                c.w.add("description", t.description);
                c.w.add("source-of-truth", t.sourceOfTruth);
                c.w.push("access");
                // Both rights are always reported as true, for any caller, whereas the server
                // reports the calling user's own rights on the type.
                c.w.add("administer", true);
                c.w.add("publish", true);
                c.w.pop();
                c.w.add("instructions", t.instructions);
                for (String tag : t.tags) {
                    c.w.add("tag", tag);
                }
                c.w.add("generated-by", "user");
                definition(t, c.w);
                c.w.pop();
            }
        });
        StubServer.add("asset.doc.type.list", c -> {
            synchronized (TYPES) {
                String ns = namespace(c.args.value("namespace"));
                for (Type t : TYPES.values()) {
                    if (ns == null ? t.ns == null : ns.equals(t.ns)) {
                        c.w.add("type", t.qualified());
                    }
                }
            }
        });
        StubServer.add("asset.doc.type.create", c -> {
            synchronized (TYPES) {
                String qn = qualified(c.args.value("type"));
                if (TYPES.containsKey(qn)) {
                    throw new Exception("Document type already exists: " + qn);
                }
                Type t = new Type();
                int idx = qn.indexOf(':');
                t.ns = idx == -1 ? null : qn.substring(0, idx);
                t.name = qn.substring(idx + 1);
                if (t.ns != null && !NAMESPACES.containsKey(t.ns)) {
                    throw new Exception("No such document namespace: " + t.ns);
                }
                t.id = ++_lastId;
                t.dfor = c.args.stringValue("for", t.dfor);
                set(t, c.args);
                TYPES.put(qn, t);
            }
        });
        StubServer.add("asset.doc.type.update", c -> {
            synchronized (TYPES) {
                Type t = type(c.args.value("type"));
                set(t, c.args);
                t.version++;
            }
        });
        StubServer.add("asset.doc.type.destroy", c -> {
            synchronized (TYPES) {
                TYPES.remove(type(c.args.value("type")).qualified());
            }
        });
        StubServer.add("asset.doc.type.rename", c -> {
            synchronized (TYPES) {
                Type t = type(c.args.value("type"));
                String to = qualified(c.args.value("new-type"));
                if (TYPES.containsKey(to)) {
                    throw new Exception("Document type already exists: " + to);
                }
                TYPES.remove(t.qualified());
                int idx = to.indexOf(':');
                t.ns = idx == -1 ? null : to.substring(0, idx);
                t.name = to.substring(idx + 1);
                TYPES.put(to, t);
            }
        });
        StubServer.add("asset.doc.type.exists", c -> {
            synchronized (TYPES) {
                c.w.add("exists", TYPES.containsKey(qualified(c.args.value("type"))));
            }
        });
        StubServer.add("asset.doc.type.usage", c -> {
            String qn = type(c.args.value("type")).qualified();
            c.w.add("count", usage(n -> n.equals(qn)));
        });
        StubServer.add("asset.doc.type.tag.set", c -> {
            synchronized (TYPES) {
                Type t = type(c.args.value("type"));
                List<String> tags = c.args.values("tag");
                t.tags = tags == null ? new ArrayList<String>() : tags;
            }
        });
        StubServer.add("asset.doc.namespace.describe", c -> {
            synchronized (TYPES) {
                String ns = c.args.value("namespace");
                String[] d = NAMESPACES.get(ns);
                if (d == null) {
                    throw new Exception("No such document namespace: " + ns);
                }
                c.w.push("namespace", new String[] { "name", ns });
                c.w.add("description", d[0]);
                c.w.add("mapping", d[1]);
                c.w.add("can-administer", true);
                c.w.pop();
            }
        });
        StubServer.add("asset.doc.namespace.create", c -> {
            synchronized (TYPES) {
                String ns = c.args.value("namespace");
                if (NAMESPACES.containsKey(ns)) {
                    throw new Exception("Document namespace already exists: " + ns);
                }
                NAMESPACES.put(ns, new String[] { c.args.value("description"), c.args.value("mapping") });
            }
        });
        StubServer.add("asset.doc.namespace.update", c -> {
            synchronized (TYPES) {
                String[] d = docNamespace(c.args.value("namespace"));
                d[0] = c.args.stringValue("description", d[0]);
                d[1] = c.args.stringValue("mapping", d[1]);
            }
        });
        StubServer.add("asset.doc.namespace.destroy", c -> {
            synchronized (TYPES) {
                String ns = c.args.value("namespace");
                docNamespace(ns);
                for (Type t : TYPES.values()) {
                    if (ns.equals(t.ns)) {
                        throw new Exception("Document namespace " + ns + " holds document types");
                    }
                }
                NAMESPACES.remove(ns);
            }
        });
        StubServer.add("asset.doc.namespace.exists", c -> {
            synchronized (TYPES) {
                c.w.add("exists", NAMESPACES.containsKey(c.args.value("namespace")));
            }
        });
        StubServer.add("asset.doc.namespace.usage", c -> {
            String ns = c.args.value("namespace");
            synchronized (TYPES) {
                docNamespace(ns);
            }
            c.w.add("count", usage(n -> ns.equals(":") ? n.indexOf(':') == -1 : n.startsWith(ns + ":")));
        });
    }

    /**
     * The qualified name, with the global namespace ":" or "" dropped.
     */
    static String qualified(String name) {
        if (name.startsWith(":")) {
            return name.substring(1);
        }
        return name;
    }

    private static String namespace(String ns) {
        return ns == null || ns.equals(":") ? null : ns;
    }

    /**
     * The stored type, or an error.
     */
    static Type type(String name) throws Exception {
        synchronized (TYPES) {
            Type t = TYPES.get(qualified(name));
            if (t == null) {
                throw new Exception("No such document type: " + name);
            }
            return t;
        }
    }

    private static String[] docNamespace(String ns) throws Exception {
        String[] d = NAMESPACES.get(ns);
        if (d == null) {
            throw new Exception("No such document namespace: " + ns);
        }
        return d;
    }

    /**
     * Writes the type's definition element.
     */
    static void definition(Type t, XmlWriter w) throws Throwable {
        w.add(XmlElement.parse("<definition>" + t.definition + "</definition>"));
    }

    private static void set(Type t, XmlElement args) throws Throwable {
        t.label = args.stringValue("label", t.label);
        t.description = args.stringValue("description", t.description);
        t.instructions = args.stringValue("instructions", t.instructions);
        t.sourceOfTruth = args.stringValue("source-of-truth", t.sourceOfTruth);
        XmlElement d = args.element("definition");
        if (d != null) {
            XmlStringWriter w = new XmlStringWriter();
            for (int i = 0; d.elements() != null && i < d.elements().size(); i++) {
                w.add(d.elements().get(i));
            }
            t.definition = w.document();
        }
    }

    /**
     * The number of stored assets whose meta holds a document whose type the test accepts.
     */
    private static int usage(Predicate<String> type) throws Throwable {
        int n = 0;
        for (AssetServices.Asset a : AssetServices.assets()) {
            List<XmlElement> ds = a.meta == null ? null : XmlElement.parse("<meta>" + a.meta + "</meta>").elements();
            for (int i = 0; ds != null && i < ds.size(); i++) {
                if (type.test(ds.get(i).name())) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }
}
