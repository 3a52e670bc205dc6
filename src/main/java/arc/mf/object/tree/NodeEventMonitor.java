package arc.mf.object.tree;

import arc.mf.client.util.DynamicBoolean;
import arc.mf.event.Filter;
import arc.mf.event.Subscriber;
import arc.mf.event.SystemEvent;
import arc.mf.event.SystemEventChannel;

import java.util.Collections;
import java.util.List;

/**
 * Subscribes remote nodes to the event channel.
 */
public class NodeEventMonitor {

    /**
     * Returns the subscriber as the key, or null when the node has nothing to watch.
     */
    public static Object subscribe(final RemoteNode n, DynamicBoolean descend, final NodeListener l) {
        final Filter f = n.systemEventFilter(descend);
        if (f == null) {
            return null;
        }
        Subscriber s = new Subscriber() {
            public List<Filter> systemEventFilters() {
                return Collections.singletonList(f);
            }

            public void process(SystemEvent se) {
                n.process(se, l);
            }
        };
        SystemEventChannel.add(s);
        return s;
    }

    public static void unsubscribe(Object key) {
        if (key != null) {
            SystemEventChannel.remove((Subscriber) key);
        }
    }
}
