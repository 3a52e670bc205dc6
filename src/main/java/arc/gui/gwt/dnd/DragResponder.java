package arc.gui.gwt.dnd;

import arc.gui.gwt.widget.BaseWidget;

/**
 * Told while a drag passes over a widget it was added to. Both hooks do nothing by default.
 */
public interface DragResponder {

    /**
     * The drag is at page point (x, y) over w.
     */
    default void dragOver(BaseWidget w, int x, int y) {
    }

    /**
     * The drag has left w, or ended.
     */
    default void dragExit(BaseWidget w) {
    }
}
