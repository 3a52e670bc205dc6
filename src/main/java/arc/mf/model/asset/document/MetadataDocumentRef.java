/*
 * A lazily resolved reference to a metadata document type, identified by an optional namespace and
 * a name. Its ObjectRef hooks build an "asset.doc.type.describe" request from the path, must-exist
 * flag and languages, and instantiate turns the reply into a MetadataDocument, merging any
 * template set beforehand. Usage, destroy, rename, tag and existence operations each send one
 * message object to a caller-supplied handler. The namespace and name pair is what save writes and
 * the XmlElement constructor reads back, while the transferable state carries the joined path. The
 * reference also caches the document access result that NamespaceDocumentAuthorizationCheck fills
 * in.
 */
package arc.mf.model.asset.document;

import arc.mf.client.transferable.TransferableObject;
import arc.mf.client.transferable.TransferableObjectFactory;
import arc.mf.client.transferable.TransferableObjectRegistry;
import arc.mf.client.transferable.TransferableState;
import arc.mf.client.util.CollectionUtil;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.QueryableSetOfAssets;
import arc.mf.model.asset.document.messages.CheckDocumentExistance;
import arc.mf.model.asset.document.messages.DestroyDocument;
import arc.mf.model.asset.document.messages.GetDocumentUsageStatistics;
import arc.mf.model.asset.document.messages.GetTagsDocument;
import arc.mf.model.asset.document.messages.RemoveAllTagsDocument;
import arc.mf.model.asset.document.messages.RenameDocument;
import arc.mf.model.asset.document.messages.SetTagsDocument;
import arc.mf.object.ObjectMessageResponse;
import arc.mf.object.ObjectRef;
import arc.mf.object.persistent.PersistentErrorLog;
import arc.mf.object.persistent.PersistentObject;
import arc.mf.object.persistent.PersistentObjectFactory;
import arc.mf.object.persistent.PersistentObjectRegistry;

import java.util.List;

