/*
 * Validates and converts values as longs within an inclusive minimum and maximum, parsing text in
 * the type's radix. validate runs value() first, so any conversion failure is reported as not a
 * whole number before the range is checked. saveRestrictions writes only the bounds that differ
 * from the full long range, which DataTypeRegistry reads back with those same defaults.
 */
package arc.mf.dtype;

import arc.mf.client.util.ListUtil;
import arc.mf.client.xml.XmlWriter;
import arc.mf.expr.Operator;
import arc.mf.expr.StandardOperators;

import java.util.List;

/**
 * A whole number within [minimum, maximum], written in the given radix.
 */
public class LongType extends DataType {

    public static final String TYPE_NAME = "long";

    /**
     * Accepts 1 and above, parsed as decimal.
     */
    public static final LongType POSITIVE_ONE = new LongType(TYPE_NAME, 1, Long.MAX_VALUE, 10);

    public static final List<Operator> OPERATORS = ListUtil.list(new Operator[] {
            StandardOperators.EQUALS, new Operator("!=", "Not equal"), new Operator(">", "Greater than"),
            new Operator(">=", "Greater than or equal"), new Operator("<", "Less than"),
            new Operator("<=", "Less than or equal") });

    private long _min, _max;
    private int _radix;

    public LongType(String typeName, long min, long max, int radix) {
        super(typeName);
        _min = min;
        _max = max;
        _radix = radix;
    }

    public long minimum() {
        return _min;
    }

    public long maximum() {
        return _max;
    }

    @Override
    public void validate(Object value, ValidationHandler vh) {
        long v;
        try {
            // value() returns null for null, and unboxing that into v throws, so a null value is
            // also reported as not a whole number.
            v = (Long) value(value);
        } catch (Throwable t) {
            vh.invalid(value, "Expected a whole number. Found: " + value);
            return;
        }
        // Both bounds are inclusive: with [1 .. 10], 10 passes and 11 fails.
        if (v < _min || v > _max) {
            vh.invalid(value, "Expected a number in the range [" + _min + " .. " + _max + "]. Found: " + v);
            return;
        }
        vh.valid(value);
    }

    @Override
    public Object value(Object v) throws Throwable {
        if (v == null) {
            return null;
        }
        if (v instanceof Number) {
            // A Double is truncated toward zero, so 3.9 becomes 3 and passes as a whole number.
            return ((Number) v).longValue();
        }
        // Text is trimmed and parsed in the radix: with radix 16, " ff " gives 255. Unparsable
        // text throws NumberFormatException.
        return Long.parseLong(v.toString().trim(), _radix);
    }

    @Override
    public void saveRestrictions(XmlWriter w) {
        // With both bounds at their defaults, no restriction element is written at all.
        if (_min == Long.MIN_VALUE && _max == Long.MAX_VALUE) {
            return;
        }
        w.push("restriction", new String[] { "base", name() });
        if (_min != Long.MIN_VALUE) {
            w.add("minimum", _min);
        }
        if (_max != Long.MAX_VALUE) {
            w.add("maximum", _max);
        }
        w.pop();
    }

    @Override
    public List<Operator> operators() {
        return OPERATORS;
    }

}
