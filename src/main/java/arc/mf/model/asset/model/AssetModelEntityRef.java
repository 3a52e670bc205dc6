/*
 * Names an entity by a model reference and an unqualified type. As an ObjectRef it resolves by
 * calling asset.model.describe with the qualified name in template format, then builds the entity
 * from the reply's entity element under this reference's model.
 */
package arc.mf.model.asset.model;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.object.ObjectRef;

public class AssetModelEntityRef extends ObjectRef<AssetModelEntity> {

	private AssetModelRef _model;
	private String _type;

	public AssetModelEntityRef(AssetModelRef model, String type) {

		_model = model;
		_type = type;
		// Strips the prefix only when it is this model's own name, e.g. model "m" and type "m:t"
		// give "t", while "x:t" is kept as is; the cut is made at the first colon.
		if (type.startsWith(_model.name() + ":")) {
			// just in case the type has the qualified name
			int idx = type.indexOf(':');
			_type = type.substring(idx + 1);
		}
	}

	// this constructor handles qualified and unqualified types
	public AssetModelEntityRef(String qualifiedType) {

		int idx = qualifiedType.indexOf(':');

		// With no colon, the whole string serves as both the model name and the type; "m:t" splits
		// at the first colon into model "m" and type "t".
		if (idx == -1) {
			_model = new AssetModelRef(qualifiedType);
			_type = qualifiedType;
		} else {
			_model = new AssetModelRef(qualifiedType.substring(0, idx));
			_type = qualifiedType.substring(idx + 1);
		}

	}

	public AssetModelRef model() {

		return _model;
	}

	public String type() {

		return _type;
	}

	public String qualifiedType() {

		return model().name() + ":" + type();
	}

	@Override
	protected void resolveServiceArgs(XmlStringWriter w) {

		w.add("name", qualifiedType());
		w.add("format", "template");
	}

	@Override
	protected String resolveServiceName() {

		return "asset.model.describe";
	}

	@Override
	protected AssetModelEntity instantiate(XmlElement xe) throws Throwable {

		return new AssetModelEntity(_model, xe.element("entity"));
	}

	@Override
	public String referentTypeName() {

		return "Asset Model Entity";
	}

	@Override
	public String idToString() {

		return type();
	}

	@Override
	public String toString() {

		return type();
	}
}
