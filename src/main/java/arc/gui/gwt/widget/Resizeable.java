package arc.gui.gwt.widget;

/**
 * Something whose size changes, and tells listeners.
 */
public interface Resizeable {

    void addResizeListener(ResizeListener l);

    void removeResizeListener(ResizeListener l);

    int width();

    int height();
}
