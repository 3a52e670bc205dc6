package arc.mf.model.shopping.events;

public class ShoppingEvents {

    private static boolean _init = false;

    /**
     * Registers the shopping events once. No shopping event is consumed yet, so none is registered.
     */
    public static void initialize() {
        if (_init) {
            return;
        }
        _init = true;
    }
}
