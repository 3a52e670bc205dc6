package arc.mf.dtype;

import arc.mf.expr.Operator;

import java.util.ArrayList;
import java.util.List;

/**
 * The data type of a document's root element: it holds other nodes rather than a value.
 */
public class DocType extends DataType {

    public static final String TYPE_NAME = "document";

    public static final DocType DEFAULT = new DocType();

    public DocType() {
        super(TYPE_NAME);
    }

    @Override
    public void validate(Object value, ValidationHandler vh) {
        vh.valid(value);
    }

    @Override
    public List<Operator> operators() {
        return new ArrayList<Operator>();
    }

}
