/*
 * Refers to a label type by name alone, and uses that name for equality and hashing.
 */
package arc.mf.model.asset.label;

/**
 * A label type, by name.
 */
public class AssetLabelTypeRef {

    private String _name;

    public AssetLabelTypeRef(String name) {
        _name = name;
    }

    public String name() {
        return _name;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash both use only the name, so refs with equal names are interchangeable
        // as map keys. A null name throws in both methods.
        return o instanceof AssetLabelTypeRef && _name.equals(((AssetLabelTypeRef) o)._name);
    }

    @Override
    public int hashCode() {
        return _name.hashCode();
    }
}
