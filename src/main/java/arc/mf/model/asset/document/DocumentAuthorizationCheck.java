/*
 * Asynchronously yields the namespace access allowed for a metadata document reference.
 */
package arc.mf.model.asset.document;

import arc.mf.client.future.Future;

public interface DocumentAuthorizationCheck {

	Future<NamespaceDocumentAccess> metadataAccess(MetadataDocumentRef ref)
			throws Throwable;

}
