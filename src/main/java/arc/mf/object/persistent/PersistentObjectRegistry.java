/*
 * Static map from persistent type name to factory; declaring a type again replaces the earlier
 * factory.
 */
package arc.mf.object.persistent;

import java.util.HashMap;
import java.util.Map;

public class PersistentObjectRegistry {

    private static Map<String, PersistentObjectFactory> _factories = new HashMap<String, PersistentObjectFactory>();

    public static void declare(String type, PersistentObjectFactory f) {
        _factories.put(type, f);
    }

    public static PersistentObjectFactory factory(String type) {
        return _factories.get(type);
    }
}
