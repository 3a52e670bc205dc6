/*
 * GWT tests of the calendar client against the service loaded by the arc.ArcTest module, each
 * chaining asynchronous calls through FutureResult callbacks and ending with finishTest in its
 * last callback, with delayTestFinish as the time limit. store posts a calendar and entries to the
 * stub.calendar.store service and passes the raw reply on; span builds CalendarTimeSpan values at
 * hour offsets from T0; when polls a list filled by an event handler, so that each step waits for
 * the event the step before it causes; gone checks that a ref no longer resolves. Each test uses
 * its own calendar and reservation ids, so the server state left by one test does not disturb
 * another.
 */
package arc.mf.model.calendar;

import arc.mf.client.Output;
import arc.mf.client.future.CompletedFuture;
import arc.mf.client.future.FutureResult;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.model.calendar.entry.CalendarEntry;
import arc.mf.model.calendar.entry.CalendarEntryRef;
import arc.mf.model.calendar.reservation.Reservation;
import arc.mf.model.calendar.reservation.ReservationEntry;
import arc.mf.model.calendar.reservation.ReservationEntryRef;
import arc.mf.model.calendar.reservation.ReservationExpiredListener;
import arc.mf.model.calendar.reservation.ReservationRef;
import arc.mf.model.calendar.reservation.ReservationTicket;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.service.ServiceTransform;
import arc.mf.object.ObjectRef;
import arc.mf.object.ObjectResolveHandler;

import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.client.Timer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The calendar against the stand-in mounted in the test module. Each test keeps to its own
 * calendars and reservations.
 */
public class GwtCalendarTest extends GWTTestCase {

    /**
     * Milliseconds in an hour; at multiplies fractional hours by it.
     */
    private static final long H = 3600000L;
    /**
     * Base time for every span these tests create.
     */
    private static final long T0 = 1893456000000L;

    @Override
    public String getModuleName() {
        // GWT loads this module to run the tests.
        return "arc.ArcTest";
    }

    /**
     * Lets polled steps throw checked exceptions; when wraps anything thrown.
     */
    private interface Step {
        void run() throws Throwable;
    }

    /**
     * Short adapter name for anonymous callbacks; each subclass supplies result.
     */
    private static abstract class Then<T> implements FutureResult<T> {
    }

    private static Date at(double hours) {
        // For example at(1.5) is T0 + 5400000; the cast truncates any fraction of a millisecond.
        return new Date(T0 + (long) (hours * H));
    }

    /**
     * The owner calendar is given by id only; the server resolves the rest.
     */
    private static CalendarTimeSpan span(String cid, String label, double from, double to, boolean exclusive) {
        CalendarTimeSpan s = new CalendarTimeSpan();
        s.setOwnerCalendar(new CalendarRef(cid));
        s.setLabel(label);
        s.setStart(at(from));
        s.setEnd(at(to));
        s.setExclusive(exclusive);
        return s;
    }

    /**
     * Stores, through the stand-in-only call, a calendar (reservations allowed) and entries given
     * as label, from, to; then runs next with the reply.
     */
    private static void store(String cid, String more, Object[][] entries, final FutureResult<XmlElement> next) {
        // The calendar element grants can-delete and can-add-reservation and adds the raw more
        // XML; when cid is null no calendar is written, so only entries are stored, which lets an
        // existing entry id be stored again with new values.
        XmlStringWriter w = new XmlStringWriter();
        if (cid != null) {
            w.push("calendar", new String[] { "cid", cid, "name", "Rooms " + cid, "visible", "true" });
            w.add("can-delete", true);
            w.add("can-add-reservation", true);
            w.appValue(more);
            w.pop();
        }
        // Each row is cid, label, from, to, id, extra XML; a null id stores a new entry, and every
        // stored span is exclusive whatever the test asks.
        for (Object[] e : entries) {
            w.push("entry", new String[] { "id", (String) e[4] });
            span((String) e[0], (String) e[1], (Double) e[2], (Double) e[3], true).save(w);
            w.appValue((String) e[5]);
            w.pop();
        }
        // The transform returns the reply element unchanged, so next can read the new entry's id
        // and assetCid from entry/@id and entry/@assetCid.
        new ServiceRef("stub.calendar.store").call(w.document(), new ServiceTransform<XmlElement>() {
            public XmlElement transform(XmlElement xe, List<Output> outputs) {
                return xe;
            }
        }).then(next);
    }

