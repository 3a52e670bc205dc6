package arc.mf.dtype;

/**
 * The values of an enumeration, fetched on demand.
 */
public interface DynamicEnumerationDataSource<T> {

    boolean supportPrefix();

    void exists(String value, DynamicEnumerationExistsHandler h);

    void retrieve(String prefix, long start, long end, DynamicEnumerationDataHandler<T> h);

}
