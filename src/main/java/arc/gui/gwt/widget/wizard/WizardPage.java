package arc.gui.gwt.widget.wizard;

import arc.mf.client.future.Future;
import arc.mf.client.util.Validity;

import com.google.gwt.user.client.ui.Widget;

/**
 * One page of a wizard. A page tells its listeners changeOfState when its validity changes, and
 * changeOfWidget when it replaces its widget.
 */
public interface WizardPage
{
	/**
	 * The tab text.
	 */
	public String title();

	/**
	 * The tab's tooltip; null means none.
	 */
	public default String description()
	{
		return null;
	}

	/**
	 * Null means an empty page.
	 */
	public Widget widget();

	public Validity valid();

	public default void enter(Wizard w)
	{
	}

	public default void exit(Wizard w)
	{
	}

	/**
	 * The page's work at finish; null means nothing to do.
	 */
	public default Future<?> execute(Wizard w)
	{
		return null;
	}

	public void addListener(WizardPageListener l);

	public void removeListener(WizardPageListener l);
}
