package arc.mf.client.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Maps and filters collections into new lists. A null input gives null; a Throwable from the
 * transformer or predicate is rethrown unchecked.
 */
public class Transform {

    /**
     * Maps each item; null results are dropped.
     */
    public static <F, T> List<T> transform(Collection<F> in, Transformer<F, T> t) {
        if (in == null) {
            return null;
        }
        List<T> out = new ArrayList<T>();
        try {
            for (F f : in) {
                ListUtil.addTo(out, t.transform(f));
            }
        } catch (Throwable e) {
            ThrowableUtil.rethrowAsUnchecked(e);
        }
        return out;
    }

    public static <T> List<T> filter(Collection<T> in, final Predicate<T> p) {
        return transform(in, new Transformer<T, T>() {
            protected T doTransform(T v) throws Throwable {
                return p.eval(v) ? v : null;
            }
        });
    }

    /**
     * The items whose class is c or a subclass of c.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> filter(Collection<?> in, final Class<T> c) {
        return transform((Collection<Object>) in, new Transformer<Object, T>() {
            protected T doTransform(Object v) {
                for (Class<?> k = v == null ? null : v.getClass(); k != null; k = k.getSuperclass()) {
                    if (k == c) {
                        return (T) v;
                    }
                }
                return null;
            }
        });
    }
}
