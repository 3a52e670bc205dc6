package arc.mf.event;

import arc.mf.client.xml.XmlElement;

import java.util.HashMap;
import java.util.Map;

/**
 * The factories that build events, by type. A later add for a type replaces the factory.
 */
public class SystemEventRegistry {

    private static Map<String, SystemEventFactory> _factories = new HashMap<String, SystemEventFactory>();

    public static void add(String type, SystemEventFactory f) {
        _factories.put(type, f);
    }

    public static boolean contains(String type) {
        return _factories.containsKey(type);
    }

    /**
     * Null for an unregistered type.
     */
    public static SystemEvent instantiate(String type, XmlElement ee) throws Throwable {
        SystemEventFactory f = _factories.get(type);
        return f == null ? null : f.instantiate(type, ee);
    }
}
