package arc.mf.expr;

/**
 * Operators shared by several data types.
 */
public class StandardOperators {

    public static final Operator EQUALS = new Operator("=", "Equals");

}
