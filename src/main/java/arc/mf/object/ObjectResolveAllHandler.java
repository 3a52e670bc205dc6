/*
 * Callback that receives every resolved object together as one list.
 */
package arc.mf.object;

import java.util.List;

public interface ObjectResolveAllHandler<T> {

    void resolved(List<T> os);
}
