/*
 * Works out a user's access to a metadata document within one namespace and caches the answer on
 * the MetadataDocumentRef. Without the privilege to run the check, all three answers are set to
 * UNKNOWN; an answer already stored comes back as a completed future; otherwise the check service
 * is called, and its transform stores and returns the result.
 */
package arc.mf.model.asset.document;

import arc.mf.client.Output;
import arc.mf.client.future.CompletedFuture;
import arc.mf.client.future.Future;
import arc.mf.client.util.Fuzzy;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.namespace.NamespaceServices;
import arc.mf.model.authorization.AccessControlledResourceCache;
import arc.mf.model.service.ServiceTransform;

import java.util.List;

public class NamespaceDocumentAuthorizationCheck
		implements
			DocumentAuthorizationCheck {

	private NamespaceRef _ns;

	public NamespaceDocumentAuthorizationCheck(NamespaceRef ns) {
		_ns = ns;
	}

	@Override
	public Future<NamespaceDocumentAccess> metadataAccess(
			final MetadataDocumentRef mdr) throws Throwable {

		// Storing an all-UNKNOWN answer here makes the test below return it at once, so no service
		// call is made.
		if (!AccessControlledResourceCache
				.haveAccess(NamespaceServices.NAMESPACE_METADATA_ACL_CHECK)) {
			// User doesn't have privilege
			mdr.setMetadataAcl(new NamespaceDocumentAccess(_ns, Fuzzy.UNKNOWN,
					Fuzzy.UNKNOWN, Fuzzy.UNKNOWN));
		}

		if (mdr.resolvedMetadataAcl()) {
			return new CompletedFuture<NamespaceDocumentAccess>(mdr.metadataAcl());
		}

		XmlStringWriter w = new XmlStringWriter();
		w.add("namespace", _ns.path());
		w.add("type", mdr.qualifiedName());

		// The in-progress mark is set before the call and cleared when the transform stores the
		// result.
		mdr.setResolvingMetadataAcl();
		return NamespaceServices.NAMESPACE_METADATA_ACL_CHECK.call(
				w.document(), new ServiceTransform<NamespaceDocumentAccess>() {

					@Override
					public NamespaceDocumentAccess transform(XmlElement xe,
							List<Output> outputs) throws Throwable {

						// A missing element in the reply reads as UNKNOWN.
						Fuzzy access = xe.fuzzyValue("access", Fuzzy.UNKNOWN);
						Fuzzy create = xe.fuzzyValue("create", Fuzzy.UNKNOWN);
						Fuzzy modify = xe.fuzzyValue("modify", Fuzzy.UNKNOWN);

						NamespaceDocumentAccess nda = new NamespaceDocumentAccess(
								_ns, access, create, modify);

						mdr.setMetadataAcl(nda);

						return nda;
					}
				});
	}
}
