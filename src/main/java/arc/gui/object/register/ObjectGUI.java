package arc.gui.object.register;

import arc.gui.gwt.dnd.DragWidget;
import arc.gui.gwt.dnd.DropHandler;

/**
 * How objects of a kind show themselves in drag and drop.
 */
public interface ObjectGUI {

    /**
     * The widget shown while o is dragged, or null for the default.
     */
    DragWidget dragWidget(Object o);

    String idToString(Object o);

    /**
     * What takes drops on o, or null when o is no drop target.
     */
    DropHandler dropHandler(Object o);
}
