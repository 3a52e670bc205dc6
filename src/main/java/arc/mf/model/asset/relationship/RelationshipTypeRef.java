/*
 * Names a relationship type. Equality and hash use the name alone, so two references with the same
 * name match in sets and maps.
 */
package arc.mf.model.asset.relationship;

/**
 * A relationship type, by name.
 */
public class RelationshipTypeRef {

    private String _name;

    public RelationshipTypeRef(String name) {
        _name = name;
    }

    public String name() {
        return _name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RelationshipTypeRef && _name.equals(((RelationshipTypeRef) o)._name);
    }

    @Override
    public int hashCode() {
        return _name.hashCode();
    }
}
