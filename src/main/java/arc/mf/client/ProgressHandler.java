package arc.mf.client;

/**
 * Upload progress, in bytes.
 */
public interface ProgressHandler {

    void progress(long progress, long total);
}
