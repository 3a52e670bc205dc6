package arc.mf.model.event;

public class ScheduledEventServices {

    private static boolean _init = false;

    /**
     * Declares the scheduled event services once. None is called yet, so there is none to declare.
     */
    public static void declare() {
        if (_init) {
            return;
        }
        _init = true;
    }
}
