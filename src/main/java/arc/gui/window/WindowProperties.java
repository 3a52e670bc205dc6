/*
 * Collects the settings a window is built from, defaulting to 400 by 300 pixels, closable and
 * without shadow. A size is either pixels or fractions of the browser's inner size; width and
 * height resolve it on each call.
 */
package arc.gui.window;

import com.google.gwt.user.client.ui.Widget;

/**
 * What a window is created with. A size is in pixels, or a fraction of the browser's inner size.
 */
public class WindowProperties {

    private Window _owner;
    private String _title;
    private int _w = 400;
    private int _h = 300;
    private double _fw;
    private double _fh;
    private boolean _canBeClosed = true;
    private boolean _shadow;
    private Widget _content;

    public WindowProperties() {
    }

    public void setOwnerWindow(Window w) {
        _owner = w;
    }

    public Window ownerWindow() {
        return _owner;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public String title() {
        return _title;
    }

    public void setSize(int w, int h) {
        _w = w;
        _h = h;
        // Clearing the fractions makes the pixel size take effect again.
        _fw = _fh = 0;
    }

    /**
     * Leaves the pixel size in place; it is used again only once the fractions are no longer
     * positive.
     */
    public void setSize(double w, double h) {
        _fw = w;
        _fh = h;
    }

    public int width() {
        // A positive fraction wins: 0.5 with a 1200 px browser gives 600, the product truncated
        // toward zero.
        return _fw > 0 ? (int) (_fw * com.google.gwt.user.client.Window.getClientWidth()) : _w;
    }

    public int height() {
        return _fh > 0 ? (int) (_fh * com.google.gwt.user.client.Window.getClientHeight()) : _h;
    }

    public void setCanBeClosed(boolean b) {
        _canBeClosed = b;
    }

    public boolean canBeClosed() {
        return _canBeClosed;
    }

    public void setShadow(boolean b) {
        _shadow = b;
    }

    public boolean shadow() {
        return _shadow;
    }

    public void setContent(Widget w) {
        _content = w;
    }

    public Widget content() {
        return _content;
    }
}
