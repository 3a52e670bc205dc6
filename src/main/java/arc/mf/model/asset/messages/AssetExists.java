/*
 * Asks asset.exists whether an asset is found at a given path, and returns the reply's exists
 * flag.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.object.ObjectMessage;

/**
 * Whether an asset exists at a path.
 */
public class AssetExists extends ObjectMessage<Boolean> {

	private String _path;

	public AssetExists(String path) {
		_path = path;
	}

	@Override
	protected String idToString() {
		return _path;
	}

	@Override
	protected Boolean instantiate(XmlElement xe) throws Throwable {
		return xe.booleanValue("exists");
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) {
		// The path travels inside the id argument with a path= prefix, so /a/b is sent as id
		// path=/a/b.
		w.add("id", "path=" + _path);
	}

	@Override
	protected String messageServiceName() {
		return "asset.exists";
	}

	@Override
	protected String objectTypeName() {
		return "Asset";
	}

	@Override
	protected ServerRoute serverRoute() {
		// No route is given here, unlike the other messages, which take theirs from an asset ref
		// or from the caller.
		return null;
	}
}
