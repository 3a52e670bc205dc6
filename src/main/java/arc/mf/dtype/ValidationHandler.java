package arc.mf.dtype;

/**
 * Receives the outcome of a value's validation by a data type.
 */
public interface ValidationHandler {

    void valid(Object value);

    void invalid(Object value, String reason);

}
