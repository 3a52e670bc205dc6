/*
 * Services that name an existing namespace are registered through add, which holds the NAMESPACES
 * lock and looks the name up with ns, so a missing namespace fails with one message; list, exists
 * and create lock for themselves. Every lookup first trims trailing slashes with path, and the
 * sorted map returns namespaces in path order. Rename rewrites the path prefix of each namespace
 * and stored asset under the old path. Describe walks from the namespace up to the root and
 * reports each quota it meets, with that quota's use counted over the assets below its namespace.
 */
package arc.stub;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.client.xml.XmlWriter;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the server's asset namespace services: a tree of namespaces kept in
 * memory, the root "/" always there, each with its description, store, model, metadata ACLs,
 * application settings, asset metadata and quota (asset.namespace.*). Quota use and asset counts
 * are counted over the assets of the asset stand-in, and asset.query takes the where form
 * namespace&gt;='path' (the assets in path or below it). The caller is the user "system:manager", who
 * holds every namespace permission. Tests set a quota with the stand-in-only
 * stub.namespace.quota.set (namespace, allocation, description, on-overflow).
 */
public class NamespaceServices {

    /** One namespace. */
    static class Ns {
        String path, description, store, storePolicy, model;
        Date ctime = new Date(), mtime = ctime;
        /** Type to the XML of its acl elements. */
        final Map<String, String> metaAcl = new TreeMap<String, String>();
        /** Application to the XML of its settings' children. */
        final Map<String, String> settings = new TreeMap<String, String>();
        /** Type to inherit, propagate and the XML of its values. */
        final Map<String, String[]> assetMeta = new LinkedHashMap<String, String[]>();
        Long allocation;
        String quotaDescription, onOverflow;

        Ns(String path) {
            this.path = path;
        }
    }

    static final String USER = "system:manager";
    private static final String[] PERMISSIONS = { "administer", "rename", "create", "modify", "access", "destroy", "create-assets",
            "access-assets", "modify-assets", "destroy-assets", "access-asset-content", "modify-asset-content" };
    static final Map<String, Ns> NAMESPACES = new TreeMap<String, Ns>();

    static {
        NAMESPACES.put("/", new Ns("/"));
    }

