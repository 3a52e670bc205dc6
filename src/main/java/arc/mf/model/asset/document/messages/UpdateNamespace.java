/*
 * Updates a metadata namespace. The MetadataNamespace writes its own update arguments, and the
 * result is a ref built from its name.
 */
package arc.mf.model.asset.document.messages;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.document.MetadataNamespace;
import arc.mf.model.asset.document.MetadataNamespaceRef;
import arc.mf.object.ObjectMessage;

/**
 * Calls asset.doc.namespace.update.
 */
public class UpdateNamespace extends ObjectMessage<MetadataNamespaceRef> {

	private MetadataNamespace _ns;

	public UpdateNamespace(MetadataNamespace ns) {
		_ns = ns;
	}

	@Override
	protected String messageServiceName() {
		return "asset.doc.namespace.update";
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) {
		// The namespace, not this message, decides which arguments are sent.
		_ns.updateServiceArgs(w);
	}

	@Override
	protected MetadataNamespaceRef instantiate(XmlElement xe) throws Throwable {
		// The reply is not read: the ref comes from the local namespace's name.
		return new MetadataNamespaceRef(_ns.name());
	}

	@Override
	protected String objectTypeName() {
		return "Metadata Namespace";
	}

	@Override
	protected String idToString() {
		// Uses the same name as the result ref.
		return _ns.name();
	}
}
