/*
 * Maps a type name to a data type. string and document give their shared DEFAULT instances, while
 * long, date, asset and enumeration build a new type from the definition. Any other name throws.
 */
package arc.mf.dtype;

import arc.mf.client.xml.XmlElement;

/**
 * Makes the data type named by a definition's @type, reading its restriction from the definition.
 */
public class DataTypeRegistry {

    public static DataType instantiate(String typeName, XmlElement definition) throws Throwable {
        if (StringType.TYPE_NAME.equals(typeName)) {
            return StringType.DEFAULT;
        }
        if (LongType.TYPE_NAME.equals(typeName)) {
            // Long.MIN_VALUE and Long.MAX_VALUE are the defaults given for the bounds, the same
            // values LongType.saveRestrictions leaves out. The radix is fixed at 10.
            return new LongType(LongType.TYPE_NAME,
                    definition.longValue(DataType.xpath(typeName, "minimum"), Long.MIN_VALUE),
                    definition.longValue(DataType.xpath(typeName, "maximum"), Long.MAX_VALUE), 10);
        }
        if (DateType.TYPE_NAME.equals(typeName)) {
            return new DateType(definition);
        }
        if (AssetType.TYPE_NAME.equals(typeName)) {
            return new AssetType(definition);
        }
        if (EnumerationType.TYPE_NAME.equals(typeName)) {
            // The fixed values are the texts of the restriction's value elements, as
            // EnumerationType.saveRestrictions writes them.
            return new EnumerationType<String>(definition.values(DataType.xpath(typeName, "value")));
        }
        if (DocType.TYPE_NAME.equals(typeName)) {
            return DocType.DEFAULT;
        }
        throw new Exception("Unknown data type: " + typeName);
    }

}
