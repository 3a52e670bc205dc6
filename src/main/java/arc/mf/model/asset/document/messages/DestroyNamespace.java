/*
 * Destroys a metadata namespace named by the ref and gives back that same ref as its result.
 */
package arc.mf.model.asset.document.messages;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.document.MetadataNamespaceRef;
import arc.mf.object.ObjectMessage;

/**
 * Calls asset.doc.namespace.destroy.
 */
public class DestroyNamespace extends ObjectMessage<MetadataNamespaceRef> {

	private MetadataNamespaceRef _r;

	public DestroyNamespace(MetadataNamespaceRef r) {
		_r = r;
	}

	@Override
	protected String messageServiceName() {
		return "asset.doc.namespace.destroy";
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) {
		// The ref's name is the only argument sent.
		w.add("namespace", _r.name());
	}

	@Override
	protected MetadataNamespaceRef instantiate(XmlElement xe) throws Throwable {
		// The reply is not read; the caller gets back exactly the ref it asked to remove.
		return _r;
	}

	@Override
	protected String objectTypeName() {
		return "Metadata Namespace";
	}

	@Override
	protected String idToString() {
		return _r.name();
	}
}