    private static Object[] entry(String cid, String label, double from, double to) {
        // A new entry: no id, and no extra XML after the span.
        return new Object[] { cid, label, from, to, null, "" };
    }

    /** Runs next once got holds what, checking every 50 ms. */
    private static void when(final List<String> got, final String what, final Step next) {
        // Polls every 50 ms and cancels before running next, so next runs at most once; it has no
        // limit of its own, and delayTestFinish bounds the wait.
        new Timer() {
            public void run() {
                if (got.contains(what)) {
                    cancel();
                    try {
                        next.run();
                    } catch (Throwable t) {
                        // Timer.run cannot throw checked exceptions, so any failure from next is
                        // wrapped unchecked.
                        throw new RuntimeException(t);
                    }
                }
            }
        }.scheduleRepeating(50);
    }

    /** Expects ref to fail to resolve, then finishes the test. */
    private <T> void gone(ObjectRef<T> ref) {
        // reset drops any cached referent so the next resolve asks the server; resolveIgnoreError
        // passes null instead of failing, and the test expects null.
        ref.reset();
        ref.resolveIgnoreError(new ObjectResolveHandler<T>() {
            public void resolved(T o) {
                assertNull(o);
                finishTest();
            }
        });
    }

    private static ReservationTicket ticket(String id) {
        // The empty body makes an anonymous subclass; each ticket names the reservation id it
        // works on.
        return new ReservationTicket(new ReservationRef(id)) {
        };
    }

    /** 7.1: the server is asked about a calendar service; the answer is kept. */
    public void testSupported() {
        delayTestFinish(20000);
        // The first call asks the server; inside the callback a second call must return a
        // CompletedFuture, showing the answer was kept.
        CalendarSystem.supported().then(new Then<Boolean>() {
            public void result(Boolean yes) {
                assertTrue(yes);
                assertTrue(CalendarSystem.supported() instanceof CompletedFuture);
                finishTest();
            }
        });
    }

