package arc.mf.client.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Null-safe list helpers: a null list is an empty one, and is created when added to.
 */
public class ListUtil {

    public static boolean isEmpty(List<?> l) {
        return CollectionUtil.isEmpty(l);
    }

    public static boolean isNotEmpty(List<?> l) {
        return CollectionUtil.isNotEmpty(l);
    }

    /**
     * Adds v, when not null, creating the list when l is null.
     */
    public static <T> List<T> addTo(List<T> l, T v) {
        return (List<T>) CollectionUtil.addTo(l, v);
    }

    public static <T> List<T> addAllTo(List<T> l, List<T> items) {
        if (items == null) {
            return l;
        }
        if (l == null) {
            l = new ArrayList<T>();
        }
        l.addAll(items);
        return l;
    }

    public static <T> boolean removeFrom(List<T> l, T v) {
        return l != null && l.remove(v);
    }

    /**
     * A new list of the items, in order; null for a null array.
     */
    @SafeVarargs
    public static <T> List<T> list(T... items) {
        if (items == null) {
            return null;
        }
        List<T> l = new ArrayList<T>(items.length);
        for (T t : items) {
            l.add(t);
        }
        return l;
    }
}
