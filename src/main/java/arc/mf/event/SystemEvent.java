package arc.mf.event;

/**
 * An event pushed by the server, of a type and about an object (which may be null).
 */
public class SystemEvent {

    private String _type;
    private String _object;

    public SystemEvent(String type, String object) {
        _type = type;
        _object = object;
    }

    public String type() {
        return _type;
    }

    public String object() {
        return _object;
    }

    /**
     * The types are equal, and the filter names no object or this one.
     */
    public boolean matches(Filter f) {
        return _type.equals(f.type()) && (f.object() == null || f.object().equals(_object));
    }

    @Override
    public String toString() {
        return _type + " " + _object;
    }
}
