package arc.mf.model.asset.state;

import arc.mf.client.future.Future;
import arc.mf.client.util.StateMonitor;
import arc.mf.model.asset.Asset;

/**
 * A watch on one asset, which can also give the asset as it is now.
 */
public interface AssetStateMonitor extends StateMonitor {

    Future<Asset> current();
}
