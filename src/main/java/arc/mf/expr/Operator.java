package arc.mf.expr;

/**
 * A comparison operator offered by a data type: its symbol and what it means.
 */
public class Operator {

    private String _symbol;
    private String _description;

    public Operator(String symbol, String description) {
        _symbol = symbol;
        _description = description;
    }

    public String symbol() {
        return _symbol;
    }

    public String description() {
        return _description;
    }

}
