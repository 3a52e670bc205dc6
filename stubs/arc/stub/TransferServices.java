/*
 * Simulates server folders and the imports from them for a test server. A static block fills
 * FOLDERS with Folder trees of Dir nodes that hold file sizes, and register() installs StubServer
 * handlers that read those trees. dir() and fileSize() resolve paths, and url() splits a folder:
 * url into a folder name and a path. Imported or uploaded assets receive a zero-filled byte array
 * of the file's size as content, not the file's bytes. Namespaces are created through the
 * asset.namespace.create handler, and member() adds collection membership. register() must run
 * after asset.create and asset.set are registered, because it fetches those handlers to fall back
 * on when a call has no upload and no url.
 */
package arc.stub;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.client.xml.XmlWriter;
import arc.stub.AssetServices.Asset;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the server's folders and the imports from them and from uploads: the
 * server folders, seeded at start-up because no service creates them, with server.folder.describe
 * (deep counts), server.folder.directory.list, server.folder.exists and asset.import.fcp (mirrors a
 * folder under a namespace, one asset per file, a file of the same size skipped); and asset.create
 * and asset.set with an uploaded file or a folder: url, which set the asset's content size and
 * otherwise fall back to the asset services. The imports keep their request's status.
 */
public class TransferServices {

    /** A directory of a server folder: subdirectories and file sizes by name. */
    static class Dir {
        final Map<String, Dir> dirs = new LinkedHashMap<String, Dir>();
        final Map<String, Long> files = new LinkedHashMap<String, Long>();

        Dir dir(String name) {
            return dirs.computeIfAbsent(name, n -> new Dir());
        }

        /** Deep counts: directories below, files and bytes. */
        long[] count() {
            long[] n = { dirs.size(), files.size(), 0 };
            for (long s : files.values()) {
                n[2] += s;
            }
            for (Dir d : dirs.values()) {
                long[] dn = d.count();
                for (int i = 0; i < 3; i++) {
                    n[i] += dn[i];
                }
            }
            return n;
        }
    }

    /** A configured folder: description, writeable, accessible, administer, and its tree. */
    static class Folder {
        final String description;
        final boolean writeable, accessible, administer;
        final Dir root = new Dir();

        Folder(String description, boolean writeable, boolean accessible, boolean administer) {
            this.description = description;
            this.writeable = writeable;
            this.accessible = accessible;
            this.administer = administer;
        }
    }

    static final Map<String, Folder> FOLDERS = new LinkedHashMap<String, Folder>();

    static {
        Folder data = folder("data", "Shared data", true, true, true);
        file(data, "/images/a.jpg", 100);
        file(data, "/images/b.jpg", 200);
        file(data, "/images/raw/c.raw", 300);
        file(data, "/docs/readme.txt", 50);
        data.root.dir("empty");
        file(data, "/top.txt", 10);
        file(folder("archive", "Read-only archive", false, true, false), "/2020/report.pdf", 1000);
        folder("secret", "Restricted", false, false, false);
    }

    static Folder folder(String name, String description, boolean writeable, boolean accessible, boolean administer) {
        Folder f = new Folder(description, writeable, accessible, administer);
        FOLDERS.put(name, f);
        return f;
    }

    static void file(Folder f, String path, long size) {
        Dir d = f.root;
        String[] ps = path.substring(1).split("/");
        for (int i = 0; i < ps.length - 1; i++) {
            d = d.dir(ps[i]);
        }
        d.files.put(ps[ps.length - 1], size);
    }

    /** The directory at a path ("/" or null for the top), or null. */
    static Dir dir(String folder, String path) throws Exception {
        Folder f = FOLDERS.get(folder);
        if (f == null) {
            throw new Exception("No server folder " + folder);
        }
        Dir d = f.root;
        for (String p : path == null ? new String[0] : path.split("/")) {
            if (!p.isEmpty() && d != null) {
                d = d.dirs.get(p);
            }
        }
        return d;
    }

    /** The size of a file at a path, or null. */
    static Long fileSize(String folder, String path) throws Exception {
        int i = path.lastIndexOf('/');
        Dir d = dir(folder, path.substring(0, Math.max(i, 0)));
        return d == null ? null : d.files.get(path.substring(i + 1));
    }

