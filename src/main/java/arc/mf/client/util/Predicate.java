package arc.mf.client.util;

/**
 * A test on a value.
 */
public abstract class Predicate<T> {

    public boolean eval(T t) throws Throwable {
        return doEval(t);
    }

    protected abstract boolean doEval(T t) throws Throwable;
}
