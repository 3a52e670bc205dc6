package arc.mf.client.future;

import java.util.List;

/**
 * The results of Future.rendezvous, in input order.
 */
public class CombinedFuture<T> {

    private List<T> _results;

    CombinedFuture(List<T> results) {
        _results = results;
    }

    public List<T> results() {
        return _results;
    }
}
