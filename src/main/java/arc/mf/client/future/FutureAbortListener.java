package arc.mf.client.future;

/**
 * Told of the outcome of aborting a future.
 */
public interface FutureAbortListener {

    enum Outcome {
        TERMINATED, COMPLETED;

        /**
         * True when the work was stopped before it completed, or had not started.
         */
        public boolean terminated() {
            return this == TERMINATED;
        }
    }

    /**
     * @param e raised while aborting, or null.
     */
    void aborted(Outcome outcome, Throwable e);
}
