package arc.mf.client.util;

/**
 * A watch that can be stopped.
 */
public interface StateMonitor {

    void cancel();
}
