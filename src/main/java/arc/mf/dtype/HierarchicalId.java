/*
 * Wraps a hierarchical id string that has passed a format check at parse time; equality and
 * hashing go by the text alone.
 */
package arc.mf.dtype;

/**
 * A hierarchical id: dot-separated whole numbers, such as "1.5.23".
 */
public class HierarchicalId {

    private String _id;

    private HierarchicalId(String id) {
        _id = id;
    }

    public static HierarchicalId parse(String text) throws Throwable {
        // The whole text must be digit runs joined by single dots: "1.5.23" and "7" pass, while
        // "1..5", ".5" and "1.5." throw.
        if (text == null || !text.matches("\\d+(\\.\\d+)*")) {
            throw new Exception("Invalid hierarchical id: " + text);
        }
        return new HierarchicalId(text);
    }

    @Override
    public String toString() {
        return _id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HierarchicalId && _id.equals(((HierarchicalId) o)._id);
    }

    @Override
    public int hashCode() {
        return _id.hashCode();
    }

}