public class MetadataDocumentRef extends ObjectRef<MetadataDocument>
		implements
			QueryableSetOfAssets,
			TransferableObject {

	public static final String PERSISTENT_TYPE = "asset.document.type";
	public static final String TRANSFER_TYPE = "arc:document";

	/**
	 * Null means the document has no namespace prefix; qualifiedName, path and save all treat it
	 * that way.
	 */
	private String _namespace;
	private String _name;
	/**
	 * Sent as the must-exist attribute of the describe request; every constructor starts it at
	 * true.
	 */
	private boolean _mustExist;

	private TransferableState _ts;
	/**
	 * Merged into the resolved document by instantiate, so it must be set before resolution to
	 * have any effect.
	 */
	private XmlElement _template;
	/**
	 * Only the two-argument constructor sets this; each entry becomes one language element of the
	 * describe request.
	 */
	private List<String> _languages;

	public MetadataDocumentRef(String typeName) {
		super();
		// The combined type name is split into namespace and name by the MetadataDocument helpers.
		_namespace = MetadataDocument.namespacePart(typeName);
		_name = MetadataDocument.namePart(typeName);
		_mustExist = true;
	}

	public MetadataDocumentRef(String typeName, List<String> languages) {
		super();
		_namespace = MetadataDocument.namespacePart(typeName);
		_name = MetadataDocument.namePart(typeName);
		_mustExist = true;
		_languages = languages;
	}

	public MetadataDocumentRef(MetadataDocument doc) {
		super(doc);
		// A null or global namespace is stored as null, so path() yields the bare type name rather
		// than a prefixed one.
		_namespace = doc.namespace() == null || doc.namespace().isGlobalNamespace() ? null : doc.namespace().name();
		_name = doc.type();
		_mustExist = true;
	}

	/**
	 * Counterpart of save: reads back the namespace and name elements it writes.
	 */
	public MetadataDocumentRef(XmlElement xe) {
		_namespace = xe.value("namespace");
		_name = xe.value("name");
		_mustExist = true;
	}

	public void setMustExist(boolean mustExist) {
		_mustExist = mustExist;
	}

	@Override
	public String persistentObjectType() {
		return PERSISTENT_TYPE;
	}

	/**
	 * For example namespace "ns" and name "doc" give "ns:doc", while a null namespace gives just
	 * "doc"; path() builds the same string.
	 */
	public String qualifiedName() {
		if (_namespace == null) {
			return _name;
		}
		return _namespace + ":" + _name;
	}

	public void setTemplat(XmlElement template) {
		this._template = template;
	}

	public XmlElement template() {
		return _template;
	}

	public String namespace() {
		return _namespace;
	}

	public String name() {
		return _name;
	}

	public String path() {
		if (namespace() == null) {
			return name();
		}
		return namespace() + ":" + name();
	}

	@Override
	protected void resolveServiceArgs(XmlStringWriter w) {

		// The type element's text is the path and its must-exist attribute is "true" or "false"
		// from the flag.
		w.add("type", new String[]{"must-exist",
				Boolean.toString(_mustExist)}, path());
		if (_languages != null) {
			for (String l : _languages) {
				w.add("language", l);
			}
		}

	}

	@Override
	protected MetadataDocument instantiate(XmlElement xe) throws Throwable {

		// With no type element in the reply, an empty MetadataDocument is built from this
		// reference's own namespace and name instead.
		XmlElement te = xe.element("type");
		if (te == null) {
			return new MetadataDocument(
					new MetadataNamespaceRef(namespace()), name());
		}

		MetadataDocument md = new MetadataDocument(te);

		// The template is only merged into documents built from a described type, not into the
		// empty fallback above.
		if (_template != null) {
			md.mergeTemplate(_template);
		}

		return md;
	}

	@Override
	protected String resolveServiceName() {
		return "asset.doc.type.describe";
	}

	@Override
	public String idToString() {
		return path();
	}

	@Override
	public String referentTypeName() {
		return "Metadata Document";
	}

	public void usageStatistics(
			ObjectMessageResponse<DocumentUsageStatistics> rh) {
		new GetDocumentUsageStatistics(this).send(rh);
	}

	public void destroy(ObjectMessageResponse<MetadataDocumentRef> rh) {
		new DestroyDocument(this).send(rh);
	}

	@Override
	public String setOfAssetsQuery(boolean deep) {
		// For "ns:doc" this gives the query "xpath(ns:doc) has value"; the deep flag has no effect
		// here.
		return "xpath(" + path() + ") has value";
	}

	/**
	 * Static, so existence can be checked from a name alone without building a reference.
	 */
	public static void exists(String name,
			ObjectMessageResponse<Boolean> rh) {
		new CheckDocumentExistance(name).send(rh);
	}

	public void rename(String newPath,
			ObjectMessageResponse<MetadataDocumentRef> rh) {
		new RenameDocument(this, newPath).send(rh);
	}

	public void getTags(ObjectMessageResponse<List<String>> rh) {
		new GetTagsDocument(this).send(rh);
	}

	/**
	 * Pass null or empty list to remove all tags. Else, those tags will be set.
	 */
	public void setTags(List<String> tags,
			ObjectMessageResponse<MetadataDocumentRef> rh) {
		if (CollectionUtil.isEmpty(tags)) {
			new RemoveAllTagsDocument(this).send(rh);
		} else {
			new SetTagsDocument(this, tags).send(rh);
		}
	}

	/**
	 * Static form of path(): getPath(null, "doc") is "doc" and getPath("ns", "doc") is "ns:doc".
	 */
	public static String getPath(String namespace, String document) {
		String path = document;
		if (namespace != null) {
			path = namespace + ":" + path;
		}
		return path;
	}

	@Override
	public void save(XmlWriter w) {
		// The namespace element is left out when null, so a reloaded reference again has no
		// namespace.
		if (_namespace != null) {
			w.add("namespace", _namespace);
		}
		w.add("name", _name);
	}

	/**
	 * Registers a factory so saved state tagged with PERSISTENT_TYPE is rebuilt through the
	 * XmlElement constructor.
	 */
	public static void declarePersistent() {
		PersistentObjectRegistry.declare(PERSISTENT_TYPE,
				new PersistentObjectFactory() {

					public PersistentObject create(XmlElement xe, Object ctx,
							PersistentErrorLog log) throws Throwable {
						return new MetadataDocumentRef(xe);
					}
				});
	}

	public static void declareTransferable() {

		TransferableObjectRegistry.declare(TRANSFER_TYPE,
				new TransferableObjectFactory() {

					// Builds the reference from slot 0 of the state, which transferableState fills
					// with the qualified name.
					public TransferableObject create(TransferableState s) {
						return new MetadataDocumentRef(s.stringValue(0));
					}
				});

	}

	public String transferableObjectType() {

		return TRANSFER_TYPE;
	}

	/**
	 * Built on the first call and reused afterwards; only the path goes into the state, so
	 * languages, template and must-exist are not carried across a transfer.
	 */
	public TransferableState transferableState() {
		if (_ts == null) {
			_ts = new TransferableState(transferableObjectType());
			_ts.set(0, path());
		}
		return _ts;
	}

	/**
	 * setResolvingMetadataAcl marks a lookup as in progress, and setMetadataAcl stores its result
	 * and clears that mark.
	 */
	private boolean _resolvingDocumentAccess = false;
	private NamespaceDocumentAccess _documentAccess = null;

	/**
	 * True once a non-null access result has been stored.
	 */
	public boolean resolvedMetadataAcl() {
		return _documentAccess != null;
	}

	public NamespaceDocumentAccess metadataAcl() {
		return _documentAccess;
	}

	/**
	 * Passing null returns the reference to neither resolved nor resolving.
	 */
	public void setMetadataAcl(NamespaceDocumentAccess a) {
		_documentAccess = a;
		_resolvingDocumentAccess = false;
	}

	public boolean resolvingMetadataAcl() {
		return _resolvingDocumentAccess;
	}

	public void setResolvingMetadataAcl() {
		_resolvingDocumentAccess = true;
	}
}
