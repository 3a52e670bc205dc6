/*
 * Maps each word-break constant to its CSS keyword.
 */
package arc.gui.gwt.widget.style;

public enum WordBreak {

	NORMAL, BREAK_ALL, KEEP_ALL;

	public String cssValue() {

		switch (this) {
		case BREAK_ALL:
			return "break-all";
		case KEEP_ALL:
			return "keep-all";
		// Only NORMAL reaches here.
		default:
			return "normal";
		}
	}

}
