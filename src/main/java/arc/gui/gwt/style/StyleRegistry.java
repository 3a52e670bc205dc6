package arc.gui.gwt.style;

import java.util.HashMap;
import java.util.Map;

/**
 * The page's styles, one per class or name. A class's style name is its full name with '.' and
 * '$' replaced by '-'.
 */
public class StyleRegistry {

    private static Map<String, Style> _styles = new HashMap<String, Style>();

    public static Style register(Class<?> c) {
        return register(className(c));
    }

    public static Style register(String name) {
        Style s = _styles.get(name);
        if (s == null) {
            s = new Style(name);
            _styles.put(name, s);
        }
        return s;
    }

    public static Style styleFor(Class<?> c) {
        return _styles.get(className(c));
    }

    /**
     * The CSS class name of c's style.
     */
    public static String className(Class<?> c) {
        return c.getName().replace('.', '-').replace('$', '-');
    }
}
