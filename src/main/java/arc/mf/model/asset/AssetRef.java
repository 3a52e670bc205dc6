/*
 * A client-side handle on a server asset, identified by numeric id and version or by a path, that
 * resolves to an Asset through the "asset.get" service using the request that resolveServiceArgs
 * builds. Most update methods build a message object and send it with an AssetUpdateResponse that
 * wraps this ref and the caller's listener; query-style methods send with the caller's responder
 * instead. The ref also turns itself into a TransferableState holding id and version, and
 * declareTransferable registers the factory that rebuilds a ref from that state. A static flag
 * shared by every instance decides whether service-usage details are requested on resolution.
 */
package arc.mf.model.asset;

import arc.mf.client.HasServerRoute;
import arc.mf.client.RemoteServer;
import arc.mf.client.ServerRoute;
import arc.mf.client.future.Future;
import arc.mf.client.future.FutureResultOrError;
import arc.mf.client.transferable.TransferableObject;
import arc.mf.client.transferable.TransferableObjectFactory;
import arc.mf.client.transferable.TransferableObjectRegistry;
import arc.mf.client.transferable.TransferableState;
import arc.mf.client.util.ActionListener;
import arc.mf.client.util.ConditionalOutcome;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.StateMonitor;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.model.asset.document.MetadataDefinition;
import arc.mf.model.asset.filter.AssetQueryFilter;
import arc.mf.model.asset.impl.AssetLockToken;
import arc.mf.model.asset.label.AssetLabelTypeRef;
import arc.mf.model.asset.messages.ArchiveCountExplodedAssets;
import arc.mf.model.asset.messages.AssetArchiveAssetCreate;
import arc.mf.model.asset.messages.AssetArchiveAssetDestroy;
import arc.mf.model.asset.messages.AssetCanRelate;
import arc.mf.model.asset.messages.AssetCanUnrelate;
import arc.mf.model.asset.messages.AssetExists;
import arc.mf.model.asset.messages.AssetLabelAdd;
import arc.mf.model.asset.messages.AssetLabelRemove;
import arc.mf.model.asset.messages.AssetLicenceAdd;
import arc.mf.model.asset.messages.AssetMemberQuery;
import arc.mf.model.asset.messages.AssetMembersAdd;
import arc.mf.model.asset.messages.AssetMembersRemove;
import arc.mf.model.asset.messages.AssetMembersRemoveAll;
import arc.mf.model.asset.messages.AssetMove;
import arc.mf.model.asset.messages.AssetRelate;
import arc.mf.model.asset.messages.AssetRename;
import arc.mf.model.asset.messages.AssetTagAdd;
import arc.mf.model.asset.messages.AssetTagRemove;
import arc.mf.model.asset.messages.AssetTemplateMetaGet;
import arc.mf.model.asset.messages.AssetUnrelate;
import arc.mf.model.asset.messages.AssetUpdateResponse;
import arc.mf.model.asset.messages.AssetVersionsGet;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.relationship.RelationshipTypeRef;
import arc.mf.model.asset.state.AssetStateChangeMonitor;
import arc.mf.model.dictionary.TermRef;
import arc.mf.model.licence.LicenceAssetRef;
import arc.mf.model.server.ServiceUsage;
import arc.mf.object.ObjectMessageResponse;
import arc.mf.object.ObjectRef;
import arc.mf.object.lock.LockToken;

import java.util.List;

