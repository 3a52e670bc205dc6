package arc.mf.expr;

/**
 * The operator that takes a from and a to value.
 */
public class RangeOperator extends Operator {

    public static final String SYMBOL = "range";

    public RangeOperator(String description) {
        super(SYMBOL, description);
    }

}