    /** 7.2: a handler hears every kind of calendar change, in order, and nothing after unsubscribing. */
    public void testEventsReachHandler() {
        // Longer limit, since this test chains seven server events and waits a further second at
        // the end.
        delayTestFinish(40000);
        final List<String> got = new ArrayList<String>();
        final CalendarEntry[] added = new CalendarEntry[1];
        // Every callback only records changes to calendar "ev", so events from other tests are
        // ignored; the list callbacks look only at the first element.
        final CalendarEventHandler h = new CalendarEventHandler() {
            public void added(Collection<ReservationEntry> es) {
                for (ReservationEntry e : es) {
                    if (e.ownerCalendar().id().equals("ev")) {
                        got.add("reserved " + e.label() + " in " + e.reservation().id());
                    }
                }
            }

            public void removed(Collection<ReservationEntry> es) {
                for (ReservationEntry e : es) {
                    if (e.ownerCalendar().id().equals("ev")) {
                        got.add("unreserved " + e.label());
                    }
                }
            }

            public void added(List<CalendarEntry> es) {
                if (es.get(0).ownerCalendar().id().equals("ev")) {
                    added[0] = es.get(0);
                    got.add("added " + es.get(0).label());
                }
            }

            public void removed(List<CalendarEntry> es) {
                if (es.get(0).ownerCalendar().id().equals("ev")) {
                    got.add("removed " + es.get(0).label());
                }
            }

            public void modified(CalendarEntry e) {
                if (e.ownerCalendar().id().equals("ev")) {
                    got.add("modified " + e.label());
                }
            }

            public void added(CalendarRef c) {
                if (c.id().equals("ev")) {
                    got.add("created " + c.name() + " " + c.canAddReservation());
                }
            }

            public void destroyed(String cid) {
                if (cid.equals("ev")) {
                    got.add("destroyed");
                }
            }
        };
        // Subscribing before the first store lets the handler hear the calendar being created.
        CalendarSystem.subscribe(h);
        // The chain: storing "ev" with A gives "created" and "added A"; restoring that id as A2
        // gives "modified A2"; reserving and cancelling R gives "reserved" and "unreserved";
        // destroying the entry and then the calendar gives "removed A2" and "destroyed".
        store("ev", "", new Object[][] { entry("ev", "A", 1, 2) }, new Then<XmlElement>() {
            public void result(final XmlElement r) {
                when(got, "added A", new Step() {
                    public void run() {
                        // Reusing the id from the first reply without a calendar element makes the
                        // store modify A instead of adding an entry.
                        store(null, null, new Object[][] { { "ev", "A2", 1.0, 2.0, r.value("entry/@id"), "" } }, new Then<XmlElement>() {
                            public void result(XmlElement r2) {
                                final ReservationTicket t = ticket("ev-r");
                                t.add(span("ev", "R", 3, 4, true)).then(new Then<OpResult>() {
                                    public void result(OpResult o) {
                                        // The ticket is cancelled only after the add has returned,
                                        // so the reservation exists before it is removed.
                                        t.cancel();
                                    }
                                });
                            }
                        });
                    }
                });
                // All four pollers start together; each waits for its own label, so the steps
                // still run in order.
                when(got, "unreserved R", new Step() {
                    public void run() {
                        // added[0] was set by the handler when "added A" was recorded, so it is
                        // filled before this step runs.
                        new CalendarEntryRef(added[0]).destroy();
                    }
                });
                when(got, "removed A2", new Step() {
                    public void run() {
                        // go starts the deletion without waiting for a result; the "destroyed"
                        // event is what moves the test on.
                        CalendarRef.deleteCalendar(new CalendarRef("ev")).go();
                    }
                });
                when(got, "destroyed", new Step() {
                    public void run() {
                        CalendarSystem.unsubscribe(h);
                        // Calendar "ev" is created again after unsubscribing; a handler still
                        // subscribed would add another "created" line and fail the comparison.
                        store("ev", "", new Object[0][], new Then<XmlElement>() {
                            public void result(XmlElement r3) {
                                CalendarSystem.refresh();
                                // Waits one second for late events, then compares the whole list,
                                // which checks order and that nothing followed unsubscribing.
                                new Timer() {
                                    public void run() {
                                        assertEquals(Arrays.asList("created Rooms ev true", "added A", "modified A2", "reserved R in ev-r",
                                                "unreserved R", "removed A2", "destroyed"), got);
                                        finishTest();
                                    }
                                }.schedule(1000);
                            }
                        });
                    }
                });
            }
        });
    }

    /** 7.3, 7.4: a calendar resolves with its name, description and rights; deleting it, entries and all, leaves nothing to resolve. */
    public void testResolveAndDeleteCalendar() {
        delayTestFinish(20000);
        // The more XML adds a description to the stored calendar.
        store("del", "<description>Second floor</description>", new Object[][] { entry("del", "A", 1, 2) }, new Then<XmlElement>() {
            public void result(XmlElement r) {
                final CalendarRef ref = new CalendarRef("del");
                ref.resolve(new ObjectResolveHandler<Calendar>() {
                    public void resolved(Calendar c) {
                        assertEquals("Rooms del", c.ref().name());
                        assertEquals("Second floor", c.description());
                        assertTrue(c.ref().canDelete());
                        // store grants only can-delete and can-add-reservation, so modifying meta
                        // is not allowed.
                        assertFalse(c.ref().canModifyMeta());
                        CalendarRef.deleteCalendar(ref).then(new Then<Boolean>() {
                            public void result(Boolean ok) {
                                assertTrue(ok);
                                gone(ref);
                            }
                        });
                    }
                });
            }
        });
    }

