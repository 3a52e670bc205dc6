/*
 * The tree root that lists every root asset collection, one page at a time. `contents` calls
 * `resolve` from `OrderedSetRef`, which runs the service named by `resolveServiceName` with the
 * arguments written by `resolveServiceArgs`. Each result element is turned into a `NamedAssetRef`
 * by `instantiate`. Each entry is then wrapped as a `CollectionTreeNode` that shares this node's
 * read-only flag and filter. The contains hooks return null or false, and system events are not
 * processed.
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
import arc.mf.model.asset.filter.AssetQueryFilter;
import arc.mf.model.asset.model.AssetModelEntityRef;
import arc.mf.object.CollectionResolveHandler;
import arc.mf.object.OrderedSetRef;
import arc.mf.object.tree.Container;
import arc.mf.object.tree.Node;
import arc.mf.object.tree.NodeListener;
import arc.mf.object.tree.RemoteNode;
import arc.mf.object.tree.TreeNodeAddHandler;
import arc.mf.object.tree.TreeNodeContentsHandler;
import arc.mf.object.tree.TreeNodeDescriptionHandler;
import arc.mf.object.tree.TreeNodeRemoveHandler;

import java.util.ArrayList;
import java.util.List;

public class AssetCollectionsTreeRootNode extends OrderedSetRef<NamedAssetRef> implements Container, RemoteNode {
    public static final String TYPE = "asset:collections";
    /**
     * One shared array is returned from `objectElementNames`.
     */
    private static final String[] OBJECTS = new String[]{"asset"};

    private boolean _readOnly;
    private AssetQueryFilter _af;

    public AssetCollectionsTreeRootNode(boolean readOnly, AssetQueryFilter af) {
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
        return "Collections";
    }

    @Override
    public String path() {
    	return null;
    }

    @Override
    public void description(TreeNodeDescriptionHandler dh) {
        dh.description("All (root) asset collections");
    }

    @Override
    public List<BaseWidget> adornments() {
        return null;
    }

    @Override
    public Object object() {
        return null;
    }

    @Override
    public boolean readOnly() {
        return _readOnly;
    }

    @Override
    public Object subscribe(DynamicBoolean descend, NodeListener l) {
    	return null;
    }

    @Override
    public void unsubscribe(Object key) {
    }

    @Override
    public void discard() {
    }

    @Override
    public Filter systemEventFilter(DynamicBoolean descend) {
        return null;
    }

    @Override
    public void process(SystemEvent se, NodeListener nl) {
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
        // The number of children is unknown until the query runs.
        return Fuzzy.MAYBE;
    }

    @Override
    public void contents(final long start, final long end, final TreeNodeContentsHandler ch) {
        // `reset()` is called before every `resolve`, so each `contents` call starts from a reset
        // base state.
        reset();
        resolve(start, end, new CollectionResolveHandler<NamedAssetRef>() {
            @Override
            public void resolved(List<NamedAssetRef> nss) {
                if (nss == null) {
                    ch.loaded(start, end, 0L, null);
                    return;
                }
                // The total is the size of the resolved list. Example: start 0, end 50 and 80
                // results give entries 0 to 49, with total 80.
                long total = nss.size();
                if (start > 0 || end < nss.size()) {
                    nss = nss.subList((int) start, (int) Math.min(end, nss.size()));
                }
                List<Node> tns = new ArrayList<Node>(nss.size());
                for (NamedAssetRef n : nss) {
                    // Each child inherits this root's read-only flag and filter.
                    tns.add(new CollectionTreeNode(n, readOnly(), _af));
                }
                ch.loaded(start, end, total, tns);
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
    protected void containsServiceArgs(XmlStringWriter w, NamedAssetRef entry) {
    }

    @Override
    protected String containsServiceName() {
        return null;
    }

    @Override
    protected boolean contains(XmlElement xe, NamedAssetRef entry) throws Throwable {
        return false;
    }

    @Override
    protected void resolveServiceArgs(XmlStringWriter w, long start, int size, boolean count) {
        // Example: filter "type='x'" gives "(asset is root collection) is or contains at any depth
        // (type='x')". A root collection is kept if it, or anything inside it, matches.
        String where = "asset is root collection";
        if (_af != null) {
            String fq = _af.where();
            if (fq != null) {
                where = "(" + where + ") is or contains at any depth (" + fq + ")";
            }
        }
        w.add("where", where);
        w.add("action", "get-value");
        // Each xpath result is tagged with an element name, and `instantiate` reads the values
        // back by those names.
        w.add("xpath", new String[]{"ename", "name"}, "name");
        w.add("xpath", new String[]{"ename", "model"}, "model");
        w.add("xpath", new String[]{"ename", "collection"}, "@collection");
        // The service index is 1-based, so start 0 becomes idx 1.
        w.add("idx", start + 1);
        w.add("size", size);
        w.add("count", count);
    }

    @Override
    protected String resolveServiceName() {
        return "asset.query";
    }

    @Override
    protected NamedAssetRef instantiate(XmlElement xe) throws Throwable {
        long aid = xe.longValue("@id");
        String name = xe.value("name");
        String model = xe.value("model");
        boolean isColl = xe.booleanValue("collection");
        // When the model element is missing, the reference is built with a null model.
        NamedAssetRef ar = new NamedAssetRef(aid, name, model == null ? null : new AssetModelEntityRef(model));
        ar.setIsCollection(isColl);
        return ar;
    }

    @Override
    protected String referentTypeName() {
        return "Asset";
    }

    @Override
    protected String[] objectElementNames() {
    	return OBJECTS;
    }

	@Override
	public boolean membersAreNodes() {
		// The members are reported as nodes here, unlike the template nodes, which return false.
		return true;
	}
}
