package arc.mf.access;

import java.util.HashMap;
import java.util.Map;

/**
 * The type of an actor, one instance per type: type() is the wire value ("user") and name() the
 * upper-case name ("USER").
 */
public class ActorType {

    private static Map<String, ActorType> _types = new HashMap<String, ActorType>();

    public static final ActorType USER = getByTypeName("user");
    public static final ActorType ROLE = getByTypeName("role");
    public static final ActorType DOMAIN = getByTypeName("domain");

    private String _type;

    private ActorType(String type) {
        _type = type;
    }

    /**
     * Ignores case; an unknown name gives a new type. Null for null.
     */
    public static ActorType getByTypeName(String typeName) {
        if (typeName == null) {
            return null;
        }
        String t = typeName.toLowerCase();
        ActorType a = _types.get(t);
        if (a == null) {
            a = new ActorType(t);
            _types.put(t, a);
        }
        return a;
    }

    public String type() {
        return _type;
    }

    public String name() {
        return _type.toUpperCase();
    }
}
