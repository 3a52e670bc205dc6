/*
 * Receives a loaded page of entries [start, end) with the total count.
 */
package arc.gui.gwt.data;

import java.util.List;

public interface DataLoadHandler<T> {

    void loaded(long start, long end, long total, List<T> entries, DataLoadAction action);

    void updateTotal(long total);
}
