/*
 * Fetches how many assets use a document type. It sends the ref's path as the type argument and
 * wraps the reply in a DocumentUsageStatistics.
 */
package arc.mf.model.asset.document.messages;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.document.DocumentUsageStatistics;
import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.mf.object.ObjectMessage;

/**
 * Calls asset.doc.type.usage.
 */
public class GetDocumentUsageStatistics extends ObjectMessage<DocumentUsageStatistics> {

	private MetadataDocumentRef _r;

	public GetDocumentUsageStatistics(MetadataDocumentRef r) {
		_r = r;
	}

	@Override
	protected String messageServiceName() {
		return "asset.doc.type.usage";
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) {
		w.add("type", _r.path());
	}

	@Override
	protected DocumentUsageStatistics instantiate(XmlElement xe) throws Throwable {
		// DocumentUsageStatistics reads the count child and falls back to 0. A reply without a
		// count therefore gives inUse false and usageCount 0.
		return new DocumentUsageStatistics(xe);
	}

	@Override
	protected String objectTypeName() {
		return "Metadata Document";
	}

	@Override
	protected String idToString() {
		// The path both names the type sent and identifies this message.
		return _r.path();
	}
}
