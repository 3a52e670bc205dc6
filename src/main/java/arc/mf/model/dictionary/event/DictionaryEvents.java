package arc.mf.model.dictionary.event;

public class DictionaryEvents {

    private static boolean _init = false;

    /**
     * Registers the dictionary events once. No dictionary event is consumed yet, so none is
     * registered.
     */
    public static void initialize() {
        if (_init) {
            return;
        }
        _init = true;
    }
}