    /** 7.5: the entries that overlap a range, and only those of the calendar, come back as resolved refs. */
    public void testEntriesInRange() {
        delayTestFinish(20000);
        // Against the range [2h, 4h]: "before" ends at 2 and "after" starts at 4, touching the
        // ends and expected absent; "inside" and "across" overlap and come back in that order;
        // "other" overlaps but belongs to calendar rng2.
        store("rng", "", new Object[][] { entry("rng", "before", 0, 2), entry("rng", "inside", 2, 3), entry("rng", "across", 3.5, 5),
                entry("rng", "after", 4, 6) }, new Then<XmlElement>() {
            public void result(XmlElement r) {
                store("rng2", "", new Object[][] { entry("rng2", "other", 2, 3) }, new Then<XmlElement>() {
                    public void result(XmlElement r2) {
                        new CalendarRef("rng").entriesInRange(at(2), at(4)).then(new Then<List<CalendarEntryRef>>() {
                            public void result(List<CalendarEntryRef> es) {
                                List<String> labels = new ArrayList<String>();
                                for (CalendarEntryRef e : es) {
                                    // referent() is read without a resolve call, since the refs
                                    // are expected to come back already resolved.
                                    labels.add(e.referent().label());
                                }
                                assertEquals(Arrays.asList("inside", "across"), labels);
                                finishTest();
                            }
                        });
                    }
                });
            }
        });
    }

    /** 7.8, 7.9: an entry resolves by id with its meta and colour, and a ref built from its id alone destroys it by its asset id. */
    public void testResolveAndDestroyEntry() {
        delayTestFinish(20000);
        // The extra XML puts meta and a colour after the span inside the stored entry.
        store("ent", "", new Object[][] { { "ent", "Demo", 1.0, 2.0, null, "<meta><room>4</room></meta><color>#00ff80</color>" } },
                new Then<XmlElement>() {
                    public void result(final XmlElement r) {
                        // The ref is built from the stored id only, so resolve must fetch the
                        // whole entry.
                        final CalendarEntryRef ref = new CalendarEntryRef(r.value("entry/@id"));
                        ref.resolve(new ObjectResolveHandler<CalendarEntry>() {
                            public void resolved(CalendarEntry e) {
                                assertEquals("Demo", e.label());
                                assertEquals(r.value("entry/@assetCid"), e.assetCid());
                                assertEquals("4", e.meta().value("room"));
                                assertEquals("#00ff80", e.preferredColor().toHTML());
                                assertEquals("Rooms ent", e.ownerCalendar().name());
                                assertNotNull(e.createTime());
                                // A second ref built from the id alone destroys the entry; gone
                                // then checks that the first ref no longer resolves.
                                new CalendarEntryRef(e.id()).destroy().then(new Then<Void>() {
                                    public void result(Void v) {
                                        gone(ref);
                                    }
                                });
                            }
                        });
                    }
                });
    }

