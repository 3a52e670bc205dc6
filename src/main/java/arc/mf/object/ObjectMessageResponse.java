package arc.mf.object;

public interface ObjectMessageResponse<T> {

    void responded(T r);

    /**
     * Called when the message fails; the failure is also reported.
     */
    default void failed(Throwable e) {
    }
}
