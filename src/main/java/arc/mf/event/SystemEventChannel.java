/*
 * All state is static: the subscriber list, the last sequence number seen, and two flags that let
 * only one poll be in flight. Adding the first subscriber starts polling. Each reply advances the
 * sequence and dispatches its events, then next() either polls again at once, waits POLL_PERIOD,
 * or stops when no subscriber is left.
 */
package arc.mf.event;

import arc.mf.client.Output;
import arc.mf.client.ResponseHandler;
import arc.mf.client.util.UnhandledException;
import arc.mf.client.xml.XmlElement;
import arc.mf.session.Session;

import com.google.gwt.user.client.Timer;

import java.util.ArrayList;
import java.util.List;

/**
 * Polls the server for events (system.event.poll) while there is a subscriber, and hands each
 * event, in the server's order, to the subscribers with a matching filter.
 */
public class SystemEventChannel {

    /**
     * Milliseconds from the end of one poll to the start of the next.
     */
    public static final int POLL_PERIOD = 5000;

    private static List<Subscriber> _subscribers = new ArrayList<Subscriber>();
    private static long _since = 0;
    private static boolean _polling;
    /**
     * Set when checkNow is called during a poll, so next() polls again at once instead of waiting.
     */
    private static boolean _again;
    private static Timer _timer = new Timer() {
        @Override
        public void run() {
            checkNow();
        }
    };

    public static void add(Subscriber s) {
        _subscribers.add(s);
        // Only the first subscriber starts polling; later ones join the running cycle.
        if (_subscribers.size() == 1) {
            checkNow();
        }
    }

    public static void remove(Subscriber s) {
        _subscribers.remove(s);
        if (_subscribers.isEmpty()) {
            // Cancelling stops only a scheduled poll. A poll in flight still completes, and next()
            // then stops because the list is empty.
            _timer.cancel();
        }
    }

    /**
     * Polls at once; if a poll is in flight, one more follows it.
     */
    public static void checkNow() {
        if (_polling) {
            _again = true;
            return;
        }
        // Dropping any pending timer keeps a direct call from adding a second, timed poll.
        _timer.cancel();
        _polling = true;
        Session.execute("system.event.poll", "<since>" + _since + "</since>", new ResponseHandler() {
            public void processResponse(XmlElement reply, List<Output> outputs) throws Throwable {
                _polling = false;
                _since = reply.longValue("@seq", _since);
                List<XmlElement> ees = reply.elements("event");
                if (ees != null) {
                    for (XmlElement ee : ees) {
                        dispatch(ee);
                    }
                }
                next();
            }

            public void processError(Throwable e) {
                _polling = false;
                UnhandledException.report("Event poll", e);
                next();
            }
        });
    }

    private static void next() {
        // No subscribers left, so no further poll is scheduled, and a pending repeat request is
        // dropped.
        if (_subscribers.isEmpty()) {
            _again = false;
        } else if (_again) {
            _again = false;
            checkNow();
        } else {
            _timer.schedule(POLL_PERIOD);
        }
    }

    private static void dispatch(XmlElement ee) {
        String type = ee.value("@type");
        SystemEvent se;
        try {
            se = SystemEventRegistry.instantiate(type, ee);
        } catch (Throwable t) {
            // A failed build reports and skips only this event; the rest of the reply is still
            // dispatched.
            UnhandledException.report("Event " + type, t);
            return;
        }
        // Types with no registered factory give null and are ignored.
        if (se == null) {
            return;
        }
        // Iterates over a copy, so a subscriber may add or remove subscribers while processing.
        for (Subscriber s : new ArrayList<Subscriber>(_subscribers)) {
            List<Filter> fs = s.systemEventFilters();
            if (fs == null) {
                continue;
            }
            for (Filter f : fs) {
                if (se.matches(f)) {
                    try {
                        s.process(se);
                    } catch (Throwable t) {
                        UnhandledException.report("Event " + type, t);
                    }
                    // Each subscriber gets the event at most once, even when several of its
                    // filters match.
                    break;
                }
            }
        }
    }
}
