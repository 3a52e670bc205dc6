package arc.mf.client.future;

/**
 * A future that is done from the start.
 */
public class CompletedFuture<T> extends Future<T> {

    public CompletedFuture() {
        this(null);
    }

    public CompletedFuture(T value) {
        setResult(value);
    }

    protected void doFutureWork() {
    }
}
