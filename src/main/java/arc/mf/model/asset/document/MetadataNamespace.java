/*
 * Holds the editable properties of a metadata namespace (name, description and mapping) together
 * with its administer permission. Instances built locally feed create and update, which send
 * messages whose arguments come from createServiceArgs. Instances built from a describe reply also
 * carry an access token for the administer permission, which accessToken and have consult. A null
 * name stands for the global namespace.
 */
package arc.mf.model.asset.document;

import arc.gui.object.action.ActionMessageResponse;
import arc.mf.access.AccessControlledResource;
import arc.mf.access.AccessToken;
import arc.mf.access.LocalAccessToken;
import arc.mf.access.Permission;
import arc.mf.client.util.ActionListener;
import arc.mf.client.util.StringUtil;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.document.messages.CreateNamespace;
import arc.mf.model.asset.document.messages.UpdateNamespace;
import arc.mf.object.CanBeDestroyed;
import arc.mf.object.ObjectMessageResponse;

public class MetadataNamespace implements AccessControlledResource, CanBeDestroyed {

	public static final String RESOURCE_TYPE = "document.namespace";
	public static final String NAMESPACE_SEPARATOR = ":";

	private String _name;
	private String _description;
	private String _mapping;
	/**
	 * Set only by the XmlElement constructor, from the reply's can-administer flag.
	 */
	private AccessToken _administer;

	public MetadataNamespace(String name) {
		this(name, null, null);
	}

	public MetadataNamespace(String name, String desc, String mapping) {
		_name = name;
		_description = desc;
		_mapping = mapping;
	}

	/**
	 * The reply's mapping is not read here, so mapping() stays null on described instances.
	 */
	public MetadataNamespace(XmlElement xe) throws Throwable {
		_name = xe.value("@name");
		_description = xe.value("description");

		_administer = new LocalAccessToken(RESOURCE_TYPE, _name,
				Permission.ADMINISTER, xe.booleanValue("can-administer"));
	}

	public boolean isGlobal() {
		if (_name == null) {
			return true;
		}
		return false;
	}

	public String name() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String resourceName() {
		return RESOURCE_TYPE + " " + name();
	}

	public String description() {
		return _description;
	}

	public void setDescription(String desc) {
		_description = desc;
	}

	public String mapping() {
		return _mapping;
	}

	public void setMapping(String mapping) {
		_mapping = mapping;
	}

	public MetadataDocumentSetRef documents() {
		return new MetadataDocumentSetRef(new MetadataNamespaceRef(this));
	}

	public void create(ObjectMessageResponse<MetadataNamespaceRef> rh) {
		new CreateNamespace(this).send(rh);
	}

	public void update(ObjectMessageResponse<MetadataNamespaceRef> rh) {
		new UpdateNamespace(this).send(rh);
	}

	/**
	 * Description and mapping are written only when non-null; update sends exactly these same
	 * arguments.
	 */
	public void createServiceArgs(XmlWriter w) {
		w.add("namespace", name());
		if (_description != null) {
			w.add("description", _description);
		}
		if (_mapping != null) {
			w.add("mapping", _mapping);
		}
	}

	public void updateServiceArgs(XmlWriter w) {
		createServiceArgs(w);
	}

	public boolean isEqual(MetadataNamespace ns) {

		if (!StringUtil.equals(ns.name(), name())) {
			return false;
		}
		if (!StringUtil.equals(ns.description(), description())) {
			return false;
		}
		if (!StringUtil.equals(ns.mapping(), mapping())) {
			return false;
		}
		return true;
	}

	/**
	 * ADMINISTER is the only permission with a token; a null or any other permission yields null.
	 */
	public AccessToken accessToken(Permission p) {

		if (p == null) {
			return null;
		}

		if (p.equals(Permission.ADMINISTER)) {
			return _administer;
		}
		return null;
	}

	public boolean have(Permission p) {
		AccessToken t = accessToken(p);
		// When assertions are enabled, asking about a permission with no token fails here with the
		// permission in the message.
		assert t != null : "Permission not supported: " + p;
		return t.haveAccess();
	}

	public void destroy(ActionListener l) {

		// Destruction goes through a fresh reference, with the listener adapted by
		// ActionMessageResponse.
		MetadataNamespaceRef nsRef = new MetadataNamespaceRef(this);
		nsRef.destroy(new ActionMessageResponse<MetadataNamespaceRef>(l));
	}
}
