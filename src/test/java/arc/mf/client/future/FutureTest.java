/*
 * Exercises the Future chaining API: lazy start, delivery of one result to many handlers, routing
 * and reporting of errors, derivative futures that wait on their past, the sequence and rendezvous
 * combinators, and abort. Before each test a GWT uncaught-exception handler is installed that
 * collects reported throwables in _reported, and the recorder handlers append each result or error
 * to _seen, so assertions compare those two lists. Execute.runQueued is called where a report only
 * appears after queued work drains. Manual futures count their starts and are completed by hand,
 * so a test can see exactly when a chain starts each stage.
 */
package arc.mf.client.future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import arc.mf.client.util.Execute;

import com.google.gwt.core.client.GWT;

public class FutureTest {

    /** Completed by the test. */
    static class Manual<T> extends Future<T> {
        /**
         * Counts calls to doFutureWork, so tests can see that a stage has not started yet (0) or
         * started once (1).
         */
        int started;
        /**
         * Set by doAbort, letting tests tell whether abort reached unfinished work or skipped
         * completed work.
         */
        boolean aborted;

        protected void doFutureWork() {
            started++;
        }

        protected void doAbort() {
            aborted = true;
        }
    }

    private final List<Throwable> _reported = new ArrayList<Throwable>();
    private final List<Object> _seen = new ArrayList<Object>();

    /**
     * Routes every report of the test into _reported; the report assertions depend on this handler
     * being in place.
     */
    @Before
    public void catchReports() {
        GWT.setUncaughtExceptionHandler(new GWT.UncaughtExceptionHandler() {
            public void onUncaughtException(Throwable t) {
                _reported.add(t);
            }
        });
    }

    /**
     * Clears the global handler so this test's list does not keep receiving reports after the test
     * ends.
     */
    @After
    public void release() {
        GWT.setUncaughtExceptionHandler(null);
    }

    /**
     * The error method returns report: false consumes the error, and true asks for it to be
     * reported as well, as the error test shows with one handler of each kind.
     */
    private <T> FutureResultOrError<T> recorder(final boolean report) {
        return new FutureResultOrError<T>() {
            public void result(T r) {
                _seen.add(r);
            }

            public boolean error(Throwable e) {
                _seen.add(e);
                return report;
            }
        };
    }

    /**
     * A future whose work throws e as soon as it starts, used to drive every error path.
     */
    private static Future<Integer> failing(final Throwable e) {
        return new Future<Integer>() {
            protected void doFutureWork() throws Throwable {
                throw e;
            }
        };
    }

    @Test
    public void lazyWorkRunsOnceAndEveryHandlerGetsTheResult() throws Throwable {
        // A one-element array so the anonymous subclass can update the count.
        final int[] runs = { 0 };
        Future<Integer> f = new Future<Integer>() {
            protected void doFutureWork() {
                runs[0]++;
                setResult(5);
                // The second setResult is ignored: result() stays 5, and each handler gets 5
                // exactly once.
                setResult(6);
            }
        };
        // Constructing the future runs no work.
        assertEquals(0, runs[0]);
        // then returns the same future, and attaching a plain handler does not start the work.
        assertSame(f, f.then(recorder(false)));
        // go starts the work once, and both handlers receive 5, giving [5, 5].
        f.then(recorder(false)).go();
        assertEquals(1, runs[0]);
        assertEquals(Arrays.asList(5, 5), _seen);
        assertEquals(Integer.valueOf(5), f.result());

        // A CompletedFuture hands its value to a new handler at once, so "c" is the third entry.
        new CompletedFuture<String>("c").then(recorder(false));
        assertEquals("c", _seen.get(2));

        // An exception thrown inside a result handler does not escape then; it is reported to the
        // uncaught handler synchronously.
        new CompletedFuture<String>().then(new FutureResult<String>() {
            public void result(String r) throws Throwable {
                throw new Exception("in handler");
            }
        });
        assertEquals("in handler", _reported.get(0).getMessage());
    }

    @Test
    public void errorGoesToErrorHandlersAndIsReportedOnceUnlessConsumed() throws Throwable {
        Exception e = new Exception("E");
        // The recorder's error method receives e, and the result handler must never run.
        Future<Integer> f = failing(e).then(recorder(false)).then(new FutureResult<Integer>() {
            public void result(Integer r) {
                fail();
            }
        });
        assertEquals(Arrays.asList(e), _seen);
        // The only error handler returned false, so nothing is reported.
        assertTrue(_reported.isEmpty());
        try {
            // result() rethrows the very throwable the work threw.
            f.result();
            fail();
        } catch (Exception x) {
            assertSame(e, x);
        }

        // One handler consumes and the other returns true, so e is reported exactly once.
        failing(e).then(recorder(false)).then(recorder(true));
        assertEquals(Arrays.asList(e), _reported);

        // With no handler at all the error is not reported right away; it appears only after the
        // queued work runs.
        failing(e).go();
        assertEquals(Arrays.asList(e), _reported);
        Execute.runQueued();
        assertEquals(Arrays.asList(e, e), _reported);
    }

