/*
 * Renames an asset through the general asset.set service, passing only the id and the new name.
 * The caller supplies both the route and the id, and the result is always true.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.object.ObjectMessage;

/**
 * Renames an asset.
 */
public class AssetRename extends ObjectMessage<Boolean> {

	private ServerRoute _route;
	private long _id;
	private String _name;

	public AssetRename(ServerRoute route, long id, String name) {
		_route = route;
		_id = id;
		_name = name;
	}

	@Override
	protected String idToString() {
		return String.valueOf(_id);
	}

	@Override
	protected Boolean instantiate(XmlElement xe) throws Throwable {
		return true;
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) {
		w.add("id", _id);
		w.add("name", _name);
	}

	@Override
	protected String messageServiceName() {
		// No dedicated rename service is used; asset.set receives just the name argument.
		return "asset.set";
	}

	@Override
	protected String objectTypeName() {
		return "Asset";
	}

	@Override
	protected ServerRoute serverRoute() {
		return _route;
	}
}
