package arc.mf.model.asset;

import arc.mf.object.persistent.PersistentObject;

/**
 * Asset containers hold collections of assets. This interface should be applied
 * to containers of assets.
 * 
 */
public interface QueryableSetOfAssets extends PersistentObject {

	/**
	 * Return a set of asset query args that reference the container of this
	 * interface.
	 * 
	 * @param matched
	 *            <code>true</code> : match,
	 *            <code>false</code> : no-match
	 */
	public String setOfAssetsQuery(boolean matched);
}
