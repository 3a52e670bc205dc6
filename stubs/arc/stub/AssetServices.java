/*
 * Keeps assets in a static map ordered by id, with ids counting up from 1001, all guarded by the
 * class lock, and serves them through handlers that register hands to StubServer. Edit handlers go
 * through edit, which looks up the asset the id argument names, applies the change and then calls
 * changed, so version, history and stime move once per call. Where strings are parsed by Where, a
 * recursive descent over or, and, parenthesised groups and the containment forms. Its leaves are
 * tried against the regex clauses in the order they were added, and the first one matching at the
 * current position wins. asset.get and asset.query both render an asset through write, and value
 * parses that rendering again to answer xpaths for sorting and for get-value.
 */
package arc.stub;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.client.xml.XmlWriter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the server's asset services: an in-memory store of assets and the
 * services asset.get, asset.query (the where grammar below), asset.exists, asset.versions,
 * asset.server.time, asset.destroy, asset.create, asset.set, asset.move, the collection, member
 * query, relationship, licence, label, tag, annotation and archive services (asset.get also locks),
 * asset.index.exists, and content by GET. Every change bumps a server-wide stime, stored on the
 * changed asset, and the asset's version (the old one kept in its history), and pushes an "asset"
 * event.
 * <p>
 * Other stand-ins may call: {@link #create(String, String)} to store an asset, {@link #find(long)}
 * and {@link #find(String)} (a path "namespace/name"), {@link #assets()}, {@link #changed(Asset)}
 * after editing a stored asset's public fields, {@link #query(String)} for the assets a where
 * matches, {@link #clause(String, Function)} to add a where form, and {@link #write(Asset, XmlWriter)}
 * for the asset element asset.get gives. Tests store assets with the stand-in-only stub.asset.create
 * (args as asset.create, plus content text, members, archive entries, template, services and
 * denied permissions), and drop text indexes with stub.index.drop.
 */
public class AssetServices {

    /** One stored asset. Lists hold ids of other stored assets. */
    public static class Asset {
        public final long id;
        public int version = 1;
        public String namespace = "/";
        public String name;
        public String description;
        public String type;
        public String ext;
        public String model;
        public String cid;
        public boolean collection;
        public boolean licence;
        /** The XML of the meta element's children, or null. */
        public String meta;
        /** The XML of the metadata template elements asset.get format=template gives, or null. */
        public String template;
        public byte[] content;
        public String lock;
        public long stime;
        public Date ctime = new Date();
        public Date mtime = ctime;
        public Long explodedFrom;
        public final List<Long> members = new ArrayList<Long>();
        public final Map<String, List<Long>> related = new LinkedHashMap<String, List<Long>>();
        /** id, dictionary, name, description. */
        public final List<String[]> tags = new ArrayList<String[]>();
        public final Set<String> labels = new HashSet<String>();
        public final List<Long> licences = new ArrayList<Long>();
        /** id, name, query. */
        public final List<String[]> queries = new ArrayList<String[]>();
        /** The XML of each annotation element. */
        public final List<String> annotations = new ArrayList<String>();
        /** Names of the entries of an archive's content. */
        public final List<String> entries = new ArrayList<String>();
        /** name, label, description of services given with service-format. */
        public final List<String[]> services = new ArrayList<String[]>();
        /** Permissions the caller lacks. */
        public final Set<String> denied = new HashSet<String>();
        /** version, mtime of the versions before this one. */
        public final List<Object[]> history = new ArrayList<Object[]>();

        Asset(long id) {
            this.id = id;
        }

        public String path() {
            return (namespace.endsWith("/") ? namespace : namespace + "/") + name;
        }
    }

    private static final Map<Long, Asset> ASSETS = new TreeMap<Long, Asset>();
    private static final List<Object[]> CLAUSES = new ArrayList<Object[]>();
    static final Set<String> NO_INDEX = Collections.synchronizedSet(new HashSet<String>());
    static final String[][] TEMPLATES = { { "1", "Flat", "Every entry into the namespace" }, { "2", "By folder", "One collection per folder" } };
    private static final String[] PERMISSIONS = { "access", "modify", "destroy", "access-content", "modify-content", "licence" };
    private static long _lastId = 1000;
    private static long _stime;
    private static int _lastAnnotation;

    public static synchronized Asset create(String namespace, String name) {
        Asset a = new Asset(++_lastId);
        if (namespace != null) {
            a.namespace = namespace;
        }
        a.name = name;
        a.stime = ++_stime;
        ASSETS.put(a.id, a);
        event(a.id, "created");
        return a;
    }

    public static synchronized Asset find(long id) {
        return ASSETS.get(id);
    }

    public static synchronized Asset find(String path) {
        for (Asset a : ASSETS.values()) {
            if (a.name != null && a.path().equals(path)) {
                return a;
            }
        }
        return null;
    }

    public static synchronized List<Asset> assets() {
        return new ArrayList<Asset>(ASSETS.values());
    }

    /**
     * Records a change to a: new stime and version, the old version kept.
     */
    public static synchronized void changed(Asset a) {
        a.history.add(new Object[] { a.version, a.mtime });
        a.version++;
        a.mtime = new Date();
        a.stime = ++_stime;
        event(a.id, "modified");
    }

    /**
     * Adds a where form: regex is matched at the current place, and f gives the test for a match.
     */
    public static synchronized void clause(String regex, Function<Matcher, Predicate<Asset>> f) {
        CLAUSES.add(new Object[] { Pattern.compile(regex), f });
    }

    public static List<Asset> query(String where) throws Exception {
        Predicate<Asset> p = where == null ? a -> true : new Where(where).parse();
        List<Asset> r = new ArrayList<Asset>();
        for (Asset a : assets()) {
            if (p.test(a)) {
                r.add(a);
            }
        }
        return r;
    }

    static void event(long id, String action) {
        XmlStringWriter w = new XmlStringWriter();
        w.add("id", id);
        w.add("action", action);
        StubServer.queueEvent("asset", w.document());
    }

    static List<Long> parents(Asset a) {
        List<Long> ps = new ArrayList<Long>();
        for (Asset p : assets()) {
            if (p.members.contains(a.id)) {
                ps.add(p.id);
            }
        }
        return ps;
    }

    static String text(Asset a, String index) {
        switch (index) {
        case "ntext":
            return a.name;
        case "dtext":
            return a.description;
        case "ctext":
            return a.content == null ? null : new String(a.content, StandardCharsets.UTF_8);
        case "atext":
            return String.join(" ", a.annotations).replaceAll("<[^>]*>", " ");
        default:
            return a.meta == null ? null : a.meta.replaceAll("<[^>]*>", " ");
        }
    }

    static {
        clause("asset in collection (\\d+)", m -> a -> {
            Asset c = find(Long.parseLong(m.group(1)));
            return c != null && c.members.contains(a.id);
        });
        clause("asset is root collection", m -> a -> a.collection && parents(a).isEmpty());
        clause("asset is model root", m -> a -> a.model != null && parents(a).isEmpty());
        clause("model\\s*=\\s*'((?:\\\\.|[^'])*)'", m -> a -> a.model != null && unescape(m.group(1)).equals(a.model.split(":")[0]));
        clause("id\\s*=\\s*(\\d+)", m -> a -> a.id == Long.parseLong(m.group(1)));
        clause("type\\s*>=\\s*'((?:\\\\.|[^'])*)'", m -> a -> a.type != null
                && (a.type.equalsIgnoreCase(unescape(m.group(1))) || a.type.startsWith(unescape(m.group(1)) + "/")));
        clause("name\\s*=\\s*ignore-case\\('((?:\\\\.|[^'])*)'\\)", m -> a -> unescape(m.group(1)).equalsIgnoreCase(a.name));
        clause("text(?:\\s+not\\s+([a-z,]+))?\\s+contains\\s+(?:phrase\\('((?:\\\\.|[^'])*)'\\)|'((?:\\\\.|[^'])*)')", m -> a -> {
            Set<String> not = new HashSet<String>();
            if (m.group(1) != null) {
                Collections.addAll(not, m.group(1).split(","));
            }
            String t = unescape(m.group(2) != null ? m.group(2) : m.group(3)).toLowerCase();
            for (String index : new String[] { "mtext", "ntext", "atext", "dtext", "ctext" }) {
                String v = not.contains(index) ? null : text(a, index);
                if (v != null && (" " + v.toLowerCase().replaceAll("\\W+", " ") + " ").contains(" " + t + " ")) {
                    return true;
                }
            }
            return false;
        });
        clause("xpath\\(([^)]*)\\) has value", m -> a -> {
            Pattern dp = Pattern.compile(m.group(1).replace("*", ".*"));
            return a.meta != null && Pattern.compile("<" + dp.pattern() + "[\\s/>]").matcher(a.meta).find();
        });
    }

    static String unescape(String s) {
        return s.replaceAll("\\\\(.)", "$1");
    }

    /** Parses a where: forms joined by and, or and parentheses; "(A) is or contains [or contained by] at any depth (F)". */
    static class Where {
        private final String _s;
        private int _p;

        Where(String s) {
            _s = s;
        }

        Predicate<Asset> parse() throws Exception {
            Predicate<Asset> p = or();
            if (!at("$")) {
                throw new Exception("Bad where at: " + _s.substring(_p));
            }
            return p;
        }

        private boolean at(String regex) {
            Matcher m = Pattern.compile("\\s*(?:" + regex + ")").matcher(_s);
            m.region(_p, _s.length());
            if (m.lookingAt()) {
                _p = m.end();
                return true;
            }
            return false;
        }

        private Predicate<Asset> or() throws Exception {
            Predicate<Asset> p = and();
            while (at("or\\b")) {
                p = p.or(and());
            }
            return p;
        }

        private Predicate<Asset> and() throws Exception {
            Predicate<Asset> p = primary();
            while (at("and\\b")) {
                p = p.and(primary());
            }
            return p;
        }

        private Predicate<Asset> group() throws Exception {
            Predicate<Asset> p = or();
            if (!at("\\)")) {
                throw new Exception("Missing ) at: " + _s.substring(_p));
            }
            return p;
        }

        @SuppressWarnings("unchecked")
        private Predicate<Asset> primary() throws Exception {
            if (at("\\(")) {
                final Predicate<Asset> a = group();
                if (at("is or contains or contained by at any depth\\s*\\(")) {
                    final Predicate<Asset> f = group();
                    return x -> a.test(x) && (contains(x, f, new HashSet<Long>()) || containedBy(x, f, new HashSet<Long>()));
                }
                if (at("is or contains at any depth\\s*\\(")) {
                    final Predicate<Asset> f = group();
                    return x -> a.test(x) && contains(x, f, new HashSet<Long>());
                }
                return a;
            }
            at("");
            synchronized (AssetServices.class) {
                for (Object[] c : CLAUSES) {
                    Matcher m = ((Pattern) c[0]).matcher(_s);
                    m.region(_p, _s.length());
                    if (m.lookingAt()) {
                        _p = m.end();
                        return ((Function<Matcher, Predicate<Asset>>) c[1]).apply(m);
                    }
                }
            }
            // A where form that matches none of the added clauses throws here, so this stub
            // accepts only a small part of the server's query language.
            throw new Exception("Bad where at: " + _s.substring(_p));
        }

        private static boolean contains(Asset a, Predicate<Asset> f, Set<Long> seen) {
            if (f.test(a)) {
                return true;
            }
            for (Long m : a.members) {
                Asset ma = find(m);
                if (ma != null && seen.add(m) && contains(ma, f, seen)) {
                    return true;
                }
            }
            return false;
        }

        private static boolean containedBy(Asset a, Predicate<Asset> f, Set<Long> seen) {
            for (Long p : parents(a)) {
                Asset pa = find(p);
                if (seen.add(p) && (f.test(pa) || containedBy(pa, f, seen))) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Writes the asset element as asset.get gives it.
     */
    public static void write(Asset a, XmlWriter w) throws Throwable {
        write(a, w, false, false, false);
    }

    /**
     * With services, the services element; with xml, the content as XML in content/xml; with
     * lock, a lock element.
     */
    static void write(Asset a, XmlWriter w, boolean services, boolean xml, boolean lock) throws Throwable {
        w.push("asset", new String[] { "id", String.valueOf(a.id), "version", String.valueOf(a.version), "collection",
                String.valueOf(a.collection), "licence", String.valueOf(a.licence) });
        w.add("stime", a.stime);
        w.add("cid", a.cid);
        w.add("namespace", a.namespace);
        w.add("name", a.name);
        w.add("description", a.description);
        w.add("type", a.type);
        w.add("model", a.model);
        w.add("ctime", a.ctime);
        w.add("mtime", a.mtime);
        // Creator and modifier are always one fixed system user in this stub, whichever caller
        // made or changed the asset, while a server records the acting user.
        w.add("creator", new String[] { "id", "1", "domain", "system", "user", "manager" }, "System Manager");
        w.add("modifier", new String[] { "id", "1", "domain", "system", "user", "manager" }, "System Manager");
        w.push("access");
        for (String p : PERMISSIONS) {
            w.add(p, !a.denied.contains(p));
        }
        w.pop();
        if (a.meta != null) {
            w.add(XmlElement.parse("<meta>" + a.meta + "</meta>"));
        }
        if (a.content != null) {
            w.push("content", new String[] { "id", "1" });
            w.add("type", new String[] { "ext", a.ext }, a.type);
            w.add("size", a.content.length);
            w.add("ctime", a.mtime);
            w.add("status", "online");
            if (xml) {
                w.add(XmlElement.parse("<xml>" + new String(a.content, StandardCharsets.UTF_8) + "</xml>"));
            }
            if (!a.annotations.isEmpty()) {
                w.push("annotations");
                for (String an : a.annotations) {
                    w.add(XmlElement.parse(an));
                }
                w.pop();
            }
            w.pop();
        }
        for (Map.Entry<String, List<Long>> r : a.related.entrySet()) {
            w.push("related", new String[] { "type", r.getKey() });
            for (Long to : r.getValue()) {
                w.add("to", to);
            }
            w.pop();
        }
        for (String[] t : a.tags) {
            w.push("tag", new String[] { "id", t[0] });
            w.add("name", new String[] { "dictionary", t[1] }, t[2]);
            w.add("description", t[3]);
            w.pop();
        }
        for (Long p : parents(a)) {
            w.add("parent", p);
        }
        if (a.collection && !a.queries.isEmpty()) {
            w.push("members");
            for (String[] q : a.queries) {
                w.add("query", new String[] { "id", q[0], "name", q[1] }, q[2]);
            }
            w.pop();
        }
        if (services && !a.services.isEmpty()) {
            w.push("services");
            for (String[] s : a.services) {
                w.push("service", new String[] { "name", s[0], "access", "true" });
                w.add("label", s[1]);
                w.add("description", s[2]);
                w.pop();
            }
            w.pop();
        }
        if (!a.licences.isEmpty()) {
            w.push("licences");
            for (Long l : a.licences) {
                Asset la = find(l);
                w.add("licence", new String[] { "name", la == null ? null : la.name, "active", "true", "administer", "true" }, l);
            }
            w.pop();
        }
        if (lock) {
            w.add("lock", new String[] { "type", "transient" }, (String) null);
        }
        w.pop();
    }

    /**
     * The asset an id argument names: a number, or "path=" and a path.
     */
    static Asset asset(XmlElement args) throws Throwable {
        String id = args.value("id");
        Asset a = id == null ? null : id.startsWith("path=") ? find(id.substring(5)) : find(Long.parseLong(id));
        if (a == null) {
            throw new Exception("No asset " + id);
        }
        return a;
    }

    static List<String> values(XmlElement args, String name) {
        List<String> vs = args.values(name);
        return vs == null ? Collections.<String>emptyList() : vs;
    }

    static List<Long> ids(XmlElement args, String name) {
        List<Long> ids = new ArrayList<Long>();
        for (String v : values(args, name)) {
            ids.add(Long.parseLong(v));
        }
        return ids;
    }

    /** Sets what args give of name, description, type, meta and collection; a meta replaces each document it names. */
    static void set(Asset a, XmlElement args) throws Throwable {
        if (args.value("name") != null) {
            a.name = args.value("name");
        }
        if (args.value("description") != null) {
            a.description = args.value("description");
        }
        if (args.value("type") != null) {
            a.type = args.value("type");
        }
        if (args.value("model") != null) {
            a.model = args.value("model");
        }
        a.collection = args.booleanValue("collection", a.collection);
        XmlElement me = args.element("meta");
        if (me != null && me.hasElements()) {
            Map<String, String> docs = new LinkedHashMap<String, String>();
            if (a.meta != null) {
                for (XmlElement d : XmlElement.parse("<meta>" + a.meta + "</meta>").elements()) {
                    docs.put(d.name(), xml(d));
                }
            }
            for (XmlElement d : me.elements()) {
                docs.put(d.name(), xml(d));
            }
            a.meta = String.join("", docs.values());
        }
    }

    static String xml(XmlElement e) {
        XmlStringWriter w = new XmlStringWriter();
        w.add(e);
        return w.document();
    }

    /** Applies an edit to the asset of args, then records the change. */
    interface Edit {
        void apply(Asset a, StubServer.Call c) throws Throwable;
    }

    static void edit(String service, Edit e) {
        StubServer.add(service, c -> {
            synchronized (AssetServices.class) {
                Asset a = asset(c.args);
                e.apply(a, c);
                changed(a);
            }
        });
    }

    static void membersChanged(Asset coll) {
        changed(coll);
        event(coll.id, "members-changed");
    }

    static void register() {
        StubServer.add("stub.asset.create", c -> {
            Asset a = create(c.args.value("namespace"), c.args.value("name"));
            synchronized (AssetServices.class) {
                set(a, c.args);
                a.ext = c.args.value("ext");
                a.cid = c.args.value("cid");
                a.licence = c.args.booleanValue("licence", false);
                String content = c.args.value("content");
                a.content = content == null ? null : content.getBytes(StandardCharsets.UTF_8);
                a.members.addAll(ids(c.args, "member"));
                a.entries.addAll(values(c.args, "entry"));
                a.denied.addAll(values(c.args, "deny"));
                XmlElement te = c.args.element("template");
                if (te != null && te.hasElements()) {
                    StringBuilder sb = new StringBuilder();
                    for (XmlElement me : te.elements()) {
                        sb.append(xml(me));
                    }
                    a.template = sb.toString();
                }
                List<XmlElement> ses = c.args.elements("service");
                for (int i = 0; ses != null && i < ses.size(); i++) {
                    XmlElement se = ses.get(i);
                    a.services.add(new String[] { se.value("@name"), se.value("label"), se.value("description") });
                }
            }
            c.w.add("id", a.id);
        });
        StubServer.add("stub.index.drop", c -> NO_INDEX.addAll(values(c.args, "type")));
        StubServer.add("asset.create", c -> {
            Asset a = create(c.args.value("namespace"), c.args.value("name"));
            synchronized (AssetServices.class) {
                set(a, c.args);
            }
            c.w.add("id", a.id);
        });
        StubServer.add("asset.set", c -> {
            synchronized (AssetServices.class) {
                String id = c.args.value("id");
                Asset a = id != null && id.startsWith("path=") ? find(id.substring(5)) : null;
                if (a == null && id != null && id.startsWith("path=") && c.args.booleanValue("create", false)) {
                    String p = id.substring(5);
                    int i = p.lastIndexOf('/');
                    a = create(i <= 0 ? "/" : p.substring(0, i), p.substring(i + 1));
                } else if (a == null) {
                    a = asset(c.args);
                }
                set(a, c.args);
                changed(a);
                c.w.add("id", new String[] { "version", String.valueOf(a.version) }, a.id);
            }
        });
        StubServer.add("asset.get", AssetServices::get);
        StubServer.add("asset.exists", c -> {
            String id = c.args.value("id");
            c.w.add("exists", id.startsWith("path=") ? find(id.substring(5)) != null : find(Long.parseLong(id)) != null);
        });
        StubServer.add("asset.versions", c -> {
            Asset a = asset(c.args);
            synchronized (AssetServices.class) {
                for (Object[] v : a.history) {
                    version(c.w, (Integer) v[0], (Date) v[1]);
                }
                version(c.w, a.version, a.mtime);
            }
        });
        StubServer.add("asset.server.time", c -> {
            for (Long id : ids(c.args, "id")) {
                Asset a = find(id);
                if (a != null) {
                    c.w.add("stime", new String[] { "id", String.valueOf(id) }, a.stime);
                }
            }
        });
        StubServer.add("asset.destroy", c -> {
            synchronized (AssetServices.class) {
                Asset a = asset(c.args);
                for (Long p : parents(a)) {
                    Asset pa = find(p);
                    pa.members.remove(a.id);
                    membersChanged(pa);
                }
                ASSETS.remove(a.id);
                _stime++;
                event(a.id, "destroyed");
            }
        });
        edit("asset.move", (a, c) -> a.namespace = c.args.value("namespace"));
        edit("asset.collection.add", (a, c) -> {
            for (Long m : members(c.args)) {
                if (!a.members.contains(m)) {
                    a.members.add(m);
                }
            }
            event(a.id, "members-changed");
        });
        edit("asset.collection.remove", (a, c) -> {
            if (c.args.booleanValue("all", false)) {
                a.members.clear();
            } else {
                a.members.removeAll(members(c.args));
            }
            event(a.id, "members-changed");
        });
        edit("asset.collection.member.query.add", (a, c) -> {
            int id = a.queries.isEmpty() ? 1 : Integer.parseInt(a.queries.get(a.queries.size() - 1)[0]) + 1;
            a.queries.add(new String[] { String.valueOf(id), c.args.value("name"), c.args.value("query") });
            c.w.add("id", id);
            event(a.id, "members-changed");
        });
        edit("asset.collection.member.query.set", (a, c) -> {
            query(a, c.args.value("qid"))[1] = c.args.value("name");
            query(a, c.args.value("qid"))[2] = c.args.value("query");
            event(a.id, "members-changed");
        });
        edit("asset.collection.member.query.remove", (a, c) -> {
            a.queries.remove(query(a, c.args.value("qid")));
            event(a.id, "members-changed");
        });
        StubServer.add("asset.relationship.can.add", c -> canRelate(c, true));
        StubServer.add("asset.relationship.can.remove", c -> canRelate(c, false));
        edit("asset.relationship.add", (a, c) -> {
            for (XmlElement te : c.args.elements("to")) {
                List<Long> tos = a.related.computeIfAbsent(te.value("@relationship"), k -> new ArrayList<Long>());
                if (!tos.contains(te.longValue())) {
                    tos.add(te.longValue());
                }
            }
        });
        edit("asset.relationship.remove", (a, c) -> {
            for (XmlElement te : c.args.elements("to")) {
                List<Long> tos = a.related.get(te.value("@relationship"));
                if (tos != null) {
                    tos.remove(te.longValue());
                    if (tos.isEmpty()) {
                        a.related.remove(te.value("@relationship"));
                    }
                }
            }
        });
        edit("asset.licence.add", (a, c) -> {
            for (Long l : ids(c.args, "licence")) {
                if (find(l) == null) {
                    throw new Exception("No licence asset " + l);
                }
                if (!a.licences.contains(l)) {
                    a.licences.add(l);
                }
            }
        });
        edit("asset.licence.remove", (a, c) -> {
            if (!a.licences.remove((Long) c.args.longValue("licence"))) {
                throw new Exception("Asset " + a.id + " holds no licence " + c.args.value("licence"));
            }
        });
        edit("asset.label.add", (a, c) -> a.labels.add(c.args.value("label")));
        edit("asset.label.remove", (a, c) -> a.labels.remove(c.args.value("label")));
        edit("asset.tag.add", (a, c) -> {
            int id = a.tags.isEmpty() ? 1 : Integer.parseInt(a.tags.get(a.tags.size() - 1)[0]) + 1;
            a.tags.add(new String[] { String.valueOf(id), c.args.value("tag/@dictionary"), c.args.value("tag"), c.args.value("description") });
        });
        edit("asset.tag.remove", (a, c) -> a.tags.removeIf(t -> t[0].equals(c.args.value("tag"))));
        edit("asset.content.annotation.add", (a, c) -> {
            XmlStringWriter w = new XmlStringWriter();
            w.push("annotation", new String[] { "id", String.valueOf(++_lastAnnotation) });
            w.add(c.args.element("location"));
            String type = c.args.value("keyword") != null ? "keyword" : c.args.value("type");
            w.push("entry", new String[] { "type", type, "id", "1", "stime", String.valueOf(_stime + 1) });
            w.add("ctime", new Date());
            w.add("author", new String[] { "id", "1", "domain", "system", "user", "manager" }, "System Manager");
            for (String n : new String[] { "colour", "note", "keyword", "meta" }) {
                if (c.args.element(n) != null) {
                    w.add(c.args.element(n));
                }
            }
            w.pop();
            w.pop();
            a.annotations.add(w.document());
        });
        StubServer.add("asset.archive.asset.count", c -> c.w.add("value", exploded(asset(c.args)).size()));
        StubServer.add("asset.archive.asset.destroy", c -> {
            synchronized (AssetServices.class) {
                for (Asset e : exploded(asset(c.args))) {
                    ASSETS.remove(e.id);
                    event(e.id, "destroyed");
                }
            }
        });
        StubServer.add("asset.archive.asset.create", c -> {
            List<Asset> archives = c.args.value("id") != null ? Collections.singletonList(asset(c.args)) : query(c.args.value("where"));
            synchronized (AssetServices.class) {
                for (Asset ar : archives) {
                    if (c.args.booleanValue("destroy-existing", false)) {
                        for (Asset e : exploded(ar)) {
                            ASSETS.remove(e.id);
                        }
                    }
                    String suffix = c.args.value("suffix");
                    for (String entry : ar.entries) {
                        Asset e = create(c.args.stringValue("namespace", ar.namespace), suffix == null ? entry : entry + suffix);
                        e.explodedFrom = ar.id;
                        if (c.args.booleanValue("inherit-licences", false)) {
                            e.licences.addAll(ar.licences);
                        }
                    }
                }
            }
        });
        StubServer.add("asset.explode.transform.template.describe", c -> {
            for (String[] t : TEMPLATES) {
                c.w.push("template", new String[] { "id", t[0] });
                c.w.appValue(t[1]);
                c.w.add("description", t[2]);
                c.w.add("path", "/");
                c.w.pop();
            }
        });
        StubServer.add("asset.index.exists", c -> {
            for (String t : values(c.args, "type")) {
                c.w.add("exists", new String[] { "type", t }, !NO_INDEX.contains(t));
            }
        });
        StubServer.add("asset.query", AssetServices::query);
        StubServer.addGetter("content", (rest, req, resp) -> {
            Asset a = find(Long.parseLong(rest));
            if (a == null || a.content == null) {
                throw new Exception("No content for asset " + rest);
            }
            String name = req.getParameter("filename");
            resp.setContentType(a.type == null ? "application/octet-stream" : a.type);
            resp.setHeader("Content-Disposition", ("attachment".equals(req.getParameter("disposition")) ? "attachment" : "inline")
                    + (name == null ? "" : "; filename=\"" + name + "\""));
            resp.getOutputStream().write(a.content);
        });
    }

    private static void version(XmlWriter w, int version, Date mtime) {
        w.push("version", new String[] { "version", String.valueOf(version) });
        w.add("mtime", mtime);
        w.add("modifier", new String[] { "id", "1", "domain", "system", "user", "manager" }, "System Manager");
        w.pop();
    }

    private static String[] query(Asset a, String qid) throws Exception {
        for (String[] q : a.queries) {
            if (q[0].equals(qid)) {
                return q;
            }
        }
        throw new Exception("No member query " + qid);
    }

    private static List<Long> members(XmlElement args) throws Throwable {
        List<Long> ms = ids(args, "member");
        if (args.value("where") != null) {
            for (Asset m : query(args.value("where"))) {
                ms.add(m.id);
            }
        }
        return ms;
    }

    private static List<Asset> exploded(Asset ar) {
        List<Asset> r = new ArrayList<Asset>();
        for (Asset e : assets()) {
            if (e.explodedFrom != null && e.explodedFrom == ar.id) {
                r.add(e);
            }
        }
        return r;
    }

    private static void canRelate(StubServer.Call c, boolean add) throws Throwable {
        Asset a = asset(c.args);
        String reason = null;
        for (XmlElement te : c.args.elements("to")) {
            List<Long> tos = a.related.get(te.value("@relationship"));
            boolean there = tos != null && tos.contains(te.longValue());
            if (find(te.longValue()) == null) {
                reason = "No asset " + te.value();
            } else if (add == there) {
                reason = "Asset " + te.value() + (add ? " is already related" : " is not related");
            }
        }
        c.w.add("outcome", reason == null);
        c.w.add("reason", reason);
    }

    private static void get(StubServer.Call c) throws Throwable {
        synchronized (AssetServices.class) {
            Asset a = asset(c.args);
            int v = c.args.intValue("id/@version", 0);
            // Only the current version can be fetched, because history keeps just version numbers
            // and times. Asking for any older version throws here, where a versioning server would
            // return that version.
            if (v != 0 && v != a.version) {
                throw new Exception("Asset " + a.id + " has no version " + v + " here");
            }
            if ("template".equals(c.args.value("format"))) {
                c.w.push("asset", new String[] { "id", String.valueOf(a.id) });
                c.w.push("meta");
                if (a.template != null) {
                    c.w.appValue(a.template);
                } else {
                    template(a, c.w);
                }
                c.w.pop();
                c.w.pop();
                return;
            }
            boolean lock = c.args.booleanValue("lock", false);
            if (lock && a.lock != null) {
                throw new Exception("Asset " + a.id + " is locked");
            }
            if (lock) {
                a.lock = "transient";
            }
            write(a, c.w, c.args.value("service-format") != null, c.args.booleanValue("content-as-xml", false), lock);
        }
    }

    /**
     * One metadata element for each document of the asset's meta whose type is stored: the type's
     * definition, each element given a value child with the text at its path in the document.
     */
    private static void template(Asset a, XmlWriter w) throws Throwable {
        List<XmlElement> ds = a.meta == null ? null : XmlElement.parse("<meta>" + a.meta + "</meta>").elements();
        for (int i = 0; ds != null && i < ds.size(); i++) {
            DocumentServices.Type t;
            synchronized (DocumentServices.TYPES) {
                t = DocumentServices.TYPES.get(DocumentServices.qualified(ds.get(i).name()));
            }
            if (t != null) {
                w.push("metadata", new String[] { "type", t.qualified(), "requirement", "optional" });
                w.push("definition");
                elements(XmlElement.parse("<definition>" + t.definition + "</definition>"), ds.get(i), w);
                w.pop();
                w.pop();
            }
        }
    }

    private static void elements(XmlElement defn, XmlElement doc, XmlWriter w) {
        List<XmlElement> es = defn.elements("element");
        for (int i = 0; es != null && i < es.size(); i++) {
            XmlElement e = es.get(i);
            XmlElement v = doc == null ? null : doc.element(e.value("@name"));
            List<String> as = new ArrayList<String>();
            for (int j = 0; e.attributes() != null && j < e.attributes().size(); j++) {
                as.add(e.attributes().get(j).qname());
                as.add(e.attributes().get(j).qname().equals("default") && v != null && v.value() != null ? null : e.attributes().get(j).value());
            }
            w.push("element", as.toArray(new String[0]));
            for (int j = 0; e.hasElements() && j < e.elements().size(); j++) {
                XmlElement ce = e.elements().get(j);
                if (!ce.name().equals("element") && !ce.name().equals("value")) {
                    w.add(ce);
                }
            }
            if (v != null && !v.hasElements() && v.value() != null) {
                w.add("value", v.value());
            }
            elements(e, v, w);
            w.pop();
        }
    }

    private static void query(StubServer.Call c) throws Throwable {
        List<Asset> as = query(c.args.value("where"));
        c.task.total = as.size();
        c.task.completed = as.size();
        String action = c.args.stringValue("action", "get-id");
        if (action.equals("count")) {
            c.w.add("value", as.size());
            return;
        }
        final String key = c.args.value("sort/key");
        if (key != null) {
            final Map<Long, String> keys = new TreeMap<Long, String>();
            for (Asset a : as) {
                keys.put(a.id, value(a, key));
            }
            Comparator<Asset> cmp = Comparator.comparing(a -> keys.get(a.id), Comparator.nullsLast(Comparator.naturalOrder()));
            as.sort("desc".equals(c.args.value("sort/order")) ? cmp.reversed() : cmp);
            if ("exclude".equals(c.args.value("sort/nulls"))) {
                as.removeIf(a -> keys.get(a.id) == null);
            }
        }
        String format = c.args.value("output-format");
        if (format != null) {
            String enc = c.args.stringValue("output-format/@encoding", "UTF-8");
            StringBuilder sb = new StringBuilder(format.equals("csv") ? "id,version,namespace,name\n" : "<assets>");
            for (Asset a : as) {
                if (format.equals("csv")) {
                    sb.append(a.id + "," + a.version + "," + a.namespace + "," + (a.name == null ? "" : a.name) + "\n");
                } else {
                    XmlStringWriter w = new XmlStringWriter();
                    write(a, w);
                    sb.append(w.document());
                }
            }
            if (!format.equals("csv")) {
                sb.append("</assets>");
            }
            c.output(format.equals("csv") ? "text/csv" : "text/xml", sb.toString().getBytes(enc));
            c.w.add("count", as.size());
            return;
        }
        long idx = c.args.longValue("idx", 1);
        long size = "infinity".equals(c.args.value("size")) ? Long.MAX_VALUE : c.args.longValue("size", 100);
        for (long i = idx - 1; i < as.size() && i < idx - 1 + size; i++) {
            Asset a = as.get((int) i);
            if (action.equals("get-value")) {
                c.w.push("asset", new String[] { "id", String.valueOf(a.id) });
                for (XmlElement xe : c.args.elements("xpath")) {
                    c.w.add(xe.stringValue("@ename", "value"), value(a, xe.value()));
                }
                c.w.pop();
            } else {
                c.w.add("id", new String[] { "version", String.valueOf(a.version) }, a.id);
            }
        }
        if (c.args.booleanValue("count", false)) {
            c.w.push("cursor");
            c.w.add("total", as.size());
            c.w.pop();
        }
    }

    /** The value of an xpath in the asset's asset.get element. */
    static String value(Asset a, String xpath) throws Throwable {
        XmlStringWriter w = new XmlStringWriter();
        write(a, w);
        return XmlElement.parse(w.document()).value(xpath);
    }
}
