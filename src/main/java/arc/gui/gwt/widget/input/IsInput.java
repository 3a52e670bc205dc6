package arc.gui.gwt.widget.input;

import arc.gui.gwt.style.HasStyle;

/**
 * An input control.
 */
public interface IsInput {

	/**
	 * What styles of the input act on.
	 */
	HasStyle styleForInput();
}
