/*
 * Renames a document type from the ref's path to a new path. The result is a ref to the new path.
 */
package arc.mf.model.asset.document.messages;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.mf.object.ObjectMessage;

/**
 * Calls asset.doc.type.rename.
 */
public class RenameDocument extends ObjectMessage<MetadataDocumentRef> {

	private MetadataDocumentRef _r;
	private String _newPath;

	public RenameDocument(MetadataDocumentRef r, String newPath) {
		_r = r;
		_newPath = newPath;
	}

	@Override
	protected String messageServiceName() {
		return "asset.doc.type.rename";
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) {
		// Both the old and the new path are needed: type picks the document, new-type gives its
		// name afterwards.
		w.add("type", _r.path());
		w.add("new-type", _newPath);
	}

	@Override
	protected MetadataDocumentRef instantiate(XmlElement xe) throws Throwable {
		// The result names the new path, while idToString keeps the old one. For example, renaming
		// a:x to a:y returns a ref to a:y, and the message is identified as a:x.
		return new MetadataDocumentRef(_newPath);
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
