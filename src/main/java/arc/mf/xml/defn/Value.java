package arc.mf.xml.defn;

import arc.mf.client.xml.XmlElement;
import arc.mf.dtype.DataType;

/**
 * A node's value text, and how it is bound: as the node's default, or as its value.
 */
public class Value {

    public enum Binding {
        DEFAULT, VALUE
    }

    private String _text;
    private Binding _binding;

    /**
     * The element's text, bound as a value. It must be a valid value of t when t is given.
     */
    public Value(XmlElement v, DataType t) throws Throwable {
        this(v.value(), Binding.VALUE);
        if (t != null) {
            t.value(_text);
        }
    }

    public Value(String text, Value.Binding b) {
        _text = text;
        _binding = b;
    }

    public Binding binding() {
        return _binding;
    }

    public Value copyOf() {
        return new Value(_text, _binding);
    }

    @Override
    public String toString() {
        return _text;
    }

}
