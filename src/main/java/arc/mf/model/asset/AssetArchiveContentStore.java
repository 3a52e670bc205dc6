package arc.mf.model.asset;

import arc.mf.client.xml.XmlElement;

/**
 * Content held as an entry of another asset's archive.
 */
public class AssetArchiveContentStore {

	private AssetRef _a;
	private String _path;

	public AssetArchiveContentStore(XmlElement xe) throws Throwable {
		_a = new AssetRef(xe.longValue("asset"));
		_path = xe.value("path");
	}

	public AssetRef asset() {
		return _a;
	}

	public String path() {
		return _path;
	}
}
