package arc.mf.object.tree;

import arc.mf.client.util.DynamicBoolean;
import arc.mf.event.Filter;
import arc.mf.event.SystemEvent;

/**
 * A node that follows server events about what it shows.
 */
public interface RemoteNode extends Node {

    /**
     * Null when there is nothing to watch.
     */
    Filter systemEventFilter(DynamicBoolean descend);

    void process(SystemEvent se, NodeListener l);
}
