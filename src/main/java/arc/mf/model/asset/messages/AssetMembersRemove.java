/*
 * Removes members from a collection through asset.collection.remove, given either explicit member
 * refs or a where clause. The id, the member elements and the where value are written in that
 * order. The call runs on the collection's route and returns true without reading the reply.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.AssetRef;
import arc.mf.object.ObjectMessage;

import java.util.List;

/**
 * Removes members from a collection: the given assets, or those a where clause matches.
 */
public class AssetMembersRemove extends ObjectMessage<Boolean> {

	private AssetRef _a;
	private List<AssetRef> _members;
	private String _where;

	public AssetMembersRemove(AssetRef collection, List<AssetRef> members) {
		_a = collection;
		_members = members;
	}

	public AssetMembersRemove(AssetRef collection, String where) {
		_a = collection;
		_where = where;
	}

	@Override
	protected String idToString() {
		return _a.idToString();
	}

	@Override
	protected Boolean instantiate(XmlElement xe) throws Throwable {
		return true;
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) {
		w.add("id", _a.id());
		// A message built with a where clause has no list, so the loop is skipped.
		if (_members != null) {
			for (AssetRef m : _members) {
				w.add("member", m.id());
			}
		}
		// Under the list constructor this passes null, because _where was never set.
		w.add("where", _where);
	}

	@Override
	protected String messageServiceName() {
		return "asset.collection.remove";
	}

	@Override
	protected String objectTypeName() {
		return "Asset";
	}

	@Override
	protected ServerRoute serverRoute() {
		return _a.serverRoute();
	}
}
