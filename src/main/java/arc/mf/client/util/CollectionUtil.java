package arc.mf.client.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Null-safe collection helpers: a null collection is an empty one.
 */
public class CollectionUtil {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    /**
     * Adds v, when not null, creating the collection (in insertion order) when c is null.
     */
    public static <T> Collection<T> addTo(Collection<T> c, T v) {
        if (v == null) {
            return c;
        }
        if (c == null) {
            c = new ArrayList<T>();
        }
        c.add(v);
        return c;
    }

    public static <T> boolean contains(Collection<T> c, T v) {
        return c != null && c.contains(v);
    }
}