    static void register() {
        AssetServices.clause("namespace\\s*>=\\s*'((?:\\\\.|[^'])*)'",
                m -> a -> under(path(a.namespace), path(AssetServices.unescape(m.group(1)))));
        add("asset.namespace.describe", (ns, c) -> describe(ns, c.w));
        StubServer.add("asset.namespace.list", c -> {
            synchronized (NAMESPACES) {
                String p = ns(c.args.value("namespace")).path;
                for (Ns n : NAMESPACES.values()) {
                    if (!n.path.equals("/") && parent(n.path).equals(p)) {
                        c.w.add("namespace", n.path);
                    }
                }
            }
        });
        StubServer.add("asset.namespace.exists", c -> {
            synchronized (NAMESPACES) {
                c.w.add("exists", NAMESPACES.containsKey(path(c.args.value("namespace"))));
            }
        });
        StubServer.add("asset.namespace.create", c -> {
            synchronized (NAMESPACES) {
                String p = path(c.args.value("namespace"));
                if (NAMESPACES.containsKey(p)) {
                    throw new Exception("Namespace already exists: " + p);
                }
                List<String> missing = new ArrayList<String>();
                for (String pp = parent(p); !NAMESPACES.containsKey(pp); pp = parent(pp)) {
                    missing.add(0, pp);
                }
                if (!missing.isEmpty() && !c.args.booleanValue("namespace/@all", false)) {
                    throw new Exception("No such namespace: " + missing.get(missing.size() - 1));
                }
                missing.add(p);
                for (String m : missing) {
                    NAMESPACES.put(m, new Ns(m));
                }
                set(NAMESPACES.get(p), c.args);
            }
        });
        add("asset.namespace.update", (ns, c) -> set(ns, c.args));
        add("asset.namespace.description.set", (ns, c) -> {
            ns.description = c.args.value("description");
            ns.mtime = new Date();
        });
        add("asset.namespace.rename", (ns, c) -> {
            String from = ns.path;
            String to = (parent(from).equals("/") ? "" : parent(from)) + "/" + c.args.value("name");
            if (NAMESPACES.containsKey(to)) {
                throw new Exception("Namespace already exists: " + to);
            }
            for (Ns n : new ArrayList<Ns>(NAMESPACES.values())) {
                if (under(n.path, from)) {
                    NAMESPACES.remove(n.path);
                    n.path = to + n.path.substring(from.length());
                    NAMESPACES.put(n.path, n);
                }
            }
            for (AssetServices.Asset a : assets(from)) {
                a.namespace = to + path(a.namespace).substring(from.length());
            }
        });
        add("asset.namespace.destroy", (ns, c) -> {
            for (String p : NAMESPACES.keySet()) {
                if (!p.equals(ns.path) && under(p, ns.path) || ns.path.equals("/")) {
                    throw new Exception("Namespace " + ns.path + " is not empty");
                }
            }
            if (!assets(ns.path).isEmpty()) {
                throw new Exception("Namespace " + ns.path + " is not empty");
            }
            NAMESPACES.remove(ns.path);
        });
        add("asset.namespace.application.settings.set", (ns, c) -> ns.settings.put(c.args.value("app"), children(c.args.element("settings"))));
        add("asset.namespace.asset.meta.generate", (ns, c) -> {
            if (ns.assetMeta.isEmpty()) {
                return;
            }
            c.w.push("asset-meta");
            for (Map.Entry<String, String[]> e : ns.assetMeta.entrySet()) {
                c.w.push("metadata", new String[] { "type", e.getKey() });
                DocumentServices.definition(DocumentServices.type(e.getKey()), c.w);
                c.w.add("inherit", e.getValue()[0]);
                c.w.add("propagate", e.getValue()[1]);
                c.w.pop();
            }
            c.w.push("settings");
            for (String type : ns.assetMeta.keySet()) {
                List<String> tags = DocumentServices.type(type).tags;
                c.w.push("metadata", new String[] { "type", type });
                c.w.add("inheritable", tags.contains("INHERITABLE"));
                c.w.add("propagable", tags.contains("PROPAGABLE"));
                c.w.add("editable", true);
                c.w.pop();
            }
            c.w.pop();
            c.w.pop();
        });
        add("asset.namespace.asset.meta.set", (ns, c) -> {
            ns.assetMeta.clear();
            List<XmlElement> ams = c.args.elements("asset-meta");
            for (int i = 0; ams != null && i < ams.size(); i++) {
                XmlElement d = ams.get(i).elements().get(0);
                ns.assetMeta.put(d.name(), new String[] { ams.get(i).stringValue("@inherit", "true"),
                        ams.get(i).stringValue("@propagate", "true"), children(d) });
            }
        });
        add("asset.namespace.asset.meta.remove.all", (ns, c) -> ns.assetMeta.clear());
        add("asset.namespace.meta.acl.set", (ns, c) -> {
            List<XmlElement> mas = c.args.elements("meta-acl");
            for (int i = 0; mas != null && i < mas.size(); i++) {
                String type = mas.get(i).value("type");
                List<XmlElement> acls = mas.get(i).elements("acl");
                if (acls == null) {
                    ns.metaAcl.remove(type);
                    continue;
                }
                XmlStringWriter w = new XmlStringWriter();
                for (XmlElement acl : acls) {
                    w.push("acl");
                    String name = acl.value("actor");
                    w.add("actor", new String[] { "id", String.valueOf(Math.abs(name.hashCode())), "type", acl.value("actor/@type") }, name);
                    w.add(acl.element("access"));
                    w.pop();
                }
                ns.metaAcl.put(type, w.document());
            }
        });
        add("asset.namespace.meta.acl.check", (ns, c) -> {
            String acl = ns.metaAcl.get(c.args.value("type"));
            List<String> ps = new ArrayList<String>();
            if (acl == null) {
                ps.add("access");
                ps.add("create");
                ps.add("modify");
            } else {
                for (XmlElement a : XmlElement.parse("<m>" + acl + "</m>").elements()) {
                    List<String> ds = a.values("access/document");
                    if ("user".equals(a.value("actor/@type")) && USER.equals(a.value("actor")) && ds != null) {
                        ps.addAll(ds);
                    }
                }
            }
            c.w.add("access", ps.contains("access") || ps.contains("modify"));
            c.w.add("create", ps.contains("create"));
            c.w.add("modify", ps.contains("modify"));
        });
        add("stub.namespace.quota.set", (ns, c) -> {
            ns.allocation = c.args.longValue("allocation");
            ns.quotaDescription = c.args.value("description");
            ns.onOverflow = c.args.value("on-overflow");
        });
    }

    /**
     * Registers a service on the namespace its args name, which must exist.
     */
    private static void add(String service, NsService s) {
        StubServer.add(service, c -> {
            synchronized (NAMESPACES) {
                s.execute(ns(c.args.value("namespace")), c);
            }
        });
    }