    /** Splits "folder:name:/path" into name and path. */
    static String[] url(String url) {
        String s = url.substring("folder:".length());
        int i = s.indexOf(':');
        return new String[] { s.substring(0, i), s.substring(i + 1) };
    }

    static void directory(XmlWriter w, String folder, String path, boolean root, String name, Dir d, boolean inner) {
        Folder f = FOLDERS.get(folder);
        String[] attrs = { "folder", folder, "name", name, "path", path, "description", f.description, "root", String.valueOf(root),
                "writeable", String.valueOf(f.writeable), "accessible", String.valueOf(f.accessible), "administer",
                String.valueOf(f.administer) };
        if (inner) {
            w.add("directory", attrs, (String) null);
            return;
        }
        w.push("directory", attrs);
        w.push("cursor");
        w.add("total", d.dirs.size());
        w.pop();
        for (Map.Entry<String, Dir> e : d.dirs.entrySet()) {
            directory(w, folder, (path.endsWith("/") ? path : path + "/") + e.getKey(), false, e.getKey(), e.getValue(), true);
        }
        w.pop();
    }

    static void register() {
        StubServer.add("server.folder.directory.list", c -> {
            String name = c.args.value("name");
            if (name == null) {
                c.w.push("directory", new String[] { "base", "true", "accessible", "true" });
                c.w.push("cursor");
                c.w.add("total", FOLDERS.size());
                c.w.pop();
                for (String fn : FOLDERS.keySet()) {
                    directory(c.w, fn, "/", true, fn, null, true);
                }
                c.w.pop();
                return;
            }
            String path = c.args.value("path");
            Dir d = dir(name, path);
            if (d == null || !FOLDERS.get(name).accessible) {
                throw new Exception("Cannot list " + name + ":" + path);
            }
            boolean root = path == null || path.equals("/");
            directory(c.w, name, root ? "/" : path, root, root ? name : path.substring(path.lastIndexOf('/') + 1), d, false);
        });
        StubServer.add("server.folder.exists", c -> c.w.add("exists", dir(c.args.value("name"), c.args.value("url")) != null));
        StubServer.add("server.folder.describe", c -> {
            String folder = c.args.value("name");
            String path = c.args.value("path");
            Dir d = dir(folder, path);
            Long size = d == null ? fileSize(folder, path) : null;
            if (d == null && size == null) {
                throw new Exception("No such path " + folder + ":" + path);
            }
            long[] n = d == null ? new long[] { 0, 1, size } : d.count();
            c.w.push("folder");
            c.w.push("statistics");
            c.w.add("total-files", n[1]);
            c.w.add("total-directories", n[0]);
            c.w.add("bytes", n[2]);
            c.w.pop();
            c.w.pop();
        });
        StubServer.add("asset.import.fcp", c -> {
            String[] u = url(c.args.value("url"));
            String ns = c.args.value("namespace");
            Long parent = c.args.value("parent") == null ? null : c.args.longValue("parent");
            Dir d = dir(u[0], u[1]);
            List<Object[]> files = new ArrayList<Object[]>();
            if (d == null) {
                Long size = fileSize(u[0], u[1]);
                if (size == null) {
                    throw new Exception("No such path " + c.args.value("url"));
                }
                files.add(new Object[] { ns, u[1].substring(u[1].lastIndexOf('/') + 1), size });
            } else {
                mirror(d, ns, files, c.args.booleanValue("import-empty-folders", false));
            }
            c.task.total = files.size();
            long imported = 0, skipped = 0, bytes = 0;
            for (Object[] f : files) {
                synchronized (AssetServices.class) {
                    Asset a = AssetServices.find(f[0] + "/" + f[1]);
                    if (a != null && a.content != null && a.content.length == (Long) f[2]) {
                        skipped++;
                    } else {
                        if (a == null) {
                            namespace((String) f[0]);
                            a = AssetServices.create((String) f[0], (String) f[1]);
                        } else {
                            AssetServices.changed(a);
                        }
                        a.content = new byte[(int) (long) (Long) f[2]];
                        member(a, parent);
                        imported++;
                    }
                }
                bytes += (Long) f[2];
                c.task.completed++;
                c.task.units.put("bytes", bytes);
                c.task.units.put("skipped", skipped);
            }
            c.w.add("imported", imported);
        });
        StubServer.Service create = StubServer.get("asset.create");
        StubServer.add("asset.create", c -> {
            Long size = size(c);
            if (size == null) {
                create.execute(c);
                return;
            }
            String name = c.args.value("name");
            namespace(c.args.value("namespace"));
            Asset a = AssetServices.create(c.args.value("namespace"), name == null ? c.args.value("meta/mf-name/name") : name);
            synchronized (AssetServices.class) {
                AssetServices.set(a, c.args);
                a.content = new byte[(int) (long) size];
                member(a, c.args.value("pid") == null ? null : c.args.longValue("pid"));
            }
            c.w.add("id", a.id);
        });
        StubServer.Service set = StubServer.get("asset.set");
        StubServer.add("asset.set", c -> {
            Long size = size(c);
            if (size == null) {
                set.execute(c);
                return;
            }
            synchronized (AssetServices.class) {
                String id = c.args.value("id");
                Asset a = id.startsWith("path=") ? AssetServices.find(id.substring(5)) : AssetServices.find(Long.parseLong(id));
                boolean changed = a == null;
                if (a == null && id.startsWith("path=") && c.args.booleanValue("create", false)) {
                    String p = id.substring(5);
                    int i = p.lastIndexOf('/');
                    namespace(i <= 0 ? "/" : p.substring(0, i));
                    a = AssetServices.create(i <= 0 ? "/" : p.substring(0, i), p.substring(i + 1));
                    a.collection = c.args.booleanValue("create/@collection", false);
                } else if (a == null) {
                    throw new Exception("No asset " + id);
                }
                String meta = a.meta;
                AssetServices.set(a, c.args);
                changed |= a.content == null || a.content.length != size || !String.valueOf(meta).equals(String.valueOf(a.meta));
                a.content = new byte[(int) (long) size];
                if (changed) {
                    AssetServices.changed(a);
                }
                member(a, c.args.value("pid") == null ? null : c.args.longValue("pid"));
                c.w.add("id", new String[] { "changed-or-created", String.valueOf(changed) }, a.id);
            }
        });
    }

