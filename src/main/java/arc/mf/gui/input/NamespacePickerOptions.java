/*
 * Public, mutable settings read by NamespacePicker.showAt; by default, a 200 by 300 popup with a
 * "Dismiss" button and no select button, so each selection is reported at once.
 */
package arc.mf.gui.input;

public class NamespacePickerOptions {

	public static final String DEFAULT_DISMISS_LABEL = "Dismiss";

	public static final String DEFAULT_SELECT_LABEL = "Select";

	public static final int MIN_POPUP_WIDTH = 200;

	public static final int MIN_POPUP_HEIGHT = 300;

	public String title = null;

	public String selectButtonLabel = null;

	public String dismissButtonLabel = DEFAULT_DISMISS_LABEL;

	public int width = MIN_POPUP_WIDTH;

	public int height = MIN_POPUP_HEIGHT;

	public boolean asWindow = false;
}
