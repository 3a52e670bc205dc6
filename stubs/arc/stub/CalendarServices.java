/*
 * Registered handlers keep every calendar, entry and reservation in static in-memory maps, draw
 * entry ids and asset cids from one shared counter, and build span replies and queued events alike
 * through write.
 */
package arc.stub;

import arc.mf.client.util.DateTime;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the server's calendar services: service.exists, calendar.describe,
 * calendar.destroy, calendar.entry.describe, calendar.entry.list (the entries of a calendar that
 * overlap a range), calendar.entry.remove, v.calendar.reservation.describe,
 * calendar.reservation.entry.add, .renew, .confirm and .cancel. Calendars, entries and reservations
 * (with a 30 s lease) are kept in memory, and each change queues its calendar.event.* event. The
 * stand-in-only call stub.calendar.store stores calendar elements as given and entries (span
 * arguments, meta and color; an entry naming an existing @id changes it).
 */
public class CalendarServices {

    static final long LEASE = 30000;
    static final String[] SPAN_FLAGS = { "can-delete", "can-modify-meta", "can-modify-span", "can-confirm", "can-renew",
            "can-cancel" };
    static final String OWNER = "<owner id=\"1\" domain=\"system\" user=\"manager\">System Manager</owner>";

    /** A span as its arguments give it; an entry adds ids, meta, colour and ctime. */
    static class Span {
        String cal;
        List<String> share;
        long start;
        long end;
        String type;
        String label;
        String description;
        boolean exclusive;
        XmlElement rec;
        String id;
        String assetCid;
        XmlElement meta;
        String color;
        long ctime = System.currentTimeMillis();
    }

    static class Reservation {
        String id;
        long lease;
        boolean confirmed;
        int last;
        final Map<String, Span> spans = new LinkedHashMap<String, Span>();
    }

    static final Map<String, XmlElement> CALENDARS = new LinkedHashMap<String, XmlElement>();
    static final Map<String, Span> ENTRIES = new LinkedHashMap<String, Span>();
    static final Map<String, Reservation> RESERVATIONS = new LinkedHashMap<String, Reservation>();
    private static long _last;

    static void register() {
        StubServer.add("service.exists", c -> c.w.add("exists", StubServer.serves(c.args.value("service"))));
        StubServer.add("stub.calendar.store", CalendarServices::store);
        StubServer.add("calendar.describe", c -> c.w.add("calendar", calendar(c.args.value("cid"))));
        StubServer.add("calendar.destroy", CalendarServices::destroy);
        StubServer.add("calendar.entry.describe", c -> {
            Span e = ENTRIES.get(c.args.value("id"));
            if (e == null) {
                throw new Exception("No calendar entry " + c.args.value("id"));
            }
            c.setResultAttributes("id", e.id, "assetCid", e.assetCid);
            write(c.w, e);
        });
        StubServer.add("calendar.entry.list", CalendarServices::list);
        StubServer.add("calendar.entry.remove", CalendarServices::remove);
        StubServer.add("v.calendar.reservation.describe", CalendarServices::describeReservation);
        StubServer.add("calendar.reservation.entry.add", CalendarServices::addReservation);
        StubServer.add("calendar.reservation.renew", c -> reservation(c.args.value("id"), true).lease = System.currentTimeMillis() + LEASE);
        StubServer.add("calendar.reservation.confirm", CalendarServices::confirm);
        StubServer.add("calendar.reservation.cancel", CalendarServices::cancel);
    }

    private static synchronized String next(String prefix) {
        return prefix + (++_last);
    }

    private static synchronized void store(StubServer.Call c) throws Throwable {
        List<XmlElement> ces = c.args.elements("calendar");
        for (int i = 0; ces != null && i < ces.size(); i++) {
            CALENDARS.put(ces.get(i).value("@cid"), ces.get(i));
            StubServer.queueEvent("calendar.event.calendar.create", ces.get(i).toString());
        }
        List<XmlElement> ees = c.args.elements("entry");
        for (int i = 0; ees != null && i < ees.size(); i++) {
            XmlElement ee = ees.get(i);
            Span e = span(ee);
            e.id = ee.value("@id");
            boolean change = e.id != null && ENTRIES.containsKey(e.id);
            if (change) {
                e.assetCid = ENTRIES.get(e.id).assetCid;
            } else {
                e.id = next("e");
                e.assetCid = next("1.7.");
            }
            e.meta = ee.element("meta");
            e.color = ee.value("color");
            ENTRIES.put(e.id, e);
            entryEvent(change ? "modify" : "add", e);
            c.w.add("entry", new String[] { "id", e.id, "assetCid", e.assetCid }, (String) null);
        }
    }

