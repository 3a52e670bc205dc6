package arc.mf.dtype;

/**
 * Told whether a value is one of a dynamic enumeration's values.
 */
public interface DynamicEnumerationExistsHandler {

    void exists(String value, boolean exists);

}
