/*
 * Refers to a model-typed asset by id and version and resolves it with asset.get in template
 * format. Each resolve adds any template languages and an XSLT transform profile. The entity
 * definition given at construction is passed into every EntityAsset built from the reply. A
 * locking resolve asks for a transient lock with timeout 60, and the lock token is built from the
 * reply's route and numeric asset id. Every public constructor leaves name, namespace and
 * description null.
 */
package arc.mf.model.asset;

import arc.mf.client.ServerRoute;
import arc.mf.client.util.ListUtil;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.client.xml.XmlWriter;
import arc.mf.dtype.CiteableId;
import arc.mf.model.asset.impl.AssetLockToken;
import arc.mf.model.asset.model.AssetModelEntity;
import arc.mf.object.ObjectRef;
import arc.mf.object.lock.LockToken;

import java.util.List;

/**
 * A reference to an asset typed by a Model (M) asset type.
 * 
 */
public class EntityAssetRef extends ObjectRef<EntityAsset> {

	private CiteableId _cid;
	private long _id;
	private int _version;

	private String _name;
	private String _namespace;
	private String _description;

	private List<String> _languages;
	private String _xslt;

	private AssetModelEntity _entityDefnition;

	/**
	 * Defines a model asset.
	 * 
	 * @param id
	 *            the asset identifier
	 * @param me
	 *            the entity definition - mandatory
	 */
	public EntityAssetRef(long id, AssetModelEntity me, List<String> languages,
			String xslt) {
		// The version is 0 here, and the non-locking resolve sends it as the version attribute.
		this(null, id, 0, null, null, null, languages, me, xslt);
	}

	public EntityAssetRef(long id, AssetModelEntity me) {
		this(null, id, 0, null, null, null, null, me, null);
	}

	public EntityAssetRef(CiteableId cid, long id, int version, AssetModelEntity me) {
		this(cid, id, version, null, null, null, null, me, null);
	}

	public EntityAssetRef(CiteableId cid, long id, int version, AssetModelEntity me,
			List<String> languages, String xslt) {
		this(cid, id, version, null, null, null, languages, me, xslt);
	}

	private EntityAssetRef(CiteableId cid, long id, int version, String name,
			String description, String namespace, List<String> languages,
			AssetModelEntity me, String xslt) {

		_cid = cid;
		_id = id;
		_version = version;

		_name = name;
		_namespace = namespace;
		_description = description;

		_entityDefnition = me;
		_languages = languages;

		_xslt = xslt;
	}

	public EntityAssetRef(EntityAsset ma) {
		super(ma);
		_cid = ma.cid();
		_id = ma.id();
		_version = ma.version();
		_entityDefnition = ma.definition();
	}

	/**
	 * If available, return the citeable identifier on this asset. Otherwise
	 * returns null.
	 * 
	 * @return citeable identifier or null
	 */
	public CiteableId cid() {
		return _cid;
	}

	public long id() {
		return _id;
	}

	public int version() {
		return _version;
	}

	public String name() {
		return _name;
	}

	public String namespace() {
		return _namespace;
	}

	public String description() {
		return _description;
	}

	public AssetModelEntity entityDefinition() {
		return _entityDefnition;
	}

	public void setXslt(String xslt) {
		_xslt = xslt;
	}

	/**
	 * The version attribute is always sent. Short constructors leave it at 0.
	 */
	protected void resolveServiceArgs(XmlStringWriter w) {
		w.add("id", new String[] { "version", String.valueOf(_version) }, _id);
		w.add("format", "template");
		addLanguages(w);
		addXslt(w);
	}

	protected String resolveServiceName() {
		return "asset.get";
	}

	@Override
	protected EntityAsset instantiate(final XmlElement xe) throws Throwable {
		return new EntityAsset(xe.element("asset"), _entityDefnition);
	}

	@Override
	public String referentTypeName() {
		return "Model:asset";
	}

	@Override
	public String idToString() {
		return String.valueOf(_id);
	}

	@Override
	public boolean supportLocking() {
		return true;
	}

	@Override
	protected void resolveServiceArgs(XmlStringWriter w, boolean lock) {

		// Unlike the non-locking variant, the id is sent without a version attribute.
		w.add("id", _id);
		w.add("format", "template");
		addLanguages(w);
		addXslt(w);
		if (lock) {
			w.add("lock", new String[] { "type", "transient", "timeout", "60" },
					true);
		}
	}

	/**
	 * Nothing is added when ListUtil.isEmpty reports no languages. Otherwise each language becomes
	 * its own template-language element.
	 */
	private void addLanguages(XmlWriter w) {
		if (ListUtil.isEmpty(_languages)) {
			return;
		}
		for (String l : _languages) {
			w.add("template-language", l);
		}
	}

	private void addXslt(XmlWriter w) {
		if (_xslt == null) {
			return;
		}
		// The profile must sit inside a transform element, so push and pop bracket it.
		w.push("transform");
		w.add("profile", _xslt);
		w.pop();
	}

	@Override
	protected LockToken instantiateLockToken(XmlElement xe) throws Throwable {
		ServerRoute route = ServerRoute
				.create(xe.value("asset/@proute"));
		String id = xe.value("asset/@id");
		XmlElement le = xe.element("asset/lock");
		// A reply without a lock element fails the lock, naming the asset id from the reply.
		if (le == null) {
			throw new Exception("Lock failed for asset " + id
					+ ": no lock token");
		}
		// Only the part after the last dot is parsed, so "1.2.345" gives 345. A non-numeric
		// remainder makes Long.parseLong throw.
		int idx = id.lastIndexOf('.');
		if (idx != -1) {
			id = id.substring(idx + 1);
		}
		return new AssetLockToken(route, Long.parseLong(id));
	}
}
