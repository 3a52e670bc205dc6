/*
 * Pairs a relationship type with the asset at the far end of that relationship; both are set at
 * construction and never changed.
 */
package arc.mf.model.asset.relationship;

import arc.mf.model.asset.AssetRef;

/**
 * One target of an asset's relationship.
 */
public class Related {

    private RelationshipTypeRef _type;
    private AssetRef _to;

    public Related(RelationshipTypeRef type, AssetRef to) {
        _type = type;
        _to = to;
    }

    public RelationshipTypeRef type() {
        return _type;
    }

    public AssetRef asset() {
        return _to;
    }
}
