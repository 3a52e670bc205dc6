/*
 * Answers each load at once from the held list, clamping the range to its size; a null list loads
 * as empty.
 */
package arc.gui.gwt.data;

import arc.gui.gwt.data.filter.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Entries held in a list. A filter is ignored.
 */
public class LocalDataSource<T> implements DataSource<T> {

    private List<T> _entries;

    public LocalDataSource(List<T> entries) {
        _entries = entries;
    }

    @Override
    public void load(Filter f, long start, long endExclusive, DataLoadHandler<T> h) {
        int size = _entries == null ? 0 : _entries.size();
        int end = (int) Math.min(endExclusive, size);
        // With 10 entries, start 8 and end 20 give from 8 to 10, two entries; start 12 gives none.
        int from = (int) Math.min(start, end);
        h.loaded(start, end, size, new ArrayList<T>(_entries == null ? new ArrayList<T>() : _entries.subList(from, end)),
                DataLoadAction.REPLACE);
    }
}
