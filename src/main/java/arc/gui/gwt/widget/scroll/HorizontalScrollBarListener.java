package arc.gui.gwt.widget.scroll;

/**
 * Marker type for listeners of a horizontal bar; adds no methods.
 */
public interface HorizontalScrollBarListener extends ScrollBarListener {
}
