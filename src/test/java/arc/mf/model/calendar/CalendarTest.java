/*
 * Unit tests that parse hand-built XML into CalendarTimeSpan, Recurrence, CalendarEntry and
 * EventConflictDetails, then check the getters, the XML written back by save and saveTo, and the
 * comparison rules. Three helpers build the input: span puts an owner calendar, a shared calendar,
 * start, end and flags before any extra XML; recurrence wraps a chosen termination scheme; and
 * entry wraps both in an entry element with id and asset attributes. No test shares state with
 * another.
 */
package arc.mf.model.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;

import org.junit.Test;

import arc.mf.client.util.DateTime;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.model.calendar.entry.CalendarEntry;

/**
 * The calendar model read from and written to XML: spans, recurrences, entries, outcomes.
 */
public class CalendarTest {

    /**
     * Owner calendar given as attributes plus a can-add-entry child; it has no can-delete child,
     * and the test expects canDelete to be false.
     */
    private static final String CAL = "<calendar cid=\"c1\" name=\"Rooms\" visible=\"true\"><can-add-entry>true</can-add-entry></calendar>";

    /**
     * Times are epoch milliseconds in time attributes; rest is appended last, usually a recurrence
     * element or extra entry children such as meta.
     */
    private static String span(long start, long end, String rest) {
        return CAL + "<shared-with cid=\"c2\" name=\"Hidden\"/><start time=\"" + start + "\"/><end time=\"" + end + "\"/>"
                + "<label>Talk</label><exclusive>true</exclusive><can-modify-span>true</can-modify-span>" + rest;
    }

    /**
     * Frequency 2, weekly, start pattern at 1000 ms and end pattern at 2000 ms; scheme and tail
     * choose how the recurrence ends.
     */
    private static String recurrence(String scheme, String tail) {
        return "<recurrence><frequency>2</frequency><unit>weekly</unit><start-pattern time=\"1000\"/><end-pattern time=\"2000\"/>"
                + "<start-span time=\"1000\"/><termination-scheme>" + scheme + "</termination-scheme>" + tail + "</recurrence>";
    }

    /**
     * The test below expects recurrentInstanceID to be "3", the part after the colon in "e1:3".
     */
    private static CalendarEntry entry(String xml) throws Throwable {
        return new CalendarEntry(XmlElement.parse("<entry id=\"e1:3\" assetCid=\"1.7.4\">" + xml + "</entry>"));
    }

    /** 7.6: a span is read with its calendars, flags and recurrence, and written back as span arguments. */
    @Test
    public void spanReadsAndWrites() throws Throwable {
        // The span reads the children of the element it is given, so the fragment is wrapped in a
        // parent element s.
        CalendarTimeSpan s = new CalendarTimeSpan(XmlElement.parse("<s>" + span(3600000, 7200000,
                recurrence("After Occurrences", "<terminate-after-occurrences>4</terminate-after-occurrences>"
                        + "<on-constraint><order>First</order><type>Monday</type></on-constraint>")) + "</s>"));
        assertEquals("Rooms", s.ownerCalendar().name());
        assertTrue(s.ownerCalendar().canAddEntry());
        assertFalse(s.ownerCalendar().canDelete());
        // The shared calendar is named "Hidden" in the XML, yet it is expected to read back as
        // "Not Accessible", so a shared calendar does not report the name it was given.
        assertEquals("Not Accessible", s.shareCalendars().iterator().next().name());
        // The name can also come from a name child element instead of a name attribute.
        assertEquals("Rooms", new CalendarRef(XmlElement.parse("<calendar cid=\"c1\" visible=\"true\"><name>Rooms</name></calendar>")).name());
        assertEquals(new Date(3600000), s.start());
        assertEquals("Talk", s.label());
        assertTrue(s.exclusive());
        assertTrue(s.canModifySpan());
        assertFalse(s.canDelete());
        Recurrence r = s.recurrence();
        // The lower-case "weekly" maps to WEEK, and save writes it back as "Weekly".
        assertEquals(Recurrence.Unit.WEEK, r.unit());
        assertEquals(Integer.valueOf(4), r.terminateAfterOccurrences());
        // No end-span element is in the XML, so endSpan stays null.
        assertNull(r.endSpan());
        assertEquals("Monday", r.onType());

        // The "<" in the description checks that save escapes text, giving "x&lt;y".
        s.setDescription("x<y");
        XmlStringWriter w = new XmlStringWriter();
        s.save(w);
        // Expected order: calendar and share-with as cids, start and end as server date strings,
        // label, description, exclusive, then the recurrence with unit before frequency and the
        // on-constraint before the patterns; can-modify-span is read but not written.
        assertEquals("<calendar>c1</calendar><share-with>c2</share-with><start>" + DateTime.dateTimeAsServerString(new Date(3600000), true, true)
                + "</start><end>" + DateTime.dateTimeAsServerString(new Date(7200000), true, true) + "</end><label>Talk</label>"
                + "<description>x&lt;y</description><exclusive>true</exclusive><recurrence><unit>Weekly</unit><frequency>2</frequency>"
                + "<on-constraint><order>First</order><type>Monday</type></on-constraint><start-pattern>"
                + DateTime.dateTimeAsServerString(new Date(1000), true, true) + "</start-pattern><end-pattern>"
                + DateTime.dateTimeAsServerString(new Date(2000), true, true) + "</end-pattern><termination-scheme>After Occurrences"
                + "</termination-scheme><terminate-after-occurrences>4</terminate-after-occurrences></recurrence>", w.document());
        w = new XmlStringWriter();
        // With the second argument true, the calendar and share-with elements are left out and
        // output begins at start.
        s.save(w, true);
        assertTrue(w.document().startsWith("<start>"));

        try {
            // A span with no calendar element is refused in the constructor; the exact message
            // text is compared.
            new CalendarTimeSpan(XmlElement.parse("<s><start time=\"1\"/></s>"));
            fail();
        } catch (Exception e) {
            assertEquals("Missing Calendar inforamtion", e.getMessage());
        }
    }

