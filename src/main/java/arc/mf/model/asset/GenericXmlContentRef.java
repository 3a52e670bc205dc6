package arc.mf.model.asset;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.object.ObjectRef;

/**
 * Simplifies specialisation of asset refs to refs for xml assets
 * retrieved from the server.
 * 
 * 
 * @param <T>
 */

public abstract class GenericXmlContentRef<T> extends ObjectRef<T> {
	
	private long _id;
	private String _path;
	private int _version;

	/**
	 * An id of -1 marks a path-based ref; the path constructors chain here, so id() returns -1 for
	 * them.
	 */
	protected GenericXmlContentRef() {
		_id = -1;
	}

	/**
	 * Built from an object, the id stays 0 and the path null, so canBeResolved() is false until
	 * setId or setPath is called.
	 */
	protected GenericXmlContentRef(T obj) {
		super(obj);
	}

	/**
	 * Constructs a reference to the latest version of an xml document using
	 * its asset identifier.
	 * 
	 * @param id Asset identifier.
	 */
	public GenericXmlContentRef(long id) {

		_id = id;
		_path = null;
		_version = 0;
	}

	/**
	 * Constructs a reference to an xml document using its asset identifier and version.
	 * 
	 * @param id Asset identifier.
	 * @param version Asset version or 0 if latest is required.
	 */
	public GenericXmlContentRef(long id, int version) {

		_id = id;
		_path = null;
		_version = version;
	}

	public GenericXmlContentRef(AssetRef a) {
		this(a.id(), a.version());
	}

	/**
	 * Constructs a reference to an xml document using its path.
	 * 
	 * @param path Asset path.
	 */
	public GenericXmlContentRef(String path) {
		this(path, 0);
	}

	/**
	 * Constructs a reference to an xml document using its path.
	 * 
	 * @param path Asset path.
	 * @param version Asset version or 0 if latest is required.
	 */
	public GenericXmlContentRef(String path, int version) {
		this();
		_path = path;
		_version = version;
	}

	/**
	 * Returns the identifier of the asset associated with this ref or -1 if
	 * created with a path.
	 * 
	 * @return Asset identifier or -1.
	 */
	public long id() {

		return _id;
	}

	/**
	 * Returns the path of the asset associated with this ref or null if
	 * created with an identifier.
	 * 
	 * @return Asset path or null.
	 */
	public String path() {

		return _path;
	}

	/**
	 * Returns the version of the asset associated with this ref.
	 * 
	 * @return Asset version associated with this ref.
	 */
	public int version() {

		return _version;
	}

	protected void setId(long id) {
		_id = id;
	}

	protected void setPath(String path) {
		_path = path;
	}

	protected void setVersion(int version) {
		_version = version;
	}

	public boolean canBeResolved() {

		// Needs a positive id or a path; an id of 0 or -1 without a path cannot be resolved.
		return _id > 0 || _path != null;
	}

	protected void resolveServiceArgs(XmlStringWriter w, boolean lock) {
		// A path takes precedence over the id and is sent as "path=<path>" in the id element, with
		// the version attribute either way.
		if (_path == null) {
			w.add("id", new String[] { "version", String.valueOf(_version) }, _id);
		} else {
			w.add("id", new String[] { "version", String.valueOf(_version) }, "path=" + _path);
		}
		w.add("content-as-xml", true);
	}

	protected void resolveServiceArgs(XmlStringWriter w) {
		resolveServiceArgs(w, false);
	}

	protected String resolveServiceName() {
		return "asset.get";
	}

	@Override
	protected abstract T instantiate(final XmlElement xe) throws Throwable;

	@Override
	public String referentTypeName() {
		return "Asset Content (XML)";
	}

	@Override
	public String idToString() {
		// A path-based ref prints as "-1 [version]", since the id is not set.
		return id() + " [" + version() + "]";
	}
}
