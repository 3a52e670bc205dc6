package arc.stub;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.stub.AssetServices.Asset;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stands in for the desktop transfer agent, which runs transfer tasks on the user's machine.
 * It answers task.create, task.list and directory.list POSTed to <base>/<operation>, keeps its
 * tasks (id, type, state and the task element) in memory and its local files under the folder that
 * the system property arc.dti.root names (a new temporary folder when unset), seeded with a few
 * directories. A created task runs at once against the server stand-in's stored assets or services,
 * writing the files and the progress counts of its element from what it did.
 */
public class DtiStandIn extends HttpServlet {

    /** A task: type, state and the XML of its element's body. */
    static class Task {
        String type;
        String state = "running";
        String body = "";
    }

    static final Map<Long, Task> TASKS = new TreeMap<Long, Task>();
    private static long _lastId;
    private static File _root;

    /** The local folder tree's root. */
    static synchronized File root() throws IOException {
        if (_root == null) {
            String r = System.getProperty("arc.dti.root");
            _root = r == null ? Files.createTempDirectory("dti").toFile() : new File(r);
            for (String d : new String[] { "Downloads", "Documents/reports", "cache" }) {
                new File(_root, d).mkdirs();
            }
        }
        return _root;
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String op = req.getPathInfo() == null ? "" : req.getPathInfo().substring(1);
        XmlStringWriter w = new XmlStringWriter();
        w.push("reply");
        try {
            XmlElement args = XmlElement.parse(new String(StubServer.read(req.getInputStream()), StandardCharsets.UTF_8));
            XmlStringWriter r = new XmlStringWriter();
            if (op.equals("task.create")) {
                long id = create(args);
                Task t = TASKS.get(id);
                r.add("task", new String[] { "id", String.valueOf(id), "state", t.state }, (String) null);
            } else if (op.equals("task.list")) {
                synchronized (DtiStandIn.class) {
                    for (Map.Entry<Long, Task> e : TASKS.entrySet()) {
                        r.push("task", new String[] { "id", String.valueOf(e.getKey()), "type", e.getValue().type, "state", e.getValue().state });
                        r.appValue(e.getValue().body);
                        r.pop();
                    }
                }
            } else if (op.equals("directory.list")) {
                String path = args.value("path");
                File[] ds = (path == null ? root() : new File(path)).listFiles(File::isDirectory);
                if (ds != null) {
                    java.util.Arrays.sort(ds);
                }
                for (int i = 0; ds != null && i < ds.length; i++) {
                    r.add("directory", ds[i].getPath());
                }
            } else {
                throw new Exception("Unknown operation: " + op);
            }
            w.push("result");
            w.appValue(r.document());
            w.pop();
        } catch (Throwable e) {
            w.add("error", String.valueOf(e.getMessage()));
        }
        w.pop();
        resp.setContentType("text/xml; charset=utf-8");
        resp.getOutputStream().write(w.document().getBytes(StandardCharsets.UTF_8));
    }

    static long create(XmlElement args) throws Throwable {
        Task t = new Task();
        t.type = args.value("type");
        long id;
        synchronized (DtiStandIn.class) {
            id = ++_lastId;
            TASKS.put(id, t);
        }
        String service = args.value("service");
        XmlElement sa = args.element("args");
        XmlStringWriter w = new XmlStringWriter();
        boolean ok = true;
        try {
            if (service.startsWith("asset.download.to.")) {
                download(sa, w);
            } else if (service.equals("asset.kml.download.to.file")) {
                kml(sa, w);
            } else if (service.equals("ecp.download.to.file")) {
                ecp(sa, w);
            } else if (service.equals("server.service.execute")) {
                ok = execute(sa, w);
            } else {
                throw new Exception("Unknown service: " + service);
            }
        } catch (Throwable e) {
            synchronized (DtiStandIn.class) {
                TASKS.remove(id);
            }
            throw e;
        }
        synchronized (DtiStandIn.class) {
            t.body = w.document();
            t.state = ok ? "completed" : "failed";
        }
        return id;
    }

    /** The assets that the ids, namespaces and where of the arguments select. */
    static List<Asset> selection(XmlElement sa) throws Throwable {
        Set<Asset> s = new LinkedHashSet<Asset>();
        List<String> ids = sa.values("id");
        for (int i = 0; ids != null && i < ids.size(); i++) {
            s.add(AssetServices.find(Long.parseLong(ids.get(i))));
        }
        List<String> nss = sa.values("namespace");
        String where = sa.value("where");
        if (where != null) {
            for (Asset a : AssetServices.query(where)) {
                if (nss == null || under(a, nss)) {
                    s.add(a);
                }
            }
        } else if (nss != null) {
            for (Asset a : AssetServices.assets()) {
                if (under(a, nss)) {
                    s.add(a);
                }
            }
        }
        s.remove(null);
        return new ArrayList<Asset>(s);
    }

