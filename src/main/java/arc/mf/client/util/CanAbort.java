package arc.mf.client.util;

/**
 * Work that can be stopped before it ends.
 */
public interface CanAbort {

    /**
     * @param l told of the outcome; may be null.
     */
    void abort(AbortListener l);
}
