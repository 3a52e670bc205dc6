/*
 * Checks the client utility classes one by one: Transform mapping and filtering, null-tolerant
 * list and collection helpers, string escaping and tokenising, byte and bit-mask operations,
 * fixed-format date strings and durations, validity and fuzzy values, the state change listener
 * registry, error reporting and rethrowing, and the Execute queue. Each test builds its inputs
 * directly and asserts the results. The global state touched (the GWT uncaught-exception handler,
 * the "arc" logger's handlers and Execute's queue) is set and put back within the test that uses
 * it.
 */
package arc.mf.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

import com.google.gwt.core.client.GWT;

public class UtilTest {

    @Test
    public void transformsMapAndFilter() {
        Transformer<Integer, Integer> t = new Transformer<Integer, Integer>() {
            protected Integer doTransform(Integer x) {
                // Returning null drops an element, so [1, 2, 3] maps to [10, 30].
                return x == 2 ? null : 10 * x;
            }
        };
        assertEquals(Arrays.asList(10, 30), Transform.transform(Arrays.asList(1, 2, 3), t));
        // A null list gives null, not an empty list.
        assertNull(Transform.transform(null, t));
        assertEquals(Arrays.asList(1, 3), Transform.filter(Arrays.asList(1, 2, 3), new Predicate<Integer>() {
            protected boolean doEval(Integer x) {
                return x != 2;
            }
        }));
        // The class form keeps only instances of Number: 1 and 2L stay, and "a" and null are
        // dropped.
        assertEquals(Arrays.<Number>asList(1, 2L), Transform.filter(Arrays.<Object>asList(1, "a", 2L, null), Number.class));
        try {
            // A checked exception thrown by the predicate surfaces as a RuntimeException with that
            // exception as its cause.
            Transform.filter(Arrays.asList(1), new Predicate<Integer>() {
                protected boolean doEval(Integer x) throws Throwable {
                    throw new Exception("p");
                }
            });
            fail();
        } catch (RuntimeException e) {
            assertEquals("p", e.getCause().getMessage());
        }
    }

    @Test
    public void listsAreCreatedOnAddAndNullsSkipped() {
        // Adding to null creates a new list.
        List<String> l = ListUtil.addTo(null, "a");
        assertEquals(Arrays.asList("a"), l);
        // Adding null returns the same list unchanged.
        assertSame(l, ListUtil.addTo(l, null));
        assertEquals(1, l.size());
        // Removing from a null list gives false rather than throwing.
        assertFalse(ListUtil.removeFrom(null, "a"));
        assertTrue(ListUtil.removeFrom(l, "a"));
        assertTrue(ListUtil.isEmpty(l) && ListUtil.isEmpty(null));
        assertEquals(Arrays.asList("x", "y"), ListUtil.addAllTo(null, ListUtil.list("x", "y")));
        assertNull(ListUtil.addAllTo(null, null));
        // CollectionUtil.addTo also creates the collection on null, and keeps the order of adding.
        assertEquals(Arrays.asList("b", "a"), CollectionUtil.addTo(CollectionUtil.addTo(null, "b"), "a"));
        assertFalse(CollectionUtil.contains(null, "a"));
    }

    @Test
    public void stringsTokensAndBits() {
        // A single quote is escaped with a backslash.
        assertEquals("it\\'s", StringUtil.escapeSingleQuotes("it's"));
        // Each occurrence of the quote character is prefixed with the given escape string.
        assertEquals("a|\"b", StringUtil.escapeQuotes("a\"b", "|", '"'));
        assertTrue(StringUtil.equals(null, null));
        assertFalse(StringUtil.isSet(""));
        // A leading delimiter produces no empty token.
        assertEquals(Arrays.asList("a", "b"), new StringTokenizer("/a/b", "/").tokens());
        // Each character of ":;" is a delimiter, and the doubled "::" yields no empty token,
        // giving x, y, z.
        StringTokenizer t = new StringTokenizer("x::y;z", ":;");
        assertEquals("x", t.nextToken());
        // tokens() returns only what is left after nextToken, and uses it up.
        assertEquals(Arrays.asList("y", "z"), t.tokens());
        assertFalse(t.hasMoreTokens());

        // true ORs the mask in (0 | 2 = 2); false clears it (3 & ~2 = 1).
        assertEquals(2, BitUtil.setIf((byte) 0, (byte) 2, true));
        assertEquals(1, BitUtil.setIf((byte) 3, (byte) 2, false));
        // Ranges are inclusive at both ends, and setting up to 300 works although the mask was
        // created for 100; an index far past the set bits, such as 5000, reads false instead of
        // throwing.
        BitMask m = new BitMask(100);
        m.setRange(2, 5);
        m.setRange(98, 300);
        assertTrue(m.isSet(5) && m.isSet(98) && m.isSet(300));
        assertFalse(m.isSet(1) || m.isSet(6) || m.isSet(301) || m.isSet(5000));
    }

