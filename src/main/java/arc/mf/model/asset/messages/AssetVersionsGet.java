/*
 * Fetches the versions of an asset through asset.versions, sending only the asset's id on the
 * asset's route. Each version element of the reply is turned into an AssetVersion.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.client.util.Transformer;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.AssetVersion;
import arc.mf.object.ObjectMessage;

import java.util.List;

/**
 * Lists the versions of an asset.
 */
public class AssetVersionsGet extends ObjectMessage<List<AssetVersion>> {

	private AssetRef _a;

	public AssetVersionsGet(AssetRef a) {
		_a = a;
	}

	@Override
	protected String idToString() {
		return _a.idToString();
	}

	@Override
	protected List<AssetVersion> instantiate(XmlElement xe) throws Throwable {
		// Every version child of the reply is handed to the AssetVersion constructor through a
		// Transformer.
		return xe.elements("version", new Transformer<XmlElement, AssetVersion>() {
			@Override
			protected AssetVersion doTransform(XmlElement ve) throws Throwable {
				return new AssetVersion(ve);
			}
		});
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) {
		w.add("id", _a.id());
	}

	@Override
	protected String messageServiceName() {
		return "asset.versions";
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
