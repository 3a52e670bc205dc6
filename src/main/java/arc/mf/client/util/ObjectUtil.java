package arc.mf.client.util;

public class ObjectUtil {

    /**
     * Null-safe: two nulls are equal.
     */
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