    /**
     * The content size that an upload or a folder: url gives, or null when the call has neither.
     */
    static Long size(StubServer.Call c) throws Exception {
        if (!c.inputs.isEmpty()) {
            return Long.parseLong(c.inputs.get(0)[1]);
        }
        String url = c.args.value("url");
        if (url == null) {
            return null;
        }
        String[] u = url(url);
        Dir d = dir(u[0], u[1]);
        Long size = d == null ? fileSize(u[0], u[1]) : (Long) d.count()[2];
        if (size == null) {
            throw new Exception("No such path " + url);
        }
        return size;
    }

    /**
     * Adds the files below d, each with its namespace, name and size; subdirectories become
     * namespaces, empty ones only with empties.
     */
    static void mirror(Dir d, String ns, List<Object[]> files, boolean empties) throws Throwable {
        if (empties && d.count()[1] == 0) {
            namespace(ns);
        }
        for (Map.Entry<String, Long> e : d.files.entrySet()) {
            files.add(new Object[] { ns, e.getKey(), e.getValue() });
        }
        for (Map.Entry<String, Dir> e : d.dirs.entrySet()) {
            mirror(e.getValue(), ns + "/" + e.getKey(), files, empties);
        }
    }

    /** Makes the namespace, and the levels above it, in the namespace stand-in when missing. */
    static void namespace(String path) throws Throwable {
        synchronized (NamespaceServices.NAMESPACES) {
            if (path != null && !NamespaceServices.NAMESPACES.containsKey(NamespaceServices.path(path))) {
                XmlStringWriter w = new XmlStringWriter("args");
                w.add("namespace", new String[] { "all", "true" }, path);
                StubServer.get("asset.namespace.create").execute(new StubServer.Call(0, "asset.namespace.create", null,
                        XmlElement.parse(w.document()), new StubServer.Task(), ""));
            }
        }
    }

    static void member(Asset a, Long collection) {
        Asset coll = collection == null ? null : AssetServices.find(collection);
        if (coll != null && !coll.members.contains(a.id)) {
            coll.members.add(a.id);
            AssetServices.membersChanged(coll);
        }
    }
}