    /** Rules: overlap is half-open, startsWithin includes both ends. */
    @Test
    public void spanOverlapRules() throws Throwable {
        CalendarTimeSpan s = new CalendarTimeSpan();
        s.setStart(new Date(10));
        s.setEnd(new Date(20));
        // Overlap is half-open over [10, 20): [20, 30) starts where the span ends and [0, 10) ends
        // where it starts, so neither overlaps, while [15, 30) and [0, 40) do.
        assertFalse(s.overlaps(new Date(20), new Date(30)));
        assertFalse(s.overlaps(new Date(0), new Date(10)));
        assertTrue(s.overlaps(new Date(15), new Date(30)));
        assertTrue(s.overlaps(new Date(0), new Date(40)));
        // Start 10 counts as within both [0, 10] and [10, 12], since both ends are included, but
        // not within [11, 12].
        assertTrue(s.startsWithin(new Date(0), new Date(10)));
        assertTrue(s.startsWithin(new Date(10), new Date(12)));
        assertFalse(s.startsWithin(new Date(11), new Date(12)));
    }

    /** 7.7: recurrence rules compare by frequency, unit, on-constraint and termination; units read ignoring case. */
    @Test
    public void recurrenceRules() throws Throwable {
        // Unit.from matches the "-ly" names ignoring case; an unknown name such as "Hourly" gives
        // null.
        assertEquals(Recurrence.Unit.MONTH, Recurrence.Unit.from("MONTHLY"));
        assertNull(Recurrence.Unit.from("Hourly"));
        Date d1 = new Date(1000), d2 = new Date(2000), end = new Date(9000);
        Recurrence after4 = new Recurrence(1, Recurrence.Unit.DAY, d1, d2, d1, null, 4, Recurrence.AFTER);
        Recurrence after5 = new Recurrence(1, Recurrence.Unit.DAY, d1, d2, d1, null, 5, Recurrence.AFTER);
        Recurrence onDate = new Recurrence(1, Recurrence.Unit.DAY, d1, d2, d1, end, null, Recurrence.ON_DATE);
        // The termination scheme compares ignoring case, so "after occurrences" matches AFTER.
        assertTrue(after4.hasSameRecurrenceRule(new Recurrence(1, Recurrence.Unit.DAY, d1, d2, d1, null, 4, "after occurrences")));
        assertFalse(after4.hasSameRecurrenceRule(after5));
        assertFalse(after4.hasSameRecurrenceRule(onDate));
        assertFalse(onDate.hasSameRecurrenceRule(after4));
        // A different start pattern (d2 instead of d1) still gives the same rule, but a different
        // terminate-on-date (d2 instead of end) does not.
        assertTrue(onDate.hasSameRecurrenceRule(new Recurrence(1, Recurrence.Unit.DAY, d2, d2, d1, end, null, Recurrence.ON_DATE)));
        assertFalse(onDate.hasSameRecurrenceRule(new Recurrence(1, Recurrence.Unit.DAY, d1, d2, d1, d2, null, Recurrence.ON_DATE)));
        Recurrence con = new Recurrence(1, Recurrence.Unit.DAY, d1, d2, d1, end, null, Recurrence.ON_DATE);
        con.setOnConstraint(Recurrence.LAST, Recurrence.WEEKDAY);
        // Adding an on-constraint (LAST, WEEKDAY) makes the rule differ.
        assertFalse(onDate.hasSameRecurrenceRule(con));
        assertTrue(onDate.isSameAs(new Recurrence(1, Recurrence.Unit.DAY, d1, d2, d1, end, null, Recurrence.ON_DATE)));
        // isSameAs also compares the end pattern: end instead of d2 makes the two differ.
        assertFalse(onDate.isSameAs(new Recurrence(1, Recurrence.Unit.DAY, d1, end, d1, end, null, Recurrence.ON_DATE)));
        // The span part ignores the on-constraint, so con still matches onDate.
        assertTrue(onDate.hasSameRecurrenceSpan(con));
    }

