package arc.mf.client.future;

import java.util.List;

/**
 * The results of Future.sequence, in input order.
 */
public class SequencedFuture<T> {

    private List<T> _results;

    SequencedFuture(List<T> results) {
        _results = results;
    }

    public List<T> results() {
        return _results;
    }
}
