/*
 * Pairs a dictionary name with a term in it. It defines no equals or hashCode, so equal values are
 * distinct keys.
 */
package arc.mf.model.dictionary;

/**
 * A term of a dictionary.
 */
public class TermRef {

    private String _dictionary;
    private String _term;

    public TermRef(String dictionary, String term) {
        _dictionary = dictionary;
        _term = term;
    }

    public String dictionary() {
        return _dictionary;
    }

    public String term() {
        return _term;
    }
}
