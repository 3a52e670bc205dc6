/*
 * A reference to the list of document types in one namespace, resolved by sending
 * "asset.doc.type.list" with the namespace name and wrapping the reply in a MetadataDocumentSet.
 */
package arc.mf.model.asset.document;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.object.ObjectRef;

public class MetadataDocumentSetRef extends ObjectRef<MetadataDocumentSet> {

	private MetadataNamespaceRef _namespace;

	public MetadataDocumentSetRef(MetadataNamespaceRef namespace) {
		_namespace = namespace;
	}

	public MetadataNamespaceRef namespace() {
		return _namespace;
	}

	@Override
	protected void resolveServiceArgs(XmlStringWriter w) {
		// The namespace reference must be non-null, since its name is read both here and for
		// idToString.
		w.add("namespace", namespace().name());
	}

	@Override
	protected MetadataDocumentSet instantiate(XmlElement xe) throws Throwable {

		return new MetadataDocumentSet(xe);
	}

	@Override
	protected String resolveServiceName() {
		return "asset.doc.type.list";
	}

	@Override
	public String idToString() {
		return namespace().name();
	}

	@Override
	public String referentTypeName() {
		return "MetadataDocumentSet";
	}
}
