package arc.mf.model.asset.impl;

import arc.mf.client.ServerRoute;
import arc.mf.object.lock.LockToken;

/**
 * The lock held on an asset, on the server of the route.
 */
public class AssetLockToken implements LockToken {

    private ServerRoute _route;
    private long _id;

    public AssetLockToken(ServerRoute route, long assetId) {
        _route = route;
        _id = assetId;
    }

    public ServerRoute route() {
        return _route;
    }

    public long assetId() {
        return _id;
    }
}
