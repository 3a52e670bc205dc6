package arc.mf.model.service;

import arc.mf.client.file.FileUtil;
import arc.mf.client.util.StringUtil;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetQueryWhereClause;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceRef;

import java.util.List;

/**
 * Class to defined a target for a service. The Target can be of any
 * of the following;
 * 
 * <ul>
 * <li>A single asset.</li>
 * <li>a where query.</li>
 * <li>a namespace.
 * <li>A collection.</li>
 * </ul>
 * 
 * 
 */
public class Target {

	/**
	 * Builds a target addressed only by path. The id stays -1, so isSingleAsset() is false and
	 * addTo sends an id of the form path=<path>.
	 */
	public static Target forPath(String path) {

		Target t = new Target();
		t._path = path;
		return t;
	}

	private String _where;
	private String _path;
	private long _id;
	private int _version;
	private Asset _asset;
	private boolean _asCollection;
	private Namespace _namespace;
	private String _licenceWhere;
	private boolean _applyLicenceRestrictions;
	private List<NamespaceRef> _nsRefs;

	/**
	 * Copies the where clause, path, id, asset, collection flag and namespace filters. The filter
	 * list is shared, not copied, and the version is read from the asset at copy time.
	 */
	public Target(Target t) {

		// An id of -1 marks a target that is not a single asset, which isSingleAsset() tests for.
		_id = -1;
		_applyLicenceRestrictions = true;

		_where = t._where;
		_path = t._path;
		_id = t._id;
		_asset = t._asset;
		if (_asset != null) {
			_version = _asset.version();
		}
		_asCollection = t._asCollection;
		_nsRefs = t._nsRefs;


	}

	/**
	 * Make a target for a query (that may be applied more than once).
	 * 
	 * @param where
	 *            Query where clause.
	 */
	public Target(String where) {

		_id = -1;
		_applyLicenceRestrictions = true;

		_where = where;
	}
	
	/**
	 * Make a target for a query (that may be applied more than once) along with namespace filters.
	 * 
	 * @param where
	 *            Query where clause.
	 * @param nsRefs
	 * 			  Namespace filters.
	 */
	public Target(String where, List<NamespaceRef> nsRefs) {

		_id = -1;
		_applyLicenceRestrictions = true;
		_where = where;
		_nsRefs = nsRefs;
	}

	/**
	 * Make a target for a query (that may be applied more than once).
	 * 
	 * @param where
	 *            Query where clause.
	 */
	public Target(AssetQueryWhereClause where) {

		_id = -1;
		_applyLicenceRestrictions = true;

		_where = where.where();
	}

	public Target(Asset asset) {

		_id = -1;
		_asset = asset;
		_id = _asset.id();
		_applyLicenceRestrictions = true;
	}

	public Target(long id) {

		_id = -1;
		_id = id;
		_applyLicenceRestrictions = true;
	}

	/**
	 * With asCollection true this becomes a query over the collection and its subcollections, and
	 * addTo sends that where clause instead of the id. The id is still set, so isSingleAsset()
	 * returns true.
	 */
	public Target(Asset collection, boolean asCollection) {

		this(collection);
		_asCollection = asCollection;
		if (asCollection) {
			_where = "asset in collection or subcollection of " + _id;
		}
	}

	/**
	 * Method constructs a target from a namespace - at the moment this causes
	 * the services operation to apply to all assets within the namespace,
	 * including assets in decendent namespaces.
	 * 
	 * @param namespace
	 */
	public Target(Namespace namespace) {

		this(namespace, true);
	}

	/**
	 * Method constructs a target from a namespace -at the moment this causes
	 * the services operation to apply to assets in teh given namespace. If
	 * deep=true, then this will include assets in decendent nmespaces.
	 * 
	 * @param namespace
	 */
	public Target(Namespace namespace, boolean deep) {

		_id = -1;
		_applyLicenceRestrictions = true;

		_namespace = namespace;
		// deep picks >= rather than =. Quotes in the namespace path are escaped before the path is
		// wrapped in single quotes.
		_where = "namespace " + (deep ? ">=" : "=") + " '"
				+ StringUtil.escapeQuotes(namespace.path(), "\\", '\'') + "'";
	}

	private Target() {
		_id = -1;
		_applyLicenceRestrictions = true;
	}

	/**
	 * Writes one selector, in priority order: where clause, then path, then id. An asset target
	 * also sends the asset's current version as an attribute on the id.
	 */
	public Target addTo(XmlWriter args) {
		if (_where != null) {
			args.add("where", _where);
		} else if (_path != null) {
			args.add("id", "path=" + _path);
		} else {
			if (_asset != null) {
				args.add("id", new String[] { "version", String.valueOf(_asset.version()) }, _id);
			} else {
				args.add("id", _id);
			}
		}
		return this;
	}
	
	/**
	 * The Target in where clause form.
	 * 
	 * @param append
	 *            Append license where clause if set.
	 * @return The where clause.
	 */
	public String where(boolean append) {

		if (_where != null) {
			// The licence clause follows the closing parenthesis with no separator, so it must
			// carry its own operator: 'id=5' with ' and x' gives '(id=5) and x'.
			return appendLicenceWhere(append) ? "(" + _where + ")" + _licenceWhere : _where;
		}

		String where = "";

		if (_path != null) {
			// The path is split into namespace and name so the clause matches one asset. Quotes in
			// both are escaped, as for a namespace.
			FileUtil.PathAndName path = FileUtil.pathAndName(_path);
			where = "namespace='" + StringUtil.escapeQuotes(path.path(), "\\", '\'') + "' and name='"
					+ StringUtil.escapeQuotes(path.name(), "\\", '\'') + "'";
		} else {
			where = "id=" + _id;
		}

		return appendLicenceWhere(append) ? "(" + where + ")" + _licenceWhere : where;
	}

	/**
	 * Returns the where clause but append a license where if one is set.
	 * 
	 * @return
	 */
	public String where() {

		// The licence clause is added only when restrictions are on and a non-empty licence clause
		// is set.
		return where(appendLicenceWhere(_applyLicenceRestrictions));
	}

	/**
	 * Setter for target where clause. N.B this does not append a license where
	 * clause if one is set.
	 * 
	 * @param where
	 */
	public void setWhere(String where) {

		// Where clauses take priority in addTo and where, so setting one turns an id or path
		// target into a query target.
		_where = where;
	}

	public String licenceWhere() {

		// Null becomes empty, so this never returns null.
		if (_licenceWhere == null) {
			_licenceWhere = "";
		}

		return _licenceWhere;
	}

	public void setLicenceWhere(String licenceWhere) {

		_licenceWhere = licenceWhere;
	}

	public boolean isSingleAsset() {

		return _id != -1;
	}

	public long id() {

		return _id;
	}
	
	public Asset asset() {
		return _asset;
	}
	
	public String path() {
		return _path;
	}

	public boolean asCollection() {

		return _asCollection;
	}

	public Namespace namespace() {

		return _namespace;
	}
	
	public List<NamespaceRef> namespaces() {
		return _nsRefs;
	}

	public void setApplyLicenceRestrictions(boolean content) {

		_applyLicenceRestrictions = content;
	}

	private boolean appendLicenceWhere(boolean append) {

		return !StringUtil.isEmptyOrNull(_licenceWhere) && append;
	}
}
