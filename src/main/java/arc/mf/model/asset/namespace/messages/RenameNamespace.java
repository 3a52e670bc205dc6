/*
 * Builds the message that renames a namespace, sending its current path as namespace and the new
 * value as name. Any reply yields true.
 */
package arc.mf.model.asset.namespace.messages;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.object.ObjectMessage;

/**
 * Calls asset.namespace.rename.
 */
public class RenameNamespace extends ObjectMessage<Boolean> {

	private Namespace _ns;
	private String _to;

	public RenameNamespace(Namespace ns, String to) {
		_ns = ns;
		_to = to;
	}

	@Override
	protected String idToString() {
		return _ns.path();
	}

	@Override
	protected Boolean instantiate(XmlElement xe) throws Throwable {
		return true;
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) {
		w.add("namespace", _ns.path());
		// Sent as given; nothing here checks whether it is a bare name or a path.
		w.add("name", _to);
	}

	@Override
	protected String messageServiceName() {
		return "asset.namespace.rename";
	}

	@Override
	protected String objectTypeName() {
		return "Collection";
	}

}
