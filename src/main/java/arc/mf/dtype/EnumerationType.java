package arc.mf.dtype;

import arc.mf.client.util.ListUtil;
import arc.mf.client.xml.XmlWriter;
import arc.mf.expr.Operator;
import arc.mf.expr.StandardOperators;

import java.util.Collection;
import java.util.List;

/**
 * One of a fixed list of values, or of the values a data source fetches on demand.
 */
public class EnumerationType<T> extends DataType {

    public static final String TYPE_NAME = "enumeration";

    public static final List<Operator> OPERATORS = ListUtil.list(new Operator[] { StandardOperators.EQUALS });

    /**
     * A value's text, its description and the object it stands for.
     */
    public static class Value<T> {

        private String _value;
        private String _description;
        private T _object;

        public Value(String value, String description, T object) {
            _value = value;
            _description = description;
            _object = object;
        }

        public T value() {
            return _object;
        }

        public String text() {
            return _value;
        }

        public String description() {
            return _description;
        }
    }

    private Collection<T> _values;
    private DynamicEnumerationDataSource<T> _source;

    public EnumerationType(Collection<T> values) {
        super(TYPE_NAME);
        _values = values;
    }

    public EnumerationType(DynamicEnumerationDataSource<T> source) {
        super(TYPE_NAME);
        _source = source;
    }

    /**
     * A fixed list accepts a value equal to one of its elements or to an element's text. The
     * values of a source are not known here, so every value is accepted.
     */
    @Override
    public void validate(Object value, ValidationHandler vh) {
        if (_values != null) {
            for (T v : _values) {
                if (v.equals(value) || (value != null && v.toString().equals(value.toString()))) {
                    vh.valid(value);
                    return;
                }
            }
            vh.invalid(value, "Expected one of " + _values + ". Found: " + value);
            return;
        }
        vh.valid(value);
    }

    @Override
    public void saveRestrictions(XmlWriter w) {
        if (_values == null) {
            return;
        }
        w.push("restriction", new String[] { "base", TYPE_NAME });
        for (T v : _values) {
            w.add("value", v.toString());
        }
        w.pop();
    }

    @Override
    public List<Operator> operators() {
        return OPERATORS;
    }

}
