package arc.gui.object.register;

import java.util.HashMap;
import java.util.Map;

/**
 * The ObjectGUI of each class of object.
 */
public class ObjectGUIRegistry {

    private Map<Class<?>, ObjectGUI> _guis = new HashMap<Class<?>, ObjectGUI>();

    public void register(Class<?> c, ObjectGUI g) {
        _guis.put(c, g);
    }

    /**
     * The GUI registered for o's class or its nearest superclass, or null.
     */
    public ObjectGUI guiFor(Object o) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            ObjectGUI g = _guis.get(c);
            if (g != null)
                return g;
        }
        return null;
    }
}