    private static synchronized void destroy(StubServer.Call c) throws Throwable {
        String cid = c.args.value("cid");
        calendar(cid);
        boolean force = c.args.booleanValue("force", false);
        for (Iterator<Span> it = ENTRIES.values().iterator(); it.hasNext();) {
            if (cid.equals(it.next().cal)) {
                if (!force) {
                    throw new Exception("Calendar " + cid + " has entries");
                }
                it.remove();
            }
        }
        for (Reservation r : RESERVATIONS.values()) {
            r.spans.values().removeIf(s -> cid.equals(s.cal));
        }
        CALENDARS.remove(cid);
        StubServer.queueEvent("calendar.event.calendar.destroy", "<calendar cid=\"" + cid + "\"/>");
    }

    private static synchronized void list(StubServer.Call c) throws Throwable {
        String cid = c.args.value("cid");
        calendar(cid);
        long from = c.args.dateValue("from").getTime();
        long to = c.args.dateValue("to").getTime();
        for (Span e : ENTRIES.values()) {
            if ((cid.equals(e.cal) || e.share.contains(cid)) && e.start < to && from < e.end) {
                writeEntry(c.w, e);
            }
        }
    }

    private static synchronized void remove(StubServer.Call c) throws Throwable {
        String acid = c.args.value("id");
        for (Span e : ENTRIES.values()) {
            if (e.assetCid.equals(acid)) {
                ENTRIES.remove(e.id);
                entryEvent("remove", e);
                return;
            }
        }
        throw new Exception("No calendar entry with asset " + acid);
    }

    private static synchronized void describeReservation(StubServer.Call c) throws Throwable {
        Reservation r = reservation(c.args.value("id"), false);
        String eid = c.args.value("eid");
        if (eid == null) {
            writeReservation(c.w, r, r.spans.values());
            return;
        }
        Span s = r.spans.get(eid);
        if (s == null) {
            throw new Exception("No entry " + eid + " in reservation " + r.id);
        }
        c.setResultAttributes("id", eid);
        write(c.w, s);
    }

    /**
     * Adds every span, or none when one is refused.
     */
    private static synchronized void addReservation(StubServer.Call c) throws Throwable {
        String id = c.args.value("id");
        Reservation r = RESERVATIONS.get(id);
        List<Span> added = new ArrayList<Span>();
        List<XmlElement> ses = c.args.elements("event");
        for (int i = 0; ses != null && i < ses.size(); i++) {
            Span s = span(ses.get(i));
            XmlElement ce = calendar(s.cal);
            String refusal = null;
            if (s.end < s.start) {
                refusal = "The span '" + s.label + "' ends before it starts";
            } else if (!ce.booleanValue("can-add-reservation", false)) {
                refusal = "No reservations may be added to calendar " + s.cal;
            } else if (s.rec != null && !ce.booleanValue("can-add-recurrent-reservation", false)) {
                refusal = "No recurrent reservations may be added to calendar " + s.cal;
            } else {
                refusal = conflict(s, added);
            }
            if (refusal != null) {
                c.w.add("sucess", false);
                c.w.add("note", refusal);
                return;
            }
            added.add(s);
        }
        if (r == null) {
            r = new Reservation();
            r.id = id;
            RESERVATIONS.put(id, r);
        }
        r.lease = System.currentTimeMillis() + LEASE;
        for (Span s : added) {
            s.id = String.valueOf(++r.last);
            r.spans.put(s.id, s);
        }
        reservationEvent("add", r, added);
        c.w.add("sucess", true);
    }

    /**
     * The clash of s with an entry or live reservation entry on its calendar, when either is
     * exclusive and they overlap (half-open); null when there is none.
     */
    private static String conflict(Span s, List<Span> added) {
        List<Span> others = new ArrayList<Span>(ENTRIES.values());
        for (Reservation r : RESERVATIONS.values()) {
            if (r.confirmed || r.lease >= System.currentTimeMillis()) {
                others.addAll(r.spans.values());
            }
        }
        others.addAll(added);
        for (Span o : others) {
            if (o.cal.equals(s.cal) && (o.exclusive || s.exclusive) && o.start < s.end && s.start < o.end) {
                return "Conflicts with '" + o.label + "' on calendar " + s.cal;
            }
        }
        return null;
    }

    /**
     * Each confirmed span becomes an entry; a whole confirm leaves the reservation with no lease.
     */
    private static synchronized void confirm(StubServer.Call c) throws Throwable {
        Reservation r = reservation(c.args.value("id"), false);
        String eid = c.args.value("eid");
        r.confirmed |= eid == null;
        List<Span> done = pick(r, eid);
        reservationEvent("remove", r, done);
        for (Span s : done) {
            s.id = next("e");
            s.assetCid = next("1.7.");
            s.meta = c.args.element("meta");
            s.ctime = System.currentTimeMillis();
            ENTRIES.put(s.id, s);
            entryEvent("add", s);
        }
    }

    private static synchronized void cancel(StubServer.Call c) throws Throwable {
        Reservation r = reservation(c.args.value("id"), false);
        String eid = c.args.value("eid");
        reservationEvent("remove", r, pick(r, eid));
        if (eid == null) {
            RESERVATIONS.remove(r.id);
        }
    }

