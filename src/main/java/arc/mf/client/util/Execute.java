package arc.mf.client.util;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;

/**
 * Runs work after the current event: deferred in the browser, queued on a plain JVM.
 */
public class Execute {

    private static List<Runnable> _queue = new ArrayList<Runnable>();

    public static void async(final Runnable r) {
        if (GWT.isClient()) {
            Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
                public void execute() {
                    r.run();
                }
            });
        } else {
            _queue.add(r);
        }
    }

    /**
     * On a plain JVM: runs the queued work, and what it queues, until none is left.
     */
    public static void runQueued() {
        while (!_queue.isEmpty()) {
            _queue.remove(0).run();
        }
    }
}
