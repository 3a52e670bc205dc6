/*
 * Translates each font-variant constant into its CSS keyword string.
 */
package arc.gui.gwt.widget.style;

/**
 * Values: normal, inherit, small-caps
 *
 */
public enum FontVariant {

	NORMAL, SMALL_CAPS, INHERIT;

	public String cssValue() {

		switch (this) {

		case NORMAL:
			return ("normal");
		case SMALL_CAPS:
			return ("small-caps");
		// Only INHERIT reaches this branch.
		default:
			return ("inherit");
		}
	}

}
