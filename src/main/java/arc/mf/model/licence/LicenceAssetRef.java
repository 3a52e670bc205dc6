package arc.mf.model.licence;

import arc.mf.model.asset.AssetRef;

/**
 * A licence asset held by another asset, with its name and the caller's standing.
 */
public class LicenceAssetRef extends AssetRef {

    private String _name;
    private boolean _active;
    private boolean _administer;

    public LicenceAssetRef(long id, String name, boolean active, boolean administer) {
        super(id);
        _name = name;
        _active = active;
        _administer = administer;
    }

    public String name() {
        return _name;
    }

    public boolean active() {
        return _active;
    }

    public boolean canAdminister() {
        return _administer;
    }
}
