package arc.gui.gwt.dnd;

import com.google.gwt.dom.client.Style.Cursor;
import com.google.gwt.event.dom.client.HasMouseDownHandlers;
import com.google.gwt.event.dom.client.HasMouseMoveHandlers;
import com.google.gwt.event.dom.client.HasMouseUpHandlers;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.user.client.ui.Widget;

/**
 * A source that is moved by the pointer, such as a scroll handle. Coordinates are page points.
 */
public interface MoveDragSource extends HasMouseDownHandlers, HasMouseMoveHandlers, HasMouseUpHandlers {

    Widget widget();

    void moveTo(int x, int y);

    /**
     * The cursor to show during the drag, or null for the default.
     */
    Cursor beginDrag(int x, int y);

    void endDrag();

    boolean isDragDown(MouseDownEvent e);

    boolean willBeDropped();
}
