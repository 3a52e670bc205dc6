package arc.stub;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stands in for the server's core services: server.identity, the background services
 * (service.background.resume), the access check (system.service.describe), role.list (paged by
 * idx, size and count), the event poll (system.event.poll), request.status and request.abort, the
 * outputs and icons by GET, and the stand-in-only calls that tests use: stub.broadcast (queues a
 * server broadcast), stub.deny (marks services denied) and stub.background.add (starts a
 * background service).
 */
public class CoreServices {

    /** The server identity: uuid, name, organisation, contact name, title, email, phone. */
    static final String[] IDENTITY = { "1001", "stand-in", "Arc Stand-in", "Operator", "Administrator",
            "operator@localhost", "555-0100" };

    /** Background services: id to state. */
    static final Map<Long, String> BACKGROUND = new ConcurrentHashMap<Long, String>();
    static final Set<String> DENIED = Collections.synchronizedSet(new HashSet<String>());
    /** Roles: name, description, scope, namespace (null for any). */
    static final String[][] ROLES = { { "user", "Any user", "Global", null }, { "administrator", "Administers the server", "Global", null },
            { "editor", "Edits the assets of a namespace", "Namespace", "/projects" } };
    private static long _lastBackground;

    static void register() {
        StubServer.add("server.identity", CoreServices::identity);
        StubServer.add("service.background.resume", c -> {
            long id = c.args.longValue("id");
            if (BACKGROUND.replace(id, "resumed") == null) {
                throw new Exception("No background service with id " + id);
            }
            backgroundEvent(id, "changed");
        });
        StubServer.add("stub.background.add", c -> {
            long id = nextBackground();
            BACKGROUND.put(id, "suspended");
            backgroundEvent(id, "added");
            c.w.add("id", id);
        });
        StubServer.add("system.service.describe", c -> {
            for (String name : values(c.args, "service")) {
                c.w.add("service", new String[] { "name", name, "access", String.valueOf(!DENIED.contains(name)) }, (String) null);
            }
        });
        StubServer.add("stub.deny", c -> DENIED.addAll(values(c.args, "service")));
        StubServer.add("role.list", c -> {
            String ns = c.args.value("namespace");
            String prefix = c.args.value("prefix");
            long idx = c.args.longValue("idx", 1);
            long size = c.args.longValue("size", Integer.MAX_VALUE);
            long n = 0;
            for (String[] r : ROLES) {
                if ((ns == null || r[3] == null || ns.equals(r[3])) && (prefix == null || r[0].startsWith(prefix))
                        && ++n >= idx && n < idx + size) {
                    c.w.push("role", new String[] { "name", r[0], "scope", r[2] });
                    c.w.add("description", r[1]);
                    c.w.pop();
                }
            }
            if (c.args.booleanValue("count")) {
                c.w.push("cursor");
                c.w.add("total", n);
                c.w.pop();
            }
        });
        StubServer.add("system.event.poll", c -> {
            long seq = StubServer.events(c.args.longValue("since"), c.w);
            c.setResultAttributes("seq", String.valueOf(seq));
        });
        StubServer.add("request.status", c -> {
            long id = c.args.longValue("id");
            StubServer.Task t = StubServer.REQUESTS.get(id);
            if (t == null) {
                return;
            }
            c.w.push("task", new String[] { "state", t.aborted ? "failed" : t.state });
            c.w.add("total", t.total);
            c.w.add("completed", t.completed);
            c.w.add("error", t.aborted ? "aborted" : t.error);
            for (Map.Entry<String, Long> u : t.units.entrySet()) {
                c.w.push("unit", new String[] { "name", u.getKey() });
                c.w.add("total", u.getValue());
                c.w.pop();
            }
            c.w.pop();
        });
        StubServer.add("request.abort", c -> {
            StubServer.Task t = StubServer.REQUESTS.get(c.args.longValue("id"));
            if (t != null) {
                t.aborted = true;
            }
        });
        StubServer.add("stub.broadcast", c -> {
            XmlStringWriter w = new XmlStringWriter();
            w.add("priority", c.args.value("priority"));
            w.add("title", c.args.value("title"));
            for (String m : values(c.args, "message")) {
                w.add("message", m);
            }
            w.add("when", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
            w.add("by", new String[] { "id", "1", "domain", "system", "user", "manager" }, "System Manager");
            StubServer.queueEvent("server.broadcast", w.document());
        });
        StubServer.addGetter("output", (rest, req, resp) -> {
            Object[] o = StubServer.OUTPUTS.get(Long.parseLong(rest));
            String name = req.getParameter("filename");
            resp.setContentType((String) o[0]);
            resp.setHeader("Content-Disposition", "attachment" + (name == null ? "" : "; filename=\"" + name + "\""));
            resp.getOutputStream().write((byte[]) o[1]);
        });
        StubServer.addGetter("icon", (rest, req, resp) -> {
            int size = Integer.parseInt(req.getParameter("size"));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The image is always blank and transparent, at the requested size, and the icon named
            // in the path is ignored, whereas the server serves that icon's actual picture.
            ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB), "png", out);
            resp.setContentType("image/png");
            resp.getOutputStream().write(out.toByteArray());
        });
    }

    private static void identity(StubServer.Call c) throws Throwable {
        String uuid = c.args.value("uuid");
        if (!IDENTITY[0].equals(uuid)) {
            throw new Exception("No server with identity " + uuid);
        }
        c.setResultAttributes("proute", c.route);
        c.w.add("uuid", IDENTITY[0]);
        c.w.add("name", IDENTITY[1]);
        c.w.add("organization", IDENTITY[2]);
        c.w.push("contact");
        c.w.add("name", IDENTITY[3]);
        c.w.add("title", IDENTITY[4]);
        c.w.add("email", IDENTITY[5]);
        c.w.add("phone", IDENTITY[6]);
        c.w.pop();
    }

    private static synchronized long nextBackground() {
        return ++_lastBackground;
    }

    private static void backgroundEvent(long id, String action) {
        XmlStringWriter w = new XmlStringWriter();
        w.add("object", id);
        w.add("action", action);
        StubServer.queueEvent("background.service", w.document());
    }

    private static List<String> values(XmlElement args, String name) {
        List<String> vs = args.values(name);
        return vs == null ? Collections.<String>emptyList() : vs;
    }
}
