package arc.mf.event;

import arc.mf.client.util.DynamicBoolean;

/**
 * Selects events by type and, when the object is not null, by object.
 */
public class Filter {

    private String _type;
    private String _object;
    private DynamicBoolean _descend;

    public Filter(String type) {
        this(type, null, null);
    }

    public Filter(String type, String object, DynamicBoolean descend) {
        _type = type;
        _object = object;
        _descend = descend;
    }

    public String type() {
        return _type;
    }

    public String object() {
        return _object;
    }

    public DynamicBoolean descend() {
        return _descend;
    }
}
