/*
 * Defines the asset data type as a LongType with a fixed name and fixed constructor arguments. Its
 * validate accepts every value without checking it, and equality is its only query operator.
 */
package arc.mf.dtype;

import arc.mf.client.util.ListUtil;
import arc.mf.client.xml.XmlElement;
import arc.mf.expr.Operator;
import arc.mf.expr.StandardOperators;

import java.util.List;

public class AssetType extends LongType {

    public static final String TYPE_NAME = "asset";

    public static final AssetType DEFAULT = new AssetType();

    public static final List<Operator> OPERATORS = ListUtil.list(new Operator[] {
            StandardOperators.EQUALS });

    public AssetType() {
        super(TYPE_NAME, 1, Long.MAX_VALUE, 10);
    }

    public AssetType(XmlElement xe) throws Throwable {
        // The XML element is not read, so both constructors build the same type.
        super(TYPE_NAME, 1, Long.MAX_VALUE, 10);
    }

    @Override
    public void validate(Object value, ValidationHandler vh) {
        vh.valid(value);
    }
    
    @Override
    public List<Operator> operators() {
        return OPERATORS;
    }

}
