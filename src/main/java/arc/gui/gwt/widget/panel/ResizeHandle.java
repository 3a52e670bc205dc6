/*
 * A draggable grip that resizes a popup. When a drag begins it records the pointer and the popup's
 * size, and each move sets the popup's size to that start size plus the pointer's travel since the
 * start.
 */
package arc.gui.gwt.widget.panel;

import arc.gui.gwt.dnd.DragAndDrop;
import arc.gui.gwt.dnd.MoveDragSource;
import arc.gui.gwt.widget.BaseWidget;
import arc.gui.gwt.widget.popup.PopupPanel;

import com.google.gwt.dom.client.Style.Cursor;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * A square grip that resizes a popup when dragged.
 */
public class ResizeHandle extends BaseWidget implements MoveDragSource {

    private PopupPanel _p;
    private int _x;
    private int _y;
    private int _w;
    private int _h;

    public ResizeHandle(PopupPanel p, int size) {
        _p = p;
        initWidget(new FlowPanel());
        setSize(size, size);
        getElement().getStyle().setCursor(Cursor.SE_RESIZE);
        DragAndDrop.makeDraggable(this);
    }

    @Override
    public Widget widget() {
        return this;
    }

    @Override
    public Cursor beginDrag(int x, int y) {
        _x = x;
        _y = y;
        // Measured once per drag, so each move is relative to the drag's start and not to the
        // previous move.
        _w = _p.width();
        _h = _p.height();
        return Cursor.SE_RESIZE;
    }

    @Override
    public void moveTo(int x, int y) {
        // For a start width of 200, a start x of 50 and x 30, the width becomes 180. A drag past
        // the far side stops at 0.
        _p.setWidth(Math.max(_w + x - _x, 0));
        _p.setHeight(Math.max(_h + y - _y, 0));
    }

    @Override
    public void endDrag() {
    }

    @Override
    public boolean isDragDown(MouseDownEvent e) {
        return true;
    }

    @Override
    public boolean willBeDropped() {
        return false;
    }
}
