/*
 * Builds the message that creates a namespace. The Namespace writes its own arguments, and the
 * result is a NamespaceRef to the same path.
 */
package arc.mf.model.asset.namespace.messages;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.object.ObjectMessage;

/**
 * Calls asset.namespace.create.
 */
public class CreateNamespace extends ObjectMessage<NamespaceRef> {

	private Namespace _ns;

	public CreateNamespace(Namespace ns) {
		_ns = ns;
	}

	@Override
	protected String idToString() {
		return _ns.path();
	}

	@Override
	protected NamespaceRef instantiate(XmlElement xe) throws Throwable {
		// Built from the local path; the reply is not read.
		return new NamespaceRef(_ns.path());
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) {
		_ns.createServiceArgs(w);
	}

	@Override
	protected String messageServiceName() {
		return "asset.namespace.create";
	}

	@Override
	protected String objectTypeName() {
		return "Collection";
	}

}
