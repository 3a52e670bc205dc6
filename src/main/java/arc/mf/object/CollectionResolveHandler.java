/*
 * Callback receiving a resolved list of entries; it may throw.
 */
package arc.mf.object;

import java.util.List;

public interface CollectionResolveHandler<T> {

    void resolved(List<T> entries) throws Throwable;
}
