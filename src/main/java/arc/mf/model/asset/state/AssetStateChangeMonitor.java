/*
 * Watches assets for server-side changes by polling. A GWT timer created on first registration
 * calls checkNow every PERIOD milliseconds. Each call sends the distinct ids of assets that are
 * not being re-resolved to asset.server.time, then compares each returned time with the last one
 * stored. Listeners are told when the time differs. All state is static and shared: the
 * registration list, the timer and the in-flight flag. terminate drops the list and timer, and a
 * later add starts them again.
 */
package arc.mf.model.asset.state;

import arc.mf.client.Output;
import arc.mf.client.ResponseHandler;
import arc.mf.client.future.Future;
import arc.mf.client.future.FutureResultOrError;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetRef;
import arc.mf.session.Session;

import com.google.gwt.user.client.Timer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class AssetStateChangeMonitor {

    private static final int PERIOD = 2000; // milliseconds

    private static class State {

        private AssetRef _a;
        /**
         * Last server clock time seen for the asset; -1 means unknown, as for an unresolved
         * reference.
         */
        private long _stime;
        private StateChangeListener _l;
        private boolean _updating;

        public State(AssetRef a, StateChangeListener l) {
            _a = a;
            if (a.resolved()) {
                _stime = _a.referent().serverClockTime();
            } else {
                _stime = -1;
            }
            _l = l;
        }

        public boolean updating() {
            return _updating;
        }

        public long id() {
            return _a.id();
        }

        public AssetRef asset() {
            return _a;
        }

        public Future<Asset> current() {

            // Marks the state as updating so polling skips this asset until the resolve either
            // succeeds or fails.
            _a.reset();
            _updating = true;
            return _a.resolveInFuture().then(new FutureResultOrError<Asset>() {
                @Override
                public void result(Asset a) throws Throwable {
                    // Storing the new time means the next poll with the same time does not notify
                    // the listener.
                    _stime = a.serverClockTime();
                    _updating = false;
                }

                @Override
                public boolean error(Throwable e) {
                    _updating = false;
                    return false;
                }
            });
        }

        public void checkIfModified(long stime) {

            // With a stored 100, a polled 100 does nothing and 105 stores 105 and notifies. A
            // polled -1 is stored without notifying, so a later 105 then differs and notifies.
            if (_stime == stime) {
                // no changes
                return;
            } else {
                _stime = stime;
                if (_stime == -1) {
                    // no known time... ignore
                    return;
                }
            }

            _l.notifyOfChangeInState();

        }

        /**
         * Notifies without comparing times.
         */
        public void modified() {
            _l.notifyOfChangeInState();
        }
    }

    /*
     * Monitored assets.
     */
    private static List<State> _assets = null;
    private static Timer _t = null;

    private static void initialize() {
        // Repeated calls do nothing while the timer exists; an existing list is kept.
        if (_t != null) {
            return;
        }

        if (_assets == null) {
            _assets = new ArrayList<State>();
        }

        _t = new Timer() {
            @Override
            public void run() {
                checkNow();
            }
        };

        _t.scheduleRepeating(PERIOD);

    }

    /**
     * Registers one listener for one asset. The returned handle can cancel the registration or
     * re-resolve the asset.
     */
    public static AssetStateMonitor add(AssetRef a, StateChangeListener l) {

        initialize();

        final State s = new State(a, l);
        _assets.add(s);

        return new AssetStateMonitor() {

            @Override
            public void cancel() {
                // Removes only this registration. The timer keeps running when the list becomes
                // empty, and checkNow then returns early. After terminate there is no list.
                if (_assets != null) {
                    _assets.remove(s);
                }
            }

            @Override
            public Future<Asset> current() {
                return s.current();
            }
        };
    }

    public static void terminate() {

        if (_assets == null) {
            return;
        }

        // An in-flight reply after this finds no list, and check ignores it.
        _t.cancel();
        _t = null;
        _assets = null;
    }

    /**
     * Checks immediately if the asset is being monitored.
     */
    public static void checkNowIf(AssetRef a) {

        // A match triggers a full check of every monitored asset, run at most once.
        if (_assets == null) {
            return;
        }

        for (State s : _assets) {
            if (s.asset().id() == a.id()) {
                checkNow();
                break;
            }
        }
    }

    public static void checkNow() {
        if (_assets == null || _assets.isEmpty()) {
            return;
        }

        // Only one request is in flight at a time. Both reply handlers clear the flag, so a tick
        // that arrives during a request is skipped.
        if (_checking) {
            return;
        }
        _checking = true;

        XmlStringWriter w = new XmlStringWriter();
        // The TreeSet removes duplicates, so two listeners on the same asset send one id.
        Set<Long> ids = uniqueIdsToCheck();
        for (Long id : ids) {
            w.add("id", id.longValue());
        }

        Session.execute("asset.server.time", w.document(), new ResponseHandler() {

            @Override
            public void processResponse(XmlElement xe, List<Output> outputs) {

                List<XmlElement> ses = xe.elements("stime");
                if (ses != null) {
                    // A parse failure stops processing of the remaining times, but the flag below
                    // is still cleared.
                    try {
                        for (XmlElement se : ses) {
                            long id = se.longValue("@id");
                            long time = se.longValue();
                            check(id, time);
                        }
                    } catch (Throwable e) {
                        // ignore
                    }
                }

                _checking = false;
            }

            @Override
            public void processError(Throwable se) {
                _checking = false;
            }
        });
    }

    private static boolean _checking = false;

    private static Set<Long> uniqueIdsToCheck() {
        Set<Long> ids = new TreeSet<Long>();
        for (State s : _assets) {
            if (!s.updating()) {
                ids.add(s.asset().id());
            }
        }
        return ids;
    }

    private static void check(long id, long time) {

        if (_assets == null) {
            // module wasn't initialized, no assets saved to list.. can
            // ignore
            return;
        }

        // Every registration for the id is checked, so each of its listeners can be notified.
        for (State s : _assets) {
            if (s.asset().id() == id) {
                s.checkIfModified(time);
            }
        }
    }

    /**
     * Notifies every registration for the id at once, without asking the server.
     */
    public static void modified(long id) {

        if (_assets != null) {
            for (State s : _assets) {
                if (s.id() == id) {
                    s.modified();
                }
            }
        }
    }

}
