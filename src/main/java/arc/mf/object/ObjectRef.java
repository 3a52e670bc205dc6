/*
 * Base for references that fetch a server object lazily. A subclass supplies the resolve service,
 * its arguments and how to build the object from the reply. The handler-taking resolve methods and
 * resolveInFuture go through await, which answers at once when resolved or unresolvable and
 * otherwise queues the waiter. The first waiter starts send, which captures the generation.
 * complete ignores stale replies, caches a success and runs every queued waiter. reset bumps the
 * generation so a reply still in flight is ignored.
 */
package arc.mf.object;

import arc.mf.client.Output;
import arc.mf.client.ResponseHandler;
import arc.mf.client.ServerRoute;
import arc.mf.client.future.Future;
import arc.mf.client.util.UnhandledException;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.object.lock.LockToken;
import arc.mf.session.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * A lazily resolved reference to one server object. The referent is fetched once, by the resolve
 * service, and kept; concurrent resolves share one request.
 */
public abstract class ObjectRef<T> {

    /**
     * Internal callback for one pending resolve; each public resolve method adapts its own handler
     * to it.
     */
    private interface Waiter<T> {
        void resolved(T o);

        void failed(Throwable e);
    }

    private T _referent;
    private boolean _resolved;
    /**
     * Non-null only while a request of the current generation is outstanding; it holds everyone
     * waiting for that request.
     */
    private List<Waiter<T>> _waiters;
    /**
     * Incremented by reset; complete drops any reply whose captured value differs.
     */
    private long _generation;

    protected ObjectRef() {
    }

    protected ObjectRef(T referent) {
        _referent = referent;
        // Starts resolved, so no request is sent unless reset is called first.
        _resolved = true;
    }

    protected abstract String resolveServiceName();

    protected abstract void resolveServiceArgs(XmlStringWriter w);

    /**
     * The lock flag is ignored by default, and send always passes false.
     */
    protected void resolveServiceArgs(XmlStringWriter w, boolean lock) {
        resolveServiceArgs(w);
    }

    protected abstract T instantiate(XmlElement reply) throws Throwable;

    public abstract String referentTypeName();

    public abstract String idToString();

    public ServerRoute serverRoute() {
        return null;
    }

    public boolean canBeResolved() {
        return true;
    }

    public boolean supportLocking() {
        return false;
    }

    protected LockToken instantiateLockToken(XmlElement reply) throws Throwable {
        return null;
    }

    public boolean resolved() {
        return _resolved;
    }

    public boolean needToResolve() {
        return !resolved();
    }

    public T referent() {
        return _referent;
    }

    /**
     * Drops the referent and forgets any request in flight.
     */
    public void reset() {
        _referent = null;
        _resolved = false;
        _waiters = null;
        // Bumping the generation makes complete ignore the outstanding reply. Clearing _waiters
        // lets the next resolve send afresh, and waiters already queued are never called.
        _generation++;
    }

    public void resolve() {
        // Sends only when unresolved, nothing is pending and resolution is possible. The empty
        // waiter list means the result is only cached.
        if (!_resolved && _waiters == null && canBeResolved()) {
            send(new ArrayList<Waiter<T>>());
        }
    }

    /**
     * A failure is reported and h is not called.
     */
    public void resolve(final ObjectResolveHandler<T> h) {
        await(new Waiter<T>() {
            public void resolved(T o) {
                h.resolved(o);
            }

            public void failed(Throwable e) {
                UnhandledException.report(referentTypeName() + " " + idToString(), e);
            }
        });
    }

    /**
     * A failure is not reported and h gets null.
     */
    public void resolveIgnoreError(final ObjectResolveHandler<T> h) {
        await(new Waiter<T>() {
            public void resolved(T o) {
                h.resolved(o);
            }

            public void failed(Throwable e) {
                h.resolved(null);
            }
        });
    }

    public Future<T> resolveInFuture() {
        return new Future<T>() {
            // The request starts only when the future runs, and a failure becomes the future's
            // error instead of being reported.
            @Override
            protected void doFutureWork() {
                await(new Waiter<T>() {
                    public void resolved(T o) {
                        setResult(o);
                    }

                    public void failed(Throwable e) {
                        setError(e);
                    }
                });
            }
        };
    }

    /**
     * Resolves each ref, then gives the referents in input order.
     */
    public static <T> void resolveAll(List<? extends ObjectRef<T>> refs, final ObjectResolveAllHandler<T> h) {
        final List<T> os = new ArrayList<T>();
        for (int i = 0; i < refs.size(); i++) {
            os.add(null);
        }
        // With no refs the handler is called at once with an empty list.
        if (refs.isEmpty()) {
            h.resolved(os);
            return;
        }
        // An array, so the anonymous handlers share one countdown. With three refs it goes 3, 2,
        // 1, 0, and h runs on the third answer even if index 2 answers first.
        final int[] left = { refs.size() };
        for (int i = 0; i < refs.size(); i++) {
            final int idx = i;
            refs.get(i).resolve(new ObjectResolveHandler<T>() {
                public void resolved(T o) {
                    // Placed by index, so the result keeps input order whatever order replies come
                    // in.
                    os.set(idx, o);
                    if (--left[0] == 0) {
                        h.resolved(os);
                    }
                }
            });
        }
    }

    private void await(Waiter<T> w) {
        // Answers synchronously when cached, so the handler may run before the resolve call
        // returns.
        if (_resolved) {
            w.resolved(_referent);
            return;
        }
        if (!canBeResolved()) {
            // A ref that cannot be resolved answers null without sending any request.
            w.resolved(null);
            return;
        }
        // A request is already pending, so this waiter joins it instead of sending a second one.
        if (_waiters != null) {
            _waiters.add(w);
            return;
        }
        // The waiter is in place before sending, so a request that fails at once still reaches it.
        List<Waiter<T>> ws = new ArrayList<Waiter<T>>();
        ws.add(w);
        send(ws);
    }

    private void send(List<Waiter<T>> ws) {
        // Recorded before the call, so a reply arriving during execute finds the waiters and later
        // awaits join this request.
        _waiters = ws;
        // Captured so complete can tell this request's reply from one made before a reset.
        final long gen = _generation;
        XmlStringWriter w = new XmlStringWriter();
        resolveServiceArgs(w, false);
        Session.execute(serverRoute(), resolveServiceName(), w.document(), null, 0, new ResponseHandler() {
            public void processResponse(XmlElement reply, List<Output> outputs) throws Throwable {
                // The object is built before the generation check, so a stale reply is still
                // parsed.
                complete(gen, instantiate(reply), null);
            }

            public void processError(Throwable e) {
                complete(gen, null, e);
            }
        }, false);
    }

    private void complete(long gen, T o, Throwable e) {
        // A reply from before a reset leaves the referent and the current waiters untouched.
        if (gen != _generation) {
            return;
        }
        List<Waiter<T>> ws = _waiters;
        // Cleared before callbacks run, so a waiter that resolves again sees the cached result, or
        // after a failure starts a new request.
        _waiters = null;
        if (e == null) {
            _referent = o;
            // Only success is cached; after a failure the ref stays unresolved and the next
            // resolve retries.
            _resolved = true;
        }
        for (Waiter<T> w : ws) {
            // Each waiter is guarded, so one throwing handler is reported and the rest still run.
            try {
                if (e == null) {
                    w.resolved(o);
                } else {
                    w.failed(e);
                }
            } catch (Throwable t) {
                UnhandledException.report(referentTypeName() + " " + idToString(), t);
            }
        }
    }
}
