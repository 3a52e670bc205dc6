package arc.gui.gwt.data;

import arc.gui.gwt.data.filter.Filter;

/**
 * Loads entries [start, endExclusive) into a handler, at once or later.
 */
public interface DataSource<T> {

    void load(Filter f, long start, long endExclusive, DataLoadHandler<T> h);
}
