/*
 * CSS display values; cssValue turns INLINE_BLOCK into inline-block.
 */
package arc.gui.gwt.widget.style;

public enum Display {

	NONE, INLINE, BLOCK, INLINE_BLOCK;

	public String cssValue() {
		return name().toLowerCase().replace('_', '-');
	}
}
