/*
 * Removes one tag from an asset through asset.tag.remove. The tag is named by the id of an
 * existing AssetTag, not by dictionary and term as AssetTagAdd does. The call uses the asset's
 * route and returns true.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.AssetTag;
import arc.mf.object.ObjectMessage;

/**
 * Removes a tag from an asset.
 */
public class AssetTagRemove extends ObjectMessage<Boolean> {

	private AssetRef _a;
	private AssetTag _tag;

	public AssetTagRemove(AssetRef a, AssetTag tag) {
		_a = a;
		_tag = tag;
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
		// The tag is identified only by its id.
		w.add("tag", _tag.id());
	}

	@Override
	protected String messageServiceName() {
		return "asset.tag.remove";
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
