/*
 * Counts the assets exploded from one archive asset. It sends the archive's id to
 * asset.archive.asset.count on the archive's own server route and reads the count from the reply's
 * value element.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.AssetRef;
import arc.mf.object.ObjectMessage;

/**
 * Counts the assets exploded from an archive asset.
 */
public class ArchiveCountExplodedAssets extends ObjectMessage<Long> {

	private AssetRef _a;

	public ArchiveCountExplodedAssets(AssetRef a) {
		_a = a;
	}

	@Override
	protected String idToString() {
		return _a.idToString();
	}

	@Override
	protected Long instantiate(XmlElement xe) throws Throwable {
		// The count is read from the value child of the reply.
		return xe.longValue("value");
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) {
		w.add("id", _a.id());
	}

	@Override
	protected String messageServiceName() {
		return "asset.archive.asset.count";
	}

	@Override
	protected String objectTypeName() {
		return "Asset";
	}

	@Override
	protected ServerRoute serverRoute() {
		// The message goes to the route of the archive asset itself, not to a default server.
		return _a.serverRoute();
	}
}
