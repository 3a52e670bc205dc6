/*
 * Removes one relationship of a given type, from one asset to one other, through
 * asset.relationship.remove. It writes a single to element with a relationship attribute, uses the
 * source asset's route and returns true. AssetCanUnrelate sends the same arguments to ask first.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.relationship.RelationshipTypeRef;
import arc.mf.object.ObjectMessage;

/**
 * Removes an asset's relationship to another.
 */
public class AssetUnrelate extends ObjectMessage<Boolean> {

	private AssetRef _a;
	private RelationshipTypeRef _type;
	private AssetRef _to;

	public AssetUnrelate(AssetRef a, RelationshipTypeRef type, AssetRef to) {
		_a = a;
		_type = type;
		_to = to;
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
		// There is a single target here, unlike the list that AssetRelate takes.
		w.add("to", new String[] { "relationship", _type.name() }, _to.id());
	}

	@Override
	protected String messageServiceName() {
		return "asset.relationship.remove";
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
