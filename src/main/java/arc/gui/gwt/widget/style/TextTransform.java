/*
 * Maps each text-transform constant to its CSS keyword.
 */
package arc.gui.gwt.widget.style;

/**
 * Values: capitalize, uppercase, lowercase, 'none', 'inherit'
 *
 */
public enum TextTransform {

	NONE, CAPITALIZE, LOWERCASE, UPPERCASE, INHERIT;

	public String cssValue() {

		switch (this) {

		case NONE:
			return ("none");
		case CAPITALIZE:
			return ("capitalize");
		case LOWERCASE:
			return ("lowercase");
		case UPPERCASE:
			return ("uppercase");
		// Only INHERIT reaches this branch, as every other constant has its own case.
		default:
			return ("inherit");
		}

	}

}