    private interface NsService {
        void execute(Ns ns, StubServer.Call c) throws Throwable;
    }

    private static Ns ns(String path) throws Exception {
        Ns ns = NAMESPACES.get(path(path));
        if (ns == null) {
            throw new Exception("No such namespace: " + path);
        }
        return ns;
    }

    /**
     * The path without a trailing "/", and "/" for the root.
     */
    static String path(String p) {
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.isEmpty() ? "/" : p;
    }

    private static String parent(String p) {
        int idx = p.lastIndexOf('/');
        return idx <= 0 ? "/" : p.substring(0, idx);
    }

    private static boolean under(String p, String ns) {
        return ns.equals("/") || p.equals(ns) || p.startsWith(ns + "/");
    }

    /**
     * The stored assets in ns or below it.
     */
    private static List<AssetServices.Asset> assets(String ns) {
        List<AssetServices.Asset> as = new ArrayList<AssetServices.Asset>();
        for (AssetServices.Asset a : AssetServices.assets()) {
            if (under(path(a.namespace), ns)) {
                as.add(a);
            }
        }
        return as;
    }

    private static String children(XmlElement e) {
        XmlStringWriter w = new XmlStringWriter();
        for (int i = 0; e != null && e.elements() != null && i < e.elements().size(); i++) {
            w.add(e.elements().get(i));
        }
        return w.document();
    }

    private static void set(Ns ns, XmlElement args) {
        ns.description = args.stringValue("description", ns.description);
        ns.store = args.stringValue("store", ns.store);
        ns.storePolicy = args.stringValue("store-policy", ns.storePolicy);
        ns.model = args.stringValue("model", ns.model);
        ns.mtime = new Date();
    }

    private static void describe(Ns ns, XmlWriter w) throws Throwable {
        w.push("namespace", new String[] { "visible", "true" });
        w.add("path", ns.path);
        w.add("name", ns.path.equals("/") ? null : ns.path.substring(ns.path.lastIndexOf('/') + 1));
        w.add("description", ns.description);
        w.add("ctime", ns.ctime);
        w.add("mtime", ns.mtime);
        w.add("creator", new String[] { "id", "1", "domain", "system", "user", "manager" }, "System Manager");
        w.add("modifier", new String[] { "id", "1", "domain", "system", "user", "manager" }, "System Manager");
        w.add("store", ns.store);
        w.add("store-policy", ns.storePolicy);
        w.add("model", ns.model);
        w.push("access");
        for (String p : PERMISSIONS) {
            w.add(p, true);
        }
        w.pop();
        for (Map.Entry<String, String> e : ns.metaAcl.entrySet()) {
            w.add(XmlElement.parse("<meta-acl><type>" + e.getKey() + "</type>" + e.getValue() + "</meta-acl>"));
        }
        if (!ns.assetMeta.isEmpty()) {
            w.push("asset-meta");
            for (Map.Entry<String, String[]> e : ns.assetMeta.entrySet()) {
                w.add(XmlElement.parse("<" + e.getKey() + ">" + e.getValue()[2] + "</" + e.getKey() + ">"));
            }
            w.pop();
        }
        for (Map.Entry<String, String> e : ns.settings.entrySet()) {
            w.add(XmlElement.parse("<settings app=\"" + e.getKey() + "\">" + e.getValue() + "</settings>"));
        }
        List<Ns> quotas = new ArrayList<Ns>();
        for (String p = ns.path; ; p = parent(p)) {
            if (NAMESPACES.get(p).allocation != null) {
                quotas.add(NAMESPACES.get(p));
            }
            if (p.equals("/")) {
                break;
            }
        }
        if (quotas.isEmpty()) {
            w.pop();
            return;
        }
        w.push("quota");
        for (Ns q : quotas) {
            if (q == ns) {
                quota(q, w);
            } else {
                w.push("inherited");
                w.add("namespace", q.path);
                quota(q, w);
                w.pop();
            }
        }
        w.pop();
        w.pop();
    }

    /**
     * Writes a quota's fields; its use is counted over the assets in and below its namespace.
     */
    private static void quota(Ns q, XmlWriter w) {
        long used = 0;
        List<AssetServices.Asset> as = assets(q.path);
        for (AssetServices.Asset a : as) {
            used += a.content == null ? 0 : a.content.length;
        }
        w.add("used", used);
        w.add("allocation", q.allocation);
        w.add("count", as.size());
        w.add("description", q.quotaDescription);
        w.add("on-overflow", q.onOverflow);
        w.add("owner", new String[] { "id", "1", "domain", "system", "user", "manager" }, "System Manager");
    }
}
