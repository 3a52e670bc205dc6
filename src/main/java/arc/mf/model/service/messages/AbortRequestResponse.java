/*
 * Callback interface whose single method signals that an abort was requested.
 */
package arc.mf.model.service.messages;

public interface AbortRequestResponse {

	public void abortRequested();
}
