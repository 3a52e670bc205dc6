/*
 * Models one asset namespace on the client: its path and name, description, times, creator and
 * modifier, store and store policy, asset model, access rights, visibility, ACLs, application
 * settings, scheduled events and quotas. The XML constructor fills these from a server
 * description, while the path-and-name constructor leaves most of them null so a caller can set
 * description, store, policy and model before sending. The create, update, rename, destroy and
 * settings methods each wrap this instance in a message object and send it with the caller's
 * handler. Permission checks are delegated to the NamespaceAccess built from the description's
 * access element.
 */
package arc.mf.model.asset.namespace;

import arc.gui.object.action.ActionMessageResponse;
import arc.mf.access.AccessControlledResource;
import arc.mf.access.AccessToken;
import arc.mf.access.ActorRef;
import arc.mf.access.MetadataAccessControlList;
import arc.mf.access.Permission;
import arc.mf.client.util.ActionListener;
import arc.mf.client.util.ListUtil;
import arc.mf.client.util.Transformer;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.access.AccessControlList;
import arc.mf.model.asset.model.AssetModelRef;
import arc.mf.model.asset.namespace.messages.ApplicationSettingsSet;
import arc.mf.model.asset.namespace.messages.CreateNamespace;
import arc.mf.model.asset.namespace.messages.DestroyNamespace;
import arc.mf.model.asset.namespace.messages.RenameNamespace;
import arc.mf.model.asset.namespace.messages.UpdateNamespace;
import arc.mf.model.asset.namespace.messages.UpdateNamespaceDescription;
import arc.mf.model.asset.namespace.template.NamespaceTemplateSetRef;
import arc.mf.model.asset.store.DataStorePolicyRef;
import arc.mf.model.asset.store.DataStoreRef;
import arc.mf.model.authentication.UserRef;
import arc.mf.model.event.ScheduledEvent;
import arc.mf.model.quota.NamespaceQuota;
import arc.mf.model.quota.Quota;
import arc.mf.object.CanBeDestroyed;
import arc.mf.object.ObjectMessageResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Namespace implements AccessControlledResource, CanBeDestroyed {

    /**
     * NamespaceAccess stamps every access token it builds with this type string and the namespace
     * path.
     */
    public static final String RESOURCE_TYPE = "namespace";

    public static final String ROOT_PATH = "/";
    public static final String PATH_SEPARATOR = "/";

    /**
     * Namespace-specific permissions; NamespaceAccess registers each of these next to the generic
     * ones defined on Permission.
     */
    public static final Permission RENAME = new Permission("RENAME");
    public static final Permission CREATE_ASSETS = new Permission("CREATE-ASSETS");
    public static final Permission ACCESS_ASSETS = new Permission("ACCESS-ASSETS");
    public static final Permission MODIFY_ASSETS = new Permission("MODIFY-ASSETS");
    public static final Permission DESTROY_ASSETS = new Permission("DESTROY-ASSETS");
    public static final Permission ACCESS_ASSET_CONTENT = new Permission("ACCESS-ASSET-CONTENT");
    public static final Permission MODIFY_ASSET_CONTENT = new Permission("MODIFY-ASSET-CONTENT");

    private String _path;
    private String _name;
    private String _description;
    private Date _ctime, _mtime;
    private UserRef _creator, _modifier;
    private DataStoreRef _store;
    private DataStorePolicyRef _storePolicy;
    private AssetModelRef _model;
    private Collection<Quota> _quotas;
    private NamespaceAccess _access;
    private boolean _visible = true;
    private List<ActorRef> _visibleTo;
    private MetadataAccessControlList _metadataAcl;
    private AccessControlList _acl;
    private NamespaceTemplateSetRef _templates;
    private Map<String, XmlElement> _settings;
    private List<ScheduledEvent> _events;
    private XmlElement _assetMeta;

    /**
     * Static, so one value is shared by every instance; it stays null until
     * setApplicationSettingsPrefix is called.
     */
    private static String _appSettingsPrefix = null;

    public static String applicationSettingsPrefix() {
        return _appSettingsPrefix;
    }

    public static void setApplicationSettingsPrefix(String prefix) {
        _appSettingsPrefix = prefix;
    }

    /**
     * Builds a namespace that has not been read from the server. _access is left null, so
     * accessToken, have and the can* checks need an instance built from XML; _visible stays true
     * and the list and collection fields stay null.
     */
    public Namespace(String path, String name) {
        _path = path;
        _name = name;
        _description = null;
        _ctime = _mtime = null;
        _creator = _modifier = null;
        _store = null;
        _storePolicy = null;
        _access = null;
        _metadataAcl = null;
        _acl = null;
        _templates = null;
        _settings = null;
        _assetMeta = null;

    }

    /**
     * Fields absent from the description stay null, except visibility, which defaults to true. The
     * path must be present, because the root check below calls equals on it.
     */
    public Namespace(final XmlElement xe) throws Throwable {
        _path = xe.value("path");
        _name = xe.value("name");
        _description = xe.value("description");

        _ctime = xe.dateValue("ctime");
        _mtime = xe.dateValue("mtime");
        _creator = user(xe.element("creator"));
        _modifier = user(xe.element("modifier"));

        _assetMeta = xe.element("asset-meta");
        String sname = xe.value("store");
        if (sname == null) {
            _store = null;
        } else {
            _store = new DataStoreRef(sname);
        }
        String sp = xe.value("store-policy");
        if (sp != null) {
            _storePolicy = new DataStorePolicyRef(sp);
        }
        // The root namespace gets no name, even if the description supplies one.
        if (_path.equals(ROOT_PATH)) {
            _name = null;
        }
        // NamespaceAccess reads its boolean flags from this element, so the description must
        // contain an access element.
        _access = new NamespaceAccess(_path, xe.element("access"));
        _visible = xe.booleanValue("@visible", true);
        _visibleTo = xe.elements("visible-to/actor", new Transformer<XmlElement, ActorRef>() {

            @Override
            protected ActorRef doTransform(XmlElement ae) throws Throwable {
                // An actor without an id attribute gets id -1.
                return new ActorRef(ae.longValue("@id", -1), ae.value("@type"),
                        ae.value());
            }

        });

        // The template set refers back to this namespace, so it is built once the path is set.
        _templates = new NamespaceTemplateSetRef(new NamespaceRef(this));

        List<XmlElement> aes = xe.elements("acl");
        // A null list leaves _acl null, and hasACL then reports false.
        if (aes == null) {
            _acl = null;
        } else {
            _acl = new AccessControlList(aes);
        }
        List<XmlElement> mes = xe.elements("meta-acl");
        if (mes == null) {
            _metadataAcl = null;
        } else {
            _metadataAcl = new MetadataAccessControlList(mes);
        }
        String model = xe.value("model");
        _model = model == null ? null : new AssetModelRef(model);

        // Settings are keyed by their app attribute; if two elements share an app value, the later
        // one replaces the earlier. A missing attribute becomes a null key, which HashMap accepts.
        List<XmlElement> ses = xe.elements("settings");
        if (ses != null) {
            _settings = new HashMap<String, XmlElement>();
            for (XmlElement se : ses) {
                String app = se.value("@app");
                _settings.put(app, se);
            }
        }
        _events = ScheduledEvent.events(xe, "scheduled-events/event");

        // Quotas are built last and receive this instance, by which point path, name and access
        // are already set.
        _quotas = NamespaceQuota.create(this, xe.element("quota"));
    }

    private static UserRef user(XmlElement ue) throws Throwable {
        if (ue == null) {
            return null;
        }
        return new UserRef(ue);
    }

    /**
     * This overloads Object.equals rather than overriding it, so it applies only when the
     * argument's static type is Namespace. Two namespaces are equal when their paths match, and a
     * null path on this side throws NullPointerException.
     */
    public boolean equals(Namespace n) {
        return path().equals(n.path());
    }

    public boolean isRoot() {
        return isRootPath(path());
    }

    /**
     * Returns null for the root; otherwise it returns a reference to the path computed by
     * parentPath.
     */
    public NamespaceRef parent() {
        if (isRoot()) {
            return null;
        } else {
            return new NamespaceRef(parentPath());
        }
    }

    public String parentPath() {
        return parentPath(_path);
    }

    public String path() {
        return _path;
    }

    public String name() {
        return _name;
    }

    public String description() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public Date createTime() {
        return _ctime;
    }

    public Date modifyTime() {
        return _mtime;
    }

    public UserRef creator() {
        return _creator;
    }

    public UserRef modifier() {
        return _modifier;
    }

    public DataStoreRef dataStore() {
        return _store;
    }

    public void setStore(DataStoreRef store) {
        _store = store;
    }

    public DataStorePolicyRef dataStorePolicy() {
        return _storePolicy;
    }

    public void setStorePolicy(DataStorePolicyRef policy) {
        _storePolicy = policy;
    }

    public AssetModelRef model() {
        return _model;
    }

    public void setModel(AssetModelRef model) {
        _model = model;
    }

    public NamespaceTemplateSetRef templates() {
        return _templates;
    }

    public boolean hasACL() {
        if (_acl == null) {
            return false;
        } else {
            return true;
        }
    }

    public AccessControlList acl() {
        return _acl;
    }

    public MetadataAccessControlList metadataAcl() {
        return _metadataAcl;
    }

    public boolean visible() {
        return _visible;
    }

    public boolean hasRestrictedVisibility() {
        if (ListUtil.isEmpty(_visibleTo)) {
            return false;
        } else {
            return true;
        }
    }

    public List<ActorRef> visibleTo() {
        return _visibleTo;
    }

    public boolean hasAssetMetadata() {
        if (_assetMeta == null) {
            return false;
        } else {
            return true;
        }
    }

    public XmlElement assetMetadata() {
        return _assetMeta;
    }

    public List<ScheduledEvent> events() {
        return _events;
    }

    /**
     * Example traces: "/a/b/" is trimmed to "/a/b", the last separator is at index 2, so the
     * result is "/a". For "/a" the index is 0, and for "a" it is -1; both give "/". For "/"
     * trimming leaves "", which also gives "/". A null path throws NullPointerException.
     */
    public static String parentPath(String path) {
        // Strip trailing separators before looking for the parent.
        while (path.endsWith(PATH_SEPARATOR)) {
            path = path.substring(0, path.length() - 1);
        }
        int idx = path.lastIndexOf('/');
        if (idx == -1 || idx == 0) {
            return ROOT_PATH;
        }
        return path.substring(0, idx);
    }

    public NamespaceSetRef namespaces() {
        return new NamespaceSetRef(new NamespaceRef(this));
    }

    /**
     * A null path counts as root, so isRoot is true for a namespace whose path is null.
     */
    public static boolean isRootPath(String path) {
        if (path == null) {
            return true;
        }
        if (path.equals(ROOT_PATH)) {
            return true;
        }
        return false;
    }

    @Override
    public AccessToken accessToken(Permission p) {
        return _access.accessToken(p);
    }

    /**
     * accessToken returns null only for a null permission, and unregistered permissions already
     * throw inside NamespaceAccess. When assertions are off, a null token fails on the haveAccess
     * call instead of at the assert.
     */
    @Override
    public boolean have(Permission p) {
        AccessToken t = accessToken(p);
        assert t != null : "Permission not supported: " + p;
        return t.haveAccess();
    }

    public boolean canAdminister() {
        return have(Permission.ADMINISTER);
    }

    public boolean canCreateAssets() {
        return have(CREATE_ASSETS);
    }

    /**
     * Creating child namespaces is governed by the generic CREATE permission, not by
     * CREATE_ASSETS.
     */
    public boolean canCreateSubNamespaces() {
        return have(Permission.CREATE);
    }

    public boolean canAccessAssets() {
        return have(ACCESS_ASSETS);
    }

    public boolean canAccessAssetContent() {
        return have(ACCESS_ASSET_CONTENT);
    }

    /**
     * Returns a new list on each call, so changes to it do not affect this namespace. It returns
     * null rather than an empty list when the description had no settings.
     */
    public List<String> applicationSettingNames() {
        if (_settings == null) {
            return null;
        } else {
            return new ArrayList<String>(_settings.keySet());
        }
    }

    public XmlElement applicationSettings(String app) {
        if (_settings == null) {
            return null;
        } else {
            return _settings.get(app);
        }
    }

    /**
     * Returns the same fixed label for every namespace, whatever its path.
     */
    @Override
    public String resourceName() {
        return "Collection";
    }

    /*
     * Server Service interactions
     */

    public void create(ObjectMessageResponse<NamespaceRef> rh) {
        new CreateNamespace(this).send(rh);
    }

    /**
     * Only the namespace path is always written; each optional argument is omitted while its field
     * is null.
     */
    public void createServiceArgs(XmlWriter w) {
        w.add("namespace", _path);
        if (_description != null) {
            w.add("description", _description);
        }
        if (_store != null) {
            w.add("store", _store.name());
        }
        if (_storePolicy != null) {
            w.add("store-policy", _storePolicy.name());
        }
        if (_model != null) {
            w.add("model", _model.name());
        }
    }

    /**
     * Writes exactly the same arguments as createServiceArgs, so a null field is left out of an
     * update rather than sent as empty.
     */
    public void updateServiceArgs(XmlWriter w) {
        w.add("namespace", _path);
        if (_description != null) {
            w.add("description", _description);
        }
        if (_store != null) {
            w.add("store", _store.name());
        }
        if (_storePolicy != null) {
            w.add("store-policy", _storePolicy.name());
        }
        if (_model != null) {
            w.add("model", _model.name());
        }
    }

    /**
     * Unlike the create and update arguments, this writes the description even when it is null.
     */
    public void updateDescriptionServiceArgs(XmlWriter w) {
        w.add("namespace", _path);
        w.add("description", _description);
    }

    public void updateDescription(final ObjectMessageResponse<Boolean> rh) {
        new UpdateNamespaceDescription(this).send(rh);
    }

    public void update(ObjectMessageResponse<Boolean> rh) {
        new UpdateNamespace(this).send(rh);
    }

    /**
     * The new name goes only into the message; this object's path and name stay unchanged after
     * the call.
     */
    public void rename(String to, ObjectMessageResponse<Boolean> rh) {
        new RenameNamespace(this, to).send(rh);
    }

    @Override
    public void destroy(ActionListener l) {
        new DestroyNamespace(this).send(new ActionMessageResponse(l));
    }

    /**
     * Only the message carries the new settings; this object's _settings map is not updated.
     */
    public void setApplicationSettings(String app, XmlElement se,
            ActionListener l) {
        new ApplicationSettingsSet(this, app, se).send(new ActionMessageResponse(l));
    }

    public Collection<Quota> quotas() {
        return _quotas;
    }

    public boolean hasQuota() {
        if ((_quotas == null) || (_quotas.size() == 0)) {
            return false;
        }
        return true;
    }

    /**
     * Returns null when there are no quotas. The quota with the least space available wins; on a
     * tie, a non-inherited one replaces an inherited choice.
     */
    public Quota leastAvailableQuota() {
        if (!hasQuota()) {
            return null;
        }
        Quota f = null;
        long minAvailable = Long.MAX_VALUE;
        // Example: available values of 500, then 200 from an inherited quota, then 200 from a
        // non-inherited quota. 500 is taken first, 200 is lower so it replaces it, and the equal
        // non-inherited 200 replaces that. Had the inherited 200 come last, it would not replace
        // the other.
        for (Quota q : _quotas) {
            long available = q.avaliable();
            // The first quota always gets here, so a result exists when quotas are present.
            if (f == null || available < minAvailable || (available == minAvailable && !q.isInherited())) {
                f = q;
                minAvailable = available;
            }
        }
        return f;
    }
}
