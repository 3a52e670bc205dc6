package arc.stub;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stands in for the server the library talks to: it answers the named services POSTed to
 * <base>/service, keeps its state in memory, numbers requests for request.status and
 * request.abort, queues events for the event poll, and serves outputs (and, through the getters the
 * areas add, content and icons) by GET. Each area's services are in their own file, registered in
 * the static block below (see CoreServices).
 */
public class StubServer extends HttpServlet {

    /**
     * One service: reads c.args and writes its result into c.w; a throw becomes the error reply.
     */
    public interface Service {
        void execute(Call c) throws Throwable;
    }

    /**
     * Answers a GET under a path such as output/ or icon/, given the rest of the path.
     */
    public interface Getter {
        void get(String rest, HttpServletRequest req, HttpServletResponse resp) throws Exception;
    }

    /**
     * A request as the request table keeps it.
     */
    public static class Task {
        public volatile String state = "executing";
        public volatile long total;
        public volatile long completed;
        public volatile String error;
        public volatile boolean aborted;
        public final Map<String, Long> units = new ConcurrentHashMap<String, Long>();
    }

    /**
     * One call of a service.
     */
    public static class Call {
        public final long id;
        public final String service;
        public final String route;
        public final XmlElement args;
        public final Task task;
        public final XmlStringWriter w = new XmlStringWriter();
        /** The uploaded inputs: file name and size (the declared size when no content came). */
        public List<String[]> inputs = new ArrayList<String[]>();
        String[] resultAttrs = new String[0];
        final List<String[]> outputs = new ArrayList<String[]>();
        final String base;

        Call(long id, String service, String route, XmlElement args, Task task, String base) {
            this.id = id;
            this.service = service;
            this.route = route;
            this.args = args;
            this.task = task;
            this.base = base;
        }

        public void setResultAttributes(String... attrs) {
            resultAttrs = attrs;
        }

        /**
         * Stores bytes as an output of this reply.
         */
        public void output(String mimeType, byte[] data) {
            long n = nextOutput();
            OUTPUTS.put(n, new Object[] { mimeType, data });
            outputs.add(new String[] { "url", base + "output/" + n, "mime-type", mimeType, "size", String.valueOf(data.length) });
        }
    }

    private static final Map<String, Service> SERVICES = new ConcurrentHashMap<String, Service>();
    private static final Map<String, Getter> GETTERS = new ConcurrentHashMap<String, Getter>();
    public static final Map<Long, Task> REQUESTS = new ConcurrentHashMap<Long, Task>();
    static final Map<Long, Object[]> OUTPUTS = new ConcurrentHashMap<Long, Object[]>();
    private static final List<Object[]> EVENTS = new ArrayList<Object[]>();
    private static long _lastOutput;
    private static long _lastEvent;

    static {
        CoreServices.register();
        CalendarServices.register();
        ModelServices.register();
        AssetServices.register();
        TransferServices.register();
        DocumentServices.register();
        NamespaceServices.register();
    }

    private static synchronized long nextOutput() {
        return ++_lastOutput;
    }

    /**
     * The service registered under a name, or null.
     */
    public static Service get(String service) {
        return SERVICES.get(service);
    }

    public static void add(String service, Service s) {
        SERVICES.put(service, s);
    }

    static boolean serves(String service) {
        return service != null && SERVICES.containsKey(service);
    }

    public static void addGetter(String path, Getter g) {
        GETTERS.put(path, g);
    }

    /**
     * Queues an event for the event poll; payload is the XML of its children.
     */
    public static synchronized long queueEvent(String type, String payload) {
        EVENTS.add(new Object[] { ++_lastEvent, type, payload });
        return _lastEvent;
    }

    /**
     * Writes the events after since, and gives the newest number.
     */
    static synchronized long events(long since, XmlStringWriter w) {
        for (Object[] e : EVENTS) {
            if ((Long) e[0] > since) {
                w.push("event", new String[] { "type", (String) e[1], "seq", String.valueOf(e[0]) });
                w.appValue((String) e[2]);
                w.pop();
            }
        }
        return _lastEvent;
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String base = req.getRequestURL().toString();
        base = base.substring(0, base.length() - "service".length());
        String body = new String(read(req.getInputStream()), StandardCharsets.UTF_8);
        List<String[]> inputs = new ArrayList<String[]>();
        String ct = req.getContentType();
        if (ct != null && ct.startsWith("multipart/")) {
            body = parts(body, ct.substring(ct.indexOf("boundary=") + 9), inputs);
        }
        XmlStringWriter w = new XmlStringWriter();
        try {
            XmlElement re = XmlElement.parse(body);
            XmlElement se = re.element("service");
            Task t = new Task();
            long id = re.longValue("@id");
            REQUESTS.put(id, t);
            Call c = new Call(id, se.value("@name"), se.value("@route"), se.element("args"), t, base);
            c.inputs = inputs;
            w.push("response", new String[] { "id", String.valueOf(id) });
            w.push("reply", new String[] { "service", c.service });
            try {
                Service s = SERVICES.get(c.service);
                if (s == null) {
                    throw new Exception("Unknown service: " + c.service);
                }
                s.execute(c);
                t.state = "finished";
                w.push("result", c.resultAttrs);
                w.appValue(c.w.document());
                w.pop();
                w.push("outputs");
                for (String[] o : c.outputs) {
                    w.add("output", o, (String) null);
                }
                w.pop();
            } catch (Throwable e) {
                t.error = String.valueOf(e.getMessage());
                t.state = "failed";
                w.add("error", t.error);
            }
        } catch (Throwable e) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, String.valueOf(e));
            return;
        }
        resp.setContentType("text/xml; charset=utf-8");
        resp.getOutputStream().write(w.document().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String sp = req.getServletPath();
        Getter g = GETTERS.get(sp.substring(sp.lastIndexOf('/') + 1));
        String rest = req.getPathInfo() == null ? "" : req.getPathInfo().substring(1);
        try {
            if (g == null) {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            } else {
                g.get(rest, req, resp);
            }
        } catch (Exception e) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Splits a multipart body: gives the part named request, and adds each other part's file name
     * and size to inputs.
     */
    static String parts(String body, String boundary, List<String[]> inputs) {
        String request = null;
        for (String p : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int h = p.indexOf("\r\n\r\n");
            if (h == -1) {
                continue;
            }
            String head = p.substring(0, h);
            String content = p.substring(h + 4, Math.max(h + 4, p.length() - 2));
            java.util.regex.Matcher fm = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            java.util.regex.Matcher sm = java.util.regex.Pattern.compile("size=(\\d+)").matcher(head);
            if (head.contains("name=\"request\"")) {
                request = content;
            } else if (fm.find()) {
                inputs.add(new String[] { fm.group(1), content.isEmpty() && sm.find() ? sm.group(1) : String.valueOf(content.length()) });
            }
        }
        return request;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
