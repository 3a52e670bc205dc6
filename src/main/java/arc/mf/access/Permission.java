package arc.mf.access;

import java.util.HashMap;
import java.util.Map;

/**
 * A named permission. Names are upper-case ("ACCESS-CONTENT"); on the wire they are lower-case.
 * Each name has one registered instance, which byName returns.
 */
public class Permission {

    private static Map<String, Permission> _registered = new HashMap<String, Permission>();

    public static final Permission ACCESS = new Permission("ACCESS");
    public static final Permission MODIFY = new Permission("MODIFY");
    public static final Permission DESTROY = new Permission("DESTROY");
    public static final Permission CREATE = new Permission("CREATE");
    public static final Permission ADMINISTER = new Permission("ADMINISTER");
    public static final Permission PUBLISH = new Permission("PUBLISH");

    private String _name;

    public Permission(String name) {
        _name = name.toUpperCase();
        if (!_registered.containsKey(_name)) {
            _registered.put(_name, this);
        }
    }

    public String name() {
        return _name;
    }

    /**
     * The registered instance, ignoring case; an unknown name registers a new one. Null for null.
     */
    public static Permission byName(String name) {
        if (name == null) {
            return null;
        }
        Permission p = _registered.get(name.toUpperCase());
        return p != null ? p : new Permission(name);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Permission && _name.equals(((Permission) o)._name);
    }

    @Override
    public int hashCode() {
        return _name.hashCode();
    }

    @Override
    public String toString() {
        return _name;
    }
}
