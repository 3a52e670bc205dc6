/*
 * Holds a read-only client view of one asset, built entirely in the protected constructor from the
 * XML element a server returns for it. The constructor reads identity, version, flags, naming,
 * times, users, access tokens, metadata, geoshape, content, relationships, tags, parents, member
 * queries, services, licences and scheduled events into fields. The accessors return these fields
 * directly, lists included. Permission checks go through the AssetAccess built from the access
 * element, URL and download helpers pass the local id and version to RemoteServer, and destruction
 * is sent as an AssetDestroy message.
 */
package arc.mf.model.asset;

import arc.gui.object.action.ActionMessageResponse;
import arc.mf.access.AccessControlledResource;
import arc.mf.access.AccessToken;
import arc.mf.access.Permission;
import arc.mf.client.RemoteServer;
import arc.mf.client.ServerRoute;
import arc.mf.client.file.FileUtil;
import arc.mf.client.util.ActionListener;
import arc.mf.client.util.BitUtil;
import arc.mf.client.util.ObjectUtil;
import arc.mf.client.util.Predicate;
import arc.mf.client.util.Transform;
import arc.mf.client.util.Transformer;
import arc.mf.client.xml.XmlElement;
import arc.mf.dtype.AlternateIdValue;
import arc.mf.dtype.CiteableId;
import arc.mf.dtype.HierarchicalId;
import arc.mf.model.asset.messages.AssetDestroy;
import arc.mf.model.asset.model.AssetModelEntityRef;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.relationship.Related;
import arc.mf.model.asset.relationship.RelationshipTypeRef;
import arc.mf.model.authentication.UserRef;
import arc.mf.model.event.ScheduledEvent;
import arc.mf.model.geo.GeoShape;
import arc.mf.model.geo.GeoShapeFactory;
import arc.mf.model.licence.LicenceAssetRef;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.type.MimeTypeRef;
import arc.mf.object.CanBeDestroyed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class Asset implements AccessControlledResource, CanBeDestroyed {

    public static final String RESOURCE_TYPE = "asset";

    public static final Permission ACCESS = Permission.ACCESS;
    public static final Permission MODIFY = Permission.MODIFY;
    public static final Permission DESTROY = Permission.DESTROY;
    /**
     * Asset-specific permissions beyond the shared ACCESS, MODIFY and DESTROY; permissionByName
     * resolves only LICENCE among these itself and leaves every other name to Permission.byName.
     */
    public static final Permission ACCESS_CONTENT = new Permission("ACCESS-CONTENT");
    public static final Permission MODIFY_CONTENT = new Permission("MODIFY-CONTENT");
    public static final Permission LICENCE = new Permission("LICENCE");

    /**
     * A collection's dynamic membership query: the query text, an optional display name, and the
     * server's id for it, which is -1 when built without one.
     */
    public static class MemberQuery {

        private int _id;
        private String _name;
        private String _query;

        public MemberQuery(int id, String query, String name) {
            _id = id;
            _query = query;
            _name = name;
        }

        public MemberQuery(String query, String name) {
            this(-1, query, name);
        }

        public MemberQuery(String query) {
            this(query, null);
        }

        public int id() {
            return _id;
        }

        public String name() {
            return _name;
        }

        public void setName(String name) {
            _name = name;
        }

        public String query() {
            return _query;
        }

        public void setQuery(String query) {
            _query = query;
        }
    }

    private ServerRoute _route;
    /**
     * Server-qualified id; server() and id() read its two parts, and its string form appears in
     * synthesized names and in the access key.
     */
    private AssetId _id;
    private int _version;
    /**
     * Bit set of IS_COLLECTION (1) and IS_LICENCE (2), so an asset that is both holds 3; it starts
     * at zero, so only true attributes set bits.
     */
    private byte _flags;
    private static final byte IS_COLLECTION = 1;
    private static final byte IS_LICENCE = 1 << 1;
    private NamespaceRef _ns;
    private String _name;
    private String _description;
    private MimeTypeRef _type;
    private AssetModelEntityRef _me;
    private CiteableId _cid;
    private HierarchicalId _rid;
    private Collection<AlternateIdValue> _alternateIds;
    /**
     * Server clock time, 0 when the stime element is absent.
     */
    private long _stime;
    private Date _ctime;
    private Date _mtime;
    private UserRef _createdBy;
    private UserRef _modifiedBy;
    private XmlElement _meta;
    private GeoShape _shape;
    private AssetAccess _access;
    private AssetContent _content;
    /**
     * These lists may be null when their elements are absent from the XML, so callers must check
     * for null as well as for emptiness.
     */
    private List<Related> _related;
    private List<AssetTag> _tags;
    private List<AssetRef> _parents;
    private List<MemberQuery> _queries;
    private List<ServiceRef> _services;
    private List<LicenceAssetRef> _licences;
    private List<ScheduledEvent> _events;

    protected Asset(XmlElement xe) throws Throwable {
        _route = ServerRoute.create(xe.value("@proute"));
        _id = AssetId.id(xe.value("@id"));
        _version = xe.intValue("@version");
        // A missing @collection or @licence attribute counts as false and leaves its bit clear.
        _flags = BitUtil.setIf(_flags, IS_COLLECTION,
                xe.booleanValue("@collection", false));
        _flags = BitUtil.setIf(_flags, IS_LICENCE,
                xe.booleanValue("@licence", false));
        _stime = xe.longValue("stime", 0);

        // cid and rid are parsed only when present; otherwise the fields stay null.
        String cid = xe.value("cid");
        if (cid != null) {
            _cid = CiteableId.parseCiteableId(cid);
        }
        String rid = xe.value("rid");
        if (rid != null) {
            _rid = HierarchicalId.parse(rid);
        }
        // Each alternate-id element becomes a value pairing its @type attribute with its text.
        _alternateIds = xe.elements("alternate-id",
                new Transformer<XmlElement, AlternateIdValue>() {
                    @Override
                    protected AlternateIdValue doTransform(XmlElement xe)
                            throws Throwable {
                        return new AlternateIdValue(xe.value("@type"), xe
                                .value());
                    }
                });
        _ns = new NamespaceRef(xe.value("namespace"));
        _name = xe.value("name");
        _description = xe.value("description");
        String type = xe.value("type");
        _type = (type == null) ? null : new MimeTypeRef(type);
        String model = xe.value("model");
        _me = (model == null) ? null : new AssetModelEntityRef(model);
        _ctime = xe.dateValue("ctime");
        _mtime = xe.dateValue("mtime");

        _createdBy = UserRef.create(xe.element("creator"));
        _modifiedBy = UserRef.create(xe.element("modifier"));

        // The access tokens are keyed by the id and version joined with a colon, such as "<id>:3"
        // for version 3; accessToken() and have() read from this object.
        _access = new AssetAccess(_id + ":" + _version, xe.element("access"));

        _meta = xe.element("meta");
        // The geoshape's @type attribute selects the concrete shape GeoShapeFactory builds from
        // the element.
        XmlElement se = xe.element("geoshape");
        if (se == null) {
            _shape = null;
        } else {
            _shape = GeoShapeFactory.create(se.value("@type"), se);
        }
        XmlElement ce = xe.element("content");
        if (ce == null) {
            _content = null;
        } else {
            _content = new AssetContent(ce);
        }

        // Each related element names one relationship type and may hold several to children; every
        // to id yields its own Related sharing that type, so one related element with two to ids
        // adds two entries, and one with no to children adds none.
        List<XmlElement> res = xe.elements("related");
        if (res == null) {
            _related = null;
        } else {
            _related = new ArrayList<Related>();
            for (XmlElement re : res) {
                RelationshipTypeRef rt = new RelationshipTypeRef(re
                        .value("@type"));
                List<XmlElement> tes = re.elements("to");
                if (tes != null) {
                    for (XmlElement te : tes) {
                        _related.add(new Related(rt, new AssetRef(te
                                .longValue())));
                    }
                }
            }
        }

        List<XmlElement> tes = xe.elements("tag");
        if (tes == null) {
            _tags = null;
        } else {
            _tags = new ArrayList<AssetTag>(tes.size());
            for (XmlElement te : tes) {
                _tags.add(new AssetTag(te));
            }
        }

        // Parents are read as bare numeric asset ids from each parent element's text.
        List<XmlElement> parents = xe.elements("parent");
        if (parents == null) {
            _parents = null;
        } else {
            _parents = new ArrayList<AssetRef>(parents.size());
            for (XmlElement p : parents) {
                _parents.add(new AssetRef(p.longValue()));
            }
        }

        // Membership queries are read only for collections, so this step must stay after the
        // collection flag is parsed above; a missing @name becomes an empty string.
        if (isCollection()) {
            List<XmlElement> queries = xe.elements("members/query");
            if (queries != null) {
                _queries = new ArrayList<MemberQuery>();
                for (XmlElement e : queries) {
                    _queries.add(new MemberQuery(e.intValue("@id"), e
                            .stringValue(), e.stringValue("@name", "")));
                }
            }
        }

        // Each service carries its @name, label, description and @access flag.
        _services = xe.elements("services/service",
                new Transformer<XmlElement, ServiceRef>() {
                    @Override
                    protected ServiceRef doTransform(XmlElement xe)
                            throws Throwable {
                        return new ServiceRef(xe.value("@name"), xe
                                .value("label"), xe.value("description"), xe
                                .booleanValue("@access"));
                    }
                });

        // Each licence's text is its asset id, alongside its name, active and administer
        // attributes.
        _licences = xe.elements("licences/licence",
                new Transformer<XmlElement, LicenceAssetRef>() {
                    @Override
                    protected LicenceAssetRef doTransform(XmlElement xe)
                            throws Throwable {
                        return new LicenceAssetRef(xe.longValue(), xe.value("@name"), xe.booleanValue("@active"), xe.booleanValue("@administer"));
                    }
                });

        _events = ScheduledEvent.events(xe, "scheduled-events/event");
    }

    public ServerRoute serverRoute() {
        return _route;
    }

    public long server() {
        return _id.server();
    }

    public AssetId serverQualifiedId() {
        return _id;
    }

    /**
     * Id without the server part; the URL helpers pass this, not the server-qualified id.
     */
    public long id() {
        return _id.id();
    }

    public int version() {
        return _version;
    }

    public boolean isCollection() {
        return BitUtil.isSet(_flags, IS_COLLECTION);
    }

    public boolean isLicence() {
        return BitUtil.isSet(_flags, IS_LICENCE);
    }

    public CiteableId cid() {
        return _cid;
    }

    public HierarchicalId rid() {
        return _rid;
    }

    public NamespaceRef namespace() {
        return _ns;
    }

    public long serverClockTime() {
        return _stime;
    }

    public String name() {
        return _name;
    }

    /**
     * Falls back to the mf-name/name value in the metadata when the asset has no name, and returns
     * null when neither exists.
     */
    public String displayName() {
        String name = _name;
        if (name == null) {
            if (meta() != null) {
                name = meta().stringValue("mf-name/name");
            }
        }
        return name;
    }

    public String name(boolean synthesizeIfNoName, boolean addExtension) {
        // With no name, null, or when synthesizeIfNoName, one built as "asset_", the id's string
        // form, "_v_" and the version. With addExtension the content extension is added when
        // known, giving "asset_<id>_v_3.pdf" for version 3 and extension "pdf".
        if (_name == null) {
            if (!synthesizeIfNoName) {
                return null;
            }
            AssetContent ac = content();
            String name = "asset_" + _id + "_v_" + _version;
            if (addExtension && ac != null && ac.fileExtension() != null) {
                name += "." + ac.fileExtension();
            }
            return name;
        } else {
            // A named asset keeps its name and gains the content extension only when the name's
            // own extension, as FileUtil reports it, differs; a name ending in "tif" with content
            // extension "pdf" becomes "<name>.pdf", while a name already ending in "pdf" is not
            // given a second one.
            String name = _name;
            if (addExtension) {
                AssetContent ac = content();
                if (ac != null) {
                    String cext = ac.fileExtension();
                    if (cext != null) {
                        String ext = FileUtil.extension(_name);
                        if (!ObjectUtil.equals(cext, ext)) {
                            name += "." + cext;
                        }
                    }
                }
            }
            return name;
        }
    }

    public String description() {
        return _description;
    }

    public MimeTypeRef type() {
        return _type;
    }

    public AssetModelEntityRef model() {
        return _me;
    }

    public Date createTime() {
        return _ctime;
    }

    public Date modifyTime() {
        return _mtime;
    }

    public UserRef createdBy() {
        return _createdBy;
    }

    public UserRef modifiedBy() {
        return _modifiedBy;
    }

    public XmlElement meta() {
        return _meta;
    }

    public GeoShape shape() {
        return _shape;
    }

    public boolean hasModel() {
        if (_me == null) {
            return false;
        }
        return true;
    }

    public boolean canModify() {
        return have(MODIFY);
    }

    /**
     * True only when a content element was present and carries no removal record; removed content
     * still gives a non-null content() but false here.
     */
    public boolean hasContent() {
        if (_content == null) {
            return false;
        }
        return !_content.hadContent();
    }

    public boolean canAccessContent() {
        return have(ACCESS_CONTENT);
    }

    public boolean canModifyContent() {
        return have(MODIFY_CONTENT);
    }

    public AssetContent content() {
        return _content;
    }

    public List<Related> related() {
        return _related;
    }

    public Collection<AlternateIdValue> alternateIds() {
        return _alternateIds;
    }

    /**
     * Keeps the relationships whose type name equals type exactly, using a case-sensitive
     * comparison.
     */
    public List<Related> related(final String type) {
        return Transform.filter(_related, new Predicate<Related>() {
            @Override
            protected boolean doEval(Related r) throws Throwable {
                if (r.type().name().equals(type)) {
                    return true;
                }
                return false;
            }
        });
    }

    public List<AssetRef> parents() {
        return _parents;
    }

    public List<AssetTag> tags() {
        return _tags;
    }

    /**
     * Reports whether licences are attached to this asset, which differs from isLicence, the flag
     * marking the asset itself as a licence.
     */
    public boolean hasLicence() {
        if (_licences == null) {
            return false;
        }
        return !_licences.isEmpty();
    }

    public List<LicenceAssetRef> licences() {
        return _licences;
    }

    /**
     * Each URL helper passes the local id and version, so the URL addresses this exact version of
     * the asset.
     */
    public String iconURL(int size) {
        return RemoteServer.iconUrl(id(), version(), size);
    }

    public String contentURL() {
        return RemoteServer.contentUrl(id(), version());
    }

    public String inlineContentURL() {
        return RemoteServer.inlineContentUrl(id(), version());
    }

    public String attachmentContentURL() {
        return RemoteServer.attachmentContentUrl(id(), version());
    }

    public void download() {
        download(null);
    }

    /**
     * The name is chosen in order: the asset name, then defaultName, then "asset__<id>[.<ext>]" when
     * content exists; id 42 with extension "pdf" gives "asset__42.pdf". With no name, no default
     * and no content, null is passed on.
     */
    public void download(String defaultName) {
        String name = name();
        if (name == null) {
            name = defaultName;
        }
        if (name == null) {
            AssetContent ac = content();
            if (ac != null) {
                name = "asset__" + id();
                if (ac.fileExtension() != null) {
                    name += "." + ac.fileExtension();
                }
            }
        }
        // The content URL of this version is passed along even when name is still null.
        RemoteServer.download(contentURL(), name);
    }

    @Override
    public AccessToken accessToken(Permission p) {
        return _access.accessToken(p);
    }

    @Override
    public boolean have(Permission p) {
        // Each permission asked for is expected to have a token in the access data; the assertion
        // reports an unsupported one when assertions are enabled.
        AccessToken t = accessToken(p);
        assert (t != null) : "Permission not supported: " + p;
        return t.haveAccess();
    }

    @Override
    public String resourceName() {
        return "Asset";
    }

    @Override
    public void destroy(ActionListener l) {
        // The outcome reaches l through an ActionMessageResponse wrapped around the sent
        // AssetDestroy message.
        new AssetDestroy(this).send(new ActionMessageResponse(l));
    }

    /**
     * Returns a list of the asset's dynamic membership queries. Returns null if
     * the asset is not a collection or does not have any membership queries.
     * 
     */
    public List<MemberQuery> memberQueries() {
        return _queries;
    }

    public List<ServiceRef> services() {
        return _services;
    }

    public List<ScheduledEvent> events() {
        return _events;
    }

    /**
     * Null gives null; LICENCE matches case-insensitively, so "licence" returns the LICENCE
     * constant, and any other name goes to Permission.byName.
     */
    public static Permission permissionByName(String name) {
        if (name == null) {
            return null;
        }
        if (name.equalsIgnoreCase(LICENCE.name())) {
            return LICENCE;
        }
        return Permission.byName(name);
    }
}
