/*
 * A reference to a metadata namespace identified only by its name, resolved through
 * "asset.doc.namespace.describe" into a MetadataNamespace. Both the name ":" and a null name
 * denote the global namespace, which changes idToString and the asset query. The name is all the
 * state that is persisted or transferred: save writes it as a namespace element that the
 * XmlElement constructor and the registered persistent factory read back, and transferableState
 * puts it in slot 0 for the transferable factory. Usage, destroy and existence checks each send a
 * single message to the caller's handler.
 */
package arc.mf.model.asset.document;

import arc.mf.client.transferable.TransferableObject;
import arc.mf.client.transferable.TransferableObjectFactory;
import arc.mf.client.transferable.TransferableObjectRegistry;
import arc.mf.client.transferable.TransferableState;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.QueryableSetOfAssets;
import arc.mf.model.asset.document.messages.CheckNamespaceExistance;
import arc.mf.model.asset.document.messages.DestroyNamespace;
import arc.mf.model.asset.document.messages.GetNamespaceUsageStatistics;
import arc.mf.object.ObjectMessageResponse;
import arc.mf.object.ObjectRef;
import arc.mf.object.persistent.PersistentErrorLog;
import arc.mf.object.persistent.PersistentObjectFactory;
import arc.mf.object.persistent.PersistentObjectRegistry;

public class MetadataNamespaceRef extends ObjectRef<MetadataNamespace>
		implements
			QueryableSetOfAssets,
			TransferableObject {

	public static final String PERSISTENT_TYPE = "asset.document.namespace";
	public static final String TRANSFER_TYPE = "arc:document:namespace";

	/**
	 * isGlobalNamespace treats this value and a null name as the same namespace.
	 */
	public static final String GLOBAL_NAMESPACE_NAME = ":";
	public static final String OBJECT_TYPE = "Metadata Namespace";

	private String _name;

	private TransferableState _ts;

	/**
	 * A reference built with no arguments points at the global namespace.
	 */
	public MetadataNamespaceRef() {
		this(GLOBAL_NAMESPACE_NAME);
	}

	public MetadataNamespaceRef(String name) {
		_name = name;
	}

	/**
	 * A global MetadataNamespace has a null name, so the reference gets a null name, which
	 * isGlobalNamespace also accepts.
	 */
	public MetadataNamespaceRef(MetadataNamespace ns) {
		super(ns);
		_name = ns.name();
	}

	public MetadataNamespaceRef(XmlElement xe) {
		_name = xe.value("namespace");
	}

	@Override
	public String persistentObjectType() {
		return PERSISTENT_TYPE;
	}

	public String name() {
		return _name;
	}

	public boolean isGlobalNamespace() {
		if (_name == null) {
			return true;
		}
		return _name.equals(GLOBAL_NAMESPACE_NAME);
	}

	@Override
	protected void resolveServiceArgs(XmlStringWriter w) {

		w.add("namespace", name());
	}

	@Override
	protected MetadataNamespace instantiate(XmlElement xe) throws Throwable {

		// The describe reply nests the namespace under a namespace element, from which
		// MetadataNamespace reads its name attribute.
		return new MetadataNamespace(xe.element("namespace"));
	}

	@Override
	protected String resolveServiceName() {

		return "asset.doc.namespace.describe";
	}

	@Override
	public String idToString() {
		// A null name is shown as ":", so the id is never null.
		String name = name();
		if (name == null) {
			return GLOBAL_NAMESPACE_NAME;
		}
		return name;
	}

	@Override
	public String referentTypeName() {
		return OBJECT_TYPE;
	}

	public void usageStatistics(
			ObjectMessageResponse<NamespaceUsageStatistics> rh) {
		new GetNamespaceUsageStatistics(this).send(rh);
	}

	public void destroy(ObjectMessageResponse<MetadataNamespaceRef> rh) {
		new DestroyNamespace(this).send(rh);
	}

	public static void exists(String namespace,
			ObjectMessageResponse<Boolean> rh) {
		new CheckNamespaceExistance(namespace).send(rh);
	}

	/**
	 * Name "ns" gives "xpath(ns:*) has value" and the global namespace gives "xpath(:*) has
	 * value"; the deep flag is ignored.
	 */
	public String setOfAssetsQuery(boolean deep) {
		if (isGlobalNamespace()) {
			return "xpath(:*) has value";
		}
		return "xpath(" + name() + ":*) has value";
	}

	public void save(XmlWriter w) {
		w.add("namespace", _name);
	}

	public static void declarePersistent() {
		PersistentObjectRegistry.declare(PERSISTENT_TYPE,
				new PersistentObjectFactory() {

					public MetadataNamespaceRef create(XmlElement xe,
							Object ctx, PersistentErrorLog log)
							throws Throwable {
						return new MetadataNamespaceRef(xe);
					}
				});
	}

	public static void declareTransferable() {

		TransferableObjectRegistry.declare(TRANSFER_TYPE,
				new TransferableObjectFactory() {

					public TransferableObject create(TransferableState s) {
						return new MetadataNamespaceRef(s.stringValue(0));
					}
				});
	}

	public String transferableObjectType() {

		return TRANSFER_TYPE;
	}

	/**
	 * Built on the first call and cached; slot 0 holds the name exactly as stored.
	 */
	public TransferableState transferableState() {
		if (_ts == null) {
			_ts = new TransferableState(transferableObjectType());
			_ts.set(0, _name);
		}
		return _ts;
	}
}
