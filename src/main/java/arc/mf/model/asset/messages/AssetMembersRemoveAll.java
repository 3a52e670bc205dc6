/*
 * Empties a collection by calling asset.collection.remove, the same service AssetMembersRemove
 * uses, with all set to true instead of naming members or a where clause. It runs on the
 * collection's route and returns true.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.AssetRef;
import arc.mf.object.ObjectMessage;

/**
 * Removes every member of a collection.
 */
public class AssetMembersRemoveAll extends ObjectMessage<Boolean> {

	private AssetRef _a;

	public AssetMembersRemoveAll(AssetRef a) {
		_a = a;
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
		// The all flag takes the place of member elements and a where clause.
		w.add("all", true);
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
