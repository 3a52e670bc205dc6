/*
 * Free text, usually used through the shared DEFAULT: every value is valid, value() turns any
 * object into its string form, and only equals and not-equals are offered.
 */
package arc.mf.dtype;

import arc.mf.client.util.ListUtil;
import arc.mf.expr.Operator;
import arc.mf.expr.StandardOperators;

import java.util.List;

/**
 * Free text.
 */
public class StringType extends DataType {

    public static final String TYPE_NAME = "string";

    public static final StringType DEFAULT = new StringType();

    public static final List<Operator> OPERATORS = ListUtil.list(new Operator[] {
            StandardOperators.EQUALS, new Operator("!=", "Not equal") });

    public StringType() {
        super(TYPE_NAME);
    }

    @Override
    public void validate(Object value, ValidationHandler vh) {
        vh.valid(value);
    }

    @Override
    public Object value(Object v) throws Throwable {
        // Null stays null rather than becoming the text "null".
        return v == null ? null : v.toString();
    }

    @Override
    public List<Operator> operators() {
        return OPERATORS;
    }

}
