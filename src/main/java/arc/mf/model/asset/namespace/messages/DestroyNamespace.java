/*
 * Builds the message that destroys the namespace at the given path, sending only that path. Any
 * reply counts as success and is returned as true.
 */
package arc.mf.model.asset.namespace.messages;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.object.ObjectMessage;

/**
 * Calls asset.namespace.destroy.
 */
public class DestroyNamespace extends ObjectMessage<Boolean> {

	private Namespace _ns;

	public DestroyNamespace(Namespace ns) {
		_ns = ns;
	}

	@Override
	protected String idToString() {
		return _ns.path();
	}

	@Override
	protected Boolean instantiate(XmlElement xe) throws Throwable {
		// Nothing in the reply is read; a returned reply alone yields true.
		return true;
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) {
		w.add("namespace", _ns.path());
	}

	@Override
	protected String messageServiceName() {
		return "asset.namespace.destroy";
	}

	@Override
	protected String objectTypeName() {
		return "Collection";
	}

}
