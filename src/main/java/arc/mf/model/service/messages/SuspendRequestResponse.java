/*
 * Callback interface whose single method signals that a suspend was requested.
 */
package arc.mf.model.service.messages;

public interface SuspendRequestResponse {

	public abstract void suspendRequested();
}
