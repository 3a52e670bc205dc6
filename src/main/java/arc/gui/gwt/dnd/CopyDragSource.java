package arc.gui.gwt.dnd;

import com.google.gwt.event.dom.client.HasMouseDownHandlers;
import com.google.gwt.event.dom.client.HasMouseMoveHandlers;
import com.google.gwt.event.dom.client.HasMouseUpHandlers;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Widget;

/**
 * A source whose data is dragged to a drop target.
 */
public interface CopyDragSource extends HasMouseDownHandlers, HasMouseMoveHandlers, HasMouseUpHandlers {

    /**
     * What the drag starting with e carries, or null for no drag.
     */
    Transferable transferable(Event e);

    Widget widget();

    boolean isDragDown(MouseDownEvent e);

    boolean willBeDropped();
}
