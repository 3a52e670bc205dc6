/*
 * Clears the tags of a document type and returns the ref it was given. It uses
 * asset.doc.type.tag.set, the same service SetTagsDocument calls.
 */
package arc.mf.model.asset.document.messages;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.mf.object.ObjectMessage;

/**
 * Calls asset.doc.type.tag.set.
 */
public class RemoveAllTagsDocument extends ObjectMessage<MetadataDocumentRef> {

	private MetadataDocumentRef _r;

	public RemoveAllTagsDocument(MetadataDocumentRef r) {
		_r = r;
	}

	@Override
	protected String messageServiceName() {
		return "asset.doc.type.tag.set";
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) {
		// No tag clears them all.
		w.add("type", _r.path());
	}

	@Override
	protected MetadataDocumentRef instantiate(XmlElement xe) throws Throwable {
		// The reply is not read.
		return _r;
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
