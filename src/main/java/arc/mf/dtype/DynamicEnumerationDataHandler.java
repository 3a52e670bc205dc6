package arc.mf.dtype;

import java.util.List;

/**
 * Receives a page [start, end) of a dynamic enumeration's values, out of total. values may be null.
 */
public interface DynamicEnumerationDataHandler<T> {

    void process(long start, long end, long total, List<EnumerationType.Value<T>> values);

}
