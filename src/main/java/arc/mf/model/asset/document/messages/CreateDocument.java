/*
 * Creates a document type. The MetadataDocument writes its own creation arguments, and the result
 * is a ref built from its namespace-qualified name.
 */
package arc.mf.model.asset.document.messages;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.document.MetadataDocument;
import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.mf.object.ObjectMessage;

/**
 * Calls asset.doc.type.create.
 */
public class CreateDocument extends ObjectMessage<MetadataDocumentRef> {

	private MetadataDocument _d;

	public CreateDocument(MetadataDocument d) {
		_d = d;
	}

	@Override
	protected String messageServiceName() {
		return "asset.doc.type.create";
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) {
		// The document, not this message, decides which arguments are sent.
		_d.createServiceArgs(w);
	}

	@Override
	protected MetadataDocumentRef instantiate(XmlElement xe) throws Throwable {
		// The reply is not read: the ref comes from the local document, so it names the type as
		// the client sent it.
		return new MetadataDocumentRef(_d.namespaceQualifiedTypeName());
	}

	@Override
	protected String objectTypeName() {
		return "Metadata Document";
	}

	@Override
	protected String idToString() {
		// Uses the same qualified name as the result ref.
		return _d.namespaceQualifiedTypeName();
	}
}
