/*
 * Callback interface whose single method signals that a destroy was requested.
 */
package arc.mf.model.service.messages;

public interface DestroyRequestResponse {

	public abstract void destroyRequested();
}
