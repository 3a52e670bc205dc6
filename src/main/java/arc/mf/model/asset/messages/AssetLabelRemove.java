/*
 * Detaches one label from an asset through asset.label.remove. It sends the same id and label-name
 * pair that AssetLabelAdd sends, runs on the asset's route, and returns true without reading the
 * reply.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.label.AssetLabelTypeRef;
import arc.mf.object.ObjectMessage;

/**
 * Removes a label from an asset.
 */
public class AssetLabelRemove extends ObjectMessage<Boolean> {

	private AssetRef _a;
	private AssetLabelTypeRef _label;

	public AssetLabelRemove(AssetRef a, AssetLabelTypeRef label) {
		_a = a;
		_label = label;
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
		// The label type is identified to the service by name only.
		w.add("label", _label.name());
	}

	@Override
	protected String messageServiceName() {
		return "asset.label.remove";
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
