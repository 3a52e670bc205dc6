package arc.mf.client.util;

/**
 * Told of an event raised by source.
 */
public interface EventListener<T> {

    void event(T source);
}