    /**
     * Takes the named span (or all) out of r.
     */
    private static List<Span> pick(Reservation r, String eid) throws Throwable {
        List<Span> ss = new ArrayList<Span>();
        if (eid == null) {
            ss.addAll(r.spans.values());
            r.spans.clear();
        } else if (r.spans.containsKey(eid)) {
            ss.add(r.spans.remove(eid));
        } else {
            throw new Exception("No entry " + eid + " in reservation " + r.id);
        }
        return ss;
    }

    private static XmlElement calendar(String cid) throws Exception {
        XmlElement ce = cid == null ? null : CALENDARS.get(cid);
        if (ce == null) {
            throw new Exception("No calendar " + cid);
        }
        return ce;
    }

    /**
     * An unknown (or cancelled) reservation is an error, and so is a lapsed one, not confirmed,
     * when live is asked for.
     */
    private static synchronized Reservation reservation(String id, boolean live) throws Exception {
        Reservation r = RESERVATIONS.get(id);
        if (r == null) {
            throw new Exception("No reservation " + id);
        }
        if (live && !r.confirmed && r.lease < System.currentTimeMillis()) {
            throw new Exception("Reservation " + id + " has lapsed");
        }
        return r;
    }

    /**
     * Reads span arguments.
     */
    private static Span span(XmlElement a) throws Throwable {
        Span s = new Span();
        s.cal = a.value("calendar");
        calendar(s.cal);
        List<String> share = a.values("share-with");
        s.share = share == null ? new ArrayList<String>() : share;
        s.start = a.dateValue("start").getTime();
        s.end = a.dateValue("end").getTime();
        s.type = a.value("type");
        s.label = a.value("label");
        s.description = a.value("description");
        s.exclusive = a.booleanValue("exclusive", false);
        s.rec = a.element("recurrence");
        return s;
    }

    private static void time(XmlStringWriter w, String name, long t) {
        w.add(name, new String[] { "time", String.valueOf(t) }, (String) null);
    }

    /**
     * Writes the span reply's children.
     */
    private static void write(XmlStringWriter w, Span s) throws Throwable {
        w.add("calendar", calendar(s.cal));
        for (String cid : s.share) {
            w.add("shared-with", calendar(cid));
        }
        time(w, "start", s.start);
        time(w, "end", s.end);
        w.add("type", s.type);
        w.add("label", s.label);
        w.add("description", s.description);
        w.add("exclusive", s.exclusive);
        for (String f : SPAN_FLAGS) {
            w.add(f, true);
        }
        if (s.rec != null) {
            XmlElement re = s.rec;
            w.push("recurrence");
            w.add("frequency", re.value("frequency"));
            w.add("unit", re.value("unit"));
            time(w, "start-pattern", re.dateValue("start-pattern").getTime());
            time(w, "end-pattern", re.dateValue("end-pattern").getTime());
            time(w, "start-span", s.start);
            w.add("termination-scheme", re.value("termination-scheme"));
            w.add("terminate-after-occurrences", re.value("terminate-after-occurrences"));
            if (re.element("terminate-on-date") != null) {
                time(w, "terminate-on-date", re.dateValue("terminate-on-date").getTime());
            }
            if (re.element("on-constraint") != null) {
                w.add(re.element("on-constraint"));
            }
            w.pop();
        }
        if (s.meta != null) {
            w.add(s.meta);
        }
        if (s.assetCid != null) {
            w.add("ctime", DateTime.dateTimeAsServerString(new Date(s.ctime), true, true));
        }
        if (s.color != null) {
            w.push("gui-preference");
            w.add("color", s.color);
            w.pop();
        }
    }

    private static void writeEntry(XmlStringWriter w, Span e) throws Throwable {
        w.push("entry", new String[] { "id", e.id, "assetCid", e.assetCid });
        write(w, e);
        w.pop();
    }

    private static void writeReservation(XmlStringWriter w, Reservation r, Iterable<Span> spans) throws Throwable {
        w.push("reservation", new String[] { "id", r.id });
        w.appValue(OWNER);
        w.add("can-cancel", true);
        w.add("can-confirm", true);
        w.add("can-renew", true);
        for (Span s : spans) {
            w.push("event", new String[] { "id", s.id });
            write(w, s);
            w.pop();
        }
        w.pop();
    }

    private static void entryEvent(String action, Span e) throws Throwable {
        XmlStringWriter w = new XmlStringWriter();
        writeEntry(w, e);
        StubServer.queueEvent("calendar.event.entry." + action, w.document());
    }

    private static void reservationEvent(String action, Reservation r, List<Span> spans) throws Throwable {
        XmlStringWriter w = new XmlStringWriter();
        writeReservation(w, r, spans);
        StubServer.queueEvent("calendar.event.reservation." + action, w.document());
    }
}