    /** 7.8: an entry reads id, asset, meta, ctime and colour; it writes its span in event with meta beside; spans compare. */
    @Test
    public void entryReadsWritesAndCompares() throws Throwable {
        // The entry carries an on-date recurrence, meta, a ctime in server date format and a
        // colour under gui-preference.
        CalendarEntry e = entry(span(0, 60000, recurrence("On Date", "<terminate-on-date time=\"9000\"/>"))
                + "<meta><doc>x</doc></meta><ctime>2026-01-02 03:04:05.000</ctime><gui-preference><color>#10ff0a</color></gui-preference>");
        assertEquals("1.7.4", e.assetCid());
        assertEquals("3", e.recurrentInstanceID());
        assertEquals("x", e.meta().value("doc"));
        assertEquals(DateTime.parseServerDate("2026-01-02 03:04:05"), e.createTime());
        assertEquals("#10ff0a", e.preferredColor().toHTML());
        XmlStringWriter w = new XmlStringWriter();
        // With true, the span goes inside an event element and meta is written after it, outside
        // event.
        e.saveTo(w, true);
        assertTrue(w.document(), w.document().startsWith("<event><start>"));
        assertTrue(w.document(), w.document().endsWith("</event><meta><doc>x</doc></meta>"));
        // An empty gui-preference gives no colour.
        assertNull(entry(span(0, 1, "<gui-preference/>")).preferredColor());

        // Only start and end are compared: the other entry has no recurrence yet matches, while an
        // end 1 ms later (60001) does not.
        assertTrue(e.hasSameSpanAs(entry(span(0, 60000, ""))));
        assertFalse(e.hasSameSpanAs(entry(span(0, 60001, ""))));
        // Two new entries with unset ends compare equal; setting only one end makes them differ.
        CalendarEntry open1 = new CalendarEntry(), open2 = new CalendarEntry();
        assertTrue(open1.hasSameSpanAs(open2));
        open2.setEnd(new Date(5));
        assertFalse(open1.hasSameSpanAs(open2));
        open1.setEnd(new Date(5));
        assertTrue(open1.hasSameSpanAs(open2));
    }

    /** 7.13: conflicts are read one entry per element; none gives null. */
    @Test
    public void addOutcomeAndConflicts() throws Throwable {
        // Without any conflicting-entry element, the result is null rather than empty.
        assertNull(EventConflictDetails.from(XmlElement.parse("<r/>")));
        EventConflictDetails d = EventConflictDetails.from(XmlElement.parse("<r><conflicting-entry id=\"e1\">" + span(0, 1, "")
                + "</conflicting-entry><conflicting-entry id=\"e2\">" + span(1, 2, "") + "</conflicting-entry></r>"));
        assertEquals(2, d.conflictingEntries().size());
        // Entries keep document order: the second one read has id e2.
        assertEquals("e2", d.conflictingEntries().toArray(new CalendarEntry[0])[1].id());
    }
}
