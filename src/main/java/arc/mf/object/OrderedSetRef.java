/*
 * Answers resolve requests from a growing cache and fetches further entries through
 * Session.execute using the subclass's service name and arguments. resolve queues an end index
 * with its handler. answer gives the cache to each handler it now covers. fetch appends the next
 * batch and calls answer again, so fetches repeat until every waiting request is covered or the
 * set is complete. Only one fetch runs at a time, and a generation counter lets cancel and reset
 * drop replies that arrive late.
 */
package arc.mf.object;

import arc.mf.client.Output;
import arc.mf.client.ResponseHandler;
import arc.mf.client.util.UnhandledException;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.session.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list of server objects. Entries are fetched from index 0 on and cached; a resolve is
 * answered once the cache reaches its end or the end of the set.
 */
public abstract class OrderedSetRef<T> {

    private List<T> _entries = new ArrayList<T>();
    /**
     * Once the set is complete this is overwritten with the number of cached entries.
     */
    private long _total = -1;
    /**
     * Set when a reply shows the set is exhausted; every waiting request is then answered, however
     * large its end.
     */
    private boolean _complete;
    /**
     * True while a request is outstanding, so answer never starts a second fetch.
     */
    private boolean _fetching;
    /**
     * Each fetch captures this value, and its reply is ignored if cancel has since bumped it.
     */
    private long _generation;
    /**
     * Each element is {Long end, CollectionResolveHandler}, kept until the cache reaches end.
     */
    private List<Object[]> _pending = new ArrayList<Object[]>();

    protected abstract String resolveServiceName();

    protected abstract void resolveServiceArgs(XmlStringWriter w, long start, int size, boolean count);

    protected abstract String[] objectElementNames();

    protected abstract T instantiate(XmlElement entry) throws Throwable;

    protected abstract String referentTypeName();

    protected abstract String containsServiceName();

    protected abstract void containsServiceArgs(XmlStringWriter w, T entry);

    protected abstract boolean contains(XmlElement reply, T entry) throws Throwable;

    public boolean supportsPaging() {
        return false;
    }

    public int defaultPagingSize() {
        return 100;
    }

    public boolean supportContainmentCheck() {
        return false;
    }

    /**
     * The size of the whole set, or -1 until it is known.
     */
    public long total() {
        return _total;
    }

    /**
     * h gets the entries from index 0 up to at least min(end, total); end is exclusive.
     */
    public void resolve(long start, long end, CollectionResolveHandler<T> h) {
        // Queued before answer runs, so an end that is already cached is answered at once, before
        // resolve returns.
        _pending.add(new Object[] { end, h });
        answer();
    }

    public void reset() {
        cancel();
        _entries = new ArrayList<T>();
        _total = -1;
        _complete = false;
    }

    public void cancel() {
        // Bumping the generation makes the in-flight reply a no-op, and clearing _fetching lets
        // the next resolve fetch at once.
        _generation++;
        _fetching = false;
        _pending = new ArrayList<Object[]>();
    }

    @SuppressWarnings("unchecked")
    private void answer() {
        // Swapping in a fresh list first lets a handler call resolve from inside the loop without
        // changing the list being iterated.
        List<Object[]> ps = _pending;
        _pending = new ArrayList<Object[]>();
        for (Object[] p : ps) {
            // Example: with 100 entries cached, a request with end 100 is answered now, while one
            // with end 150 is re-queued and triggers a fetch from index 100.
            if (_complete || (Long) p[0] <= _entries.size()) {
                try {
                    ((CollectionResolveHandler<T>) p[1]).resolved(new ArrayList<T>(_entries));
                } catch (Throwable t) {
                    // A failing handler is reported and the loop goes on to the remaining
                    // handlers.
                    UnhandledException.report(referentTypeName(), t);
                }
            } else {
                _pending.add(p);
            }
        }
        if (!_pending.isEmpty() && !_fetching) {
            fetch();
        }
    }

    private void fetch() {
        final long gen = _generation;
        // The next batch starts where the cache ends, so pages are always appended in order.
        final long start = _entries.size();
        // Without paging, a size of Integer.MAX_VALUE asks for everything in one request.
        final int size = supportsPaging() ? defaultPagingSize() : Integer.MAX_VALUE;
        XmlStringWriter w = new XmlStringWriter();
        // The count flag is set only for the first batch, which is when the total is requested.
        resolveServiceArgs(w, start, size, start == 0);
        _fetching = true;
        Session.execute(null, resolveServiceName(), w.document(), null, 0, new ResponseHandler() {
            public void processResponse(XmlElement reply, List<Output> outputs) throws Throwable {
                if (gen != _generation) {
                    return;
                }
                _fetching = false;
                int n = 0;
                // Entries from every listed element path are added, path by path, and their sum n
                // is compared with the batch size.
                for (String path : objectElementNames()) {
                    List<XmlElement> ees = reply.elements(path);
                    if (ees != null) {
                        for (XmlElement ee : ees) {
                            _entries.add(instantiate(ee));
                            n++;
                        }
                    }
                }
                // The total is taken only when the reply carries cursor/total; otherwise the
                // previous value stays.
                if (reply.element("cursor/total") != null) {
                    _total = reply.longValue("cursor/total");
                }
                // Example: with paging size 100 and 250 objects, the batches bring 100, 100 and
                // then 50; 50 < 100 marks the set complete and total becomes 250.
                if (n < size || (_total != -1 && _entries.size() >= _total)) {
                    _complete = true;
                    _total = _entries.size();
                }
                answer();
            }

            public void processError(Throwable e) {
                if (gen != _generation) {
                    return;
                }
                _fetching = false;
                // Every waiting handler is dropped and is never called for this failure.
                _pending = new ArrayList<Object[]>();
                UnhandledException.report(referentTypeName(), e);
            }
        }, false);
    }
}
