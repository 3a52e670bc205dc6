package arc.mf.client.future;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import arc.mf.client.util.Execute;
import arc.mf.client.util.ListUtil;
import arc.mf.client.util.UnhandledException;

/**
 * Asynchronous work and its result, run on the one event loop. A future is lazy: doFutureWork runs
 * once, when go() or then(handler) is first called on a new future, or, for one scheduled behind
 * another (then(Future), sequence, rendezvous), when that one is done. Handlers run in the order
 * they were added, and at once when added after completion. An error goes to every
 * FutureResultOrError handler and to the futures scheduled behind; it is reported, once, through
 * UnhandledException when one of them returned true, or, after the current event, when no error
 * handler had been added by then.
 */
public abstract class Future<T> {

    private static final int NEW = 0;
    private static final int SCHEDULED = 1;
    private static final int RUNNING = 2;
    private static final int DONE = 3;
    private static final int FAILED = 4;

    private int _state = NEW;
    private boolean _aborted;
    private boolean _reported;
    private boolean _taken;
    private T _result;
    private Throwable _error;
    private List<FutureResult<T>> _handlers;

    protected Future() {
    }

    /**
     * Does the work, ending, at once or later, with setResult or setError.
     */
    protected abstract void doFutureWork() throws Throwable;

    /**
     * Stops the work of an unfinished future; nothing by default.
     */
    protected void doAbort() {
    }

    /**
     * Completes the future; a second completion is ignored.
     */
    protected void setResult(T r) {
        if (_state < DONE && !_aborted) {
            _result = r;
            complete(DONE);
        }
    }

    protected void setError(Throwable e) {
        if (_state < DONE && !_aborted) {
            _error = e;
            complete(FAILED);
        }
    }

    /**
     * The result once done (null before); the error is thrown once failed.
     */
    public T result() throws Throwable {
        if (_state == FAILED) {
            throw _error;
        }
        return _result;
    }

    public Future<T> go() {
        if (_state == NEW) {
            begin();
        }
        return this;
    }

    /**
     * Adds h, which may also be a FutureResultOrError, and starts this future if new.
     */
    public Future<T> then(FutureResult<T> h) {
        listen(h);
        return go();
    }

    /**
     * d runs when this future is done, reading its result as d.past().
     */
    public <R> Future<R> then(DerivativeFuture<T, R> d) {
        d.setPast(this);
        return then((Future<R>) d);
    }

    /**
     * next starts when this future is done, or fails with its error.
     */
    public <R> Future<R> then(Future<R> next) {
        next.follow(this);
        go();
        return next;
    }

    /**
     * No handler runs after this. l is told whether the work was stopped before it completed.
     */
    public void abort(FutureAbortListener l) {
        boolean terminated = _state < DONE;
        Throwable ae = null;
        _aborted = true;
        _handlers = null;
        if (terminated) {
            try {
                doAbort();
            } catch (Throwable t) {
                ae = t;
            }
        }
        l.aborted(terminated ? FutureAbortListener.Outcome.TERMINATED : FutureAbortListener.Outcome.COMPLETED, ae);
    }

    /**
     * Runs the futures one after another; the first failure fails the whole.
     */
    public static <T, F extends Future<T>> Future<SequencedFuture<T>> sequence(Collection<F> futures) {
        final List<Future<T>> fs = schedule(futures);
        final List<T> results = new ArrayList<T>();
        return new Future<SequencedFuture<T>>() {
            protected void doFutureWork() {
                if (results.size() == fs.size()) {
                    setResult(new SequencedFuture<T>(results));
                    return;
                }
                final Future<SequencedFuture<T>> seq = this;
                Future<T> f = fs.get(results.size());
                f.listen(seq.new Join<T>() {
                    public void result(T r) {
                        results.add(r);
                        doFutureWork();
                    }
                });
                f.begin();
            }
        };
    }

    /**
     * Runs the futures at once; done when all are, failed when any fails.
     */
    public static <T, F extends Future<T>> Future<CombinedFuture<T>> rendezvous(Collection<F> futures) {
        final List<Future<T>> fs = schedule(futures);
        return new Future<CombinedFuture<T>>() {
            protected void doFutureWork() {
                final Future<CombinedFuture<T>> all = this;
                final List<T> results = new ArrayList<T>();
                final int[] left = { fs.size() };
                for (int i = 0; i < fs.size(); i++) {
                    results.add(null);
                }
                if (fs.isEmpty()) {
                    setResult(new CombinedFuture<T>(results));
                }
                for (int i = 0; i < fs.size(); i++) {
                    final int k = i;
                    fs.get(i).listen(all.new Join<T>() {
                        public void result(T r) {
                            results.set(k, r);
                            if (--left[0] == 0) {
                                setResult(new CombinedFuture<T>(results));
                            }
                        }
                    });
                    fs.get(i).begin();
                }
            }
        };
    }

    /**
     * A handler of a future this one waits on: its error fails this one, and is not reported there.
     */
    private abstract class Join<P> implements FutureResultOrError<P> {

        public boolean error(Throwable e) {
            setError(e);
            return false;
        }
    }

    private static <T, F extends Future<T>> List<Future<T>> schedule(Collection<F> futures) {
        List<Future<T>> fs = new ArrayList<Future<T>>(futures);
        for (Future<T> f : fs) {
            f.scheduled();
        }
        return fs;
    }

    private void scheduled() {
        if (_state == NEW) {
            _state = SCHEDULED;
        }
    }

    private <P> void follow(Future<P> past) {
        scheduled();
        past.listen(new Join<P>() {
            public void result(P r) {
                begin();
            }
        });
    }

    private void begin() {
        if (_state > SCHEDULED || _aborted) {
            return;
        }
        _state = RUNNING;
        try {
            doFutureWork();
        } catch (Throwable t) {
            setError(t);
        }
    }

    private void listen(FutureResult<T> h) {
        if (_aborted) {
            return;
        }
        if (_state < DONE) {
            _handlers = ListUtil.addTo(_handlers, h);
        } else {
            _taken |= h instanceof FutureResultOrError;
            if (notify(h)) {
                report();
            }
        }
    }

    private void complete(int state) {
        _state = state;
        List<FutureResult<T>> hs = _handlers;
        _handlers = null;
        boolean handled = false;
        boolean report = false;
        for (int i = 0; hs != null && i < hs.size() && !_aborted; i++) {
            handled |= hs.get(i) instanceof FutureResultOrError;
            report |= notify(hs.get(i));
        }
        if (state == FAILED && report) {
            report();
        } else if (state == FAILED && !handled) {
            Execute.async(new Runnable() {
                public void run() {
                    if (!_taken) {
                        report();
                    }
                }
            });
        }
    }

    /**
     * Reports the error, once.
     */
    private void report() {
        if (!_reported) {
            _reported = true;
            UnhandledException.report("Future", _error);
        }
    }

    /**
     * Gives h the result or the error; true when the error is to be reported.
     */
    @SuppressWarnings("unchecked")
    private boolean notify(FutureResult<T> h) {
        try {
            if (_state == DONE) {
                h.result(_result);
                return false;
            }
            return h instanceof FutureResultOrError && ((FutureResultOrError<T>) h).error(_error);
        } catch (Throwable t) {
            UnhandledException.report("Future handler", t);
            return false;
        }
    }
}
