package arc.mf.client.future;

/**
 * Given the result of a future.
 */
public interface FutureResult<T> {

    void result(T r) throws Throwable;
}
