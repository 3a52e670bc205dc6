/*
 * Callback for a wizard ending, either by finishing or by cancellation.
 */
package arc.gui.gwt.widget.wizard;

public interface WizardListener
{
	public void finished();

	public void cancelled();
}
