package arc.mf.client.future;

/**
 * Given the result of a future, or its error.
 */
public interface FutureResultOrError<T> extends FutureResult<T> {

    /**
     * @return false when the error has been dealt with; true to have it reported still.
     */
    boolean error(Throwable e);
}
