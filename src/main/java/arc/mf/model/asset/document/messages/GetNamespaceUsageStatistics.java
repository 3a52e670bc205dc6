/*
 * Fetches usage figures for a metadata namespace. It sends the ref's name as the namespace
 * argument and hands the whole reply to NamespaceUsageStatistics to read.
 */
package arc.mf.model.asset.document.messages;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.document.MetadataNamespaceRef;
import arc.mf.model.asset.document.NamespaceUsageStatistics;
import arc.mf.object.ObjectMessage;

/**
 * Calls asset.doc.namespace.usage.
 */
public class GetNamespaceUsageStatistics extends ObjectMessage<NamespaceUsageStatistics> {

	private MetadataNamespaceRef _r;

	public GetNamespaceUsageStatistics(MetadataNamespaceRef r) {
		_r = r;
	}

	@Override
	protected String messageServiceName() {
		return "asset.doc.namespace.usage";
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) {
		w.add("namespace", _r.name());
	}

	@Override
	protected NamespaceUsageStatistics instantiate(XmlElement xe) throws Throwable {
		// The whole reply element is passed on; this message reads nothing from it itself.
		return new NamespaceUsageStatistics(xe);
	}

	@Override
	protected String objectTypeName() {
		return "Metadata Namespace";
	}

	@Override
	protected String idToString() {
		// The name both names the namespace sent and identifies this message.
		return _r.name();
	}
}
