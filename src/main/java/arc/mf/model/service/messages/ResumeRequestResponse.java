/*
 * Callback interface whose single method signals that a resume was requested.
 */
package arc.mf.model.service.messages;

public interface ResumeRequestResponse {

	public abstract void resumeRequested();
}