public class AssetRef extends ObjectRef<Asset>
        implements HasServerRoute, Comparable<AssetRef>, TransferableObject {

    public static final String OBJECT_TYPE = "Asset";
    public static final String PERSISTENT_TYPE = "asset";
    public static final String TRANSFER_TYPE = "arc:asset";
    /**
     * Default version for the id and path constructors; since equality compares versions,
     * AssetRef(5) and AssetRef(5, 3) are not equal.
     */
    public static final int VERSION_LATEST = 0;

    private ServerRoute _route;
    private long _id;
    private int _version;
    /**
     * When set, resolution names the asset as "path=" plus this value instead of by id; the path
     * constructor leaves _id at 0 and _route null.
     */
    private String _path;
    /**
     * Built on first call to transferableState and then reused.
     */
    private TransferableState _ts;
    private boolean _fullGeoShape = false; // For resolution
    private boolean _isCollection = false;
    /**
     * When true, the resolve request puts the version as an attribute on the id element, so that
     * version is fetched rather than the latest.
     */
    private boolean _resolveWithVersion = false;

    /**
     * Static, so setResolveServices changes resolution for every AssetRef at once.
     */
    private static boolean _getServices = false;

    public AssetRef(long id) {
        this(id, VERSION_LATEST);
    }

    public AssetRef(long id, int version) {
        this(null, id, version);
    }

    public AssetRef(String path) {
        _path = path;
        _version = VERSION_LATEST;
    }

    public AssetRef(ServerRoute route, long id, int version) {
        _route = route;
        _id = id;
        _version = version;
        _ts = null;
    }

    public void setFullGeoShape(boolean fullGeoShape) {
        _fullGeoShape = fullGeoShape;
    }

    /**
     * The proute attribute gives the route, the element's own text the id, and the version
     * attribute the version.
     */
    protected AssetRef(XmlElement xe) throws Throwable {
        _route = ServerRoute.create(xe.value("@proute"));
        _id = xe.longValue();
        _version = xe.intValue("@version");
        _ts = null;
    }

    /**
     * Copies id and version from an already resolved Asset; the route stays null.
     */
    public AssetRef(Asset a) {
        super(a);
        _id = a.id();
        _version = a.version();
        _ts = null;
    }

    /**
     * Controls whether service usage information is requested on resolution.
     */
    public static void setResolveServices(boolean resolve) {
        _getServices = resolve;
    }

    public ServerRoute serverRoute() {
        return _route;
    }

    public long id() {
        return _id;
    }

    public int version() {
        return _version;
    }

    public boolean equals(Object o) {
        if (o instanceof AssetRef) {
            return equals((AssetRef) o);
        }
        return false;
    }

    /**
     * Only id and version are compared; route, path and the collection flag play no part.
     */
    public boolean equals(AssetRef o) {
        if (id() != o.id()) {
            return false;
        }
        if (version() != o.version()) {
            return false;
        }

        return true;
    }

    /**
     * Truncating the long id to int keeps this consistent with equals, because equal refs share an
     * id; ids that differ only in their upper 32 bits collide.
     */
    public int hashCode() {
        // At the moment we just return the id.
        return (int) id();
    }

    public void setRetrieveFullGeoShape(boolean full) {
        _fullGeoShape = full;
    }

    public String iconURL(int size) {
        return RemoteServer.iconUrl(id(), version(), size);
    }

    public String contentURL() {
        return RemoteServer.inlineContentUrl(id(), version());
    }

    public String downloadContentURL() {
        return RemoteServer.attachmentContentUrl(id(), version());
    }

    /**
     * For id 42 at version 3 this gives "42 [3]".
     */
    public String idToString() {
        return id() + " [" + version() + "]";
    }

    public boolean isCollection() {
        return _isCollection;
    }

    public void setIsCollection(boolean is) {
        _isCollection = is;
    }

    /**
     * Reads the collection flag before building the Asset from the "asset" child, so every
     * resolution refreshes isCollection as a side effect; a missing attribute counts as false.
     */
    @Override
    protected Asset instantiate(XmlElement xe) throws Throwable {
        // Localise the "collection" notion here.
        _isCollection = xe.booleanValue("asset/@collection", false);
        return new Asset(xe.element("asset"));
    }

    /**
     * The lock element must be present or an exception is raised; the id may be dotted, and only
     * the part after the last '.' is parsed, so "1.2.345" yields 345, while non-numeric text makes
     * Long.parseLong throw.
     */
    @Override
    protected LockToken instantiateLockToken(XmlElement xe) throws Throwable {
        ServerRoute route = ServerRoute.create(xe.value("asset/@proute"));
        String id = xe.value("asset/@id");
        XmlElement le = xe.element("asset/lock");
        if (le == null) {
            throw new Exception("Lock failed for asset " + id + ": no lock token");
        }
        int idx = id.lastIndexOf('.');
        if (idx != -1) {
            id = id.substring(idx + 1);
        }
        return new AssetLockToken(route, Long.parseLong(id));
    }

    @Override
    public String referentTypeName() {
        return OBJECT_TYPE;
    }

    @Override
    protected void resolveServiceArgs(XmlStringWriter w) {
        resolveServiceArgs(w, false);
    }

    /**
     * For a path "/a/b" with version resolution on and version 2, this writes an id element with
     * version="2" and text "path=/a/b". Locking adds a transient lock with timeout "60", and full
     * geo shapes are requested whenever a lock is taken or _fullGeoShape is set.
     */
    @Override
    protected void resolveServiceArgs(XmlStringWriter w, boolean lock) {
        String id = (_path == null) ? Long.toString(_id) : ("path=" + _path);
        if (_resolveWithVersion) {
            w.add("id", new String[] { "version", String.valueOf(_version) }, id);
        } else {
            w.add("id", id);
        }

        if (lock) {
            w.add("lock", new String[] { "type", "transient", "timeout", "60" }, true);
        }
        if (lock || _fullGeoShape) {
            // Get any geo data if we are retrieving for update/annotation
            // purposes
            w.add("get-full-geo-shape", true);
        }
        // this info is useful and harmless:
        w.add("get-content-status", true);
        // The null check guards the loop; each usage string becomes its own service-usage element.
        if (_getServices) {
            w.add("service-format", "summary");
            if (ServiceUsage.serviceUsage() != null) {
                for (String usage : ServiceUsage.serviceUsage()) {
                    w.add("service-usage", usage);
                }
            }
        }
    }

    @Override
    protected String resolveServiceName() {
        return "asset.get";
    }

    @Override
    public boolean supportLocking() {
        return true;
    }

    public StateMonitor monitor(StateChangeListener l) {
        return AssetStateChangeMonitor.add(this, l);
    }

    public static void exists(String path, ObjectMessageResponse<Boolean> rh) {
        new AssetExists(path).send(rh);
    }

    public void rename(String to) {
        // Not implemented.
    }

    /**
     * The request uses _route and _id, so it relies on the ref having an id rather than only a
     * path.
     */
    public void rename(String to, ActionListener al) {
        new AssetRename(_route, _id, to).send(new AssetUpdateResponse(this, al));
    }

    public void moveTo(NamespaceRef to) {
        moveTo(to, null);
    }

    public void moveTo(NamespaceRef to, ActionListener l) {
        new AssetMove(_route, _id, to).send(new AssetUpdateResponse(this, l));
    }

    public void templateMetadata(
            final ObjectMessageResponse<List<MetadataDefinition>> rh) {
        new AssetTemplateMetaGet(this).send(rh);
    }

    /**
     * Adapts the callback form: the future's result is set when the responder fires with the
     * definitions list.
     */
    public Future<List<MetadataDefinition>> templateMetadata() {
        return new Future<List<MetadataDefinition>>() {
            @Override
            protected void doFutureWork() throws Throwable {
                templateMetadata(new ObjectMessageResponse<List<MetadataDefinition>>() {
                    @Override
                    public void responded(List<MetadataDefinition> r) {
                        setResult(r);
                    }
                });
            }
        };
    }

    /**
     * This and the other update methods below share one pattern: the message receives this ref
     * plus its arguments, and AssetUpdateResponse gets this ref with the caller's listener.
     */
    public void addMembers(List<AssetRef> to, ActionListener l) {
        new AssetMembersAdd(this, to).send(new AssetUpdateResponse(this, l));
    }

    /**
     * The string overloads hand the caller's text to the message instead of a list of refs.
     */
    public void addMembers(String where, ActionListener l) {
        new AssetMembersAdd(this, where).send(new AssetUpdateResponse(this, l));
    }

    public void removeMembers(List<AssetRef> to, ActionListener l) {
        new AssetMembersRemove(this, to).send(new AssetUpdateResponse(this, l));
    }

    public void removeMembers(String where, ActionListener l) {
        new AssetMembersRemove(this, where).send(new AssetUpdateResponse(this, l));
    }

    public void removeAllMembers(ActionListener l) {
        new AssetMembersRemoveAll(this).send(new AssetUpdateResponse(this, l));
    }

    /**
     * Wraps the query text and name in an Asset.MemberQuery, then sends it with the caller's
     * Integer responder rather than an update response.
     */
    public void addMemberQuery(String query, String name, ObjectMessageResponse<Integer> l) {
        addMemberQuery(new Asset.MemberQuery(query, name), l);
    }

    public void addMemberQuery(Asset.MemberQuery query, ObjectMessageResponse<Integer> l) {
        new AssetMemberQuery.Add(this, query).send(l);
    }

    public void setMemberQuery(Asset.MemberQuery query, ActionListener l) {
        new AssetMemberQuery.Set(this, query).send(new AssetUpdateResponse(this, l));
    }

    public void removeMemberQuery(Asset.MemberQuery query, ActionListener l) {
        removeMemberQuery(query.id(), l);
    }

    public void removeMemberQuery(int queryId, ActionListener l) {
        new AssetMemberQuery.Remove(this, queryId).send(new AssetUpdateResponse(this, l));
    }

    /**
     * Reports through a ConditionalOutcome whether relate would be allowed, without changing
     * anything.
     */
    public void canRelate(RelationshipTypeRef rt, List<AssetRef> to,
            final ObjectMessageResponse<ConditionalOutcome> rh) {
        new AssetCanRelate(this, rt, to).send(rh);
    }

    public void relate(RelationshipTypeRef rt, List<AssetRef> to, ActionListener l) {
        new AssetRelate(this, rt, to).send(new AssetUpdateResponse(this, l));
    }

    public void canUnrelate(RelationshipTypeRef rt, AssetRef to,
            final ObjectMessageResponse<ConditionalOutcome> rh) {
        new AssetCanUnrelate(this, rt, to).send(rh);
    }

    public void unrelate(RelationshipTypeRef rt, AssetRef to, ActionListener al) {
        new AssetUnrelate(this, rt, to).send(new AssetUpdateResponse(this, al));
    }

    public void versions(ObjectMessageResponse<List<AssetVersion>> rh) {
        new AssetVersionsGet(this).send(rh);
    }

    public void addLicences(List<AssetRef> lics, ActionListener l) {
        new AssetLicenceAdd(this, lics).send(new AssetUpdateResponse(this, l));
    }

    public void addLabel(AssetLabelTypeRef label, ActionListener al) {
        new AssetLabelAdd(this, label).send(new AssetUpdateResponse(this, al));
    }

    /**
     * Single-argument overloads such as this one, addTag and removeTag pass a null listener.
     */
    public void removeLabel(AssetLabelTypeRef label) {
        removeLabel(label, null);
    }

    public void removeLabel(AssetLabelTypeRef label, ActionListener al) {
        new AssetLabelRemove(this, label).send(new AssetUpdateResponse(this, al));
    }

    public void addTag(TermRef tag, String description) {
        addTag(tag, description, null);
    }

    public void addTag(TermRef tag, String description, ActionListener al) {
        new AssetTagAdd(this, tag, description).send(new AssetUpdateResponse(this, al));
    }

    public void countExplodedAssets(final ObjectMessageResponse<Long> rh) {
        new ArchiveCountExplodedAssets(this).send(rh);
    }

    public void destroyExplodedAssets(ActionListener al) {
        new AssetArchiveAssetDestroy(this).send(new AssetUpdateResponse(this, al));
    }

    public void explodeArchive(String path, String suffix, String expression, String template,
            boolean inheritLicences, boolean destroyExisting, ActionListener al) {
        new AssetArchiveAssetCreate(this, path, suffix, expression, template, inheritLicences,
                destroyExisting).send(new AssetUpdateResponse(this, al));
    }

    public void removeTag(AssetTag tag) {
        removeTag(tag, null);
    }

    public void removeTag(AssetTag tag, ActionListener al) {
        new AssetTagRemove(this, tag).send(new AssetUpdateResponse(this, al));
    }

    /**
     * Converts the future into listener calls: true on a result, false on an error. The listener
     * is called directly, so it must not be null.
     */
    public void removeLicence(LicenceAssetRef la, final ActionListener al) {
        removeLicence(la).then(new FutureResultOrError<Void>() {

            @Override
            public void result(Void r) throws Throwable {
                al.executed(true);
            }

            @Override
            public boolean error(Throwable e) {
                al.executed(false);
                return false;
            }
        });
    }

    /**
     * The request carries only _id and the licence id and goes straight to asset.licence.remove,
     * not through a message class.
     */
    public Future<Void> removeLicence(LicenceAssetRef la) {
        XmlStringWriter w = new XmlStringWriter();
        w.add("id", _id);
        w.add("licence", la.id());
        return AssetServices.ASSET_LICENCE_REMOVE.call(w.document());
    }

    /**
     * Orders by id, then by version difference; for the same id, versions 3 and 1 give 2, so the
     * newer version sorts later.
     */
    public int compareTo(AssetRef oa) {
        if (id() == oa.id()) {
            return version() - oa.version();
        } else if (id() < oa.id()) {
            return -1;
        }
        return 1;
    }

    public String toString() {
        return "id=" + id() + " [v=" + version() + "]";
    }

    /**
     * The factory reads slot 0 as the id and slot 1 as the version, matching the layout
     * transferableState writes; route and path are not carried over.
     */
    public static void declareTransferable() {
        TransferableObjectRegistry.declare(TRANSFER_TYPE, new TransferableObjectFactory() {

            @Override
            public TransferableObject create(TransferableState s) {
                return new AssetRef(s.longValue(0), s.intValue(1));
            }
        });
    }

    public String transferableObjectType() {
        return TRANSFER_TYPE;
    }

    /**
     * Caching is consistent because no method reassigns _id or _version after construction.
     */
    public TransferableState transferableState() {
        if (_ts == null) {
            _ts = new TransferableState(transferableObjectType());
            _ts.set(0, _id);
            _ts.set(1, _version);
        }
        return _ts;
    }

    /**
     * Builds a query set of assets whose collection is this id, using the id-based ref factory for
     * its entries.
     */
    public AssetSetRef members() {
        return new AssetSetRef<>(new AssetQueryFilter("asset in collection " + _id),
                AssetIdRefFactory.INSTANCE);
    }

    public void setResolveWithVersion(boolean value) {
        _resolveWithVersion = value;
    }

}