    static boolean under(Asset a, List<String> nss) {
        for (String ns : nss) {
            if (a.namespace.equals(ns) || a.namespace.startsWith(ns.endsWith("/") ? ns : ns + "/")) {
                return true;
            }
        }
        return false;
    }

    static long size(Asset a) {
        return a.content == null ? 0 : a.content.length;
    }

    static String name(Asset a) {
        String n = a.name == null ? String.valueOf(a.id) : a.name;
        return a.ext == null || n.endsWith("." + a.ext) ? n : n + "." + a.ext;
    }

    /** A count and size element. */
    static void count(XmlStringWriter w, String name, long n, long size) {
        w.push(name);
        w.add("count", n);
        w.add("size", size);
        w.pop();
    }

    /** The asset handled last, as current-asset and current-size; none when there was none. */
    static void current(XmlStringWriter w, List<Asset> as) {
        if (!as.isEmpty()) {
            Asset a = as.get(as.size() - 1);
            w.add("current-asset", new String[] { "version", String.valueOf(a.version) }, a.id);
            w.add("current-size", size(a));
        }
    }

    /**
     * Writes a file where the collision rule allows: overwrite, rename (" (1)" before the
     * extension, and so on) or skip. Gives the file written, or null when skipped.
     */
    static File write(File f, byte[] data, String collisions) throws IOException {
        if (f.exists() && "skip".equals(collisions)) {
            return null;
        }
        if (f.exists() && "rename".equals(collisions)) {
            String n = f.getName();
            int dot = n.lastIndexOf('.');
            for (int i = 1; f.exists(); i++) {
                f = new File(f.getParentFile(), dot == -1 ? n + " (" + i + ")" : n.substring(0, dot) + " (" + i + ")" + n.substring(dot));
            }
        }
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    /**
     * asset.download.to.cache and asset.download.to.file: to the cache, into a directory (one file
     * per asset), or into one zip file.
     */
    static void download(XmlElement sa, XmlStringWriter w) throws Throwable {
        List<Asset> as = selection(sa);
        String file = sa.value("file");
        String collisions = sa.value("collisions");
        boolean contentOnly = sa.booleanValue("content-only", false);
        boolean decompress = sa.booleanValue("decompress", false);
        File to = file == null ? new File(root(), "cache") : new File(file);
        long[] n = new long[10];
        List<Asset> zip = new ArrayList<Asset>();
        for (Asset a : as) {
            n[0]++;
            n[1] += size(a);
            if (contentOnly && a.content == null) {
                n[2]++;
                n[3] += size(a);
            } else if (file != null && !to.isDirectory()) {
                zip.add(a);
            } else {
                String name = file == null ? a.id + "." + a.version : name(a);
                byte[] data = a.content == null ? new byte[0] : a.content;
                if (write(new File(to, name), data, file == null ? "overwrite" : collisions) == null) {
                    n[2]++;
                    n[3] += size(a);
                } else {
                    n[4]++;
                    n[5] += size(a);
                    if (decompress && !a.entries.isEmpty()) {
                        for (String e : a.entries) {
                            // Each archive entry becomes an empty file under "<name>.d", with no
                            // content taken from the archive, whereas the transfer agent extracts
                            // the entries' actual content when decompressing.
                            write(new File(new File(to, a.name + ".d"), e), new byte[0], "overwrite");
                        }
                        n[8]++;
                        n[9] += size(a);
                    }
                }
            }
            n[6]++;
            n[7] += size(a);
        }
        if (!zip.isEmpty()) {
            File f = write(to, new byte[0], collisions);
            if (f == null) {
                n[2] += zip.size();
            } else {
                try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
                    for (Asset a : zip) {
                        z.putNextEntry(new ZipEntry(name(a)));
                        z.write(a.content == null ? new byte[0] : a.content);
                        z.closeEntry();
                        n[4]++;
                        n[5] += size(a);
                    }
                }
                file = f.getPath();
            }
        }
        if (file != null) {
            w.push("to");
            w.add(to.isDirectory() ? "directory" : "file", file);
            w.pop();
        }
        w.push("progress");
        w.add("percent", n[0] == 0 ? 100 : n[6] * 100.0 / n[0]);
        if (sa.value("context") != null) {
            w.add("context", sa.value("context"));
        }
        count(w, "total", n[0], n[1]);
        count(w, "skipped", n[2], n[3]);
        count(w, "downloaded", n[4], n[5]);
        count(w, "processed", n[6], n[7]);
        count(w, "decompressed", n[8], n[9]);
        current(w, as);
        w.pop();
    }

