package arc.gui.gwt.dnd;

import arc.gui.gwt.widget.BaseWidget;

import com.google.gwt.dom.client.EventTarget;

/**
 * A widget that takes drops.
 */
public interface DropTarget extends DragResponder {

    BaseWidget widget();

    /**
     * What responds at page point (x, y) over the given element: this target, or a part of it.
     */
    DragResponder dragResponderAt(int x, int y, EventTarget target);

    DropHandler dropHandler();
}