    /** 7.10: a reservation resolves with its entries; one entry, then the rest, are confirmed into entries; renew holds it. */
    public void testReservationCommands() {
        delayTestFinish(30000);
        store("rsv", "", new Object[0][], new Then<XmlElement>() {
            public void result(XmlElement r) {
                final ReservationTicket t = ticket("rs1");
                // Two adjacent exclusive spans are reserved on rs1 in one call.
                t.add(Arrays.asList(span("rsv", "R1", 1, 2, true), span("rsv", "R2", 2, 3, true))).then(new Then<OpResult>() {
                    public void result(OpResult o) {
                        assertTrue(o.sucess());
                        final ReservationRef ref = new ReservationRef("rs1");
                        ref.resolve(new ObjectResolveHandler<Reservation>() {
                            public void resolved(Reservation res) {
                                assertEquals(2, res.entries().size());
                                assertEquals("R2", res.entries().get(1).label());
                                assertEquals("System Manager", res.ref().owner().name());
                                assertTrue(res.ref().canConfirm());
                                // confirm("1") turns only the first reservation entry into a
                                // calendar entry, then renew keeps the reservation; so the range 0
                                // to 9 holds R1 alone.
                                ref.confirm("1").then(new Then<Void>() {
                                    public void result(Void v) {
                                        ref.renew().then(new Then<Void>() {
                                            public void result(Void v) {
                                                new CalendarRef("rsv").entriesInRange(at(0), at(9)).then(new Then<List<CalendarEntryRef>>() {
                                                    public void result(List<CalendarEntryRef> es) {
                                                        assertEquals(1, es.size());
                                                        assertEquals("R1", es.get(0).referent().label());
                                                        // confirm() with no id confirms what remains, after
                                                        // which the reservation resolves with no entries.
                                                        ref.confirm().then(new Then<Void>() {
                                                            public void result(Void v) {
                                                                ref.reset();
                                                                ref.resolve(new ObjectResolveHandler<Reservation>() {
                                                                    public void resolved(Reservation res) {
                                                                        assertNull(res.entries());
                                                                        // The ticket is cancelled so the reservation does
                                                                        // not outlive the test.
                                                                        t.cancel();
                                                                        finishTest();
                                                                    }
                                                                });
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /** 7.11: one entry of a reservation resolves by both ids and can be removed alone. */
    public void testReservationEntry() {
        delayTestFinish(20000);
        store("rse", "", new Object[0][], new Then<XmlElement>() {
            public void result(XmlElement r) {
                final ReservationTicket t = ticket("rs3");
                // Both spans are non-exclusive, so two identical times are both accepted.
                t.add(Arrays.asList(span("rse", "E1", 1, 2, false), span("rse", "E2", 1, 2, false))).then(new Then<OpResult>() {
                    public void result(OpResult o) {
                        // Reservation entry "2" is E2; idToString joins the reservation id and
                        // entry id with a dot.
                        final ReservationEntryRef ref = new ReservationEntryRef(t.reservation(), "2");
                        assertEquals("rs3.2", ref.idToString());
                        ref.resolve(new ObjectResolveHandler<ReservationEntry>() {
                            public void resolved(ReservationEntry e) {
                                assertEquals("E2", e.label());
                                assertEquals("2", e.id());
                                assertFalse(e.exclusive());
                                // A ref made from the resolved entry removes just that entry,
                                // leaving E1 in the reservation.
                                new ReservationEntryRef(e).remove().then(new Then<Void>() {
                                    public void result(Void v) {
                                        new ReservationRef("rs3").resolve(new ObjectResolveHandler<Reservation>() {
                                            public void resolved(Reservation res) {
                                                assertEquals(1, res.entries().size());
                                                assertEquals("E1", res.entries().get(0).label());
                                                t.cancel();
                                                // The ticket is cancelled first; the removed entry
                                                // must then fail to resolve.
                                                gone(ref);
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /** 7.12: a ticket confirms its entries with meta; a ticket whose reservation is cancelled elsewhere tells its listener on renewal. */
    public void testTicket() {
        delayTestFinish(30000);
        store("tk", "", new Object[0][], new Then<XmlElement>() {
            public void result(XmlElement r) {
                final ReservationTicket t = ticket("rs4");
                t.add(span("tk", "T1", 1, 2, true)).then(new Then<OpResult>() {
                    public void result(OpResult o) {
                        // The meta XML passed to confirm is stored on the entries it creates, so
                        // the new entry reads "me" under "by".
                        t.confirm("<meta><by>me</by></meta>").then(new Then<Boolean>() {
                            public void result(Boolean ok) {
                                new CalendarRef("tk").entriesInRange(at(0), at(9)).then(new Then<List<CalendarEntryRef>>() {
                                    public void result(List<CalendarEntryRef> es) {
                                        assertEquals("T1", es.get(0).referent().label());
                                        assertEquals("me", es.get(0).referent().meta().value("by"));
                                        t.cancel();
                                        // The expiry check runs only after this ticket is
                                        // cancelled, so the two reservations never exist at once.
                                        expire();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The reservation behind the ticket is removed directly through a ReservationRef; the ticket's
     * next renew should then call the listener with that same ticket, which ends the test.
     */
    private void expire() {
        final ReservationTicket t = ticket("rs5");
        t.addExpiredListener(new ReservationExpiredListener() {
            public void expired(ReservationTicket x) {
                assertSame(t, x);
                finishTest();
            }
        });
        t.add(span("tk", "T2", 3, 4, true)).then(new Then<OpResult>() {
            public void result(OpResult o) {
                new ReservationRef("rs5").remove().then(new Then<Void>() {
                    public void result(Void v) {
                        t.renew();
                    }
                });
            }
        });
    }

    /**
     * Rules: an exclusive span refuses an overlapping one (touching is allowed), a span may not end
     * before it starts, a recurrence needs the calendar's leave; 7.13: the conflicts are shown.
     */
    public void testRefusals() {
        delayTestFinish(20000);
        store("cfl", "", new Object[][] { entry("cfl", "Busy", 1, 2) }, new Then<XmlElement>() {
            public void result(XmlElement r) {
                final ReservationTicket t = ticket("rs7");
                // A weekly recurrence of three occurrences; the calendar from store grants no
                // right for recurrences, so adding it is expected to fail.
                final CalendarTimeSpan rec = span("cfl", "Weekly", 5, 6, false);
                rec.setRecurrance(new Recurrence(1, Recurrence.Unit.WEEK, at(5), at(6), at(5), null, 3, Recurrence.AFTER));
                // Late spans 1.5 to 2.5 and overlaps Busy (1 to 2), which store saved as
                // exclusive; the note must name Busy.
                t.add(span("cfl", "Late", 1.5, 2.5, false)).then(new Then<OpResult>() {
                    public void result(OpResult o) {
                        assertFalse(o.sucess());
                        assertTrue(o.note(), o.note().contains("Busy"));
                        // Next only touches Busy, which is allowed, but Back ends (3h) before it
                        // starts (4h), so the whole batch is refused.
                        t.add(Arrays.asList(span("cfl", "Next", 2, 3, true), span("cfl", "Back", 4, 3, false))).then(new Then<OpResult>() {
                            public void result(OpResult o) {
                                assertFalse(o.note(), o.sucess());
                                t.add(rec).then(new Then<OpResult>() {
                                    public void result(OpResult o) {
                                        assertFalse(o.sucess());
                                        // Next alone now succeeds; had the refused batch kept
                                        // Next, this exclusive copy would overlap it.
                                        t.add(span("cfl", "Next", 2, 3, true)).then(new Then<OpResult>() {
                                            public void result(OpResult o) {
                                                assertTrue(o.note(), o.sucess());
                                                t.cancel();
                                                shown();
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    private void shown() {
        try {
            // The message is built without a server: message, two breaks, "Entry: " with each
            // conflict's label, then a break.
            EntryAddOpResult r = new EntryAddOpResult(false, "Refused", null, Collections.<String>emptyList());
            r.setConflictDeails(EventConflictDetails.from(XmlElement.parse("<r><conflicting-entry><calendar cid=\"c\"/><start time=\"1\"/>"
                    + "<end time=\"2\"/><label>a&lt;b</label></conflicting-entry></r>")));
            // The label reads as "a<b" from the escaped XML and is escaped again in the HTML.
            assertEquals("Refused<br><br>Entry: a&lt;b<br>", r.formattedErrorMessage().getElement().getInnerHTML());
            finishTest();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }
}
