package arc.mf.client.util;

public class ThrowableUtil {

    /**
     * Throws t as it is when unchecked, else wrapped in a RuntimeException.
     */
    public static void rethrowAsUnchecked(Throwable t) {
        if (t instanceof RuntimeException) {
            throw (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        throw new RuntimeException(t);
    }
}
