/*
 * Presents one asset as a node in a lazily loaded tree, where collection assets can be expanded to
 * list their member assets. Expanding calls contents, which fetches members through the inherited
 * resolve step. resolveServiceArgs builds the asset.query request for that fetch, and instantiate
 * turns each returned element into a NamedAssetRef. Each reference is then wrapped in a new node
 * that shares this node's read-only flag and filter. Listeners hear only about member changes,
 * picked out from system events on this asset's id.
 */
package arc.mf.model.asset.collection.tree;

import arc.gui.gwt.widget.BaseWidget;
import arc.gui.image.Image;
import arc.mf.client.util.DynamicBoolean;
import arc.mf.client.util.Fuzzy;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.event.Filter;
import arc.mf.event.SystemEvent;
import arc.mf.model.asset.NamedAssetRef;
import arc.mf.model.asset.events.AssetEvent;
import arc.mf.model.asset.filter.AssetQueryFilter;
import arc.mf.model.asset.model.AssetModelEntityRef;
import arc.mf.object.CollectionResolveHandler;
import arc.mf.object.OrderedSetRef;
import arc.mf.object.tree.Container;
import arc.mf.object.tree.Node;
import arc.mf.object.tree.NodeEventMonitor;
import arc.mf.object.tree.NodeListener;
import arc.mf.object.tree.RemoteNode;
import arc.mf.object.tree.TreeNodeAddHandler;
import arc.mf.object.tree.TreeNodeContentsHandler;
import arc.mf.object.tree.TreeNodeDescriptionHandler;
import arc.mf.object.tree.TreeNodeRemoveHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * One collection in a tree.
 */
public class CollectionTreeNode extends OrderedSetRef<NamedAssetRef> implements Container, RemoteNode {
    
    /**
     * Returned by type() for every node of this class, whether or not the asset is a collection.
     */
    public static final String TYPE = "asset";
    
    private NamedAssetRef _asset;
    
    private boolean _readOnly;
    
    /**
     * Optional extra query condition, used in resolveServiceArgs only when its where() is not
     * null, and passed unchanged to every child node.
     */
    private AssetQueryFilter _af;
    
    public CollectionTreeNode(NamedAssetRef asset, boolean readOnly, AssetQueryFilter af) {
        _asset = asset;
        _readOnly = readOnly;
        _af = af;
    }

    @Override
    public String type() {
        return TYPE;
    }

    @Override
    public Image icon() {
        return null;
    }

    @Override
    public String name() {
        return _asset.name();
    }

    @Override
    public String path() {
        if (_asset == null) {
            return null;
        }
        return _asset.idToString();
    }

    @Override
    public void description(TreeNodeDescriptionHandler dh) {
    }

    @Override
    public List<BaseWidget> adornments() {
        return null;
    }

    @Override
    public Object object() {
        return _asset;
    }

    @Override
    public boolean readOnly() {
        return _readOnly;
    }

    @Override
    public Object subscribe(DynamicBoolean descend, NodeListener l) {
        return NodeEventMonitor.subscribe(this, descend, l);
    }

    @Override
    public void unsubscribe(Object key) {
        NodeEventMonitor.unsubscribe(key);
    }

    @Override
    public void discard() {
    }

    @Override
    public Filter systemEventFilter(DynamicBoolean descend) {
        return new Filter("asset", String.valueOf(_asset.id()), descend);
    }

    @Override
    public void process(SystemEvent se, NodeListener nl) {
        // Other event kinds, and asset events that are not member changes, are ignored.
        if (se instanceof AssetEvent) {
            AssetEvent ae = (AssetEvent) se;
            if (ae.isMembersChangedEvent()) {
                nl.changeInMembers(this);
            }
        }
    }

    @Override
    public boolean sorted() {
        return true;
    }

    @Override
    public Image openIcon() {
        return null;
    }

    @Override
    public Fuzzy hasChildren() {
        // Clearly, we know if an asset is included in a collection... so check
        // here and return NO for non-collections.
        if (_asset.isCollection()) {
            return Fuzzy.YES;
        }
        return Fuzzy.NO;
    }

    @Override
    public void contents(final long start, final long end, final TreeNodeContentsHandler ch) {
        reset();
        resolve(start, end, new CollectionResolveHandler<NamedAssetRef>() {
            @Override
            public void resolved(List<NamedAssetRef> nss) {
                // A null result is reported as an empty page with a total of zero.
                if (nss == null) {
                    ch.loaded(start, end, 0, null);
                } else {
                    // total is the size of the list as resolved, taken before trimming. Example:
                    // start 10, end 20 and a resolved list of 25 give subList(10, 20), so ten
                    // nodes with total 25.
                    long total = nss.size();
                    if (start > 0 || end < nss.size()) {
                        // need to subset
                        nss = nss.subList((int) start, (int) Math.min(end, nss.size()));
                    }
                    List<Node> tns = new ArrayList<Node>(nss.size());
                    for (NamedAssetRef n : nss) {
                        // Each member gets this node's read-only flag and filter, so an expanded
                        // tree shares them throughout.
                        tns.add(new CollectionTreeNode(n, readOnly(), _af));
                    }
                    ch.loaded(start, end, total, tns);
                }
            }
        });
    }

    @Override
    public void add(Node n, TreeNodeAddHandler ah) {
    }

    @Override
    public void remove(Node n, TreeNodeRemoveHandler rh) {
    }

    @Override
    protected String containsServiceName() {
        // No contains service is used.
        return null;
    }

    @Override
    protected void resolveServiceArgs(XmlStringWriter w, long start, int size, boolean count) {
        // Example: asset id 42 and a filter whose where() is F give (asset in collection 42) is or
        // contains or contained by at any depth (F). Without a filter, or with a null where(),
        // only the first clause is sent.
        String where = "asset in collection " + _asset.id();
        if (_af != null) {
            String fq = _af.where();
            if (fq != null) {
                where = "(" + where + ") is or contains or contained by at any depth (" + fq + ")";
            }
        }
        w.add("where", where);
        w.add("action", "get-value");
        // These three xpath requests return values named name, model and collection, which are the
        // names instantiate reads back.
        w.add("xpath", new String[] { "ename", "name" }, "name");
        w.add("xpath", new String[] { "ename", "model" }, "model");
        w.add("xpath", new String[] { "ename", "collection" }, "@collection");
        // start is counted from zero here and sent offset by one, so start 0 becomes idx 1.
        w.add("idx", start + 1);
        w.add("size", size);
        w.add("count", count);
    }

    @Override
    protected String resolveServiceName() {
        return "asset.query";
    }

    @Override
    protected String referentTypeName() {
        return "Asset";
    }

    @Override
    protected String[] objectElementNames() {
        return new String[] { "asset" };
    }

    @Override
    protected void containsServiceArgs(XmlStringWriter w, NamedAssetRef entry) {
        // This is never called, because containsServiceName() returns null
    }

    @Override
    protected boolean contains(XmlElement xe, NamedAssetRef entry) throws Throwable {
        // This is never called, because containsServiceName() returns null
        return false;
    }

    @Override
    protected NamedAssetRef instantiate(XmlElement xe) throws Throwable {
        long aid = xe.longValue("@id");
        String name = xe.value("name");
        String model = xe.value("model");
        // A missing model leaves the reference without a model. The collection flag set below is
        // what hasChildren later checks.
        boolean isColl = xe.booleanValue("collection");
        NamedAssetRef ar = new NamedAssetRef(aid, name, model == null ? null : new AssetModelEntityRef(model));
        ar.setIsCollection(isColl);
        return ar;
    }

    @Override
    public boolean membersAreNodes() {
        return true;
    }

}
