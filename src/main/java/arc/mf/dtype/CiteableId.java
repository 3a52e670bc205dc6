/*
 * Wraps a citeable id string that has passed a format check at parse time; equality and hashing go
 * by the text alone.
 */
package arc.mf.dtype;

/**
 * A citeable id: dot-separated whole numbers, such as "1.5.23".
 */
public class CiteableId {

    private String _id;

    private CiteableId(String id) {
        _id = id;
    }

    public static CiteableId parseCiteableId(String text) throws Throwable {
        // The whole text must be digit runs joined by single dots: "1.5.23" and "7" pass, while
        // "1..5", ".5" and "1.5." throw.
        if (text == null || !text.matches("\\d+(\\.\\d+)*")) {
            throw new Exception("Invalid citeable id: " + text);
        }
        return new CiteableId(text);
    }

    @Override
    public String toString() {
        return _id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CiteableId && _id.equals(((CiteableId) o)._id);
    }

    @Override
    public int hashCode() {
        return _id.hashCode();
    }

}
