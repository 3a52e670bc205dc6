/*
 * Turns each type value of the reply into a document ref, in reply order, and keeps them in one
 * list.
 */
package arc.mf.model.asset.document;

import arc.mf.client.xml.XmlElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The document types of one namespace, from the asset.doc.type.list reply.
 */
public class MetadataDocumentSet {

	private List<MetadataDocumentRef> _documents = new ArrayList<MetadataDocumentRef>();

	public MetadataDocumentSet(XmlElement reply) throws Throwable {
		List<String> types = reply.values("type");
		// When values gives null, the set stays empty instead of failing.
		if (types != null) {
			for (String t : types) {
				_documents.add(new MetadataDocumentRef(t));
			}
		}
	}

	/**
	 * Hands out the internal list itself, not a copy.
	 */
	public Collection<? extends MetadataDocumentRef> documents() {
		return _documents;
	}
}
