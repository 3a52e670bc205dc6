/*
 * Sends asset.destroy for one asset, naming it by id and routing the call to that asset's server.
 * The reply is not read, so the result is always true.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.Asset;
import arc.mf.object.ObjectMessage;

/**
 * Destroys an asset.
 */
public class AssetDestroy extends ObjectMessage<Boolean> {

	private Asset _a;

	public AssetDestroy(Asset a) {
		_a = a;
	}

	@Override
	protected String idToString() {
		// The id becomes text through String.valueOf rather than through a ref's own idToString.
		return String.valueOf(_a.id());
	}

	@Override
	protected Boolean instantiate(XmlElement xe) throws Throwable {
		return true;
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) {
		w.add("id", _a.id());
	}

	@Override
	protected String messageServiceName() {
		return "asset.destroy";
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
