package arc.mf.model.asset;

/**
 * Hears a count of an asset set: its start, then the totals so far and the final one.
 */
public interface AssetCountHandler {

    void beginCount();

    /**
     * total is -1 when unknown or failed. Returning false stops the polling and aborts the count.
     */
    boolean count(long total, boolean isFinal);
}
