package arc.mf.model.asset.namespace.events;

/**
 * Client-side handlers of asset namespace events. No present class consumes those events, so no
 * factory is registered.
 */
public class NamespaceEvents {

    private static boolean _init = false;

    public static void initialize() {
        if (_init) {
            return;
        }
        _init = true;
    }

}
