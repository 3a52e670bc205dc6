package arc.mf.client.util;

/**
 * Told when an abort has taken effect.
 */
public interface AbortListener {

    /**
     * @param terminated true when the work was stopped before it completed.
     */
    void aborted(boolean terminated);
}
