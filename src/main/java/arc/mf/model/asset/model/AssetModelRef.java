/*
 * Refers to an asset model by its name and resolves it by calling asset.model.describe in template
 * format. The name also serves as the id text and as the toString value, so a ref can be shown and
 * identified without being resolved.
 */
package arc.mf.model.asset.model;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.object.ObjectRef;

/**
 * A reference to an asset model, addressed by its name.
 */
public class AssetModelRef extends ObjectRef<AssetModel> {

	private String _name;

	public AssetModelRef(String name) {

		_name = name;
	}

	/**
	 * Already resolved: the model's name must be set.
	 */
	public AssetModelRef(AssetModel m) {

		super(m);
		// The name is copied from the model, so a ref built this way has a name even though it was
		// never looked up.
		_name = m.name();
	}

	public String name() {

		return _name;
	}

	@Override
	protected void resolveServiceArgs(XmlStringWriter w) {

		w.add("name", _name);
		// Asks for the template format of the model.
		w.add("format", "template");
	}

	@Override
	protected String resolveServiceName() {

		return "asset.model.describe";
	}

	@Override
	protected AssetModel instantiate(XmlElement xe) throws Throwable {

		XmlElement me = xe.element("model");
		// A reply without a model element means no model has this name, and the error text says
		// which name was looked up.
		if (me == null) {
			throw new Exception("No asset model " + _name);
		}
		return new AssetModel(me);
	}

	@Override
	public String referentTypeName() {

		return "Asset Model";
	}

	@Override
	public String idToString() {

		return _name;
	}

	@Override
	public String toString() {

		return _name;
	}
}
