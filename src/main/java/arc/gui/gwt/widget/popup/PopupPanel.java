/*
 * A GWT popup that remembers the pixel sizes it is given. width and height return those sizes, or
 * the measured offset size while no size above 0 has been set.
 */
package arc.gui.gwt.widget.popup;

import com.google.gwt.user.client.ui.Widget;

/**
 * A popup with pixel sizes.
 */
public class PopupPanel extends com.google.gwt.user.client.ui.PopupPanel {

    private int _w;
    private int _h;

    public PopupPanel() {
    }

    public void setWidth(int px) {
        _w = px;
        setWidth(px + "px");
    }

    public void setHeight(int px) {
        _h = px;
        setHeight(px + "px");
    }

    public int width() {
        return _w > 0 ? _w : getOffsetWidth();
    }

    public int height() {
        return _h > 0 ? _h : getOffsetHeight();
    }

    public void setContent(Widget w) {
        setWidget(w);
    }
}
