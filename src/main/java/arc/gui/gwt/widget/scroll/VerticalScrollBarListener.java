/*
 * Marks the ScrollBarListener type taken by the VerticalScrollBar constructor.
 */
package arc.gui.gwt.widget.scroll;

public interface VerticalScrollBarListener extends ScrollBarListener {
}
