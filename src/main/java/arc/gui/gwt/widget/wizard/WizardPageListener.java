/*
 * Receives a page's validity changes and widget replacements, each with that page.
 */
package arc.gui.gwt.widget.wizard;

public interface WizardPageListener
{
	public void changeOfState(WizardPage p);

	public void changeOfWidget(WizardPage p);
}
