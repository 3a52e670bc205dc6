/*
 * Receives server events whose type and object match one of its filters.
 */
package arc.mf.event;

import java.util.List;

public interface Subscriber {

    List<Filter> systemEventFilters();

    void process(SystemEvent se);
}