    @SuppressWarnings("deprecation")
    @Test
    public void datesRoundTripInTheirFixedForms() throws Throwable {
        // The deprecated constructor counts years from 1900 and months from 0, so this is
        // 2024-03-05 07:08:09 local time; 45 ms are added to check the milliseconds field.
        Date d = new Date(124, 2, 5, 7, 8, 9);
        d.setTime(d.getTime() + 45);
        String s = DateTime.dateTimeAsServerString(d, true, true);
        assertEquals("2024-03-05 07:08:09.045", s);
        assertEquals(d, DateTime.parseServerDate(s));
        // Without seconds the server form stops at the minutes.
        assertEquals("2024-03-05 07:08", DateTime.dateTimeAsServerString(d, false, true));
        // A date-only string parses back to midnight of that day.
        assertEquals(new Date(124, 2, 5), DateTime.parseServerDate(DateTime.dateAsServerString(d)));
        // The client form has no leading zero on the day and an abbreviated month name.
        assertEquals("5-Mar-2024 07:08:09", DateTime.dateTimeAsClientString(d));
        // The month name is parsed regardless of case.
        assertEquals(new Date(124, 2, 5, 7, 8, 9), DateTime.parseClientDateTime("5-mar-2024 07:08:09"));
        assertNull(DateTime.dateAsClientString(null));
        // With the true flag "3 days" is relative, so it parses to about three days ago; the test
        // allows a minute of slack.
        long age = System.currentTimeMillis() - DateTime.parseClientDate("3 days", true).getTime();
        assertTrue(Math.abs(age - 3 * 86400000L) < 60000);
        // Each of these must throw: an unknown month, truncated server forms, and a relative
        // phrase without the flag.
        for (String bad : new String[] { "5-Foo-2024", "2024-03", "2024-03-05 7", "3 days" }) {
            try {
                DateTime.parseClientDate(bad);
                fail(bad);
            } catch (Exception e) {
            }
        }
        // 3723000 ms is 1 h 2 min 3 s; under an hour the form is minutes:seconds, with the 999 ms
        // left over from 5999 dropped.
        assertEquals("1:02:03", DateTime.durationAsString(3723000));
        assertEquals("00:05", DateTime.durationAsString(5999));
    }

    @Test
    public void validityFuzzyAndStateListeners() {
        assertTrue(IsValid.INSTANCE.valid());
        assertNull(IsValid.INSTANCE.reasonForIssue());
        Validity v = new IsNotValid("Missing");
        assertFalse(v.valid());
        assertEquals("Missing", v.reasonForIssue());
        assertTrue(Fuzzy.MAYBE.maybe() && !Fuzzy.MAYBE.yes() && Fuzzy.NO.no());

        final List<String> calls = new ArrayList<String>();
        // send(null) and changed() both notify every listener still registered, in the order they
        // were added.
        StateChangeListenerRegistry r = new StateChangeListenerRegistry();
        StateChangeListener a = () -> calls.add("a");
        r.add(a);
        r.add(() -> calls.add("b"));
        r.send(null);
        r.remove(a);
        r.changed();
        // a ran only once because it was removed before the second notification.
        assertEquals(Arrays.asList("a", "b", "b"), calls);
    }

    @Test
    public void reportRethrowAndDefer() {
        final List<Throwable> got = new ArrayList<Throwable>();
        Exception e = new Exception("E");
        Logger log = Logger.getLogger("arc");
        Handler h = new Handler() {
            public void publish(LogRecord r) {
                got.add(r.getThrown());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        // Parent handlers are turned off so the record reaches h alone; both settings are restored
        // right after.
        log.setUseParentHandlers(false);
        log.addHandler(h);
        // With no uncaught handler installed, the report reaches the "arc" logger with the
        // throwable attached.
        UnhandledException.report("logged", e);
        log.removeHandler(h);
        log.setUseParentHandlers(true);
        GWT.setUncaughtExceptionHandler(t -> got.add(t));
        // With an uncaught handler installed, the same report goes to that handler.
        UnhandledException.report("handled", e);
        GWT.setUncaughtExceptionHandler(null);
        assertEquals(Arrays.asList(e, e), got);

        try {
            // A checked exception is wrapped, and the original is the cause.
            ThrowableUtil.rethrowAsUnchecked(e);
            fail();
        } catch (RuntimeException x) {
            assertSame(e, x.getCause());
        }
        IllegalStateException u = new IllegalStateException();
        try {
            // An unchecked exception is rethrown as it is, not wrapped.
            ThrowableUtil.rethrowAsUnchecked(u);
            fail();
        } catch (RuntimeException x) {
            assertSame(u, x);
        }

        final List<String> runs = new ArrayList<String>();
        // async only queues the task; a task queued while the queue runs also runs in the same
        // runQueued call, after the task that queued it.
        Execute.async(() -> {
            runs.add("1");
            Execute.async(() -> runs.add("2"));
        });
        assertTrue(runs.isEmpty());
        Execute.runQueued();
        assertEquals(Arrays.asList("1", "2"), runs);
    }
}
