package arc.gui.gwt.widget.scroll;

/**
 * Told when a scroll bar's position changes.
 */
public interface ScrollBarListener {

    void scrollTo(long position, ScrollableView.Direction d);
}
