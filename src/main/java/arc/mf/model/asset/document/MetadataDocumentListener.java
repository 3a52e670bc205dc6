package arc.mf.model.asset.document;

/**
 * Told of changes to a document type's properties or definition.
 */
public interface MetadataDocumentListener {

	void changeInProperties(MetadataDocument d);

	void changeInDefinition(MetadataDocument d);
}
