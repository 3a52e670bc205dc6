/*
 * Builds a full-width row whose single cell holds an inner panel of buttons, and that cell's
 * alignment places the buttons. Added and removed widgets go to the inner panel, not to the row.
 */
package arc.gui.gwt.widget.button;

import arc.gui.gwt.widget.ContainerWidget;

import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * A full-width row of buttons, aligned left, centre or right. A bar at the bottom has a line
 * above it, one at the top a line below.
 */
public class ButtonBar extends ContainerWidget {

    public enum Position {
        TOP, BOTTOM
    }

    public enum Alignment {
        LEFT, CENTER, RIGHT
    }

    protected HorizontalPanel _row;
    protected HorizontalPanel _buttons;

    public ButtonBar(Alignment a) {
        this(Position.BOTTOM, a);
    }

    public ButtonBar(Position p, Alignment a) {
        _row = new HorizontalPanel();
        _row.setWidth("100%");
        _row.setVerticalAlignment(HorizontalPanel.ALIGN_MIDDLE);
        _buttons = new HorizontalPanel();
        _row.add(_buttons);
        // Any alignment that is neither LEFT nor CENTER, null included, gives right alignment.
        _row.setCellHorizontalAlignment(_buttons, a == Alignment.LEFT ? HasHorizontalAlignment.ALIGN_LEFT
                : a == Alignment.CENTER ? HasHorizontalAlignment.ALIGN_CENTER : HasHorizontalAlignment.ALIGN_RIGHT);
        initWidget(_row);
        // BOTTOM puts the line above the bar; any other position, null included, puts it below.
        getElement().getStyle().setProperty(p == Position.BOTTOM ? "borderTop" : "borderBottom", "1px solid #cccccc");
    }

    @Override
    protected void doAdd(Widget w, boolean doLayout) {
        // Replaces the base class's forwarding to the wrapped widget and its relayout, so doLayout
        // has no effect here.
        _buttons.add(w);
    }

    @Override
    protected boolean doRemove(Widget w, boolean doLayout) {
        return _buttons.remove(w);
    }
}
