/*
 * Told that watched state has changed, with no detail of what changed.
 */
package arc.mf.client.util;

public interface StateChangeListener {

    void notifyOfChangeInState();
}
