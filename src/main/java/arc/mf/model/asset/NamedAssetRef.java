package arc.mf.model.asset;

import arc.mf.model.asset.model.AssetModelEntityRef;

/**
 * A named asset reference. Simplifies titling objects in user interfaces.
 * 
 */
public class NamedAssetRef extends AssetRef {

	private String _name;

	private AssetModelEntityRef _model;
	
	/**
	 * Constructs a reference to the identified asset.
	 * 
	 * @param id
	 *            The asset identifier.
	 */
	public NamedAssetRef(long id, String name) {
		// The name is used only for titling. The model stays null with this constructor.
		super(id);
		_name = name;
	}
	
	public NamedAssetRef(long id, String name, AssetModelEntityRef model) {
		super(id);
		_name = name;
		_model = model;
	}
	
	public String name() {
		return _name;
	}
	
	public AssetModelEntityRef model() {
		return _model;
	}
}
