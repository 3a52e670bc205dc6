/*
 * Moves an asset into another namespace through asset.move. The asset is given by raw id and a
 * route supplied by the caller rather than by a ref. The destination is sent as the namespace's
 * path, and the result is always true.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.object.ObjectMessage;

/**
 * Moves an asset to another namespace.
 */
public class AssetMove extends ObjectMessage<Boolean> {

	/**
	 * Supplied by the caller, since no asset ref is held here to take a route from.
	 */
	private ServerRoute _route;
	private long _id;
	private NamespaceRef _to;

	public AssetMove(ServerRoute route, long id, NamespaceRef to) {
		_route = route;
		_id = id;
		_to = to;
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
		// The destination namespace is named by its path string.
		w.add("namespace", _to.path());
	}

	@Override
	protected String messageServiceName() {
		return "asset.move";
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
