/*
 * Builds an asset.namespace.asset.meta.set request for one namespace from a list of metadata
 * entries. Each entry that carries values is written as an asset-meta element holding its inherit
 * and propagate flags. Inside that element, a child named by the entry's qualified type holds
 * copies of the value elements. The reply is ignored, and the message yields true.
 */
package arc.mf.model.asset.namespace.messages;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.namespace.metadata.NamespaceAssetMetadata;
import arc.mf.object.ObjectMessage;

import java.util.List;

public class SetNamespaceAssetMetadata extends ObjectMessage<Boolean> {

	private NamespaceRef _ns;
	private List<NamespaceAssetMetadata> _assetMetadata;
	private boolean _inheritAssetMeta;

	public SetNamespaceAssetMetadata(NamespaceRef ns, List<NamespaceAssetMetadata> assetMetadata) {
		_ns = ns;
		_assetMetadata = assetMetadata;
		_inheritAssetMeta = true;
	}

	@Override
	protected String idToString() {
		return _ns.name();
	}

	@Override
	protected Boolean instantiate(XmlElement xe) throws Throwable {
		return true;
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) {
		w.add("namespace", _ns.path());
		// The constructor sets this flag to true and nothing changes it, so every request asks for
		// inherited asset metadata.
		w.add("inherit-asset-meta", _inheritAssetMeta);
		for (NamespaceAssetMetadata am : _assetMetadata) {
			XmlElement mvalues = am.metadataValues();
			// Entries with no values, or whose values have no child elements, are left out of the
			// request entirely.
			if (mvalues != null && mvalues.hasElements()) {
				// The two pushes must be matched by the two pops below, or the following entries
				// would be nested inside this one.
				w.push("asset-meta", new String[] { "inherit", Boolean.toString(am.inherit()), "propagate",
						Boolean.toString(am.propagate()) });
				w.push(am.namespaceQualifiedType());
				for (XmlElement e : am.metadataValues().elements()) {
					w.add(e);
				}
				w.pop();
				w.pop();
			}
		}
	}

	@Override
	protected String messageServiceName() {
		return "asset.namespace.asset.meta.set";
	}

	@Override
	protected String objectTypeName() {
		return "Collection";
	}

}
