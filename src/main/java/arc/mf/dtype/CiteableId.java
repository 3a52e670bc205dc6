package arc.mf.dtype;

/**
 * A citeable id, such as "1.5.27", kept as its text.
 */
public class CiteableId {

    private String _text;

    private CiteableId(String text) {
        _text = text;
    }

    public static CiteableId parseCiteableId(String text) {
        return new CiteableId(text);
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof CiteableId) && _text.equals(((CiteableId) o)._text);
    }

    @Override
    public int hashCode() {
        return _text.hashCode();
    }

    @Override
    public String toString() {
        return _text;
    }
}