    /** asset.kml.download.to.file: one KML file of the assets that match. */
    static void kml(XmlElement sa, XmlStringWriter w) throws Throwable {
        List<Asset> as = AssetServices.query(sa.value("where"));
        XmlStringWriter k = new XmlStringWriter("kml");
        k.push("Document");
        long size = 0;
        for (Asset a : as) {
            k.push("Placemark", new String[] { "id", String.valueOf(a.id) });
            k.add("name", a.name);
            k.add("description", a.description);
            k.pop();
            size += size(a);
        }
        k.pop();
        String file = sa.value("file");
        write(new File(file), k.document().getBytes(StandardCharsets.UTF_8), "overwrite");
        w.push("to");
        w.add("file", file);
        w.pop();
        w.push("progress");
        w.add("percent", 100);
        count(w, "total", as.size(), size);
        w.add("downloaded", as.size());
        w.pop();
    }

    /**
     * ecp.download.to.file: each asset that has content and the metadata document the profile
     * names goes into the directory; one without content is ignored, one without the document is
     * missing-meta-profile.
     */
    static void ecp(XmlElement sa, XmlStringWriter w) throws Throwable {
        List<Asset> as = AssetServices.query(sa.value("where"));
        String profile = sa.value("profile");
        File dir = new File(sa.value("file"));
        long[] n = new long[14];
        for (Asset a : as) {
            n[0]++;
            n[1] += size(a);
            int k;
            if (a.content == null) {
                k = 10;
            } else if (profile != null && (a.meta == null || !a.meta.contains("<" + profile))) {
                k = 4;
            } else if (write(new File(dir, name(a)), a.content, "skip") == null) {
                k = 2;
            } else {
                k = 6;
            }
            n[k]++;
            n[k + 1] += size(a);
            n[8]++;
            n[9] += size(a);
        }
        w.push("to");
        w.add("directory", dir.getPath());
        w.pop();
        w.push("progress");
        w.add("percent", n[0] == 0 ? 100 : n[8] * 100.0 / n[0]);
        count(w, "total", n[0], n[1]);
        count(w, "skipped", n[2], n[3]);
        count(w, "missing-meta-profile", n[4], n[5]);
        count(w, "downloaded", n[6], n[7]);
        count(w, "processed", n[8], n[9]);
        count(w, "ignored", n[10], n[11]);
        current(w, as);
        w.pop();
    }

    /**
     * server.service.execute: runs the service on the server stand-in with the input uploaded and
     * the first output written to the output path. False when the service failed.
     */
    static boolean execute(XmlElement sa, XmlStringWriter w) throws Throwable {
        String service = sa.value("service");
        XmlElement args = null;
        for (XmlElement e : sa.elements()) {
            if (!e.name().matches("name|description|service|input|output|overwrite|decompress|read-only|status-wait-time")) {
                args = e;
            }
        }
        String in = sa.value("input");
        // The input file is never read or sent; only its name and length reach the call, whereas
        // the transfer agent uploads the file's content to the server.
        long sent = in == null ? 0 : new File(in).length();
        StubServer.Task t = new StubServer.Task();
        StubServer.Call c = new StubServer.Call(0, service, null, args == null ? XmlElement.parse("<args/>") : args, t, "");
        if (in != null) {
            c.inputs.add(new String[] { new File(in).getName(), String.valueOf(sent) });
        }
        String phase = "COMPLETE";
        String error = null;
        try {
            StubServer.Service s = StubServer.get(service);
            if (s == null) {
                throw new Exception("Unknown service: " + service);
            }
            s.execute(c);
        } catch (Throwable e) {
            phase = "FAILED";
            error = String.valueOf(e.getMessage());
        }
        long received = 0;
        String out = sa.value("output");
        if (error == null && out != null && !c.outputs.isEmpty()) {
            String url = c.outputs.get(0)[1];
            byte[] data = (byte[]) StubServer.OUTPUTS.get(Long.parseLong(url.substring(url.lastIndexOf('/') + 1)))[1];
            write(new File(out), data, sa.booleanValue("overwrite", true) ? "overwrite" : "skip");
            received = data.length;
        }
        if (sa.value("name") != null) {
            w.add("name", sa.value("name"));
        }
        if (sa.value("description") != null) {
            w.add("description", sa.value("description"));
        }
        w.add("phase", phase);
        w.push("progress");
        w.push("uploaded");
        w.add("count", in == null ? 0 : 1);
        w.add("size", new String[] { "of", String.valueOf(sent) }, sent);
        w.pop();
        w.push("service");
        w.add("total", 1);
        w.add("completed", error == null ? 1 : 0);
        w.add("failed", error == null ? 0 : 1);
        w.pop();
        w.push("downloaded");
        w.add("count", received > 0 ? 1 : 0);
        w.add("size", new String[] { "of", String.valueOf(received) }, received);
        w.pop();
        count(w, "decompressed", 0, 0);
        w.pop();
        if (error == null) {
            w.push("result");
            w.appValue(c.w.document());
            w.pop();
        } else {
            w.add("error", error);
        }
        return error == null;
    }
}
