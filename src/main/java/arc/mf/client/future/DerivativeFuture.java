package arc.mf.client.future;

/**
 * Work that runs once a past future is done, reading its result through past().result().
 */
public abstract class DerivativeFuture<P, R> extends Future<R> {

    private Future<P> _past;

    protected DerivativeFuture() {
    }

    protected Future<P> past() {
        return _past;
    }

    void setPast(Future<P> past) {
        _past = past;
    }
}
