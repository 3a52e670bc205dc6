/*
 * Names the server services for document namespace and document type operations and registers them
 * once with AccessControlledResourceCache, where their access can then be checked.
 */
package arc.mf.model.asset.document;

import arc.mf.model.authorization.AccessControlledResourceCache;
import arc.mf.model.service.ServiceRef;

public class MetadataServices {

	/**
	 * Guards declare so that repeated calls do not register the services again.
	 */
	private static boolean _init = false;

	// MetadataNamespace privileges
	public static final ServiceRef DOC_NAMESPACE_CREATE = new ServiceRef(
			"asset.doc.namespace.create");
	public static final ServiceRef DOC_NAMESPACE_DESTROY = new ServiceRef(
			"asset.doc.namespace.destroy");
	public static final ServiceRef DOC_NAMESPACE_UPDATE = new ServiceRef(
			"asset.doc.namespace.update");
	public static final ServiceRef DOC_NAMESPACE_EXISTS = new ServiceRef(
			"asset.doc.namespace.exists");
	public static final ServiceRef DOC_NAMESPACE_USAGE = new ServiceRef(
			"asset.doc.namespace.usage");

	// MetadataDocument privileges
	public static final ServiceRef DOC_TYPE_CREATE = new ServiceRef(
			"asset.doc.type.create");
	public static final ServiceRef DOC_TYPE_DESTROY = new ServiceRef(
			"asset.doc.type.destroy");
	public static final ServiceRef DOC_TYPE_UPDATE = new ServiceRef(
			"asset.doc.type.update");
	public static final ServiceRef DOC_TYPE_RENAME = new ServiceRef(
			"asset.doc.type.rename");
	public static final ServiceRef DOC_TYPE_EXISTS = new ServiceRef(
			"asset.doc.type.exists");
	public static final ServiceRef DOC_TYPE_USAGE = new ServiceRef(
			"asset.doc.type.usage");
	public static final ServiceRef DOC_TYPE_TAGS_SET = new ServiceRef(
			"asset.doc.type.tag.set");

	public static void declare() {
		if (_init) {
			return;
		}

		// All twelve service references above are declared in a single call.
		AccessControlledResourceCache.declare(DOC_NAMESPACE_CREATE,
				DOC_NAMESPACE_UPDATE, DOC_NAMESPACE_DESTROY,
				DOC_NAMESPACE_EXISTS, DOC_NAMESPACE_USAGE, DOC_TYPE_CREATE,
				DOC_TYPE_UPDATE, DOC_TYPE_RENAME, DOC_TYPE_DESTROY,
				DOC_TYPE_EXISTS, DOC_TYPE_USAGE, DOC_TYPE_TAGS_SET);

		// The flag is set only after the declaration returns, so a call that throws leaves the
		// next call free to try again.
		_init = true;
	}
}
