package arc.gui.gwt.widget.input;

import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.Widget;

/**
 * An on/off control. Its value is the state; a value change event tells of a change by the user.
 */
public interface BooleanToggle extends HasValue<Boolean> {

	/**
	 * The toggle's widget: the toggle itself.
	 */
	Widget widget();
}
