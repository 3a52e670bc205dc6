package arc.mf.client.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.google.gwt.core.client.GWT;

/**
 * Where errors that nothing else handles go: the GWT uncaught-exception handler when one is set,
 * else the log.
 */
public class UnhandledException {

    public static void report(String context, Throwable t) {
        GWT.UncaughtExceptionHandler h = GWT.getUncaughtExceptionHandler();
        if (h != null) {
            h.onUncaughtException(t);
        } else {
            Logger.getLogger("arc").log(Level.SEVERE, context, t);
        }
    }
}