    @Test
    public void anErrorAtOnceIsNotReportedWhenTheChainsHandlerTakesIt() {
        Exception e = new Exception("no route to archive");
        // The derivative's work never runs; the failure passes through it to the recorder at the
        // end of the chain.
        failing(e).then(new DerivativeFuture<Integer, String>() {
            protected void doFutureWork() throws Throwable {
                setResult(String.valueOf(past().result()));
            }
        }).then(recorder(false));
        // Even after draining the queue nothing is reported, because the chain's error handler
        // took the error.
        Execute.runQueued();
        assertEquals(Arrays.asList(e), _seen);
        assertTrue(_reported.isEmpty());
    }

    @Test
    public void chainedFuturesWaitForTheirPastAndShareItsError() throws Throwable {
        Manual<Integer> m = new Manual<Integer>();
        Manual<String> next = new Manual<String>();
        // Attaching a DerivativeFuture starts m (started becomes 1), but the derivative's own work
        // waits for m's result.
        Future<Integer> d = m.then(new DerivativeFuture<Integer, Integer>() {
            protected void doFutureWork() throws Throwable {
                setResult(past().result() * 2);
            }
        });
        assertEquals(1, m.started);
        // then returns a future of the attached future's type, so handlers on last belong to next.
        Future<String> last = d.then(next);
        last.then(recorder(false));
        // next waits until d completes.
        assertEquals(0, next.started);
        // m's result 21 runs d's work, giving 21 * 2 = 42, and d's completion then starts next.
        m.setResult(21);
        assertEquals(Integer.valueOf(42), d.result());
        assertEquals(1, next.started);
        next.setResult("done");
        assertEquals(Arrays.asList("done"), _seen);

        Exception e = new Exception("E");
        Manual<String> after = new Manual<String>();
        // The error skips after without starting it, and AnyFutureResult.any runs on failure as
        // well as success.
        failing(e).then(after).then(new AnyFutureResult<String>() {
            protected void any() {
                _seen.add("any");
            }
        });
        assertEquals(0, after.started);
        assertEquals("any", _seen.get(1));
        // No handler in this chain consumes the error, so it is reported once, without draining
        // the queue.
        assertEquals(Arrays.asList(e), _reported);
    }

    @Test
    public void sequenceRunsOneAfterAnotherAndStopsAtFirstFailure() throws Throwable {
        Manual<String> a = new Manual<String>();
        Manual<String> b = new Manual<String>();
        // Building the sequence starts neither input.
        Future<SequencedFuture<String>> s = Future.sequence(Arrays.asList(a, b));
        // A handler on b alone does not start it.
        b.then(recorder(false));
        assertEquals(0, b.started);
        // Attaching to the sequence starts only its first input.
        s.then(recorder(false));
        assertEquals(1, a.started);
        assertEquals(0, b.started);
        // b starts only once a has its result.
        a.setResult("a");
        assertEquals(1, b.started);
        b.setResult("b");
        // Index 1, because b's own recorder added "b" first; results keep input order.
        assertEquals(Arrays.asList("a", "b"), ((SequencedFuture<?>) _seen.get(1)).results());

        Exception e = new Exception("E");
        Manual<Integer> c = new Manual<Integer>();
        // The first input fails, so c never starts, and the recorder consumes the error.
        Future.sequence(Arrays.asList(failing(e), c)).then(recorder(false));
        assertEquals(0, c.started);
        assertSame(e, _seen.get(2));
        assertTrue(_reported.isEmpty());
    }

    @Test
    public void rendezvousStartsAllAndKeepsInputOrder() throws Throwable {
        Manual<String> a = new Manual<String>();
        Manual<String> b = new Manual<String>();
        // Attaching to a rendezvous starts every input at once.
        Future.rendezvous(Arrays.asList(a, b)).then(recorder(false));
        assertEquals(1, a.started);
        assertEquals(1, b.started);
        b.setResult("b");
        // One finished input is not enough to deliver anything.
        assertTrue(_seen.isEmpty());
        a.setResult("a");
        // Results follow input order, not completion order: b finished first yet comes second.
        assertEquals(Arrays.asList("a", "b"), ((CombinedFuture<?>) _seen.get(0)).results());

        Exception e = new Exception("E");
        // One failure fails the rendezvous while the other input is still pending.
        Future.rendezvous(Arrays.asList(new Manual<Integer>(), failing(e))).then(recorder(false));
        assertSame(e, _seen.get(1));
    }

    @Test
    public void abortStopsHandlersAndTellsTheOutcome() throws Throwable {
        final List<Object> outcomes = new ArrayList<Object>();
        FutureAbortListener l = new FutureAbortListener() {
            public void aborted(Outcome outcome, Throwable ae) {
                // Records whether the abort terminated work, followed by the throwable passed to
                // the listener.
                outcomes.add(outcome.terminated());
                outcomes.add(ae);
            }
        };
        Manual<String> m = new Manual<String>();
        m.then(recorder(false));
        // Aborting unfinished work calls doAbort and tells the listener terminated true with no
        // throwable.
        m.abort(l);
        // A result set after abort reaches no handler, and neither does a handler attached later.
        m.setResult("late");
        m.then(recorder(false));
        assertTrue(m.aborted);
        assertTrue(_seen.isEmpty());

        Manual<String> done = new Manual<String>();
        done.setResult("x");
        // Aborting a completed future skips doAbort and reports terminated false.
        done.abort(l);
        assertFalse(done.aborted);
        assertEquals(Arrays.asList(true, null, false, null), outcomes);
        // After abort result() is null, since the late result was not kept.
        assertNull(m.result());
    }
}
