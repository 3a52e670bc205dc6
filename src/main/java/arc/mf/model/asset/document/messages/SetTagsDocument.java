/*
 * Replaces the tags of a document type with the given list. It sends the type path followed by one
 * tag argument per entry, and returns the ref it was given.
 */
package arc.mf.model.asset.document.messages;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.mf.object.ObjectMessage;

import java.util.List;

/**
 * Calls asset.doc.type.tag.set.
 */
public class SetTagsDocument extends ObjectMessage<MetadataDocumentRef> {

	private MetadataDocumentRef _r;
	private List<String> _tags;

	public SetTagsDocument(MetadataDocumentRef r, List<String> tags) {
		_r = r;
		_tags = tags;
	}

	@Override
	protected String messageServiceName() {
		return "asset.doc.type.tag.set";
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) {
		w.add("type", _r.path());
		// Tags are sent in list order, one argument each, with duplicates kept as given. An empty
		// list sends only the type, as RemoveAllTagsDocument does.
		for (String t : _tags) {
			w.add("tag", t);
		}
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
