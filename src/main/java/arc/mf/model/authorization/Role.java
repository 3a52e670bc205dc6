/*
 * Holds a role's name, description and scope. The Scope enum maps each scope to its display name,
 * Global or Namespace, and toString gives the bare role name.
 */
package arc.mf.model.authorization;

/**
 * A named role, with the scope it applies in.
 */
public class Role {

    public static enum Scope {
        GLOBAL("Global"), NAMESPACE("Namespace");

        private String _displayName;

        private Scope(String displayName) {
            _displayName = displayName;
        }

        public String displayName() {
            return _displayName;
        }

        /**
         * Ignores case; null for null or an unknown name.
         */
        public static Scope scopeForDisplayName(String name) {
            for (Scope s : values()) {
                // equalsIgnoreCase returns false for null, so a null name falls through to the
                // null result; for example, namespace matches NAMESPACE.
                if (s._displayName.equalsIgnoreCase(name)) {
                    return s;
                }
            }
            return null;
        }
    }

    private String _name;
    private String _description;
    /**
     * May be null when the role was built from an unknown scope name.
     */
    private Scope _scope;

    public Role(String name, String description, Scope scope) {
        _name = name;
        _description = description;
        _scope = scope;
    }

    public String name() {
        return _name;
    }

    public String description() {
        return _description;
    }

    public Scope scope() {
        return _scope;
    }

    @Override
    public String toString() {
        return _name;
    }
}
