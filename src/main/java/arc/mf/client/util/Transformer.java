package arc.mf.client.util;

/**
 * Maps a value to another; a null result means "skip".
 */
public abstract class Transformer<F, T> {

    public T transform(F from) throws Throwable {
        return doTransform(from);
    }

    protected abstract T doTransform(F from) throws Throwable;
}
