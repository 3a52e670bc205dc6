/*
 * Attaches licences to an asset through asset.licence.add, with each licence given as the ref of a
 * licence asset. The target's id is written first, then one licence argument per ref in list
 * order. The call uses the target's route and returns true whatever the reply holds.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.AssetRef;
import arc.mf.object.ObjectMessage;

import java.util.List;

/**
 * Adds licences, given as licence assets, to an asset.
 */
public class AssetLicenceAdd extends ObjectMessage<Boolean> {

	private AssetRef _a;
	private List<AssetRef> _licences;

	public AssetLicenceAdd(AssetRef a, List<AssetRef> licences) {
		_a = a;
		_licences = licences;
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
		for (AssetRef l : _licences) {
			// With licences 12 and 30 this writes licence=12 and then licence=30; an empty list
			// sends only the id.
			w.add("licence", l.id());
		}
	}

	@Override
	protected String messageServiceName() {
		return "asset.licence.add";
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
