package arc.mf.model.type;

/**
 * A MIME type, such as image/png.
 */
public class MimeTypeRef {

    private String _type;

    public MimeTypeRef(String type) {
        _type = type;
    }

    public String name() {
        return _type;
    }

    /**
     * True for the same type, ignoring case, or, when t has no "/", for any type below t: "image/png"
     * is an "image".
     */
    public boolean isA(String t) {
        if (_type.equalsIgnoreCase(t)) {
            return true;
        }
        return t.indexOf('/') == -1 && _type.toLowerCase().startsWith(t.toLowerCase() + "/");
    }

    @Override
    public String toString() {
        return _type;
    }
}
