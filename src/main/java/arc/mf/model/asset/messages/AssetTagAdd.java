/*
 * Tags an asset with a dictionary term through asset.tag.add. The tag element carries the term as
 * its value and the dictionary as an attribute, followed by a free-text description. The call runs
 * on the asset's route and returns true.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.dictionary.TermRef;
import arc.mf.object.ObjectMessage;

/**
 * Tags an asset with a dictionary term.
 */
public class AssetTagAdd extends ObjectMessage<Boolean> {

	private AssetRef _a;
	private TermRef _tag;
	private String _description;

	public AssetTagAdd(AssetRef a, TermRef tag, String description) {
		_a = a;
		_tag = tag;
		_description = description;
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
		// A term x from dictionary d is written as a tag element with dictionary=d and value x.
		w.add("tag", new String[] { "dictionary", _tag.dictionary() }, _tag.term());
		// The description is passed exactly as the caller gave it.
		w.add("description", _description);
	}

	@Override
	protected String messageServiceName() {
		return "asset.tag.add";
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
