/*
 * Reads the tags of a document type. It describes the type named by the ref's path and collects
 * the tag values under the type element of the reply into a list of strings.
 */
package arc.mf.model.asset.document.messages;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.mf.object.ObjectMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls asset.doc.type.describe.
 */
public class GetTagsDocument extends ObjectMessage<List<String>> {

	private MetadataDocumentRef _r;

	public GetTagsDocument(MetadataDocumentRef r) {
		_r = r;
	}

	@Override
	protected String messageServiceName() {
		return "asset.doc.type.describe";
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) {
		// The string pair puts must-exist set to true on the type argument.
		w.add("type", new String[] { "must-exist", "true" }, _r.path());
	}

	@Override
	protected List<String> instantiate(XmlElement xe) throws Throwable {
		List<String> tags = xe.values("type/tag");
		// When there are no tag values the result is an empty list rather than null, so callers
		// can iterate without a check.
		return tags == null ? new ArrayList<String>() : tags;
	}

	@Override
	protected String objectTypeName() {
		return "Metadata Document";
	}

	@Override
	protected String idToString() {
		return _r.path();
	}
}
