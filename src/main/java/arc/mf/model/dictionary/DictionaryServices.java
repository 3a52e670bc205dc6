package arc.mf.model.dictionary;

public class DictionaryServices {

    private static boolean _init = false;

    /**
     * Declares the dictionary services once. No dictionary service is called yet, so there is none
     * to declare.
     */
    public static void declare() {
        if (_init) {
            return;
        }
        _init = true;
    }
}
