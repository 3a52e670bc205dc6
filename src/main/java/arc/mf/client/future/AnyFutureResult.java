package arc.mf.client.future;

/**
 * Told when a future ends, whether with a result or an error; an error is still reported.
 */
public abstract class AnyFutureResult<T> implements FutureResultOrError<T> {

    protected abstract void any();

    public void result(T r) {
        any();
    }

    public boolean error(Throwable e) {
        any();
        return true;
    }
}
