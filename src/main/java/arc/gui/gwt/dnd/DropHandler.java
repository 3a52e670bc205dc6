/*
 * Checks dragged data, then drops a list on a target and reports to a listener.
 */
package arc.gui.gwt.dnd;

import arc.gui.gwt.widget.BaseWidget;

import java.util.List;

public interface DropHandler {

    DropCheck checkCanDrop(Object data);

    void drop(BaseWidget target, List<Object> data, DropListener l);
}
