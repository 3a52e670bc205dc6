/*
 * Sends one request to the asset.namespace.asset.meta.remove.all service, naming the namespace by
 * its path. Any reply becomes true, and the message is identified by the namespace's name.
 */
package arc.mf.model.asset.namespace.messages;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.object.ObjectMessage;

public class RemoveNamespaceAssetMetadata extends ObjectMessage<Boolean> {

	private NamespaceRef _ns;
	
	public RemoveNamespaceAssetMetadata(NamespaceRef ns) {
		_ns = ns;
	}
	
	@Override
	protected String idToString() {
		return _ns.name();
	}

	@Override
	protected Boolean instantiate(XmlElement xe) throws Throwable {
		// The reply element is never read, so a response with any content still yields true.
		return true;
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) {
		w.add("namespace", _ns.path());
	}

	@Override
	protected String messageServiceName() {
		return "asset.namespace.asset.meta.remove.all";
	}

	@Override
	protected String objectTypeName() {
		return "Collection";
	}

}
