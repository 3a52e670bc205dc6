package arc.mf.model.asset.relationship;

import arc.mf.model.asset.AssetRef;

/**
 * Asks that each new asset be related to a source, given as an asset or by citeable id, with a
 * relationship.
 */
public class RelateToRequest {

    private RelationshipTypeRef _type;
    private AssetRef _source;
    private String _cid;

    public RelateToRequest(RelationshipTypeRef type, AssetRef source) {
        _type = type;
        _source = source;
    }

    public RelateToRequest(RelationshipTypeRef type, String cid) {
        _type = type;
        _cid = cid;
    }

    public boolean isCid() {
        return _cid != null;
    }

    public String cid() {
        return _cid;
    }

    public RelationshipTypeRef relationship() {
        return _type;
    }

    public AssetRef source() {
        return _source;
    }
}
