package arc.gui.gwt.widget.tabbing;

import com.google.gwt.dom.client.Element;

import java.util.HashMap;
import java.util.Map;

/**
 * The Tab item of each registered element.
 */
public class TabMap {

    private static Map<Element, TabItem> _items = new HashMap<Element, TabItem>();

    /**
     * Registers t under its widget's element.
     */
    public static void register(TabItem t) {
        _items.put(t.widget().getElement(), t);
    }

    /**
     * The item registered for e, or null.
     */
    public static TabItem get(Element e) {
        return _items.get(e);
    }
}
